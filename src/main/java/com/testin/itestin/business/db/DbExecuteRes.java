package com.testin.itestin.business.db;

import java.util.ArrayList;

/**
 * The answer to a database query: its code (0 for success), message and rows of cells.
 */
public class DbExecuteRes {

	private int code;
	private String msg;
	private ArrayList<ArrayList<SelectResult>> list = new ArrayList<ArrayList<SelectResult>>();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public ArrayList<ArrayList<SelectResult>> getList() {
		return list;
	}
}
