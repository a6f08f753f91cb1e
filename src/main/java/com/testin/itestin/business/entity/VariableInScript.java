package com.testin.itestin.business.entity;

/**
 * A variable that a script step uses, and how it is used.
 */
public class VariableInScript {

	private String name;
	private UsesOfVar use;

	public VariableInScript() {
	}

	public VariableInScript(String name, UsesOfVar use) {
		this.name = name;
		this.use = use;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public UsesOfVar getUse() {
		return use;
	}

	public void setUse(UsesOfVar use) {
		this.use = use;
	}
}
