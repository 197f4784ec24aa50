package meldedex;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Copy and paste between a table and a spreadsheet through the system clipboard, as text with
 * cells separated by tabs and one line per row.
 */
public class ExcelAdapter
{
	private JTable table;

	public ExcelAdapter(JTable table)
	{
		this.table = table;
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK), "EXCEL_COPY");
		table.getActionMap().put("EXCEL_COPY", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				copy();
			}
		});
		table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK), "EXCEL_PASTE");
		table.getActionMap().put("EXCEL_PASTE", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				paste();
			}
		});
	}

	private void copy()
	{
		int rows[] = table.getSelectedRows();
		int cols[] = table.getSelectedColumns();
		StringBuilder text = new StringBuilder();
		for (int row : rows)
		{
			for (int i = 0; i < cols.length; i++)
			{
				if (i > 0) text.append('\t');
				Object value = table.getValueAt(row, cols[i]);
				if (value != null) text.append(value);
			}
			text.append('\n');
		}
		StringSelection selection = new StringSelection(text.toString());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	/**
	 * Writes each cell through the table's setValueAt, so the pane's own checks apply. Cells
	 * outside the table or not editable are skipped.
	 */
	private void paste()
	{
		int startRow = table.getSelectedRow();
		int startCol = table.getSelectedColumn();
		if ((startRow < 0) || (startCol < 0)) return;
		String text;
		try
		{
			text = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException | IOException e)
		{
			return;
		}
		String lines[] = text.split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			if (line.endsWith("\r")) line = line.substring(0, line.length()-1);
			String cells[] = line.split("\t", -1);
			for (int j = 0; j < cells.length; j++)
			{
				int row = startRow + i;
				int col = startCol + j;
				if ((row < table.getRowCount()) && (col < table.getColumnCount()) && table.isCellEditable(row, col))
				{
					table.setValueAt(cells[j], row, col);
				}
			}
		}
		// The Pilot List opens an edit on the row after a new name, which a paste leaves unused
		if (table.isEditing()) table.getCellEditor().cancelCellEditing();
	}
}
