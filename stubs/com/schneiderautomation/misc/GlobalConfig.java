// Stand-in for the device communication library's global settings (not the vendor's code).
package com.schneiderautomation.misc;

import java.applet.Applet;

public class GlobalConfig {
	private static Applet applet;
	private static String ftpRoot = "";
	private static String language = "en";

	public static void setApplet(Applet a) { applet = a; }
	public static void setFtpRoot(String root) { ftpRoot = root == null ? "" : root; }
	public static String getFtpRoot() { return ftpRoot; }
	public static void setLanguage(String lang) { language = (lang == null || lang.length() == 0) ? "en" : lang; }
	public static String getLanguage() { return language; }
}
