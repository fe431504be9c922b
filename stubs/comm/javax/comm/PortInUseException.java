/*
 * Stand-in for Sun's javax.comm, which no registry serves.
 */
package javax.comm;

public class PortInUseException extends Exception {

	public PortInUseException(String message) {
		super(message);
	}
}
