/*
 * Models a manual step made of free text and an expected result. The type field selects how expr()
 * serializes it: 0 gives a bracketed key/value string, and 1 gives the action string, a colon and
 * a JSON array. The no-argument constructor leaves type at 0, while the JSON constructor parses
 * [[text, expected]] and sets type 1. The rule is fixed to manual, and the step is never critical.
 */
package com.testin.itestin.business.actions;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

import org.apache.commons.lang.StringUtils;

/**
 * 手动操作步骤
 *
 */
public class TestActionManual  extends TestAction {

	private String manualText;
	private int type;//0为旧格式，1为新格式
	private String manualStepNote;
	public TestActionManual(){
		setCritical(false);
	}
	
	/**
	 * The first element must itself be an array holding the text. The expected result is optional,
	 * and a null expected result is stored as "".
	 */
	public TestActionManual(JSONArray dataArray){
		JSONArray arr = dataArray.getJSONArray(0);
		setManulText(arr.getString(0));
		if(arr.size()>1){
			setExpectedResult(arr.getString(1)==null?"":arr.getString(1));
		}
		setType(1);
	}
	
	@Override
	public String expr() {
		String str = "";
		// Type 0 writes the note as "" when it is empty, because getManualStepNote() substitutes
		// "".
		if (getType() == 0) {
			str = "[action/%s][rule/%s][timeout/%s][text/%s][disable/%s][expected/%s][note/%s]";
			str = String.format(str, getActionType(), getRule(), getTimeout(), getText(),isDisable(), getExpectedResult(),getManualStepNote());
		}
		// For example, text "Open app" with expected result "Home shown" serializes as the action
		// string, then ":" and [["Open app","Home shown"]]. Any type other than 0 or 1 yields "".
		if (getType() == 1) {
			JSONArray dataArray = new JSONArray();
			JSONArray textArray = new JSONArray();
			textArray.add(getText());
			textArray.add(getExpectedResult());
			dataArray.add(textArray);
			str = String.format("%s:%s", getActionType().getAction(), dataArray.toString());
		}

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
	public String show() {
		return getText();
	}

	@Override
	public String getText() {
		return manualText;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.manual;
	}

	/**
	 * The inherited rule field is ignored, so this step always reports the manual rule.
	 */
	@Override
	public ActionRule getRule() {
		return ActionRule.manual;
	}
	
	public void setManulText(String text){
		this.manualText=text;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean isCritical(){
		return false;
	}

	public String getManualStepNote() {
		return StringUtils.isEmpty(manualStepNote)?"":manualStepNote;
	}

	public void setManualStepNote(String manualStepNote) {
		this.manualStepNote = manualStepNote;
	}
}
