/*
 * Drives Options > Settings for the TCP link, starting from a deleted settings.ini, and checks
 * what is saved or refused. save sets the TCP radio and then either types the path or, on null,
 * picks the tcp-settings folder with Browse before clicking Save. One test saves with the device
 * running and checks the stored properties and the enabled buttons. The other stops the device and
 * expects the bad-path and no-connection messages.
 */
package com.quavevel.scot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavevel.scot.Mrm;
import com.quavevel.scot.Ui;

import java.io.File;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Options > Settings with the TCP link. */
public class TcpSettingsTest {

	@BeforeClass
	public static void startWithoutSettings() {
		new File("settings.ini").delete();
		Ui.start();
		Ui.waitForMessage("Port settings are no longer available");
	}

	@AfterClass
	public static void stopMrm() throws Exception {
		Mrm.stop();
	}

	static void save(String path) throws Exception {
		JFrame settings = Ui.window("Settings", "Settings");
		// Radio and text field are set together on the EDT, before any chooser opens.
		SwingUtilities.invokeAndWait(() -> {
			Ui.find(settings, javax.swing.JRadioButton.class, b -> "TCP".equals(b.getText())).doClick();
			if (path != null)
				Ui.find(settings, JTextField.class, t -> true).setText(path);
		});
		if (path == null) { // chosen with Browse
			Ui.click("Browse");
			Ui.waitFor("folder chooser", () -> Ui.find(JFileChooser.class, c -> true) != null);
			JFileChooser chooser = Ui.find(JFileChooser.class, c -> true);
			SwingUtilities.invokeAndWait(() -> {
				// The folder is made absolute from the working directory.
				chooser.setSelectedFile(new File("tcp-settings").getAbsoluteFile());
				chooser.approveSelection();
			});
			// The program writes the chosen folder back with a trailing separator, so that ending
			// shows the choice has arrived.
			Ui.waitFor("chosen folder", () -> Ui.find(settings, JTextField.class, t -> true).getText().endsWith(File.separator));
		}
		// Save runs after the chooser step, so the field holds the final path.
		SwingUtilities.invokeAndWait(() -> Ui.find(settings, javax.swing.JButton.class, b -> "Save".equals(b.getText())).doClick());
	}

	@Test
	public void savedTcpSettingsAfterAConnectionTestMakeTheWindowReady() throws Exception {
		// The device must be running, since a successful save passes through a connection test.
		Mrm.start();
		String out = Ui.outputFolder("tcp-settings");
		save(null);
		Ui.waitFor("main window ready", () -> Ui.enabled("Start"));
		Properties p = Ui.saved();
		assertEquals("MRM", p.getProperty("device"));
		assertEquals("TCP", p.getProperty("link"));
		assertEquals(out, p.getProperty("outputPath"));
		assertTrue(Ui.button("Clock").isEnabled());
	}

	@Test
	public void settingsRefuseAPathThatIsNoFolderAndADeviceThatIsDown() throws Exception {
		// With the device down, the first save fails on the path alone. The second, with a real
		// folder, reaches the connection test and fails there.
		Mrm.stop();
		save("no-such-folder");
		Ui.waitForMessage("Output Path is not correct");
		save(Ui.outputFolder("tcp-down"));
		Ui.waitForMessage("Connection STMA Not Established");
	}
}
