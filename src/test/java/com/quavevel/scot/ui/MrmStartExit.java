/*
 * Abstract JUnit base for starting the program on one link while the device already live-traces,
 * then checking the busy-device question at start, that the trace mode is saved and restored, and
 * both exit paths. A subclass's @BeforeClass calls startWhileTheMrmTraces once, so every test
 * works on the same running program and device. Each test first waits for the window to settle.
 * The static exits counter is shared by all tests and read by the exit tests to see whether the
 * program tried to leave.
 */
package com.quavevel.scot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavevel.scot.Mrm;
import com.quavevel.scot.Ui;
import com.quavevel.scot.library.Library;

import java.security.Permission;

import java.awt.event.WindowEvent;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

/** Starting with a busy MRM and a kept mode, and leaving the program: TcpStartExitTest, UsbStartExitTest. */
public abstract class MrmStartExit {

	/**
	 * Counts the System.exit calls the security manager refused. It is volatile because checkExit
	 * runs on whatever thread calls exit, while the test thread polls the count.
	 */
	static volatile int exits;

	static void startWhileTheMrmTraces(String link) throws Exception {
		Mrm.start();
		// The device is put into live tracing before the program starts, so the program finds it
		// busy and asks whether to stop it.
		Mrm.request(Library.LIVE_TRACING_START);
		Ui.settings("outputPath", Ui.outputFolder(link + "-start"), "traceMode", "Record", "device", "MRM", "link", link,
				"tracePort", "/tmp/COM2", "modemPort", "/tmp/COM1");
		// Grants every permission but turns each System.exit into a SecurityException after
		// counting it, so the program's exit path runs in full while the test JVM survives.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits++;
				throw new SecurityException("the test keeps the program");
			}
		});
		Ui.start();
	}

	@AfterClass
	public static void stopMrm() throws Exception {
		// The security manager is removed first, so later test classes in the same JVM can exit
		// normally.
		System.setSecurityManager(null);
		Mrm.stop();
	}

	@Test
	public void busyMrmAtStartIsStoppedOnYes() throws Exception {
		Ui.waitForMessage("MRM OT Operation is running, do you want to stop it?");
		Mrm.await("stopped MRM", () -> Mrm.mode() == 0);
	}

	static String savedMode() throws Exception {
		return Ui.saved().getProperty("traceMode");
	}

	@Test
	public void modeIsRestoredFromSettingsAndKeptThere() throws Exception {
		Ui.waitFor("ready", () -> Ui.enabled("Record"));
		assertTrue(Ui.find(JRadioButton.class, b -> Library.modeNamePerformRecord.equals(b.getText())).isSelected());
		Ui.click(Library.modeNameDumpFromMRM);
		Ui.waitFor("download button", () -> Ui.find(javax.swing.JButton.class, b -> "Download".equals(b.getText())) != null);
		// The saved mode is already "Dump" once the Download button shows, so a mode change writes
		// the settings at once, not only on exit.
		assertEquals("Dump", savedMode());
		Ui.click(Library.modeNamePerformRecord);
		Ui.waitFor("record button", () -> Ui.find(javax.swing.JButton.class, b -> "Record".equals(b.getText())) != null);
		assertEquals("Record", savedMode());
	}

	@Test
	public void exitWhileRecordingAsksAndStopsTheRecording() throws Exception {
		Ui.waitFor("ready", () -> Ui.enabled("Record"));
		Ui.click("Record");
		Ui.waitFor("recording", () -> Ui.enabled("Stop"));
		assertEquals(2, Mrm.mode());
		// The count is taken before the close, so the wait below passes only on a new exit
		// attempt.
		int before = exits;
		// File > Exit is not offered while recording: the user closes the window
		SwingUtilities.invokeLater(() -> MainWindow.frame.dispatchEvent(new WindowEvent(MainWindow.frame, WindowEvent.WINDOW_CLOSING)));
		Ui.waitForMessage("Do you want to stop recording?");
		Ui.waitFor("exit", () -> exits > before);
		Mrm.await("stopped recording", () -> Mrm.mode() == 0);
	}

	@Test
	public void exitWhenIdleSendsTheStopRequestAndLeaves() throws Exception {
		Ui.waitFor("ready", () -> MrmJobs.settled() && Ui.enabled("Record"));
		Mrm.request(Library.LIVE_TRACING_START); // traces without the program knowing it
		int before = exits;
		Ui.click("Exit");
		Ui.waitFor("exit", () -> exits > before);
		// The device was started behind the program's back, so reaching mode 0 proves that Exit
		// sends a stop request even when the program thinks it is idle.
		Mrm.await("stop request", () -> Mrm.mode() == 0);
	}
}
