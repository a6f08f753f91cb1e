/*
 * Represents one recorded or scripted test step and builds steps from their serialized expression
 * form. The static newInstance parses an expression into a key/value map with StepUtils.parseExpr
 * and dispatches on the "action" value to an on… builder. Each builder creates the matching
 * subclass and fills it from the map, often through a TestViewNode that describes the target
 * control. After the builder returns, newInstance overwrites action, rule, app type and the
 * disable flag on the new step. Instances then carry run-time state (timing, StepResult, error
 * text, screenshots, step position) and turn their rule/action pair into a localized display name.
 */
package com.testin.itestin.business.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.actions.utils.TestActionParser;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.Sequence;
import com.testin.itestin.business.entity.StepResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Subclasses supply show, getText, expr and getComponentExpr. The expr() text doubles as the
 * identity of a step: toString, containsViewNode and clone all work from it.
 */
public abstract class TestAction {
	/**
	 * Filled by newInstance through Boolean.valueOf(data.get("disable")), so a missing or
	 * non-"true" value leaves the step enabled.
	 */
	private boolean disable = false;
	/**
	 * Defaults to 1. Among the builders shown, only the text-only assert path sets it, from the
	 * "whichone" key.
	 */
	private int whichOne = 1;

	public int getWhichOne() {
		return whichOne;
	}

	public void setWhichOne(int whichOne) {
		this.whichOne = whichOne;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	/**
	 * action在stack中的顺序
	 */
	private int index;
	private long startTime;
	private long endTime;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	private boolean fromComponent;

	public boolean isFromComponent() {
		return fromComponent;
	}

	public void setFromComponent(boolean fromComponent) {
		this.fromComponent = fromComponent;
	}

	/**
	 * Both fields may be null. The getters below substitute the none constants, but
	 * getActionNameByRuleAndType reads the raw fields directly.
	 */
	ActionType action;
	ActionRule rule;
	String describe;
	/**
	 * Defaults to true. Builders replace it only when the map has a "scroll" key, parsed with
	 * Boolean.valueOf, so any value other than "true" turns scrolling off.
	 */
	boolean needScroll = true;
	/**
	 * Builders replace this default of 30000 when a "timeout" key is present. The value goes
	 * through Integer.parseInt, so a non-numeric value throws NumberFormatException while
	 * building.
	 */
	private int timeout = 30000;
	/**
	 * Steps start as critical. onManualAction is the one builder here that clears it.
	 */
	private boolean critical = true;

	public abstract String show();

	public abstract String getText();

	/**
	 * The serialized form of the step. clone re-parses it, so it must carry everything needed to
	 * rebuild an equivalent step.
	 */
	public abstract String expr();

	public abstract String getComponentExpr();

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public boolean needScroll() {
		return needScroll;
	}

	public void setNeedScroll(boolean isScr) {
		needScroll = isScr;
	}

	/**
	 * Never returns null, so callers such as isForDevice can switch or compare on the result
	 * without a null check.
	 */
	public ActionType getActionType() {
		if (action == null)
			return ActionType.none;
		return action;
	}

	public void setAction(ActionType action) {
		this.action = action;
	}

	public ActionRule getRule() {
		if (rule == null)
			return ActionRule.none;
		return rule;
	}

	public void setRule(ActionRule rule) {
		this.rule = rule;
	}

	/**
	 * 通过rule或action获取用户action名字
	 */
	private String getActionNameByRuleAndType() {
		if (rule != null)
			switch (rule) {
			case up:
				switch (action) {
				case local_touch:
					return getString("testaction.getactionname.release");
				case drag:
					return getString("emulatorcontroller.menuitems3");
				case remote_touch:
					return getString("testaction.getactionname.remote.release");
				case remote_key:
					return getString("testaction.getactionname.release");
				}
				break;
			case down:
				switch (action) {
				case local_touch:
					return getString("testaction.getactionname.press");
				case drag:
					return getString("emulatorcontroller.menuitems4");
				case remote_touch:
					return getString("testaction.getactionname.remote.press");
				case remote_key:
					return getString("testaction.getactionname.press");
				}
				break;
			case move:
				switch (action) {
				case local_touch:
					return getString("testaction.getactionname.drag");
				case remote_touch:
					return getString("testaction.getactionname.remote.drag");
				}
				break;
			case tap:
				switch (action) {
				case local_touch:
					return getString("coordscriptshowcontroller.scriptshowinTable.touch");
				case remote_touch:
					return getString("testaction.getactionname.remote.touch");
				}
				break;
			case shortaction:
				return getString("emulatorcontroller.menuitems1");
			case longaction:
				return getString("emulatorcontroller.menuitems2");
			case check:
				return getString("emulatorcontroller.menuitems7");
			case uncheck:
				return getString("emulatorcontroller.menuitems8");
			case text:
				return getString("emulatorcontroller.menuitems9");
			case username:
				return getString("emulatorcontroller.menuitems10");
			case password:
				return getString("emulatorcontroller.menuitems11");
			case assignment:
				return getString("menuitems.text.variable.assignment");
			case variable:
				return getString("coordemulatorcontroller.menuitems.text.variable");
			case webassign:
				return getString("web.title");
			case verifycode:
				return getString("testaction.getactionname.verify");
			case randomtext:
				return getString("emulatorcontroller.menuitems12");
			case randomnum:
				return getString("coordemulatorcontroller.menuitems8");
			case typetext:
				return getString("emulatorcontroller.typetext");
			case waittext:
				// For assert steps the wait-text label gets an exist or not-exist qualifier in
				// full-width parentheses, taken from isAssertExist.
				if (this instanceof TestActionAssert) {
					TestActionAssert taa = (TestActionAssert) this;
					return String.format("%s（%s）", getString("testaction.getactionname.waittext"), taa.isAssertExist() ? getString("assert.exist") : getString("assert.notexist"));
				} else
					return getString("testaction.getactionname.waittext");
			// Both wait-widget rules share one label. A step that is not a TestActionAssert is
			// always labelled as the exist variant, even under waitwidget_notexist.
			case waitwidget:
			case waitwidget_notexist:

				if (this instanceof TestActionAssert) {
					TestActionAssert taa = (TestActionAssert) this;
					return String.format("%s（%s）", getString("testaction.getactionname.waitcontroller"), taa.isAssertExist() ? getString("assert.exist") : getString("assert.notexist"));
				} else
					return String.format("%s（%s）", getString("testaction.getactionname.waitcontroller"), getString("assert.exist"));
			case right:
				return getString("emulatorcontroller.menuitems6");
			case left:
				return getString("emulatorcontroller.menuitems5");
			case doubleaction:
				return getString("emulatorcontroller.doubleclick");
			case press:
				return getString("coordscriptshowcontroller.scriptshowinTable.press");
			case verificationcodevariable:
				return getString("emulatorcontroller.getmessageverify.variable");
			case callScript:
				return getString("scriptshow.insert.script");
			case assignmentexpr:
				return getString("expression.assignment");
			// With action ifact the inner if is skipped and control falls through to default and
			// breaks. The action switch below then returns getIfActionName, which for this rule
			// gives the if-expression label.
			case assertExpression:
				if(!action.equals(ActionType.ifact)){
					return getString("assert.expression");
				}
			default:
				break;
			}
		// The touch, drag, key and type actions break here on purpose. Their names come only from
		// the rule switch above, so a rule that matched nothing there leaves them with "".
		if (this.action != null)
			switch (this.action) {
			case local_touch:
				break;
			case cancel_ctrlListener:
				return getString("cancel.listener");
			case ctrlListener:
				return getString("control.listener");
			case sequence:
				return getString("control.sequence.titile");
			case inputkey:
				return getString("coordscriptshowcontroller.scriptshowinTable.press");
			case drag:
				break;
			case remote_touch:
				break;
			case remote_key:
				break;
			case remote_type:
				break;
			case note:
				return getString("coordscriptshowcontroller.menuitem5");
			case sleep:
				return getString("coordscriptshowcontroller.scriptshowinTable.delay");
			case perf_start_point:
				return getString("insert.performance.point.start");
			case perf_summary_point:
				return getString("insert.performance.point.end");
			case monkey:
				return getString("monkey.test");
			case screenshot:
				return getString("coordscriptshowcontroller.scriptshowinTable.screen");
			case local_drag:
				return getString("testaction.getactionname.drag");
			case remote_drag:
				return getString("testaction.getactionname.remote.drag");
			case startactivity:
				return getString("testaction.getactionname.start");
			case ifact:
				return getIfActionName();
					
			case fiact:
				return getString("coordscriptshowcontroller.scriptshowinTable.end.if");
			
			}
		return "";
	}

	public String getActionName() {
		return getActionNameByRuleAndType();
	}

	/**
	 * Builds the if-step label. An assertExpression rule returns its own label at once. Otherwise
	 * exist selects the "if exist" prefix, and every other rule selects the "if non-exist" prefix.
	 * A suffix for control or text is then appended, depending on whether getText() is empty.
	 */
	private String getIfActionName() {
		String actionName = "";
		if(rule.equals(ActionRule.assertExpression)){
			return getString("coordscriptshowcontroller.scriptshowinTable.ifexpression");
		}
		if (rule.equals(ActionRule.exist))
			actionName = getString("coordscriptshowcontroller.scriptshowinTable.if.exist");
		else
			actionName = getString("coordscriptshowcontroller.scriptshowinTable.if.nonexist");

		if (StringUtils.isEmpty(getText()))
			return actionName + getString("coordscriptshowcontroller.scriptshowinTable.exist.control");
		else
			return actionName + getString("coordscriptshowcontroller.scriptshowinTable.exist.text");

	}

	/**
	 * Every display string comes from ResBundleHandler by resource key. The names above therefore
	 * follow the active locale's bundle.
	 */
	private String getString(String keyname) {
		return ResBundleHandler.getInternationalString(keyname);
	}

	/**
	 * Logging or concatenating a step prints its expression form rather than an object identity.
	 */
	@Override
	public String toString() {
		return expr();
	}

	/**
	 * Accepts text made of bracketed segments that each contain a slash. The text must contain at
	 * least one "]". It is split on "]", empty trimmed pieces are skipped, and every other piece
	 * must start with "[" and contain "/". Example: "[a/b] [c/d]" splits into "[a/b" and " [c/d",
	 * both pass, so the result is true. "[ab]" gives "[ab" with no slash, so the result is false.
	 */
	public static boolean isScriptValid(String script) {
		if (StringUtils.isEmpty(script))
			return false;
		if (!script.contains("]"))
			return false;
		String[] attrs = script.split("]");
		for (int i = 0; i < attrs.length; i++) {
			String attr = attrs[i].trim();
			if (StringUtils.isNotEmpty(attr) && !(attr.startsWith("[") && attr.contains("/")))
				return false;
		}
		return true;
	}

	/**
	 * Returns null for a null expression. It also returns null for any action type that has no
	 * case below, since testAction stays null and the post-processing block is skipped.
	 */
	public static TestAction newInstance(String expr) {
		if (expr == null)
			return null;
		TestAction testAction = null;
		HashMap<String, String> data = StepUtils.parseExpr(expr);
		ActionType action = ActionType.getAction(data.get("action"));
		switch (action) {
		case click:
			testAction = onClick(data);
			break;
		case drag:
			testAction = onDrag(data);
			break;
		case check:
			testAction = onCheck(data);
			break;
		case inputkey:
			testAction = onInputkey(data);
			break;
		case local_touch:
			testAction = onActionTouch(data);
			break;
		case remote_touch:
			testAction = onRemoteActionTouch(data);
			break;
		case remote_key:
			testAction = onRemoteKey(data);
			break;
		case monkey:
			testAction = onMonkey(data);
			break;
		case inputtext:
			testAction = onInputtext(data);
			break;
		case cancel_ctrlListener:
			testAction = onCancelCtrlListener(data);
			break;
		case ctrlListener:
			testAction = onCtrlListener(data);
			break;
		case sequence:
			testAction = onSequence(data);
			break;
		case loopstart:
			testAction = onLoopact(data);
			break;
		case assign:
			testAction = onAssignment(data);
			break;
		case expression_assign:
			testAction = onExpressionAssign(data);
			break;
		case timeassign:
			testAction = onTimeAssignment(data);
			break;
		case webassign:
			testAction = onWebAssignment(data);
			break;
		case sleep:
			testAction = onSleep(data);
			break;
		case note:
			testAction = onActionNote(data);
			break;
		case perf_start_point:
			testAction = onPointStart(data);
			break;
		case perf_summary_point:
			testAction = onPrefPointEnd(data);
			break;
		case screenshot:
			testAction = onScreenshot(data);
			break;
		case remote_type:
			testAction = onRemoteType(data);
			break;
		case local_drag:
			testAction = onActionDrag(data);
			break;
		case remote_drag:
			testAction = onRemoteActionDrag(data);
			break;
		case startactivity:
			testAction = onStartactivity(data);
			break;
		case ifact:
			testAction = onIfact(data);
			break;
		case fiact:
			testAction = onFiact();
			break;
		case assertfor:
			// A non-null clazz means the assertion targets a control, so it gets a view node.
			// Without one, the assertion targets text only, gets no view node, and may also read
			// "whichone".
			if(data.containsKey("clazz")&&data.get("clazz")!=null){
			testAction = onAssertfor(data);
			}else{
				testAction = onAssertforOnlyWord(data);
			}
			break;
		case inputverifycode:
			testAction = onInputVerifyCode(data);
			break;
		case VerificationCodeVariable:
			testAction = verifyCodeVariableAssign(data);
			break;
		case take_picture:
			testAction = onTakePicture(data);
			break;
		case manual:
			testAction = onManualAction(data);
			break;
		case simpleManual:
			testAction = onSimpleManualAction(data);
			break;
		case call:
			testAction = onCallScript(data);
			break;
		case assertforExpression:
			testAction = onAssertExpression(data);
			break;
		case variableDeal:
			testAction = onVariableDeal(data);
			break;
		case dbquery:
			testAction = onDatabaseQuery(data);
			break;
		}
		// Runs after every builder and replaces whatever action and rule the builder set,
		// including the rule that onLoopact and onIfact map by hand. An empty or missing "apptype"
		// is stored as "native". A missing "disable" key becomes false.
		if (testAction != null) {
			testAction.setAction(ActionType.getAction(data.get("action")));
			testAction.setRule(ActionRule.getRule(data.get("rule")));
			String appType = data.get("apptype");
			testAction.setApptype(StringUtils.isNotEmpty(appType) ? appType : "native");
			testAction.setDisable(Boolean.valueOf(data.get("disable")));

		}
		return testAction;
	}

	/**
	 * An empty rule is treated as the cut rule. That choice only decides which fields are read:
	 * cut reads "start" and "end", regx reads "regx" and "replacement", and any other rule reads
	 * neither pair. The stored rule is still overwritten afterwards by newInstance.
	 */
	private static TestAction onVariableDeal(HashMap<String, String> data) {
		TestActionVariableDeal varDeal = new TestActionVariableDeal();
		varDeal.setVariableName(data.get("varname"));
		String rule = data.get("rule");
		if (StringUtils.isEmpty(rule)) {
			rule = ActionRule.varDeal_cut.getRule();
		}
		if (ActionRule.varDeal_cut.getRule().equals(rule)) {
			varDeal.setStart(data.get("start"));
			varDeal.setEnd(data.get("end"));
		} else if (ActionRule.varDeal_regx.getRule().equals(rule)) {
			varDeal.setRegx(data.get("regx"));
			varDeal.setReplacement(data.get("replacement"));
		}
		varDeal.setVariableValue(data.get("varvalue"));
		varDeal.setGlobalType(Boolean.valueOf(data.get("global")));
		return varDeal;
	}

	/**
	 * The "vars" value is passed as a JSON string to the action's own jsonToVars, and the variable
	 * list that comes back is stored.
	 */
	public static TestActionDatabase onDatabaseQuery(HashMap<String, String> data) {
		TestActionDatabase dbAction = new TestActionDatabase();
		dbAction.setDbType(data.get("dbtype"));
		dbAction.setDbName(data.get("dbname"));
		dbAction.setDbConfigId(data.get("dbConfigId"));
		dbAction.setSql(data.get("sql"));
		dbAction.setVars(dbAction.jsonToVars(data.get("vars")));
		return dbAction;
	}

	/**
	 * The "sequence" key is required, because contains is called on its value directly. The value
	 * is split on ";" and each part is parsed by StepUtils.parseToSequence. Example: "a;b" yields
	 * two sequences, and a value with no ";" yields exactly one.
	 */
	private static TestAction onCancelCtrlListener(HashMap<String, String> data) {
		TestActionCancelCtrlListener tccl = new TestActionCancelCtrlListener();
		List<Sequence> sequences = new ArrayList<>();
		String seq = data.get("sequence");
		if (seq.contains(";")) {
			for (String s : seq.split(";")) {
				sequences.add(StepUtils.parseToSequence(s));
			}
		} else {
			sequences.add(StepUtils.parseToSequence(seq));
		}
		tccl.setSequences(sequences);
		return tccl;
	}

	/**
	 * The action and rule set here are replaced by newInstance with the values from the map.
	 */
	private static TestAction onTimeAssignment(HashMap<String, String> data) {
		TestActionTimeAssignment timeAction = new TestActionTimeAssignment();
		timeAction.setAction(ActionType.timeassign);
		timeAction.setRule(ActionRule.timeassign);
		timeAction.setVarName(data.get("varname"));
		timeAction.setVarValue(data.get("varvalue"));
		timeAction.setType(data.get("type"));
		timeAction.setPart(data.get("part"));
		timeAction.setTime(data.get("time"));
		timeAction.setTimeType(data.get("timetype"));
		timeAction.setGlobalType(Boolean.valueOf(data.get("global")));
		return timeAction;
	}

	private static TestAction onWebAssignment(HashMap<String, String> data) {
		TestActionWebAssignment webAction = new TestActionWebAssignment();
		webAction.setAction(ActionType.webassign);
		webAction.setRule(ActionRule.webassign);
		webAction.setUrl(data.get("url"));
		webAction.setParam(data.get("param"));
		webAction.setVarName(data.get("varname"));
		webAction.setStart(data.get("start"));
		webAction.setEnd(data.get("end"));
		webAction.setType(data.get("type"));
		webAction.setGlobalType(Boolean.valueOf(data.get("global")));
		webAction.setParamVar(data.get("paramvar"));
		webAction.setVarValue(data.get("varvalue"));
		return webAction;
	}

	/**
	 * "time" and "throttle" are required integers. An empty or missing "seed" is stored as -1
	 * instead of being parsed.
	 */
	private static TestAction onMonkey(HashMap<String, String> data) {
		TestActionMonkey monkeyAction = new TestActionMonkey();
		monkeyAction.setTime(Integer.parseInt(data.get("time")));
		monkeyAction.setThrottle(Integer.parseInt(data.get("throttle")));
		monkeyAction.setSeed(StringUtils.isEmpty(data.get("seed")) ? -1 : Integer.parseInt(data.get("seed")));
		monkeyAction.setPkgName(data.get("pkgName"));
		monkeyAction.setAction(ActionType.monkey);
		return monkeyAction;
	}

	/**
	 * The "sequence" value takes one of two forms. Text starting with "[" is read by fastjson as a
	 * JSON array of Pair objects. Anything else is a comma list of names, each paired with an
	 * empty second value. Example: "a,b" becomes (a,"") and (b,""). "space" is parsed as an int
	 * and "var" is stored only when non-empty.
	 */
	private static TestAction onSequence(HashMap<String, String> data) {
		TestActionSequence sequenceAction = new TestActionSequence();
		String sequences = data.get("sequence");
		if (StringUtils.isNotEmpty(sequences)) {
			ArrayList<Pair<String, String>> pairs;
			if (sequences.startsWith("[")) {
				pairs = JSON.parseObject(sequences, new TypeReference<ArrayList<Pair<String, String>>>() {
				});
			} else {
				String[] names = sequences.split(",");
				pairs = new ArrayList<Pair<String, String>>();
				for (int i = 0; i < names.length; i++)
					pairs.add(new Pair<>(names[i], ""));
			}
			sequenceAction.setComponents(pairs);
		}
		if (data.containsKey("space") && StringUtils.isNotEmpty(data.get("space"))) {
			sequenceAction.setSpaceTime(Integer.parseInt(data.get("space")));
		}
		if (data.containsKey("var") && StringUtils.isNotEmpty(data.get("var"))) {
			sequenceAction.setVarName(data.get("var"));
		}
		return sequenceAction;
	}

	/**
	 * Parses "sequence" and "space" the same way as onSequence, but has no "var" handling.
	 */
	private static TestAction onCtrlListener(HashMap<String, String> data) {
		TestActionCtrlListener listenerAction = new TestActionCtrlListener();
		String sequences = data.get("sequence");
		if (StringUtils.isNotEmpty(sequences)) {
			ArrayList<Pair<String, String>> pairs;
			if (sequences.startsWith("[")) {
				pairs = JSON.parseObject(sequences, new TypeReference<ArrayList<Pair<String, String>>>() {
				});
			} else {
				String[] names = sequences.split(",");
				pairs = new ArrayList<Pair<String, String>>();
				for (int i = 0; i < names.length; i++)
					pairs.add(new Pair<>(names[i], ""));
			}
			listenerAction.setComponents(pairs);
		}
		if (data.containsKey("space") && StringUtils.isNotEmpty(data.get("space"))) {
			listenerAction.setSpaceTime(Integer.parseInt(data.get("space")));
		}
		return listenerAction;
	}
	
	/**
	 * Only the "expression" key is read. Rule and action come later from newInstance.
	 */
	private static TestAction onAssertExpression(HashMap<String, String> data){
		TestActionAssertExpression ae = new TestActionAssertExpression();
		ae.setExpression(data.get("expression"));
		return ae;
	}

	private static TestAction onExpressionAssign(HashMap<String, String> data) {
		TestActionVariableExprAssignment vea = new TestActionVariableExprAssignment();
		vea.setVariableName(data.get("varname"));
		vea.setVariableValue(data.get("varvalue"));
		vea.setGlobalType(Boolean.valueOf(data.get("global")));
		return vea;
	}
	
	/**
	 * The assignment is passed to setAssertAction, so TestActionVariableAssignment must be a
	 * TestActionAssert. It also picks up the shared view node, text, timeout, scroll, variable and
	 * exist handling. "ocr" and "global" are applied only when their keys exist.
	 */
	public static TestAction onAssignment(HashMap<String, String> data) {
		TestActionVariableAssignment va = new TestActionVariableAssignment();
		va.setVariableName(data.get("varname"));
		va.setVariableValue(data.get("varvalue"));
		if (data.containsKey("ocr"))
			va.setNeedOCR(Boolean.parseBoolean(data.get("ocr")));
		if (data.containsKey("global"))
			va.setGlobalType(Boolean.parseBoolean(data.get("global")));
		return setAssertAction(va, data);
	}

	/**
	 * Manual steps are marked non-critical and given type 0. "expected" and "note" are copied only
	 * when their keys exist, even if the values are empty.
	 */
	private static TestAction onManualAction(HashMap<String, String> data) {
		TestActionManual action = new TestActionManual();
		action.setManulText(data.get("text"));
		if (data.containsKey("expected")) {
			action.setExpectedResult(data.get("expected"));
		}
		if (data.containsKey("note")) {
			action.setManualStepNote(data.get("note"));
		}
		action.setCritical(false);
		action.setType(0);
		return action;
	}

	/**
	 * Unlike onManualAction, this builder leaves critical at its default of true and sets no type.
	 */
	private static TestAction onSimpleManualAction(HashMap<String, String> data) {
		TestActionSimple action = new TestActionSimple();
		action.setManualText(data.get("text"));
		if (data.containsKey("expected"))
			action.setExpectedResult(data.get("expected"));
		if (data.containsKey("note"))
			action.setManualStepNote(data.get("note"));
		return action;
	}

	private static TestAction onCallScript(HashMap<String, String> data){
		TestActionCallScript action = new TestActionCallScript();
		action.setScriptDes(data.get("scriptDes"));
		action.setScriptName(data.get("scriptName"));
		return action;

	}

	private static TestAction onTakePicture(HashMap<String, String> data) {
		TestActionTakePicture action = new TestActionTakePicture();
		action.setSavePictureBtnTexts(data.get("savepic"));
		action.setTailorPictureBtnTexts(data.get("tailorpic"));
		return action;
	}

	/**
	 * The "level" value is parsed once as-is when the key exists, then again after trimming when
	 * the value is non-null. The trimmed parse is the one that stays.
	 */
	private static TestAction onActionNote(HashMap<String, String> data) {
		TestActionNote action = new TestActionNote();
		if (data.containsKey("level"))
			action.setStepLevel(Integer.parseInt(data.get("level")));
		action.setNote(data.get("text"));
		String level = data.get("level");
		if (level != null) {
			action.setStepLevel(Integer.parseInt(level.trim()));
		}
		return action;
	}

	/**
	 * A view node is attached first. If clazz, id and xpath are all empty, the node is detached
	 * (set to null) and the click targets text alone. Defaults apply when keys are absent:
	 * holdtime 2000, coordinates "0.5,0.5" passed to CoordInView. "des" is applied only when
	 * non-empty.
	 */
	public static TestAction onClick(HashMap<String, String> data) {
		TestActionClick action = new TestActionClick();
		TestViewNode viewNode = new TestViewNode();
		action.setRotation(0);
		action.setViewNode(viewNode);
		if (StringUtils.isEmpty(data.get("clazz")) && StringUtils.isEmpty(data.get("id")) && StringUtils.isEmpty(data.get("xpath"))) {
			action.setViewNode(null);
			if (!StringUtils.isEmpty(data.get("text")))
				action.setText(data.get("text"));
		}
		if (data.get("timeout") != null) {
			action.setTimeout(Integer.parseInt(data.get("timeout")));
		}
		if (data.get("scroll") != null) {
			action.setNeedScroll(Boolean.valueOf(data.get("scroll")));
		}
		if (data.get("holdtime") != null && !data.get("holdtime").isEmpty()) {
			action.setHoldtime(Integer.parseInt(data.get("holdtime")));
		} else {
			action.setHoldtime(2000);
		}
		if (!StringUtils.isEmpty(data.get("coordinview"))) {
			action.setCoordInView(new CoordInView(data.get("coordinview")));
		} else {
			action.setCoordInView(new CoordInView("0.5,0.5"));
		}
		if (!StringUtils.isEmpty(data.get("des")))
			action.setDescribe(data.get("des"));
		// These writes still happen after the detach above. In the text-only case they fill a node
		// that the action no longer references.
		viewNode.setClazz(data.get("clazz"));
		viewNode.setId(data.get("id"));
		viewNode.setXpath(data.get("xpath"));
		if (StringUtils.isNotEmpty(data.get("position")))
			viewNode.setPosition(Integer.parseInt(data.get("position")));
		viewNode.setText(data.get("text"));
		action.setText(data.get("text"));
		// Copies apptype to both node and action. newInstance later sets the action's apptype from
		// the same key again, defaulting an empty value to "native".
		if (data.get("apptype") != null) {
			viewNode.setApptype(data.get("apptype"));
			action.setApptype(viewNode.getApptype());
		}
		if (data.get("zindex") != null) {
			viewNode.setZindex(Integer.parseInt(data.get("zindex")));
		}
		viewNode.setIndex(data.get("index"));

		if (data.get("variable") != null) {
			action.setVariable(data.get("variable"));
		}
		return action;
	}

	/**
	 * Always keeps a view node, unlike onClick. Here "des" is applied whenever non-null, including
	 * an empty value.
	 */
	public static TestAction onDrag(HashMap<String, String> data) {
		TestActionDrag action = new TestActionDrag();
		TestViewNode viewNode = new TestViewNode();
		action.setRotation(0);
		action.setViewNode(viewNode);
		if (data.get("timeout") != null) {
			action.setTimeout(Integer.parseInt(data.get("timeout")));
		}
		if (data.get("scroll") != null) {
			action.setNeedScroll(Boolean.valueOf(data.get("scroll")));
		}
		viewNode.setClazz(data.get("clazz"));
		viewNode.setId(data.get("id"));
		viewNode.setXpath(data.get("xpath"));
		if (StringUtils.isNotEmpty(data.get("position")))
			viewNode.setPosition(Integer.parseInt(data.get("position")));
		viewNode.setText(data.get("text"));
		if (data.get("apptype") != null) {
			viewNode.setApptype(data.get("apptype"));
			action.setApptype(viewNode.getApptype());
		}
		if (data.get("zindex") != null) {
			viewNode.setZindex(Integer.parseInt(data.get("zindex")));
		}
		if (data.get("des") != null)
			action.setDescribe(data.get("des"));
		return action;
	}

	/**
	 * "position" is parsed whenever the key is present, so it must be numeric. The text goes on
	 * the action only, not on the view node.
	 */
	private static TestAction onCheck(HashMap<String, String> data) {
		TestActionCheck action = new TestActionCheck();
		TestViewNode viewNode = new TestViewNode();
		action.setRotation(0);
		action.setViewNode(viewNode);
		if (data.get("des") != null)
			action.setDescribe(data.get("des"));
		if (data.get("timeout") != null) {
			action.setTimeout(Integer.parseInt(data.get("timeout")));
		}
		if (data.get("scroll") != null) {
			action.setNeedScroll(Boolean.valueOf(data.get("scroll")));
		}
		viewNode.setClazz(data.get("clazz"));
		viewNode.setId(data.get("id"));
		viewNode.setXpath(data.get("xpath"));
		if (data.get("position") != null)
			viewNode.setPosition(Integer.parseInt(data.get("position")));
		action.setText(data.get("text"));
		return action;
	}

	/**
	 * The key name comes from the "keycode" entry and is stored unchanged.
	 */
	private static TestAction onInputkey(HashMap<String, String> data) {
		TestActionInputkey action = new TestActionInputkey();
		action.setKeyName(data.get("keycode"));
		return action;
	}

	/**
	 * The view node gets no text here. The text is set only on the action, and "clear" is applied
	 * when present.
	 */
	public static TestAction onInputtext(HashMap<String, String> data) {
		TestActionInputtext action = new TestActionInputtext();
		TestViewNode viewNode = new TestViewNode();
		action.setRotation(0);
		action.setViewNode(viewNode);
		action.setText(data.get("text"));
		if (data.get("clear") != null) {
			action.setClear(Boolean.valueOf(data.get("clear")));
		}
		if (data.get("variable") != null) {
			action.setVariable(data.get("variable"));
		}
		if (data.get("timeout") != null) {
			action.setTimeout(Integer.parseInt(data.get("timeout")));
		}
		if (data.get("scroll") != null) {
			action.setNeedScroll(Boolean.valueOf(data.get("scroll")));
		}
		viewNode.setClazz(data.get("clazz"));
		viewNode.setId(data.get("id"));
		viewNode.setXpath(data.get("xpath"));
		if (data.get("position") != null) {
			viewNode.setPosition(Integer.parseInt(data.get("position")));
		}
		if (data.get("apptype") != null) {
			viewNode.setApptype(data.get("apptype"));
		}
		if (data.get("zindex") != null) {
			viewNode.setZindex(Integer.parseInt(data.get("zindex")));
		}
		return action;
	}

	/**
	 * Besides the control locator, stores "start", "end" and "phone" as given.
	 */
	private static TestAction onInputVerifyCode(HashMap<String, String> data) {
		TestActionInputVerifyCode action = new TestActionInputVerifyCode();
		TestViewNode viewNode = new TestViewNode();
		action.setRotation(0);
		action.setViewNode(viewNode);
		action.setText(data.get("text"));
		action.setStart(data.get("start"));
		action.setEnd(data.get("end"));
		action.setPhone(data.get("phone"));
		if (data.get("timeout") != null) {
			action.setTimeout(Integer.parseInt(data.get("timeout")));
		}
		if (data.get("scroll") != null) {
			action.setNeedScroll(Boolean.valueOf(data.get("scroll")));
		}
		viewNode.setClazz(data.get("clazz"));
		viewNode.setId(data.get("id"));
		viewNode.setXpath(data.get("xpath"));
		if (data.get("position") != null) {
			viewNode.setPosition(Integer.parseInt(data.get("position")));
		}
		if (data.get("apptype") != null) {
			viewNode.setApptype(data.get("apptype"));
		}
		if (data.get("zindex") != null) {
			viewNode.setZindex(Integer.parseInt(data.get("zindex")));
		}
		return action;
	}

	/**
	 * No view node is created. The variable name is read from the "varvalue" key, not "varname",
	 * and "global" uses parseBoolean only when present.
	 */
	private static TestAction verifyCodeVariableAssign(HashMap<String, String> data) {
		TestActionVerificationCodeVariable action = new TestActionVerificationCodeVariable();
		action.setRotation(0);
		action.setText(data.get("text"));
		action.setStart(data.get("start"));
		action.setEnd(data.get("end"));
		action.setPhone(data.get("phone"));
		if (data.get("timeout") != null) {
			action.setTimeout(Integer.parseInt(data.get("timeout")));
		}
		if (data.get("scroll") != null) {
			action.setNeedScroll(Boolean.valueOf(data.get("scroll")));
		}
		if (data.get("apptype") != null) {
			action.setApptype(data.get("apptype"));
		}
		if (data.get("varvalue") != null) {
			action.setVariableName(data.get("varvalue"));
		}
		if (data.get("global") != null) {
			action.setGlobalType(Boolean.parseBoolean(data.get("global")));
		}
		return action;
	}

	/**
	 * "time" is a required integer. A missing value makes Integer.parseInt throw.
	 */
	private static TestAction onSleep(HashMap<String, String> data) {
		TestActionSleep action = new TestActionSleep();
		action.setSleep(Integer.parseInt(data.get("time")));
		return action;
	}

	private static TestAction onPointStart(HashMap<String, String> data) {
		TestActionPerfStartPoint pointStartAction = new TestActionPerfStartPoint();
		pointStartAction.setName(data.get("name"));
		return pointStartAction;
	}

	/**
	 * The end point refers to its start point by name through the "start" key. Its control locator
	 * is built by getCommonCtrlViewNode.
	 */
	private static TestAction onPrefPointEnd(HashMap<String, String> data) {
		TestActionPerfEndPoint endAction = new TestActionPerfEndPoint();
		endAction.setName(data.get("name"));
		endAction.setPerfStartName(data.get("start"));
		endAction.setDescribe(data.get("des"));
		endAction.setText(data.get("text"));
		endAction.setComponentDesc(data.get("componentDesc"));
		endAction.setViewNode(getCommonCtrlViewNode(data));
		return endAction;
	}

	/**
	 * Note and expected result are applied only when non-empty.
	 */
	private static TestAction onScreenshot(HashMap<String, String> data) {
		TestActionScreenshot action = new TestActionScreenshot();
		action.setImageName(data.get("img"));
		if (StringUtils.isNotEmpty(data.get("note")))
			action.setImageNote(data.get("note"));
		if (StringUtils.isNotEmpty(data.get("expected")))
			action.setExpectedResult(data.get("expected"));
		return action;
	}

	/**
	 * Ignores the map. The end-if step comes from StepUtils.generateElementEndIfAction.
	 */
	private static TestAction onFiact() {
		return StepUtils.generateElementEndIfAction();
	}

	/**
	 * The "rule" key is required, because equals is called on its value. The literals "exist",
	 * "noeexist" and "assertExpression" map to exist, nonexist and assertExpression. Other values
	 * leave the rule unset until newInstance assigns the one from the map. An empty "timeout" is
	 * skipped rather than parsed, and "loopNum" sets the loop count when present.
	 */
	public static TestAction onLoopact(HashMap<String, String> data) {
		TestActionLoop action = new TestActionLoop();
		TestViewNode viewNode = new TestViewNode();
		action.setViewNode(viewNode);
		action.setText(data.get("text"));
		if (data.get("timeout") != null && !"".equals(data.get("timeout"))) {
			action.setTimeout(Integer.parseInt(data.get("timeout")));
		}
		if (data.get("scroll") != null) {
			action.setNeedScroll(Boolean.valueOf(data.get("scroll")));
		}
		if (data.get("loopNum") != null) {
			action.setNum(Integer.parseInt(data.get("loopNum")));
		}
		if (data.get("rule").equals("exist")) {
			action.setRule(ActionRule.exist);
		} else if (data.get("rule").equals("noeexist")) {
			action.setRule(ActionRule.nonexist);
		} else if (data.get("rule").equals("assertExpression")) {
			action.setRule(ActionRule.assertExpression);
		}
		viewNode.setClazz(data.get("clazz"));
		viewNode.setId(data.get("id"));
		viewNode.setXpath(data.get("xpath"));
		if (StringUtils.isNotEmpty(data.get("position")))
			viewNode.setPosition(Integer.parseInt(data.get("position")));
		viewNode.setText(data.get("text"));
		if (data.get("apptype") != null) {
			viewNode.setApptype(data.get("apptype"));
		}
		if (data.get("zindex") != null) {
			viewNode.setZindex(Integer.parseInt(data.get("zindex")));
		}
		action.setExpression(data.get("expression"));
		return action;
	}

	/**
	 * Same rule mapping as onLoopact, except the non-exist literal is "nonexist". "expression" and
	 * "variable" are copied only when present.
	 */
	public static TestAction onIfact(HashMap<String, String> data) {
		TestActionIf action = new TestActionIf();
		TestViewNode viewNode = new TestViewNode();
		action.setRotation(0);
		action.setViewNode(viewNode);
		action.setText(data.get("text"));
		if (data.get("timeout") != null) {
			action.setTimeout(Integer.parseInt(data.get("timeout")));
		}
		if (data.get("scroll") != null) {
			action.setNeedScroll(Boolean.valueOf(data.get("scroll")));
		}
		if (data.get("rule").equals("exist")) {
			action.setRule(ActionRule.exist);
		} else if (data.get("rule").equals("nonexist")) {
			action.setRule(ActionRule.nonexist);
		} else if (data.get("rule").equals("assertExpression")) {
			action.setRule(ActionRule.assertExpression);
		}
		viewNode.setClazz(data.get("clazz"));
		viewNode.setId(data.get("id"));
		viewNode.setXpath(data.get("xpath"));
		if (StringUtils.isNotEmpty(data.get("position")))
			viewNode.setPosition(Integer.parseInt(data.get("position")));
		viewNode.setText(data.get("text"));
		if (data.get("apptype") != null) {
			viewNode.setApptype(data.get("apptype"));
		}
		if (data.get("zindex") != null) {
			viewNode.setZindex(Integer.parseInt(data.get("zindex")));
		}
		if (data.get("expression") != null) {
			action.setExpression(data.get("expression"));
		}
		if (data.get("variable") != null) {
			action.setVariable(data.get("variable"));
		}
		return action;
	}
	
	/**
	 * Used when an assertfor expression has no clazz. The assertion is built without a view node.
	 */
	private static TestAction onAssertforOnlyWord(HashMap<String, String> data) {
		TestActionAssert action = new TestActionAssert();
		return setAssertActionWordOnly(action, data);

	}
	
	/**
	 * Mirrors setAssertAction but sets the view node to null and additionally reads "whichone" as
	 * an integer.
	 */
	private static TestActionAssert setAssertActionWordOnly(TestActionAssert action, HashMap<String, String> data){
		action.setRotation(0);
		action.setViewNode(null);
		action.setText(data.get("text"));

		if (data.get("des") != null)
			action.setDescribe(data.get("des"));
		if (data.get("timeout") != null) {
			action.setTimeout(Integer.parseInt(data.get("timeout")));
		}
		if (data.get("scroll") != null) {
			action.setNeedScroll(Boolean.valueOf(data.get("scroll")));
		}

		if (data.get("variable") != null) {
			action.setVariable(data.get("variable"));
		}
		if (data.get("exist") != null) {
			action.setAssertExist(Boolean.valueOf(data.get("exist")));
		}
		if (data.get("whichone") != null) {
			action.setWhichOne(Integer.parseInt(data.get("whichone")));
		}
		return action;
	}

	public static TestAction onAssertfor(HashMap<String, String> data) {
		TestActionAssert action = new TestActionAssert();
		return setAssertAction(action, data);

	}

	/**
	 * Shared by onAssertfor and onAssignment. It attaches a view node built from the common
	 * locator keys, then applies des, timeout, scroll, variable and exist, each only when its key
	 * is present.
	 */
	private static TestActionAssert setAssertAction(TestActionAssert action, HashMap<String, String> data) {
		action.setRotation(0);
		action.setViewNode(getCommonCtrlViewNode(data));
		action.setText(data.get("text"));

		if (data.get("des") != null)
			action.setDescribe(data.get("des"));
		if (data.get("timeout") != null) {
			action.setTimeout(Integer.parseInt(data.get("timeout")));
		}
		if (data.get("scroll") != null) {
			action.setNeedScroll(Boolean.valueOf(data.get("scroll")));
		}

		if (data.get("variable") != null) {
			action.setVariable(data.get("variable"));
		}
		if (data.get("exist") != null) {
			action.setAssertExist(Boolean.valueOf(data.get("exist")));
		}
		return action;
	}

	/**
	 * Builds the locator used by asserts, assignments and the performance end point. "position" is
	 * parsed only when non-empty, and "zindex" whenever present.
	 */
	private static TestViewNode getCommonCtrlViewNode(HashMap<String, String> data) {
		TestViewNode viewNode = new TestViewNode();
		viewNode.setClazz(data.get("clazz"));
		viewNode.setId(data.get("id"));
		viewNode.setXpath(data.get("xpath"));
		if (StringUtils.isNotEmpty(data.get("position")))
			viewNode.setPosition(Integer.parseInt(data.get("position")));
		viewNode.setText(data.get("text"));
		if (data.get("apptype") != null) {
			viewNode.setApptype(data.get("apptype"));
		}
		if (data.get("zindex") != null) {
			viewNode.setZindex(Integer.parseInt(data.get("zindex")));
		}
		return viewNode;
	}

	/**
	 * "data" is a comma list of rotation, x and y. Example: "0,120.5,300" gives rotation 0, x
	 * 120.5, y 300. Fewer than three parts throws ArrayIndexOutOfBoundsException.
	 */
	private static TestAction onRemoteActionTouch(HashMap<String, String> data) {
		RemoteActionTouch action = new RemoteActionTouch();
		String[] strs = data.get("data").split(",");
		action.setRotation(Integer.parseInt(strs[0]));
		if (data.get("des") != null)
			action.setDescribe(data.get("des"));
		action.setX(Float.parseFloat(strs[1]));
		action.setY(Float.parseFloat(strs[2]));
		return action;
	}

	/**
	 * Same "rotation,x,y" layout as the remote touch builder.
	 */
	private static TestAction onActionTouch(HashMap<String, String> data) {
		ActionTouch action = new ActionTouch();
		String[] strs = data.get("data").split(",");
		action.setRotation(Integer.parseInt(strs[0]));
		if (data.get("des") != null)
			action.setDescribe(data.get("des"));
		action.setX(Float.parseFloat(strs[1]));
		action.setY(Float.parseFloat(strs[2]));
		return action;
	}

	/**
	 * "data" holds rotation, fromX, toX, fromY, toY in that order, so indexes 1 and 2 are the x
	 * pair and 3 and 4 the y pair. Example: "90,10,200,50,60" drags from (10,50) to (200,60). The
	 * action and rule set here are overwritten by newInstance.
	 */
	private static TestAction onActionDrag(HashMap<String, String> data) {
		ActionDrag action = new ActionDrag();
		action.setAction(ActionType.local_drag);
		action.setRule(ActionRule.none);
		String[] strs = data.get("data").split(",");
		if (data.get("des") != null)
			action.setDescribe(data.get("des"));
		if (data.get("apptype") != null)
			action.setApptype(data.get("apptype"));
		action.setRotation(Integer.parseInt(strs[0]));
		action.setFromX(Float.parseFloat(strs[1]));
		action.setFromY(Float.parseFloat(strs[3]));
		action.setToX(Float.parseFloat(strs[2]));
		action.setToY(Float.parseFloat(strs[4]));
		return action;
	}

	/**
	 * Uses the same five-part "rotation,fromX,toX,fromY,toY" layout as onActionDrag.
	 */
	private static TestAction onRemoteActionDrag(HashMap<String, String> data) {
		RemoteActionDrag action = new RemoteActionDrag();
		String[] strs = data.get("data").split(",");
		if (data.get("des") != null)
			action.setDescribe(data.get("des"));
		action.setRotation(Integer.parseInt(strs[0]));
		action.setFromX(Float.parseFloat(strs[1]));
		action.setFromY(Float.parseFloat(strs[3]));
		action.setToX(Float.parseFloat(strs[2]));
		action.setToY(Float.parseFloat(strs[4]));
		return action;
	}

	private static TestAction onRemoteKey(HashMap<String, String> data) {
		RemoteActionKey action = new RemoteActionKey();
		action.setKeyName(data.get("keycode"));
		if (data.get("des") != null)
			action.setDescribe(data.get("des"));
		return action;
	}

	/**
	 * "len" is required, and parsed, only when the rule is randomtext or randomnum. Other rules
	 * never read it.
	 */
	private static TestAction onRemoteType(HashMap<String, String> data) {
		RemoteActionType action = new RemoteActionType();
		action.setText(data.get("text"));
		action.setVariable(data.get("variable"));
		if (data.get("des") != null)
			action.setDescribe(data.get("des"));
		if (ActionRule.getRule(data.get("rule")) == ActionRule.randomtext || ActionRule.getRule(data.get("rule")) == ActionRule.randomnum) {
			action.setLen(Integer.parseInt(data.get("len")));
		}
		return action;
	}

	private static TestAction onStartactivity(HashMap<String, String> data) {
		TestActionStartActivity action = new TestActionStartActivity();
		action.setComponent(data.get("component"));
		return action;
	}

	public boolean isForDevice() {
		return ActionType.isActionForDevice(getActionType());
	}

	private String smallImg;

	public String getBigImg() {
		return bigImg;
	}

	public void setBigImg(String bigImg) {
		this.bigImg = bigImg;
	}

	/**
	 * Derives the thumbnail name by cutting at the first ".png" and appending "_thumb.png".
	 * Example: "shots/a.png" becomes "shots/a_thumb.png". A name without ".png" makes indexOf
	 * return -1, and substring then throws. Null or empty input returns null.
	 */
	public String getThumbImg() {
		if (smallImg == null || smallImg.equals("")) {
			return null;
		}
		return smallImg.substring(0, smallImg.indexOf(".png")) + "_thumb." + "png";
	}

	public String getSmallImg() {
		return smallImg;
	}

	public void setSmallImg(String smallImg) {
		this.smallImg = smallImg;
	}

	public String getWindowInfo() {
		return windowInfo;
	}

	public void setWindowInfo(String windowInfo) {
		this.windowInfo = windowInfo;
	}

	public String getBounds() {
		return bounds;
	}

	public void setBounds(String bounds) {
		this.bounds = bounds;
	}

	/**
	 * 当前控件导致的大图 相对路径
	 */
	private String bigImg;
	/**
	 * 保存有当前操作控件在大图中的边框位置信息
	 */
	private String windowInfo;
	/**
	 * 保存有当前操作的控件的边框范围信息
	 */
	private String bounds;

	/**
	 * A plain substring test on the expression. The step counts as having a view node only when
	 * both "clazz" and "xpath" appear anywhere in that text.
	 */
	public boolean containsViewNode() {
		String exprString = expr();
		if (exprString != null) {
			if (exprString.contains("clazz") && exprString.contains("xpath")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 时间戳 ，记录收到action时的时间戳
	 */
	long actionTimestamp = System.currentTimeMillis();

	public long getTimeStamp() {
		return actionTimestamp;
	}

	/**
	 * actionTimestamp is set when the object is constructed. A step counts as very old once more
	 * than 10 * 1000 = 10000 ms have passed since then.
	 */
	public boolean isVeryOldAction() {
		return System.currentTimeMillis() - getTimeStamp() > 10 * 1000;
	}

	/**
	 * 该action 是否从设备端 录制所得
	 */
	private boolean recordFromDeviceSide = false;

	public boolean isRecordFromDeviceSide() {
		return recordFromDeviceSide;
	}

	public void setRecordFromDeviceSide(boolean recordFromDeviceSide) {
		this.recordFromDeviceSide = recordFromDeviceSide;
	}

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	private String apptype;

	/**
	 * Never returns null or "". Those values fall back to the string of ControlType.NATIVE.
	 */
	public String getApptype() {
		if (apptype == null || apptype.equals("")) {
			return ControlType.NATIVE.getString();
		}
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	/**
	 * True only for the exact app types "auto" and "autowebview", compared after the native
	 * fallback in getApptype.
	 */
	public boolean isAutomatorAction() {
		return "auto".equals(getApptype()) || "autowebview".equals(getApptype());
	}

	private boolean isBreakPoint = false;

	public boolean isBreakPoint() {
		return isBreakPoint;
	}

	public void setBreakPoint(boolean isBreakPoint) {
		this.isBreakPoint = isBreakPoint;
	}

	/**
	 * The base implementation always yields an empty string, not null.
	 */
	public String getVariable() {
		return "";
	}

	private String expectedResult;

	public int getConsumedTime() {
		return consumedTime;
	}

	public void setConsumedTime(int consumedTime) {
		this.consumedTime = consumedTime;
	}

	private int consumedTime;

	public String getActualImage() {
		return actualImage;
	}

	public void setActualImage(String actualImage) {
		this.actualImage = actualImage;
	}

	private String actualImage;
	public StepResult getResult() {
		return result;
	}

	public void setResult(StepResult result) {
		this.result = result;
	}

	public String getErrorMsgDetail() {
		return errorMsgDetail;
	}

	public void setErrorMsgDetail(String errorMsgDetail) {
		this.errorMsgDetail = errorMsgDetail;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Every step starts as NoRun with a null detail until a run stores a real result.
	 */
	private StepResult result = new StepResult(StepResult.Result.NoRun, null);
	private String errorMsg;
	private String errorMsgDetail;
	private int stepLevel;

	public int getStepLevel() {
		return stepLevel;
	}

	public void setStepLevel(int stepLevel) {
		this.stepLevel = stepLevel;
	}

	/**
	 * Empty values and the literal text "null" both come back as "". Display code therefore never
	 * shows the word null.
	 */
	public String getExpectedResult() {
		if (StringUtils.isEmpty(expectedResult) || expectedResult.equals("null")) {
			return "";
		}

		return expectedResult;
	}

	public void setExpectedResult(String expectedResult) {
		this.expectedResult = expectedResult;
	}

	/**
	 * Rebuilds the step by parsing its own expr() with TestActionParser. It then copies bounds,
	 * both image paths, window info and index onto the new object. Other fields set here, such as
	 * result, timing, error text and the step block and index fields, are not copied by this
	 * method.
	 */
	public TestAction clone() {
		TestAction newInstance = TestActionParser.parse(expr());
		newInstance.setBounds(getBounds());
		newInstance.setBigImg(getBigImg());
		newInstance.setSmallImg(getSmallImg());
		newInstance.setWindowInfo(getWindowInfo());
		newInstance.setIndex(getIndex());
		return newInstance;
	}

	/**
	 * These four values feed the block, blockIndex, index and type lines of toProtocolStr.
	 */
	private int stepBlock;
	private int stepBlockIndex;
	private int stepIndex;
	private int stepType;

	public int getStepBlock() {
		return stepBlock;
	}

	public void setStepBlock(int stepBlock) {
		this.stepBlock = stepBlock;
	}

	public int getStepBlockIndex() {
		return stepBlockIndex;
	}

	public void setStepBlockIndex(int stepBlockIndex) {
		this.stepBlockIndex = stepBlockIndex;
	}

	public int getStepIndex() {
		return stepIndex;
	}

	public void setStepIndex(int stepIndex) {
		this.stepIndex = stepIndex;
	}

	public int getStepType() {
		return stepType;
	}

	public void setStepType(int stepType) {
		this.stepType = stepType;
	}

	/**
	 * Produces a multi-line dump that starts with a dashed separator. It has one tab-separated
	 * label/value line each for action name, show(), expected result and the four step-position
	 * fields. %n inserts the platform line separator.
	 */
	public String toProtocolStr() {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format("--------------------%naction:\t%s %nshow:\t%s %nexpected:\t%s %nblock =\t%s %nblockIndex =\t%s %nindex =\t%s %ntype =\t%s", getActionName(), show(),
				getExpectedResult(), getStepBlock(), getStepBlockIndex(), getStepIndex(), getStepType()));

		return sb.toString();
	}
}
