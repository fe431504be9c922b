/*
 * Stand-in for Sun's javax.comm, which no registry serves.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
