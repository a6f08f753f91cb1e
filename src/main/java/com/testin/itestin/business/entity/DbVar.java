/*
 * Describes one variable that a database step assigns: its name, the column and row of the query's
 * answer to read, the value found there, and whether the variable is global.
 */
package com.testin.itestin.business.entity;

/**
 * A variable of a database step: set from the value in column colName of row row.
 */
public class DbVar {

	private String varName;
	private String varValue;
	private String colName;
	private int row;
	private boolean golobal;

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getVarValue() {
		return varValue;
	}

	public void setVarValue(String varValue) {
		this.varValue = varValue;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public boolean isGolobal() {
		return golobal;
	}

	/**
	 * Takes a boxed Boolean so that an absent flag reads as false: null gives false instead of an
	 * unboxing error.
	 */
	public void setGolobal(Boolean golobal) {
		this.golobal = golobal != null && golobal;
	}
}
