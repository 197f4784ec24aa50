/*
 * Tests editing on the Pilot List tab and how it spreads to the other tabs. Names go into the name
 * column, which is column 1. Each accepted name adds a row to the Flight Matrix, Start List, Round
 * Scores and Total Scores tabs. Duplicate names are refused with a message. DELETE clears cells
 * beside the names, or removes pilots after a Yes. The Ui rule gives each test a freshly started
 * window.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;

import org.junit.Rule;
import org.junit.Test;

public class PilotListTest
{
	@Rule
	public Ui ui = new Ui();

	@Test
	public void addedPilotShowsOnOtherTabs() throws Exception
	{
		ui.addPilots("Anna Alpha", "Bert Beta");
		// Flight Matrix has one row per pilot, so row 1 is the second name.
		assertEquals("Bert Beta", ui.cell("Flight Matrix", 1, 0));
		// Start List row 0 is the round header and row 1 the group titles, so the first pilot is
		// on row 2.
		assertEquals("Anna Alpha", ui.cell("Start List", 2, 0));
		// Round Scores row 0 is the group header.
		assertEquals("Anna Alpha", ui.cell("Round Scores", 1, 0));
		assertEquals(2, ui.rows("Total Scores"));
		assertTrue(Ui.get(() -> Ui.find(ui.pane("Flight Matrix"), JButton.class).isEnabled()));
	}

	@Test
	public void namesTypedOneAfterAnotherAreAdded() throws Exception
	{
		// Selects row 0, column 1: the first empty name cell.
		ui.select("Pilot List", 0, 0, 1, 1);
		Ui.edt(() -> ui.table("Pilot List").requestFocusInWindow());
		// requestFocusInWindow only asks for focus, and focus arrives later through events, so
		// this polls up to 100 times at 50 ms for at most 5 seconds; typed keys go to whichever
		// component holds focus.
		for (int i = 0; (i < 100) && !Ui.get(() -> ui.table("Pilot List").isFocusOwner()); i++) Thread.sleep(50);
		String[] names = {"Max Nagel", "Nina Ott", "Olaf Paul"};
		// Each name ends with Enter, and the asserts expect it to land on the next row, so Enter
		// must both finish the edit and move down.
		ui.type(String.join("\n", names) + "\n");
		for (int row = 0; row < names.length; row++)
		{
			assertEquals(names[row], ui.cell("Pilot List", row, 1));
			assertEquals(names[row], ui.cell("Flight Matrix", row, 0));
		}
	}

	@Test
	public void duplicateNameRefused() throws Exception
	{
		ui.addPilots("Anna Alpha");
		// Row 1 is the empty row below Anna Alpha; the setter is queued through answer so that the
		// refusal dialog can be read and its OK pressed.
		String text = Ui.answer(ui.setter("Pilot List", 1, 1, "Anna Alpha"), "OK");
		assertTrue(text, text.contains("\"Anna Alpha\" is already included"));
		// A single Flight Matrix row shows that the duplicate was not added.
		assertEquals(1, ui.rows("Flight Matrix"));
	}

	@Test
	public void deleteClearsCellsOrRemovesPilots() throws Exception
	{
		ui.addPilots("Anna Alpha", "Bert Beta", "Carl Gamma");
		ui.set("Pilot List", 1, 7, "Club X");
		// DELETE on cells beside the names clears them
		ui.select("Pilot List", 1, 1, 7, 7);
		Ui.edt(ui.key("Pilot List", "DELETE"));
		assertEquals("", ui.cell("Pilot List", 1, 7));
		// Clearing a side cell keeps all three pilots.
		assertEquals(3, ui.rows("Flight Matrix"));

		// DELETE on names removes those pilots once confirmed
		ui.select("Pilot List", 0, 1, 1, 1);
		String text = Ui.answer(ui.key("Pilot List", "DELETE"), "Yes");
		assertTrue(text.contains("Delete selected rows?"));
		assertEquals(1, ui.rows("Flight Matrix"));
		assertEquals("Carl Gamma", ui.cell("Flight Matrix", 0, 0));

		// Clearing a name deletes too
		ui.select("Pilot List", 0, 0, 1, 1);
		// Emptying Carl's name, the last pilot, and confirming leaves every pilot-based tab empty.
		Ui.answer(ui.setter("Pilot List", 0, 1, ""), "Yes");
		assertEquals(0, ui.rows("Flight Matrix"));
		assertEquals(0, ui.rows("Round Scores"));
	}
}
