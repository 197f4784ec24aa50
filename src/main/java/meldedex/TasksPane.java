/*
 * Edits how many rounds the contest has and which task each round uses. Pressing Enter in the text
 * field parses the count, resizes the competition and fires a change event. Every tab is rebuilt
 * from that event, and this tab's model then runs configurePanel again. The table has one row per
 * round. Its Task column is edited through a combo box of the pool's long names, and setValueAt
 * maps the chosen name back to a Task from the pool.
 */
package meldedex;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * Task list. The text field sets the number of rounds, and each row picks the task of one round
 * from the F3K task pool.
 */
public class TasksPane extends AbstractMeldeDexEditorPanel
{
	/**
	 * Shows the current round count. configurePanel writes it again after every rebuild, so text
	 * that was typed but not confirmed with Enter is replaced.
	 */
	private JTextField txtNumRounds;
	/**
	 * Holds the pool's long names in pool order. It is wrapped as the Task column's editor every
	 * time configurePanel runs.
	 */
	private JComboBox<String> cmbTasks;

	public TasksPane(Competition competition)
	{
		// This must be set before configurePanel runs below, because that method reads the round
		// count from it.
		this.competition = competition;

		JLabel lbl = new JLabel("Number of rounds:");
		txtNumRounds = new JTextField();
		txtNumRounds.setMinimumSize(new Dimension(50, 20));
		txtNumRounds.setPreferredSize(new Dimension(50, 20));
		// A JTextField fires its action only on Enter, so leaving the field does not change the
		// rounds.
		txtNumRounds.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				numberOfRoundsChanged();
			}
		});

		cmbTasks = new JComboBox<String>();
		for (Task task : Competition.taskPool)
		{
			cmbTasks.addItem(task.getLongName());
		}

		tableModel = new TasksTableModel();
		table = new JTable(tableModel);
		// With auto-resize off, the preferred widths of 60 and 400 are kept and the scroll pane
		// scrolls horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Must come after the field, the combo box and the table exist, because configurePanel
		// uses all three.
		configurePanel();
		JScrollPane scrollPane = new JScrollPane(table);

		setLayout(new GridBagLayout());
		super.add(lbl,				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15,  5,  5), 0, 0));
		// Weight x of 1 gives all extra width to this column, which keeps the label packed at the
		// left.
		super.add(txtNumRounds,		new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10,  0,  5,  5), 0, 0));
		super.add(scrollPane,		new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 5,  3,  3,  3), 0, 0));
	}

	private void numberOfRoundsChanged()
	{
		// Starts at -1 so that unparsable text falls into the check below. For example, "abc" or
		// "0" shows the error and restores the old count, while "3" with one round adds two rounds
		// that use the pool's first task.
		int numRounds = -1;
		try
		{
			numRounds = Integer.parseInt(txtNumRounds.getText().trim());
		} catch (NumberFormatException e) { }
		if (numRounds < 1)
		{
			JOptionPane.showMessageDialog(this, "Invalid entry for the number of rounds: \"" + txtNumRounds.getText() + "\"\nEnter an integer of 1 or more", "Invalid Entry", JOptionPane.ERROR_MESSAGE);
			txtNumRounds.setText("" + competition.getNumberOfRounds());
			return;
		}
		// Competition.setNumberOfRounds only marks the results dirty, so this pane records the
		// change and fires the rebuild itself.
		competition.setNumberOfRounds(numRounds);
		competition.setChangesMade(true);
		competition.fireChangeEvent();
	}

	private class TasksTableModel extends AbstractTableModel
	{
		/**
		 * The table rebuilds its columns on a structure change and loses their editor and widths.
		 */
		@Override
		public void fireTableStructureChanged()
		{
			// The super call runs first so the rebuilt columns exist before configurePanel sets
			// their widths and editor.
			super.fireTableStructureChanged();
			configurePanel();
		}

		public int getColumnCount()
		{
			return 2;
		}

		public int getRowCount()
		{
			return competition.getNumberOfRounds();
		}

		public String getColumnName(int col)
		{
			if (col == 0) return "Round";
			return "Task";
		}

		public Object getValueAt(int row, int col)
		{
			// Rows are 0-based, but the displayed round numbers start at 1.
			if (col == 0) return row+1;
			return competition.getRoundTask(row).getLongName();
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			return (col == 1);
		}

		@Override
		public void setValueAt(Object value, int row, int col)
		{
			// The combo box offers the pool's long names
			for (Task task : Competition.taskPool)
			{
				// A value that matches no pool name leaves the round's task as it was.
				// setRoundTask marks the results dirty.
				if (task.getLongName().equals(value)) competition.setRoundTask(row, task);
			}
			competition.setChangesMade(true);
			competition.fireChangeEvent();
		}
	}

	/**
	 * Runs again after every structure change and wraps the shared combo box in a new
	 * DefaultCellEditor each time.
	 */
	private void configurePanel()
	{
		table.getColumnModel().getColumn(0).setPreferredWidth(60);
		table.getColumnModel().getColumn(1).setPreferredWidth(400);
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cmbTasks));
		txtNumRounds.setText("" + competition.getNumberOfRounds());
	}
}
