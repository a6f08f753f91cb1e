/*
 * Holds three process-wide settings in static fields with plain getters and setters; the strings
 * start empty and TV mode starts false, and a set by any caller is seen by every later reader.
 */
package com.testin.itestin.business.actions.utils;

public class GlobalSet {
	
	private static String sembalance="";
	private static String timeOut="";
	private static boolean isTvMode=false;
	
	public static String getSembalance() {
		return sembalance;
	}
	public static void setSembalance(String sem) {
		GlobalSet.sembalance = sem;
	}
	public static String getTimeOut() {
		return timeOut;
	}
	public static void setTimeOut(String timeout) {
		GlobalSet.timeOut = timeout;
	}
	
	public static boolean isTvMode() {
		return isTvMode;
	}
	public static void setIsTvMode(boolean isTvMode) {
		GlobalSet.isTvMode = isTvMode;
	}
}
