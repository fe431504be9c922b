/*
 * File-chooser filter showing directories and binary files: type 1 allows .bin and .BIN, any other
 * type also .raw.
 */
package com.quavevel.scot.library;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class RawFileFilter extends FileFilter {

	int type = 0;
	
	public RawFileFilter(int fileStringType) {
		super();
		type = fileStringType;
	}
	
	@Override
	public boolean accept(File file) {
		// Directories always pass so the user can browse into them.
		if(file.isDirectory())
			return true;
		if(type == 1) {
			if(file.getName().endsWith(".BIN") || file.getName().endsWith(".bin"))		
				return true;
		} else {
			if(file.getName().endsWith(".BIN") || file.getName().endsWith(".bin") || file.getName().endsWith(".raw"))		
				return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		if(type == 1)
			return "*.bin,*.BIN";
		else
			return "*.bin,*.BIN,*.raw";
	}

}
