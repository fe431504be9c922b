package com.quavevel.scot.ui;

import org.junit.BeforeClass;

/** The MRM jobs over the USB link. */
public class UsbJobsTest extends MrmJobs {

	@BeforeClass
	public static void start() throws Exception {
		startOn("USB");
	}
}
