/*
 * Describes a sequence step over the components held by its base class, with a spacing value and
 * an optional variable name. The variable name chooses the shown label and drives the variable
 * queries, which report at most one variable, marked as a component use.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class TestActionSequence extends ComponentRelAction implements IVariableRelAction {

	private int spaceTime = 0;
	private String varName;
	
	/**
	 * Never returns null, so the label, the expression and the variable queries see empty text
	 * when no variable is set.
	 */
	public String getVarName() {
		if(varName==null)return "";
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public int getSpaceTime() {
		return spaceTime;
	}

	public void setSpaceTime(int spaceTime) {
		this.spaceTime = spaceTime;
	}
	
	@Override
	public String show(){
		String show = "";
		if(StringUtils.isNotEmpty(getVarName())){
			show = ResBundleHandler.getInternationalString("variable.assignment.key") + getVarName();
		}else{
			show = getComponentsShowStr();
		}
		return show;
	}
	
	@Override
	public String getText(){
		return "";
	}
	
	@Override
	public String expr(){
		// An unset variable is written as [var/] with nothing after the slash.
		String str = "[action/%s][sequence/%s][space/%s][var/%s][disable/%s]";
		return String.format(str, action.getAction(),getComponentsStr(),getSpaceTime(),getVarName(),isDisable());
	}
	
	@Override
	public String getComponentExpr() {
		return null;
	}
	
	@Override
	public ActionType getActionType() {
		return ActionType.sequence;
	}

	@Override
	public Vector<String> getAllVariable() {
		Vector<String> vars = new Vector<String>();
		if(StringUtils.isNotEmpty(getVarName())){
			vars.add(getVarName());
		}
		return vars;
	}
	
	@Override
	public Vector<VariableInScript> getAllVariableAndUses() {
		Vector<VariableInScript> vars = new Vector<VariableInScript>();
		if(StringUtils.isNotEmpty(getVarName())){
			vars.add(new VariableInScript(getVarName(), UsesOfVar.component));
		}
		return vars;
	}

	@Override
	public Vector<Pair<String, String>> getDeclareVariable() {
		return null;
	}

}
