/*
 * Asserts that a control or a text is present on screen, or absent when assertExist is false. With
 * a view node set, show, expr and getComponentExpr describe the target by the node's class, id,
 * xpath and position. Without a node, the step is described by its text or by a variable name and
 * the whichone setting. setText writes to the node as well, so a node set before the text stays in
 * step with it.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.interfaces.IViewNodeAction;

import org.apache.commons.lang.StringUtils;

/**
 *	assert    屏幕中是否存在，某个控件或某个文本
 *
 */
public class TestActionAssert extends TestAction implements IViewNodeAction{
	private TestViewNode viewNode;
	private int rotation;
	//控件上的文本
	private String text;
	private int timeout;
	private String variable;

	//false：表示断言不存在，true:表示断言存在
	private boolean assertExist = true;

	@Override
	public String show() {
		// Variable mode is chosen only when a variable is set and there is no node; it shows the
		// variable name, the text and whichone.
		if (StringUtils.isNotEmpty(variable) && viewNode==null) {
			return String.format("%s:%s   %s:%s   "+ResBundleHandler.getInternationalString("assert.whichone.formate"),
					ResBundleHandler.getInternationalString("coordemulatorcontroller.menuitems.text.variable"), variable,
					ResBundleHandler.getInternationalString("variable.record.colum.default"), text, getWhichOne());
		}
		if(viewNode==null)
			return getText()+"   "+String.format(ResBundleHandler.getInternationalString("assert.whichone.formate"), getWhichOne());
		String clazz = viewNode.getClazz();
		// This local text is the node's text, and it hides the field of the same name.
		String text = viewNode.getText();
		String index = viewNode.getIndex();
		int position = viewNode.getPosition();
		String id = viewNode.getId();
		int zindex = viewNode.getZindex();
		String apptype = viewNode.getApptype();
		// Preference order: node text, then id, then the simple class name with an index.
		if (StringUtils.isNotEmpty(text))
			return text;
		if (StringUtils.isNotEmpty(id))
			return id;
		String type = "";
		// Keeps only the part after the last dot, e.g. "android.widget.Button" becomes "Button".
		if (clazz != null && clazz.indexOf(".") != -1)
			type = clazz.substring(clazz.lastIndexOf(".") + 1);
		else if (clazz != null)
			type = clazz;
		String str = "%s(%s)";
		// Game nodes use zindex and others use position; -1 in either falls back to the index
		// string, so a Button at position 2 shows "Button(2)".
		if ("game".equals(apptype)) {
			index = (zindex == -1) ? index : Integer.toString(zindex);
		} else {
			index = (position == -1) ? index : Integer.toString(position);
		}
		str = String.format(str, type, index);
		return str;
	}

	@Override
	public String expr() {
		if(viewNode==null){
			// Without a node, the expression carries text, apptype and whichone instead of locator
			// fields; action and rule must be set, since both are dereferenced.
			String str = "[action/%s][rule/%s][timeout/%s][text/%s][des/%s][scroll/%s][apptype/%s][disable/%s][exist/%s][whichone/%s]";
			str = String.format(str, action.getAction(), rule.getRule(), getTimeout(),getText(),this.getDescribe()==null?"":this.getDescribe(),this.needScroll(),this.getApptype(),this.isDisable(),this.isAssertExist(),this.getWhichOne());
			// The variable field is appended only when it is non-empty, so steps without one keep
			// the shorter form.
			if (StringUtils.isNotEmpty(variable))
				str +=  String.format("[variable/%s]",this.variable);
			return str;
		}
		String clazz = viewNode.getClazz();
		String id = viewNode.getId();
		String xpath = viewNode.getXpath();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		// Locator fields come from the node, while text comes from this action; whichone is not
		// written in this form.
		String str = "[action/%s][rule/%s][timeout/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][des/%s][scroll/%s][disable/%s][exist/%s]";
		str = String.format(str, action.getAction(), rule.getRule(), getTimeout(), clazz, id, xpath, position,getText(), apptype, zindex,this.getDescribe()==null?"":this.getDescribe(),this.needScroll(),this.isDisable(),this.isAssertExist());
		if (StringUtils.isNotEmpty(variable))
			str +=  String.format("[variable/%s]",this.variable);
		return str;
	}

	@Override
	public String getComponentExpr() {
		if(viewNode==null)
			return null;
		String clazz = viewNode.getClazz();
		String id = viewNode.getId();
		String xpath = viewNode.getXpath();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		// Has the same locator fields as expr, but without action, rule, timeout, disable or
		// exist.
		String str = "[clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][des/%s][scroll/%s]";
		str = String.format(str, clazz, id, xpath, position,getText(),apptype, zindex,this.getDescribe()==null?"":this.getDescribe(),this.needScroll());
		return str;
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
	 * True for any non-empty variable, even when a node is set, although show uses variable mode
	 * only when there is no node.
	 */
	public boolean isVariableAssert() {
		return StringUtils.isNotEmpty(variable);
	}

	@Override
	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	public void setText(String text){
		// Keeps the node's text equal to the assertion text; a node attached later is not updated.
		if (viewNode != null)
			viewNode.setText(text);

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

	@Override
	public ActionType getActionType() {
		return ActionType.assertfor;
	}
	
	public boolean isAssertExist() {
		return assertExist;
	}

	public void setAssertExist(boolean assertExist) {
		this.assertExist = assertExist;
	}

}
