/*
 * Models a pause step whose stored length is divided by 1000 for display in seconds; it is never
 * critical.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.utils.ResBundleHandler;

public class TestActionSleep extends TestAction{

	private int sleep;
	
	public TestActionSleep(){
		setCritical(false);
	}
	
	public TestActionSleep(int sleepTime){
		setSleep(sleepTime);
		setCritical(false);
	}
	
	@Override
	public String show(){
		return String.format("%s %s",String.valueOf(sleep/1000),ResBundleHandler.getInternationalString("sleep.unit.second"));
	}
	
	@Override
	public String expr(){
		String str = "[action/%s][rule/%s][time/%s][disable/%s]";
		str =  String.format(str, action.getAction(),rule.getRule(),getSleep(),isDisable());
		return str;
	}

	@Override
	public String getComponentExpr() {
		return null;
	}

	public int getSleep() {
		return sleep;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}
	
	@Override
	public String getText(){
		return "";
	}

	@Override
	public ActionType getActionType() {
		return ActionType.sleep;
	}
	
	@Override
	public boolean isCritical() {
		return false;
	}
}
