package com.quavevel.scot;

import com.quavevel.scot.library.Library;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Runs the MRM stand-in of stubs/mrm as a user does, and asks it for its state. */
public class Mrm {

	static Process process;

	public static void start() throws Exception {
		String base = System.getProperty("basedir");
		File log = new File("mrm.log");
		process = new ProcessBuilder("java", base + "/stubs/mrm/MrmDevice.java", base + "/stubs/mrm/sample.bin")
				.redirectErrorStream(true).redirectOutput(log).start();
		Ui.waitFor("the MRM stand-in", () -> {
			try {
				return new String(Files.readAllBytes(Paths.get("mrm.log"))).contains("ready");
			} catch (Exception e) {
				return false;
			}
		});
	}

	public static void stop() throws Exception {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}

	/** Sends one request on port 9998 and returns the reply. */
	public static byte[] request(byte[] frame) throws Exception {
		try (Socket s = new Socket("127.0.0.1", 9998)) {
			s.getOutputStream().write(frame);
			InputStream in = s.getInputStream();
			byte[] head = in.readNBytes(2);
			// A reply is LEN + 4 bytes: the start byte, LEN, the LEN bytes, the checksum and 0x03.
			// LEN 5 therefore gives 9 bytes.
			byte[] reply = new byte[(head[1] & 0xFF) + 4];
			System.arraycopy(head, 0, reply, 0, 2);
			in.readNBytes(reply, 2, reply.length - 2);
			return reply;
		}
	}

	/** GET_TRACE_INFO: the reply's bytes, unsigned. */
	public static int[] info() throws Exception {
		byte[] r = request(Library.GET_TRACE_INFO);
		int[] u = new int[r.length];
		for (int i = 0; i < r.length; i++)
			u[i] = r[i] & 0xFF;
		return u;
	}

	public interface Check {
		boolean holds() throws Exception;
	}

	/** Waits until the stand-in's state satisfies the check. */
	public static void await(String what, Check check) {
		Ui.waitFor(what, () -> {
			try {
				return check.holds();
			} catch (Exception e) {
				return false;
			}
		});
	}

	public static int mode() throws Exception {
		return info()[9];
	}

	public static long recordSize() throws Exception {
		int[] r = info();
		// Reply bytes 11 to 14 are read big-endian: 00 00 01 00 gives 256. The long cast keeps a
		// top byte of 0x80 or more from making the sum negative.
		return ((long) r[11] << 24) + (r[12] << 16) + (r[13] << 8) + r[14];
	}
}
