/*
 * Stand-in for Sun's javax.comm, which no registry serves.
 */
package javax.comm;

public class NoSuchPortException extends Exception {

	public NoSuchPortException(String message) {
		super(message);
	}
}
