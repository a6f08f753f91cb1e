/*
 * Wraps one DbInfo, which DbUtils.genDbExtraInfo fills from a database action.
 */
package com.testin.itestin.business.db;

public class DbExtraInfo {
	
	DbInfo dbinfo;

	public DbInfo getDbinfo() {
		return dbinfo;
	}

	public void setDbinfo(DbInfo dbinfo) {
		this.dbinfo = dbinfo;
	}
}
