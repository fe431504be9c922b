package com.quavevel.scot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavevel.scot.Mrm;
import com.quavevel.scot.Ui;
import com.quavevel.scot.functions.BasicFunctions;
import com.quavevel.scot.functions.ProgressBar;
import com.quavevel.scot.functions.SerialPortHandler;
import com.quavevel.scot.library.Library;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

/** The MRM jobs, run over one link against the stand-in: TcpJobsTest and UsbJobsTest. */
public abstract class MrmJobs {

	static String out;

	static void startOn(String link) throws Exception {
		Mrm.start();
		out = Ui.outputFolder(link);
		// outputFolder returns the path ending in a separator, as required for outputPath.
		Ui.settings("outputPath", out, "traceMode", "Live", "device", "MRM", "link", link, "tracePort", "/tmp/COM2",
				"modemPort", "/tmp/COM1");
		Ui.start();
	}

	@AfterClass
	public static void stopMrm() throws Exception {
		Mrm.stop();
	}

	@Before
	public void idle() throws Exception {
		// The mode is reply byte 9: 0 when idle, and 1 for live tracing and 2 for recording, as
		// asserted below.
		Mrm.await("idle MRM", () -> Mrm.mode() == 0);
		Ui.waitFor("ready window", MrmJobs::settled);
		Ui.messages.clear();
	}

	/** Nothing runs any more, the progress bar's last requests included. */
	static boolean settled() {
		// Ui.click only queues the click, so a test counts as finished only once the running state
		// is off, progress_bar_stop is set and no ProgressBar thread is alive.
		return !MainWindow.isStateRunning() && MainWindow.progress_bar_stop
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ProgressBar);
	}

	static void mode(String name) {
		Ui.click(name);
		// The click runs later on the Swing thread, hence the wait for the selection.
		Ui.waitFor(name, () -> Ui.find(JRadioButton.class, b -> name.equals(b.getText())).isSelected());
	}

	static void startLive() {
		mode(Library.modeNameLiveTracing);
		Ui.click("Start");
		Ui.waitFor("live tracing", () -> Ui.enabled("Stop"));
	}

	static void stop() {
		Ui.click("Stop");
		// Stopping gets 30 s instead of the usual 20 s.
		Ui.waitFor("stopped", () -> !MainWindow.isStateRunning() && !Ui.enabled("Stop"), 30000);
	}

	static File newest(String suffix) {
		File best = null;
		// With >=, a tie goes to the file listed later. The result is null when no file ends with
		// the suffix.
		for (File f : new File(out).listFiles((d, n) -> n.endsWith(suffix)))
			if (best == null || f.lastModified() >= best.lastModified())
				best = f;
		return best;
	}

	@Test
	public void liveTracingDecodesFramesAndSavesBinTxtXlsx() throws Exception {
		// Files modified from one second before the start count as this test's files in the xlsx
		// check.
		long since = System.currentTimeMillis() - 1000;
		startLive();
		assertEquals(1, Mrm.mode());
		Ui.waitFor("L1 report, AT and layer message", () -> Ui.log().contains("Serving Cell:  Cell ID:  1234")
				&& MainWindow.modelAT.getRowCount() > 0 && MainWindow.modelL3.getRowCount() > 0);
		assertEquals("Serving cell", MainWindow.modelcell.getValueAt(0, 0));
		assertEquals("Neighbor cell", MainWindow.modelcell.getValueAt(1, 0));
		assertTrue(MainWindow.datasetLivechart.getSeries(0).getItemCount() > 0);
		stop();
		assertEquals(0, Mrm.mode());
		// The closing log text differs with the link.
		assertTrue(Ui.log().contains(MainWindow.getLink().equals("TCP") ? "End of Operation" : "End of Live Session"));

		byte[] bin = Files.readAllBytes(Paths.get(SerialPortHandler.getFilename()));
		int frames = 0; // the bytes received: OT frames, 02 90 length 12 ...
		// Counts positions with 0x02, then 0x90, and 0x12 four bytes on, which is the OT frame
		// layout DecodeRulesTest builds. More than five frames are required.
		for (int i = 0; i + 4 < bin.length; i++)
			if (bin[i] == 0x02 && bin[i + 1] == (byte) 0x90 && bin[i + 4] == 0x12)
				frames++;
		assertTrue(frames > 5);
		assertTrue(new String(Files.readAllBytes(newest("Live.txt").toPath()), "UTF-8").contains("Serving Cell:  Cell ID:  1234"));
		Mrm.await("a row per report in the xlsx", () -> { // over USB it is written after the window is ready
			File xlsx = newest("Live.xlsx");
			try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(xlsx))) {
				return xlsx.lastModified() >= since && wb.getSheetAt(0).getLastRowNum() > 5;
			}
		});
	}

	@Test
	public void longLiveTracingSavesFramesWithoutDecoding() throws Exception {
		mode(Library.modeNameLiveTracing);
		Ui.click("Clean");
		// Clean empties the view and Long toggles on; the finally block presses Long again to turn
		// it back off.
		Ui.click("Long");
		try {
			startLive();
			Ui.waitFor("frames saved", () -> new File(SerialPortHandler.getFilename()).length() > 500);
			// With Long on, the bin file grows past 500 bytes, yet no decoded timestamp line
			// reaches the log.
			assertFalse(Ui.log().contains("Timestamp - ["));
		} finally {
			stop();
			Ui.click("Long");
		}
	}

	@Test
	public void lockKeepsTheLogFromScrolling() throws Exception {
		mode(Library.modeNameLiveTracing);
		Ui.click("Lock");
		try {
			startLive();
			// The caret position is taken once tracing runs. The log must then grow by more than
			// 2000 characters while the caret stays put.
			int caret = MainWindow.textPaneLog.getCaretPosition();
			Ui.waitFor("frames", () -> Ui.log().length() > caret + 2000);
			assertEquals(caret, MainWindow.textPaneLog.getCaretPosition());
		} finally {
			stop();
			Ui.click("Lock");
		}
	}

	@Test
	public void performRecordGrowsTheRecordUntilStop() throws Exception {
		// Resetting first makes the record start empty. The test then requires fileSize to pass
		// 200 and keep growing, and after stop the MRM's record size must be at least the last
		// value seen.
		Mrm.request(Library.RECORD_RESET);
		mode(Library.modeNamePerformRecord);
		Ui.click("Record");
		Ui.waitFor("recording", () -> Ui.enabled("Stop"));
		assertEquals(2, Mrm.mode());
		Ui.waitFor("file size", () -> MainWindow.fileSize > 200 && MainWindow.progressBar.getValue() >= 0);
		long seen = MainWindow.fileSize;
		Ui.waitFor("growing file size", () -> MainWindow.fileSize > seen);
		stop();
		assertEquals(0, Mrm.mode());
		assertTrue(Mrm.recordSize() >= seen);
		Ui.waitFor("modes offered again", () -> Ui.enabled(Library.modeNameLiveTracing));
	}

	static void record(long ms) throws Exception {
		Mrm.request(Library.TRACE_RECORD_START);
		Thread.sleep(ms);
		Mrm.request(Library.LIVE_TRACING_STOP);
	}

	@Test
	public void dumpDownloadsTheRecordMemory() throws Exception {
		Mrm.request(Library.RECORD_RESET);
		record(1500);
		// The size is read before the download, and the saved bin must be exactly that long.
		long size = Mrm.recordSize();
		mode(Library.modeNameDumpFromMRM);
		Ui.click("Download");
		Ui.waitFor("end of dump", () -> Ui.log().contains("End of Dump Session"), 30000);
		assertEquals(size, newest("Dump.bin").length());
	}

	@Test
	public void dumpOfAnEmptyMemoryIsRefused() throws Exception {
		Mrm.request(Library.RECORD_RESET);
		mode(Library.modeNameDumpFromMRM);
		// An empty memory must bring up the empty-memory dialog and leave Download enabled again.
		Ui.click("Download");
		Ui.waitForMessage(Library.MemoryEmptyStringError);
		Ui.waitFor("ready again", () -> Ui.enabled("Download"));
	}

	@Test
	public void eraseEmptiesTheRecordMemory() throws Exception {
		record(1000);
		assertTrue(Mrm.recordSize() > 0);
		mode(Library.modeNamePerformRecord);
		Ui.click("Erase");
		// Ui answers this confirm dialog with its default YES answer.
		Ui.waitForMessage("Do you really want to erase the MRM File?");
		Mrm.await("empty memory", () -> Mrm.recordSize() == 0);
		// the erase progress runs 90 s, as the MRM gives no size meanwhile: end it here
		Ui.waitFor("erase progress", () -> !MainWindow.progress_bar_stop);
		MainWindow.stopProgressBar();
	}

	@Test
	public void markerComesBackInTheTrace() throws Exception {
		startLive();
		Ui.click("Marker");
		// The pattern expects today's day and month in the dd-MM__ form the decoder prints after
		// Date.
		String today = new SimpleDateFormat("dd-MM__").format(new Date());
		Ui.waitFor("marker", () -> Ui.log().matches("(?s).*Marker : \\d\\d Session Id : \\d\\d Date : " + today + ".*"));
		stop();
	}

	@Test
	public void clockSetsTheMrmClockToThePcTime() throws Exception {
		byte[] old = Library.STMA_SEND_HOST_HORODATE.clone();
		// Bytes 7 to 9 are the first three date parameters, and the checksum at length - 2 must be
		// recomputed after changing them.
		old[7] = 0x01; // 2001
		old[8] = 0x01;
		old[9] = 0x01;
		old[old.length - 2] = (byte) BasicFunctions.stmaCheksum(old);
		Mrm.request(old);
		mode(Library.modeNameLiveTracing);
		Ui.click("Clock");
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		Mrm.await("MRM clock", () -> {
			int[] r = Mrm.info();
			// Each reply byte is printed as two hex digits and compared with a decimal yyMMdd, so
			// the MRM is expected to report BCD digits: byte 0x12 reads as "12".
			return String.format("%02x%02x%02x", r[19], r[20], r[21]).equals(today);
		});
	}

	static void press(JFrame frame, String text) throws Exception {
		// invokeAndWait means the click has already run when press returns, unlike Ui.click.
		SwingUtilities.invokeAndWait(() -> Ui.find(frame, javax.swing.AbstractButton.class, b -> text.equals(b.getText())).doClick());
	}

	@Test
	public void filterReadsAndWritesTheMrmMask() throws Exception {
		byte[] set = Library.STMA_SET_TRACE_FILTER.clone();
		// 0x10 | 0x02 = 0x12, followed by a new checksum.
		set[7] = Library.MSK_FILTER_AT | Library.MSK_FILTER_RR;
		set[set.length - 2] = (byte) BasicFunctions.stmaCheksum(set);
		Mrm.request(set);
		JFrame filter = Ui.window("Filter", "Filter");
		press(filter, "Read");
		Ui.waitFor("mask read", () -> Ui.find(filter, JRadioButton.class, b -> "AT".equals(b.getText())).isSelected());
		assertTrue(Ui.find(filter, JRadioButton.class, b -> "RR report".equals(b.getText())).isSelected());
		assertFalse(Ui.find(filter, JRadioButton.class, b -> "L1 report".equals(b.getText())).isSelected());

		// Unticking RR before Write must leave only 0x10 in reply byte 25.
		press(filter, "RR report");
		press(filter, "Write");
		Mrm.await("mask written", () -> Mrm.info()[25] == Library.MSK_FILTER_AT);
		filter.dispose();
		try { // only the ticked types are traced
			Ui.click("Clean");
			startLive();
			Ui.waitFor("AT text", () -> Ui.log().contains("AT+CSQ"));
			assertFalse(Ui.log().contains("Serving Cell:"));
		} finally {
			// 0x1F has all five filter bits set.
			set[7] = 0x1F; // the stand-in's start value: every type
			set[set.length - 2] = (byte) BasicFunctions.stmaCheksum(set);
			Mrm.request(set);
			stop();
		}
	}

	@Test
	public void bootConfigReadsAndWritesTheStartUpMode() throws Exception {
		byte[] set = Library.STMA_SET_BOOT_CONFIG.clone();
		// Mode 1 must read back as "Live" in the combo.
		set[7] = 1;
		set[set.length - 2] = (byte) BasicFunctions.stmaCheksum(set);
		Mrm.request(set);
		JFrame boot = Ui.window("Boot Configuration", "Boot Config");
		press(boot, "Read");
		JComboBox<?> combo = Ui.find(boot, JComboBox.class, c -> true);
		Ui.waitFor("boot mode read", () -> "Live".equals(combo.getSelectedItem()));
		// Combo index 2 must come back as 2 in reply byte 10 once the save is confirmed.
		SwingUtilities.invokeAndWait(() -> combo.setSelectedIndex(2));
		press(boot, "Write");
		Ui.waitForMessage("Do you want to save this boot configuration ?");
		Mrm.await("boot mode record", () -> Mrm.info()[10] == 2);
		boot.dispose();
	}
}
