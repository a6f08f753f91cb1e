/*
 * Holds the variable, component and referenced-script lists attached to a script, whose getters
 * hand back an empty list in place of a null field.
 */
package com.testin.itestin.business.entity;

import java.util.ArrayList;

public class ScriptExtentionInfo {
	private ArrayList<VariableInScript> vars;
	private ArrayList<ComponentInScript> component;
	private ArrayList<String> refscripts;
	
	/**
	 * Lets setExtentionStr in ScriptItemInfo build an empty instance when the stored text is
	 * missing or not a JSON object.
	 */
	public ScriptExtentionInfo(){
		
	}
	
	public ScriptExtentionInfo(ArrayList<VariableInScript> gVars, ArrayList<ComponentInScript> gComponentInScripts, ArrayList<String> refScripts){
		this.vars = gVars;
		this.component = gComponentInScripts;
		this.refscripts = refScripts;
	}
	
	public ArrayList<VariableInScript> getVars() {
		// The empty list returned here is not stored, so adding to it leaves the field null; use
		// the setter to attach a list. The other two getters behave the same way.
		if(vars == null){
			return new ArrayList<VariableInScript>();
		}
		return vars;
	}
	public void setVars(ArrayList<VariableInScript> vars) {
		this.vars = vars;
	}
	public ArrayList<ComponentInScript> getComponent() {
		if(component == null){
			return new ArrayList<ComponentInScript>();
		}
		return component;
	}
	public void setComponent(ArrayList<ComponentInScript> component) {
		this.component = component;
	}
	public ArrayList<String> getRefscripts() {
		if(refscripts == null){
			return new ArrayList<String>();
		}
		return refscripts;
	}
	public void setRefscripts(ArrayList<String> refscripts) {
		this.refscripts = refscripts;
	}
}
