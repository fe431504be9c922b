/*
 * Stand-in for Sun's javax.comm, which no registry serves: only the members that
 * SerialPortHandler calls, each handing on to gnu.io of nrjavaserial.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {

	private final gnu.io.CommPortIdentifier id;

	private CommPortIdentifier(gnu.io.CommPortIdentifier id) {
		this.id = id;
	}

	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
		Enumeration<?> en = gnu.io.CommPortIdentifier.getPortIdentifiers();
		while (en.hasMoreElements()) {
			ports.add(new CommPortIdentifier((gnu.io.CommPortIdentifier) en.nextElement()));
		}
		return ports.elements();
	}

	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		// Unlike javax.comm, this stub first waits for a close that SerialPort handed to another
		// thread for this name, and turns an interrupt into NoSuchPortException.
		Thread closing = SerialPort.closing.remove(portName);
		try {
			if (closing != null)
				closing.join();
			return new CommPortIdentifier(gnu.io.CommPortIdentifier.getPortIdentifier(portName));
		} catch (gnu.io.NoSuchPortException | InterruptedException e) {
			throw new NoSuchPortException(portName);
		}
	}

	public String getName() {
		return id.getName();
	}

	public SerialPort open(String owner, int timeout) throws PortInUseException {
		try {
			return new SerialPort((gnu.io.SerialPort) id.open(owner, timeout));
		} catch (gnu.io.PortInUseException e) {
			throw new PortInUseException(id.getName() + " in use by " + id.getCurrentOwner());
		}
	}
}
