package com.testin.itestin.business.entity;

/**
 * The result of a whole case, with the message of its failure.
 */
public class CaseResult {

	public enum Result {
		NORUN, PASSED, FAILED
	}

	private Result result;
	private String errMsg;

	public CaseResult(Result result, String errMsg) {
		this.result = result;
		this.errMsg = errMsg;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
