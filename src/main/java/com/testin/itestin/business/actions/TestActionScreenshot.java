/*
 * Defines a screenshot step that stores an image name, an optional note and a step image. It
 * writes them with the inherited rule, expected result, timeout and disable flag into one
 * bracketed expression, and is never critical.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.entity.StepImage;

import org.apache.commons.lang.StringUtils;

public class TestActionScreenshot extends TestAction{
    private String imageName;
    private String imageNote;
    private StepImage stepImage;
    
	public StepImage getStepImage() {
		return stepImage;
	}

	public void setStepImage(StepImage stepImage) {
		this.stepImage = stepImage;
	}

	public TestActionScreenshot(){
		setCritical(false);
	}
	
	public TestActionScreenshot(String screenshotName){
		setImageName(screenshotName);
		setCritical(false);
	}

	@Override
	public String show(){
		return imageName;
	}
	
	@Override
	public String expr(){
		String str = "[action/%s][rule/%s][img/%s][note/%s][expected/%s][timeout/%s][disable/%s]";
		// A null or empty note is written as empty text rather than "null".
		return String.format(str, action.getAction(), rule.getRule(), getImageName(),StringUtils.isEmpty(getImageNote())?"":getImageNote(),getExpectedResult(),getTimeout(),isDisable());
	}

	@Override
	public String getComponentExpr() {
		return null;
	}
	
	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageNote() {
		return imageNote;
	}

	public void setImageNote(String imageNote) {
		this.imageNote = imageNote;
	}

	@Override
	public String getText(){
		return imageName;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.screenshot;
	}
	
	@Override
	public boolean isCritical() {
		return false;
	}
	
	@Override
	public int getStepType() {
		// Reports step type 2 in place of the inherited value.
		return 2;
	}

	
}
