/*
 * Shows and edits one round's flight times. A spinner picks the round, a label shows that round's
 * task, and a table lists each competitor's times, their sum and the resulting score, with one
 * banner row per group. The table model reads everything live from the shared Competition through
 * its selected round index and selected task, so a round change only has to update that index and
 * announce a structure change. Each structure change rebuilds the JTable's columns, and the
 * model's override then reruns configurePanel to restore the spinner range, the task label and the
 * column widths.
 */
package meldedex;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class RoundScoresPane extends AbstractMeldeDexEditorPanel {

	/**
	 * One-based round number. configurePanel gives it a new model after every structure change, so
	 * its range follows the competition's round count.
	 */
	private JSpinner roundSelectSpinner;
	private JLabel taskDescription;
	/**
	 * Kept as a field so roundChanged can scroll the view back to the top-left after switching
	 * rounds.
	 */
	JScrollPane scrollPane;

	public RoundScoresPane(Competition competition) {
		super();
		this.competition = competition;

		final Font font = new Font("serif", Font.BOLD, 18);

		// Create top panel
		roundSelectSpinner = new JSpinner();
		// Every spinner change switches the table to the chosen round.
		roundSelectSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				roundChanged();
			}
		});
		JLabel label = new JLabel("Round:");
		label.setFont(font);

		taskDescription = new JLabel();
		taskDescription.setFont(font);

		tableModel = new RoundScoresTableModel();

		// Selecting the editor's text when an edit starts means typing replaces the old time
		// instead of being inserted into it.
		table = new JTable(tableModel) {
			@Override
			public Component prepareEditor(TableCellEditor editor, int row,
					int column) {
				Component c = super.prepareEditor(editor, row, column);
				if (c instanceof JTextComponent) {
					((JTextComponent) c).selectAll();
				}
				return c;
			}
		};

		// Auto-resize is off so the widths set by configurePanel hold, and wide tasks scroll
		// sideways instead of squeezing their columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		// configurePanel uses the spinner, the label and the table created above, so it must stay
		// after them.
		configurePanel();

		new ExcelAdapter(table);

		// Build the panel layout
		setLayout(new GridBagLayout());
		add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 15, 10, 0), 0, 0));
		add(roundSelectSpinner, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 5, 10, 10), 0, 0));
		add(taskDescription, new GridBagConstraints(2, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						10, 15, 10, 10), 0, 0));
		// The table spans all three header columns and takes all extra space through its weights
		// of 1.
		add(scrollPane, new GridBagConstraints(0, 1, 3, 1, 1, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						0, 3, 3, 3), 0, 0));
	}

	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	/**
	 * For 3 flights this sizes column 0 at 200, columns 1 to 5 (flights, sum, score) at 80, and
	 * leaves column 6 as the wide filler. The spinner range is 1 to the number of rounds, starting
	 * at the selected index plus one.
	 */
	private void configurePanel() {
		roundSelectSpinner.setModel(new SpinnerNumberModel(
				competition.getSelectedRoundIndex() + 1, // initial value
				1, // min
				competition.getNumberOfRounds(), // max
				1));// step

		taskDescription.setText(competition.getSelectedTask().getLongName());

		// First column width
		table.getColumnModel().getColumn(0).setMinWidth(200);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);

		// Flight, sum and score columns
		for (int i = 1; i <= competition.getSelectedTask().getNumFlights() + 2; i++) {
			table.getColumnModel().getColumn(i).setMinWidth(80);
			table.getColumnModel().getColumn(i).setPreferredWidth(80);
		}

		// Let the last (filler) column take the remaining width
		table.getColumnModel()
				.getColumn(competition.getSelectedTask().getNumFlights() + 3)
				.setPreferredWidth(2000);
	}

	public void roundChanged() {
		int roundNumber = Integer.parseInt(roundSelectSpinner.getValue().toString());

		// The spinner counts rounds from 1 while the competition indexes from 0, so round 3
		// becomes index 2.
		competition.setSelectedRoundIndex(roundNumber - 1);

		// Columns are rebuilt because the new round's task may have a different flight count. The
		// model's override then reruns configurePanel.
		tableModel.fireTableStructureChanged();

		// Returns to the top-left so the new round is not shown at the previous round's scroll
		// offset.
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
	}

	// RoundScoresTable Model ///////////////////////////////////////////////
	private class RoundScoresTableModel extends AbstractTableModel {

		/**
		 * JTable recreates its columns on a structure change and they lose their widths. super
		 * runs first so the new columns exist before configurePanel indexes them by the new flight
		 * count.
		 */
		@Override
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();
			configurePanel();
		}

		/**
		 * For example, 3 flights give 7 columns, the filler being column 6.
		 */
		public int getColumnCount() {
			return competition.getSelectedTask().getNumFlights() + 4; // Name,
																		// flights,
																		// sum,
																		// score,
																		// filler
		}

		/**
		 * One extra row per group of the selected round holds that group's banner. With no
		 * competitors the table is empty even if groups exist.
		 */
		public int getRowCount() {
			if (competition.getCompetitorCount() == 0)
				return 0;

			return competition.getCompetitorCount()
					+ competition.getGroupCount(competition
							.getSelectedRoundIndex());
		}

		@Override
		public String getColumnName(int col) {
			if (col == 0) {
				return "Name";
			} else if (col > competition.getSelectedTask().getNumFlights() + 2) {
				return "";
			} else if (col == competition.getSelectedTask().getNumFlights() + 1) {
				return "Sum";
			} else if (col == competition.getSelectedTask().getNumFlights() + 2) {
				return "Score";
			} else {
				// Flight headers count from 1 and show the max cut when one is set, e.g. column 2
				// with a 120 s cut reads "T-2 (max 120)".
				int timeCut = competition.getSelectedTask().getMaxTimeCut(
						col - 1);
				if (timeCut <= 0)
					return "T-" + col;
				else
					return "T-" + col + " (max " + timeCut + ")";
			}
		}

		public Object getValueAt(int row, int col) {
			
			// The filler column is always blank.
			if (col > competition.getSelectedTask().getNumFlights() + 2) {
				return "";
			}
			int round = competition.getSelectedRoundIndex();
			
			// Get the competitor
			Competitor comp = competition.getCompetitorInRoundScoresTable(round, row);
			
			// Determine the formatting
			boolean isSpeedTask = competition.getSelectedTask().isSpeedTask();
			// Speed times are stored in hundredths, so they are scaled by 0.01 and shown with two
			// decimals, e.g. 1615 as "16.15". Other times stay whole seconds.
			double multiplier = 1;
			NumberFormat formatter = new DecimalFormat("#");
			if ( isSpeedTask ) {
				multiplier = 0.01d;
				formatter = new DecimalFormat("##.00");
			}

			
			// A null competitor marks a group banner row.
			if (comp != null) {
				if (col == 0) {
					return comp.getName();
				} else if (col < competition.getSelectedTask().getNumFlights() + 1) { // Run cell
					int time = comp.getTaskTime(competition
							.getSelectedRoundIndex(), col - 1);
					// A negative time marks an empty flight and shows blank, while 0 is still
					// shown.
					if (time >= 0)
						return "" + formatter.format(time * multiplier);
					return "";
				} else if (col == competition.getSelectedTask().getNumFlights() + 1) { // Sum cell
					int time = comp.getTaskTotalTime(competition.getSelectedRoundIndex());
					// A sum of 0 shows blank, and so does a score of 0 below.
					if (time > 0)
						return "" + formatter.format(time * multiplier);
					return "";
				} else if (col == competition.getSelectedTask().getNumFlights() + 2) { // Score cell
					// The score is computed from the round, the competitor's group in it and their
					// total time on every call, not stored in the cell.
					int score = competition.getTaskScore(round, comp.getGroup(round),
							comp.getTaskTotalTime(round));
					if (score > 0)
						return "" + score;
					return "";
				}
			} else { // Filler row
				if (col == 0) {
					int groupNumber = competition.getGroupInRound(round, row);
					if (competition.useLetterGroupNames()) {
						// Groups are numbered from 1, so group 1 takes the first entry of
						// groupLetters.
						String letter = Competition.groupLetters.get(groupNumber - 1);
						return "#########   Group \"" + letter + "\"  #########";
					} else {
						return "##########  Group " + groupNumber + "  ##########";
					}
				} else {
					return "###########";
				}
			}
			return "";
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only flight cells on competitor rows are editable. Names, sums, scores, the filler
			// column and banner rows are derived or fixed.
			int round = competition.getSelectedRoundIndex();
			Competitor comp = competition.getCompetitorInRoundScoresTable(round, row);

			if (comp != null && col > 0
					&& col < competition.getSelectedTask().getNumFlights() + 1) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			int round = competition.getSelectedRoundIndex();

			Competitor comp = competition.getCompetitorInRoundScoresTable(round, row);
			// Banner rows carry no competitor, so edits there are dropped.
			if (comp == null)
				return;

			int maxTimesCount = competition.getSelectedTask().getNumFlights();
			int timeIndex = col - 1;
			// Only flight columns 1 to n take input.
			if (timeIndex < 0 || timeIndex >= maxTimesCount)
				return;

			boolean isSpeedTask = competition.getSelectedTask().isSpeedTask();
			
			String valString = value.toString().trim();
			int time = 0;
			if (valString.length() > 0) {
				// Parse the input
				try {
					// Speed input is seconds with decimals, read exactly as decimal text and kept in
					// hundredths and truncated: 16.15 stays 1615, and 12.345 becomes 1234.
					if ( isSpeedTask ) { // Have a speed value in seconds, parse the number
						// Parse the incoming value
						time = new java.math.BigDecimal(valString).movePointRight(2).intValue();
					} else { // Have a regular time (mm:ss or mm.ss)
						// Non-speed input splits at the first '.' or ':' into minutes and seconds,
						// else it is plain seconds. So "2:30" gives 150, "2.5" gives 125 and "90"
						// gives 90.
						int dotPos = valString.indexOf('.');
						if (dotPos == -1) {
							dotPos = valString.indexOf(':');
						}
						if (dotPos == -1) {
							time = Integer.parseInt(valString);
						} else {
							String secString = valString.substring(dotPos + 1);
							String minString = valString.substring(0, dotPos);
							time = Integer.parseInt(minString) * 60
									+ Integer.parseInt(secString);
						}
					}
				} catch (NumberFormatException e) {
					// Unparsable input is reported and nothing is stored.
					JOptionPane.showMessageDialog(RoundScoresPane.this, "Invalid entry: \""
							+ value + "\"", "Invalid Entry",
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Perform time cuts
				int maxTimeCut = competition.getSelectedTask().getMaxTimeCut(timeIndex);
				int minTimeCut = competition.getSelectedTask().getMinTimeCut(timeIndex);
				// A positive max cut caps the time, so 200 with a 180 cut becomes 180. The min cut
				// only raises positive times: 10 with a 30 cut becomes 30, while 0 stays 0.
				if (maxTimeCut > 0 && time > maxTimeCut) {
					time = maxTimeCut;
				}
				if (time < minTimeCut && time>0) {
					time = minTimeCut;
				}
			} else {
				// Empty input stores -1, which getValueAt shows as a blank flight.
				time = -1;
			}

			comp.setTaskTime(competition.getSelectedRoundIndex(), timeIndex,
					time);

			// The window check uses the total after storing. Reaching the window only warns, and
			// the entered time is kept.
			int windowTime = competition.getSelectedTask().getWindowTime();
			if (windowTime <= 0) {
				// No window time for this task, continue
			} else if (comp.getTaskTotalTime(round) >= windowTime) {
				JOptionPane.showMessageDialog(RoundScoresPane.this,
						"WARNING! Total time for \"" + comp.getName()
								+ "\" equals or exceeds the window time of "
								+ windowTime + " seconds!",
						"Invalid Score Card", JOptionPane.ERROR_MESSAGE);
			}
			// The whole table is refreshed because the sum and score cells depend on the edited
			// flight.
			fireTableDataChanged(); // refresh data for this table
			competition.setChangesMade(true);
		}
	}

}
