/*
 * Shows the overall standings, one row per ranking position. Each row holds every round's score,
 * the penalty, the total, the percentage and four competitor properties, all read live from the
 * Competition. Discarded rounds appear in parentheses, and zero values show blank. Only the
 * penalty column is editable: an entry must be a multiple of 100 and be confirmed before it is
 * stored. As in the round pane, each structure change rebuilds the columns, and the model's
 * override reruns configurePanel to restore their widths.
 */
package meldedex;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class TotalScoresPane extends AbstractMeldeDexEditorPanel {


	
	public TotalScoresPane(Competition competition) {
		super();
		this.competition = competition;
		
		tableModel = new TotalScoresTableModel();

		// Selecting the editor's text when an edit starts lets a typed penalty replace the old
		// one.
		table = new JTable(tableModel){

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
		// Auto-resize is off so the fixed widths hold and the table scrolls sideways instead.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Must follow the table's creation, since it sizes that table's columns.
		configurePanel();

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		// Build the panel layout
		setLayout(new GridBagLayout());
		add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						3, 3, 3, 3), 0, 0));
	}

	@Override
	public AbstractTableModel getTableModel() {
		return tableModel;
	}
	
	/**
	 * With R rounds, the loop covers columns 2 to R+4 (rounds, penalty, score, %). The next four,
	 * at 65, are class, country, club and team, and column R+9 is the filler. For 5 rounds these
	 * are columns 2 to 9, 10 to 13 and 14.
	 */
	private void configurePanel()
	{
		table.getColumnModel().getColumn(0).setMinWidth(20);
		table.getColumnModel().getColumn(0).setPreferredWidth(20);
		table.getColumnModel().getColumn(1).setMinWidth(150);
		table.getColumnModel().getColumn(1).setPreferredWidth(150);

		int col = 2;
		for ( ; col < (competition.getNumberOfRounds())+5; col++) {
			table.getColumnModel().getColumn(col).setMinWidth(45);
			table.getColumnModel().getColumn(col).setPreferredWidth(45);
		}
		table.getColumnModel().getColumn(col).setMinWidth(65);
		table.getColumnModel().getColumn(col++).setPreferredWidth(65);
		table.getColumnModel().getColumn(col).setMinWidth(65);
		table.getColumnModel().getColumn(col++).setPreferredWidth(65);
		table.getColumnModel().getColumn(col).setMinWidth(65);
		table.getColumnModel().getColumn(col++).setPreferredWidth(65);
		table.getColumnModel().getColumn(col).setMinWidth(65);
		table.getColumnModel().getColumn(col++).setPreferredWidth(65);
		table.getColumnModel().getColumn(col).setPreferredWidth(2000);
		
	}

	private class TotalScoresTableModel extends AbstractTableModel {

		public TotalScoresTableModel() {
		}
		
		/**
		 * Rebuilt columns lose their widths, so configurePanel runs after super has created them.
		 * A change in the round count is then reflected in the widths as well.
		 */
		@Override
		public void fireTableStructureChanged() {
			super.fireTableStructureChanged();
			configurePanel();
		}

		/**
		 * The columns are position, name, R rounds, penalty, score, %, class, country, club, team
		 * and filler, so 5 rounds give 15.
		 */
		public int getColumnCount() {
			return (competition.getNumberOfRounds()) + 10;
		}

		public int getRowCount() {
			return competition.getCompetitorCount();
		}

		@Override
		public String getColumnName(int col) {
			String[] colNames = {"", "Name", "Penalty", "Score", "%", "Class", 
					"Country", "Club", "Team", ""};
			
			if ( col < 2 ){
				return colNames[col];
			}
			if (col < (competition.getNumberOfRounds()+2) ) {
				// Round columns are headed 1 to R, with column 2 being round 1.
				return "" + (col-1);
			} else {
				// Past the rounds, the name index is col minus R, so column R+2 maps to "Penalty"
				// at index 2 and R+9 to the blank filler at index 9.
				return colNames[col-competition.getNumberOfRounds()];
			}
		}

		public Object getValueAt(int row, int col) {
			
			// Find the competitor
			Competitor comp = competition.getCompetitorAtPosition(row);
			if (comp == null) return "";
			
			// Cell outside of range
			if (col > (competition.getNumberOfRounds()+8) ) {
				return "";
			}
			
			// Rows are ranking positions, so the place shown is row+1.
			if (col == 0) {
				return "" + (row+1);
			}
			else if (col == 1) {
				return comp.getName();
			} 
			// Round results
			if (col < (competition.getNumberOfRounds()+2) ) {
				int round = col-2;
				// The score is computed from the round, the competitor's group in it and their
				// total time. A discarded 850 shows as "(850)".
				int roundScore = competition.getTaskScore(round, comp.getGroup(round), comp.getTaskTotalTime(round));
				if (roundScore == 0) {
					return "";
				} else if( comp.isDiscardRound(round) ) {
					return "(" + roundScore + ")";
				} else {
					return "" + roundScore;
				}
			}
			// Penalty
			else if (col == (competition.getNumberOfRounds()+2) ) {
				int penalty = comp.getPenalty();
				if (penalty == 0) {
					return "";
				}
				else { 
					return "" + comp.getPenalty();
				}
			}
			// Total score column
			else if (col == (competition.getNumberOfRounds()+3) ) {
				int score = comp.getTotalScore();
				if (score == 0) {
					return "";
				}
				else { 
					return "" + comp.getTotalScore();
				}
			}
			// Percentage
			else if (col == (competition.getNumberOfRounds()+4) ) {
				float val = comp.getPercent();
				if (val == 0) {
					return "";
				}
				else { 
					// Padding with zeros and cutting to five characters turns 97.5 into "97.50%"
					// and 100.0 into "100.0%".
					String perc = new StringBuilder( Float.toString( comp.getPercent() ) ).append( "00000" ).toString();
					return perc.substring( 0, 5 ) + "%";
				}
			}
			// Class Column
			else if (col == (competition.getNumberOfRounds()+5) ) {
				return comp.getProperty("Class");
			}
			// Country Column
			else if (col == (competition.getNumberOfRounds()+6) ) {
				return comp.getProperty("Country");
			}
			// Club Column
			else if (col == (competition.getNumberOfRounds()+7) ) {
				return comp.getProperty("Club");
			}
			// Team Column
			else if (col == (competition.getNumberOfRounds()+8) ) {
				return comp.getProperty("Team");
			}
			return null;

		}

		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == (competition.getNumberOfRounds()+2)) {
				return true;
			} else { 
				return false;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Test for valid cell
			if (col == (competition.getNumberOfRounds()+2)) {
				// A failed parse leaves -1, which fails the multiple-of-100 test. So empty or
				// non-numeric input gets the same error as 250.
				int val = -1; 
		         try { 
		        	 val = Integer.parseInt(value.toString()); 
		         } 
		         catch(NumberFormatException e) {
		         } 
				// Validate the penalty
				if (val % 100 != 0) {
					// 250 is rejected here, while 200 passes, and so does 0, which clears the
					// penalty cell.
					JOptionPane.showMessageDialog(TotalScoresPane.this,
							"Invalid entry for Penalty. The value must be an integer multiple of 100.",
							"Invalid Entry", JOptionPane.ERROR_MESSAGE);
					return;
				} 
				// Confirm with the user
				Competitor comp = competition.getCompetitorAtPosition(row);
				// Cancelling or closing the dialog leaves the penalty unchanged.
				int reply = JOptionPane.showConfirmDialog(TotalScoresPane.this,
					        "Change penalty for \"" + comp.getName() + "\" to " + value + "?",
					        "Penalty Changed",
					        JOptionPane.OK_CANCEL_OPTION);
				if ( reply != JOptionPane.OK_OPTION )
					return;
				
				// Parsing again cannot fail, because val only passes the check when the first
				// parse succeeded.
				comp.setPenalty(Integer.parseInt(value.toString()));
				competition.setResultDirty();

				fireTableDataChanged(); // refresh data for this table
				competition.setChangesMade(true);
			}
		}
	}
	
}
