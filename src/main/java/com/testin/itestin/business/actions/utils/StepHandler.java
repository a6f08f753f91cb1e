/*
 * Declares the callbacks a step runner uses to reach the device and its surroundings: screen
 * capture and rotation, shell, monkey and UI automation commands, element and UI automation
 * scripts, dock-adjusted sizes, verification codes, report screenshots and image-match notices.
 * Its command and script methods report their outcome through ExeMsg, while the state queries tell
 * whether the runner is replaying, recording or editing. Several methods take the current
 * TestAction so an implementation can read or update that step's data.
 */
package com.testin.itestin.business.actions.utils;

import cn.evrorio.cv.MatchResult;

import com.alibaba.fastjson.JSONObject;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.coord.CoordPoint;

import java.awt.image.BufferedImage;
import java.util.List;

public interface StepHandler {
	//可以输入可以输出
	String onStepContent(TestAction currentTestAction);
	
	//只用于输入
	String getInputContent(TestAction currentTestAction);
	
	String workTempDir();

	//可以输入可以输出
	String imageSavedDir(TestAction currentTestAction);

	boolean isRelaying();

	boolean isRecording();     //用来判断录制action的状态

	boolean isEditing();      //判断是否是编辑状态	
	
	int getRotation();

	BufferedImage takeScreenShot();

	ExeMsg executeShellCommand(String shell, int timeout);
	
	ExeMsg executeMonkeyCommand(String monkey, String shell);

	ExeMsg uiautomatorClickText(String uiautomator);
	
	void log(String message);

	int getWidthWithDock(int mWidth, int mHeight);
	
	int getHeightWithDock(int mWidth, int mHeight);

	void onNewMatchResult(MatchResult matchResult);

	ExeMsg runElementScript(TestAction action);

	int getVirtualKeyHeight();

	ExeMsg runUIAutomatorScript(TestAction action);

	JSONObject getVerifyCode(String imageData, String codeType, String codeLanguage,int cost);
	
	boolean isiPhoneDeviceConnected();

	ExeMsg executeImageActForiOS(TestAction action, List<CoordPoint> points);

	void takeScreenshotForReport(int index, TestAction action, String step);

}
