/*
 * Represents a manual test step: a free-text instruction plus a note. It always reports the simple
 * rule and the simpleManual type and is never critical.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.utils.ResBundleHandler;

import org.apache.commons.lang.StringUtils;

public class TestActionSimple extends TestAction {

	/**
	 * 手动测试步骤需要执行的文字描述
	 */
	private String manualText;
	/**
	 * 手动测试步骤的说明
	 */
	private String manualStepNote;
	
	@Override
	public String show() {
		return getText();
	}

	@Override
	public String getText() {
		return getManualText();
	}
	
	@Override
	public String expr(){
		String str = "[action/%s][rule/%s][text/%s][disable/%s][expected/%s][note/%s]";
		str =  String.format(str, getActionType(),getRule(),getText(),isDisable(),getExpectedResult(),getManualStepNote());
		return str;
	}

	@Override
	public String getComponentExpr() {
		return null;
	}
	
	@Override
	public String getActionName() {
		return ResBundleHandler.getInternationalString("emulatorcontroller.menuitems.manul.step");
	}

	@Override
	public ActionType getActionType() {
		return ActionType.simpleManual;
	}

	@Override
	public ActionRule getRule() {
		return ActionRule.simple;
	}

	@Override
	public boolean isCritical() {
		return false;
	}

	public String getManualText() {
		return manualText;
	}

	public void setManualText(String manualText) {
		this.manualText = manualText;
	}

	public String getManualStepNote() {
		if(StringUtils.isEmpty(manualStepNote))return "";
		return manualStepNote;
	}

	public void setManualStepNote(String manualStepNote) {
		this.manualStepNote = manualStepNote;
	}
	

}
