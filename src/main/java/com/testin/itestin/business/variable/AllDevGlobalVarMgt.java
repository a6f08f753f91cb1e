/*
 * Keeps one GlobalVarMgt per device key in a static HashMap that every caller shares. update
 * creates a device's manager the first time it writes to that device. init builds a new manager
 * from script-specific and global values and replaces any existing one. clear drops the device's
 * entry.
 */
package com.testin.itestin.business.variable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class AllDevGlobalVarMgt {
	private static HashMap<String, GlobalVarMgt> devVarMgt = new HashMap<String, GlobalVarMgt>();

	/**
	 * 更新指定设备的指定对象
	 *
	 * @param deviceKey
	 * @param scriptkey
	 * @param varName
	 * @param varValue
	 */
	public static void update(String deviceKey, String scriptkey, String varName,
			Object varValue) {
		// A missing device gets a manager with an empty script table before the write, so update
		// never fails for an unknown key.
		if (devVarMgt.containsKey(deviceKey)) {
			GlobalVarMgt gVarMgt = devVarMgt.get(deviceKey);
			gVarMgt.put(scriptkey, varName, varValue, VarType.GLOBAL);
		} else {
			GlobalVarMgt gVarMgt = new GlobalVarMgt(deviceKey,
					new Hashtable<String, Hashtable<String, Var>>());
			gVarMgt.put(scriptkey, varName, varValue, VarType.GLOBAL);
			devVarMgt.put(deviceKey, gVarMgt);
		}
	}

	public static void update(String deviceKey, Hashtable<String, String> newValues) {
		Set<String> keys = newValues.keySet();
		for (String key : keys) {
			// Each bulk entry is written with an empty script key, whereas init uses null for
			// global values.
			update(deviceKey, "", key, newValues.get(key));
		}
		System.err.println("VarMgt: " + devVarMgt.get(deviceKey));
	}

	public static Var get(String deviceKey, String scriptkey,String varName) {
		if (devVarMgt.containsKey(deviceKey)) {
			return devVarMgt.get(deviceKey).getVar(scriptkey,varName);
		}
		return null;
	}

	public static GlobalVarMgt getVarMgt(String deviceKey) {
		if (devVarMgt.containsKey(deviceKey)) {
			return devVarMgt.get(deviceKey);
		}
		// A manager made for an unknown device is not stored in devVarMgt, so get will not see any
		// writes made to it.
		return new GlobalVarMgt(deviceKey, new Hashtable<String, Hashtable<String, Var>>());
	}

	public static void init(String deviceKey, Hashtable<String, String> gVars,
			Hashtable<String, Hashtable<String, String>> specifiedVar) {
		// It returns without change for an empty key or null gVars. specifiedVar is iterated
		// unchecked, so it must not be null.
		if (StringUtils.isEmpty(deviceKey) || null == gVars)
		{
			return;
		}
		Set<String> keys = gVars.keySet();
		Hashtable<String, Hashtable<String, Var>> sv = new Hashtable<String, Hashtable<String, Var>>();
		for (String script : specifiedVar.keySet()) {
			Hashtable<String, Var> varset = new Hashtable<String, Var>();
			for (String var : specifiedVar.get(script).keySet()) {
				Var v = new Var(var, specifiedVar.get(script).get(var), VarType.GLOBAL);
				varset.put(var, v);
			}
			sv.put(script, varset);
		}
		GlobalVarMgt gVarMgt = new GlobalVarMgt(deviceKey,
				sv);
		for (String key : keys) {
			// Global values go in after the script-specific table is built, with a null script
			// key.
			gVarMgt.put(null, key, gVars.get(key), VarType.GLOBAL);
		}
		System.err.println("VarMgt: " + gVarMgt);
		// This replaces any manager the device already had, discarding its earlier variables.
		devVarMgt.put(deviceKey, gVarMgt);
	}

	/**
	 * 清除指定设备的变量管理器
	 *
	 * @param deviceKey
	 */
	public static void clear(String deviceKey) {
		devVarMgt.remove(deviceKey);
	}
}
