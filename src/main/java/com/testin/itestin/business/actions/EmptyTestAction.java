/*
 * Placeholder step that only carries a view node, so locating attributes can be set on tree nodes
 * before a real action exists. show renders that node, while expr, getText and getComponentExpr
 * return null.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.utils.StepUtils;

/**
 * 脚本回读前树点左边，进行读取屏幕时用的Node
 *
 *因为脚本回读前没有action, 但是又需要把 定位属性设置到树节点上。等到了构造action 再把定位属性传递给action.
 */
public class EmptyTestAction extends TestAction {
	//该Node用于初始化树的属性
	private TestViewNode viewNode;

	@Override
	public String show() {
		return StepUtils.getViewNodeShow(viewNode);
	}

	@Override
	public String getComponentExpr() {
		return null;
	}

	@Override
	public String expr() {
		return null;
	}

	@Override
	public String getText() {
		return null;
	}

	public TestViewNode getViewNode() {
		return viewNode;
	}

	public void setViewNode(TestViewNode viewNode) {
		this.viewNode = viewNode;
	}
}
