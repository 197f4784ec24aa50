/*
 * Drives the clipboard keys on the tables. Pasting tab-separated lines into the Pilot List adds
 * pilots. A block of group cells copied from the Flight Matrix is pasted onto other pilots. A bad
 * time pasted into Round Scores is refused and the cell keeps its old value.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import org.junit.Rule;
import org.junit.Test;

public class CopyPasteTest
{
	@Rule
	public Ui ui = new Ui();
	private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

	private void copy(String text) throws Exception
	{
		StringSelection selection = new StringSelection(text);
		// The StringSelection serves as both the contents and the clipboard owner.
		Ui.edt(() -> clipboard.setContents(selection, selection));
	}

	@Test
	public void pastedLinesAddPilots() throws Exception
	{
		// Mixes \n and \r\n line ends. The paste strips a trailing \r, so "2.4" arrives clean.
		// String.split drops the trailing empty line, which leaves three pilots.
		copy("P1\tF3K\t35.1\nP2\tF3K\t2.4\r\nP3\tJunior\t40\n");
		ui.select("Pilot List", 0, 0, 1, 1);
		Ui.edt(ui.key("Pilot List", "ctrl V"));
		assertEquals(3, ui.rows("Flight Matrix"));
		// The Pilot List opens an edit on the row after each new name, and the paste must cancel
		// it.
		assertFalse(Ui.get(() -> ui.table("Pilot List").isEditing()));
		assertEquals("P2", ui.cell("Pilot List", 1, 1));
		assertEquals("2.4", ui.cell("Pilot List", 1, 3));
		assertEquals("Junior", ui.cell("Pilot List", 2, 2));
		assertEquals("40", ui.cell("Pilot List", 2, 3));
		// The Pilot List keeps its column widths
		assertEquals(40, (int)Ui.get(() -> ui.table("Pilot List").getColumnModel().getColumn(2).getPreferredWidth()));
	}

	@Test
	public void copiedGroupsPasteOntoOtherPilots() throws Exception
	{
		ui.addPilots("P1", "P2", "P3", "P4");
		Ui.edt(ui.rounds("2"));
		ui.set("Flight Matrix", 0, 1, "2");
		ui.set("Flight Matrix", 1, 2, "3");
		ui.select("Flight Matrix", 0, 1, 1, 2);
		Ui.edt(ui.key("Flight Matrix", "ctrl C"));
		// Rows 0–1 and columns 1–2 hold groups 2,1 and 1,3, because unset groups read 1. Each
		// copied row ends with \n.
		assertEquals("2\t1\n1\t3\n", Ui.get(() -> clipboard.getData(DataFlavor.stringFlavor)));

		ui.select("Flight Matrix", 2, 2, 1, 1);
		Ui.edt(ui.key("Flight Matrix", "ctrl V"));
		// The block lands on rows 2–3, columns 1–2.
		assertEquals("2", ui.cell("Flight Matrix", 2, 1));
		assertEquals("1", ui.cell("Flight Matrix", 2, 2));
		assertEquals("1", ui.cell("Flight Matrix", 3, 1));
		assertEquals("3", ui.cell("Flight Matrix", 3, 2));
	}

	@Test
	public void wrongPastedTimeRefused() throws Exception
	{
		ui.addPilots("P1");
		ui.set("Round Scores", 1, 1, "120");
		copy("abc");
		ui.select("Round Scores", 1, 1, 1, 1);
		// The paste goes through the table's setValueAt, so the pane's own time check rejects
		// "abc".
		String text = Ui.answer(ui.key("Round Scores", "ctrl V"), "OK");
		assertTrue(text, text.contains("Invalid entry: \"abc\""));
		assertEquals("120", ui.cell("Round Scores", 1, 1));
	}
}
