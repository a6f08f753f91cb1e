/*
 * Keeps one device's variables: local ones sit in this object's own map, and other types go to a
 * shared store reached through static AllDevGlobalVarMgt calls keyed by the device key. Reads look
 * in the local map first and fall back to the shared store. The table views merge the shared
 * device table with the locals, and locals win on a name clash.
 */
package com.testin.itestin.business.variable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class VarMgt {

	private HashMap<String, Var> mVars = new HashMap<String, Var>();

	private String deviceKey = "";

	public VarMgt(String deviceKey) {
		setDeviceKey(deviceKey);
	}

	/**
	 * Any type other than LOCAL is passed to the shared store under this device key and script
	 * key. A local entry replaces an earlier local of the same name.
	 */
	public void update(String scirptKey, String name, Object value, VarType type) {
		Var var = new Var(name, value, type);
		if (type.equals(VarType.LOCAL)) {
			mVars.put(name, var);
		} else {
			AllDevGlobalVarMgt.update(getDeviceKey(), scirptKey, name, value);
		}
		System.err.println(this.toString());
	}

	/**
	 * A null table does nothing. Unlike the single-value update, an entry whose type is neither
	 * LOCAL nor GLOBAL is skipped here.
	 */
	public void update(String scirptKey, Hashtable<String, Var> vars) {
		if (vars == null) {
			return;
		}

		for (Map.Entry<String, Var> var : vars.entrySet()) {
			Var mVar = var.getValue();
			if (mVar.getType().equals(VarType.LOCAL)) {
				mVars.put(mVar.getName(), mVar);
			}
			if (mVar.getType().equals(VarType.GLOBAL)) {
				AllDevGlobalVarMgt.update(getDeviceKey(), scirptKey, mVar.getName(), mVar.getValue());
			}
		}
	}

	/**
	 * A local variable shadows a global one of the same name. The script key only affects the
	 * fallback lookup.
	 */
	public Var get(String scriptKey, String name) {
		if (mVars.containsKey(name)) {
			return mVars.get(name);
		}

		return AllDevGlobalVarMgt.get(getDeviceKey(), scriptKey, name);
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public GlobalVarMgt getMyGlobalVarMgt() {
		return AllDevGlobalVarMgt.getVarMgt(this.getDeviceKey());
	}

	/**
	 * Local values become strings through toString and are then written over the global table. For
	 * example, a global x=1 and a local x=2 give x=2.
	 */
	public Hashtable<String, String> getMyVarTable() {
		Hashtable<String, String> myGlobalVarTable = this.getMyGlobalVarMgt().getMyVarTable();
		
		Hashtable<String, String> myVarTable = new Hashtable<String, String>();
		Set<String> keySet = this.mVars.keySet();
		for (String key : keySet) {
			myVarTable.put(key, this.mVars.get(key).getValue().toString());
		}

		// local variables override global ones with the same name
		myGlobalVarTable.putAll(myVarTable);

		return myGlobalVarTable;
	}

	/**
	 * Same merge as the string table, but it keeps Var objects and passes the script key to the
	 * global lookup.
	 */
	public Hashtable<String, Var> getMyVarTableVar(String script_key) {
		Hashtable<String, Var> myGlobalVarTable = this.getMyGlobalVarMgt().getMyVarTableVar( script_key );

		Hashtable<String, Var> myVarTable = new Hashtable<String, Var>();
		Set<String> keySet = this.mVars.keySet();
		for (String key : keySet) {
			myVarTable.put(key, this.mVars.get(key));
		}

		myGlobalVarTable.putAll(myVarTable);

		return myGlobalVarTable;
	}

	@Override
	public String toString() {
		return String.format("%s:%nmyLocalVars: %s%nmyGlobalVars: %s", getDeviceKey(), this.mVars, this.getMyGlobalVarMgt());
	}

}
