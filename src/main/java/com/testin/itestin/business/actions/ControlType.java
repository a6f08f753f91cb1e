/*
 * Lists the kinds of control location, each paired with the lowercase string that getString
 * returns.
 */
package com.testin.itestin.business.actions;

public enum ControlType {
	NATIVE("native"),
	WEBVIEW("webview"),
	COORD("coord"),
	IMAGE("image"),
	AUTO("auto"),
	NONE("none");

	private final String type;

	ControlType(String type){
		this.type=type;
	}

	public String getString(){return this.type;}
}
