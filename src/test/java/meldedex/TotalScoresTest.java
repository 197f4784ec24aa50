/*
 * Checks Total Scores: round scores add up per pilot, with the lowest round dropped and shown in
 * brackets when there are five rounds. Penalties must be multiples of 100, need confirming, and
 * lower the total and rank. Equal totals are ordered by the higher dropped round. The times helper
 * enters one time per round, choosing each round first.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

public class TotalScoresTest
{
	@Rule
	public Ui ui = new Ui();

	/** Enters one time for each round, starting with round 1; "" leaves a round empty. */
	private void times(int row, String... times) throws Exception
	{
		for (int round = 1; round <= times.length; round++)
		{
			// Round Scores shows one round at a time, so the round is chosen before each time is
			// entered.
			ui.round(round);
			ui.set("Round Scores", row, 1, times[round-1]);
		}
	}

	@Test
	public void lowestOfFiveRoundsIsDiscarded() throws Exception
	{
		ui.addPilots("P1", "P2");
		Ui.edt(ui.rounds("5"));
		// P1 scores 1000 in rounds 1 to 4 and 500 in round 5; P2 scores 500, 500, 500, 500 and
		// then 1000.
		times(1, "300", "300", "300", "300", "150");
		times(2, "150", "150", "150", "150", "300");
		assertEquals("P1", ui.cell("Total Scores", 0, 1));
		// Round r is in column r + 1, so P1's dropped round 5 shows as (500) in column 6.
		assertEquals("(500)", ui.cell("Total Scores", 0, 6));
		assertEquals("4000", ui.cell("Total Scores", 0, 8));
		assertEquals("100.0%", ui.cell("Total Scores", 0, 9));
		assertEquals("(500)", ui.cell("Total Scores", 1, 2));
		assertEquals("500", ui.cell("Total Scores", 1, 3));
		assertEquals("2500", ui.cell("Total Scores", 1, 8));
		// P2 keeps 500 * 3 + 1000 = 2500, and 2500 / 4000 is 62.50% of the winner.
		assertEquals("62.50%", ui.cell("Total Scores", 1, 9));

		Ui.edt(ui.rounds("4"));
		// With four rounds nothing is dropped and P1's round 4 shows without brackets.
		assertEquals("1000", ui.cell("Total Scores", 0, 5));
		assertEquals("4000", ui.cell("Total Scores", 0, 7));
		assertEquals("500", ui.cell("Total Scores", 1, 2));
		// P2: 4 * 500 = 2000.
		assertEquals("2000", ui.cell("Total Scores", 1, 7));
	}

	@Test
	public void penaltyLowersTotal() throws Exception
	{
		ui.addPilots("P1", "P2");
		times(1, "300");
		times(2, "290");
		String text = Ui.answer(ui.setter("Total Scores", 0, 3, "150"), "OK");
		// 150 is refused and the penalty cell stays empty.
		assertTrue(text, text.contains("multiple of 100"));
		assertEquals("", ui.cell("Total Scores", 0, 3));

		text = Ui.answer(ui.setter("Total Scores", 0, 3, "-100"), "OK");
		assertTrue(text, text.contains("Change penalty for \"P1\" to -100?"));
		// P1 falls to 1000 - 100 = 900, below P2's 290 / 300 * 1000 = 966.7, rounded to 967.
		assertEquals("P2", ui.cell("Total Scores", 0, 1));
		assertEquals("967", ui.cell("Total Scores", 0, 4));
		assertEquals("P1", ui.cell("Total Scores", 1, 1));
		assertEquals("-100", ui.cell("Total Scores", 1, 3));
		assertEquals("900", ui.cell("Total Scores", 1, 4));
	}

	@Test
	public void equalTotalsRankHigherDiscardFirst() throws Exception
	{
		ui.addPilots("P1", "P2", "P3");
		Ui.edt(ui.rounds("5"));
		for (int col = 1; col <= 5; col++)
		{
			// Flight Matrix rows 1 and 2 (P2 and P3) go to group 2 in every round, leaving P1
			// alone in group 1.
			ui.set("Flight Matrix", 1, col, "2");
			ui.set("Flight Matrix", 2, col, "2");
		}
		// Rows: group 1 header, P1, group 2 header, P2, P3
		times(1, "300", "300", "300", "300", "");
		// Round Scores row 3 is P2 and row 4 is P3, below the group 2 header on row 2.
		times(3, "300", "300", "300", "300", "150");
		times(4, "300", "300", "300", "300", "300");
		for (int row = 0; row < 3; row++)
		{
			// Each keeps 4000: P1 drops an empty round, P2 drops 500 (150 against P3's 300), and
			// P3 drops 1000.
			assertEquals("4000", ui.cell("Total Scores", row, 8));
		}
		// With equal totals, P3 ranks first because it dropped the highest round.
		assertEquals("P3", ui.cell("Total Scores", 0, 1));
		assertEquals("P2", ui.cell("Total Scores", 1, 1));
		assertEquals("P1", ui.cell("Total Scores", 2, 1));
	}
}
