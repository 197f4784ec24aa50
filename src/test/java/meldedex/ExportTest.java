/*
 * Checks the Export menu. For every tab, the file holds a header made from the model's column
 * names plus one line per row. An empty pilot list still writes its header. A .csv file quotes its
 * fields, while a .txt file separates them with tabs.
 */
package meldedex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Rule
	public Ui ui = new Ui();

	@Before
	public void addPilots() throws Exception
	{
		ui.addPilots("P1", "P2");
		// This value contains both quotes and a comma so that the CSV quoting is exercised.
		ui.set("Pilot List", 0, 7, "Club \"A\", B");
	}

	@Test
	public void everyExportEntryWritesItsTable() throws Exception
	{
		for (String tab : new String[] {"Pilot List", "Task List", "Flight Matrix", "Start List", "Round Scores", "Total Scores"})
		{
			File file = new File(dir.getRoot(), tab + ".csv");
			Ui.choose(ui.menu("Export", tab), file);
			List<String> lines = Files.readAllLines(file.toPath());
			TableModel model = ui.model(tab);
			List<String> header = new ArrayList<String>();
			for (int col = 0; col < model.getColumnCount(); col++) header.add(model.getColumnName(col));
			// The Pilot List table shows rows beyond its pilots, but only the two pilots are
			// exported.
			int rows = tab.equals("Pilot List") ? 2 : ui.rows(tab);
			assertEquals(tab, rows + 1, lines.size());
			assertEquals(tab, String.join(",", header), lines.get(0));
		}
	}

	@Test
	public void emptyPilotListGivesTheHeaderLine() throws Exception
	{
		Ui.answer(ui.menu("File", "New"), "Yes");
		File file = new File(dir.getRoot(), "none.csv");
		Ui.choose(ui.menu("Export", "Pilot List"), file);
		// The header starts and ends with an empty column name, and with no pilots it is the only
		// line.
		assertEquals(List.of(",Name,Class,Freq 1,Freq 2,Team,Country,Club,Models,E-mail,Info,"), Files.readAllLines(file.toPath()));
	}

	@Test
	public void csvQuotesAndTxtSeparatesWithTabs() throws Exception
	{
		File csv = new File(dir.getRoot(), "pilots.csv");
		Ui.choose(ui.menu("Export", "Pilot List"), csv);
		// A field that holds a quote or a comma is enclosed in quotes, and its inner quotes are
		// doubled. The line starts with the pilot's number, 1.
		assertEquals("1,P1,,,,,,\"Club \"\"A\"\", B\",,,,", Files.readAllLines(csv.toPath()).get(1));

		File txt = new File(dir.getRoot(), "pilots.txt");
		Ui.choose(ui.menu("Export", "Pilot List"), txt);
		// The .txt extension switches to tab separators with no quoting.
		assertEquals("1\tP1\t\t\t\t\t\tClub \"A\", B\t\t\t\t", Files.readAllLines(txt.toPath()).get(1));
	}
}
