/*
 * Loads Swing icons from PNG resources located beside this class on the classpath, looked up by
 * base name.
 */
package com.quavevel.scot.icons;

import java.net.URL;

import javax.swing.ImageIcon;

public class CustomIcons {

	public CustomIcons() {}

	public static ImageIcon getImageIcon(String iconName) {
		URL imgURL = CustomIcons.class.getResource(iconName+".png");
		ImageIcon icon = new ImageIcon(imgURL);
		return icon;
	}
}
