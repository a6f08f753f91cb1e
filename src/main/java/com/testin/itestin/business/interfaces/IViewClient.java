/*
 * Runs a command with a retry flag and timeout, returning an ExeMsg.
 */
package com.testin.itestin.business.interfaces;

import com.testin.itestin.business.actions.utils.ExeMsg;

public interface IViewClient
{
	public ExeMsg runCommand(String command, boolean retry, int timeout);
}
