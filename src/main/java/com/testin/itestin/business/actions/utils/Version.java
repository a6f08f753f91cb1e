/*
 * Holds a version string and two status strings as static values shared process-wide; each setter
 * replaces its value for every later reader.
 */
package com.testin.itestin.business.actions.utils;

/**
 * 版本号
 */
public class Version {
	private static String version = "0316";
	private static String cv2Status = "CV_NOT_LOADED";
	private static String cv3Status = "CV3_NOK";
	
	public static String getVersion() {
		return version;
	}
	public static void setVersion(String version) {
		Version.version = version;
	}
	/**
	 * getCvStatus and setCvStatus read and write the cv2Status field.
	 */
	public static String getCvStatus() {
		return cv2Status;
	}
	public static void setCvStatus(String cvStatus) {
		Version.cv2Status = cvStatus;
	}
	
	public static String getCv3Status() {
		return cv3Status;
	}
	public static void setCv3Status(String cv3Status) {
		Version.cv3Status = cv3Status;
	}
}
