package com.quavevel.scot.ui;

import org.junit.BeforeClass;

/** The MRM jobs over the TCP link. */
public class TcpJobsTest extends MrmJobs {

	@BeforeClass
	public static void start() throws Exception {
		startOn("TCP");
	}
}
