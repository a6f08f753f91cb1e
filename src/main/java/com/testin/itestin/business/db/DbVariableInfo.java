package com.testin.itestin.business.db;

/**
 * Where a database variable's value came from: column and row, and the value.
 */
public class DbVariableInfo {

	private String column;
	private int row;
	private String value;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
