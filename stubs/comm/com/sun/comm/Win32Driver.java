/*
 * Stand-in for Sun's com.sun.comm.Win32Driver (javax.comm for Windows), which no registry serves.
 * The serial ports are reached through gnu.io (nrjavaserial), see javax.comm here: there is no
 * Windows driver to load, so initialize() has nothing to do.
 */
package com.sun.comm;

public class Win32Driver {

	public void initialize() {
	}
}
