/*
 * Models a step that assigns a value to a named variable and keeps extra time-related settings as
 * plain strings. The setters fill the fields. expr() writes every field into one bracketed tag
 * string. The three variable queries report the single variable this step names. All string fields
 * start as "", so an unset field appears as an empty tag value rather than "null".
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;

import java.util.Vector;

public class TestActionTimeAssignment extends TestAction implements IVariableRelAction {

	private String varName = "";

	private String varValue = "";

	private String type = "";
	private String part = "";

	private String time = "";

	private String timeType = "";

	public String getTimeType() {
		return timeType;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getVarValue() {
		return varValue;
	}

	public void setVarValue(String varValue) {
		this.varValue = varValue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Stays false until setGlobalType is called and is written into the [global/...] tag of
	 * expr().
	 */
	private boolean globalType;

	public boolean isGlobalType() {
		return globalType;
	}

	public void setGlobalType(boolean globalType) {
		this.globalType = globalType;
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	/**
	 * Shows the assignment as "name = value"; for example, varName "t" and varValue "5" give "t =
	 * 5".
	 */
	@Override
	public String show() {
		return String.format("%s = %s",getVarName(),getVarValue());
	}

	/**
	 * Always returns null, so callers get no text from this step.
	 */
	@Override
	public String getText() {
		return null;
	}

	/**
	 * Builds the serialized form in a fixed tag order; with only varName "t" set, the middle reads
	 * [varname/t][type/][part/][time/][timetype/][varvalue/]. The inherited action and rule must
	 * be non-null because their getters are called here.
	 */
	@Override
	public String expr() {
		String str = "[action/%s][rule/%s][varname/%s][type/%s][part/%s][time/%s][timetype/%s][varvalue/%s][global/%s][disable/%s]";
		str = String.format(str, action.getAction(), rule.getRule(), getVarName(), getType(), getPart(),
				getTime(), getTimeType(), getVarValue(), isGlobalType(), isDisable());
		return str;
	}

	@Override
	public String getComponentExpr() {
		return null;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.timeassign;
	}

	@Override
	public String getActionName() {
		return ResBundleHandler.getInternationalString("device.time.assign");
	}

	/**
	 * The variable name is added as is, even while it is still the empty default.
	 */
	@Override
	public Vector<String> getAllVariable() {
		Vector<String> vars = new Vector<String>();
		vars.add(getVarName());
		return vars;
	}

	@Override
	public Vector<VariableInScript> getAllVariableAndUses() {
		Vector<VariableInScript> vars = new Vector<VariableInScript>();
		vars.add(new VariableInScript(getVarName(), UsesOfVar.normal));
		return vars;
	}

	/**
	 * Pairs the name with the stored value, so varName "t" and varValue "5" declare ("t", "5").
	 */
	@Override
	public Vector<Pair<String, String>> getDeclareVariable() {
		Vector<Pair<String, String>> vars = new Vector<Pair<String, String>> ();
		vars.add(new Pair<String, String>(getVarName(), getVarValue()));
		return vars;
	}

}
