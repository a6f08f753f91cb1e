/*
 * Holds an ordered list of key-value pairs, each naming a component, plus a spacing time, and
 * renders the pair keys as joined strings.
 */
package com.testin.itestin.business.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Sequence {

	private int spaceTime = 0;
	private List<Pair<String, String>> myComponents = null;

	public int getSpaceTime() {
		return spaceTime;
	}

	public void setSpaceTime(int spaceTime) {
		this.spaceTime = spaceTime;
	}

	/**
	 * Keys are joined with "-": keys "a" and "b" give "a-b". An empty list gives "" and a null
	 * list gives null.
	 */
	public String getKey() {
		if (myComponents != null) {
			List<String> keys = new ArrayList<String>();
			for (Pair<String, String> pair : myComponents) {
				keys.add(pair.getKey());
			}
			return StringUtils.join(keys, "-");
		}
		return null;
	}
	
	
	/**
	 * Same keys as getKey but joined with ",", giving "a,b" for the example above.
	 */
	public String getNames() {
		if (myComponents != null) {
			List<String> keys = new ArrayList<String>();
			for (Pair<String, String> pair : myComponents) {
				keys.add(pair.getKey());
			}
			return StringUtils.join(keys, ",");
		}
		return null;
	}

	public String toString() {
		// Joins each pair's own string form; a null list yields null.
		return StringUtils.join(myComponents, ",");
	}

	public List<Pair<String, String>> getComponents() {
		return this.myComponents;
	}

	public void setComponents(List<Pair<String, String>> myComponents) {
		this.myComponents = myComponents;
	}
}
