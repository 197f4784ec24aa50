package meldedex;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Base of the six tabs. Each pane builds its own table model and table, and the frame hands every
 * pane the competition again whenever it changes.
 */
public abstract class AbstractMeldeDexEditorPanel extends JPanel
{
	protected Competition competition;
	protected AbstractTableModel tableModel;
	protected JTable table;

	public AbstractTableModel getTableModel()
	{
		return tableModel;
	}

	/**
	 * The competition may be a new object, and the rounds or pilots may have changed, so the table
	 * rebuilds its columns. The panes' models set their panels up again after this.
	 */
	public void dataStructureChanged(Competition competition)
	{
		this.competition = competition;
		tableModel.fireTableStructureChanged();
	}

	public void dataChanged()
	{
		tableModel.fireTableDataChanged();
	}
}
