/*
 * Exercises the File menu. New asks first only while there are unsaved changes. Save As adds .f3k
 * and puts the file name in the title. A saved competition reopens with its name, properties,
 * groups, times and scores. Exit asks to save, and Cancel keeps the frame open. A file whose
 * serialized class cannot be loaded is refused and leaves the current competition in place.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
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
		// Answering "No" keeps the pilot. Answering "Yes" below clears the competition.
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
		// Saved as "cup", the file gets the .f3k extension.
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
		// The one time entered is the best of its group in round 2, so its score is 1000·120/120 =
		// 1000. With only two rounds, no round is discarded.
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

		// Yes, then Cancel on Save As: nothing was saved, so the program stays open
		Ui.answer(ui.menu("File", "Exit"), "Yes");
		JDialog saveAs = Ui.dialog();
		Ui.edt(() -> Ui.find(saveAs.getContentPane(), JFileChooser.class).cancelSelection());
		Ui.edt(() -> { });
		assertTrue(ui.frame.isShowing());
	}

	@Test
	public void fileWithAClassMissingFromThisBuildIsRefused() throws Exception
	{
		ui.addPilots("P1");
		File file = new File(dir.getRoot(), "cup.f3k");
		Ui.choose(ui.menu("File", "Save As..."), file);
		// As written by another version, whose pilots' round scores are of another class
		String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		File other = new File(dir.getRoot(), "other.f3k");
		Files.write(other.toPath(), data.replace("meldedex.RoundScore", "meldedex.RoundScorf").getBytes(StandardCharsets.ISO_8859_1));

		Ui.choose(ui.menu("File", "Open"), other);
		String text = Ui.answer("OK");
		// The refusal names the class. The title and the pilot show that the current competition
		// was kept.
		assertTrue(text, text.contains("meldedex.RoundScorf"));
		assertEquals("MeldeDex: cup.f3k", ui.frame.getTitle());
		assertEquals("P1", ui.cell("Pilot List", 0, 1));
	}
}
