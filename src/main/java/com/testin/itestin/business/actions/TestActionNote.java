/*
 * Models a comment step whose only content is its note, and which is never critical. show() and
 * getText() return the note. expr() writes the action, rule, note, disable flag and step level.
 */
package com.testin.itestin.business.actions;

/**
 * 注释步骤
 *
 */
public class TestActionNote  extends TestAction {

	private String note;
	
	public TestActionNote(){
		setCritical(false);
	}
	
	public TestActionNote(String noteStr){
		setNote(noteStr);
		setCritical(false);
	}
	
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String show() {
		return note;
	}

	@Override
	public String expr() {
		String str;
		str = "[action/%s][rule/%s][text/%s][disable/%s][level/%s]";
		str = String.format(str, action.getAction(), rule.getRule(), note,isDisable(),getStepLevel());
		return str;
	}

	@Override
	public String getComponentExpr() {
		return null;
	}

	@Override
	public String getText() {
		return note;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.note;
	}
	
	/**
	 * Always returns false, even if the flag set in the constructor is changed later.
	 */
	@Override
	public boolean isCritical(){
		return false;
	}

}
