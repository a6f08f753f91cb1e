/*
 * Holds a plain description of a database step for its report: the configuration id, the database
 * name, the SQL text, a type name and the variables the query's answer set. Every field stays null
 * or 0 until its setter runs.
 */
package com.testin.itestin.business.db;

import java.util.HashMap;

/**
 * What a database step ran: the configuration, database, SQL and the variables it set.
 */
public class DbInfo {

	private int configId;
	private String dbName;
	private String sql;
	private String typeName;
	/**
	 * Keyed by variable name. The setter stores the map it is given, so later changes to that map
	 * show here; the field stays null until set.
	 */
	private HashMap<String, DbVariableInfo> variableAssignment;

	public int getConfigId() {
		return configId;
	}

	public void setConfigId(int configId) {
		this.configId = configId;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public HashMap<String, DbVariableInfo> getVariableAssignment() {
		return variableAssignment;
	}

	public void setVariableAssignment(HashMap<String, DbVariableInfo> variableAssignment) {
		this.variableAssignment = variableAssignment;
	}
}
