package com.testin.itestin.business.actions.utils;

import com.testin.itestin.business.variable.Var;

import java.util.List;

import net.sf.jsqlparser.statement.select.SelectItem;

/**
 * The check of a database step's SQL: on success info is the SQL with its variables put in,
 * otherwise the reason it was refused.
 */
public class SqlCheckResult {

	private boolean success;
	private String info;
	private List<Var> sqlVars;
	private List<SelectItem> fields;

	public SqlCheckResult(boolean success, String info) {
		this.success = success;
		this.info = info;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getInfo() {
		return info;
	}

	public List<Var> getSqlVars() {
		return sqlVars;
	}

	public void setSqlVars(List<Var> sqlVars) {
		this.sqlVars = sqlVars;
	}

	public List<SelectItem> getFields() {
		return fields;
	}

	public void setFields(List<SelectItem> fields) {
		this.fields = fields;
	}
}
