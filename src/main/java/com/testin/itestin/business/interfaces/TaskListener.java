/*
 * Callback that receives a finished task's id and status strings.
 */
package com.testin.itestin.business.interfaces;

public interface TaskListener
{
	public void onTaskFinished(String taskId, String status);
}
