package meldedex;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.rules.ExternalResource;

/**
 * A rule that starts the program as main does and closes it after each test. It runs steps on
 * the event thread and answers the program's dialogs as a person would.
 */
class Ui extends ExternalResource
{
	private final String[] args;
	MeldeDex frame;

	Ui(String... args)
	{
		this.args = args;
	}

	@Override
	protected void before() throws Exception
	{
		edt(() -> MeldeDex.main(args));
		for (Frame f : Frame.getFrames())
		{
			if ((f instanceof MeldeDex) && f.isShowing()) frame = (MeldeDex)f;
		}
		edt(() -> { }); // lets a file given as argument load
	}

	@Override
	protected void after()
	{
		try
		{
			edt(() ->
			{
				for (Window w : Window.getWindows()) w.dispose();
			});
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	static void edt(Runnable step) throws Exception
	{
		get(() -> { step.run(); return null; });
	}

	static <T> T get(Callable<T> step) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(step);
		SwingUtilities.invokeLater(task);
		return task.get(60, TimeUnit.SECONDS);
	}

	static <T> List<T> findAll(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c)) found.add(type.cast(c));
			if (c instanceof Container) found.addAll(findAll((Container)c, type));
		}
		return found;
	}

	static <T> T find(Container root, Class<T> type)
	{
		return findAll(root, type).get(0);
	}

	JTabbedPane tabs()
	{
		return find(frame.getContentPane(), JTabbedPane.class);
	}

	AbstractMeldeDexEditorPanel pane(String tab)
	{
		return (AbstractMeldeDexEditorPanel)tabs().getComponentAt(tabs().indexOfTab(tab));
	}

	TableModel model(String tab)
	{
		return pane(tab).getTableModel();
	}

	JTable table(String tab)
	{
		return pane(tab).table;
	}

	/** Sets a cell through the table, as a finished edit does. */
	void set(String tab, int row, int col, Object value) throws Exception
	{
		edt(setter(tab, row, col, value));
	}

	Runnable setter(String tab, int row, int col, Object value)
	{
		return () -> table(tab).setValueAt(value, row, col);
	}

	String cell(String tab, int row, int col) throws Exception
	{
		return get(() -> String.valueOf(model(tab).getValueAt(row, col)));
	}

	int rows(String tab) throws Exception
	{
		return get(() -> model(tab).getRowCount());
	}

	void addPilots(String... names) throws Exception
	{
		int first = rows("Pilot List") - 50;
		for (int i = 0; i < names.length; i++)
		{
			// Typed into the empty row's name cell and ended with Enter, as a person does
			int row = first + i;
			String name = names[i];
			select("Pilot List", row, row, 1, 1);
			edt(() ->
			{
				JTable table = table("Pilot List");
				table.editCellAt(row, 1);
				((JTextField)table.getEditorComponent()).setText(name);
				table.getCellEditor().stopCellEditing();
			});
		}
	}

	/** Types keys, '\n' for Enter, as a person does: each goes to the focused component. */
	void type(String text) throws Exception
	{
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		for (char c : text.toCharArray())
		{
			int code = (c == '\n') ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
			queue.postEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, code, c));
			if (c != '\n') queue.postEvent(new KeyEvent(frame, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			queue.postEvent(new KeyEvent(frame, KeyEvent.KEY_RELEASED, 0, 0, code, c));
			edt(() -> { });
		}
	}

	void select(String tab, int row0, int row1, int col0, int col1) throws Exception
	{
		edt(() ->
		{
			table(tab).setRowSelectionInterval(row0, row1);
			table(tab).setColumnSelectionInterval(col0, col1);
		});
	}

	/** Types a competition name into the field at the top. */
	void name(String name) throws Exception
	{
		edt(() ->
		{
			JTextField field = find(frame.getContentPane(), JTextField.class);
			field.setText(name);
			KeyEvent released = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_P, 'p');
			for (KeyListener listener : field.getKeyListeners()) listener.keyReleased(released);
		});
	}

	/** Enters a number of rounds on the Task List. */
	Runnable rounds(String text)
	{
		return () ->
		{
			JTextField field = find(pane("Task List"), JTextField.class);
			field.setText(text);
			field.postActionEvent();
		};
	}

	/** Chooses the round shown on Round Scores, counted from 1. */
	void round(int round) throws Exception
	{
		edt(() -> find(pane("Round Scores"), JSpinner.class).setValue(round));
	}

	/** The action that a key stroke on a tab's table starts. */
	Runnable key(String tab, String stroke)
	{
		return () ->
		{
			JTable table = table(tab);
			Object name = table.getInputMap().get(KeyStroke.getKeyStroke(stroke));
			table.getActionMap().get(name).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, stroke));
		};
	}

	/** Clicks a menu item, such as menu("Print", "Pilot Bib Numbers", "Full Page Size"). */
	Runnable menu(String... path)
	{
		return () ->
		{
			Component[] items = frame.getJMenuBar().getComponents();
			for (String name : path)
			{
				for (Component item : items)
				{
					if (name.equals(((JMenuItem)item).getText()))
					{
						if (item instanceof JMenu) items = ((JMenu)item).getMenuComponents();
						else ((JMenuItem)item).doClick();
					}
				}
			}
		};
	}

	static JDialog dialog() throws Exception
	{
		for (int i = 0; i < 1200; i++)
		{
			for (Window w : Window.getWindows())
			{
				if ((w instanceof JDialog) && w.isShowing()) return (JDialog)w;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No dialog showed");
	}

	/** Starts a step that opens a dialog, presses its button and returns the dialog's text. */
	static String answer(Runnable step, String button) throws Exception
	{
		SwingUtilities.invokeLater(step);
		return answer(button);
	}

	/** Presses a button of the dialog that shows and returns the dialog's text. */
	static String answer(String button) throws Exception
	{
		JDialog dialog = dialog();
		String text = get(() ->
		{
			StringBuilder s = new StringBuilder();
			for (JLabel label : findAll(dialog.getContentPane(), JLabel.class)) s.append(label.getText()).append('\n');
			return s.toString();
		});
		edt(() ->
		{
			for (AbstractButton b : findAll(dialog.getContentPane(), AbstractButton.class))
			{
				if (button.equals(b.getText()))
				{
					b.doClick();
					return;
				}
			}
			throw new AssertionError("No button " + button + " in " + text);
		});
		return text;
	}

	/** Starts a step that opens a file chooser, and chooses the file. */
	static void choose(Runnable step, File file) throws Exception
	{
		SwingUtilities.invokeLater(step);
		JDialog dialog = dialog();
		edt(() ->
		{
			JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		edt(() -> { }); // lets the step finish with the chosen file
	}
}
