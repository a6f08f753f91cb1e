/*
 * Looks up localized strings from one of two sources chosen by the static itestin flag: a
 * ResourceBundle named "zh" when it is set, otherwise zh.properties from the classpath read as
 * UTF-8. setMainBundle loads the chosen source once and must run before getInternationalString,
 * which returns the key itself while that source is still null. getVersion builds a bracketed tag
 * from version status strings and image-matching switches.
 */
package com.testin.itestin.business.actions.utils;

import cn.evrorio.cv.ImageUtils;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class ResBundleHandler {

	private static Logger log = Logger
			.getLogger(ResBundleHandler.class);
	/**
	 * Loaded once by setMainBundle and never reset afterwards.
	 */
	private static ResourceBundle resourceBundle;
	
	private static boolean itestin=false;
	private static boolean zt=false;
	private static boolean swj=false;
	private static boolean privateSwj=false;
	
	public static ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public static String getInternationalString(String keyname) {
		if(isItestin()) {
			if (resourceBundle == null){
			  return keyname;
			}
			// A key missing from the bundle makes getString throw MissingResourceException, which
			// is not caught here.
			try {
			  // The bundle is read as UTF-8, so its text is encoded as UTF-8 before it is decoded
			  // as UTF-8 again, whatever the default charset.
			  return new String(resourceBundle.getString(keyname).getBytes("UTF-8"),
				      "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				log.error(e.getMessage(), e);
			}
			// Reached only when the encoding step throws; the key itself is the fallback.
			return keyname;
		} else {
			if(prop==null) return keyname;
			else{
				// Properties.getProperty returns null for a key absent from the file, so this
				// branch can return null where the bundle branch would throw.
				return prop.getProperty(keyname);
			}
		}
	}
	
	/**
	 * Loaded only when the itestin flag is false; once non-null, later setMainBundle calls leave
	 * it untouched.
	 */
	static Properties prop;

	public static  void setMainBundle() {
		if(isItestin()) {
			// The early return keeps the first loaded bundle; changing the flag afterwards makes
			// the next call load the other source.
			if(resourceBundle!=null) return;

			Locale defaultLocale = Locale.getDefault();
			String country=defaultLocale.getCountry();

			java.util.Locale currentLocale;
			if ( country.equals("CN") ) {
				currentLocale = new java.util.Locale( "zh", "CN" );
			} else {
				currentLocale = new java.util.Locale( "zh", "CN" );
			}

			resourceBundle =ResourceBundle.getBundle("zh", currentLocale);
		} else {
			if(prop!=null) return;
			// Assigned before loading, so if the stream is missing or unreadable it stays an empty
			// Properties and is not retried.
			prop=new Properties();
			try (InputStreamReader reader = new InputStreamReader(ResBundleHandler.class.getClassLoader()
						.getResourceAsStream("zh.properties"), "UTF-8")) {
				prop.load(reader);

			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}
	
	public static boolean isItestin() {
		return itestin;
	}

	public static void setItestin(boolean itestin) {
		ResBundleHandler.itestin = itestin;
	}

	public static boolean isZt() {
		return zt;
	}

	public static void setZt(boolean zt) {
		ResBundleHandler.zt = zt;
	}
	
	public static boolean isSwj() {
		return swj;
	}

	public static void setSwj(boolean swj) {
		ResBundleHandler.swj = swj;
	}
	
	
	public static boolean isPrivateSwj() {
		return privateSwj;
	}

	public static void setPrivateSwj(boolean privateSwj) {
		ResBundleHandler.privateSwj = privateSwj;
	}

   public static String getVersion(){
	   // E.g. version string V, CV3 in use, both statuses "OK" and feature matching primary gives
	   // "[cv.V|FT]".
	   return String.format("[cv.%s%s%s]", Version.getVersion(), getCVVersionInfo(), ImageUtils.useFeatureMatchPrimary ? "|FT" : "");
   } 
	
	/**
	 * Empty only when CV3 is in use and both statuses equal "OK"; otherwise both statuses appear,
	 * the one in use first, so with useCV3_0 false and both "OK" it gives "|2OK|3OK".
	 */
	private static String getCVVersionInfo() {
		return ImageUtils.useCV3_0&&Version.getCv3Status().equals("OK") && Version.getCvStatus().equals("OK") ? "" : (ImageUtils.useCV3_0 ? "|3" + Version.getCv3Status(): "" ) +
				"|2" + Version.getCvStatus() + (ImageUtils.useCV3_0 ? "": "|3" + Version.getCv3Status());
	}	
 
	
}
