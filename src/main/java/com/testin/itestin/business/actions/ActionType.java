/*
 * Enumerates every kind of test step, each paired with the string used for it in step expressions,
 * which need not match the constant name: assertfor is "assert" and local_touch is "local.touch".
 * getAction(String) maps a stored string back to its constant, and isActionForDevice answers false
 * for eight listed kinds and true for all others.
 */
package com.testin.itestin.business.actions;

public enum ActionType {
	timeassign("timeassign"),
	webassign("webassign"),
	monkey("monkey"),
	cancel_ctrlListener("cancel_ctrlListener"),
	ctrlListener("ctrlListener"),
	sequence("sequence"),
	assign("assign"),
	application_assign("application_assign"),
	expression_assign("expression_assign"),
	dbquery("dbquery"),
	click("click"),
	drag("drag"),
	check("check"),
	inputkey("inputkey"),
	inputtext("inputtext"),
	inputverifycode("inputverifycode"),
	VerificationCodeVariable("VerificationCodeVariable"),
	screenshot("screenshot"),
	sleep("sleep"),
	assertfor("assert"),
	assertforExpression("assertexpression"),
	ifact("if"),
	fiact("fi"),
	startactivity("startactivity"),
	local_touch("local.touch"),
	local_drag("local.drag"),
	perf_start_point("perf_start_point"),
	perf_summary_point("perf_summary_point"),
	take_picture("take.picture"),
	remote_touch("remote.touch"),
	remote_drag("remote.drag"),
	remote_key("remote.key"),
	remote_type("remote.type"),
	remote_click_text("click_text"),
	note("note"),
	fectchtext("fectch.text"),
	none("none"),
	coordta("coordta"),
	touch("touch"),
	longtouch("longtouch"),
	press("press"),
	doubletouch("doubletouch"),
	input("input"),
	imagetouch("imagetouch"),
	imagelongtouch("imagelongtouch"),
	imagedoubletouch("imagedoubletouch"),
	imageassert("imageassert"),
	imageTrail("imageTrail"),
	imageInput("imageInput"),
	imageInputVerifyCode("imageInputVerifyCode"),
	launch("launch"),
	loopstart("loopstart"),
	loopend("loopend"),
	manual("manual"),
	simpleManual("simpleManual"),
	call("call"),
	variableDeal("variableDeal"),

	;
	
	private final String type;
	
	ActionType(String type){
		this.type=type;
	}

	public String getAction(){return this.type;}
	
	/**
	 * Works by exclusion: screenshot, fiact, loopend, manual, note, sleep, none and
	 * perf_start_point give false, so a newly added constant gives true unless it is listed here;
	 * local_touch and perf_summary_point both give true.
	 */
	public static boolean isActionForDevice(ActionType actionType) {
		if(actionType != screenshot 
			&& actionType != fiact 
			&& actionType != loopend
			&& actionType != manual
			&& actionType != note
			&& actionType != sleep
			&& actionType != none
			&& actionType != perf_start_point) {
			
			return true;
		}
		return false;
	} 
	/**
	 * Linear scan with exact, case-sensitive equality; an unknown string or null returns none, so
	 * callers cannot tell an unknown value from the explicit "none" string.
	 */
	public static ActionType getAction(String action){
		for(ActionType o:ActionType.values())
			if(o.getAction().equals(action))
				return o;
		return none;
	}
}
