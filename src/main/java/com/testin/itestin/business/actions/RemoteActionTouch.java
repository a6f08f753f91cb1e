/*
 * Records a tap sent during remote control at one point with its screen rotation, rendered as
 * "[rotation][x,y]" for display and as a bracketed step expression.
 */
package com.testin.itestin.business.actions;

/**
 * 远程点击
 */
public class RemoteActionTouch extends TestAction {
	private int rotation;
	private float x;
	private float y;
	
	public int getRotation() {
		return rotation;
	}
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}

	@Override
	public String show() {
		String str = "[%s][%s,%s]";
		str = String.format(str, this.rotation,this.x,this.y);
		return str;
	}

	@Override
	public String expr() {
		String str = "[action/%s][rule/%s][des/%s][data/%s,%s,%s]";
		// action and rule are dereferenced, so both must be set; a null description becomes an
		// empty des field, e.g. "[des/][data/90,0.3,0.7]".
		str = String.format(str,this.action.getAction(),this.rule.getRule(),this.getDescribe()==null?"":this.getDescribe(),this.rotation,this.x,this.y);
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
		return ActionType.remote_touch;
	}
}
