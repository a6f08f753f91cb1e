/*
 * Carries the outcome of an executed command as an integer status, an arbitrary content object and
 * a free-text detail, and is declared Serializable.
 */
package com.testin.itestin.business.actions.utils;

import java.io.Serializable;

public class ExeMsg implements Serializable{

	private static final long serialVersionUID = 1L;
	private int status;
	private Object content;
	private String detail;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Returns the content's string form trimmed, or "" when content is null or only whitespace;
	 * e.g. content " ok\n" yields "ok".
	 */
	public String getContent() {
		if(content==null || String.valueOf(content).trim().length()==0)
			return "";
		return String.valueOf(content).trim();
	}
	
	public Object getContentObject(){
		return content;
	}

	/**
	 * A null content gives null; content of another type makes Class.cast throw
	 * ClassCastException.
	 */
	public <T> T getContent(Class<T> contentType) {
		if (content == null)
			return null;
		return contentType.cast(content);
	}

	public void setContent(Object msgContent) {
		this.content = msgContent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Uses the trimmed string form, so whitespace-only content prints as empty.
		return String.format("status=%s content=%s", getStatus(),
				getContent());
	}
	
	public static void main(String args[]){
		String s="\t\n";
	     System.out.println(s.trim().length());
	}

}
