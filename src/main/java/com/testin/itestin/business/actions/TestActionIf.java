/*
 * Represents the opening step of an if block, whose condition is one of three kinds. When the rule
 * is assertExpression the condition is an expression; when the variable is non-empty it is a
 * variable compared with expected text; otherwise it is an element described by a TestViewNode.
 * show() checks these cases in that order to choose a label, and expr() uses the rule and the node
 * to pick a script layout, adding a variable segment whenever one is set. Expected text is kept in
 * its own field and copied onto the node by setText.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.UsesOfVar;
import com.testin.itestin.business.entity.VariableInScript;
import com.testin.itestin.business.interfaces.IViewNodeAction;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * if action
 *
 */
public class TestActionIf extends TestAction implements IViewNodeAction,IVariableRelAction {
	private TestViewNode viewNode;
	/**
	 * 旋转度数
	 */
	private int rotation;
	/**
	 * 期待信息
	 */
	private String text;
	
	/**
	 * This is the condition text used for the assertExpression rule. It is also the only source
	 * that getAllVariable and getAllVariableAndUses scan for variable names, whatever the rule.
	 */
	private String expression;
	private String variable;//如果设置了该变量，那就是变量条件判断,否则就是元素判断
	
	/**
	 * 显示于列表中的执行命令
	 */
	public String show() {
		// An expression condition is labelled by the expression itself, before any variable or
		// element label is considered.
		if(getRule()==ActionRule.assertExpression){
			return getExpression();
		} 
		//判断如果为变量，返回的是变量格式
		if(StringUtils.isNotEmpty(variable)){
			// The variable label is a localized caption and the variable name, then three spaces,
			// then a second localized caption and the expected text. For example, variable v1 with
			// text 5 gives caption:v1   caption:5.
			return String.format("%s:%s   %s:%s", 
				ResBundleHandler.getInternationalString("coordemulatorcontroller.menuitems.text.variable"),
				variable,ResBundleHandler.getInternationalString("variable.record.colum.default"),text);
		}
		
		// With no node, the label falls back to the expected text held in this action.
		if (viewNode == null)
			return getText();
		String clazz = viewNode.getClazz();
		// This local variable holds the node's own text and shadows the field. As a result, the
		// node text, not the expected text, leads the element label.
		String text = viewNode.getText();
		String index = viewNode.getIndex();
		int position = viewNode.getPosition();
		String id = viewNode.getId();
		int zindex = viewNode.getZindex();
		String apptype = viewNode.getApptype();
		
		if (StringUtils.isNotEmpty(text))
			return text;
		if (StringUtils.isNotEmpty(id))
			return id;
		String type = "";
		if (null != clazz && clazz.contains(".")) {
			type = clazz.substring(clazz.lastIndexOf(".") + 1);
		} else if (null != clazz) {
			type = clazz;
		}
		// Game apps are indexed by zindex and others by position, each falling back to getIndex()
		// when its value is -1.
		String str = "%s(%s)";
		if ("game".equals(apptype)) {
			index = zindex == -1 ? index : Integer.toString(zindex);
		} else {
			index = position == -1 ? index : Integer.toString(position);
		}
		str = String.format(str, type, index);
		return str;
	}

	/**
	 * 步骤在脚本中的格式
	 */
	public String expr() {
		if(getRule()==ActionRule.assertExpression){
			// Besides action and rule, an expression condition carries only expression, apptype
			// and disable. Its apptype comes from the inherited getter, not from the node.
			String str = "[action/%s][rule/%s][expression/%s][apptype/%s][disable/%s]";
			str = String.format(str, action.getAction(),rule.getRule(),
					getExpression(),getApptype(), isDisable());
			if(StringUtils.isNotEmpty(variable))
				str+=String.format("[variable/%s]",variable);
			return str;
		}
		// With no node, the step is a text or variable condition and all element locator fields
		// are left out.
		if (viewNode == null){
			String str = "[action/%s][rule/%s][timeout/%s][text/%s][scroll/%s][disable/%s]";
			str = String.format(str, 
						action.getAction(), 
						rule.getRule(),
						getTimeout(), 
						getText(), 					
						needScroll(),
						isDisable());
			if(StringUtils.isNotEmpty(variable))
				str+=String.format("[variable/%s]",variable);
			return str;
		}
		String clazz = viewNode.getClazz();
		String id = viewNode.getId();
		String xpath = viewNode.getXpath();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		// The text slot is filled from getText(), the expected-text field, not from the node.
		String str = "[action/%s][rule/%s][timeout/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][scroll/%s][disable/%s]";
		str = String.format(str, 
					action.getAction(), 
					rule.getRule(),
					getTimeout(), 
					clazz, 
					id, 
					xpath, 
					position, 
					getText(), 
					apptype, 
					zindex,
					needScroll(),
					isDisable());
		// The variable segment is appended after disable, so in every layout it comes last when
		// present.
		if(StringUtils.isNotEmpty(variable))
			str+=String.format("[variable/%s]",variable);
		return str;
	}
	/**
	 * 读取组件信息
	 */
	public String getComponentExpr() {
		
		if (viewNode == null)
			return null;
		String clazz = viewNode.getClazz();
		String id = viewNode.getId();
		String xpath = viewNode.getXpath();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		String str = "[clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][timeout/%s][scroll/%s]";
		return String.format(str, 
					clazz, 
					id, 
					xpath, 
					position, 
					getText(), 
					apptype, 
					zindex,
					getTimeout(),
					needScroll());
	}

	public int getRotation() {
		return rotation;
	}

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
	 * The node is written first, if present, so node text and the field match after this call. A
	 * node set later keeps its own text.
	 */
	public void setText(String text) {
		if (viewNode != null)
			viewNode.setText(text);
		this.text = text;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.ifact;
	}
	
	@Override
	public boolean isCritical() {
		return false;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * This is the same non-empty test that show() and expr() use to add the variable label or
	 * segment.
	 */
	public boolean isVariableIF() {
		return StringUtils.isNotEmpty(variable);
	}
	@Override
	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	/**
	 * The names are those that StepUtils finds in the expression; the variable field itself is not
	 * added.
	 */
	@Override
	public Vector<String> getAllVariable() {
		Vector<String> vars=new Vector<String>();
		vars.addAll(StepUtils.getVariableInUseFromExpr(getExpression()));
		return vars;
	}

	@Override
	public Vector<VariableInScript> getAllVariableAndUses() {
		// Each name found in the expression is reported with the normal use kind.
		Vector<VariableInScript> vars=new Vector<VariableInScript>();
		Vector<String> varList=StepUtils.getVariableInUseFromExpr(getExpression());
		for(String var:varList){
			vars.add(new VariableInScript(var,UsesOfVar.normal));
		}
		return vars;
	}

	/**
	 * This step declares no variables and returns null rather than an empty vector.
	 */
	@Override
	public Vector<Pair<String, String>> getDeclareVariable() {
		return null;
	}

}
