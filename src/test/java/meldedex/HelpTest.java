/*
 * Opens the Help dialog and the About dialog from the Help menu, checks each title and that the
 * help text mentions the Task List, and disposes each dialog before opening the next.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

public class HelpTest
{
	@Rule
	public Ui ui = new Ui();

	@Test
	public void helpAndAboutOpen() throws Exception
	{
		Ui.edt(ui.menu("Help", "Help"));
		JDialog help = Ui.dialog();
		assertEquals("MeldeDex Help", help.getTitle());
		assertTrue(Ui.get(() -> Ui.find(help.getContentPane(), JTextArea.class).getText().contains("Task List:")));
		Ui.edt(help::dispose);

		// The About item is queued without waiting, so the test thread can find and close the
		// About dialog even if the click only returns once that dialog closes.
		SwingUtilities.invokeLater(ui.menu("Help", "About MeldeDex"));
		JDialog about = Ui.dialog();
		assertEquals("About MeldeDex", about.getTitle());
		Ui.edt(about::dispose);
	}
}
