/*
 * Starts the program once on TCP in live mode with the device running, then drives starts that
 * fail. The failures are a device already recording, a peer that answers nonsense, and no device
 * at all. After each failure the program must show the message and become ready again. @Before
 * waits for readiness, and tests that stop the device start it again in finally so later tests
 * find it.
 */
package com.quavevel.scot.ui;

import com.quavevel.scot.Mrm;
import com.quavevel.scot.Ui;
import com.quavevel.scot.library.Library;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The error paths of a start over TCP: no device, a refusing device, a garbled reply. */
public class TcpErrorsTest {

	@BeforeClass
	public static void startOnTcp() throws Exception {
		Mrm.start();
		Ui.settings("outputPath", Ui.outputFolder("tcp-errors"), "traceMode", "Live", "device", "MRM", "link", "TCP",
				"tracePort", "", "modemPort", "");
		Ui.start();
	}

	@AfterClass
	public static void stopMrm() throws Exception {
		Mrm.stop();
	}

	@Before
	public void ready() {
		// Runs before each test, so a test never clicks Start while a previous run is still going.
		Ui.waitFor("ready", () -> !MainWindow.isStateRunning() && Ui.enabled("Start"));
	}

	static void startAndExpect(String message) {
		Ui.click("Start");
		Ui.waitForMessage(message);
		Ui.waitFor("ready again", () -> Ui.enabled("Start") && !MainWindow.isStateRunning());
	}

	@Test
	public void aStatusFromTheMrmIsShownAndTheWindowIsReadyAgain() throws Exception {
		// The device is made to record first, so the program's own start is refused by it.
		Mrm.request(Library.TRACE_RECORD_START);
		try {
			startAndExpect(Library.SameModeStringError);
		} finally {
			// Done in finally so the next test does not find the device still recording, even if
			// the message never came.
			Mrm.request(Library.LIVE_TRACING_STOP);
		}
	}

	@Test
	public void aGarbledReplyIsAnUnknownStatus() throws Exception {
		// The device is stopped so the fake peer below can take its ports.
		Mrm.stop();
		InetAddress local = InetAddress.getByName("127.0.0.1");
		// The same two local ports the device uses: 9998 for requests, 9999 for the trace stream.
		// Closing both sockets at the end makes the accept loops throw and end.
		try (ServerSocket requests = new ServerSocket(9998, 5, local); ServerSocket traces = new ServerSocket(9999, 5, local)) {
			Thread fake = new Thread(() -> {
				try {
					while (true) {
						try (Socket s = requests.accept()) {
							// Reads at most 64 bytes of each request and answers every one with
							// the same fixed nine bytes.
							s.getInputStream().read(new byte[64]);
							s.getOutputStream().write(new byte[] { 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 0x55 });
						}
					}
				} catch (Exception closed) {
				}
			});
			fake.start();
			// Accepts trace connections and never writes, so the program can open its trace link.
			new Thread(() -> {
				try {
					while (true)
						traces.accept();
				} catch (Exception closed) {
				}
			}).start();
			startAndExpect("Unknow Status");
		} finally {
			Mrm.start();
		}
	}

	@Test
	public void aRefusedConnectionIsAConnectionError() throws Exception {
		Mrm.stop();
		try {
			// Record mode is used here, with nothing listening, so the connection is refused.
			Ui.click(Library.modeNamePerformRecord);
			Ui.waitFor("record mode", () -> Ui.enabled("Record"));
			Ui.click("Record");
			Ui.waitForMessage("Connection Error");
			Ui.waitFor("ready again", () -> Ui.enabled("Record") && !MainWindow.isStateRunning());
		} finally {
			// Live mode is restored so the next test's readiness check on Start can pass.
			Ui.click(Library.modeNameLiveTracing);
			Mrm.start();
		}
	}
}
