/*
 * Describes a take-picture step whose expression carries the save-button and crop-button texts
 * plus the disable flag; its display and action names come from localized resources.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.utils.ResBundleHandler;

/**
 * 拍照操作
 */
public class TestActionTakePicture extends TestAction{
	private String tailorPictureBtnTexts="";
	private String savePictureBtnTexts="";
	
	public TestActionTakePicture(){
	}
	
	@Override
	public String show(){
		return ResBundleHandler.getInternationalString("coordscriptshowcontroller.scriptshowinTable.takepicture.show");
	}
	
	@Override
	public String getActionName(){
		return ResBundleHandler.getInternationalString("coordscriptshowcontroller.scriptshowinTable.takepicture");
	}
	
	@Override
	public String getText(){
		return "";
	}
	
	@Override
	public String expr(){
		// apptype is always written empty and savepic comes before tailorpic. Both texts start as
		// empty strings, so they print as empty unless set to null.
		return String.format("[action/%s][apptype/][savepic/%s][tailorpic/%s][disable/%s]", getActionType().getAction(),savePictureBtnTexts,tailorPictureBtnTexts,isDisable());
	}

	@Override
	public String getComponentExpr() {
		return null;
	}
	
	@Override
	public ActionType getActionType() {
		return ActionType.take_picture;
	}

	public String getTailorPictureBtnTexts() {
		return tailorPictureBtnTexts;
	}

	public void setTailorPictureBtnTexts(String tailorPictureBtnTexts) {
		this.tailorPictureBtnTexts = tailorPictureBtnTexts;
	}

	public String getSavePictureBtnTexts() {
		return savePictureBtnTexts;
	}

	public void setSavePictureBtnTexts(String savePictureBtnTexts) {
		this.savePictureBtnTexts = savePictureBtnTexts;
	}
}
