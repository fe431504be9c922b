/*
 * Drives Options > Settings for the USB link against the running device, starting from settings
 * with no device, link, ports or output path. save picks the USB radio, sets both port boxes and
 * the path, and clicks Save in one EDT task. One test expects equal ports to be refused. The other
 * expects the chosen ports and path to be stored and the device version to show in the debug
 * window.
 */
package com.quavevel.scot.ui;

import static org.junit.Assert.assertEquals;

import com.quavevel.scot.Mrm;
import com.quavevel.scot.Ui;

import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Options > Settings with the USB link: the marker request, the version query, the ports. */
public class UsbSettingsTest {

	@BeforeClass
	public static void startWithoutPorts() throws Exception {
		Mrm.start();
		Ui.settings("outputPath", "", "traceMode", "Live", "device", "", "link", "", "tracePort", "", "modemPort", "",
				"debug", "9");
		Ui.start();
		Ui.waitForMessage("Port settings are no longer available");
	}

	@AfterClass
	public static void stopMrm() throws Exception {
		Mrm.stop();
	}

	static void save(String trace, String modem, String path) throws Exception {
		JFrame settings = Ui.window("Settings", "Settings");
		SwingUtilities.invokeAndWait(() -> {
			Ui.find(settings, javax.swing.JRadioButton.class, b -> "USB".equals(b.getText())).doClick();
			// The two port boxes are told apart by position: x below 100 is the trace box, above
			// 100 the modem box, so a layout change breaks this.
			JComboBox<?> traceBox = Ui.find(settings, JComboBox.class, c -> c.getX() < 100);
			JComboBox<?> modemBox = Ui.find(settings, JComboBox.class, c -> c.getX() > 100);
			// On a non-editable JComboBox, a value not in the list leaves the selection unchanged,
			// so the ports must be among those offered.
			traceBox.setSelectedItem(trace);
			modemBox.setSelectedItem(modem);
			Ui.find(settings, JTextField.class, t -> true).setText(path);
			// Save is clicked inside the same EDT task, so any message it shows comes after all
			// fields are set.
			Ui.find(settings, javax.swing.JButton.class, b -> "Save".equals(b.getText())).doClick();
		});
	}

	@Test
	public void samePortTwiceIsRefused() throws Exception {
		save("/tmp/COM1", "/tmp/COM1", Ui.outputFolder("usb-same"));
		Ui.waitForMessage("Please define different ports for Modem and Trace ports.");
	}

	@Test
	public void savedUsbSettingsAfterTheMarkerAndVersionRequestsMakeTheWindowReady() throws Exception {
		String out = Ui.outputFolder("usb-settings");
		// Trace on /tmp/COM2 and modem on /tmp/COM1 match the pseudo-terminal ends that MrmDevice
		// opens with socat.
		save("/tmp/COM2", "/tmp/COM1", out);
		Ui.waitFor("main window ready", () -> Ui.enabled("Start"));
		Properties p = Ui.saved();
		assertEquals("MRM", p.getProperty("device"));
		assertEquals("USB", p.getProperty("link"));
		assertEquals("/tmp/COM2", p.getProperty("tracePort"));
		assertEquals("/tmp/COM1", p.getProperty("modemPort"));
		assertEquals(out, p.getProperty("outputPath"));
		// The text matches MrmDevice's VERSION answer, so it proves the version query went through
		// the serial link.
		Ui.waitFor("version in the debug window", () -> Debug.textArea.getText().contains("Version MRM: MRM-SIM 1.0"));
	}
}
