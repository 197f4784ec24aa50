package meldedex;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Read-only start list. Each round takes one header row, then its groups laid out four blocks per
 * row. Each block is a group title row followed by name rows.
 */
public class StartListPane extends AbstractMeldeDexEditorPanel {
	
	/**
	 * Ten letters, so letter names cover groups 1 to 10.
	 */
	private static ArrayList<String> groupLetters
		 = new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J"));
	
	
	public StartListPane(Competition competition) {
		super();
		this.competition = competition;

		tableModel = new StartListTableModel();
		table = new JTable(tableModel);

		// Prevent editing of the start list
		table.setFocusable(false);
		table.setCellSelectionEnabled(false);

		JScrollPane scrollPane = new JScrollPane(table);

		// Build the panel layout
		setLayout(new GridBagLayout());
		super.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						3, 3, 3, 3), 0, 0));
	}

	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	private class StartListTableModel extends AbstractTableModel {

		private static final int roundHeaderRows = 1;
		private static final int groupHeaderRows = 3;

		public StartListTableModel() {
		}

		public int getColumnCount() {
			return 4;
		}

		/**
		 * Get the number of rows for one group
		 */
		private int getRowsPerGroup() {
			// Integer division, so the extra header rows give room for larger groups. For example,
			// 13 competitors in 3 groups gives 4 per group and 7 rows per block, enough for six
			// names after the title. A round with fewer groups has larger ones, so the largest
			// group of any round also gets a row for each name.
			int maxGroupCount = competition.getMaxGroupCount();
			int compPerGroup = competition.getCompetitorCount()
					/ maxGroupCount;
			for (int round = 0; round < competition.getNumberOfRounds(); round++) {
				int[] groupSizes = new int[maxGroupCount + 1];
				for (int i = 0; i < competition.getCompetitorCount(); i++) {
					groupSizes[competition.getCompetitor(i).getGroup(round)]++;
				}
				for (int groupSize : groupSizes) {
					compPerGroup = Math.max(compPerGroup, groupSize - (groupHeaderRows - 1));
				}
			}
			return groupHeaderRows + compPerGroup;
		}

		/**
		 * Rounds the group count up over four columns, so 5 groups need 2 block rows. A round then
		 * takes 1 + (3 + compPerGroup) * blockRows rows.
		 */
		private int getRowsPerRound() {
			// Rows needed to print all groups vertically (normally being
			// vertical group)
			int groupRows = (competition.getMaxGroupCount() - 1)
					/ getColumnCount() + 1;
			return roundHeaderRows + getRowsPerGroup() * groupRows;
		}

		public int getRowCount() {
			return competition.getNumberOfRounds() * getRowsPerRound();
		}

		@Override
		public String getColumnName(int col) {
			return "";
		}

		public Object getValueAt(int row, int col) {
			int rowPerRound = getRowsPerRound();
			int round = row / rowPerRound;
			if (round >= competition.getNumberOfRounds())
				return "";

			int rowInRound = row - round * rowPerRound;
			if (rowInRound < 0)
				return "";

			if (rowInRound == 0) {
				// Task header
				if (col == 0) {
					return "Round " + (round + 1) + " - "
							+ competition.getRoundTask(round).getLongName();
				} else {
					return "";
				}
			} else {
				// Remove the round header
				rowInRound--;

				// Determine the group
				int groupRow = rowInRound / getRowsPerGroup();
				// Groups fill left to right, then down: block row 1, column 2 is group 7.
				int group = groupRow * getColumnCount() + col + 1;

				// Determine the member
				int compInGroup = rowInRound - groupRow * getRowsPerGroup() - 1;

				// compInGroup -1 is the title row. Cells for group numbers above this round's
				// group count stay blank, because the layout is sized for the largest group count.
				if (compInGroup == -1
						&& group <= competition.getGroupCount(round)) {
					if ( competition.useLetterGroupNames() ) {
						// Print group title
						String letter = groupLetters.get(group - 1);
						return "_______ Group \"" + letter + "\" _______";
					} else {
						return "______ Group " + group + " ______";
					}
				} else if (compInGroup < 0
						|| group > competition.getGroupCount(round)) {
					// Leave blank
				} else // Print competitor
				{
					// Names are looked up through CompetitorGroup for this round; a null result
					// leaves the cell blank.
					CompetitorGroup compGroup = new CompetitorGroup(competition,
							group, round);
					Competitor comp = compGroup.GetCompetitor(compInGroup);
					if (comp != null) {
						return comp.getName();
					}
				}
			}
			return "";

		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
		}
	}
}
