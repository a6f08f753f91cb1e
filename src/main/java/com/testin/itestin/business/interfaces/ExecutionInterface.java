/*
 * Callback contract for a test run: start, step and finish notifications, screenshots, match
 * results, breakpoints, the final ExeMsg and logs. It also has calls back into the implementer for
 * a stop request, fatal info and SQL queries.
 */
package com.testin.itestin.business.interfaces;

import cn.evrorio.cv.MatchResult;

import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.entity.AmFatal;

public interface ExecutionInterface
{
	public void onTakeScreen(TestAction action);
	
	public void onNewMatchResult(MatchResult matchResult);
	
	public void onNewStep(int step, int stepCount, TestAction action);
	
	public void onStepFinished(int step, TestAction action);
	
	public void onStart();
	
	public void log(String message);
	
	public void onFinished();
	
	public void onFinalResult(ExeMsg result);
	
	public void onBreakPoint(int runMode, TestAction action);
	
	public boolean neeedStopRunning();
	
	public AmFatal getAmFatalInfo();
	
	public String dbQuery(int dbIndex, String sql);
}
