/*
 * Base for steps that locate their target through a list of key/value component pairs. It exposes
 * that list as JSON text, as a comma-joined string of keys for display, or as a list of keys.
 */
package com.testin.itestin.business.actions;

import com.alibaba.fastjson.JSON;
import com.testin.itestin.business.entity.Pair;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * 此类包含所有 _rule 命令 如 s/ d/ l/ text/ ...
 * 
 *
 */
public abstract class ComponentRelAction extends TestAction {

	/**
	 * Returns the stored list itself, so changes the caller makes to it are seen by this action.
	 */
	public ArrayList<Pair<String, String>> getComponents() {
		return components;
	}

	public void setComponents(ArrayList<Pair<String, String>> components) {
		this.components = components;
	}

	private ArrayList<Pair<String, String>> components;

	/**
	 * 获取components的字符串
	 * 
	 * @return
	 */
	public String getComponentsStr() {
		if (components != null && components.size() > 0)
			return JSON.toJSONString(components);
		return "";
	}

	public String getComponentsShowStr() {
		String showStr = "";
		if (components != null) {
			for (Pair<String, String> n : components) {
				// An empty result so far means no separator is added yet; keys "", "b" give "b",
				// while "a", "b" give "a,b".
				if (StringUtils.isEmpty(showStr))
					showStr = n.getKey();
				else
					showStr += "," + n.getKey();
			}
		}
		return showStr;
	}

	public ArrayList<String> getNames() {
		ArrayList<String> names = new ArrayList<String>();
		if (components != null) {
			for (Pair<String, String> n : components) {
				names.add(n.getKey());
			}
		}
		return names;
	}

}
