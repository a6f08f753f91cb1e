package com.testin.itestin.business.entity;

/**
 * A fatal event on the device that stops a run, with its text.
 */
public class AmFatal {

	public enum FatalType {
		AmANR, AmCrash, AmProcDied, DisConnect, LunchFailed
	}

	private FatalType type;
	private String content;

	public AmFatal() {
	}

	public AmFatal(FatalType type, String content) {
		this.type = type;
		this.content = content;
	}

	public FatalType getType() {
		return type;
	}

	public void setType(FatalType type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
