package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Rule
	public Ui ui = new Ui();

	@Test
	public void newAsksBeforeChangesAreLost() throws Exception
	{
		ui.addPilots("P1");
		String text = Ui.answer(ui.menu("File", "New"), "No");
		assertTrue(text, text.contains("All unsaved changes will be lost."));
		assertEquals(1, ui.rows("Flight Matrix"));
		Ui.answer(ui.menu("File", "New"), "Yes");
		assertEquals(0, ui.rows("Flight Matrix"));
	}

	@Test
	public void savedCompetitionOpensAgain() throws Exception
	{
		ui.name("Spring Cup");
		ui.addPilots("P1", "P2");
		ui.set("Pilot List", 1, 6, "Germany");
		Ui.edt(ui.rounds("2"));
		ui.set("Flight Matrix", 1, 2, "2");
		ui.round(2);
		ui.set("Round Scores", 1, 1, "120");
		Ui.choose(ui.menu("File", "Save As..."), new File(dir.getRoot(), "cup"));
		File file = new File(dir.getRoot(), "cup.f3k");
		assertTrue(file.exists());
		assertEquals("MeldeDex: cup.f3k", ui.frame.getTitle());

		// Saved, so New asks nothing
		Ui.edt(ui.menu("File", "New"));
		assertEquals(0, ui.rows("Flight Matrix"));
		Ui.choose(ui.menu("File", "Open"), file);
		assertEquals("Spring Cup", Ui.get(() -> Ui.find(ui.frame.getContentPane(), JTextField.class).getText()));
		assertEquals("P2", ui.cell("Pilot List", 1, 1));
		assertEquals("Germany", ui.cell("Pilot List", 1, 6));
		assertEquals("2", ui.cell("Flight Matrix", 1, 2));
		ui.round(2);
		assertEquals("120", ui.cell("Round Scores", 1, 1));
		assertEquals("1000", ui.cell("Total Scores", 0, 3));

		// Just opened, so New asks nothing either
		Ui.edt(ui.menu("File", "New"));
		assertEquals(0, ui.rows("Flight Matrix"));
	}

	@Test
	public void exitWithChangesAsksAndCancelStays() throws Exception
	{
		ui.addPilots("P1");
		String text = Ui.answer(ui.menu("File", "Exit"), "Cancel");
		assertTrue(text, text.contains("Save changes before closing?"));
		assertTrue(ui.frame.isShowing());
	}
}
