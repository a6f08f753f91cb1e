/*
 * Describes a locally recorded swipe with its screen rotation, and renders it as a short display
 * label (show) or as a bracketed step expression (expr). Both list the coordinates as fromX, toX,
 * fromY, toY rather than as start and end pairs.
 */
package com.testin.itestin.business.actions;

/**
 * 客户端滑动
 */
public class ActionDrag extends TestAction {
	private int rotation;
	private float fromX;
	private float toX;
	private float fromY;
	private float toY;
	
	public int getRotation() {
		return rotation;
	}
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	public float getFromX() {
		return fromX;
	}
	public void setFromX(float fromX) {
		this.fromX = fromX;
	}
	public float getToX() {
		return toX;
	}
	public void setToX(float toX) {
		this.toX = toX;
	}
	public float getFromY() {
		return fromY;
	}
	public void setFromY(float fromY) {
		this.fromY = fromY;
	}
	public float getToY() {
		return toY;
	}
	public void setToY(float toY) {
		this.toY = toY;
	}

	@Override
	public String show() {
		// Example: rotation 90, fromX 0.1, toX 0.9, fromY 0.5, toY 0.5 gives
		// "[90][0.1,0.9,0.5,0.5]".
		String str = "[%s][%s,%s,%s,%s]";
		str = String.format(str, this.rotation, this.fromX, this.toX, this.fromY, this.toY);
		return str;
	}

	@Override
	public String expr() {
		String str = "[action/%s][rule/%s][des/%s][data/%s,%s,%s,%s,%s][apptype/%s]";
		// action and rule are dereferenced, so both must be set first; a null description is
		// written as an empty des field.
		str = String.format(str,this.action.getAction(),this.rule.getRule(),this.getDescribe()==null?"":this.getDescribe(),this.rotation,this.fromX,this.toX,this.fromY,this.toY,this.getApptype());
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
		return ActionType.local_drag;
	}

}
