/*
 * MRM stand-in: the GSM-R mobile radio module is a device that cannot be had here.
 * A plain one that does what the commands ask, as the shared PROTOCOL.md fixes the frames:
 * it keeps trace mode, boot mode, filter mask, clock, record memory and a marker counter,
 * answers each STMA request, replays the frames of a trace file to the trace link while live
 * tracing, appends them to its record memory while recording and sends the memory back on transfer.
 *
 * Links: TCP on 127.0.0.1, requests on port 9998 (one per connection), trace stream on 9999;
 * serial through two socat pseudo-terminal pairs, the program's ends /tmp/COM1 (modem port)
 * and /tmp/COM2 (trace port), when socat is installed.
 *
 * Run: java stubs/mrm/MrmDevice.java [trace.bin]   (default stubs/mrm/sample.bin)
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MrmDevice {

	static final int CAPACITY = 9437184;
	static final int OK = 0, BAD_FRAME = 1, BAD_STATE = 3, SAME_MODE = 4, MEMORY_FULL = 5, MEMORY_EMPTY = 6;
	static final String VERSION = "MRM-SIM 1.0";

	final List<byte[]> frames = new ArrayList<>();
	int traceMode; // 0 none, 1 live tracing, 2 recording, 3 record transfer
	int bootMode;
	int filter = 0x1F; // every filterable type traced
	int markers;
	int session;
	long clockOffset; // MRM clock minus PC clock, in ms
	final ByteArrayOutputStream memory = new ByteArrayOutputStream();
	final long born = System.currentTimeMillis();

	/** Where the stream of the current session goes: the link its start request came from. */
	Link sessionLink;

	interface Link {
		void trace(byte[] data);
	}

	final List<OutputStream> tcpTraceClients = new CopyOnWriteArrayList<>();
	final Link tcp = data -> {
		for (OutputStream out : tcpTraceClients) {
			try {
				out.write(data);
				out.flush();
			} catch (IOException e) {
				tcpTraceClients.remove(out);
			}
		}
	};

	public static void main(String[] args) throws Exception {
		String file = args.length > 0 ? args[0] : "stubs/mrm/sample.bin";
		MrmDevice mrm = new MrmDevice(Files.readAllBytes(Paths.get(file)));
		mrm.serveTcp();
		mrm.serveSerial();
		System.out.println("MRM stand-in ready: TCP 127.0.0.1:9998/9999, " + mrm.frames.size() + " frames from " + file);
		mrm.stream();
	}

	MrmDevice(byte[] trace) {
		for (int i = 0; i + 6 <= trace.length;) {
			int n = ((trace[i + 2] & 0x7F) << 8) + (trace[i + 3] & 0xFF);
			if (trace[i] == 0x02 && trace[i + 1] == (byte) 0x90 && i + n + 6 <= trace.length) {
				byte[] f = new byte[n + 6];
				System.arraycopy(trace, i, f, 0, f.length);
				frames.add(f);
				i += f.length;
			} else {
				i++;
			}
		}
	}

	/** Live tracing and recording: the trace file's frames in a loop, one about every 100 ms. */
	void stream() throws InterruptedException {
		int next = 0;
		while (true) {
			Thread.sleep(100);
			synchronized (this) {
				if ((traceMode == 1 || traceMode == 2) && !frames.isEmpty()) {
					byte[] f = frames.get(next++ % frames.size()).clone();
					if (!filtered(f[5] & 0xFF))
						emit(stamp(f));
				}
			}
		}
	}

	boolean filtered(int typeByte) {
		int type = typeByte >> 5, sub = typeByte & 0x1F;
		int bit = 0;
		if (type == 0)
			bit = sub <= 2 ? 0x01 : sub <= 5 ? 0x02 : 0x04;
		else if (type == 1)
			bit = 0x08;
		else if (type == 4)
			bit = 0x10;
		return (filter & bit) == 0 && bit != 0;
	}

	/** A frame goes to the trace link while live, into the memory while recording. */
	void emit(byte[] f) {
		if (traceMode == 1) {
			sessionLink.trace(f);
		} else if (traceMode == 2) {
			if (memory.size() + f.length > CAPACITY)
				traceMode = 0;
			else
				memory.write(f, 0, f.length);
		}
	}

	/** Sets the frame counter (4.615 ms units) and the checksum. */
	byte[] stamp(byte[] f) {
		long count = (long) ((System.currentTimeMillis() - born) / 4.615);
		f[6] = (byte) (count >> 16);
		f[7] = (byte) (count >> 8);
		f[8] = (byte) count;
		f[f.length - 2] = 0;
		for (int i = 0; i < f.length - 2; i++)
			f[f.length - 2] ^= f[i];
		return f;
	}

	/** Answers one STMA request; the same handling for both links. */
	synchronized byte[] handle(byte[] req, Link link) {
		int n = req.length;
		int chk = 0;
		for (int i = 0; i < n - 2; i++)
			chk ^= req[i] & 0xFF;
		if (n < 9 || req[0] != 0x02 || req[n - 1] != 0x03 || (req[1] & 0xFF) != n - 4 || req[3] != 0x10
				|| req[4] != 0x00 || req[5] != 0x36 || (req[n - 2] & 0xFF) != chk)
			return reply(BAD_FRAME);
		switch (req[6]) {
		case 0x01:
			return traceInfo();
		case 0x02:
		case 0x04:
			if (traceMode != 0)
				return reply(SAME_MODE);
			if (req[6] == 0x04 && memory.size() >= CAPACITY)
				return reply(MEMORY_FULL);
			traceMode = req[6] == 0x02 ? 1 : 2;
			sessionLink = link;
			session++;
			return reply(OK);
		case 0x03:
			if (traceMode == 1 || traceMode == 2)
				traceMode = 0;
			return reply(OK);
		case 0x05:
			if (memory.size() == 0)
				return reply(MEMORY_EMPTY);
			if (traceMode != 0)
				return reply(SAME_MODE);
			traceMode = 3;
			transfer(memory.toByteArray(), link);
			return reply(OK);
		case 0x06:
			if (traceMode != 0)
				return reply(BAD_STATE);
			memory.reset();
			return reply(OK);
		case 0x07:
			if (traceMode == 1 || traceMode == 2)
				emit(stamp(marker()));
			return reply(OK);
		case 0x08:
		case 0x09:
			if (n != 10)
				return reply(BAD_FRAME);
			if (req[6] == 0x08)
				filter = req[7] & 0xFF;
			else
				bootMode = req[7] & 0xFF;
			return reply(OK);
		case 0x0A:
			if (n != 15)
				return reply(BAD_FRAME);
			StringBuilder bcd = new StringBuilder();
			for (int i = 7; i < 13; i++)
				bcd.append(String.format("%02x", req[i] & 0xFF));
			try {
				clockOffset = new SimpleDateFormat("yyMMddHHmmss").parse(bcd.toString()).getTime() - System.currentTimeMillis();
			} catch (Exception e) {
				return reply(BAD_FRAME);
			}
			return reply(OK);
		case 0x10:
			byte[] text = VERSION.getBytes();
			byte[] v = new byte[text.length + 8];
			System.arraycopy(text, 0, v, 6, text.length);
			return frame(v, text.length + 4, 0x37);
		case 0x11:
		case 0x12:
			return reply(OK);
		default:
			return reply(BAD_FRAME);
		}
	}

	byte[] reply(int status) {
		byte[] r = new byte[9];
		r[6] = (byte) status;
		return frame(r, 5, 0x37);
	}

	byte[] traceInfo() {
		byte[] r = new byte[29];
		r[7] = 0x01;
		r[9] = (byte) traceMode;
		r[10] = (byte) bootMode;
		put32(r, 11, memory.size());
		put32(r, 15, CAPACITY);
		Calendar c = clock();
		int[] time = { c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
		for (int i = 0; i < 6; i++)
			r[19 + i] = (byte) ((time[i] / 10 << 4) | time[i] % 10);
		r[25] = (byte) filter;
		return frame(r, 25, 0x37);
	}

	/** MARKER: type 3, subtype 2; session id, 0x80 | day, month, hours, minutes, seconds, marker index. */
	byte[] marker() {
		Calendar c = clock();
		int[] p = { session, 0x80 | c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE), c.get(Calendar.SECOND), ++markers };
		byte[] f = new byte[p.length + 11];
		f[0] = 0x02;
		f[1] = (byte) 0x90;
		f[3] = (byte) (p.length + 5);
		f[4] = 0x12;
		f[5] = 0x62;
		for (int i = 0; i < p.length; i++)
			f[9 + i] = (byte) p[i];
		f[f.length - 1] = 0x03;
		return f;
	}

	Calendar clock() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis() + clockOffset));
		return c;
	}

	static void put32(byte[] b, int at, int value) {
		for (int i = 0; i < 4; i++)
			b[at + i] = (byte) (value >> (24 - 8 * i));
	}

	/** 02 LEN 00 10 01 MSG ... CHK 03 around the bytes already placed from index 6. */
	static byte[] frame(byte[] r, int len, int msg) {
		r[0] = 0x02;
		r[1] = (byte) len;
		r[3] = 0x10;
		r[4] = 0x01;
		r[5] = (byte) msg;
		for (int i = 0; i < r.length - 2; i++)
			r[r.length - 2] ^= r[i];
		r[r.length - 1] = 0x03;
		return r;
	}

	/** The record memory back to the trace link, in paced chunks, then back to mode 0. */
	void transfer(byte[] data, Link link) {
		new Thread(() -> {
			try {
				Thread.sleep(300);
				for (int i = 0; i < data.length; i += 4096) {
					byte[] chunk = new byte[Math.min(4096, data.length - i)];
					System.arraycopy(data, i, chunk, 0, chunk.length);
					link.trace(chunk);
					Thread.sleep(50);
				}
			} catch (InterruptedException e) {
				return;
			}
			synchronized (this) {
				traceMode = 0;
			}
		}).start();
	}

	void serveTcp() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		ServerSocket requests = new ServerSocket(9998, 50, local);
		ServerSocket traces = new ServerSocket(9999, 50, local);
		daemon(() -> {
			while (true) {
				Socket s = requests.accept();
				daemon(() -> {
					try (Socket client = s) {
						InputStream in = client.getInputStream();
						byte[] head = in.readNBytes(2);
						if (head.length < 2)
							return;
						byte[] req = new byte[(head[1] & 0xFF) + 4];
						System.arraycopy(head, 0, req, 0, 2);
						in.readNBytes(req, 2, req.length - 2);
						client.getOutputStream().write(handle(req, tcp));
					}
				});
			}
		});
		daemon(() -> {
			while (true) {
				Socket s = traces.accept();
				OutputStream out = s.getOutputStream();
				tcpTraceClients.add(out);
				daemon(() -> {
					try (Socket client = s) {
						while (client.getInputStream().read() != -1)
							;
					} finally {
						tcpTraceClients.remove(out);
					}
				});
			}
		});
	}

	/** Two socat pty pairs; both ends of each are held open for the stand-in's whole life. */
	void serveSerial() throws Exception {
		List<Process> socats = new ArrayList<>();
		String[][] pairs = { { "/tmp/COM1", "/tmp/mrm-modem" }, { "/tmp/COM2", "/tmp/mrm-trace" } };
		try {
			for (String[] pair : pairs) {
				new File(pair[0]).delete();
				new File(pair[1]).delete();
				socats.add(new ProcessBuilder("socat", "pty,raw,echo=0,link=" + pair[0], "pty,raw,echo=0,link=" + pair[1])
						.inheritIO().start());
			}
		} catch (IOException e) {
			System.out.println("socat not found: no serial link");
			return;
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> socats.forEach(Process::destroy)));
		for (String[] pair : pairs)
			for (String end : pair)
				while (!new File(end).exists())
					Thread.sleep(50);
		List<Object> held = new ArrayList<>(); // the program's ends, kept referenced so they stay open
		held.add(new FileInputStream(pairs[0][0]));
		held.add(new FileInputStream(pairs[1][0]));
		InputStream modemIn = new FileInputStream(pairs[0][1]);
		OutputStream modemOut = new FileOutputStream(pairs[0][1]);
		OutputStream traceOut = new FileOutputStream(pairs[1][1]);
		ExecutorService traceWriter = Executors.newSingleThreadExecutor();
		Link serial = data -> traceWriter.execute(() -> {
			try {
				traceOut.write(data);
				traceOut.flush();
			} catch (IOException e) {
				System.out.println("trace port: " + e.getMessage());
			}
		});
		daemon(() -> {
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			byte[] buf = new byte[256];
			for (int len; (len = modemIn.read(buf)) > 0;) {
				pending.write(buf, 0, len);
				byte[] b = pending.toByteArray();
				pending.reset();
				for (int start = 0;;) {
					while (start < b.length && b[start] != 0x02)
						start++;
					int end = start + 1 < b.length ? start + (b[start + 1] & 0xFF) + 4 : Integer.MAX_VALUE;
					if (end > b.length) {
						pending.write(b, start, b.length - start);
						break;
					}
					byte[] req = new byte[end - start];
					System.arraycopy(b, start, req, 0, req.length);
					modemOut.write(handle(req, serial));
					modemOut.flush();
					start = end;
				}
			}
		});
		System.out.println("MRM stand-in serial ports: modem " + pairs[0][0] + ", trace " + pairs[1][0] + " (" + held.size() + " program ends held)");
	}

	interface Body {
		void run() throws Exception;
	}

	static void daemon(Body body) {
		Thread t = new Thread(() -> {
			try {
				body.run();
			} catch (Exception e) {
				System.out.println("MRM stand-in: " + e);
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
