/*
 * Represents a drag step on an app element. Its TestViewNode is rendered three ways: as a short
 * list label through show(), as a full bracketed script line through expr(), and as an
 * element-only locator through getComponentExpr(). All three return null until setViewNode has
 * supplied a node. expr() also reads the inherited action and rule fields.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.interfaces.IViewNodeAction;

import org.apache.commons.lang.StringUtils;

/**
 * app端拖动
 *
 */
public class TestActionDrag extends TestAction implements IViewNodeAction {
	/**
	 * Every rendering method reads this node, and so do getText and setText. While it is null,
	 * show, expr and getComponentExpr return null and getText returns an empty string.
	 */
	private TestViewNode viewNode;
	
	private int rotation; //只用于坐标拖动区别于滑动
	
	/**
	 * 显示于列表中的执行命令
	 */
	public String show() {
		if (viewNode == null)
			return null;
		String clazz = viewNode.getClazz();
		String text = viewNode.getText();
		String index = viewNode.getIndex();
		int position = viewNode.getPosition();
		String id = viewNode.getId();
		int zindex = viewNode.getZindex();
		String apptype = viewNode.getApptype();
		
		// The label priority is non-empty text first, then id, and only then a type(index) form
		// built from the class name.
		if (StringUtils.isNotEmpty(text))
			return text;
		if (StringUtils.isNotEmpty(id))
			return id;
		String type = "";
		// The type is the simple name after the last dot, so clazz "android.widget.Button" gives
		// "Button". A null clazz leaves the type empty.
		if (null != clazz && clazz.indexOf(".") != -1) {
			type = clazz.substring(clazz.lastIndexOf(".") + 1);
		} else if (null != clazz) {
			type = clazz;
		}
		String str = "%s(%s)";
		// Game nodes use zindex as the index and other nodes use position. Either one falls back
		// to getIndex() when its value is -1, so position 3 with clazz "a.Button" yields
		// "Button(3)".
		if ("game".equals(apptype)) {
			index = zindex == -1 ? index : Integer.toString(zindex);
		} else if(ControlType.WEBVIEW.getString().equals(apptype)) {				
			// Web views are labelled by xpath; the format below has no placeholders, so type and
			// index are ignored, and a "%" in the xpath is escaped.
			str = "web: " + viewNode.getXpath().replace("%", "%%");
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
		if (viewNode == null)
			return null;
		String clazz = viewNode.getClazz();
		String id = viewNode.getId();
		String text = viewNode.getText();
		String xpath = viewNode.getXpath();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		// There are thirteen placeholders, filled in order. Null node fields are formatted as the
		// text "null", while a null description is written as an empty string.
		String str = "[action/%s][rule/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][des/%s][timeout/%s][scroll/%s][disable/%s]";
		str = String.format(str,
				action.getAction(),
				rule.getRule(),
				clazz, id, xpath,
				position,
				text,
				apptype,
				zindex,
				getDescribe() == null ? "" : getDescribe(),
				getTimeout(),
				needScroll(),
				isDisable());
		return str;
	}
	
	@Override
	public String getComponentExpr() {
		if (viewNode == null)
			return null;
		String clazz = viewNode.getClazz();
		String id = viewNode.getId();
		String text = viewNode.getText();
		String xpath = viewNode.getXpath();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		// This uses the expr() layout without action, rule and disable, leaving only what locates
		// the element and how to wait for it.
		String str = "[clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][des/%s][timeout/%s][scroll/%s]";
		return String.format(str,
				clazz, id, xpath,
				position,
				text,
				apptype,
				zindex,
				getDescribe() == null ? "" : getDescribe(),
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
	public ActionType getActionType() {
		return ActionType.drag;
	}
	
	/**
	 * Here the text lives only on the view node. With no node, getText returns an empty string and
	 * setText does nothing.
	 */
	@Override
	public String getText() {
		if (viewNode != null)
			return viewNode.getText();
		return "";
	}
	
	public void setText(String text) {
		if (viewNode != null)
			viewNode.setText(text);
	}
}
