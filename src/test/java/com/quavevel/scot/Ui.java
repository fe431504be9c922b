package com.quavevel.scot;

import static org.junit.Assert.fail;

import com.quavevel.scot.ui.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the program's windows as a user would: finds components, clicks, answers dialogs. */
public class Ui {

	/** The messages of the option panes shown so far, in order. */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/** What the next confirm dialogs are answered. */
	public static volatile int answer = JOptionPane.YES_OPTION;
	private static boolean answering;

	/** Writes settings.ini in the working folder from key, value pairs. */
	public static void settings(String... keyValues) throws IOException {
		Properties p = new Properties();
		for (int i = 0; i < keyValues.length; i += 2)
			p.put(keyValues[i], keyValues[i + 1]);
		try (FileOutputStream os = new FileOutputStream("settings.ini")) {
			p.store(os, "settings.ini");
		}
	}

	/** settings.ini as the program saved it. */
	public static Properties saved() throws IOException {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("settings.ini")) {
			p.load(in);
		}
		return p;
	}

	/** A fresh output folder, ending with the separator as the program expects. */
	public static String outputFolder(String name) {
		File dir = new File(name).getAbsoluteFile();
		dir.mkdirs();
		for (File f : dir.listFiles())
			f.delete();
		return dir.getPath() + File.separator;
	}

	/** Starts the program as its main does, answering its dialogs from now on. */
	public static void start() {
		answerDialogs();
		MainWindow.main(new String[0]);
		waitFor("main window", () -> MainWindow.frame != null && MainWindow.frame.isShowing());
		pause(300);
	}

	/** Records and closes every option pane that shows up. */
	public static synchronized void answerDialogs() {
		if (answering)
			return;
		answering = true;
		Thread t = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane pane = find(w, JOptionPane.class, x -> true);
						if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
							messages.add(String.valueOf(pane.getMessage()));
							SwingUtilities.invokeLater(() -> pane.setValue(answer));
						}
					}
				}
				pause(100);
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Waits for a dialog message containing the text. */
	public static void waitForMessage(String text) {
		waitFor("message '" + text + "' in " + messages, () -> {
			synchronized (messages) {
				for (String m : messages)
					if (m.contains(text))
						return true;
			}
			return false;
		});
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, 20000);
	}

	public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean())
				return;
			pause(100);
		}
		Thread.getAllStackTraces().forEach((t, stack) -> { // what the program was doing meanwhile
			System.out.println(t);
			for (StackTraceElement e : stack)
				System.out.println("\tat " + e);
		});
		fail("timed out waiting for " + what);
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The showing window with this title, opened with the opener button or menu item when not open yet. */
	public static JFrame window(String title, String opener) {
		if (find(JFrame.class, f -> title.equals(f.getTitle())) == null)
			click(opener);
		waitFor(title, () -> find(JFrame.class, f -> title.equals(f.getTitle())) != null);
		return find(JFrame.class, f -> title.equals(f.getTitle()));
	}

	/** Clicks the showing button (or menu item) with this text, in any window. */
	public static void click(String text) {
		AbstractButton b = button(text);
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Whether a button with this text shows and is enabled. */
	public static boolean enabled(String text) {
		AbstractButton b = find(AbstractButton.class, x -> text.equals(x.getText()));
		return b != null && b.isEnabled();
	}

	public static AbstractButton button(String text) {
		AbstractButton b = find(AbstractButton.class, x -> text.equals(x.getText()));
		if (b == null) {
			List<String> texts = new ArrayList<String>();
			find(AbstractButton.class, x -> !texts.add(x.getText()));
			fail("no button " + text + " in " + texts);
		}
		return b;
	}

	/** The first component of this type that matches, in any showing window. */
	public static <T extends Component> T find(Class<T> type, Predicate<T> match) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				T found = find(w, type, match);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	public static <T extends Component> T find(Component c, Class<T> type, Predicate<T> match) {
		if (type.isInstance(c) && match.test(type.cast(c)))
			return type.cast(c);
		if (c instanceof javax.swing.JMenu) {
			for (Component m : ((javax.swing.JMenu) c).getMenuComponents()) {
				T found = find(m, type, match);
				if (found != null)
					return found;
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, match);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The text of the log pane. */
	public static String log() {
		return MainWindow.textPaneLog.getText();
	}
}
