package com.testin.itestin.uiautomator.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * A view tree node with its attributes (class, text, bounds, ...); setting bounds also sets its
 * place.
 */
public class UiNode extends BasicTreeNode {

	private final Map<String, String> attributes = new HashMap<String, String>();

	public void addAttribute(String key, String value) {
		attributes.put(key, value);
		if ("bounds".equals(key)) {
			setBounds(value);
		}
	}

	/**
	 * Null for an attribute that the node does not have.
	 */
	public String getAttribute(String key) {
		return attributes.get(key);
	}
}
