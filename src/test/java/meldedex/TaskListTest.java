/*
 * Tests the Task List: the number of rounds entered resizes the task rows, the Flight Matrix
 * columns and the Round Scores round chooser. Invalid counts are refused with a message and the
 * count stays as it was. A task chosen for a round sets the time columns and their maxima on Round
 * Scores. A single pilot is added before each test.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class TaskListTest
{
	@Rule
	public Ui ui = new Ui();

	@Before
	public void addPilot() throws Exception
	{
		ui.addPilots("Anna Alpha");
	}

	@Test
	public void numberOfRoundsGrowsAndShrinks() throws Exception
	{
		Ui.edt(ui.rounds("5"));
		assertEquals(5, ui.rows("Task List"));
		assertEquals("5", ui.cell("Task List", 4, 0));
		// Five rounds give 7 columns, one per round plus two more; the asserts for 2 rounds (4
		// columns) follow the same rule.
		assertEquals(7, (int)Ui.get(() -> ui.model("Flight Matrix").getColumnCount()));
		JSpinner spinner = Ui.find(ui.pane("Round Scores"), JSpinner.class);
		// The round chooser on Round Scores cannot go past the last round.
		assertEquals(5, Ui.get(() -> ((SpinnerNumberModel)spinner.getModel()).getMaximum()));

		Ui.edt(ui.rounds("2"));
		assertEquals(2, ui.rows("Task List"));
		assertEquals(4, (int)Ui.get(() -> ui.model("Flight Matrix").getColumnCount()));
		// Shrinking the rounds keeps the pilot rows.
		assertEquals("Anna Alpha", ui.cell("Flight Matrix", 0, 0));
	}

	@Test
	public void wrongNumberOfRoundsRefused() throws Exception
	{
		// Zero and non-numeric text are both refused.
		for (String entry : new String[] {"0", "x"})
		{
			String text = Ui.answer(ui.rounds(entry), "OK");
			assertTrue(text, text.contains("Invalid entry for the number of rounds"));
			assertEquals(1, ui.rows("Task List"));
			// After the refusal the field shows the previous count of 1 again.
			assertEquals("1", Ui.get(() -> Ui.find(ui.pane("Task List"), JTextField.class).getText()));
		}
	}

	@Test
	public void chosenTaskSetsTheRoundsFlights() throws Exception
	{
		Ui.edt(ui.rounds("2"));
		ui.set("Task List", 1, 1, "One, two, three and four minute flights");
		// Round Scores shows one round at a time, so round 2 must be chosen before its column
		// names are read.
		ui.round(2);
		assertEquals("One, two, three and four minute flights", ui.cell("Task List", 1, 1));
		String[] names = Ui.get(() ->
		{
			String[] n = new String[5];
			// Column 0 is skipped; columns 1 to 5 are the four times and the sum.
			for (int i = 0; i < 5; i++) n[i] = ui.model("Round Scores").getColumnName(i + 1);
			return n;
		});
		assertEquals("T-1 (max 60)", names[0]);
		assertEquals("T-2 (max 120)", names[1]);
		assertEquals("T-3 (max 180)", names[2]);
		assertEquals("T-4 (max 240)", names[3]);
		assertEquals("Sum", names[4]);
	}
}
