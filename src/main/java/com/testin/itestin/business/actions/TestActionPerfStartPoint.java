/*
 * Marks where a named performance measurement starts; it carries only a name and the disable flag,
 * and has no component expression.
 */
package com.testin.itestin.business.actions;

public class TestActionPerfStartPoint extends TestAction {

	private String name;
	private String fingerPrint;
	
	public String getFingerPrint() {
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}

	public TestActionPerfStartPoint(){
	}
	
	@Override
	public String show(){
		return getName();
	}
	
	@Override
	public String getText(){
		return "";
	}

	@Override
	public String expr(){
		// The action name comes from the inherited action field, not from getActionType.
		String str = "[action/%s][name/%s][disable/%s]";
		return String.format(str, action.getAction(),getName(),isDisable());
	}

	@Override
	public String getComponentExpr() {
		return null;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.perf_start_point;
	}

	@Override
	public boolean isCritical() {
		return false;
	}

}
