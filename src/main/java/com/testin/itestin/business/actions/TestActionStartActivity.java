/*
 * Describes a step that starts a component named by a string, which is also its display text. It
 * writes the component with the inherited rule, timeout and disable flag into one bracketed
 * expression.
 */
package com.testin.itestin.business.actions;

public class TestActionStartActivity extends TestAction {
	private String component;

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	@Override
	public String show() {
		return component;
	}

	@Override
	public String expr() {
		String str = "[action/%s][rule/%s][component/%s][timeout/%s][disable/%s]";
		str = String.format(str, action.getAction(), rule.getRule(),
				getComponent(), getTimeout(), isDisable());
		return str;
	}

	@Override
	public String getComponentExpr() {
		return null;
	}

	@Override
	public String getText() {
		return "";
	}

	@Override
	public ActionType getActionType() {
		return ActionType.startactivity;
	}

}
