/*
 * Checks start-up: the window shows six tabs and four menus in a fixed order. It also checks that
 * a file passed as the program argument opens at start, with its name in the title and its pilots
 * loaded.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JTabbedPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Rule
	public Ui ui = new Ui();

	@Test
	public void showsWindowWithTabsAndMenus() throws Exception
	{
		List<String> tabs = new ArrayList<String>();
		JTabbedPane pane = ui.tabs();
		// Collects the tab titles in display order, so the assert checks order as well as names.
		for (int i = 0; i < pane.getTabCount(); i++) tabs.add(pane.getTitleAt(i));
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < ui.frame.getJMenuBar().getMenuCount(); i++)
		{
			JMenu menu = ui.frame.getJMenuBar().getMenu(i);
			menus.add(menu.getText());
		}
		assertTrue(ui.frame.isShowing());
		assertEquals(List.of("Pilot List", "Task List", "Flight Matrix", "Start List", "Round Scores", "Total Scores"), tabs);
		assertEquals(List.of("File", "Print", "Export", "Help"), menus);
	}

	@Test
	public void opensFileGivenAsArgument() throws Exception
	{
		File file = new File(dir.getRoot(), "cup.f3k");
		ui.addPilots("Anna Alpha");
		// The save runs on the event thread; after() then disposes every window before the program
		// starts a second time.
		Ui.edt(() -> ui.frame.save(file));
		ui.after();

		// This second Ui is not a rule, so before and after are called by hand; before passes the
		// path to main and waits for the file to load.
		Ui opened = new Ui(file.getPath());
		opened.before();
		assertEquals("MeldeDex: cup.f3k", opened.frame.getTitle());
		assertEquals("Anna Alpha", opened.cell("Pilot List", 0, 1));
		opened.after();
	}
}
