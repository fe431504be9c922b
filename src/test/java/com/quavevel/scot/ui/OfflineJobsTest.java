/*
 * Starts the program once, with no device, link or ports, and checks the jobs that need no device.
 * These are decoding the sample raw file into the log, the AT and L3 tables, the chart and
 * txt/xlsx files, Clean, the pane title buttons and Restore, Version, and the Debug window. The
 * tables, chart and windows are read through static fields of MainWindow. Files are looked up in
 * the class's single output folder.
 */
package com.quavevel.scot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavevel.scot.Ui;
import com.quavevel.scot.library.Library;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs that need no MRM: Decode Raw File, View, About and Debug. */
public class OfflineJobsTest {

	/**
	 * Output folder for the whole class; only() searches it and the debug test compares the shown
	 * path with it.
	 */
	static String out;

	@BeforeClass
	public static void startWithoutDevice() throws Exception {
		out = Ui.outputFolder("offline");
		// Empty device, link and ports make the program report that port settings are unavailable,
		// which the start-up wait expects.
		Ui.settings("outputPath", out, "traceMode", "Live", "device", "", "link", "", "tracePort", "", "modemPort", "");
		Ui.start();
		Ui.waitForMessage("Port settings are no longer available");
	}

	static void decodeSample() {
		Ui.click("Decode Raw File");
		// The chooser is found again below because the wait only tests that one exists.
		Ui.waitFor("file chooser", () -> Ui.find(JFileChooser.class, c -> true) != null);
		JFileChooser chooser = Ui.find(JFileChooser.class, c -> true);
		// The choice is made on the EDT. If basedir is unset, new File(null, child) resolves the
		// sample relative to the working directory.
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(new File(System.getProperty("basedir"), "stubs/mrm/sample.bin"));
			chooser.approveSelection();
		});
		// Waiting first for the menu item to go disabled ensures the next wait cannot pass on the
		// state from before decoding began.
		Ui.waitFor("decoding", () -> !Ui.enabled("Decode Raw File"));
		// the progress bar thread hands the menus back a second or so after the decoding ends
		Ui.waitFor("end of decoding", () -> Ui.log().contains("End of Decoding") && Ui.enabled("Decode Raw File"));
	}

	@Test
	public void decodeRawFileShowsFramesAndSavesTxtAndXlsx() throws Exception {
		decodeSample();

		String log = Ui.log();
		assertTrue(log.contains("START Session Id : 01 Date : 12-10__14:30:00"));
		assertTrue(log.contains("Marker : 02 Session Id : 01 Time information not available"));
		assertTrue(log.contains("Service State : 01  |LAC : 6699  |MCC : 208  |MNC : 10"));
		assertTrue(log.contains("Cell ID:  2002 |BCCH:   40 |BSIC: ** |RXLEV: -90dBm"));
		// These counts and texts hold for stubs/mrm/sample.bin only; a different sample changes
		// them all.
		assertEquals(4, MainWindow.modelAT.getRowCount());
		assertEquals("+COPS: 0,0,\"GSM-R\"", MainWindow.modelAT.getValueAt(3, 2));
		assertEquals(3, MainWindow.modelL3.getRowCount());
		assertEquals("Location updating request", MainWindow.modelL3.getValueAt(0, 4));

		// a series for the serving cell, its cell id and each neighbour in range
		assertEquals(5, MainWindow.datasetRecordchart.getSeriesCount());
		assertEquals("Serving Cell", MainWindow.datasetRecordchart.getSeriesKey(0));
		assertEquals(4, MainWindow.infoMarker.size()); // START, 2 markers, STOP
		assertEquals(3, MainWindow.dedicatedMarker.size());
		assertEquals(1, MainWindow.listenerMarker.size());

		File txt = only("decodeRaw.txt");
		assertTrue(new String(Files.readAllBytes(txt.toPath()), "UTF-8").contains("Marker : 01 Session Id : 01 Date : 12-10__14:30:05"));
		// POI counts rows and cells from 0, so this reads the second row, columns B, H and I.
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(only("decodeRaw.xlsx")))) {
			Sheet sheet = wb.getSheetAt(0);
			Row at = sheet.getRow(1);
			assertEquals("AT", at.getCell(1).getStringCellValue());
			assertEquals("Rec", at.getCell(7).getStringCellValue());
			assertEquals("AT+CSQ", at.getCell(8).getStringCellValue());
			// getLastRowNum is 0-based, so this needs at least 62 rows.
			assertTrue(sheet.getLastRowNum() > 60);
		}
	}

	/**
	 * Returns the single file in out whose name ends with suffix, using the suffix as the failure
	 * message. If out is not a readable folder, listFiles gives null and this throws
	 * NullPointerException.
	 */
	static File only(String suffix) {
		File[] files = new File(out).listFiles((d, n) -> n.endsWith(suffix));
		assertEquals(suffix, 1, files.length);
		return files[0];
	}

	@Test
	public void cleanEmptiesLogTablesAndChart() {
		decodeSample();
		Ui.click("Clean");
		// Clean's effect is awaited rather than asserted at once, since the program may apply it
		// later on the EDT.
		Ui.waitFor("empty log", () -> Ui.log().isEmpty());
		assertEquals(0, MainWindow.modelAT.getRowCount());
		assertEquals(0, MainWindow.modelL3.getRowCount());
		assertEquals(0, MainWindow.datasetRecordchart.getSeriesCount());
	}

	@Test
	public void titleButtonsAndRestoreLayOutThePanes() throws Exception {
		// The title button is taken as child 1 of the "Log" label's parent, so this depends on the
		// header's child order.
		JLabel logButton = (JLabel) Ui.find(JLabel.class, l -> "Log".equals(l.getText())).getParent().getComponent(1);
		// A single click at (1,1) with no modifiers is dispatched on the EDT and waited for, so
		// the layout asserts below see its effect.
		SwingUtilities.invokeAndWait(() -> logButton.dispatchEvent(
				new MouseEvent(logButton, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		assertTrue(MainWindow.splitPaneMain.getDividerLocation() <= 1); // the log takes the whole width
		assertEquals(0, MainWindow.splitPaneMain.getDividerSize());
		assertEquals(MainWindow.iconMinimize, logButton.getIcon());

		Ui.click("Restore");
		// Restore brings the divider back to 10 pixels, undoing the 0 set by maximising.
		Ui.waitFor("restored panes", () -> MainWindow.splitPaneMain.getDividerSize() == 10);
		assertTrue(MainWindow.splitPaneMain.getDividerLocation() > 0);
		assertEquals(MainWindow.iconMaximize, logButton.getIcon());
	}

	@Test
	public void versionShowsTitleAndLastUpdate() {
		Ui.click("Version");
		Ui.waitForMessage(Library.toolTitle + "\n" + Library.lastupdate);
	}

	@Test
	public void debugButtonShowsAndHidesTheDebugWindow() throws Exception {
		Debug debug = MainWindow.windowDebug;
		assertFalse(debug.frmDebug.isVisible());
		// doClick runs on the EDT and is waited for, so each visibility check sees the toggle.
		SwingUtilities.invokeAndWait(() -> Ui.button("Debug").doClick());
		assertTrue(debug.frmDebug.isVisible());
		assertEquals(out, debug.lblOutputpath.getText());
		// traceMode "Live" from the settings is shown as "Live Tracing".
		assertEquals("Live Tracing", debug.lblTracemode.getText());
		SwingUtilities.invokeAndWait(() -> Ui.button("Debug").doClick());
		assertFalse(debug.frmDebug.isVisible());
	}
}
