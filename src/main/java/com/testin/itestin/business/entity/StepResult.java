/*
 * Carries the outcome of one step: pass, fail or not run, with an error message, optional error
 * code, optional variable records and extra text.
 */
package com.testin.itestin.business.entity;

import java.util.List;

public class StepResult {
	private Result result;
	private String errMsg;
	private int errorCode;
	private List<VariableRecord> variable;
	private String extraInfo;

	/**
	 * errorCode stays 0 and variable stays null with this constructor.
	 */
	public StepResult(Result result, String errorMessage) {
		this.setErrMsg(errorMessage);
		this.setResult(result);
	}
	
	/**
	 * The only constructor that sets an error code; variable stays null.
	 */
	public StepResult(Result result, int nErrorCode, String errorMessage) {
		this.setErrorCode(nErrorCode);
		this.setErrMsg(errorMessage);
		this.setResult(result);
	}

	/**
	 * Sets the variable records captured by the step; errorCode stays 0.
	 */
	public StepResult(Result result, String errorMessage,
			List<VariableRecord> variableRecords) {
		this.setErrMsg(errorMessage);
		this.setResult(result);
		this.setVariable(variableRecords);
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	public void setErrorCode(int errorCode){
		this.errorCode = errorCode;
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

	public void setErrMsg(String errorMessage) {
		this.errMsg = errorMessage;
	}

	public void setVariable(List<VariableRecord> variable) {
		this.variable = variable;
	}

	public List<VariableRecord> getVariable() {
		return variable;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * Constant names mix case (PASSED, Failed, NoRun), so string comparisons must use these exact
	 * forms.
	 */
	public static enum Result {
		PASSED, Failed, NoRun
	}
}
