/*
 * Runs the main window of a contest scoring program: a competition-name field and six tabbed
 * editor panels share one Competition object, with File, Print, Export and Help menus around them.
 * Loading, opening or starting a competition replaces that object and then calls fireChangeEvent,
 * which hands the new object to every panel. The print and export routines read the panels' table
 * models rather than the Competition directly. Each print routine builds a Printable that lays out
 * pages from the first one on every call, drawing only on the requested page. printData counts
 * pages by calling that Printable with a null Graphics, which is why the drawing calls check g
 * first. Data files are whole Competition objects written with Java serialization, and reading
 * them accepts only classes from a few package prefixes.
 */
package meldedex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

public class MeldeDex extends JFrame
{

	// Formatting fonts 
	private static Font fontPlain12pt = new Font("Serif", Font.PLAIN, 12);
	private static Font fontBold12pt = new Font("Serif", Font.BOLD, 12);
	/**
	 * Starts as a plain bold copy; the constructor replaces it with an underlined version, so it
	 * only underlines once a MeldeDex has been constructed.
	 */
	private static Font fontUnderlinedBold12pt = new Font("Serif", Font.BOLD, 12);
	private static Font fontPlain10pt = new Font("Serif", Font.PLAIN, 10);
	private static Font fontBold10pt = new Font("Serif", Font.BOLD, 10);
	private static Font fontPlain8pt = new Font("Serif", Font.PLAIN, 8);
	private static Font fontBold8pt = new Font("Serif", Font.BOLD, 8);
	
	/**
	 * Filled and installed on the frame by createMenuBar.
	 */
	private final JMenuBar mainMenuBar = new JMenuBar();
	
	private JMenu fileMenu;
	private JMenu helpMenu;
	private JMenu printMenu;
	private JMenu exportMenu;
	
	// This is the actual data structure variable
	private Competition competition;
	
	/**
	 * Every panel notified by fireChangeEvent and fireDataChangeEvent, in the order they were
	 * added, which is not the tab order.
	 */
	private ArrayList<AbstractMeldeDexEditorPanel> editorPanels;
	/**
	 * The panels are also held by role so that the print and export routines can reach each one's
	 * table model.
	 */
	private AbstractMeldeDexEditorPanel registrationPane;
	private AbstractMeldeDexEditorPanel tasksPane;
	private AbstractMeldeDexEditorPanel startListPane;
	private AbstractMeldeDexEditorPanel groupsPane;
	private AbstractMeldeDexEditorPanel timesPane;
	private AbstractMeldeDexEditorPanel totalPane;
	
	/**
	 * Tab index 0 is the pilot list, which loadFromFile selects after a load.
	 */
	private JTabbedPane tabbedPane;
	
    /**
     * File the current data was loaded from or saved to; null for a new competition, which makes
     * save fall through to saveAs.
     */
    private File file;

    private Image f3kIcon;
    /**
     * Drawn only in the about dialog.
     */
    private Image f3kLogo;
 
    /**
     * Created on the first print and reused for later print jobs.
     */
    private PrinterJob printerJob;

    private JLabel lblCompName;
    /**
     * Edited directly by the user and rewritten from the competition by fireChangeEvent and
     * fireDataChangeEvent.
     */
    private JTextField txtCompName;
	
	// File filters
	private MyFileFilter f3kFilter;
	/**
	 * The same filter instances are reused by every chooser; chooseFileExport compares the chosen
	 * filter to them by identity to pick an extension.
	 */
	private MyFileFilter csvFilter;
	private MyFileFilter txtFilter;
	/**
	 * Last directory approved in any chooser; it starts as null, which JFileChooser treats as the
	 * user's default directory.
	 */
	private File currentDir;

	/**
	 * Builds the whole window in a fixed order: fonts, icons, menus, the Competition, then the
	 * panels that are constructed around it, then the layout. The frame is shown before a file
	 * named on the command line is loaded. A null fName starts with an empty competition.
	 */
	public MeldeDex(String fName)
	{
		
	    // Set up the underlined version of base font
		Map<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
		// The map holds only the underline attribute, so deriveFont keeps the Serif bold 12 pt
		// face and adds a one-pixel low underline.
		map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
		// The one-pixel underline marks the name and the blank fields on score cards.
		fontUnderlinedBold12pt = fontUnderlinedBold12pt.deriveFont(map);
		
        setTitle("MeldeDex");
        
        // Image icon
        URL imgURL = MeldeDex.class.getResource("f3k_logo.png");
        // getResource finds the image next to this class on the class path; ImageIcon loads it
        // from that URL.
        f3kIcon = new ImageIcon(imgURL).getImage();
        setIconImage(f3kIcon);
        
        imgURL = MeldeDex.class.getResource("meldedex.png");
        f3kLogo = new ImageIcon(imgURL).getImage();

        // Top section
        lblCompName = new JLabel("Competition name:");
        txtCompName = new JTextField();
        // Uses keyReleased so the field text already contains the typed key; any released key,
        // even one that does not edit the text, sets the changes flag.
        txtCompName.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Reads the competition field when the event fires, so after a load or a new
				// competition the name goes to the current object.
				competition.setCompetitionName(txtCompName.getText().trim());
				competition.setChangesMade(true);
			}
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) {}
		});
		
		// The menu actions only touch the competition when they run, so the menus can be built
		// before it exists.
		createMenuBar();
		
		competition = new Competition(this); // Required before creating panels below

		// Create file filters
		f3kFilter = new MyFileFilter("f3k", "MeldeDex files (.f3k)");
		csvFilter = new MyFileFilter("csv", "Comma separated value files (.csv)");
		txtFilter = new MyFileFilter("txt", "Text files (.txt)");
		
		// Create all our editing and info panels
		editorPanels = new ArrayList<AbstractMeldeDexEditorPanel>();

		// Each pane starts with this first Competition; later replacements reach them only through
		// fireChangeEvent.
		registrationPane = new RegistrationPane(competition);
		editorPanels.add(registrationPane);
		
		tasksPane = new TasksPane(competition);
		editorPanels.add(tasksPane);
		
		startListPane = new StartListPane(competition);
		editorPanels.add(startListPane);
		
		groupsPane = new GroupsPane(competition);
		editorPanels.add(groupsPane);
		
		timesPane = new RoundScoresPane(competition);
		editorPanels.add(timesPane);
		
		totalPane = new TotalScoresPane(competition);
		editorPanels.add(totalPane);
		
        // Tabs are added in a different order than editorPanels, with the flight matrix before the
        // start list.
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Pilot List", registrationPane);
        tabbedPane.addTab("Task List", tasksPane);
        tabbedPane.addTab("Flight Matrix", groupsPane);
        tabbedPane.addTab("Start List", startListPane);
        tabbedPane.addTab("Round Scores", timesPane);
        tabbedPane.addTab("Total Scores", totalPane);

        // Row 0 holds the label and a text field that takes all spare width; row 1 holds the tabs
        // across both columns, taking all spare space in both directions.
        JPanel contentPane = new JPanel(new GridBagLayout());
        contentPane.add(lblCompName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            		,GridBagConstraints.WEST, GridBagConstraints.NONE
            		,new Insets(3, 10, 3, 3), 0, 0));
        contentPane.add(txtCompName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            		,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            		,new Insets(3, 3, 3, 10), 0, 0));
        contentPane.add(tabbedPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
        		,GridBagConstraints.CENTER, GridBagConstraints.BOTH
        		,new Insets(3, 3, 3, 3), 0, 0));
        
		contentPane.setOpaque(true);
		super.setContentPane(contentPane);

		// Fixed starting size, centred on the screen because the relative component is null.
		super.setSize(900, 460);
		super.setLocationRelativeTo(null);
        super.setVisible(true);
        
	    // Closing the window does nothing by itself, so the close button goes only through
	    // exitApplication, which may keep the program open.
	    super.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	    addWindowListener(new WindowAdapter() {
	        public void windowClosing(WindowEvent e) {
	            exitApplication();
	        }
	    });
	    
	    // Only set when a file name was given on the command line.
	    if (fName != null)
	    {
	    	final File file = new File(fName);
	    	// Create the task to be executed later.
	    	// This is needed to wait until "competition" is initialized.
	    	SwingUtilities.invokeLater(
	    	  new Runnable()
	    	  {
	    	    public void run()
	    	    {
	    	      // All the code inside this run() method will be executed
	    	      // only after the competition object initialization is finished,
	    	      // i.e. - editorPanels
	    	      {
	    	    	  // A failed read shows an error and keeps the empty competition created
	    	    	  // above.
	    	    	  try {
	    	    		  loadFromFile(file);
	    	    	  } catch (IOException ex) {
	    	    		  JOptionPane.showMessageDialog(MeldeDex.this, "Failed when trying to read file \"" + file.getName() + "\"\nError message:\n\n\""
	    	    	    		  +ex.getLocalizedMessage()+"\"", "Error reading data file", JOptionPane.ERROR_MESSAGE );
	    	    	  }
	    	      }
	    	    }
	    	  }
	    	);
	    }

		
	}

	/**
	 * Only the first command-line argument is used, as a data file to open at start; any others
	 * are ignored.
	 */
	public static void main(String args[])
	{
		String fName = null;
		if (args.length > 0) fName = args[0];
		new MeldeDex(fName);
	}
	
	private void exitApplication()
	{
		// Yes saves before exiting, No exits without saving, and Cancel keeps the program open.
		// A save that is cancelled or fails leaves the changes flagged, and the program open too.
		if (competition.changesMade())
		{
			int reply = JOptionPane.showConfirmDialog(this, "You are about to close your data.\nSave changes before closing?", 
					"Save data?",JOptionPane.YES_NO_CANCEL_OPTION);
			// With file still null, save goes to saveAs and asks for a name first.
			if (reply == JOptionPane.YES_OPTION) save(file);
			// save clears the changes flag only after a successful write, so checking the flag
			// again after Yes shows whether the save went through.
			if ((reply == JOptionPane.CANCEL_OPTION) || ((reply == JOptionPane.YES_OPTION) && competition.changesMade())) return;
		}
	    System.exit(0);		
	}
	
	/**
	 * Wraps a Printable in a Pageable so that the print dialog knows the page count, then shows
	 * the dialog and prints only if the user accepts. An empty pilot list stops with an error
	 * before any printer is touched.
	 */
	private void printData(final Printable printer)
	{
		if (competition.getCompetitorCount()==0){
            JOptionPane.showMessageDialog( this,
                    "You have no competition data to print.", "No competition data", JOptionPane.ERROR_MESSAGE );
            return;
		}
		
        if ( printerJob == null )
            printerJob = PrinterJob.getPrinterJob();
        
        // Every page uses the same default PageFormat, both when counting and when printing, so
        // the layout found while counting matches the printed one.
        Pageable myPages = new Pageable() {
			
			@Override
			public int getNumberOfPages() {
				
				int nPages;
				for (nPages=0; nPages<999; nPages++) // In case there is an error, but should fail quickly - limit 999 pages
				{
					try {
						// A null Graphics makes print only lay out the page. The first index that
						// answers NO_SUCH_PAGE is the page count; for example, answers for 0, 1
						// and 2 followed by NO_SUCH_PAGE for 3 give 3 pages. A PrinterException on
						// an index is ignored and counting goes on.
						if (printer.print(null, new PageFormat(), nPages) == Printable.NO_SUCH_PAGE) return nPages;
					} catch (PrinterException e) {
						// do nothing
					}
				}
				return nPages;
			}
			
			@Override
			public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
				return new PageFormat();
			}
			
			@Override
			public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
				// One Printable serves every index; the page index passed to print chooses what is
				// drawn.
				return printer;
			}
		};
		
		printerJob.setPageable(myPages);
		
        // Returns false when the user cancels, in which case nothing is printed.
        boolean doPrint = printerJob.printDialog();
        
        if ( doPrint )
        {
            try
            {
                // Holds the Printable's monitor during the job; its print method is synchronized
                // on the same object, so a call from another thread waits until the job ends.
                synchronized (printer)
                {
                	printerJob.print();
                }
                return;
            }
            catch( PrinterException e )
            {
                JOptionPane.showMessageDialog( this,
                        "Failed to print data:\n\n" + e.getLocalizedMessage(), "Print error", JOptionPane.ERROR_MESSAGE );
            }
        }	
		
	}

	/**
	 * Prints the flight-matrix table: a 20-character name column and 3-character columns after it,
	 * leaving out the model's last column. A matrix with more than 20 such columns is printed with
	 * the page turned a quarter turn, and more than 30 also drops the left margin. Each call walks
	 * the pages from the first one, counting rows, until it reaches the requested page.
	 */
	public void printFlightMatrix()
	{
		printData(new Printable() {
			
			@Override
			public synchronized int print(Graphics g, PageFormat pf, int page)
					throws PrinterException {

				float fontSize = fontPlain10pt.getSize2D();
				// For 10 pt this gives 5 points per character, so the name column is 100 points
				// wide and the others are 15.
				float charWidth = 0.5f*fontSize; // for Serif font, avg char width ~0.5 of point size
			    int colCount = groupsPane.getTableModel().getColumnCount()-1; // last column is skipped

			    // (int)(1.1 * 10) gives 11 points between baselines.
			    int rowHeight = (int)(1.1f*fontSize);
			    
			    float topMargin = 10;
			    float bottomMargin = 10;
			    // Baseline of the first line, 21 points below the top of the printable area.
			    float y0 = topMargin + rowHeight;
			    float leftMargin = 50;
			    float y, x0, x;
			    float colWidth, y1;
			    
			    Graphics2D g2d = (Graphics2D) g;
				    
			    int height = (int) pf.getImageableHeight();
			    
				// Up to 20 columns print upright. With, say, 25 columns the page is rotated and
				// the usable length becomes the imageable width.
				if (colCount <=20)
				{
					if (g!=null) g2d.translate(pf.getImageableX(), pf.getImageableY());
				} else
				{
					// rotated page
					leftMargin = 20;
					if (colCount > 30) leftMargin = 0;
					height = (int) pf.getImageableWidth();
					// Moves the origin to the top right of the printable area and rotates it a
					// quarter turn, so that x runs down the sheet and y runs towards the left
					// edge.
					if (g!=null) g2d.translate(pf.getImageableX()+height, pf.getImageableY());
					if (g!=null) g2d.rotate(Math.PI/2);
				}
			    
			    x0 = leftMargin;
			    
				y = y0;
				
				int []columnWidthChars;
				boolean header;
				
				columnWidthChars = new int[colCount];
				Arrays.fill(columnWidthChars, 3);
				// Widths are in characters; each one is multiplied by charWidth when drawn.
				columnWidthChars[0] = 20; // pilot names column is wide, others are narrow
				
				int pageCount = 0;
				
				int rowIx = 0, row0;
				
				String s;
				
				// Each pass lays out one page and stops at the requested page or when the rows run
				// out.
				while (true)
				{
					// Print competition name on top for first page 
					if ((pageCount==0)&&((competition.getCompetitionName() != null) && (competition.getCompetitionName().length() > 0)))
					{
						if ((page==pageCount) && (g!=null))
						{
							g.setFont(fontBold10pt);
							s = competition.getCompetitionName()+" - Flight Matrix";
							g.drawString(s, (int)x0, (int)y);
						}
						y += rowHeight + 5;
					}
					
					// Top of the vertical column lines for the row about to be drawn.
					y1 = y - rowHeight;
					
					// Draw table header line
					if (g!=null) g.setFont(fontBold10pt);
					// Each page pass starts with a header row, so the column names repeat on every
					// page.
					header = true;
					// First row index of this page, used to count rows for the separator lines.
					row0 = rowIx;
					
					while (rowIx < groupsPane.getTableModel().getRowCount())
					{
						// if we need to switch to a new page
						if (y >= height - bottomMargin)
						{
							y = y0;
							break;
						}
					    
					    x = x0;
					    // Rows on pages other than the requested one only move y and rowIx forward
					    // and are not drawn.
					    if (pageCount==page)
					    {
						    // Go through columns for this row
						    for (int colIx=0; colIx < colCount; colIx++)
						    {
						    	colWidth = charWidth*columnWidthChars[colIx];

						    	if (header) // use column name for the string
						    	{
							    	s = groupsPane.getTableModel().getColumnName(colIx);
								    if (g!=null) g.drawString(s, (int)x, (int)y);
						    	} else { // print data
							    	// Cells are cast to String, so this model has to supply String
							    	// values.
							    	s = (String)groupsPane.getTableModel().getValueAt(rowIx, colIx);
									// Truncate strings if they don't fit in column
									if (s.length() > colWidth/charWidth)
									{
										// Example: a 3-character column holding "12345" prints
										// "12..."; a 26-character name in the 20-character column
										// keeps its first 19 characters plus "...".
										s = s.substring(0, (int)(colWidth/charWidth-0.5))+"...";
									}
					
									// Print text
									if (g!=null) g.drawString(s, (int)x, (int)y);
						    	}
						    	// Advance position to next tab stop
						    	x += colWidth;
						    } // columns
					    }
					    
					    // Draw line after header row, and after every 3 rows
					    if (header)
					    {
							header = false;
							if (g!=null) g.setFont(fontPlain10pt);
							if ((pageCount==page) && (g!=null)) g.drawLine((int)x0, (int)y+3, (int)x, (int)y+3);
							y+=2;
							// The header uses one pass of the loop; stepping rowIx back undoes the
							// increment at the bottom, so the first data row is not skipped.
							rowIx--; // print next row last part of the header, before advancing
					    } else if (((rowIx+1-row0) >= 3) && (((rowIx+1-row0) % 3) == 0))
						{
							if ((pageCount==page) && (g!=null)) g.drawLine((int)x0, (int)y+3, (int)x, (int)y+3);
							y+=2;
						}

					    // Draw vertical lines between columns
					    if ((pageCount==page) && (g!=null))
					    {
						    // Each vertical line sits 4 points to the left of where the next
						    // column starts, so one line is drawn at the right edge of every
						    // column.
						    x = x0 -4;
						    for (int colW: columnWidthChars)
						    {
						    	x += (int)(colW*charWidth);
						    	g.drawLine((int)x, (int)y1, (int)x, (int)y+2);
						    }
						    
						    g.setColor(Color.BLACK); // Reset color for other output (needed because of underlined fonts)
					    }
					    
					    // The next row's vertical lines start at this row's baseline, so the lines
					    // join from row to row.
					    y1 = y;
					    y+=rowHeight;
					    rowIx++;
					}
					
					// Requested page is done - stop here
					if (pageCount == page) return Printable.PAGE_EXISTS;
					
					// No more rows in the table
					if (rowIx >= groupsPane.getTableModel().getRowCount()) return Printable.NO_SUCH_PAGE;
					
					// The break above already reset y, so the next pass starts the new page at the
					// top.
					pageCount++;
				} // For each page
			}
		});
		
	}
	
	/**
	 * Prints the total-score table on a page turned a quarter turn, leaving out the model's last
	 * four columns. When the columns are wider than one page they spill onto further pages across,
	 * giving a grid of row bands by pages across. Every call walks all rows and columns and draws
	 * only the cells whose computed page number matches the requested one.
	 */
	public void printTotalScores()
	{
		printData(new Printable() {
			
			@Override
			public synchronized int print(Graphics g, PageFormat pf, int page)
					throws PrinterException {
				
				Graphics2D g2d = (Graphics2D) g;
				// After the quarter turn the page's imageable width is the vertical extent and its
				// imageable height is the horizontal extent.
				int height = (int) pf.getImageableWidth();
				int width = (int) pf.getImageableHeight();
				
				// Same rotation as the flight matrix: origin at the top right, x runs down the
				// sheet.
				if (g!=null) g2d.translate(pf.getImageableX()+height, pf.getImageableY());
				if (g!=null) g2d.rotate(Math.PI/2);
				
			    float fontSize = fontPlain10pt.getSize2D();
			    float charWidth = 0.5f*fontSize; // for Serif font, avg char width ~0.5 of point size
			    int colCount = totalPane.getTableModel().getColumnCount() - 4; // last 4 columns are skipped
			    
			    int rowHeight = (int)(1.1f*fontSize);
			    
			    float topMargin = 10;
			    float bottomMargin = 10;
			    float y0 = topMargin + rowHeight;
			    float leftMargin = 20;
			    float rightMargin = 20;
			    float y, x0, x;
				float colWidth, y1;
				
			    x0 = leftMargin;
			    
				y = y0;
				
				int []columnWidth;
				boolean header;
				
				columnWidth = new int[colCount];
				// The cast applies to charWidth alone: (int)5.0 * 6 gives 30 points. Column 0 is
				// 20, the name column 100, and the last four printed columns 37, 35, 37 and 45
				// points.
				Arrays.fill(columnWidth, (int)charWidth*6);
				columnWidth[0] = (int)charWidth*4;
				columnWidth[1] = (int)charWidth*20; // pilot names column is wide, others are narrow
				columnWidth[colCount-4] = (int)charWidth*7+2; // total score column is wider
				columnWidth[colCount-3] = (int)charWidth*7; // total time -  column is wider
				columnWidth[colCount-2] = (int)charWidth*7+2; // total prev score column is wide
				columnWidth[colCount-1] = (int)charWidth*9; // total best column is wide
				
				int pageCount = 0;
				
				int rowIx = 0, row0;
				int pageRow = 0, pageCol = 0;
				
				String s;
				
				int totalTableWidth = 0; // width of the columns on the last page across
				// This is the number of pages needed across one band of rows. The columns are packed
				// as the loop below packs them, where a column that would cross the right margin
				// starts the next page across.
				int pagesPerRow = 1;
				// Example: with a width of 700 points, columns may run up to 680, giving 660
				// points from the left margin per page, so a table 900 points wide needs 2 pages
				// across.
				for (int i=0; i<colCount; i++)
				{
					if ((x0+totalTableWidth+columnWidth[i]) > (width-rightMargin))
					{
						totalTableWidth = 0;
						pagesPerRow++;
					}
					totalTableWidth += columnWidth[i];
				}

				// Print competition name on top for first page 
				if ((competition.getCompetitionName() != null) && (competition.getCompetitionName().length() > 0))
				{
					if ((page==0) && (g!=null)) 
					{
						g.setFont(fontBold10pt);
						g.drawString(competition.getCompetitionName(), (int)leftMargin, (int)y);
					}
					y += rowHeight + 5;
				}
				
				y1 = y - rowHeight;
				
				// Draw table header line
				header = true;
		    	// Row index where the current band starts, for the three-row separators.
		    	row0 = 0;
					
				// Unlike the other tables, the rows are not cut short here; every row is visited
				// on every call.
				while (rowIx < totalPane.getTableModel().getRowCount())
				{
					// if we need to switch to a new page
					if (y >= height - bottomMargin)
					{
						y = y0;
						pageRow++;
						header = true;
						row0 = rowIx;
					}
				    
				    // Each row starts again at the first page across.
				    pageCol = 0;
				    x = x0;
				    // Go through columns for this row
				    for (int colIx=0; colIx < colCount; colIx++)
				    {
				    	colWidth = columnWidth[colIx];

						// Do we need to switch to a new page column?
						if ((x+colWidth) > (width-rightMargin))
						{
							// A column that would cross the right margin starts the next page
							// across, the same rule the pagesPerRow loop uses.
							x = x0;
							pageCol++;
						}

						// Example: with 2 pages across, a cell in band 1 and page-column 1 falls
						// on page 1*2 + 1 = 3.
						pageCount = pageRow*pagesPerRow + pageCol;
						
						if (pageCount==page)
						{
					    	if (header) // use column name for the string
					    	{
								if (g!=null) g.setFont(fontBold10pt);
						    	s = totalPane.getTableModel().getColumnName(colIx);
							    if (g!=null) g.drawString(s, (int)x, (int)y);
							    if (g!=null) g.drawLine((int)x, (int)y+3, (int)(x+colWidth), (int)y+3);
					    	} else { // print data
								if (g!=null) g.setFont(fontPlain10pt);
						    	s = (String)totalPane.getTableModel().getValueAt(rowIx, colIx);
								// Truncate strings if they don't fit in column
								if (s.length() > colWidth/charWidth)
								{
									// Example: a 30-point column holds 6 characters, so "1000.00"
									// becomes "1000..." (substring of int(5.5) = 5 characters plus
									// "...").
									s = s.substring(0, (int)(colWidth/charWidth-0.5))+"...";
								}
				
								// Print text
								if (g!=null) g.drawString(s, (int)x, (int)y);
								// Draw line after every 3 rows
								if (((rowIx+1-row0) >= 3) && (((rowIx+1-row0) % 3) == 0))
								{
									if (g!=null) g.drawLine((int)x, (int)y+3, (int)(x+colWidth), (int)y+3);
								}
					    	}
						
						    // Draws the separator to the left of every column except the first one
						    // on each page.
						    if (x > x0)
							    if (g!=null) g.drawLine((int)(x-4), (int)y1, (int)(x-4), (int)y+2);
						}

						// Advance position to next tab stop
					    x += colWidth;
				    } // columns
				    
				    // Move on to next row
				    if (header)
				    {
							header = false;
							y+=2;
							// As in the flight matrix, stepping back makes the header pass not use
							// up a data row.
							rowIx--; // print next row last part of the header, before advancing
				    } else if (((rowIx+1-row0) >= 3) && (((rowIx+1-row0) % 3) == 0))
					{
						y+=2;
					}
				    y1 = y;
				    y+=rowHeight;
				    rowIx++;
				}
				
				// After the walk, pageRow is the last band, so (pageRow+1)*pagesPerRow pages
				// exist; with 2 bands and 2 pages across, pages 0 to 3 exist and page 4 gives
				// NO_SUCH_PAGE.
				if (page+1 > (pageRow+1)*pagesPerRow) return Printable.NO_SUCH_PAGE;
				return Printable.PAGE_EXISTS;
			}
		});
		
	}

	/**
	 * Prints one score card per pilot per round, eight cards to a page in a grid two wide and four
	 * high. Each card carries the pilot name, round, group, task name, eight time boxes, a penalty
	 * field and signature lines.
	 */
	public void printScoreCards()
	{
		printData(new Printable() {
			
			@Override
			public synchronized int print(Graphics g, PageFormat pf, int page)
					throws PrinterException {
	  
				int roundCount = competition.getNumberOfRounds();
				// Pages go round by round inside each block of 8 pilots. For example, 20 pilots
				// and 5 rounds give 3*5 = 15 pages, and page 12 is round 3 for pilots 17 to
				// 20; 8 pilots give one page per round.
				int pageCount = ((competition.getCompetitorCount()+7)/8)*roundCount;
				// With no rounds or no pilots the page count is 0, so every index returns
				// NO_SUCH_PAGE before the modulo below could divide by zero.
				if (page >= pageCount) return Printable.NO_SUCH_PAGE;
				
			    int compIx, c;
			    int xOffset, yOffset;
			    Graphics2D g2d = (Graphics2D) g;
			    
			    int xr, yr;
			    
			    // The grid is 10 points larger than the imageable area and is moved 5 points up
			    // and left, so it reaches 5 points past each side.
			    int width = (int) (pf.getImageableWidth() + 10);
			    int height = (int) (pf.getImageableHeight() + 10);
			    	    
			    if (g!=null) g2d.translate(pf.getImageableX() - 5, pf.getImageableY() - 5);
			    
			    
			    Font font = fontPlain12pt;
			    int rowHeight = (int)(font.getSize2D()*1.2f);

			    // Two columns and four rows of cards.
			    int cardWidth = width/2;
			    int cardHeight = height/4;
			    
			    // Each page has 8 cards
			    int roundIx = (page % roundCount);
			    for (int card = 0; card < 8; card++)
			    {
			    	// Select competitor to print card for
			    	compIx = 8*(page/roundCount) + card;
			    	// The last block of pilots may fill fewer than 8 cards; the rest of that page
			    	// stays blank.
			    	if (compIx >= competition.getCompetitorCount()) return Printable.PAGE_EXISTS;
			    	
				    // Card bit 0 picks the column and card/2 the row; card 5, for example, is in
				    // column 1, row 2.
				    xOffset = (card & 1) * cardWidth;
				    yOffset = ((card & 7) / 2) * cardHeight;

				    if (g!=null) g.drawRect(xOffset + 0, yOffset + 0, cardWidth, cardHeight);
				    xOffset += 15;

				    String name = competition.getCompetitor(compIx).getName();
				    
				    String task = competition.getRoundTask(roundIx).getLongName();
				    
				    int group = competition.getCompetitor(compIx).getGroup(roundIx);
				    String groupString = group + "";
				    if (competition.useLetterGroupNames()){
				    	// Groups are numbered from 1, so group 1 takes the first entry of
				    	// groupLetters.
				    	groupString = Competition.groupLetters.get(group-1);
				    }
				    
				    // Ladder cards are detected by this text appearing in the task's long name.
				    boolean isLadderTask = (task.indexOf("Increasing times") >= 0);
				    // Seven target times fill the first seven of the eight boxes; the eighth stays
				    // blank.
				    String [] increasingTimes = {"0:30", "0:45", "1:00", "1:15", "1:30", "1:45", "2:00"};
				    
				    // centre is roughly cardWidth/4
				    
				    // Draw name (underlined), round and group (bold)
				    if (g!=null)
				    {
					    g.setFont(fontUnderlinedBold12pt);
					    g.drawString(name, xOffset+cardWidth/10, yOffset+20+rowHeight*0);
					    g.setFont(fontBold12pt);
					    g.drawString("Round:  "+(roundIx+1), xOffset+cardWidth/10, yOffset+25+rowHeight*1);
					    g.drawString("Group:  "+groupString, xOffset+cardWidth/2, yOffset+25+rowHeight*1);

					    // Print task on second line. If too long, truncate it
					    g.setFont(fontPlain8pt);
				    	float fontSize = fontPlain8pt.getSize2D();
				    	// Every character is counted as a full font size wide. Example: a card 300
				    	// points wide allows int(600/1.1/8) = 68 characters, so a 75-character
				    	// task name prints as its first 68 characters plus "...".
				    	if (task.length()*fontSize > (2.0*cardWidth)/1.1)
				    	{
				    		int nChars = (int)(2.0*cardWidth/1.1/fontSize);
				    		task = task.substring(0, nChars)+ "...";
				    	}
					    g.drawString(task, xOffset+cardWidth/10, yOffset+25+rowHeight*2);
				    }
				    
					
					// Print the round time boxes
				    xr = xOffset+cardWidth/10;
				    // Starts one box-height above the first row because the first pass of the loop
				    // adds that height back.
				    yr = yOffset + rowHeight*4 - cardHeight / 6 + 3;
				    for (c=0; c<8; c++)
				    {
				        // Four boxes per row: boxes 0 and 4 start a new row, giving two rows.
				        if ((c & 3) == 0)
				        {
				            xr = xOffset + cardWidth / 10;
				            yr += cardHeight/6 - 3;
				        }
				        // Draw the individual round time box
				        if (g!=null)
				        {
					        // Four boxes of a fifth of the card width span four-fifths of it,
					        // starting a tenth in.
					        g.drawRect(xr, yr, cardWidth/5, cardHeight/6 - 3);
						    if (isLadderTask && (c < increasingTimes.length))
						    {
						    	g.setFont(fontPlain8pt);
						    	g.drawString(increasingTimes[c], xr+1, yr+8);
						    }
				        }
			            xr += cardWidth / 5;
				    }

				    // Print Penalty box
				    if (g!=null)
				    {
					    g.setFont(fontUnderlinedBold12pt);
					    g.drawString("Penalty:              ", xOffset+cardWidth/10, yr+cardHeight/6+rowHeight+5);
				    }
				    
					// Print the signatures
				    if (g!=null)
				    {
					    g.setFont(fontBold12pt);
					    // Signature lines sit 5 points above the bottom edge of each card.
					    g.drawString("Sign Pilot:", xOffset+cardWidth/10, yOffset+cardHeight-5);
					    g.drawString("Sign Timer:", xOffset+cardWidth/2, yOffset+cardHeight-5);
				    }
			    } // Loop over cards in page

			    return Printable.PAGE_EXISTS;
			    
			} // function print()
		});
		
	}

	/**
	 * Prints one page per round holding eight identical blank timer cards, with name and group
	 * left as underlined blanks to fill in by hand. The layout follows printScoreCards, with no
	 * pilot data and a single signature line.
	 */
	public void printOfficialScoreCards()
	{
		printData(new Printable() {
			
			@Override
			public synchronized int print(Graphics g, PageFormat pf, int page)
					throws PrinterException {
	  
				int roundCount = competition.getNumberOfRounds();
				int pageCount = roundCount;
				// With no rounds nothing is printed.
				if (page >= pageCount) return Printable.NO_SUCH_PAGE;
				
			    int c;
			    int xOffset, yOffset;
			    Graphics2D g2d = (Graphics2D) g;
			    
			    int xr, yr;
			    
			    int width = (int) (pf.getImageableWidth() + 10);
			    int height = (int) (pf.getImageableHeight() + 10);
			    	    
			    if (g!=null) g2d.translate(pf.getImageableX() - 5, pf.getImageableY() - 5);
			    
			    
			    Font font = fontPlain12pt;
			    int rowHeight = (int)(font.getSize2D()*1.2f);

			    int cardWidth = width/2;
			    int cardHeight = height/4;
			    
			    // Each page has 8 cards
			    int roundIx = page;
			    for (int card = 0; card < 8; card++)
			    {			    	
				    xOffset = (card & 1) * cardWidth;
				    yOffset = ((card & 7) / 2) * cardHeight;

				    if (g!=null) g.drawRect(xOffset + 0, yOffset + 0, cardWidth, cardHeight);
				    xOffset += 15;

				    // The trailing spaces carry the underline, forming the blank line to write on.
				    String name = "Pilot:                                              ";
				    
				    String task = competition.getRoundTask(roundIx).getLongName();
				    
				    // centre is roughly cardWidth/4
				    
				    // Draw pilot and group fields (underlined) and round number (bold)
				    if (g!=null)
				    {
					    g.setFont(fontUnderlinedBold12pt);
					    g.drawString(name, xOffset+cardWidth/10, yOffset+20+rowHeight*0);
					    g.setFont(fontBold12pt);
					    g.drawString("Round:  "+(roundIx+1), xOffset+cardWidth/10, yOffset+25+rowHeight*1);
					    g.setFont(fontUnderlinedBold12pt);
					    g.drawString("Group:           ", xOffset+cardWidth/2, yOffset+25+rowHeight*1);

					    // Print task on second line. If too long, truncate it
					    g.setFont(fontPlain8pt);
				    	float fontSize = fontPlain8pt.getSize2D();
				    	if (task.length()*fontSize > (2.0*cardWidth)/1.1)
				    	{
				    		int nChars = (int)(2.0*cardWidth/1.1/fontSize);
				    		task = task.substring(0, nChars)+ "...";
				    	}
					    g.drawString(task, xOffset+cardWidth/10, yOffset+25+rowHeight*2);
				    }
				    
					
					// Print the round time boxes
				    xr = xOffset+cardWidth/10;
				    yr = yOffset + rowHeight*4 - cardHeight / 6 + 3;
				    for (c=0; c<8; c++)
				    {
				        if ((c & 3) == 0)
				        {
				            xr = xOffset + cardWidth / 10;
				            yr += cardHeight/6 - 3;
				        }
				        // Draw the individual round time box
				        if (g!=null) g.drawRect(xr, yr, cardWidth/5, cardHeight/6 - 3);
			            xr += cardWidth / 5;
				    }

				    // Print Penalty box
				    if (g!=null)
				    {
					    g.setFont(fontUnderlinedBold12pt);
					    g.drawString("Penalty:              ", xOffset+cardWidth/10, yr+cardHeight/6+rowHeight+10);
				    }
				        
					// Print the signatures
				    if (g!=null)
				    {
					    g.setFont(fontBold12pt);
					    g.drawString("Official Timer:", xOffset+cardWidth/10, yOffset+cardHeight-5);
				    }
			    } // Loop over cards in page

			    return Printable.PAGE_EXISTS;
			    
			} // function print()
		});
		
	}

	/**
	 * Prints one bib per pilot, one sheet each, with the page turned a quarter turn: the name, a
	 * large number and then the competition name, each centred across the long edge. The bib
	 * number is the pilot's position in the list plus one.
	 */
	public void printBibNumbersFullPage()
	{
		printData(new Printable() {
			
			@Override
			public synchronized int print(Graphics g, PageFormat pf, int page)
					throws PrinterException {
	  
				int pageCount = competition.getCompetitorCount();
				if (page >= pageCount) return Printable.NO_SUCH_PAGE;
				// The page count comes from the pilot count alone, so the counting pass with a
				// null Graphics needs no layout; TextLayout needs the Graphics' render context.
				if (g == null) return Printable.PAGE_EXISTS;
				
			    Graphics2D g2d = (Graphics2D) g;
			    
			    int width = (int)pf.getImageableWidth();
			    int height = (int)pf.getImageableHeight();
			    	    
			    // After this rotation, width is the short edge running down the page and height is
			    // the long edge running across it.
			    g2d.translate(pf.getImageableX()+width, pf.getImageableY());
			    if (g!=null) g2d.rotate(Math.PI/2);

			    // Sizes follow the short edge: for a width of 540 points the name is 540/8 = 67 pt
			    // and the number 4*540/5 = 432 pt.
			    Font nameFont = new Font("Serif", Font.BOLD, width/8);
			    FontRenderContext frc = g2d.getFontRenderContext();

			    String nameString = competition.getCompetitor(page).getName();

				TextLayout layout = new TextLayout(nameString, nameFont, frc);
				
				int nameWidth = (int) layout.getBounds().getWidth();
				int nameHeight = (int) layout.getBounds().getHeight();
				
				// Centres the text: half the long edge less half the measured text width.
				int nameX = height/2 - nameWidth/2;
				// Baselines stack downwards: text height plus a gap of a tenth of the short edge.
				int nameY = nameHeight + width/10;
				
			    if (g!=null)
			    {
			    	g.setFont(nameFont); 
			        g.drawString(nameString, nameX, nameY);
			    }

			    // -------------------------
				Font numberFont = new Font("Serif", Font.BOLD, 4*width/5);

			    // The number is the list position, so reordering the pilot list changes which
			    // number a pilot gets.
			    String numberString = (page+1)+"";

				layout = new TextLayout(numberString, numberFont, frc);
				
				int numberWidth = (int) layout.getBounds().getWidth(); 
				int numberHeight = (int) layout.getBounds().getHeight();
				
				int numberX = height/2 - numberWidth/2;
				int numberY = numberHeight + width/10 + nameHeight + width/10;
				
			    if (g!=null)
			    {
			    	g.setFont(numberFont); 
			        g.drawString(numberString, numberX, numberY);
			    }
			    
			    // ----------------------------------------------
			    // Competition name
			    nameFont = new Font("Serif", Font.BOLD, width/30);
			    nameString = competition.getCompetitionName();

			    // The competition name line is left out when the name is null or empty.
			    if ((nameString != null) && (nameString.length() > 0)){
			    	layout = new TextLayout(nameString, nameFont, frc);
				
			    	nameWidth = (int) layout.getBounds().getWidth(); 
			    	nameHeight = (int) layout.getBounds().getHeight();
				
			    	nameX = height/2 - nameWidth/2;
			    	nameY = numberY + nameHeight + width/10;
				
			    	if (g!=null)
			    	{
			    		g.setFont(nameFont); 
			    		g.drawString(nameString, nameX, nameY);
			    	}
			    } // end if there is a competition name

			    return Printable.PAGE_EXISTS;

			} // function print()
		});
		
	}

	/**
	 * Prints two copies of each pilot's bib on one upright sheet, one above and one below a cut
	 * line across the middle. Fonts are sized from half the sheet height, and each copy stacks
	 * name, number and competition name as the full-page version does.
	 */
	public void printBibNumbersHalfPage()
	{
		printData(new Printable() {
			
			@Override
			public synchronized int print(Graphics g, PageFormat pf, int page)
					throws PrinterException {
	  
				int pageCount = competition.getCompetitorCount();
				if (page >= pageCount) return Printable.NO_SUCH_PAGE;
				if (g == null) return Printable.PAGE_EXISTS;
				
			    Graphics2D g2d = (Graphics2D) g;
			    
			    // width is half the imageable height, the height of one copy; height is the
			    // imageable width, the horizontal extent.
			    int width = (int)pf.getImageableHeight()/2;//halve the sheet
			    int height = (int)pf.getImageableWidth();
			    	    
				g2d.translate(pf.getImageableX(), pf.getImageableY());
				int nameHeight;
				// Starts the first copy slightly above the top of the area, by a twentieth of the
				// half height.
				int offsetY = -width/20;
				
			    for (int i=0; i<2; i++) // Print Bibs twice on each sheet cut for half page
			    {
				    Font nameFont = new Font("Serif", Font.BOLD, width/8);
				    FontRenderContext frc = g2d.getFontRenderContext();

				    String nameString = competition.getCompetitor(page).getName();

					TextLayout layout = new TextLayout(nameString, nameFont, frc);
					
					int nameWidth = (int) layout.getBounds().getWidth();
					nameHeight = (int) layout.getBounds().getHeight();
					
					int nameX = height/2 - nameWidth/2;
					int nameY = offsetY + nameHeight + width/20;
					
				    if (g!=null)
				    {
				    	g.setFont(nameFont); 
				        g.drawString(nameString, nameX, nameY);
				    }

				    // -------------------------
					Font numberFont = new Font("Serif", Font.BOLD, 5*width/6);

				    String numberString = (page+1)+"";

					layout = new TextLayout(numberString, numberFont, frc);
					
					int numberWidth = (int) layout.getBounds().getWidth(); 
					int numberHeight = (int) layout.getBounds().getHeight();
					
					int numberX = height/2 - numberWidth/2;
					int numberY = nameY + numberHeight + width/20;
					
				    if (g!=null)
				    {
				    	g.setFont(numberFont); 
				        g.drawString(numberString, numberX, numberY);
				    }
				    
				    // ----------------------------------------------
				    // Competition name
				    nameFont = new Font("Serif", Font.BOLD, width/30);
				    nameString = competition.getCompetitionName();

				    if ((nameString != null) && (nameString.length() > 0)){
				    	layout = new TextLayout(nameString, nameFont, frc);
					
				    	nameWidth = (int) layout.getBounds().getWidth(); 
				    	nameHeight = (int) layout.getBounds().getHeight();
					
				    	nameX = height/2 - nameWidth/2;
				    	nameY = numberY + nameHeight + width/20;
					
				    	if (g!=null)
				    	{
				    		g.setFont(nameFont); 
				    		g.drawString(nameString, nameX, nameY);
				    	}
				    } // end if there is a competition name

				    // Moves the second copy down by 1.2 half-heights; for a half height of 360
				    // points offsetY goes from -18 to 414.
				    offsetY += width*12/10;
			    } // Print 2 per page

			    // The cut line is drawn across the full width at the middle of the imageable area.
			    if (g!=null)
			    	g.drawLine(0, width, height, width); //cut here

			    return Printable.PAGE_EXISTS;
			    
			} // function print()
		});
		
	}

	/**
	 * Prints the start-list table in equal-width columns with a small plain font. Rows whose first
	 * cell starts with the "_____" marker or with "Round" are printed in bold as headers. A header
	 * is moved to the next page when it and a whole group's pilots would not fit. Each call lays
	 * out pages from the first one up to the requested page.
	 */
	public void printStartList()
	{
		printData(new Printable() {
			
			@Override
			public synchronized int print(Graphics g, PageFormat pf, int page)
					throws PrinterException {

				Graphics2D g2d = (Graphics2D) g;
				if (g!=null) g2d.translate(pf.getImageableX(), pf.getImageableY());
				
				int width = (int) pf.getImageableWidth();
				int height = (int) pf.getImageableHeight();
				
				Font font = fontPlain8pt;
				
			    float fontSize = font.getSize2D();
			    int rowHeight = (int)(1.1f*fontSize);
			    
			    float topMargin = 10;
			    float bottomMargin = 10;
			    float y0 = topMargin + rowHeight;
			    float x0 = 20;
			    float y = y0;
				float x;
				
				int colCount = startListPane.getTableModel().getColumnCount();
				// All columns share the width between the 20-point side margins equally.
				int colWidth = (int) ((width-2.0f*x0)/colCount);
				// Largest possible group size: 25 pilots in 4 groups gives ceil(6.25) = 7 pilots.
				int nPilotsInGroup = (int)Math.ceil((double)competition.getCompetitorCount()/(double)competition.getMaxGroupCount());
				
				String s;
				
				int pageCount = 0;
				int rowIx = 0;
				
				while (true)
				{
					// Print competition name on top for first page 
					if ((pageCount==0)&&((competition.getCompetitionName() != null) && (competition.getCompetitionName().length() > 0)))
					{
						if ((page==pageCount) && (g!=null))
						{
							g.setFont(fontBold10pt);
							g.drawString(competition.getCompetitionName(), (int)x0, (int)y);
						}
						y += rowHeight + 5;
					}
					

					while (rowIx < startListPane.getTableModel().getRowCount())
					{
						if (y >= height - bottomMargin)
						{
							y = y0;
							break;
						}
					    
					    x = x0;
					    for (int colIx=0; colIx < colCount; colIx++)
					    {
					    	s = (String)startListPane.getTableModel().getValueAt(rowIx, colIx);
							// if we find the "_____" marker, it means this is round/group header
							if (s.startsWith("_____"))
							{	// Print group headers in bold
								// Drops the five-character marker and prints the rest of the cell.
								s = s.substring(5);
								font = fontBold8pt;
								if (colIx==0) y += 5; // Extra space above group name row
								// Make sure all pilots in this group fit on this page
								if ((y+(nPilotsInGroup+1)*rowHeight)>=(height-bottomMargin))
								{
									y = height;
									rowIx--;
									break;
								}
							} else if (s.startsWith("Round"))
							{	// Print round headers in bold
								font = fontBold8pt;
								y += 5; // Extra space above round name row
								// Make sure all pilots in this group fit on this page
								if ((y+(nPilotsInGroup+1)*rowHeight+5)>=(height-bottomMargin))
								{
									y = height;
									rowIx--;
									break;
								}
							} else
							{
								// Print other text in normal font
								font = fontPlain8pt;
								// Truncate strings if they don't fit in column
								if (s.length() > (2.0*colWidth)/fontSize)
								{
									// Every character is counted as half the font size: a
									// 100-point column at 8 pt holds 25 characters, and longer
									// text keeps 24 plus "...".
									s = s.substring(0, (int)(2.0*colWidth/fontSize-0.5))+"...";
								}
							}
							if ((pageCount==page) && (g!=null)) {
								g.setFont(font);
								g.drawString(s, (int)x, (int)y);
							}
							x += colWidth;
						}
						y+=rowHeight;
						rowIx++;
					}
					
					// Requested page is done - stop here
					if (pageCount == page) return Printable.PAGE_EXISTS;
					// No more rows in the table
					if (rowIx >= startListPane.getTableModel().getRowCount()) return Printable.NO_SUCH_PAGE;
					pageCount++;
				} // for each page
			}
		});
	}

	/**
	 * Prints the score table of the round currently selected in the competition, under the
	 * competition name and a bold round and task title. The name column is widened by 80 points
	 * and the model's last column is left out. Group header rows marked with "#####" are turned
	 * into underscore-padded bold rows and kept together with their pilots as in the start list.
	 */
	public void printSelectedRoundScores()
	{
		printData(new Printable() {
			
			@Override
			public synchronized int print(Graphics g, PageFormat pf, int page)
					throws PrinterException {

				Graphics2D g2d = (Graphics2D) g;
				if (g!=null) g2d.translate(pf.getImageableX(), pf.getImageableY());
				
				int width = (int) pf.getImageableWidth();
				int height = (int) pf.getImageableHeight();
				
				Font font = fontPlain8pt;
				
			    float fontSize = font.getSize2D();
			    int rowHeight = (int)(1.1f*fontSize);
			    
			    float topMargin = 10;
			    float bottomMargin = 10;
			    float y0 = topMargin + rowHeight;
			    float x0 = 20;
			    float y = y0;
				float x;
				
				int colCount = timesPane.getTableModel().getColumnCount()-1; // skip last column
				// Takes 100 points off the width before sharing it out; 80 of them go to the name
				// column. Example: a width of 572 and 6 columns give 72 points each and 152 for
				// names.
				int colWidth = (int) ((width-2.0f*x0-100)/colCount);
				int nPilotsInGroup = (int)Math.ceil((double)competition.getCompetitorCount()/(double)competition.getMaxGroupCount());
				
				String s;
				
				int pageCount = 0;
				int rowIx = 0;
				
				while (true)
				{
					// Print competition name on top for first page 
					if ((pageCount==0)&&((competition.getCompetitionName() != null) && (competition.getCompetitionName().length() > 0)))
					{
						if ((page==pageCount) && (g!=null))
						{
							g.setFont(fontBold10pt);
							g.drawString(competition.getCompetitionName(), (int)x0, (int)y);
						}
						y += rowHeight + 10;
					}
					
					// Print selected round in bold
					if ((page==0) && (g!=null))
					{
						g.setFont(fontBold10pt);
						g.drawString("Round "+(competition.getSelectedRoundIndex()+1)+" - "+competition.getSelectedTask().getLongName(), (int)x0, (int)y);
					}
					y += rowHeight + 10;
					
					while (rowIx < timesPane.getTableModel().getRowCount())
					{
						if (y >= height - bottomMargin)
						{
							y = y0;
							break;
						}
					    
					    x = x0;
					    
					    for (int colIx=0; colIx < colCount; colIx++)
					    {
					    	s = (String)timesPane.getTableModel().getValueAt(rowIx, colIx);
							// if we find the "#####" marker, it means this is round/group header
							if (s.startsWith("#####"))
							{	// Print group headers in bold
								// Removing three characters leaves two '#' that become underscores
								// with the spaces; for example "#####Group 1" prints as
								// "__Group_1".
								s = s.substring(3);
								s = s.replaceAll("#", "_").replaceAll("\\s", "_");
								font = fontBold8pt;
								if (colIx==0) y+=5; // Extra space above group row
								// Make sure all pilots in this group fit on this page
								if ((y+(nPilotsInGroup+1)*rowHeight)>=(height-bottomMargin))
								{
									y = height;
									rowIx--;
									break;
								}
								if (colIx > 0) 
								{
									// Cells after the first in a header row show the first word of
									// the column name between underscores; "Flight 1" becomes
									// "__Flight____".
									s = "__"+timesPane.getTableModel().getColumnName(colIx).split("\\s+")[0]+"____"; // Use first 1 word from the column name
									if (colIx == 1) x -= 8;
								}
							} else
							{
								font = fontPlain8pt;
								// Truncate strings if they don't fit in column
								if (colIx==0){
									// The name column holds 2*(colWidth+80)/fontSize characters;
									// with a 72-point column at 8 pt that is 38.
									double maxNameLength = 2.0*(colWidth+80)/fontSize;
									if (s.length() > maxNameLength)
									{
										s = s.substring(0, (int)(maxNameLength-0.5))+"...";
									}
								}
							}
							// text
							if ((pageCount==page) && (g!=null)) {
								g.setFont(font);
								g.drawString(s, (int)x, (int)y);
							}
							x += colWidth;
							if (colIx==0) x+=80;
						}
						y+=rowHeight;
						rowIx++;
					}
					
					// Requested page is done - stop here
					if (pageCount == page) return Printable.PAGE_EXISTS;
					// No more rows in the table
					if (rowIx >= timesPane.getTableModel().getRowCount()) return Printable.NO_SUCH_PAGE;
					pageCount++;
				} // for each page
			}
		});
	}

	/**
	 * Asks for an export file and returns null when the user cancels or declines to overwrite. A
	 * name without a .csv or .txt extension gets one from the chosen filter, and .csv when any
	 * other filter is chosen. For example "results" with the text filter becomes "results.txt",
	 * while "data.xls" becomes "data.xls.csv".
	 */
	public File chooseFileExport(String dlgTitle)
	{
		// choose the file name
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(dlgTitle);
		fileChooser.addChoosableFileFilter(txtFilter);
		fileChooser.addChoosableFileFilter(csvFilter);
		fileChooser.setCurrentDirectory(currentDir);

		int returnVal = fileChooser.showDialog(this, "Export");

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			currentDir = fileChooser.getCurrentDirectory();
			File file =  fileChooser.getSelectedFile();
			
			// getExtension returns an empty string for a name with no extension, so such names
			// reach the check below.
			String ext = MyFileFilter.getExtension(file);
			if (!ext.equalsIgnoreCase("csv") && !ext.equalsIgnoreCase("txt"))
			{
				// file type not recognized, try to guess from selected file filter
				if (fileChooser.getFileFilter() == txtFilter) file = new File(file.getAbsolutePath()+".txt");
				else if (fileChooser.getFileFilter() == csvFilter) file = new File(file.getAbsolutePath()+".csv");
				else file = new File(file.getAbsolutePath()+".csv");
			}

			if (file.exists())
			{
				int reply = JOptionPane.showConfirmDialog(this, "File \""+file.getName()+"\" exists.\n"+
						"Do you want to overwrite it?", "File exists", 
						JOptionPane.YES_NO_CANCEL_OPTION);
				// Both No and Cancel give up the export, unlike saveAs, where No opens the chooser
				// again.
				if (reply != JOptionPane.YES_OPTION) return null;
			}

			return file;
		}
		return null;
	}
	
	/**
	 * Writes a table model as text: a row of column names, then one line per row, each line ending
	 * in "\n". A .txt file is separated by tabs and any other file by commas. In comma files, a
	 * value holding a comma or a quote is put in quotes with its quotes doubled, so He said "hi",
	 * ok is written as "He said ""hi"", ok". Write errors are reported in a message box.
	 */
	private void exportTable(TableModel tableModel, File file, int maxRows)
	{
		if (file == null) return;
			
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file)))
		{
			int ncol = tableModel.getColumnCount();
			int nrow = tableModel.getRowCount();
			// A maxRows of 0 or more replaces the model's row count. The pilot list passes the
			// competitor count, and every other export passes -1 to write all rows.
			if (maxRows >= 0) nrow = maxRows;
			
			String val;
			String separator = ",";
			
			// getExtension lowercases, so "DATA.TXT" is written with tabs too.
			if (MyFileFilter.getExtension(file).equals("txt")) separator = "\t";
			
			// Write column headers
			writer.write(tableModel.getColumnName(0));
			// Column names are written as they are, without the quoting applied to the data
			// values.
			for (int i=1; i<ncol; i++)
				{
					writer.write(separator+tableModel.getColumnName(i));
				}
				writer.write("\n");
			
			// Write data
			for (int row=0; row<nrow; row++)
			{
				val = tableModel.getValueAt(row, 0).toString();
				// Process data string using .csv convention
				if (separator.equals(",") && ((val.indexOf(',') >= 0)||
				    (val.indexOf('\"') >= 0)))
				{
					val = val.replace("\"", "\"\"");
					val = "\""+val+"\"";
				}
				writer.write(val);
				for (int col=1; col<ncol; col++){
					
					// Null cells after the first column become empty fields.
					val = tableModel.getValueAt(row, col)== null? "" : tableModel.getValueAt(row, col).toString();

					// Process data string using .csv convention
					if (separator.equals(",") && ((val.indexOf(',') >= 0)||
												  (val.indexOf('\"') >= 0)))
					{
						val = val.replace("\"", "\"\"");
						val = "\""+val+"\"";
					}
					
					writer.write(separator+val);
				}
				writer.write("\n");
			}
			
			
			writer.close();
			
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, "Failed when writing to file \""+file.getName()+"\":\n\n"
					+ex.getLocalizedMessage());
		}
	}
	
	private void exportPilotList()
	{
		// A null result from the chooser makes exportTable return without writing.
		File file = chooseFileExport("Select file name for exporting Pilot List");
		exportTable(registrationPane.getTableModel(), file, competition.getCompetitorCount());
	}
	
	private void exportTaskList()
	{
		File file = chooseFileExport("Select file name for exporting Task List");
		exportTable(tasksPane.getTableModel(), file, -1);
	}

	private void exportFlightMatrix()
	{
		File file = chooseFileExport("Select file name for exporting Flight Matrix");
		exportTable(groupsPane.getTableModel(), file, -1);
	}

	private void exportStartList()
	{
		File file = chooseFileExport("Select file name for exporting Start List");
		exportTable(startListPane.getTableModel(), file, -1);
	}

	private void exportRoundScores()
	{
		File file = chooseFileExport("Select file name for exporting Round Scores");
		exportTable(timesPane.getTableModel(), file, -1);
	}

	private void exportTotalScores()
	{
		File file = chooseFileExport("Select file name for exporting Total Scores");
		exportTable(totalPane.getTableModel(), file, -1);
	}

	/**
	 * Creates the menu bar for the frame.
	 */
	public void createMenuBar()
	{
	    // Builds four menus; the first three items of File also get Ctrl+N, Ctrl+O and Ctrl+S
	    // shortcuts. Called once from the constructor before the competition exists.
	    fileMenu = new JMenu("File");
	    fileMenu.add(new JMenuItem(new AbstractAction("New") {
	    	{
	    		// An instance initializer of the anonymous action sets its accelerator key.
	    		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
	    	}
			public void actionPerformed(ActionEvent e)
			{
				createNewCompetition();
			}
		}));
	    fileMenu.add(new JMenuItem(new AbstractAction("Open") {
	    	{
	    		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
	    	}
			public void actionPerformed(ActionEvent e)
			{
				chooseFileOpen();
			}
		}));
	    fileMenu.add(new JMenuItem(new AbstractAction("Save") {
	    	{
	    		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
	    	}
			public void actionPerformed(ActionEvent e)
			{
				// Reads the file field when clicked, so a competition never saved goes through
				// Save As.
				save(file);
			}
		}));
	    fileMenu.add(new JMenuItem(new AbstractAction("Save As...") {
			public void actionPerformed(ActionEvent e)
			{
				saveAs();
			}
		}));
	    fileMenu.add(new JMenuItem(new AbstractAction("Exit") {
			public void actionPerformed(ActionEvent e)
			{
			    exitApplication();
			}
		}));
		mainMenuBar.add(fileMenu);

		printMenu = new JMenu("Print");
        printMenu.add(new JMenuItem(new AbstractAction("Flight Matrix") {
			public void actionPerformed(ActionEvent e)
			{
				printFlightMatrix();
			}
		}));
        
        // A submenu inside Print holding the two bib sizes.
        JMenu bibNumbersMenu = new JMenu("Pilot Bib Numbers");
        bibNumbersMenu.add(new JMenuItem(new AbstractAction("Full Page Size") {
			public void actionPerformed(ActionEvent e)
			{
				printBibNumbersFullPage();
			}
		}));
        
        bibNumbersMenu.add(new JMenuItem(new AbstractAction("Half Page Size") {
			public void actionPerformed(ActionEvent e)
			{
				printBibNumbersHalfPage();
			}
		}));
        printMenu.add(bibNumbersMenu);
        
        printMenu.add(new JMenuItem(new AbstractAction("Pilot Score Cards") {
			public void actionPerformed(ActionEvent e)
			{
				printScoreCards();
			}
		}));
        
        printMenu.add(new JMenuItem(new AbstractAction("Official Timer Cards") {
			public void actionPerformed(ActionEvent e)
			{
				printOfficialScoreCards();
			}
		}));
        
        printMenu.add(new JMenuItem(new AbstractAction("Start List") {
			public void actionPerformed(ActionEvent e)
			{
				printStartList();
			}
		}));
        
        printMenu.add(new JMenuItem(new AbstractAction("Round Scores") {
			public void actionPerformed(ActionEvent e)
			{
				printSelectedRoundScores();
			}
		}));
        
        printMenu.add(new JMenuItem(new AbstractAction("Total Scores") {
			public void actionPerformed(ActionEvent e)
			{
				printTotalScores();
			}
		}));
        
        mainMenuBar.add(printMenu);
		
		exportMenu = new JMenu("Export");
		exportMenu.add(new JMenuItem(new AbstractAction("Pilot List") {
			public void actionPerformed(ActionEvent e)
			{
				exportPilotList();
				
			}
		}));
		exportMenu.add(new JMenuItem(new AbstractAction("Task List") {
			public void actionPerformed(ActionEvent e)
			{
				exportTaskList();
			}
		}));
		exportMenu.add(new JMenuItem(new AbstractAction("Flight Matrix") {
			public void actionPerformed(ActionEvent e)
			{
				exportFlightMatrix();
			}
		}));
		exportMenu.add(new JMenuItem(new AbstractAction("Start List") {
			public void actionPerformed(ActionEvent e)
			{
				exportStartList();
			}
		}));
		exportMenu.add(new JMenuItem(new AbstractAction("Round Scores") {
			public void actionPerformed(ActionEvent e)
			{
				exportRoundScores();
			}
		}));
		exportMenu.add(new JMenuItem(new AbstractAction("Total Scores") {
			public void actionPerformed(ActionEvent e)
			{
				exportTotalScores();
			}
		}));
		mainMenuBar.add(exportMenu);

		
		helpMenu = new JMenu("Help");

		helpMenu.add(new JMenuItem(new AbstractAction("Help") {
			public void actionPerformed(ActionEvent e)
			{
				showHelpDialog();
			}
		}));
		
		helpMenu.add(new JMenuItem(new AbstractAction("About MeldeDex") {
			public void actionPerformed(ActionEvent e)
			{
				showAboutDialog();
			}
		}));
		mainMenuBar.add(helpMenu);

		setJMenuBar(mainMenuBar);
	}

	/**
	 * Replaces the data with an empty competition after asking to discard unsaved changes, where
	 * anything other than Yes keeps the current data. Clearing file makes the next save ask for a
	 * name, and fireChangeEvent rebinds every panel and the name field to the new object.
	 */
	public void createNewCompetition()
	{
		if (competition.changesMade())
		{
			int reply = JOptionPane.showConfirmDialog(this, "You are about to close your data.\nAll unsaved changes will be lost.\nContinue?", 
					"Discard unsaved changes?",JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION) return;
		}
		competition = new Competition(this);
		file = null;
		setTitle("MeldeDex");
		fireChangeEvent();
	}

	/**
	 * The discard question comes before the chooser, so cancelling the chooser afterwards leaves
	 * the current data and its changes in place.
	 */
	public void chooseFileOpen()
	{
		if (competition.changesMade())
		{
			int reply = JOptionPane.showConfirmDialog(this, "You are about to close your data.\nAll unsaved changes will be lost.\nContinue?", 
					"Discard unsaved changes?",JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION) return;
		}
		
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select MeldeDex file to open");
        fileChooser.setFileFilter(f3kFilter);
		fileChooser.setCurrentDirectory(currentDir);

		int returnVal = fileChooser.showDialog(this, "Open");

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			currentDir = fileChooser.getCurrentDirectory();
			File file = fileChooser.getSelectedFile();
			
			try {
				loadFromFile(file);
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(this, "Failed when trying to read file \""+file.getName()+"\"\nError message:\n\n\""
						+ex.getLocalizedMessage()+"\"", "Error reading data file", JOptionPane.ERROR_MESSAGE );
			}
		}
	}
	
	/**
	 * Replaces the competition with one read from a serialized data file, then rebinds the panels
	 * and the name field through fireChangeEvent and selects the first tab. Every class named in
	 * the stream is checked by isCompetitionDataClass before it is resolved. Read errors reach the
	 * caller as IOException.
	 */
	public void loadFromFile(File file) throws IOException
	{
		// Opened outside the try, so a missing file throws from here and there is nothing to
		// close.
		FileInputStream fs = new FileInputStream(file);
		try {
			ObjectInputStream ois = new ObjectInputStream(fs) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					// A rejected class raises InvalidClassException, an IOException, which the
					// callers report as a read error.
					if (!isCompetitionDataClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in data file");
					return super.resolveClass(desc);
				}
			};
			// Read object
			this.competition = (Competition)ois.readObject();
			// Set up links between all objects in the structure
			competition.setEditor(this);
			competition.setResultDirty();
			// Set name in GUI
			txtCompName.setText(competition.getCompetitionName());
			// Update all editing panels
			fireChangeEvent();
		} catch (ClassNotFoundException e) {
			// Wrapped so that a class unknown to this program reaches callers as an ordinary read
			// failure.
			throw new IOException(e);
		} finally {
			fs.close();
		}
		// The file and title are updated only after readObject returns. An IOException during
		// reading, a class missing from this build among them, leaves the current data, file and
		// title as they were.
		this.file = file;
		this.setTitle("MeldeDex: "+ file.getName());
		tabbedPane.setSelectedIndex(0);
	}

	/**
	 * Accepts only class names under the meldedex, java.lang and java.util packages, looking
	 * through any array dimensions first. For example "[[Ljava.lang.String;" is checked as
	 * "java.lang.String", while "[I" (an int array) is accepted at once.
	 */
	private static boolean isCompetitionDataClass(String name)
	{
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') i++;
		if (i > 0)
		{
			// "[I" has a primitive type code after the brackets, so it is accepted without looking
			// further.
			if (i >= name.length() || name.charAt(i) != 'L') return true; // array of primitives
			// Drops the leading 'L' and the trailing ';', so "[Lmeldedex.Competition;" becomes
			// "meldedex.Competition".
			name = name.substring(i + 1, name.length() - 1);
		}
		// A plain prefix test: "java.util.ArrayList" passes, while "javax.swing.JLabel" does not.
		return name.startsWith("meldedex.") || name.startsWith("java.lang.") || name.startsWith("java.util.");
	}
    
	/**
	 * Asks for a file name, adds .f3k when the name lacks it, and confirms before overwriting; No
	 * opens the chooser again by calling itself, and Cancel gives up. After save(file) it records
	 * the file and puts its name in the title.
	 */
	public void saveAs()
	{
		// choose the file name
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Select file name for saving MeldeDex data");
        fileChooser.setFileFilter(f3kFilter);
		fileChooser.setCurrentDirectory(currentDir);

		int returnVal = fileChooser.showDialog(this, "Save");

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			currentDir = fileChooser.getCurrentDirectory();
			File file =  fileChooser.getSelectedFile();
			
			if (file == null) return;
			
			if (!MyFileFilter.getExtension(file).equalsIgnoreCase("f3k"))
				file = new File(file.getAbsolutePath()+".f3k");
			
			if (file.exists())
			{
				int reply = JOptionPane.showConfirmDialog(this, "File \""+file.getName()+"\" exists.\n"+
						"Do you want to overwrite it?", "File exists", 
						JOptionPane.YES_NO_CANCEL_OPTION);
				if (reply == JOptionPane.NO_OPTION)
				{
					saveAs();
					return;
				}
				if (reply == JOptionPane.CANCEL_OPTION) return;
			}

			// The file is not null here, so save writes directly and does not come back to saveAs.
			save(file);
			this.file = file;
			this.setTitle("MeldeDex: "+ file.getName());
		}
	}
	
	/**
	 * Writes the whole competition as one serialized object. A null file goes to saveAs, which
	 * comes back here with the chosen file. The changes flag is cleared only after the write and
	 * close succeed, so a failed write leaves it set, which exitApplication relies on.
	 */
	public void save(File file)
	{
		if (file == null)
		{
			saveAs();
			return;
		}
		try (FileOutputStream fs = new FileOutputStream(file))
		{
			ObjectOutputStream oos = new ObjectOutputStream(fs);
			oos.writeObject(competition);
			// Closing the object stream flushes it to fs before the try block closes fs.
			oos.close();
			competition.setChangesMade(false);
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this, "Failed when writing to file \""+file.getName()+"\":\n\n"
					+ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Used after the Competition object itself has been replaced: each panel gets the new
	 * reference, then the name field is rewritten from it.
	 */
	public void fireChangeEvent()
	{
		for (AbstractMeldeDexEditorPanel aPanel: editorPanels)
		{
			aPanel.dataStructureChanged(competition);
		}
		txtCompName.setText(competition.getCompetitionName());
		// Moves focus out of the name field, so a typed name is not left in an active edit.
		txtCompName.transferFocus();
	}
	
	/**
	 * Used when the same Competition's contents change: the panels refresh without being given a
	 * new object.
	 */
	public void fireDataChangeEvent()
	{
		for (AbstractMeldeDexEditorPanel aPanel: editorPanels)
		{
			aPanel.dataChanged();
		}
		txtCompName.setText(competition.getCompetitionName());
		txtCompName.transferFocus();
	}

    /**
     * Shows a fixed-size modal about box; setVisible blocks until it is closed.
     */
    private void showAboutDialog()
    {
    	// Create an about dialog and display it
        JDialog aboutDialog = new JDialog(this)
        {
        	@Override
        	public void paint(Graphics g){
        		// The logo and text are drawn after the normal painting on every repaint, so they
        		// sit over the dialog's own content.
        		super.paint(g);
        		g.setColor(Color.black);
        		g.setFont(new Font("serif", Font.BOLD, 32));
        		int x = 30;
        		int y = 60;
        		g.drawImage(f3kLogo, x, y, null);
        		y += 0;
        		x += 20;
        		g.drawString("MeldeDex", x+120, y+10);
        		g.setFont(new Font("serif", Font.BOLD, 16));
        		g.drawString("Version 8.2", x+120, y+30);
        		g.drawString("FAI F3K Scoring Software", x+120, y+50);
        		g.drawString("2007-2009,  Karl Brenner", x+120, y+70);
        		g.drawString("2010,  Ivan Petrenko", x+120, y+90);
        	}
        };
        aboutDialog.setTitle("About MeldeDex");
        aboutDialog.setSize(380, 200);
        aboutDialog.setResizable(false); 
        aboutDialog.setLocationRelativeTo(this);
        aboutDialog.setModal(true);          
        aboutDialog.setVisible(true);
    }
	
    /**
     * Opens a non-modal, read-only help window with a fixed text; a new window is built on every
     * call.
     */
    private void showHelpDialog()
    {
    	// Create a help dialog and display it
        class HelpDialog extends JDialog
        {
        	private final static String newline = "\n";
        	
        	public HelpDialog(JFrame parent)
        	{
        		super(parent, "MeldeDex Help");
	    		setSize(860, 760);
	    		setLocationRelativeTo(parent);

        		JTextArea textArea = new JTextArea(50, 20);
        		textArea.setMargin(new Insets(10,10,10,10));
        		textArea.setFont(new Font("serif", Font.PLAIN, 14));
        		textArea.setLineWrap(true);
        		
        		textArea.append("MeldeDex is a program for managing F3K contests."+newline);
        		textArea.append("This program is distributed under the terms of the GNU General Public License."+newline);
        		textArea.append("See installation directory for GNU General Public License file, version 3.0."+newline+newline);
        		textArea.append("MeldeDex is implemented in Java and runs on any Java enabled system."+newline);
        		textArea.append("Original implementation 2007-2009 by Karl Brenner."+newline);
        		textArea.append("Re-written in 2010, version 8.0 by Ivan Petrenko."+newline);
        		textArea.append("Send comments or bug reports to \"ivan.petrenko@mail.example\""+newline);
        		textArea.append(""+newline);
        		textArea.append("Functional description:"+newline);
        		textArea.append(" "+newline);
        		textArea.append("Pilot List:	Add new competitor by entering a name in the last empty row or paste a new list of pilots copied from Excel."+newline);
        		textArea.append("	To delete a competitor, highlight one or more names, then hit DELETE button."+newline);
        		textArea.append("	First frequency is used for generating the flight groups."+newline);             
        		textArea.append(""+newline);
        		textArea.append("Task List:	Enter desired number of rounds in the text box."+newline);
        		textArea.append("	Click on the task name to assign a task for each round."+newline);
        		textArea.append(""+newline);
        		textArea.append("Flight Matrix:	Enter desired number of flight groups in the text box."+newline);
        		textArea.append("	Click the button to generate new random groups."+newline); 
        		textArea.append("	Click the checkbox to change how group names are displayed (numbers or letters A,B,C,..)."+newline); 
        		textArea.append("	Groups can also be assigned manually by entering a group letter or number directly in the table."+newline);
        		textArea.append(""+newline);
        		textArea.append("Start List:	Displays the names of the pilots for each round/group."+newline);
        		textArea.append(""+newline);
        		textArea.append("Round Scores:	Flight times for each round are entered on this page."+newline);
        		textArea.append("	Flight time can be entered as seconds, or as minutes and seconds (formats \"1:12\" or \"1.12\" are equivalent)."+newline);
        		textArea.append("	All times are automatically truncated to max time according to the definition of the task."+newline);
        		textArea.append("	ATTENTION: 1,2,3,4 task times must be entered in the proper order to avoid incorrect truncation."+newline);
        		textArea.append(""+newline);
        		textArea.append("Total Scores:	Pilot names are displayed sorted by their total scores."+newline);
        		textArea.append("	Discarded scores are shown in parantheses."+newline);
        		textArea.append("	Penalty values must be entered on this page."+newline);
        		textArea.append("	Use Copy/Paste to export results to other applications."+newline);
        		textArea.append(""+newline);
        		textArea.append(""+newline);
        		textArea.append("Version History:"+newline);
        		textArea.append(" "+newline);
        		textArea.append("version 1:	Original version."+newline);
        		textArea.append(""+newline);
        		textArea.append("version 2:	Speedup in calculating results added more info in Register tab."+newline);
        		textArea.append(""+newline);
        		textArea.append("version 3:	Make use of discard rounds if equal score. Removed result Tab, everything is now in Total tab."+newline);
        		textArea.append(""+newline);
        		textArea.append("version 4:	Added about and help window. Added startlist Tab. Added dialog for selecting number of groups in Make Groups command."+newline);
        		textArea.append(" "+newline);
        		textArea.append("version 5:	Improved MakeGroups algorithm. Decimal percent on total score."+newline);
        		textArea.append(" "+newline);
        		textArea.append("version 6:	Added F3F/F3B Speed task (fastest time get 1000)."+newline);
        		textArea.append(" "+newline);
        		textArea.append("version 7:	Handles frequency collisions when making flight groups."+newline);
        		textArea.append("	Cutting of maxtimes."+newline);
        		textArea.append("	Penalty support."+newline);
        		textArea.append("	Printing support (Result, Scorecards, Startlist) ."+newline);
        		textArea.append(" "+newline);
        		textArea.append("version 8:	Major re-write of the entire program."+newline);
        		textArea.append("	Pasting data from Excel."+newline);
        		textArea.append("	Various improvements to the interface."+newline);
        		textArea.append("	Various improvements to the printing functions."+newline);
        		textArea.append(" "+newline);
        		textArea.append("version 8.1:	Printing of indiviual round scores."+newline);
        		textArea.append("	Changes to registration data (\"Models\", \"Team\", \"E-mail\" columns)."+newline);
        		textArea.append("	Group generation algorithm improved to have more randomness in the matrix."+newline);
        		textArea.append("	Group generation process is terminated as soon as there are no improvements, takes less time."+newline);
        		textArea.append("	Option to use team protection when generating groups."+newline);
        		textArea.append("	Task list expanded to include all variations of F3K tasks in the rules."+newline);
        		textArea.append("	Small UI improvements to tables and scroll bars."+newline);
        		textArea.append(" "+newline);
        		textArea.append("version 8.2:	Printing Total Scores and Flight Matrix for contests with a large number of groups (over 15) "+newline+
        				"	now will be done correctly with multiple pages widthwise when needed. Prior to this change data was cut "+newline+
        				"	off if it did not fit on one page widthwise."+newline);
        		textArea.append("	Round Scores page will now display a warning when the total score equals or exceeds the window time of the task."+newline);
        		textArea.append("	Pilot List (registration) page now is more user friendly for manual entry of new names."+newline);
        		textArea.append("	Score cards for Task \"D\" (Increasing times) will now have pre-printed target times in each cell"+newline+
        				"	for easier checking off all achieved times."+newline);
        		textArea.append("	All score cards will now have a \"Penalty\" field for entering penalty values."+newline);
        		textArea.append("	Task \"F3B Speed\" is now handled properly. All previous versions did not score it correctly."+newline);
        		textArea.append("	Export menu added. This menu allows one to export data from any page of the program as a tab separated"+newline+
        				"	text (.txt) file or as a comma separated values (.csv) file."+newline);
        		
        		JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        		// Puts the caret at the start so the view opens at the top of the text.
        		textArea.setCaretPosition(0);
        		textArea.setEditable(false);
        		add(scrollPane);

        		setVisible(true);

        	}
        }
        new HelpDialog(this);
    }
    
    
    /**
     * Chooser filter that shows directories always, so the user can move between folders, and
     * files only when their extension matches, ignoring case.
     */
    static class MyFileFilter extends FileFilter {
    	String extension;
    	String description;
    	
    	public MyFileFilter(String extension, String description) 
    	{
    		this.extension = extension;
    		this.description = description;
    	}
    	
    	public boolean accept(File f) {
    		if (f.isFile())
    		{
    			String ext = getExtension(f);
    			if(ext.equalsIgnoreCase(extension))
    				return true;
    			return false;
    		}
    		return true;
    	}
    	
    	public String getDescription(){
    		return description;
    	}
    	
    	private static String getExtension(File f) {
    		String ext = "";
    		String s = f.getName();
    		int i = s.lastIndexOf('.');

    		// Requires a dot that is neither the first nor the last character: ".profile" and
    		// "report." give "", while "archive.TAR.GZ" gives "gz".
    		if (i > 0 &&  i < s.length() - 1) {
    			ext = s.substring(i+1).toLowerCase();
    		}
    		return ext;
    	}
    }

    
}
