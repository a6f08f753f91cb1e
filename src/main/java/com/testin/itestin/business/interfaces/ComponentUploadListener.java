/*
 * Callback that receives the id string of an uploaded component.
 */
package com.testin.itestin.business.interfaces;

public interface ComponentUploadListener
{
	public void onUploadComponent(String componentId);
}
