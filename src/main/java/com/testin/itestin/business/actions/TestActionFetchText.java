/*
 * Represents a text-capture step on an app element. expr() renders its TestViewNode as a script
 * line and getComponentExpr() renders it as an element locator; both return null until a view node
 * is set. show() and getText() always return an empty string, so the step has no list label or
 * text of its own.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.interfaces.IViewNodeAction;

public class TestActionFetchText extends TestAction implements IViewNodeAction {
	private TestViewNode viewNode;
	
	/**
	 * 显示于列表中的执行命令
	 */
	public String show() {
		return "";
	}

	/**
	 * 截取文字步骤在脚本中的格式
	 */
	public String expr() {
		if (viewNode == null)
			return null;
		String xpath = viewNode.getXpath();
		String id = viewNode.getId();
		String text = viewNode.getText();
		String clazz = viewNode.getClazz();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		// The coordinview slot is always written empty. This layout carries no timeout, scroll or
		// description field, only locator fields, action, rule and disable.
		String str = "[action/%s][rule/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][coordinview/%s][disable/%s]";
		str = String.format(str, 
					action.getAction(), 
					rule.getRule(), 
					clazz, 
					id, 
					xpath, 
					position, 
					text,
					apptype, 
					zindex,
					"",
					isDisable());		
		return str;
	}
	
	/**
	 * 读取组件信息
	 */
	@Override
	public String getComponentExpr() {
		if (viewNode == null)
			return null;
		String xpath = viewNode.getXpath();
		String id = viewNode.getId();
		String text = viewNode.getText();
		String clazz = viewNode.getClazz();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		// These are the same locator fields as expr(), without action, rule and disable;
		// coordinview is again filled with an empty string.
		String str = "[clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][coordinview/%s]";
		return String.format(str, 
					clazz, 
					id, 
					xpath, 
					position, 
					text,
					apptype, 
					zindex,
					"");		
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
		return "";
	}

	@Override
	public ActionType getActionType() {
		return ActionType.fectchtext;
	}

}
