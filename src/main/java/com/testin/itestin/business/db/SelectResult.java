package com.testin.itestin.business.db;

/**
 * One cell of a query's answer: the column's name and its value.
 */
public class SelectResult {

	private String name;
	private String value;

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
}
