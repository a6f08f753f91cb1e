/*
 * Enumerates the rule variants a step can carry, each tied to the short code written in step
 * expressions, such as "s" for shortaction or "true" for check. getRule(String) turns a code that
 * was read back into its constant, and getRule() gives the code to write out.
 */
package com.testin.itestin.business.actions;

public enum ActionRule {
	shortaction("s"),
	doubleaction("d"),
	longaction("l"),
	press("press"),
	up("up"),
	down("down"),
	left("left"),
	right("right"),
	move("move"),
	tap("tap"),
	check("true"),
	uncheck("false"),
	text("text"),
	verifycode("verifycode"),
	verificationcodevariable("verificationcodevariable"),
	randomtext("randomtext"),
	randomnum("randomnum"),
	typetext("typetext"),
	username("username"),
	password("password"),
	variable("variable"),
	waittext("waittext"),
	waitwidget("waitwidget"),
	waitwidget_notexist("waitwidget_notexist"),
	exist("exist"),
	nonexist("nonexist"),
	manual("manual"),
	simple("simple"),
	assertRule("assertRule"),
	imagetouch("imagetouch"),
	imagelongtouch("imagelongtouch"),
	imagedoubletouch("imagedoubletouch"),
	imageassert("imageassert"),
	imageassert_notexist("imageassert_notexist"),
	imageTrail("imageTrail"),
	imageInput("imageInput"),
	imageloopstart("imageLoop"),
	imageverifycode("imageverifycode"),
	callScript("callScript"),
	assignment("assignment"),
	assignmentexpr("assignmentexpr"),
	assertExpression("assertExpression"),
	webassign("webassign"),
	timeassign("timeassign"),
	perftext("perftext"),
	perfwidget("perfwidget"),
	packagename("packagename"),
	androidappname("androidappname"),
	versioncode("versioncode"),
	versionname("versionname"),
	channelid("channelid"),
	bundleid("bundleid"),
	iosappname("iosappname"),
	iosversion("iosversion"),
	iosbuild("iosbuild"),
	varDeal_cut("varDeal_cut"),
	varDeal_controlOrder("varDeal_controlOrder"),
	varDeal_onlyNumber("varDeal_onlyNumber"),
	varDeal_deleteThousandSign("varDeal_deleteThousandSign"),
	varDeal_regx("varDeal_regx"),
	/**
	 * none has the empty code, so getRule("") returns none, the same result as for an unknown
	 * code.
	 */
	none("");
	private final String rule;

	ActionRule(String rule){
		this.rule=rule;
	}
	public String getRule(){return this.rule;}
	
	/**
	 * Scans values() in declaration order and returns the first constant whose code equals the
	 * argument exactly, with case mattering, so "S" or null both yield none; for example
	 * "imageLoop" yields imageloopstart.
	 */
	public static ActionRule getRule(String rule){
		for(ActionRule o:ActionRule.values())
			if(o.getRule().equals(rule))
				return o;
		return none;
	}

}
