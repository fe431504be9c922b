package com.quavevel.scot.ui;

import org.junit.BeforeClass;

/** Busy MRM at start, kept mode and exit over the USB link. */
public class UsbStartExitTest extends MrmStartExit {

	@BeforeClass
	public static void start() throws Exception {
		startWhileTheMrmTraces("USB");
	}
}
