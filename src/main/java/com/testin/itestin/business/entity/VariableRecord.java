/*
 * Stores a named variable's value together with its scope, local or global, and whether it was
 * taken before or after a step. The accessors are plain and do no checks.
 */
package com.testin.itestin.business.entity;

import com.testin.itestin.business.variable.VarType;

/**
 * The value of a variable before (recordType 0) or after (1) a step.
 */
public class VariableRecord {

	private String name;
	private String value;
	private VarType varType;
	/**
	 * Only 0 and 1 carry a meaning, but any int is stored as given.
	 */
	private int recordType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public VarType getVarType() {
		return varType;
	}

	public void setVarType(VarType varType) {
		this.varType = varType;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}
}
