/*
 * Queries about one device: its platform, display height, DPI sizes, ports, key, state flag and
 * monkey event type. It also returns a screenshot as a BufferedImage.
 */
package com.testin.itestin.business.interfaces;

import com.testin.itestin.business.actions.utils.MDock;

import java.awt.image.BufferedImage;

public interface IDeviceInfo {

	public boolean isIOSDevice();

	public boolean isAndroidDevice();
	
	public MDock getmDock();
	
	public int getDisplayHeight();

	public int getScreenDpiWidth();

	public int getScreenDpiHeight();

	public int getMonkeyEventType();

	public boolean isStateOK();
	
	public int getUiautomatorPort();
	
	public int getHelperPort();
	
	public String getDeviceKey();
	
	public BufferedImage takeScreenShot();
}
