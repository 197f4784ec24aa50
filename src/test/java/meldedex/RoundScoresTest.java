/*
 * Checks how the Round Scores tab reads time entries and scores them. Times may be typed as m:ss,
 * m.ss or plain seconds, and they are cut to the task's maximum. A total that reaches the task
 * window raises a warning but is kept. Scores are 1000 times a pilot's time over the best time in
 * the same group, and for a speed task they are the best time over the pilot's time, with times
 * shown to two decimals.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

public class RoundScoresTest
{
	@Rule
	public Ui ui = new Ui();

	@Test
	public void timesAreReadAndCut() throws Exception
	{
		ui.addPilots("P1");
		for (String entry : new String[] {"1:30", "1.30", "90"})
		{
			// Cleared first so that each entry is a change from an empty cell.
			ui.set("Round Scores", 1, 1, "");
			ui.set("Round Scores", 1, 1, entry);
			assertEquals(entry, "90", ui.cell("Round Scores", 1, 1));
		}
		ui.set("Round Scores", 1, 1, "400");
		// 400 seconds is cut to 300.
		assertEquals("300", ui.cell("Round Scores", 1, 1));
		// As the only pilot, P1 holds the group's best and scores 1000.
		assertEquals("1000", ui.cell("Round Scores", 1, 3));
	}

	@Test
	public void totalReachingTheWindowWarnsAndIsKept() throws Exception
	{
		ui.addPilots("P1");
		ui.set("Task List", 0, 1, "Poker, up to 5 target times");
		// Task row 0 is round 1; 10:00 is 600 seconds, equal to the window.
		String text = Ui.answer(ui.setter("Round Scores", 1, 1, "10:00"), "OK");
		assertTrue(text, text.contains("equals or exceeds the window time of 600 seconds"));
		assertEquals("600", ui.cell("Round Scores", 1, 1));
		// Column 6 holds the round's sum for this task.
		assertEquals("600", ui.cell("Round Scores", 1, 6));
	}

	@Test
	public void eachGroupIsScoredOnItsOwnBest() throws Exception
	{
		ui.addPilots("P1", "P2", "P3", "P4");
		// Flight Matrix row 3 is P4, moved to group 2 in round 1.
		ui.set("Flight Matrix", 3, 1, "2");
		// Rows: group 1 header, P1, P2, P3, group 2 header, P4
		ui.set("Round Scores", 1, 1, "300");
		ui.set("Round Scores", 2, 1, "150");
		ui.set("Round Scores", 5, 1, "200");
		assertEquals("##########  Group 2  ##########", ui.cell("Round Scores", 4, 0));
		assertEquals("1000", ui.cell("Round Scores", 1, 3));
		// P2: 150 / 300 * 1000 = 500 against P1's best in group 1.
		assertEquals("500", ui.cell("Round Scores", 2, 3));
		// P3 has no time, so its score cell stays empty.
		assertEquals("", ui.cell("Round Scores", 3, 3));
		// P4 flies alone in group 2 and is scored against its own 200.
		assertEquals("1000", ui.cell("Round Scores", 5, 3));
	}

	@Test
	public void fastestSpeedTimeGets1000() throws Exception
	{
		ui.addPilots("P1", "P2");
		ui.set("Task List", 0, 1, "F3B Speed");
		ui.set("Round Scores", 1, 1, "30");
		ui.set("Round Scores", 2, 1, "25.5");
		assertEquals("25.50", ui.cell("Round Scores", 2, 2));
		// Speed scores invert: 25.5 / 30 * 1000 = 850 for the slower P1.
		assertEquals("850", ui.cell("Round Scores", 1, 3));
		assertEquals("1000", ui.cell("Round Scores", 2, 3));
		// Read as decimal text: 16.15 is not cut to 16.14
		ui.set("Round Scores", 1, 1, "16.15");
		assertEquals("16.15", ui.cell("Round Scores", 1, 2));
	}
}
