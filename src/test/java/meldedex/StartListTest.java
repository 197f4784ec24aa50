package meldedex;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

public class StartListTest
{
	@Rule
	public Ui ui = new Ui();

	@Test
	public void roundsShowTaskThenGroupsWithPilots() throws Exception
	{
		ui.addPilots("P1", "P2", "P3");
		Ui.edt(ui.rounds("2"));
		ui.set("Task List", 1, 1, "Three last flights");
		ui.set("Flight Matrix", 1, 1, "2");

		// 3 pilots in 2 groups: a round takes a header row and one block of 3 + 1 rows
		assertEquals("Round 1 - Last flight, 7 min window", ui.cell("Start List", 0, 0));
		assertEquals("______ Group 1 ______", ui.cell("Start List", 1, 0));
		assertEquals("______ Group 2 ______", ui.cell("Start List", 1, 1));
		assertEquals("", ui.cell("Start List", 1, 2));
		assertEquals("P1", ui.cell("Start List", 2, 0));
		assertEquals("P3", ui.cell("Start List", 3, 0));
		assertEquals("P2", ui.cell("Start List", 2, 1));
		assertEquals("Round 2 - Three last flights", ui.cell("Start List", 5, 0));
		assertEquals("______ Group 1 ______", ui.cell("Start List", 6, 0));
		assertEquals("", ui.cell("Start List", 6, 1));
		assertEquals("P2", ui.cell("Start List", 8, 0));
		assertEquals(10, ui.rows("Start List"));
	}

	@Test
	public void aRoundWithFewerGroupsShowsEveryPilot() throws Exception
	{
		ui.addPilots("P1", "P2", "P3", "P4", "P5", "P6");
		Ui.edt(ui.rounds("2"));
		// Round 1 has 3 groups of 2, round 2 keeps all 6 in group 1
		for (int row = 2; row < 6; row++) ui.set("Flight Matrix", row, 1, row < 4 ? "2" : "3");

		// A round takes a header row and a block of the title and 6 names
		assertEquals("______ Group 3 ______", ui.cell("Start List", 1, 2));
		assertEquals("P6", ui.cell("Start List", 3, 2));
		assertEquals("______ Group 1 ______", ui.cell("Start List", 9, 0));
		assertEquals("P1", ui.cell("Start List", 10, 0));
		assertEquals("P6", ui.cell("Start List", 15, 0));
		assertEquals(16, ui.rows("Start List"));
	}
}
