/*
 * Deletes settings.ini in the working directory, starts the program, and checks that the file is
 * recreated. It also checks that, without ports, only settings and offline actions are enabled.
 */
package com.quavevel.scot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavevel.scot.Ui;
import com.quavevel.scot.library.Library;

import java.io.File;

import org.junit.Test;

public class StartTest {

	@Test
	public void startWithoutSettingsCreatesThemAndOffersOnlySettingsAndOfflineJobs() {
		// delete's result is ignored, so a missing file is fine.
		new File("settings.ini").delete();
		Ui.start();

		assertEquals(Library.toolTitle, MainWindow.frame.getTitle());
		assertTrue(new File("settings.ini").exists());
		Ui.waitForMessage("Port settings are no longer available");
		for (String usable : new String[] { "Settings", "Decode Raw File", "Clean", "Restore", "Exit" })
			assertTrue(usable, Ui.button(usable).isEnabled());
		for (String unusable : new String[] { "Start", "Stop", "Filter", "Boot Config" })
			assertFalse(unusable, Ui.button(unusable).isEnabled());
	}
}
