/*
 * Covers the Flight Matrix. Random groups are generated for every round and keep pilots who share
 * a frequency apart. Too few groups, and counts outside 2...10, are refused. Hand-typed groups are
 * checked, and letters are accepted. A new group typed by hand resizes the Start List and Round
 * Scores tables.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;

public class FlightMatrixTest
{
	@Rule
	public Ui ui = new Ui();

	/**
	 * Returns a step that sets the group count on the pane and presses its button.
	 */
	private Runnable generate(String groups)
	{
		return () ->
		{
			Ui.find(ui.pane("Flight Matrix"), JTextField.class).setText(groups);
			Ui.find(ui.pane("Flight Matrix"), JButton.class).doClick();
		};
	}

	@Test
	public void generatedGroupsKeepFrequencyApart() throws Exception
	{
		ui.addPilots("P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "P9");
		// Column 3 is Freq 1, so P1 and P5 share 35.1.
		ui.set("Pilot List", 0, 3, "35.1");
		ui.set("Pilot List", 4, 3, "35.1");
		Ui.edt(ui.rounds("4"));
		String text = Ui.answer(generate("3"), "Yes");
		assertTrue(text.contains("Do you want to generate new random groups?"));
		for (int round = 1; round <= 4; round++)
		{
			Set<String> groups = new HashSet<String>();
			for (int row = 0; row < 9; row++) groups.add(ui.cell("Flight Matrix", row, round));
			// Nine pilots in three groups use all three groups in each round. P1 and P5 must never
			// share one.
			assertEquals(Set.of("1", "2", "3"), groups);
			assertNotEquals(ui.cell("Flight Matrix", 0, round), ui.cell("Flight Matrix", 4, round));
		}
		assertEquals("3", Ui.get(() -> Ui.find(ui.pane("Flight Matrix"), JTextField.class).getText()));
	}

	@Test
	public void tooFewGroupsRefused() throws Exception
	{
		ui.addPilots("P1", "P2", "P3", "P4");
		// Three pilots on one frequency need at least three groups. Two groups are therefore
		// refused, and the groups stay at 1.
		for (int row = 0; row < 3; row++) ui.set("Pilot List", row, 3, "35.1");
		Ui.answer(generate("2"), "Yes");
		String text = Ui.answer("OK");
		assertTrue(text, text.contains("Minimum number of groups is 3."));
		assertEquals("1", ui.cell("Flight Matrix", 0, 1));

		// 11 lies outside the allowed range of 2...10.
		text = Ui.answer(generate("11"), "OK");
		assertTrue(text, text.contains("Enter an integer in the range 2...10"));
	}

	@Test
	public void manualEntries() throws Exception
	{
		ui.addPilots("P1", "P2");
		// Neither a letter outside the group letters nor a number above the range is accepted. The
		// cell keeps group 1.
		for (String entry : new String[] {"Z", "11"})
		{
			String text = Ui.answer(ui.setter("Flight Matrix", 0, 1, entry), "OK");
			assertTrue(text, text.contains("Invalid entry for group number"));
			assertEquals("1", ui.cell("Flight Matrix", 0, 1));
		}
		// Lowercase input is accepted and shown in uppercase.
		ui.set("Flight Matrix", 0, 1, "b");
		assertEquals("B", ui.cell("Flight Matrix", 0, 1));
		// Group 2 by letter, kept when the tabs are built again and used on the other tabs
		ui.addPilots("P3");
		assertEquals("B", ui.cell("Flight Matrix", 0, 1));
		assertEquals("_______ Group \"B\" _______", ui.cell("Start List", 1, 1));
		assertEquals("P1", ui.cell("Start List", 2, 1));
	}

	@Test
	public void groupTypedByHandShowsOnOtherTabsAtOnce() throws Exception
	{
		ui.addPilots("P1", "P2");
		// Lays out the frame first so that any height change comes only from the new group.
		Ui.edt(() -> ui.frame.validate());
		// A fifth group adds rows to both tables, which take their height at the next layout
		ui.set("Flight Matrix", 0, 1, "5");
		Ui.edt(() -> ui.frame.validate());
		for (String tab : new String[] {"Start List", "Round Scores"})
		{
			JTable table = ui.table(tab);
			// Each table's height must equal its row count times its row height, which shows the
			// extra rows were laid out.
			assertEquals(tab, ui.rows(tab) * table.getRowHeight(), (int)Ui.get(() -> table.getHeight()));
		}
	}
}
