/*
 * Keeps application settings as key/value pairs in settings.ini in the working directory, using
 * java.util.Properties. Every getter reopens and parses the file to return one key, so it sees the
 * latest saved value. Every setter reloads the whole file, changes one key and rewrites it,
 * keeping the other keys. iniFileAvailable is meant to run first: it creates and seeds a missing
 * file and checks that it can be read and written. Getters and setters pass I/O errors on to the
 * caller.
 */
package com.quavevel.scot.functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Class ProfileHandler is used to handle all settings and preferences
 * Contains getter and setter methods for default data
 * @see Properties
 */
public class ProfileHandler {

	/**
	 * Hold the values from the most recent getter calls; they are overwritten on each read and
	 * never consulted in place of the file.
	 */
	private static String modemPort;
	private static String tracePort;
	private static String traceMode;
	private static String outputPath;
	private static String device;
	private static String link;
	private static String debug_level;
	
	/**
	 * Returns null when the key is absent, as every getter here does; a missing file throws
	 * instead.
	 */
	public static String getLink() throws Exception {
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
		link = prop.getProperty("link");
		is.close();                                   
		return link;
	}
	
	public static String getModemPort() throws Exception {
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
		modemPort = prop.getProperty("modemPort");
		is.close();                                   
		return modemPort;
	}
	
	public static String getTracePort() throws Exception {
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
		tracePort = prop.getProperty("tracePort");
		is.close();                                   
		return tracePort;
	}
	
	public static String getOutputPath() throws Exception {
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
		outputPath = prop.getProperty("outputPath");
		is.close();                                   
		return outputPath;
	}
	
	public static String getTraceMode() throws Exception {
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
		traceMode = prop.getProperty("traceMode");
		is.close();                                   
		return traceMode;
	}
	
	public static String getDevice() throws Exception {
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
		device = prop.getProperty("device");
		is.close();                                   
		return device;
	}
	
	/**
	 * Reads the key debug, which iniFileAvailable does not seed, so a freshly created file yields
	 * null here.
	 */
	public static String getDebugLevel() throws Exception {
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
		debug_level = prop.getProperty("debug");
		is.close();                                   
		return debug_level;
	}
	
	/**
	 * Returns true only when the file exists (or was just created) and is both readable and
	 * writable; otherwise the reason is logged and false is returned. A new file gets empty values
	 * for output path, ports, device and link, and Live as the trace mode. Each setter call
	 * rewrites the file, so seeding takes six read-write cycles.
	 */
	public static boolean iniFileAvailable() {                                            
		try {
			File file = new File("settings.ini");
			if (!file.exists()) {
				file.createNewFile();
				setOutputPath("");
				setTraceMode("Live");
				setTracePort("");
				setModemPort("");
                                setDevice("");
				setLink("");
			}
			if (!file.canRead()) {
				throw new IOException("File Not Readable\n");
			}
			if (!file.canWrite()) {
				throw new IOException("File Not Writable\n");
			}
			return true;
		} catch (Exception e) {
                    BasicFunctions.DebugInfo(e.getMessage()+"\n");
		}
		return false;
	}
	
	/**
	 * The input stream is closed before the FileOutputStream opens, because opening it truncates
	 * the file; store then writes every loaded key back under a settings.ini comment header. The
	 * other setters follow the same pattern.
	 */
	public static void setLink(String link) throws Exception {                                            
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
                is.close();
		// Properties rejects a null value, so passing null makes put throw before the file is
		// rewritten.
		prop.put("link", link);
		OutputStream os = new FileOutputStream("settings.ini");
		prop.store(os, "settings.ini");		
		os.close();
	}
	
	public static void setModemPort(String portname) throws Exception {                                            
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
                is.close();
		prop.put("modemPort", portname);
		OutputStream os = new FileOutputStream("settings.ini");
		prop.store(os, "settings.ini");		
		os.close();
	}
	
	public static void setOutputPath(String path) throws Exception {                                              
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
                is.close();
		prop.put("outputPath", path);
		OutputStream os = new FileOutputStream("settings.ini");
		prop.store(os, "settings.ini");
		os.close();
	}
	
	public static void setTraceMode(String mode) throws Exception {                                             
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
                is.close();
		prop.put("traceMode", mode);
		OutputStream os = new FileOutputStream("settings.ini");
		prop.store(os, "settings.ini");
		os.close();
	}
	
	public static void setTracePort(String portname) throws Exception {
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
                is.close();
		prop.put("tracePort", portname);
		OutputStream os = new FileOutputStream("settings.ini");
		prop.store(os, "settings.ini");
		os.close();
	}
	
	public static void setDevice(String device) throws Exception {
		InputStream is = new FileInputStream("settings.ini");
		Properties prop = new Properties();
		prop.load(is);
                is.close();
		prop.put("device", device);
		OutputStream os = new FileOutputStream("settings.ini");
		prop.store(os, "settings.ini");
		os.close();
	}
}
