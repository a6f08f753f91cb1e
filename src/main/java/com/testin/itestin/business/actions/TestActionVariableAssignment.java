/*
 * Models a step that assigns a variable and can be tied to a view node on screen. Setters fill the
 * fields, and setText also copies the text into the node when one is attached, so both hold the
 * same text after the call. expr() serializes the step in one of two tag layouts, chosen by
 * whether a node is set. getActionName() builds a display title from the rule and the global flag.
 * The variable queries report only the assigned name and its value.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;
import com.testin.itestin.business.interfaces.IViewNodeAction;
import com.testin.itestin.business.variable.VarType;

import java.util.Vector;

public class TestActionVariableAssignment extends TestActionAssert
		implements IViewNodeAction, IVariableRelAction{

	private TestViewNode viewNode;

	private int rotation;

	private String text;

	private int timeout;
	private String labelName;
	private CoordInView civ;

	private String variableName;
	private String variableValue;
	private boolean globalType;

	/**
	 * Written to the [ocr/...] tag in both expr() layouts.
	 */
	private boolean needOCR;

	public boolean isNeedOCR() {
		return needOCR;
	}

	public void setNeedOCR(boolean needOCR) {
		this.needOCR = needOCR;
	}

	public boolean isGlobalType() {
		return globalType;
	}

	public void setGlobalType(boolean globalType) {
		this.globalType = globalType;
	}

	/**
	 * Maps the flag to a scope: true gives VarType.GLOBAL and false gives VarType.LOCAL.
	 */
	public VarType getVarType() {
		if (globalType) {
			return VarType.GLOBAL;
		} else {
			return VarType.LOCAL;
		}
	}

	@Override
	public String show() {
		return String.format("%s = %s", getVariableName(), getVariableValue());
	}

	/**
	 * Without a node, the output carries text, description, scroll and app type but no locator
	 * fields. With a node, clazz, id, xpath, position, apptype and zindex are read from the node.
	 * A null description is written as "" in both layouts.
	 */
	@Override
	public String expr() {
		if (viewNode == null) {
			String str = "[action/%s][rule/%s][varname/%s][varvalue/%s][global/%s][ocr/%s][text/%s][des/%s][scroll/%s][apptype/%s][timeout/%s][disable/%s]";
			str = String.format(str, this.action.getAction(), rule.getRule(), this.getVariableName(),
					this.getVariableValue(), isGlobalType(), isNeedOCR(), this.getText(), getDescribe() == null ? "" : getDescribe(),
					this.needScroll(),
					this.isAutomatorAction() ? "auto" : "", this.getTimeout(), isDisable());
			return str;
		}
		String clazz = viewNode.getClazz();
		String id = viewNode.getId();
		String xpath = viewNode.getXpath();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		String str = "[action/%s][rule/%s][varname/%s][varvalue/%s][global/%s][ocr/%s][timeout/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][coordinview/%s][zindex/%s][des/%s][scroll/%s][disable/%s]";
		// A null coordinate is written as ""; otherwise its string form is used.
		str = String.format(str, this.action.getAction(), rule.getRule(), this.getVariableName(), this.getVariableValue(),
				isGlobalType(), isNeedOCR(), this.getTimeout(), clazz, id, xpath, position, this.getText(), apptype, civ == null ? "" : civ, zindex,
				getDescribe() == null ? "" : getDescribe(), this.needScroll(),
				isDisable());
		return str;
	}

	@Override
	public int getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	@Override
	public TestViewNode getViewNode() {
		return viewNode;
	}

	@Override
	public void setViewNode(TestViewNode viewNode) {
		this.viewNode = viewNode;
	}

	@Override
	public String getText() {
		return text;
	}

	/**
	 * The node is updated before the field, so a later read through getText() or through the node
	 * yields the same value.
	 */
	@Override
	public void setText(String text) {
		if (viewNode != null) {
			viewNode.setText(text);
		}
		this.text = text;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variable) {
		this.variableName = variable;
	}

	public String getVariableValue() {
		return variableValue;
	}

	public void setVariableValue(String variableValue) {
		this.variableValue = variableValue;
	}

	public CoordInView getCoordInView() {
		return civ;
	}

	public void setCoordInView(CoordInView civ) {
		this.civ = civ;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.assign;
	}

	/**
	 * rule.getRule() must be non-null, since equals is called on it for each of the nine names.
	 */
	@Override
	public String getActionName() {
		if (rule.getRule().equals("packagename")
				|| rule.getRule().equals("androidappname")
				|| rule.getRule().equals("versioncode")
				|| rule.getRule().equals("versionname")
				|| rule.getRule().equals("channelid")
				|| rule.getRule().equals("bundleid")
				|| rule.getRule().equals("iosappname")
				|| rule.getRule().equals("iosversion")
				|| rule.getRule().equals("iosbuild")
				) {
			// For these application-info rules the title is the rule's label from StepUtils
			// followed by the scope in parentheses, and the label is also stored in labelName as a
			// side effect.
			String titleName = "";
			String type = isGlobalType() ? ResBundleHandler.getInternationalString("variable.type.global")
					: ResBundleHandler.getInternationalString("variable.type.local.short");
			String scopeSuffix = String.format("(%s)", type);
			labelName = StepUtils.returnApplicationParsingTitleName(rule.getRule());
			titleName = labelName + scopeSuffix;
			return titleName;
		} else {
			// Other rules use the full local scope text rather than the short one and keep only
			// its first two characters. The looked-up text must have at least two characters, or
			// substring throws StringIndexOutOfBoundsException.
			String type = isGlobalType() ? ResBundleHandler.getInternationalString("variable.type.global")
					: ResBundleHandler.getInternationalString("variable.type.local");
			type = type.substring(0, 2);
			return String.format("%s%s", type,
					ResBundleHandler.getInternationalString("menuitems.text.variable.assignment"));
		}
	}

	/**
	 * Overwrites the same labelName field that getActionName() sets for application-info rules.
	 */
	public void setSimpleName(String labelName) {
		this.labelName = labelName;
	}

	@Override
	public Vector<String> getAllVariable() {
		Vector<String> vars = new Vector<String>();
		vars.add(getVariableName());
		return vars;
	}

	@Override
	public Vector<VariableInScript> getAllVariableAndUses() {
		Vector<VariableInScript> vars = new Vector<VariableInScript>();
		vars.add(new VariableInScript(getVariableName(), UsesOfVar.normal));
		return vars;
	}

	/**
	 * Declares the assigned name paired with the raw stored value; for example, variableName "v"
	 * and variableValue "42" give ("v", "42").
	 */
	@Override
	public Vector<Pair<String, String>> getDeclareVariable() {
		Vector<Pair<String, String>> vars = new Vector<Pair<String, String>> ();
		vars.add(new Pair<String, String>(getVariableName(), getVariableValue()));
		return vars;
	}

}
