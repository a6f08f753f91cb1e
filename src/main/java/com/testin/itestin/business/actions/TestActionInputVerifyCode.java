/*
 * Represents a step that types a verification code into an app element. The code is held in the
 * text field. expr() writes it, together with start, end and phone, after the node's locator
 * fields, while getComponentExpr() renders only the locator. Both return null until a view node is
 * set, and setViewNode also copies the node's apptype onto the action. isSame compares two such
 * steps through their expr() strings.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.interfaces.IViewNodeAction;

import org.apache.commons.lang.StringUtils;

/**
 * app端输入验证码
 *
 */
public class TestActionInputVerifyCode extends TestAction implements IViewNodeAction {
	private TestViewNode viewNode;
	
	/**
	 * 旋转度数
	 */
	private int rotation;
	private String text;
	/**
	 * 验证码开始展示时间
	 */
	private String start;
	/**
	 * 结束时间
	 */
	private String end;	
	
	private String phone;
	
	/**
	 * 显示于列表中的执行命令 输入数字验证码
	 */
	public String show() {
		// The list label is the code text itself, which may be null.
		return text;
	}

	/**
	 * 步骤在脚本中的格式
	 */
	public String expr() {
		if (viewNode == null)
			return null;
		String clazz = viewNode.getClazz();
		String id = viewNode.getId();
		String xpath = viewNode.getXpath();
		int position = viewNode.getPosition();
		String apptype = viewNode.getApptype();
		int zindex = viewNode.getZindex();
		// There are fifteen placeholders. Start, end and phone come after the locator, timeout and
		// scroll fields and before disable.
		String str = "[action/%s][rule/%s][clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][timeout/%s][scroll/%s][start/%s][end/%s][phone/%s][disable/%s]";
		str = String.format(str, 
					action.getAction(), 
					rule.getRule(),
					clazz, 
					id, 
					xpath, 
					position, 
					getText(), 
					apptype, 
					zindex,
					getTimeout(),
					needScroll(),
					getStart(),
					getEnd(),
					getPhone(),
					isDisable());		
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
		// This leaves out start, end and phone as well as action, rule and disable. Two steps with
		// the same element and code but different time windows or phones therefore give equal
		// locators.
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
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * Returns the code length, or 0 for null or empty text. For example, "1234" gives 4.
	 */
	public int getLen() {
		if (StringUtils.isEmpty(getText())) {
			return 0;
		} else {
			return getText().length();
		}
	}

	@Override
	public TestViewNode getViewNode() {
		return viewNode;
	}

	@Override
	public void setViewNode(TestViewNode viewNode) {
		// The action's apptype is replaced by the node's apptype every time a node is set.
		setApptype(viewNode.getApptype());
		this.viewNode = viewNode;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * 判断两个动作节点是否一样
	 * @param otherInputTestAction
	 * @return
	 */
	public boolean isSame(TestAction otherInputTestAction) {
		// The other step must be a TestActionInputVerifyCode; sameness then means an identical
		// script string, with every expr field taking part.
		if (otherInputTestAction == null)
			return false;
		if (!(otherInputTestAction instanceof TestActionInputVerifyCode))
			return false;
		// Identical script strings still count as different when isVeryOldAction() reports true.
		if (expr().equals(otherInputTestAction.expr())) {
			if (isVeryOldAction())
				return false;
			else
				return true;
		} else {
			return false;
		}
	}
	
	@Override
	public ActionType getActionType() {
		return ActionType.inputverifycode;
	}
}
