/*
 * Shows and edits each competitor's flight group per round in a table, and builds new group
 * assignments by a randomized search. Cells read and write groups through the Competition, showing
 * numbers or letters depending on a checkbox that is kept in step with the competition's letter
 * flag. The generate button checks the group count and asks for confirmation with a
 * team-protection option. generateGroups then restarts many times from a rotated assignment,
 * shuffles it with mutateGroupings, hill-climbs on calcGroupingScore, and writes the best grouping
 * back to the competitors.
 */
package meldedex;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class GroupsPane extends AbstractMeldeDexEditorPanel
{
	private JLabel 		lbl;
	private JTextField 	txtNumGroups;
	private JCheckBox   chkUseLetters;
	private JButton		btnGenerateGroups;
	/**
	 * Shown only inside the confirmation dialog of generateNewGroups; it keeps its last state
	 * between runs and decides whether shared "Team" values count as conflicts in
	 * calcMinGroupCount and calcGroupingScore.
	 */
	private JCheckBox 	chkUseTeamProtection = new JCheckBox("Use team protection when generating groups");
	
	public GroupsPane(Competition competition)
	{
		this.competition = competition;
		
		lbl = new JLabel("Number of flight groups:");
		this.txtNumGroups = new JTextField();
		this.txtNumGroups.setMinimumSize(new Dimension(50, 20));
		this.txtNumGroups.setPreferredSize(new Dimension(50, 20));
		this.btnGenerateGroups = new JButton("Generate new random groups");
		this.btnGenerateGroups.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				generateNewGroups();
			}
		});
		// Starts from the competition's max group count, the same value the field is reset to
		// after cell edits, invalid input or a declined generation.
		this.txtNumGroups.setText("" + competition.getMaxGroupCount());
		this.chkUseLetters = new JCheckBox("Use letters for group names (A,B,C, ...)");
		this.chkUseLetters.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				useLettersForGroupNamesChanged();
			}
		});
		
		tableModel = new GroupsTableModel();
		table = new JTable(tableModel)
		{
			@Override	
			public Component prepareEditor(TableCellEditor editor, int row, int column)
			{
				Component c = super.prepareEditor(editor, row, column);
				// Selecting all text when an editor opens lets typing replace the old group
				// instead of appending to it.
				if (c instanceof JTextComponent)
				{
					((JTextComponent)c).selectAll();
				}
				return c;
			}
		};
		// With auto-resize off, columns keep the widths set in configurePanel and the scroll pane
		// scrolls horizontally instead of squeezing them.
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Needs the table to exist; it also sets the checkbox and the group count field from the
		// competition.
		configurePanel();
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		this.add(scrollPane);		
		new ExcelAdapter(table);	// Add copy functionality to JTable

		setLayout(new GridBagLayout());
		super.add(lbl,  			new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15,  5,  5), 0, 0));
		super.add(txtNumGroups,		new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,  0,  5,  5), 0, 0));
		super.add(btnGenerateGroups,new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10,  5,  5), 0, 0));
		super.add(chkUseLetters,	new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10,  5,  5), 0, 0));
		super.add(scrollPane, 		new GridBagConstraints(0, 1, 4, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5,  3,  3,  3), 0, 0));
	}
	
	private void useLettersForGroupNamesChanged()
	{
		competition.setUseLetterGroupNames(chkUseLetters.isSelected());
		// Only the display form changes, so a data refresh is enough; stored group numbers stay
		// the same.
		tableModel.fireTableDataChanged();
		competition.setChangesMade(true);
	}

	/**
	 * Column 0 is the name, columns 1 to the round count hold the group for round col-1, and the
	 * last column is an empty filler.
	 */
	private class GroupsTableModel extends AbstractTableModel
	{

		@Override
		public void fireTableStructureChanged()
		{
			// A structure change makes JTable rebuild its columns with default widths, so widths
			// and control states are reapplied right after.
			super.fireTableStructureChanged();
			configurePanel();
		}

		
		public int getColumnCount()
		{
			return competition.getNumberOfRounds() + 2;
		}

		public int getRowCount()
		{
			return competition.getCompetitorCount();
		}
		
		public String getColumnName(int col)
		{
			if (col == 0) return "Name";
			if (col <= competition.getNumberOfRounds()) return "" + col;
			return "";
		}
		
		public Object getValueAt(int row, int col)
		{
			Competitor comp = competition.getCompetitor(row);
			if (col == 0) return comp.getName();
			if (col <= competition.getNumberOfRounds())
			{
				int groupNumber = competition.getCompetitor(row).getGroup(col-1);
				if (chkUseLetters.isSelected())
				{
					// Group numbers map to letters by 1-based index; a number outside the letter
					// list, such as 0 or a negative value, shows as an empty cell.
					if ((groupNumber < 1) || (groupNumber > Competition.groupLetters.size())) return "";
					return Competition.groupLetters.get(groupNumber -1);
				} else
				{
					// Number mode shows the stored value as is, with no range check.
					return "" + groupNumber;
				}
					
			}
			return "";
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			if ((col > 0) && (col <= competition.getNumberOfRounds())) return true;
			return false;
		}

		@Override
		public void setValueAt(Object value, int row, int col)
		{
			int groupNumber = -1;
			// In letter mode only an entry in the letter list is accepted, so a digit such as "3"
			// is rejected here; in number mode a letter is still accepted below and switches the
			// table to letter mode.
			if (chkUseLetters.isSelected())
			{
				groupNumber = Competition.groupLetters.indexOf(value.toString().toUpperCase()) + 1;
				if (groupNumber <= 0)
				{
					JOptionPane.showMessageDialog(GroupsPane.this, "Invalid entry for group name: \"" + value + "\"\nPlease enter one of A,B,C,D,E,F,G,H,I,J", "Invalid entry", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			try
			{
				groupNumber = Integer.parseInt(value.toString());
			} catch (NumberFormatException e)
			{
				// The index lookup gives the group, e.g. the letter at index 1 becomes group 2.
				// setSelected fires no ActionEvent, so the competition flag is set directly here
				// as well.
				if (Competition.groupLetters.indexOf(value.toString().toUpperCase()) >= 0)
				{
					chkUseLetters.setSelected(true);
					competition.setUseLetterGroupNames(true);
					groupNumber = Competition.groupLetters.indexOf(value.toString().toUpperCase()) + 1;
				}
			}

			// Input that matched neither a number nor a letter is still -1 and fails this fixed 1
			// to 10 range.
			if ((groupNumber < 1) || (groupNumber > 10))
			{
				JOptionPane.showMessageDialog(GroupsPane.this, "Invalid entry for group number: \"" + value + "\"\nPlease enter one of 1,2,3,4,5,6,7,8,9,10", "Invalid entry", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			competition.getCompetitor(row).setGroup(col-1, groupNumber);
			competition.fireDataChangeEvent();
			// An edit can change the number of groups in use, so the count field is refreshed.
			txtNumGroups.setText("" + competition.getMaxGroupCount());
			competition.setChangesMade(true);
		}

	}


	@Override
	public AbstractTableModel getTableModel()
	{
		return tableModel;
	}

	/**
	 * Column indexes assume the column model matches getColumnCount, the round count plus two.
	 */
	private void configurePanel()
	{
		table.getColumnModel().getColumn(0).setMinWidth(200);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		
		for (int i=1; i <= competition.getNumberOfRounds(); i++)
		{
			table.getColumnModel().getColumn(i).setMinWidth(40);
			table.getColumnModel().getColumn(i).setPreferredWidth(40);
		}
		
		// The wide filler column absorbs the leftover width so the round columns stay narrow.
		table.getColumnModel().getColumn(competition.getNumberOfRounds()+1).setPreferredWidth(2000);
		// With no competitors there is nothing to group, so the controls are disabled.
		boolean enabled = (competition.getCompetitorCount() > 0);
		lbl.setEnabled(enabled);
		txtNumGroups.setEnabled(enabled);
		btnGenerateGroups.setEnabled(enabled);
		chkUseLetters.setEnabled(enabled);
		chkUseLetters.setSelected(competition.useLetterGroupNames()); 
		txtNumGroups.setText("" + competition.getMaxGroupCount());
	}
	
	/**
	 * Exchanges groups between two competitors in one random round, swapCount times. Squaring
	 * three times raises a value in [0, 1.3) to the eighth power, so swapCount is 1 whenever the
	 * draw is below 1 (about 77% of the time) and at most 9, since 1.3^8 is about 8.16. randomize
	 * uses 1000 swaps to scramble fully.
	 */
	private void mutateGroupings(int compCount, int roundCount, int[][] groups, boolean randomize)
	{
		// groups is indexed by competitor and round and holds group numbers
		double mutateAmount = Math.random()*1.3;
		mutateAmount *= mutateAmount;
		mutateAmount *= mutateAmount;
		mutateAmount *= mutateAmount;
		int swapCount = ((int)mutateAmount)+1;
		if (randomize) swapCount = 1000;
				
		for (int x=0; x<swapCount; x++)
		{
			int swapIndex = (int)(Math.random()*compCount);
			int roundIndex = (int)(Math.random()*roundCount);
			int prevGroup = groups[swapIndex][roundIndex];
			
			// try to find someone else in another group in the same round
			int newGroup = 1;
			int newComp = 0;
			// Scans forward from the picked competitor, wrapping around, for the first one whose
			// group in that round differs; exchanging with it keeps the size of every group in the
			// round unchanged.
			for (int cs=1; cs<compCount; cs++)
			{
				int tComp = (swapIndex+cs)%compCount;
				int tGroup = groups[tComp][roundIndex];
				if (tGroup != prevGroup)
				{
					newGroup = tGroup;
					newComp = tComp;
					break;
				}
			}
				
			// switch groups
			groups[swapIndex][roundIndex] = newGroup;
			groups[newComp][roundIndex] = prevGroup;
		}
	}

	/**
	 * Returns the largest number of competitors sharing one frequency, or one team when team
	 * protection is on, since each of them needs its own group; at least 1. Each competitor counts
	 * itself plus later matches, so the first member of a set gets the full count, e.g. three
	 * pilots on one frequency give 3.
	 */
	private int calcMinGroupCount()
	{
		int compCount = competition.getCompetitorCount();
		int minGroupCount = 1; // minimum 1 group
		for (int c=0; c<compCount-1; c++)
		{
			String frequency = competition.getCompetitor(c).getProperty("Freq 1");
			String team      = competition.getCompetitor(c).getProperty("Team");
			if (!chkUseTeamProtection.isSelected()) team = "";
			int freqCount = 1;
			int teamCount = 1;
			for (int c2=c+1; c2<compCount; c2++)
			{
				// Empty frequencies and those starting with "2.4" are treated as never
				// conflicting. A pair sharing both frequency and team is counted for both.
				if (!frequency.equals("") && !frequency.startsWith("2.4") && frequency.equals(competition.getCompetitor(c2).getProperty("Freq 1")))
				{
					freqCount++;
				}
				if (!team.equals("") && team.equals(competition.getCompetitor(c2).getProperty("Team")))
				{
					teamCount++;
				}
			}
			if (freqCount > minGroupCount) minGroupCount = freqCount;	
			if (teamCount > minGroupCount) minGroupCount = teamCount;
		}
		return minGroupCount;	
	}

	/**
	 * Lower is better. In each round, every pair placed in the same group adds 1 to that pair's
	 * score, plus 100 for a shared frequency and 100 for a shared team under the same rules as
	 * calcMinGroupCount.
	 */
	private int calcGroupingScore(int compCount, int roundCount, int[][] groups)
	{
		int[][] conflicts = new int[compCount][compCount];
		for (int compIx = 0; compIx < compCount-1; compIx++)
		{
			for (int c2=compIx+1; c2 < compCount; c2++)
			{
				conflicts[compIx][c2] = 0;
			}
		}
		for (int roundIx = 0; roundIx < roundCount; roundIx++)
		{
			for (int compIx = 0; compIx < compCount-1; compIx++)
			{
				int group = groups[compIx][roundIx];
				String frequency = competition.getCompetitor(compIx).getProperty("Freq 1");
				String team      = competition.getCompetitor(compIx).getProperty("Team");
				if (!chkUseTeamProtection.isSelected()) team = "";
				for (int comp2Ix = compIx+1; comp2Ix < compCount; comp2Ix++)
				{
					if (groups[comp2Ix][roundIx] == group)
					{
						// this is a conflict
						if (!frequency.equals("") && !frequency.startsWith("2.4") && frequency.equals(competition.getCompetitor(comp2Ix).getProperty("Freq 1"))) conflicts[compIx][comp2Ix] += 100; // frequency conflict!!!
						if (!team.equals("") && team.equals(competition.getCompetitor(comp2Ix).getProperty("Team"))) conflicts[compIx][comp2Ix] += 100; // team conflict!!!
						conflicts[compIx][comp2Ix] += 1;
					}
				}
				
			}	
		}
		// add up the scores
		int total = 0;
		for (int compIx = 0; compIx < compCount-1; compIx++)
		{
			for (int c2=compIx+1; c2 < compCount; c2++)
			{
				int score = conflicts[compIx][c2];
				// Squaring punishes pairs that meet often: one pair meeting twice costs 4 while
				// two pairs meeting once cost 2, and a frequency clash in one round costs 101*101
				// = 10201, far above ordinary meetings.
				total += score*score;
			}	
		}
		return total;
	}
	
	
	public void generateGroups(int groupCount)
	{
		int minGroupCount = calcMinGroupCount();
		// The minimum is at least 1, so passing this check also guarantees a positive groupCount
		// for the modulo below.
		if (groupCount < minGroupCount)
		{
            JOptionPane.showMessageDialog(this, "Specified number of groups is not sufficient\ndue to the frequency conflicts and/or team sizes.\nMinimum number of groups is " + minGroupCount + ".\n ", "Insufficient number of groups specified", JOptionPane.ERROR_MESSAGE);
			return;
		}
		int compCount = competition.getCompetitorCount();
		if (compCount < 1) return;
		
		// ensure values are sane
		int roundCount = competition.getNumberOfRounds();
		if (groupCount < minGroupCount) groupCount = minGroupCount;

		// set up convergence loop
		final int maxEvolutionCount = 100;
		final int groupMutateSkipRounds = 10;
		final int maxMutateCount = 100;
		final int maxConvergenceCount = 5;
		int totalLowestScore;
		int[][] totalBestGroups = new int[compCount][roundCount];
	
		// reusable arrays for storing groups and mutations thereof	
		int[][] currentGroups = new int[compCount][roundCount];
		int[][] mutateGroups  = new int[compCount][roundCount];
		
		// initialize total scores with a dumb grouping
		for (int c=0; c<compCount; c++)
		{
			for (int r=0; r<roundCount; r++)
			{
				// Rotating by round spreads competitors evenly, e.g. with 3 groups competitor 4 in
				// round 1 gets ((4+1)%3)+1 = 3; group sizes differ by at most one, and the
				// exchanges in mutateGroupings keep those sizes.
				currentGroups[c][r] = ((c+r)%groupCount)+1;
				totalBestGroups[c][r] = currentGroups[c][r];
			}
		}
		totalLowestScore = calcGroupingScore(compCount, roundCount, currentGroups);
		
		// Loop and evolve until no further improvement
		int convergenceCounter = 0;
		int evocount = 0;
		while (evocount < maxEvolutionCount)
		{
			evocount++;
			
			// initially sort groups into groups in a reasonable way, with some mutation
			for (int c=0; c<compCount; c++)
			{
				for (int r=0; r<roundCount; r++)
				{
					// Every restart begins from the same rotated grouping; only the random
					// scramble below makes restarts differ.
					currentGroups[c][r] = ((c+r)%groupCount)+1;
				}
			}
			for (int i=0; i<groupMutateSkipRounds; i++)
			{
				mutateGroupings(compCount, roundCount, currentGroups, true);
			}
			
			// compute initial score for current set of groups
			int lowestScore = calcGroupingScore(compCount, roundCount, currentGroups);
			
			// now mutate further and further until no further improvement
			int mutateCountSinceImprovement = 0;
			boolean done = false;
			while (!done)
			{				
				for (int c=0; c<compCount; c++)
				{
					for (int r=0; r<roundCount; r++)
					{
						// Mutations are tried on a copy so a worse result is simply dropped.
						mutateGroups[c][r] = currentGroups[c][r];
					}
				}
				mutateGroupings(compCount, roundCount, mutateGroups, false);

				int mutateScore = calcGroupingScore(compCount, roundCount, mutateGroups);
				
				// Only a strict improvement is kept, so equal-score variants count toward
				// stopping.
				if (mutateScore < lowestScore)
				{
					// New optimized set of groups found
					
					mutateCountSinceImprovement = 0; // reset count of mutations without improvement
					lowestScore = mutateScore;
					// Copy found improvement good groups
					for (int c=0; c<compCount; c++)
					{
						for (int r=0; r<roundCount; r++)
						{
							currentGroups[c][r] = mutateGroups[c][r];
						}
					}	
				} else
				{
					// Group was no better
					mutateCountSinceImprovement++;

					if (mutateCountSinceImprovement > maxMutateCount) done = true; // nothing improved in a while, done mutating.
				}
			}
			
			// compute score of final best scoring of this iteration
			if (lowestScore < totalLowestScore)
			{
				// found a total improvement. start counting iterations and record it
				for (int c=0; c<compCount; c++)
				{
					for (int r=0; r<roundCount; r++)
					{
						totalBestGroups[c][r] = currentGroups[c][r];
					}
				}	
				totalLowestScore = lowestScore;
				convergenceCounter = 0;
			} else
			{
				convergenceCounter++;
				// Forcing the counter to its limit ends the outer loop after this pass.
				if (convergenceCounter > maxConvergenceCount) evocount = maxEvolutionCount; // done
			}
		}

		// Copy best groups to groups
		for (int c=0; c<compCount; c++)
		{
			for (int r=0; r<roundCount; r++)
			{
				// Only the best grouping over all restarts is written back, which is the rotated
				// starting grouping if nothing beat it.
				competition.getCompetitor(c).setGroup(r, totalBestGroups[c][r]);
			}
		}

		competition.fireChangeEvent();
	}
	
	private void generateNewGroups()
	{
		int numGroups = -1;
		try
		{
			numGroups = Integer.parseInt(txtNumGroups.getText());
		} catch (NumberFormatException e) { }
		// A failed parse leaves -1, so it gets the same range error as out-of-range numbers.
		if ((numGroups < 2) || (numGroups > 10))
		{
            JOptionPane.showMessageDialog(this, "Invalid entry for the number of groups: \"" + txtNumGroups.getText() + "\"\nEnter an integer in the range 2...10", "Invalid Entry", JOptionPane.ERROR_MESSAGE);
            txtNumGroups.setText("" + competition.getMaxGroupCount());
			return;
		}

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JLabel("Generating new groups will overwrite all existing group assignments. Do you want to generate new random groups?"), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0,0));
		// The same checkbox component is placed in each dialog, so its choice applies to this run
		// and is kept for the next.
		panel.add(chkUseTeamProtection, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,10,0,0), 0,0));
		
		int reply = JOptionPane.showConfirmDialog(this, panel, "Generate goups?", JOptionPane.YES_NO_OPTION);
		
		if (reply == JOptionPane.YES_OPTION)
		{
			// Generation runs inside the button's event handler, so the wait cursor is shown until
			// it returns.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try
			{
				generateGroups(numGroups);
			} catch (Throwable e)
			{
				// Any error ends the action silently; the finally block still restores the cursor
				// and marks the competition changed, as it does in every case.
				return;
			} finally
			{
			    setCursor(Cursor.getDefaultCursor());
			    competition.setChangesMade(true);
			}
		} else
		{
			// Declining resets the field to the count currently in use.
			txtNumGroups.setText("" + competition.getMaxGroupCount());
		}
	}
	
}
