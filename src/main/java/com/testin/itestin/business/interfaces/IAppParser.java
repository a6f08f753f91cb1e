/*
 * Parses an app into an ApplicationInfo and exposes the app's path.
 */
package com.testin.itestin.business.interfaces;

import com.testin.itestin.business.entity.ApplicationInfo;

public interface IAppParser
{
	public ApplicationInfo parseApp();
	
	public String getAppPath();
}
