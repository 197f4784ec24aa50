/*
 * Checks printing by swapping the frame's private printerJob, through reflection, for
 * PageDrawingJob. That job accepts the print dialog at once and draws each page of the Pageable it
 * was given onto a white image. It counts the pages and the pages that got any non-white pixel.
 * Tests click Print menu entries and compare both counts with the expected page numbers, so a page
 * that lays out but draws nothing is caught. A print with no pilots must be refused with a
 * message.
 */
package meldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;

public class PrintTest
{
	/** Stands in for the printer: its dialog answers yes, and it draws every page onto an image. */
	static class PageDrawingJob extends PrinterJob
	{
		/**
		 * Set by setPageable; print reads page count, formats and painters from it.
		 */
		private Pageable pageable;
		int pages;
		/**
		 * Pages with at least one pixel that is not white.
		 */
		int inkedPages;

		public void setPageable(Pageable document)
		{
			pageable = document;
		}

		public boolean printDialog()
		{
			return true;
		}

		public void print() throws PrinterException
		{
			// Reset on each call so the counts describe only the latest print.
			pages = 0;
			inkedPages = 0;
			for (int i = 0; i < pageable.getNumberOfPages(); i++)
			{
				BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, 612, 792);
				g.setColor(Color.BLACK);
				// The painter's return status is not checked; only the pixels decide.
				pageable.getPrintable(i).print(g, pageable.getPageFormat(i), i);
				g.dispose();
				pages++;
				// Scans pixels row by row, with x = p % 612 and y = p / 612 (p = 613 is x 1, y 1).
				// It stops at the first non-white pixel, so a page counts at most once.
				for (int p = 0; p < 612 * 792; p++)
				{
					if (image.getRGB(p % 612, p / 612) != Color.WHITE.getRGB())
					{
						inkedPages++;
						break;
					}
				}
			}
		}

		/**
		 * Only setPageable, printDialog and print have behaviour; the rest satisfy PrinterJob with
		 * no-ops or fixed values.
		 */
		public void setPrintable(Printable painter) { }
		public void setPrintable(Printable painter, PageFormat format) { }
		public PageFormat pageDialog(PageFormat page) { return page; }
		public PageFormat defaultPage(PageFormat page) { return page; }
		public PageFormat validatePage(PageFormat page) { return page; }
		public void setCopies(int copies) { }
		public int getCopies() { return 1; }
		public String getUserName() { return ""; }
		public void setJobName(String jobName) { }
		public String getJobName() { return ""; }
		public void cancel() { }
		public boolean isCancelled() { return false; }
	}

	@Rule
	public Ui ui = new Ui();

	private PageDrawingJob printer() throws Exception
	{
		PageDrawingJob job = new PageDrawingJob();
		// Fails with NoSuchFieldException if MeldeDex has no field named printerJob.
		Field printerJob = MeldeDex.class.getDeclaredField("printerJob");
		printerJob.setAccessible(true);
		printerJob.set(ui.frame, job);
		return job;
	}

	@Test
	public void everyPrintEntryLaysOutItsPages() throws Exception
	{
		ui.name("Spring Cup");
		ui.addPilots("P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "P9", "P10");
		Ui.edt(ui.rounds("3"));
		ui.set("Task List", 1, 1, "Increasing times by 15 seconds");
		// Rows 5 to 9 (P6 to P10) move to group 2 in round 1.
		for (int row = 5; row < 10; row++) ui.set("Flight Matrix", row, 1, "2");
		ui.set("Round Scores", 1, 1, "200");
		// Round Scores row 0 heads group 1 (P1 to P5 on rows 1 to 5) and row 6 heads group 2, so
		// row 7 is P6.
		ui.set("Round Scores", 7, 1, "150");
		PageDrawingJob job = printer();

		String[][] entries = {{"Flight Matrix"}, {"Pilot Bib Numbers", "Full Page Size"},
				{"Pilot Bib Numbers", "Half Page Size"}, {"Pilot Score Cards"}, {"Official Timer Cards"},
				{"Start List"}, {"Round Scores"}, {"Total Scores"}};
		// Score cards: 8 a page for each round; bibs: a page each
		int[] pages = {1, 10, 10, 6, 3, 1, 1, 1};
		for (int i = 0; i < entries.length; i++)
		{
			String[] path = new String[entries[i].length + 1];
			path[0] = "Print";
			System.arraycopy(entries[i], 0, path, 1, entries[i].length);
			// -1 makes an entry that never reaches print fail, rather than pass on the previous
			// entry's count.
			job.pages = -1;
			Ui.edt(ui.menu(path));
			assertEquals(String.join(" ", path), pages[i], job.pages);
			// Every page must carry ink, not just exist.
			assertEquals(String.join(" ", path), pages[i], job.inkedPages);
		}
	}

	@Test
	public void eightPilotsWithAClearedName() throws Exception
	{
		ui.name("Spring Cup");
		// The name is set and then cleared, so printing runs with an empty competition name.
		ui.name("");
		ui.addPilots("P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8");
		Ui.edt(ui.rounds("2"));
		PageDrawingJob job = printer();
		// One full block of 8 cards: a page per round
		Ui.edt(ui.menu("Print", "Pilot Score Cards"));
		assertEquals(2, job.pages);
		Ui.edt(ui.menu("Print", "Pilot Bib Numbers", "Full Page Size"));
		// Each of the 8 bib pages must still be drawn on.
		assertEquals(8, job.inkedPages);
		Ui.edt(ui.menu("Print", "Pilot Bib Numbers", "Half Page Size"));
		assertEquals(8, job.inkedPages);
	}

	@Test
	public void wideTotalScoresPrintEveryColumn() throws Exception
	{
		ui.addPilots("P1", "P2");
		Ui.edt(ui.rounds("92"));
		PageDrawingJob job = printer();
		// 3034 units of columns on 608 usable units a page: the page ends left over need a 6th page
		Ui.edt(ui.menu("Print", "Total Scores"));
		assertEquals(6, job.pages);
		assertEquals(6, job.inkedPages);
	}

	@Test
	public void noPilotsRefused() throws Exception
	{
		// With no pilots the program shows a message instead of printing; OK closes it.
		String text = Ui.answer(ui.menu("Print", "Start List"), "OK");
		assertTrue(text, text.contains("You have no competition data to print."));
	}
}
