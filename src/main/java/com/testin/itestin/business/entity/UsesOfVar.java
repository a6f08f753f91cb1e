/*
 * Marks whether a variable is used normally or by a component, each with a matching lowercase
 * string.
 */
package com.testin.itestin.business.entity;

import java.io.Serializable;

public enum UsesOfVar implements Serializable{
	normal("normal"), component("component");
	private final String type;

	private UsesOfVar(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
