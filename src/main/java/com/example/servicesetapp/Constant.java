/*
 * Static, process-wide fields that hold the settings screen's current choices until confirm writes
 * them.
 */
package com.example.servicesetapp;

/**
 * The settings screen's current choices, copied into the config row on confirm.
 */
public class Constant {
	public static String appName;
	public static String appLabel;
	public static boolean bootUpStart;
	public static boolean protectStart;
	public static String protectStartTime;
	/**
	 * Spinner position matching protectStartTime; a stored "2" reselects position 2 on the next
	 * launch.
	 */
	public static String protectTimeId;
	public static String bootUpTime;
	public static String bootUpTimeID;
	public static boolean showSusWindow;
	public static boolean contentUseDefault;
	public static String susWindowDiyContent;
}
