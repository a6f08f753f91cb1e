/*
 * Receives start and end events for named performance points with timestamps. The end event also
 * carries an extras string.
 */
package com.testin.itestin.business.interfaces;

public interface IPerfPointListener
{
	public void onPerfStartPoint(String pointName, String pointTitle, long startTime);
	
	public void onPerfEndPoint(String pointName, String pointTitle, long endTime, String extras);
}
