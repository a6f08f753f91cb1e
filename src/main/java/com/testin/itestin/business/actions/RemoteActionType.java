/*
 * Holds a typing step for remote control: literal text, a length for random input, or a variable
 * name. expr picks which of these to write based on the rule.
 */
package com.testin.itestin.business.actions;

/**
 * 远程输入,包含读取数据变量、根据文本生成变量以及直接输入三种动作
 * 
 */
public class RemoteActionType extends TestAction {
	private String text;
	//根据文本生成随机数
	private int len;
	//变量名
	private String variable;

	@Override
	public String getVariable() {
		return variable;
	}

	public void setVariable(String variable) {
		this.variable = variable;
	}

	@Override
	public String getText() {
		return this.text;
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public int getLen() {
		return len;
	}
	
	public void setLen(int len) {
		this.len = len;
	}
	
	@Override
	public String show() {
		// Returns the raw text, which is null until setText is called.
		return text;
	}

	@Override
	public String expr() {
		String str = null;
		// Random rules add the len field, the variable rule adds the variable name, and any other
		// rule writes the text only. In the first two branches a null description is formatted as
		// "null"; only the last branch maps it to an empty string.
		if (rule == ActionRule.randomtext || rule == ActionRule.randomnum) {
			str = "[action/%s][rule/%s][len/%s][text/%s][des/%s]";
			str = String.format(str,this.action.getAction(),this.rule.getRule(),this.getLen(),this.getText(),this.getDescribe());
		}else if (rule == ActionRule.variable) {
			str = "[action/%s][rule/%s][variable/%s][text/%s][des/%s]";
			str = String.format(str,this.action.getAction(),this.rule.getRule(),this.getVariable(),this.getText(),this.getDescribe());
		}else{
			str = "[action/%s][rule/%s][text/%s][des/%s]";
			str = String.format(str,this.action.getAction(),this.rule.getRule(),this.getText(),this.getDescribe()==null?"":this.getDescribe());
		}
		return str;
	}

	@Override
	public String getComponentExpr() {
		return null;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.remote_type;
	}

}
