/*
 * Stand-in for Sun's javax.comm, which no registry serves: only the members that
 * SerialPortHandler calls, each handing on to gnu.io of nrjavaserial.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.concurrent.ConcurrentHashMap;

public class SerialPort {

	public static final int PARITY_NONE = gnu.io.SerialPort.PARITY_NONE;

	/** Ports whose close was handed to another thread, by name. */
	static final Map<String, Thread> closing = new ConcurrentHashMap<String, Thread>();

	private final gnu.io.SerialPort port;
	private volatile Thread eventThread;

	SerialPort(gnu.io.SerialPort port) {
		this.port = port;
	}

	public String getName() {
		return port.getName();
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}

	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		try {
			port.setSerialPortParams(baudrate, dataBits, stopBits, parity);
		} catch (gnu.io.UnsupportedCommOperationException e) {
			throw new UnsupportedCommOperationException(e.getMessage());
		}
	}

	public void addEventListener(final SerialPortEventListener listener) throws TooManyListenersException {
		port.addEventListener(new gnu.io.SerialPortEventListener() {
			public void serialEvent(gnu.io.SerialPortEvent event) {
				eventThread = Thread.currentThread();
				listener.serialEvent(new SerialPortEvent(SerialPort.this, event.getEventType()));
			}
		});
	}

	public void removeEventListener() {
		port.removeEventListener();
	}

	public void notifyOnDataAvailable(boolean enable) {
		port.notifyOnDataAvailable(enable);
	}

	public void close() {
		if (Thread.currentThread() == eventThread) {
			// gnu.io cannot close a port from its own event thread: close it once the event is handled,
			// before the port is looked up again
			Thread t = new Thread(port::close);
			closing.put(port.getName(), t);
			t.start();
		} else {
			port.close();
		}
	}
}
