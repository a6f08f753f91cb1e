/*
 * Keeps the variables visible to one run in two places: a private map of global variables, and a
 * per-script table of predeclared variables. The per-script table is kept by reference from the
 * constructor, so other holders see the changes. A name that a script's table already holds is
 * read and written there. Every other name goes to the global map, so script entries shadow
 * globals of the same name.
 */
package com.testin.itestin.business.variable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 全局(公有)变量管理
 * 
 *
 */
public class GlobalVarMgt {

	/**
	 * 公有变量
	 */
	private HashMap<String, Var> mGlobalVars;

	/**
	 * 指定变量
	 */
	private Hashtable<String, Hashtable<String, Var>> specifiedVar;

	private String deviceKey;

	public GlobalVarMgt(String deviceKey, Hashtable<String, Hashtable<String, Var>> specifiedVar) {
		mGlobalVars = new HashMap<String, Var>();
		setDeviceKey(deviceKey);
		this.specifiedVar = specifiedVar;
	}
	
	public void put(String scriptKey, String name, Object value, VarType type) {
		Var var = new Var(name, value, type);
		// A write goes to the script table only when that script already declares the name. New
		// names never enter a script table, so an undeclared x put under any script becomes
		// global.
		if (specifiedVar != null && StringUtils.isNotEmpty(scriptKey) && specifiedVar.containsKey(scriptKey) &&
				specifiedVar.get(scriptKey)!= null && specifiedVar.get(scriptKey).containsKey(name)) {
			specifiedVar.get(scriptKey).put(name, var);
		} else {
			mGlobalVars.put(name, var);
		}
	}

	public Var getVar(String scriptKey, String name) {
		// Uses the same lookup order as put, falling back to the global map, which gives null for
		// an unknown name.
		return specifiedVar != null && scriptKey != null && specifiedVar.containsKey(scriptKey) && 
				specifiedVar.get(scriptKey)!= null && specifiedVar.get(scriptKey).containsKey(name)? 
				specifiedVar.get(scriptKey).get(name): mGlobalVars.get(name);
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	@Override
	public String toString() {
		return mGlobalVars.toString();
	}

	/***
	 * 返回可见变量
	 * @return
	 */
	public Hashtable<String, String> getMyVarTable() {
		Hashtable<String, String> myVarTable = new Hashtable<String, String>();
		Set<String> keySet = mGlobalVars.keySet();
		for (String key : keySet) {
			// Lists globals only, converting each value to its string form.
			myVarTable.put(key, mGlobalVars.get(key).getValue().toString());
		}
		return myVarTable;
	}
	
	/**
	 * 返回可见变量
	 * @param scriptKey
	 * @return
	 */
	public Hashtable<String, Var> getMyVarTableVar(String scriptKey) {
		Hashtable<String, Var> myVarTable = new Hashtable<String, Var>();
		Set<String> keySet = mGlobalVars.keySet();
		for (String key : keySet) {
			myVarTable.put(key, mGlobalVars.get(key));
		}
		// Script entries are copied after the globals so that they replace same-named globals,
		// which matches the lookup order of getVar.
		if (specifiedVar != null && scriptKey != null && specifiedVar.containsKey(scriptKey)) {
			Hashtable<String, Var> sv = specifiedVar.get(scriptKey);
			for (String key : sv.keySet()) {
				myVarTable.put(key, sv.get(key));
			}
		}
		return myVarTable;
	}
}
