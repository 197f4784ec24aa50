/*
 * Shows one editable row per competitor, with columns that read and write named competitor
 * properties, plus 50 blank rows where typing a name adds a competitor. Column headers double as
 * property keys, and three parallel arrays give each column's header, minimum width and preferred
 * width. The Delete key and emptying a name both go to deleteAction, which clears selected cells
 * or, when the selection reaches the name column, removes whole competitors after confirmation.
 * Widths the user sets are saved before a structure change and reapplied after.
 */
package meldedex;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class RegistrationPane extends AbstractMeldeDexEditorPanel
{
	private static final int NAME_COLUMN = 1;
	/**
	 * All three arrays must have the same length; column 0 shows the 1-based row number, the last
	 * is an empty filler, and colWidth is overwritten with the user's widths in
	 * dataStructureChanged.
	 */
	private String colNames[] = {"",   "Name", "Class", "Freq 1", "Freq 2", "Team", "Country", "Club",       "Models",     "E-mail",     "Info",       ""};
	private int colWidthMin[] = { 20,  180,     40,      40,       40,       40,     80,        80,           120,          150,          250,          50};
	private int colWidth[]    = { 20,  180,     40,      40,       40,       40,     80,        80,           120,          150,          250,          1500};

	public RegistrationPane(Competition competition)
	{
		this.competition = competition;
		tableModel = new RegistrationTableModel();
		table = new JTable(tableModel) 
		{
			@Override	
			public Component prepareEditor(TableCellEditor editor, int row, int column)
			{
				Component c = super.prepareEditor(editor, row, column);
				if (c instanceof JTextComponent)
				{
					((JTextComponent)c).selectAll();
				}
				return c;
			}
		};
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setColumnSelectionAllowed(true);
		configurePanel();

		setLayout(new GridBagLayout());
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		super.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3,3,3,3), 0,0));
		
		new ExcelAdapter(table); // add cut/paste functionality

		table.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "DELETE_ROWS");
		table.getActionMap().put("DELETE_ROWS", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				deleteAction();
			}
		});
	}


	private void deleteAction()
	{
		int rows[] = table.getSelectedRows();
		if (rows.length == 0) return;
		
		int cols[] = table.getSelectedColumns();
		// Selected columns come back in ascending order, so this tests whether the selection
		// misses the name column; e.g. columns 2 to 4 only clear cells, while columns 0 to 3
		// delete rows. The selection is handled as one rectangle from first to last index.
		if ((cols[0] > NAME_COLUMN) || (cols[cols.length-1] < NAME_COLUMN))
		{
			// delete something else than complete rows
			for (int row=rows[0]; row <= rows[rows.length-1]; row++)
				for (int col=cols[0]; col<=cols[cols.length-1] ; col++)
				{
					// The name column is never in this range, so the empty-name path of setValueAt
					// cannot call back into deleteAction.
					table.setValueAt("", row, col);
				}
			tableModel.fireTableDataChanged();
			competition.setChangesMade(true);
			return;
		}
		
		// Widening the selection to full rows shows the user exactly what the confirmation refers
		// to.
		table.setRowSelectionInterval(rows[0], rows[rows.length-1]);
		table.addColumnSelectionInterval(0, colNames.length-1);
		int reply = JOptionPane.showConfirmDialog(table.getTopLevelAncestor(), "Delete selected rows?", "Delete rows?", JOptionPane.YES_NO_OPTION);
		if (reply == JOptionPane.YES_OPTION)
		{
			ArrayList<Competitor> deletedPilots = new ArrayList<>();
			// Competitors are collected before any removal, since removing one changes the row
			// index of those below it.
			for (int row=rows[0]; row <= rows[rows.length-1]; row++)
			{
				deletedPilots.add(competition.getCompetitor(row));
			}
			for (Competitor competitor : deletedPilots)
			{
				competition.removeCompetitor(competitor);
			}
			tableModel.fireTableDataChanged();
			competition.setChangesMade(true);
		} else
		{
			table.clearSelection();
			// Dropping the editor discards an edit in progress, such as the emptied name that led
			// here.
			table.removeEditor();
		}
	}
	
	
	/**************************
	 * RegistrationTableModel *
	 **************************/
	private class RegistrationTableModel extends AbstractTableModel
	{
		@Override
		public void fireTableStructureChanged()
		{
			super.fireTableStructureChanged();
		}

		public int getColumnCount()
		{
			return colNames.length;
		}

		public int getRowCount()
		{
			// The 50 extra blank rows give room to type new competitors.
			return competition.getCompetitorCount()+50;
		}

		public String getColumnName(int col)
		{
			return colNames[col];
		}

		public Object getValueAt(int row, int col)
		{
			// Rows past the last competitor show as empty.
			if ((col >= colNames.length) || (row >= competition.getCompetitorCount())) return null;
			if (col == 0) return row+1;
			Competitor comp = competition.getCompetitor(row);
			if ((comp == null) || (col < 1) || (col >= getColumnCount())) return null;
			return comp.getProperty(colNames[col]);
		}

	    public boolean isCellEditable(int row, int col)
	    {
	    	if (col != 0) return true;
	    	return false;
	    }
	    
		public void setValueAt(Object value, int row, int col)
		{
			// Emptying a name means deleting that competitor, which deleteAction confirms first.
			if (value.equals("") && (col == NAME_COLUMN) )
			{
				deleteAction();
				return;
			}

			// Rows without a competitor only accept a name, which adds a new competitor
			Competitor comp = competition.getCompetitor(row);
			if (comp == null)
			{
				if (colNames[col].equals("Name"))
				{
					// A false result means the name is already listed, which is reported instead
					// of added.
					if (competition.addCompetitor(new Competitor(competition, value.toString())) == false)
					{
						JOptionPane.showMessageDialog(RegistrationPane.this, "Competitor \"" +  value + "\" is already included in the list.", "Duplicate Name", JOptionPane.ERROR_MESSAGE);
					} else
					{
						// Move edit cursor one cell down if still in editing mode
						if (RegistrationPane.this.table.getSelectedRow() == -1)
						{
							if (RegistrationPane.this.table.editCellAt(row+1, col)) RegistrationPane.this.table.changeSelection(row, col, false, false);  
						}
					}
				}
				return;
			}
			// Other columns write under the header text as key, e.g. an edit in "Team" sets
			// property "Team".
			comp.setProperty(colNames[col], value.toString());
			fireTableDataChanged();
			competition.setChangesMade(true);
		}

		
	}

	/*************************
	 * dataStructureChanged  *
	 *************************/
	public void  dataStructureChanged(Competition competition)
	{
		// The last filler column is skipped so it keeps its fixed width; the others store the
		// widths the user has dragged to, which configurePanel reapplies.
		for (int i=0; i<tableModel.getColumnCount()-1; i++)
		{
			colWidth[i] = table.getColumnModel().getColumn(i).getWidth();
		}
		super.dataStructureChanged(competition);
		configurePanel();
	}
	
	/*********************************
	 * Configure the TableColunWidth *
	 *********************************/
	private void configurePanel()
	{
		for (int i=0; i<colNames.length; i++)
		{
			table.getColumnModel().getColumn(i).setPreferredWidth(colWidth[i]);
			table.getColumnModel().getColumn(i).setMinWidth(colWidthMin[i]);
		}
	}
	
}
