/*
 * Stand-in for Sun's javax.comm, which no registry serves: the event that
 * SerialPort hands on from gnu.io of nrjavaserial.
 */
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {

	public static final int DATA_AVAILABLE = gnu.io.SerialPortEvent.DATA_AVAILABLE;

	private final int eventType;

	public SerialPortEvent(SerialPort source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
