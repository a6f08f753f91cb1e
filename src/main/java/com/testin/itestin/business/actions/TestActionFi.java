/*
 * Marks the end of an if block. It has no view node, always labels itself "end if", and writes a
 * script line in which only action and disable carry values.
 */
package com.testin.itestin.business.actions;

public class TestActionFi extends TestAction {

	public TestActionFi(){
		super ();
	} 
	
	/**
	 * Creates the closing step already set as enabled or disabled.
	 */
	public TestActionFi(boolean isDisable){
		setDisable(isDisable);
	}

    /**
	 * 显示于列表中的执行命令
	 */
	public String show() {
		return "end if";
		
	}
	/**
	 * 步骤在脚本中的格式 
	 */
	public String expr() {
		// Every key except action and disable is written with an empty value.
		String str = "[action/%s][rule/][timeout/][clazz/][id/][xpath/][position/][text/][apptype/][zindex/][disable/%s]";
		str = String.format(str, action.getAction(),isDisable());
		return str;
	}
	
	/**
	 * 读取组件信息
	 */
	public String getComponentExpr() {
		return null;
	}

	@Override
	public String getText() {
			return "";
			
	}

	@Override
	public boolean isCritical() {
		return false;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.fiact;
	}

}
