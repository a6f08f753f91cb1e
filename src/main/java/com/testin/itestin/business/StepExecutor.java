/*
 * Runs one recorded test step on a connected Android or iOS device and reports the outcome as an
 * ExeMsg status and text. executeStep is the entry point. It handles variable, expression, timing,
 * SMS-code and app-info steps inline. Every other step goes to one of three paths: the UIAutomator
 * helper, element commands through IViewClient or the instruments manager, or coordinate and image
 * actions through stepExecute. Image actions grab screenshots, match a template image with
 * ImageMatch, and reuse hits through MatchCache. Android touches are written as monkey scripts and
 * pushed to the device, and text and keys are sent as shell input commands.
 */
package com.testin.itestin.business;

import cn.evrorio.cv.ImageMatch;
import cn.evrorio.cv.MatchCache;
import cn.evrorio.cv.MatchResult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.testin.itestin.business.actions.ActionRule;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.RemoteActionKey;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.TestActionAssert;
import com.testin.itestin.business.actions.TestActionAssertExpression;
import com.testin.itestin.business.actions.TestActionClick;
import com.testin.itestin.business.actions.TestActionIf;
import com.testin.itestin.business.actions.TestActionInputVerifyCode;
import com.testin.itestin.business.actions.TestActionInputkey;
import com.testin.itestin.business.actions.TestActionInputtext;
import com.testin.itestin.business.actions.TestActionLoop;
import com.testin.itestin.business.actions.TestActionPerfEndPoint;
import com.testin.itestin.business.actions.TestActionPerfStartPoint;
import com.testin.itestin.business.actions.TestActionSleep;
import com.testin.itestin.business.actions.TestActionTimeAssignment;
import com.testin.itestin.business.actions.TestActionVariableAssignment;
import com.testin.itestin.business.actions.TestActionVariableExprAssignment;
import com.testin.itestin.business.actions.TestActionWebAssignment;
import com.testin.itestin.business.actions.TestViewNode;
import com.testin.itestin.business.actions.coord.CoordDoubleTouchTA;
import com.testin.itestin.business.actions.coord.CoordImageAssertTA;
import com.testin.itestin.business.actions.coord.CoordImageIFAction;
import com.testin.itestin.business.actions.coord.CoordImageInputTA;
import com.testin.itestin.business.actions.coord.CoordImageInputVerifyCode;
import com.testin.itestin.business.actions.coord.CoordImageLongTouchTA;
import com.testin.itestin.business.actions.coord.CoordImageLoopStartAction;
import com.testin.itestin.business.actions.coord.CoordImageTouchTA;
import com.testin.itestin.business.actions.coord.CoordInputTA;
import com.testin.itestin.business.actions.coord.CoordLongTouchTA;
import com.testin.itestin.business.actions.coord.CoordPoint;
import com.testin.itestin.business.actions.coord.CoordPressKeyTA;
import com.testin.itestin.business.actions.coord.CoordTouchTA;
import com.testin.itestin.business.actions.utils.DirectoryService;
import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.actions.utils.Version;
import com.testin.itestin.business.entity.ApplicationInfo;
import com.testin.itestin.business.interfaces.ExecutionInterface;
import com.testin.itestin.business.interfaces.IAppParser;
import com.testin.itestin.business.interfaces.IDeviceInfo;
import com.testin.itestin.business.interfaces.IIDeviceShell;
import com.testin.itestin.business.interfaces.IInstrumentsManger;
import com.testin.itestin.business.interfaces.IPerfPointListener;
import com.testin.itestin.business.interfaces.ISocketConnector;
import com.testin.itestin.business.interfaces.IViewClient;
import com.testin.itestin.business.variable.ExprResult;
import com.testin.itestin.business.variable.ExpressionParser;
import com.testin.itestin.business.variable.ExpressionUtil;
import com.testin.itestin.business.variable.Var;
import com.testin.itestin.util.MD5;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 执行测试步骤，内部会调用 DeviceInfo, IViewClient and other interface
 */
public class StepExecutor {

	static Logger log = Logger.getLogger(StepExecutor.class);

	private ExecutionInterface executionListener;
	private IViewClient iViewClient;
	private IDeviceInfo iDeviceInfo;
	private IIDeviceShell iDeviceShell;
	private IAppParser appParser;
	private ISocketConnector socketConnector;
	/**
	 * Source of the case folder, the recording flag and the executor that holds variables and
	 * performance maps. Most step types dereference it without a null check, so it must be set
	 * before executeStep runs them.
	 */
	private TestCase testCase;
	/**
	 * When true, getProperTimeout caps step timeouts at 10 s and the image search loop stops after
	 * about 1 s.
	 */
	private boolean runOnceOnly = false;
	/**
	 * Passed to the iOS instruments manager. When false during recording, image steps replay
	 * recorded coordinates instead of searching the screen.
	 */
	private boolean needCompare = true;
	private IInstrumentsManger instrumentsManger;
	/**
	 * Optional; performance start and end points notify it only when it is non-null.
	 */
	private IPerfPointListener perfListener;

	/**
	 * Folder where the monkey script is written before it is pushed; when empty, getWorkDir
	 * derives a folder from the case path.
	 */
	private String workDir;
	private String publicComponentImgDir;
	private String privateComponentImgDir;

	/**
	 * 执行图像步骤时需要模板素材
	 * 如果action from component，则去到公共文件夹下取图像，否则去到TestCase目录下。
	 * @param action
	 * @return
	 * @throws Exception
	 */
	public String getTemplateImgDir(TestAction action) throws Exception {
		// Component steps take their templates only from the public directory, and an empty public
		// setting raises an exception instead of falling back to the case folder.
		if(action.isFromComponent()) {
			if (StringUtils.isEmpty(getPublicComponentImgDir())) {
				throw new Exception("public component image directory is missing.");
			}
			return getPublicComponentImgDir();
		}else {
			if(getTestCase() == null) {
				log("TestCase object is null, may unable to get template image directory.");
			}
			// With no private directory set, templates come from the case folder's img subfolder;
			// for example, casePath "/cases/a/" gives "/cases/a/img/" with a "/" separator. With
			// neither a private directory nor a test case, the empty private value is returned.
			if(StringUtils.isEmpty(getPrivateComponentImgDir()) && getTestCase() != null) {
				return getTestCase().getCasePath() + "img" + File.separator;
			}else{
				return getPrivateComponentImgDir();
			}
		}
	}
	
	/**
	 * 获取工作文件夹路径，如果为空，在TestCase目录下按当前时间生成一个新目录
	 * @return
	 */
	public String getWorkDir() {
		// Nothing is stored here, so each call made while workDir is empty builds a new path from
		// the current millisecond clock, such as casePath + "<millis>" + separator. A test case
		// that is also null makes it return the empty or null workDir unchanged.
		if(StringUtils.isEmpty(workDir) && getTestCase() !=null){
			return getTestCase().getCasePath() + System.currentTimeMillis() + File.separator;
		}else{
			return workDir;
		}
	}
	
	public void setWorkDir(String workDir) {
		this.workDir = workDir;
	}
	
	public TestCase getTestCase() {
		return testCase;
	}

	public void setTestCase(TestCase testCase) {
		this.testCase = testCase;
	}
	
	public ExecutionInterface getExecutionListener() {
		return executionListener;
	}

	public void setExecutionListener(
			ExecutionInterface executionListener) {
		this.executionListener = executionListener;
	}
	
	public IViewClient getiViewClient() {
		return iViewClient;
	}

	public void setiViewClient(IViewClient iViewClient) {
		this.iViewClient = iViewClient;
	}
	
	public IDeviceInfo getiDeviceInfo() {
		return iDeviceInfo;
	}

	public void setiDeviceInfo(IDeviceInfo iDeviceInfo) {
		this.iDeviceInfo = iDeviceInfo;
	}

	public IIDeviceShell getiDeviceShell() {
		return iDeviceShell;
	}

	public void setiDeviceShell(IIDeviceShell iDeviceShell) {
		this.iDeviceShell = iDeviceShell;
	}

	
	public IInstrumentsManger getInstrumentsManger() {
		return instrumentsManger;
	}

	public void setInstrumentsManger(IInstrumentsManger instrumentsManger) {
		this.instrumentsManger = instrumentsManger;
	}
	
	/* log executeStep */
	private void logStepInfo(TestAction action) {
		// Any exception while building the banner is logged and swallowed so that logging never
		// stops the step. One example is getPublicComponentImgDir throwing when that directory is
		// unset.
		try {
			String info = "%n########################################################################################################" +
					"%nRun Action: %s" +
					"%nis iTestin: %s" +
					"%nRunOnceOnly: %s" +
					"%nneedCompare: %s" +
					"%nisRecording: %s" +
					"%nworkFolder: %s" +
					"%npublicComponentImgDir: %s" +
					"%nprivateComponentImgDir: %s" +
					"%nsockectConnector: %s" +
					"%ntimeout: %s" +
					"%nCallee: %s" +
					"%n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~%n";
			log(String.format(info, action, ResBundleHandler.isItestin(), isRunOnceOnly(), isNeedCompare(), isRecording(),
					getWorkDir(), getPublicComponentImgDir(), getPrivateComponentImgDir(), getSocketConnector(),
					getProperTimeout(action), StepUtils.getCalleeNames()));
		} catch (Exception e) {
			log(e.getMessage());
			log.info(e.getMessage(), e);
		}

	}
	
	/**
	 * 执行测试步骤
	 * @param action 测试动作对象
	 * @param ipAddress 
	 * @return
	 */
	public ExeMsg executeStep(TestAction action, String ipAddress){
		// Checks run in a fixed order, and many of them return early. The two verify-code branches
		// instead swap `action` for an input action and fall through to the dispatch at the end,
		// so everything after them sees the replacement action.
		logStepInfo(action);
		ExeMsg msg = new ExeMsg();

		// Manual and note steps do no device work; they only pause 300 ms and succeed.
		if(action.getActionType().equals(ActionType.simpleManual) || action.getActionType().equals(ActionType.note)){
			/* simpleManual 和 note 只休眠300ms */
			StepUtils.sleep(300);
			msg.setStatus(0);
			return msg;
		}
		
		
		// The variable's current value replaces the click text before any other branch runs, so
		// even a dry run clicks the resolved text.
		if(action instanceof TestActionClick){ //这种带有变量输入的点击，在试运行时也需要替换为具体的文本
			if(((TestActionClick)action).isVariableClick()) {
				((TestActionClick)action).setText(getInputContent(action));
			}
		}
		
		//type=webassign 的执行
		if(action.getActionType().equals(ActionType.webassign)){
			// The web-assignment map comes from the executor and is handed to StepUtils, whose
			// ExeMsg is returned directly.
			TestActionWebAssignment webAssignAction = (TestActionWebAssignment)action;
			HashMap<String, String> map =  getTestCase().getExecutor().getMapFromWebAssignAction(webAssignAction);
			return StepUtils.runWebAssignAction(webAssignAction,map);
		}
		
		//type=assertforExpression 的执行
		if(action.getActionType().equals(ActionType.assertforExpression)){
			return runAssertForExpression(action);
		}
		//type = expression_assign 的执行
		if(action.getActionType().equals(ActionType.expression_assign)){
			return getTestCase().getExecutor().doAssignmentByFormual((TestActionVariableExprAssignment)action);
		}
		//type = timeassign 的执行
		if(action.getActionType().equals(ActionType.timeassign)){
			// Time assignment only updates executor state; the returned message is the one created
			// at the top of the method, unchanged.
			getTestCase().getExecutor().doTimeAssignment((TestActionTimeAssignment)action);
			return msg;
		}
		//条件判断逻辑
		if(action.getRule().equals(ActionRule.assertExpression) && (action.getActionType() == ActionType.loopstart || action.getActionType() == ActionType.ifact)){
			String expr = null;
			if(action.getActionType() == ActionType.loopstart){
				expr = ((TestActionLoop)action).getExpression();
			}else{
				expr = ((TestActionIf)action).getExpression();
			}
			ExprResult result = ExpressionUtil.calcExpr(expr, getTestCase().getExecutor().getVarManager().getMyVarTableVar(getTestCase().getScriptKey()));
			if(result.isSuccess() && result.isBoolen() && result.getValueAsBoolean()){
				msg.setStatus(0);
			}else{
				msg.setStatus(1);
				msg.setContent(result.getMessage());
			}
			return msg;
		}
		
		if(action.getActionType() == ActionType.inputverifycode){
			TestActionInputVerifyCode ins = (TestActionInputVerifyCode)action;
			String phone = ins.getPhone();
			String left = ins.getStart();
			String right = ins.getEnd();
			int timeout = ins.getTimeout();
			// A failed request comes back with action "error". Its code is appended to a resource
			// key to choose a localized message; for example, code 10000 selects
			// "testaction.getactionname.geterror10000".
			JSONObject jo =  getVerifyCode(ipAddress, timeout, phone, left, right);
			if(jo.getString("action").equals("error")){
				msg.setStatus(1);
				msg.setContent(ResBundleHandler.getInternationalString("testaction.getactionname.geterror" + jo.getString("code")));
				return msg;
			}
			// The verify-code step is replaced by a plain text input carrying the received code.
			// It then reaches the input dispatch further down like any other inputtext step.
			action  = StepUtils.getInputAction(action);
			((TestActionInputtext)action).setText(jo.getString("code"));
		}else if(action.getActionType() == ActionType.imageInputVerifyCode){
			CoordImageInputVerifyCode ins = (CoordImageInputVerifyCode)action;
			String phone = ins.getPhone();
			String left = ins.getStart();
			String right = ins.getEnd();
			int timeout = ins.getTimeout();
			JSONObject jo =  getVerifyCode(ipAddress, timeout, phone, left, right);
			if(jo.getString("action").equals("error")){
				msg.setStatus(1);
				msg.setContent(ResBundleHandler.getInternationalString("testaction.getactionname.geterror" + jo.getString("code")));
				return msg;
			}
			// The image variant is replaced by an image-input action that will type the received
			// code.
			action = StepUtils.getImageInputAction(ins, jo.getString("code"));
		}else if(action.getActionType() == ActionType.perf_start_point) {
			//start 起点action
			long currentTime = System.currentTimeMillis();
			String name = ((TestActionPerfStartPoint)action).getName();
			// Stores the start time under the point's name in the executor's shared map; a later
			// start with the same name overwrites it. End points compute their duration from this
			// entry.
			testCase.getExecutor().getPerformStartPoint().put(name, currentTime);
			msg.setStatus(0);
			action.setEndTime(currentTime);
			
			System.err.println("~~~~~~~~~~~~~~~~~~~~~~~~perform start: " + currentTime);
			((TestActionPerfStartPoint)action).setFingerPrint(MD5.md5(String.valueOf(currentTime)));
			if(perfListener != null) perfListener.onPerfStartPoint(((TestActionPerfStartPoint)action).getFingerPrint(), name, currentTime);
			return msg;
		} else if(action.getActionType() == ActionType.perf_summary_point) {
			//end 终点action
			TestActionPerfEndPoint perfEndPointAction = (TestActionPerfEndPoint)action;
			// An end point whose expression contains "[clazz" waits for a UI control; any other
			// end point waits for an image.
			if(action.expr().contains("[clazz")) {
				
				// For native and webview apps, executeElementAction records the duration itself on
				// success. The UIAutomator branch has to call performTrackPointResultDeal here
				// instead.
				if(action.getApptype().equals("native") || action.getApptype().equals("webview")) {
					msg = executeElementAction(action);
				}else {
					TestActionAssert assertAction = getControllerAssertAction(action);
					msg = executeUIAutomatorAction(assertAction, ipAddress);
					if(msg.getStatus() == 0) {
						performTrackPointResultDeal(perfEndPointAction);
					}
				}

				if(msg.getStatus() == 0) {
					action.setEndTime(System.currentTimeMillis());
				}
			}else{
				// The end point's range, error rate and timeout become an image-assert action, and
				// the duration is recorded only when the image is found.
				msg = handleImageAct(getPerfImageAssertAction(perfEndPointAction));
				if(msg.getStatus() == 0) {
					performTrackPointResultDeal(perfEndPointAction);
					action.setEndTime(System.currentTimeMillis());
				}
			}
			return msg;
		}else if(action.getRule() == ActionRule.packagename || action.getRule() == ActionRule.androidappname || action.getRule() == ActionRule.versioncode || action.getRule() == ActionRule.versionname
				|| action.getRule() == ActionRule.channelid || action.getRule() == ActionRule.bundleid || action.getRule() ==  ActionRule.iosappname || action.getRule() == ActionRule.iosversion
				|| action.getRule() ==  ActionRule.iosbuild) {
			// App-info rules read a field of the parsed application. When no parser is set or
			// parsing fails, the step returns status 2 with a warning instead of status 1.
			ApplicationInfo applicationInfo = parseApp();
			if(applicationInfo == null) {
				msg.setStatus(2);
				msg.setContent(String.format(ResBundleHandler.getInternationalString("waring.step.executor.application.parsing.failed")+"\n"+ResBundleHandler.getInternationalString("waring.step.executor.application.parsing.failed")+"%s", "null"));
				return msg;
			}else {
				// Each rule copies exactly one field into the step's variable. androidappname and
				// iosappname both read the app name, and versionname and iosversion both read the
				// version name.
				switch (action.getRule()) {
				case packagename:
					msg = executeApplicationParsingStep(applicationInfo.getPackageName(), action);
					return msg;
				case versioncode:
					msg = executeApplicationParsingStep(applicationInfo.getVersionCode(), action);
					return msg;
				case versionname:
					msg = executeApplicationParsingStep(applicationInfo.getVersionName(), action);
					return msg;
				case androidappname:
					msg = executeApplicationParsingStep(applicationInfo.getAppName(), action);
					return msg;
				case channelid:
					msg = executeApplicationParsingStep(applicationInfo.getChannelId(), action);
					return msg;
				case bundleid:
					msg = executeApplicationParsingStep(applicationInfo.getBundleIdentifier(), action);
					return msg;
				case iosappname:
					msg = executeApplicationParsingStep(applicationInfo.getAppName(), action);
					return msg;
				case iosbuild:
					msg = executeApplicationParsingStep(applicationInfo.getBuildNumber(), action);
					return msg;
				case iosversion:
					msg = executeApplicationParsingStep(applicationInfo.getVersionName(), action);
					return msg;	
				default:
					  break; 
				}
			}
		}
		
		//根据文字从组件树中查找输入框
		if(!action.isAutomatorAction()
				&& (action.getRule()==ActionRule.typetext) && 
				action.getActionType() == ActionType.inputtext){
			
			// A text input located by label works in two stages. First the element with that text
			// is clicked through the element path. Only if that succeeds is the text typed as a
			// coordinate input, which stepExecute sends to handleInputAct as shell input.
			TestAction click_action = StepUtils.convertTextActionToClickAction(action);
			if(click_action == null) log("Shouldn't go here>>> convertTextActionToClickAction failed.");
			msg = executeElementAction(click_action);  
			if(msg.getStatus() == 0){ //点击成功， 需要输入的案例
				TestAction input = new CoordInputTA(ActionRule.typetext, action.getText(), ((TestActionInputtext)action).isClear());
				return stepExecute(ipAddress, input);
			}else{
				return msg;
			}
		}
		
		// Automator steps run through the UIAutomator helper first. For inputtext, the text is
		// typed by shell input only after the helper reports success.
		if(action.isAutomatorAction() ){
			msg = executeUIAutomatorAction(action, ipAddress);
			if(msg.getStatus() == 0){
				if(action.getActionType() == ActionType.inputtext){
					msg = handleInputAct(action);
				}
			}
		}else if(StepUtils.isActionNeedToRunOnDevice(action.getActionType()) || StepUtils.isElementLogicAction(action)){
			return executeElementAction(action);
		}else if(StepUtils.isActionNeedToRunOnPC(action.getActionType()) || StepUtils.isCoordLogicAction(action)){
			return stepExecute(ipAddress, action);
		}
		return msg;
	}
	
	/**
	 * The action must be a TestActionVariableAssignment, otherwise the cast throws. The returned
	 * content echoes the value just assigned.
	 */
	private ExeMsg executeApplicationParsingStep(String applicationString, TestAction action) {
		ExeMsg msg = new ExeMsg();
		TestActionVariableAssignment testAction = (TestActionVariableAssignment)action;
		testAction.setVariableValue(applicationString);
		msg.setStatus(0);
		msg.setContent(testAction.getVariableValue());
		return msg;
	}
	
	public ApplicationInfo parseApp() {
		// Stays null when no parser is configured, which executeStep reports as status 2.
		ApplicationInfo appInfo = null;
		if(getAppParser() !=null) {
			appInfo = getAppParser().parseApp();
		}
		return appInfo;
	}
	
	//判断表达式结果
	private ExeMsg runAssertForExpression(TestAction action){
		ExeMsg msg = new ExeMsg();
	    TestActionAssertExpression assertExpression =  (TestActionAssertExpression)action;
		// Both the result and the display text are computed from the same variable table. The
		// display text is set before any check, so it is filled in even when evaluation fails.
		ExprResult exprResult = ExpressionUtil.calcExpr(assertExpression.getExpression(), getTestCase().getExecutor().getVarManager().getMyVarTableVar(getTestCase().getScriptKey()));
		assertExpression.setShowValue(ExpressionParser.getExpressionShow(assertExpression.getExpression(), getTestCase().getExecutor().getVarManager().getMyVarTableVar(getTestCase().getScriptKey())));
		// Three failures give status 1, each with its own message: evaluation error, a non-boolean
		// result, or false. A true result leaves the message as created.
		if(!exprResult.isSuccess()){
			msg.setStatus(1);
			msg.setContent(exprResult.getMessage());
		}else if(!exprResult.isBoolen()){
			msg.setStatus(1);
			msg.setContent(ResBundleHandler.getInternationalString("unexpect.expr"));
		}else if(!exprResult.getValueAsBoolean()){
			msg.setContent(ResBundleHandler.getInternationalString("expression.result.fail"));
			msg.setStatus(1);
		}
		return msg;
	}
	
	/**
	 * 请求设备端助手读取短信验证码
	 * @param ipAddress
	 * @param timeout
	 * @param phone
	 * @param left
	 * @param right
	 * @return
	 */
	public JSONObject getVerifyCode(String ipAddress, int timeout, String phone, String left, String right){
		// The request asks the device helper to read an SMS from the given number and cut the code
		// out between the left and right markers.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("action", "readsms");
		jsonObject.put("number", phone);
		jsonObject.put("left", left);
		jsonObject.put("right", right);
		jsonObject.put("timeout", timeout);
		
		// This default affects only how long the transport waits. The timeout field in the request
		// body was filled before this point.
		if(timeout <= 0){
			timeout = 60 * 1000;
		}
		String result = "";
		if(getSocketConnector() != null){
			// The transport waits 5 s longer than the helper's read window, e.g. 60000 becomes
			// 65000 ms. The socket connector is used when set, otherwise StepUtils.requestAgent,
			// and both use the device's helper port.
			result = getSocketConnector().request(ipAddress, jsonObject.toJSONString(), getiDeviceInfo().getHelperPort(), timeout + 5000);
		}else {
			result = StepUtils.requestAgent(ipAddress, jsonObject.toJSONString(), getiDeviceInfo().getHelperPort(), timeout + 5000);
		}
		// An empty reply or one without an "action" key is turned into an error object with code
		// 10000, so callers can always read "action" and "code".
		if(StringUtils.isNotEmpty(result) ){
			JSONObject resultObj = JSONObject.parseObject(result);
			if(resultObj.containsKey("action")){
				return resultObj;
			}
		}
		return JSONObject.parseObject("{'action':'error','code':10000}");
	}
	
	/**
	 * Dispatches coordinate and image steps by type. ifact, loopstart and the image types all end
	 * in handleImageAct. Sleep and manual steps return the message created here unchanged.
	 */
	private ExeMsg stepExecute(String ipAddress, TestAction action){
		ExeMsg msg = new ExeMsg();
		switch(action.getActionType()){
			case loopstart:
				msg = handleLoopStartAction(action);
				break;
			case ifact:
				msg = handleImageAct(action);
				break;
			case imagetouch:
			case imagelongtouch:
			case imagedoubletouch:
			case imageassert:
			case imageTrail:
				msg = handleImageAct(action);
				break;
			case input:
				msg = handleInputAct(action);
				break;
			case inputtext:
				msg = handleInputAct(action);
				break;
			case inputkey:
			case press:
				// On iOS, key steps go through the instruments manager; on other devices,
				// handlePressKeyAct sends a shell keyevent.
				if(getiDeviceInfo().isIOSDevice()) {
					msg = executeIOSAction(action); 
				}else {
					msg = handlePressKeyAct(action); 
				}
				break;
			case touch:
				msg = handleTouchAct(action);
				break;
			case longtouch:
				msg = handleLongTouchAct(action);
				break;
			case doubletouch:
				msg = handleDoubleTouchAct(action);
				break;
			case remote_click_text: 
				msg = uiautomatorClickText(ipAddress, action.getText()); break;
			case sleep:
				handleSleepAct(action);
				break;
				
			case manual:
				handleManualStep();
				break;
			case imageInput:
				msg = handleImageInput(action);
				break;
			case remote_key: msg = handleRemoteKeyAct(action); break;
			default:
				break;
		}
		return msg;
	}
	
	//点击文字
	private ExeMsg uiautomatorClickText(String ipAddress, String text) {
		// Clicks the text through the UIAutomator helper port; no device-state check is made here.
		return StepUtils.clickOnOneText(ipAddress, text, getiDeviceInfo().getUiautomatorPort());
	}
	
	private ExeMsg executeIOSAction(TestAction action) {
		boolean needScroll = action.needScroll();
		// While recording, the automatic scroll before locating a component is turned off. This
		// keeps scrolls made by the recorder from being replayed as extra steps.
		if(isRecording())  //录制阶段不自动执行其搜索组件之前自带的滚屏，滚屏的动作由录制者手工完成，否则执行时每必要的滚屏也会录入执行，引发混淆
			needScroll = false;
		return getInstrumentsManger().executeIosAction(action, isNeedCompare(),needScroll,false,getProperTimeout(action));
	}
	
	private int getProperTimeout(TestAction action) {
		// Worked example: in run-once mode a 30000 ms timeout becomes 10000, while 5000 stays
		// 5000. Outside that mode the step's own timeout is used.
		int timeout = action.getTimeout();
		if(isRunOnceOnly()) {  //F7 调试执行时，将超时限制在10秒以内，以免用户等待过久
			log("It's F7 debugging, so set timeout to 10 seconds.");
			if(timeout >  10 * 1000)
				timeout = 10 * 1000;
		}
		return timeout;
	}
	
	private ExeMsg handleImageInput(TestAction action){
		// iOS takes the whole image input through handleImageAct, which sets the input text there.
		// On Android it is split into a touch on the image, a coordinate text input, and then
		// Enter or Back depending on optType. Each part runs only if the previous one returned
		// status 0.
		if(getiDeviceInfo().isIOSDevice()) {
			return handleImageAct(action);
		}else {
			ExeMsg msg = handleImageAct(StepUtils.getTouchFormInput((CoordImageInputTA)action));
			if(msg.getStatus() == 0){
				msg = handleInputAct(StepUtils.getCoordinputFromImageinput((CoordImageInputTA)action));
				if(msg.getStatus() == 0){
					if(((CoordImageInputTA)action).getoptType().equals("enter")){
						msg = handlePressKeyAct(StepUtils.getEnterAction());
					}else{
						msg = handlePressKeyAct(StepUtils.getBackAction());
					}
				}
			}
			return msg;
		}
	}
	
	private int handleManualStep() {
		// Sleeps 30 s only when ResBundleHandler.isItestin() is true. stepExecute ignores the
		// returned 0, so manual steps keep the dispatcher's fresh message.
		if(ResBundleHandler.isItestin()){
			StepUtils.sleep(30000);
		}
		return 0;
	}
	
	/**
	 * 图像循环开始步骤：需要检查跳出条件时，按图像是否存在来判断
	 * @param action
	 * @return
	 */
	private ExeMsg handleLoopStartAction(TestAction action){
		CoordImageLoopStartAction cls = (CoordImageLoopStartAction)action;
		// The image is searched only when the loop has to check its break condition; otherwise the
		// step passes straight through.
		if(cls.isNeedCheckbreak()){
			return handleImageAct(cls);
		}else{
			return new ExeMsg();
		}
	}

	private boolean isRecording() {
		if(getTestCase() != null) return getTestCase().isRecording();
		return false;
	}
	
	/**
	 * 如果有ExecutionListener则使用,否则log 4j
	 * @param msg
	 */
	private void log(String msg) {
		// With a listener set, messages go to it prefixed with the core version; without one they
		// go to log4j at info level.
		if(getExecutionListener() != null) {
			getExecutionListener().log("iTestinCore-" + Version.getVersion() + ": " + msg);
		}else {
			log.info(msg);
		}
	}

	/**
	 * 执行图像动作，其中 ifact 需要特别处理下
	 * @param action
	 * @return
	 */
	public ExeMsg handleImageAct(TestAction action) {
		// Three stages. Pick the recorded variant and tap points. Then either replay recorded
		// coordinates or find the template on live screenshots. Finally act on the result, or only
		// report it for if, loop and assert steps. Any exception, including a non-numeric range or
		// similarity string, ends in status 20.
		ExeMsg msg = new ExeMsg();
		MatchResult result = null;
		try{
			int x = -1,y = -1;
			List<String> events = new ArrayList<String>();
			CoordImageTouchTA imageaction = (CoordImageTouchTA)action;
			// The recorded step may hold several variants captured on different screens.
			// currentIndex picks the one fitting this device's size, and every per-variant list
			// below is read at that index.
			int currentIndex = StepUtils.getCurrentIndex(imageaction.getSmallImgM(),  getiDeviceInfo().getScreenDpiHeight(), getiDeviceInfo().getScreenDpiWidth());
			int rotation = imageaction.getRotation().get(currentIndex);
			double startx = imageaction.getStartX().get(currentIndex);
			double starty = imageaction.getStartY().get(currentIndex);
			double endx = imageaction.getEndX().get(currentIndex);
			double endy = imageaction.getEndY().get(currentIndex);
			String imageName  = imageaction.getImageName();
			int w = imageaction.getOriginalScreenWidth().get(currentIndex);
			int h = imageaction.getOriginalScreenHeight().get(currentIndex);
			String picname;
			if( imageaction.getRotation().size() > 1 ){	 
				picname = imageaction.getSmallImgM().get(currentIndex);  //短图名称
			}else{
				picname = imageaction.getSmallImg();  //短图名称
			}
			// Drops the last four characters, a file extension such as ".png", e.g. "home.png"
			// becomes "home"; names shorter than four characters throw and end in status 20.
			picname = picname.substring(0, picname.length() - 4);
			String cacheKey = generateMatchCacheKey(picname);
			// A cached match from an earlier run is rescaled to this device's screen. When
			// present, it replaces the whole screenshot search.
			MatchResult cachedResult = MatchCache.waitForResult(cacheKey);
			if(cachedResult != null){
				cachedResult = cachedResult.getResultForNewDevice(getiDeviceInfo().getScreenDpiWidth(), getiDeviceInfo().getScreenDpiHeight());
			}
			
			// The template's size in recorded pixels, e.g. startx 0.1, endx 0.3 on a 1080-wide
			// recording gives 216.
			double imageRealW = Math.abs((endx - startx) * w);
			double imageRealH = Math.abs((endy - starty)* h);
			
			ArrayList<CoordPoint> point = new ArrayList<CoordPoint>(); //用来存储坐标点集合
			// Recording without comparison uses no screenshots. Tap coordinates are rebuilt from
			// the box and points stored with the step.
			if(ResBundleHandler.isItestin() && isRecording() && !isNeedCompare()){
				if(action.getActionType().equals(ActionType.imageTrail) || action.getActionType().equals(ActionType.imagetouch)){ 
					// Each recorded point is a fraction inside the template box. For example, x
					// 0.5 with box width 216 and left edge 108 maps to pixel 216.
					JSONArray pointValue = JSONArray.parseArray(imageaction.getPointList().get(currentIndex).toString());
					for(int i =0; i < pointValue.size(); i++){
						CoordPoint p = new CoordPoint(pointValue.getJSONArray(i));
						p.setX((float)(p.getX() * imageRealW + startx*w));
						p.setY((float)(p.getY() * imageRealH + starty*h));
						point.add(p);
					}
				}else{
					// Centre of the recorded box: startx 0.1 and endx 0.3 at width 1080 give 108 +
					// 108 = 216.
					x = (int)(startx * w + (endx*w - startx*w)/2.0);
					y = (int)(starty * h + (endy*h - starty*h)/2.0);
				}
			}else{//this is else when "is not record"
				log("Replaying Image Action...");
				//replay the script
				{
					String templateName;
					String dir = getTemplateImgDir(action); //图标库路径
					log("image dir is:::" + dir); 
					// The template file is the stripped picture name plus ".png" inside the
					// directory chosen by getTemplateImgDir.
					templateName = dir + String.format("%s.%s", picname, "png");
				    result = cachedResult;
					if(result == null){
						//check in mobile
						int timeout = getProperTimeout(action);
						// A step timeout of 0 still allows a 500 ms search instead of skipping the
						// search.
						if(action.getTimeout() == 0) timeout = 500;
						long startTime = System.currentTimeMillis();
						// Defaults are a search area factor of 1 and a difference threshold of
						// 0.55. Non-empty range and similarity strings on the step replace them.
						double searchAreaFactor = 1;
						double diffThreshold = 0.55;
						if( !imageaction.getRange().isEmpty() )
							searchAreaFactor = Float.valueOf(imageaction.getRange()).floatValue();
						if( !imageaction.getSembalance().isEmpty() )
							diffThreshold = Float.valueOf(imageaction.getSembalance()).floatValue();
						int searchTime = 0;
						// The deadline is checked only at the top of each round, so a match
						// attempt already under way can finish past the timeout.
						while (System.currentTimeMillis() - startTime < timeout) {

							String startinfo = "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~Search Image "+ imageName + " ( "+ searchTime ++  + " time[s] )"+ " ( Time Elapse: " + (System.currentTimeMillis() - startTime)	+ "ms )" + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ RunOnceOnly: " + runOnceOnly;
							log(startinfo);


							//F7 调试执行时，查找超过一秒即退出
							if(runOnceOnly && (System.currentTimeMillis() - startTime) >= 1000) {
								break;
							}

							//take a screenshot
							BufferedImage big = takeScreenShot();
							// A failed screenshot records status 20, waits a second and retries.
							// It skips that round's match and the search-area growth.
							if(big == null){
								String errorMsg = "[[[ERROR]] TakeScreen Failed.";
								log(errorMsg);
								msg.setStatus(20);
								msg.setContent(errorMsg);
								StepUtils.sleep(1000);
								continue;
							}


							String searchinfo = "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~Search Image <<"+ imageName + ">> ( "+ searchTime ++ + " time[s] )" + " ( Time Elapse: " + (System.currentTimeMillis() - startTime)+ "ms )" + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
							log(searchinfo); 
							// The recorded box's top-left corner in recorded pixels, given to
							// ImageMatch as the expected location.
							int originalStartX = (int) (startx * w); 
							int originalStartY = (int) (starty * h); 
							log(String.format("original start point=[%s, %s]",originalStartX,originalStartY));

							// ImageMatch works on file paths, so each screenshot is saved as a
							// temporary PNG first.
							String sourceName = getCurrentScreenImage(picname, big);

							long t1 = System.currentTimeMillis();

							result = ImageMatch.match(
									sourceName, 
									templateName, 
									originalStartX, originalStartY, w, h,
									rotation, searchAreaFactor,
									diffThreshold);
							long t2 = System.currentTimeMillis();
							log("Search for image " + imageName
									+ " time consumed: " + (t2 - t1));
							log("Result: " + result);
							
							// The saved screenshot is kept only while ImageMatch debug mode is on.
							if(!ImageMatch.isDebug()) {
								//delete at last
								FileUtils.deleteQuietly(new File(sourceName));
							}

							if (result != null && result.isMatchFound()) {
								break;//found!
							}
							StepUtils.sleep(1000); //sleep for one second
							// searchTime is advanced by both log lines that read it, so each full
							// round adds 2. After the third round it exceeds 5, and from then on
							// the search area grows by 0.25 per round until it reaches 3.
							if(searchTime > 5){ // 超过5次后 每次延长系数0.25
								if( searchAreaFactor < 3 ) searchAreaFactor += 0.25;
							}

						}

						// A hit is cached under the device-specific key and announced to the
						// listener. A miss removes any stale entry for that key. A result that
						// came from the cache skips this block.
						if (result != null && result.isMatchFound()) {
							MatchCache.add(cacheKey, result);
							result.setMatchResultKey(cacheKey);
							if(getExecutionListener() != null){
								getExecutionListener().onNewMatchResult(result);
							}
						}else{
							MatchCache.remove(cacheKey);
						}
					}

					/* ifact 和 loopstart 只判断图像是否存在与期望一致 */
					if(action.getActionType() == ActionType.ifact || action.getActionType() == ActionType.loopstart){
						CoordImageIFAction cif = (CoordImageIFAction)action;
						boolean exist = cif.isExist();
						
						log(action.getActionType() + " is CURRENT-STEP and expects step image to be existed ==== " + exist);
						if(result == null) result = new MatchResult();
						
						if(exist == result.isMatchFound()){
							msg.setStatus(0);
							return msg;
						}
						msg.setStatus(1);
						return msg;
					}else if(result != null && result.isMatchFound()){
						msg.setStatus(0);
						if(StepUtils.isImageRelatedAction(action.getActionType())
								&& imageaction.getPointList() != null
								&& imageaction.getPointList().size() > currentIndex
								&& !imageaction.getPointList().get(currentIndex).isEmpty()
								){
							// Recorded points are fractions of the matched box. For example, x 0.5
							// in a 200-wide match starting at x 100 becomes 200.
							JSONArray pointValue = JSONArray.parseArray(imageaction.getPointList().get(currentIndex).toString());
							for(int i =0; i < pointValue.size(); i++){
								CoordPoint p = new CoordPoint(pointValue.getJSONArray(i));
								p.setX(p.getX() * result.getWidth() + result.getStartx());
								p.setY(p.getY() * result.getHeight()+ result.getStarty());
								point.add(p);
							}
						}else{
							// Without recorded points, the tap goes to the centre of the match:
							// left 100 and width 200 give x 200.
							x =result.getStartx() + result.getWidth()/2;
							y = result.getStarty() + result.getHeight()/2;
							log(String.format("Match found, central point is (%s, %s)", x, y));
						}
					}else{
						msg.setStatus(1);
						msg.setContent("在当前屏幕没找到对比样图： " + imageaction.getImageName() + "");
					}
				}
			}

			// Trails need their point list, while other actions fall back to a single point from x
			// and y. When nothing was found, that point is (-1, -1), but status 1 keeps it from
			// being used.
			if(point.size() == 0 && !action.getActionType().equals(ActionType.imageTrail)){ //添加坐标点
				CoordPoint p = new CoordPoint();
				p.setX(x);
				p.setY(y);
				point.add(p);
			}
			
			// iOS expects coordinates as fractions of the screen, e.g. x 540 on a 1080-wide screen
			// becomes 0.5.
			if(getiDeviceInfo().isIOSDevice()) {//iOS 使用 0-1 之间的相对坐标
				for(CoordPoint p: point){
					p.setX(p.getX() / getiDeviceInfo().getScreenDpiWidth());
					p.setY(p.getY() / getiDeviceInfo().getScreenDpiHeight());
				}
			}
			
			
			// Touches are sent only after a successful match or replay, and never for image
			// asserts, which only report presence.
			if(msg.getStatus() == 0 && !action.getActionType().equals(ActionType.imageassert)){
				if(getiDeviceInfo().isIOSDevice()) {
					// For iOS image input, the placeholder "##@@" in the text becomes a newline
					// before the instruments manager types it.
					if(action.getActionType() == ActionType.imageInput) ((CoordImageInputTA)action).setInputText(getInputContent(action).replace("##@@", "\n"));
					msg = getInstrumentsManger().executeImageTouchActForiOS(action, point, action.getTimeout());
				}else {
					// Android taps are built from the first point: one 10 ms tap, one tap held for
					// the step's hold time, or two taps. Trails replay every point with recorded
					// timing.
					if (action.getActionType().equals(ActionType.imagetouch)) {
						events = getEvents(1, 10, (int) point.get(0).getX(), (int) point.get(0).getY());
					} else if (action.getActionType().equals(ActionType.imagelongtouch)) {
						CoordImageLongTouchTA longTouch = (CoordImageLongTouchTA) action;
						events = getEvents(1, longTouch.getHoldtime(), (int) point.get(0).getX(), (int) point.get(0).getY());
					} else if (action.getActionType().equals(ActionType.imagedoubletouch)) {
						events = getEvents(2, 10, (int) point.get(0).getX(), (int) point.get(0).getY());
					} else if (action.getActionType().equals(ActionType.imageTrail)) {
						events = getEvents(10, point); //hardcode 10ms, maybe setting by config file
					}

					executeMonkeyCommand(buildMonkeyString(events), buildShellCommand(events.size()));
				}
			}
			// An assert expecting absence flips the result: status 0 (found) becomes 1, and any
			// nonzero status becomes 0.
			if(action.getActionType().equals(ActionType.imageassert)){
				CoordImageAssertTA imageAssertTA = (CoordImageAssertTA)action;
				if(!imageAssertTA.isExist()){
					msg.setStatus(msg.getStatus() == 0 ? 1:0);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			msg.setStatus(20);
			msg.setContent("handleImageAct Exception " + e.getMessage());
		}
		return msg;
	}

	/**
	 * 保存当前截图
	 * @param picname
	 * @param big
	 * @return
	 */
	private String getCurrentScreenImage(String picname, BufferedImage big) {
		// Returns "" only when no image is given; otherwise it returns a temp-folder path such as
		// "<picname>_shot_<millis>.png".
		String savedes = "";
		try {
			if (big != null) {
				// 保存截图
				File dir = new File(DirectoryService.getTempDir());
				if (!dir.exists() && !dir.mkdirs()) {
					log("make dir fail in getCurrentScreenImage.");
				}
				savedes = DirectoryService.getTempDir()+ File.separator+ String.format("%s%s_%s.%s", picname, "_shot",System.currentTimeMillis(), "png");
				ImageIO.write(big, "png", new File(savedes));
			}
		} catch (Exception e) {
			log(e.getMessage());
			log.info(e.getMessage(), e);
		}
		return savedes;
	}

	/**
	 * capture一下当前屏幕
	 * @return
	 */
	private BufferedImage takeScreenShot() {
		BufferedImage big = null;
		// Returns null when the device is not in an OK state, which the image search treats as a
		// failed screenshot.
		if(getiDeviceInfo().isStateOK()){ //设备状态OK，能连接上，可以截屏
			big = getiDeviceInfo().takeScreenShot();
		}else{
			System.out.println("image is null");
		}
		return big;
	}

	private ExeMsg handleDoubleTouchAct(TestAction action){
		ExeMsg msg = new ExeMsg();
		// Android runs the double touch as a monkey script and iOS through executeIOSAction. A
		// device that is neither returns the fresh message, and a device not in an OK state gets
		// status 20. The rotation is read here only for the log line.
		if(getiDeviceInfo().isStateOK()){
			if(getiDeviceInfo().isAndroidDevice()) {
				CoordDoubleTouchTA doubleTouchTA =(CoordDoubleTouchTA)action;
				ArrayList<CoordPoint> points = doubleTouchTA.getPointList();
				int rotation = getiDeviceShell().getRotation();
				System.err.println(">>>>Before execute handleLongTouchAct , update rotation= " + rotation);
				List<String> events = getMonkeyEventsForDoubleTouch(points);
				return executeMonkeyCommand(buildMonkeyString(events), buildShellCommand(events.size()));
			}else if(getiDeviceInfo().isIOSDevice()) {
				msg = executeIOSAction(action);
			}
		}else{
			msg.setStatus(20);
			msg.setContent("Device Status isn't OK.");
		}
		return msg;
	}

	/**
	 * Handle long touch action; on Android it is executed as a monkey script.
	 * @param action
	 * @return
	 */
	private ExeMsg handleLongTouchAct(TestAction action){
		ExeMsg msg = new ExeMsg();
		// Same device split as the double touch; the hold time of the step is placed into the
		// monkey script by getMonkeyEventsForLongTouch.
		if(getiDeviceInfo().isStateOK()){
			if(getiDeviceInfo().isAndroidDevice()) {
				CoordLongTouchTA longtoucTA =(CoordLongTouchTA)action;
				ArrayList<CoordPoint> points = longtoucTA.getPointList();
				int holdtime = longtoucTA.getHoldTime();
				int rotation = getiDeviceShell().getRotation();
				System.err.println(">>>>Before execute handleLongTouchAct , update rotation= " + rotation);
				List<String> events = getMonkeyEventsForLongTouch(points, holdtime); 
				return executeMonkeyCommand(buildMonkeyString(events), buildShellCommand(events.size()));
			}else if(getiDeviceInfo().isIOSDevice()) {
				msg = executeIOSAction(action);
			}
		}else{
			msg.setStatus(20);
			msg.setContent("Device Status isn't OK.");
		}
		return msg;
	}

	/**
	 * Handle touch action; on Android it is executed as a monkey script, on iOS through the instruments manager.
	 * @param action
	 * @return
	 */
	private ExeMsg handleTouchAct(TestAction action){
		ExeMsg msg = new ExeMsg();

		// Same device split as the other touch handlers; the Android script carries each point's
		// pressure and recorded timing.
		if(getiDeviceInfo().isStateOK()){
			if(getiDeviceInfo().isAndroidDevice()) {
				CoordTouchTA touchTA = (CoordTouchTA)action;
				ArrayList<CoordPoint> points = touchTA.getPointList();
				int rotation = getiDeviceShell().getRotation();
				System.err.println(">>>>Before execute handleLongTouchAct , update rotation= " + rotation);
				List<String> events = getMonkeyEventsForTouch(points);
				return executeMonkeyCommand(buildMonkeyString(events), buildShellCommand(events.size()));
			}else if(getiDeviceInfo().isIOSDevice()) {
				msg = executeIOSAction(action);
			}
		}else{
			msg.setStatus(20);
			msg.setContent("Device Status isn't OK.");
		}

		return msg;
	}

	/**
	 * 执行Monkey命令
	 * @param monkeyString
	 * @param command
	 * @return
	 */
	private ExeMsg executeMonkeyCommand(String monkeyString, String command){
		ExeMsg eMsg = new ExeMsg();
		try {
			// Appends a separator only when workDir lacks one. Each getWorkDir call while workDir
			// is unset builds a new timestamped path.
			String dir = getWorkDir().endsWith(File.separator) ? getWorkDir() : getWorkDir() + File.separator;
			File temp = new File(dir);
			if(!temp.exists()){
				temp.mkdirs();
			}
			String monkeyFilePath= dir + "itestin.monkey" ;
			File local_f = new File(monkeyFilePath);
			// Any earlier script at the same local path is removed before the new one is written.
			if(local_f.exists()){
				FileUtils.deleteQuietly(local_f);
			}
			FileOutputStream fos = new FileOutputStream(local_f);
			fos.write(monkeyString.getBytes("utf-8"));
			fos.flush();
			fos.close();
			// The device path here must match the one in buildShellCommand. The push may take up
			// to 30 s, and the command is run with timeout 0.
			getiDeviceShell().push(monkeyFilePath, "/data/local/tmp/itestin.monkey", 30000);
			return getiDeviceShell().executeShellCommand(command, 0);
		}catch(Exception e){
			// Any failure in writing, pushing or running the script becomes status 20 with the
			// exception's message.
			eMsg.setStatus(20);
			eMsg.setContent(e.getMessage());
			return eMsg;
		}
	}

	/**
	 * 手机功能按键执行
	 * @param action
	 * @return
	 */
	private ExeMsg handlePressKeyAct(TestAction action){
		int timeout = 5 * 1000; //5s
		int keycode;
		// inputkey and press steps store their key code in different classes, so the code is read
		// by type. Both are sent as "input keyevent <code>" with a 5 s limit.
		if(action.getActionType().equals(ActionType.inputkey) ){
			TestActionInputkey keyaction = (TestActionInputkey)action;
			keycode = keyaction.getKeyCode();
		}else{
			CoordPressKeyTA keyPressAction = (CoordPressKeyTA)action;
			keycode = keyPressAction.getKeycode();
		}
		String cmd = String.format("input keyevent %s", keycode);
		return  getiDeviceShell().executeShellCommand(cmd, timeout);
	}

	/**
	 * 电视机 remote key 执行
	 * @param action
	 * @return
	 */
	private ExeMsg handleRemoteKeyAct(TestAction action){
		int timeout = 5 * 1000; //5s
		String keycode = "";
		// Remote keys send the key name from the step; any other type sends an empty key.
		if(action.getActionType() == ActionType.remote_key ){
			RemoteActionKey rak = (RemoteActionKey)action;
			keycode = rak.getKeyName();
		}
		String cmd;
		cmd = String.format("input keyevent %s", keycode);
		return  getiDeviceShell().executeShellCommand(cmd, timeout);
	}

	/**
	 * 输入文本，含非\w 字符时需要逐个字符拆分输入
	 * @param action
	 * @return
	 */
	private ExeMsg handleInputAct(TestAction action){
		ExeMsg msg = new ExeMsg();
		int timeout = 5 * 1000;

		// Resolves variables, credentials and random rules first. The placeholder "##@@" is then
		// turned into a newline.
		String textForInput = getInputContent(action);
		if(StringUtils.isNotEmpty(textForInput)) textForInput = textForInput.replace("##@@", "\n");
		
		String cmd = "input keyevent -1";

		// The clear is a single "input keyevent -1". It is sent for steps whose clear flag is set
		// and for every step type without such a flag.
		if(needClearBeforeInput(action)) {
			/* 清空使用 keyevent -1 */
			msg = getiDeviceShell().executeShellCommand(cmd, timeout);
		}

		// With nothing to type, the result of the clear, or the fresh message, is returned.
		if(StringUtils.isEmpty(textForInput)){
			return msg;
		}else{
			// The literal text "-1" is sent as the keyevent -1 command with a 10 s limit instead
			// of being typed.
			if(textForInput.equals("-1")){
				cmd = "input keyevent -1";
				msg = getiDeviceShell().executeShellCommand(cmd, timeout * 2);
			}else if(ResBundleHandler.isZt()){
				String command = ("input text " + quoteShellArg(textForInput));
				msg = getiDeviceShell().executeShellCommand(command, timeout * 4);
			}else if(textForInput.matches("\\w*")) {
				String command =  ("input text " + textForInput);
				msg = getiDeviceShell().executeShellCommand(command, timeout * 4);
			}else{
				// Other text is typed one character at a time. Word characters go through input
				// text, and anything else becomes keyevent 256 plus its char code, e.g. '@' (64)
				// gives keyevent 320. Only the last command's result is returned.
				for(int i = 0 ; i < textForInput.length(); i++){
					char c = textForInput.charAt(i);
					if(String.valueOf(c).matches("\\w*")){
						String command = ("input text " + String.valueOf(c));
						msg = getiDeviceShell().executeShellCommand(command, timeout * 4 );
					}else{
						cmd = String.format("input keyevent %d", 256 + (int)c);
						msg = getiDeviceShell().executeShellCommand(cmd, timeout * 2 );
					}
				}
			}
			return msg;
		}
	}

	/**
	 * 将文本作为单个 shell 参数，用单引号包裹
	 * @param text
	 * @return
	 */
	private static String quoteShellArg(String text) {
		// Wraps in single quotes and turns each embedded quote into '\'' so the shell sees one
		// argument, e.g. it's becomes 'it'\''s'.
		return "'" + text.replace("'", "'\\''") + "'";
	}

	/**
	 * 通过 UiAutomator 执行步骤
	 * @param action
	 * @param ipAddress
	 * @return
	 */
	private ExeMsg executeUIAutomatorAction(TestAction action, String ipAddress) {
		if(getiDeviceInfo() !=null){
			// For assign steps, the helper's reply is Base64-decoded and stored as the variable's
			// value, and the decoded text also becomes the message content. A null device info
			// gives status 20.
			ExeMsg msg = StepUtils.executeUIAutomatorAction(action, ipAddress, isRunOnceOnly() , getProperTimeout(action), getiDeviceInfo().getUiautomatorPort());
			if(msg.getStatus()==0 && action.getActionType().equals(ActionType.assign)){
				TestActionVariableAssignment tava = (TestActionVariableAssignment)action;
				//解码
				msg.setContent(StepUtils.decodeBase64StringOnWindowInfo(msg.getContent()));
				tava.setVariableValue(msg.getContent());
			}
			return msg;
		}else{
			ExeMsg msg = new ExeMsg();
			msg.setStatus(20);
			msg.setContent("DeviceInfo is null");
			return msg;
		}
	}
	
	

	/**
	 * 执行基于Element的步骤
	 * @param action
	 * @return
	 */
	private ExeMsg executeElementAction(TestAction action){
		ExeMsg msg = new ExeMsg();

		// Input text is resolved before the command is sent, so variables and credentials reach
		// the device as concrete text.
		if(getiDeviceInfo().isStateOK()){
			if(action.getActionType() == ActionType.inputtext){
				TestActionInputtext inputtext = (TestActionInputtext)action;
				inputtext.setText(getInputContent(action));
			}
			if(getiDeviceInfo().isAndroidDevice()) {
				// On Android, an end point is turned into an assert on its control, and the
				// duration is recorded once the assert passes.
				if(action.getActionType() == ActionType.perf_summary_point) { //转换为断言步骤执行
					TestActionAssert assertAction = getControllerAssertAction(action);
					msg = handleRobotiumAction(assertAction);
				}else {
					msg = handleRobotiumAction(action);
				}
			}else if(getiDeviceInfo().isIOSDevice()) {
				msg = executeIOSAction(action);
			}
			
			if(msg.getStatus() == 0){
				if(action.getActionType().equals(ActionType.perf_summary_point)) {
					performTrackPointResultDeal((TestActionPerfEndPoint)action);
				}
				// The assigned value comes back Base64-encoded and is decoded before being stored,
				// which keeps Chinese text intact.
				if(action.getActionType().equals(ActionType.assign)) {
					TestActionVariableAssignment tava = (TestActionVariableAssignment)action;
					msg.setContent(StepUtils.decodeBase64StringOnWindowInfo(msg.getContent())); //防止中文乱码
					tava.setVariableValue(msg.getContent());
				}
			}
		}else{
			msg.setStatus(20);
			msg.setContent("Device Status isn't OK.");
		}
		return msg;
	}
	
	/**
	 * 记录trackPoint结果
	 * @param action
	 */
	private void performTrackPointResultDeal(TestActionPerfEndPoint action) {
		// Each end point appends one duration to the list under its own name, so repeated runs
		// build a list of samples. An end point whose start point wasn't recorded adds nothing.
		if(!testCase.getExecutor().getPerformStartPoint().containsKey(action.getPerfStartName()))  //没有起点时不计算
			return;
		long currentTime = System.currentTimeMillis();
		String name = action.getName();
		String startName = action.getPerfStartName();
		// Worked example: start stored at 1000 and now at 1750 gives 750 ms, set on the step and
		// added to that end point's list of samples.
		long perfTime = currentTime - testCase.getExecutor().getPerformStartPoint().get(startName);
		System.err.println("~~~~~~~~~~~~~~~~~~~~~~~~perform end: " + currentTime);
		System.err.println("~~~~~~~~~~~~~~~~~~~~~~~~perform time: " + perfTime);
		action.setTimeDelay(perfTime);
		if(testCase.getExecutor().getPerformTrackPoint().containsKey(name)) {
			testCase.getExecutor().getPerformTrackPoint().get(name).add(Long.valueOf(perfTime));
		}else {
			List<Long> perfTimeList = new ArrayList<Long>();
			perfTimeList.add(Long.valueOf(perfTime));
			testCase.getExecutor().getPerformTrackPoint().put(name, perfTimeList);
		}
		
		//perf-intelligent siginature end point
		action.setFingerPrint(MD5.md5(String.valueOf(currentTime)));
		if(perfListener != null) perfListener.onPerfEndPoint(action.getFingerPrint(), name, currentTime, startName);
	}
	
	private CoordImageAssertTA getPerfImageAssertAction(TestActionPerfEndPoint action) {
		// Copies the range and error rate as strings, which handleImageAct later parses as the
		// search area factor and difference threshold.
		CoordImageAssertTA assertAction = new CoordImageAssertTA(action.getComponentExpr());
		assertAction.setRange(String.valueOf(action.getFindRangeValue())); //findrange
		assertAction.setSembalance(String.valueOf(action.getErrorRateValue()));
		assertAction.setTimeout(action.getTimeout());
		assertAction.setNeedScroll(action.needScroll()); 
		assertAction.setDisable(action.isDisable());
		return assertAction;
	}
	
	/**
	 * 转为controller的assert
	 * @param action
	 * @return
	 */
	private TestActionAssert getControllerAssertAction(TestAction action) {
		// The component expression is parsed into a map. A non-empty text selects the perftext
		// rule, otherwise perfwidget. A missing position or zindex makes Integer.parseInt throw,
		// and scroll is true only for the string "true" in any case.
		HashMap<String, String> data = StepUtils.parseExpr(action.getComponentExpr());
		TestActionAssert assertAction = new TestActionAssert();
		assertAction.setAction(ActionType.assertfor);
		if(!StringUtils.isEmpty(data.get("text"))) {
			assertAction.setRule(ActionRule.perftext);
		}else {
			assertAction.setRule(ActionRule.perfwidget);
		}
		assertAction.setTimeout(action.getTimeout());
		TestViewNode viewNode = new TestViewNode();
		viewNode.setClazz(data.get("clazz"));
		viewNode.setId(data.get("id"));
		viewNode.setApptype(data.get("apptype"));
		viewNode.setPosition(Integer.parseInt(data.get("position")));
		viewNode.setXpath(data.get("xpath"));
		viewNode.setZindex(Integer.parseInt(data.get("zindex")));
		assertAction.setViewNode(viewNode);
		assertAction.setText(data.get("text"));
		assertAction.setDescribe(data.get("des"));
		assertAction.setNeedScroll(Boolean.valueOf(data.get("scroll"))); 
		assertAction.setDisable(action.isDisable());
		return assertAction;
	}

	/**
	 * 执行基于Android UI Tree的步骤
	 * @param action
	 * @return
	 */
	private ExeMsg handleRobotiumAction(TestAction action){
		// Sends the step's expression to the view client with its scroll flag and the capped
		// timeout.
		return getiViewClient().runCommand(action.expr(),
				action.needScroll(),
				getProperTimeout(action));
	}


	/**
	 * 获取界面输入的值
	 *
	 * @return 如果使用自定义变量，则去获取其值，否则返回配置路径的值
	 */
	public String getInputContent(TestAction action) {

		// Starts from the step's own text. Only the username, password, random and variable rules,
		// and click steps, replace it.
		String textForInput = action.getText();
		TestAction inputAction = null;
		if(action.isAutomatorAction()){
			inputAction = action;
		}else{
			inputAction = action;
		}

		// Username lookup order: the test case's username, then the executor's "Account" variable,
		// then the step text.
		if(inputAction.getRule().equals(ActionRule.username)){
			if(StringUtils.isNotEmpty(getTestCase().getUsername())) {
				textForInput = getTestCase().getUsername();
			}else {
				String username = "";
				if(getTestCase().getExecutor() != null) {
					Var usernameVar = getTestCase().getExecutor().getVar("Account");
					if(usernameVar != null) username = usernameVar.getValueAsString();
				}
				if(StringUtils.isNotEmpty(username))
					textForInput = username;
				else
					textForInput = inputAction.getText();
			}
		}else if(inputAction.getRule().equals(ActionRule.password)){
			if(StringUtils.isNotEmpty(getTestCase().getPassword())) {
				textForInput = getTestCase().getPassword();
			}else {
				String password = "";
				if(getTestCase().getExecutor() != null) {
					Var passwordVar = getTestCase().getExecutor().getVar("Password");
					if(passwordVar != null) password = passwordVar.getValueAsString();
				}
				
				if(StringUtils.isNotEmpty(password))
					textForInput = password;
				else
					textForInput = inputAction.getText();
			}
		}else if(inputAction.getRule().equals(ActionRule.randomtext)){
			// Produces a random string as long as the step text; if that fails, for example
			// because the text is null, six characters are used.
			try {
				textForInput = StepUtils.getRandomString(inputAction.getText().length());
			} catch (Exception e) {
				e.printStackTrace();
				textForInput = StepUtils.getRandomString(6); 
			}
		}else if(inputAction.getRule().equals(ActionRule.randomnum)){
			try {
				textForInput = StepUtils.getRandomNum(inputAction.getText().length());
			} catch (Exception e) {
				e.printStackTrace();
				textForInput = StepUtils.getRandomNum(6); 
			}
		}else if(inputAction.getRule().equals(ActionRule.variable) || action instanceof TestActionClick){
			String variable = action.getVariable();
			Var var = getTestCase().getExecutor().getVar(variable);
			if(var != null){
				textForInput = var.getValueAsString();
			}else{
				textForInput = action.getText();
			}
		}
		return textForInput;
	}
	
	int getWidthWithDock(int width,int height){

		// Upright (rotation 0), a nonzero dock width that differs from the given width replaces
		// it; rotated, the dock height is used instead. Example: width 1080 with dock width 1000
		// at rotation 0 gives 1000.
		int rotation = getiDeviceInfo().getmDock().getRotation();
		int mDockW, mDockH;
		mDockW = getiDeviceInfo().getmDock().getWidth();
		mDockH = getiDeviceInfo().getmDock().getHeight();
		int rWidth = width;// default
		if (rotation == 0) {
			if ((mDockW != 0) && mDockW != width) {
				rWidth = mDockW;
			}
		} else {
			if ((mDockH != 0) && mDockH != width) {
				rWidth = mDockH;
			}
		}
		return rWidth;
	}

	int getHeightWithDock(int width,int height){

		// Mirrors getWidthWithDock: upright uses a nonzero, different dock height, rotated uses
		// the dock width, and otherwise the height passed in.
		int rotation = getiDeviceInfo().getmDock().getRotation();
		int mDockW, mDockH;
		mDockW = getiDeviceInfo().getmDock().getWidth();
		mDockH = getiDeviceInfo().getmDock().getHeight();
		int rHeight = height;// default
		if (rotation == 0) {
			if ((mDockH != 0) && mDockH != height) {
				rHeight = mDockH;
			}
		} else {
			if ((mDockW != 0) && mDockW != height) {
				rHeight = mDockW;
			}
		}

		return rHeight;
	}

	/**
	 * 按步骤设置的时长休眠
	 * @param action
	 */
	private void handleSleepAct(TestAction action){
		TestActionSleep sleepTA =(TestActionSleep) action;
		StepUtils.sleep(sleepTA.getSleep());
	}
	/**
	 * 判断输入操作之前是否需要首先清除原来的数据
	 * @param action
	 * @return
	 */
	private boolean needClearBeforeInput(TestAction action){
		// Steps without their own clear flag always clear first; a null step never does.
		if(action ==null) {
			return false;
		}
		if(action.getActionType() == ActionType.input){
			return ((CoordInputTA)action).isClear();
		}else if(action.getActionType() == ActionType.imageInput){
			return ((CoordImageInputTA)action).isClear();
		}else if(action.getActionType() == ActionType.inputtext) {
			return ((TestActionInputtext)action).isClear();
		}else {
			return true; 
		}
	}	
	/* 针对双击触摸的events */
	List<String> getMonkeyEventsForDoubleTouch(ArrayList<CoordPoint> points){
		// Points are screen fractions scaled by the dock-adjusted size, e.g. x 0.5 on 1080 gives
		// 540. Pointer action is 0 for the first point, 1 for the last, and 2 in between. With
		// more than two points, the second-last event gets 20 instead of 10 in its second field.
		List<String> events = new ArrayList<String>();
		CoordPoint point;
		for(int i = 0; i < points.size(); i ++){
			point= points.get(i);
			int pointerAction = 2;
			if(i == 0){
				pointerAction = 0;
			}else if( i == (points.size() - 1)){
				pointerAction = 1; //UP
			} 
			int t2 = 10;
			if(points.size() > 2 && i == (points.size()-2) ){ //the 2nd last point
				t2 = 20;
			}
			events.add(String.format("DispatchPointer(10,%d,%d,%d,%d,0.20784314,0.06666667,0,0.0,0.0,65539,0)",
					t2, pointerAction,
					StepUtils.roundHalfUp(point.getX() * getWidthWithDock(getiDeviceInfo().getScreenDpiWidth(), getiDeviceInfo().getScreenDpiHeight())),
					StepUtils.roundHalfUp(point.getY() * getHeightWithDock(getiDeviceInfo().getScreenDpiWidth(), getiDeviceInfo().getScreenDpiHeight()))
					));
			
			if(points.size() == 3){
				events.add("UserWait(25)"); // 25 = 200 * 0.125
			}else {
				events.add("UserWait(25)"); // 25 = 200 * 0.125
			}
		}
		
		//重复一遍事件，形成双击
		int s = events.size();
		
		for(int i =0; i < s; i++){
			events.add(events.get(i));
		}
		return events;
	}

	/**
	 * 生成长按的 monkey 事件
	 * DispatchPointer 中 action=0 DOWN, action=1 UP, action=2 MOVE
	 * */
	List<String> getMonkeyEventsForLongTouch(ArrayList<CoordPoint> points, int holdtime){
		List<String> events = new ArrayList<String>();
		CoordPoint point;
		for(int i = 0; i < points.size(); i ++){
			point= points.get(i);
			int pointerAction = 2;
			if(i == 0){
				pointerAction = 0;
			}else if( i == (points.size() - 1)){
				pointerAction = 1; //UP
			} 
			int t2 = 10;
			if(points.size() > 2 && i == (points.size()-2) ){
				t2 = 20;
			}
			events.add(String.format("DispatchPointer(10,%d,%d,%d,%d,0.20784314,0.06666667,0,0.0,0.0,65539,0)",
					t2, pointerAction,
					StepUtils.roundHalfUp(point.getX() * getWidthWithDock(getiDeviceInfo().getScreenDpiWidth(), getiDeviceInfo().getScreenDpiHeight())),
					StepUtils.roundHalfUp(point.getY() * getHeightWithDock(getiDeviceInfo().getScreenDpiWidth(), getiDeviceInfo().getScreenDpiHeight()))
					));
			
			// With exactly three points, the wait after the middle point is the hold time, e.g.
			// 2000 gives DOWN, 25, MOVE, 2000, UP, 25. Other point counts use 25 after every
			// point.
			if(points.size() == 3){
				// 第二个点之后按住 holdtime
				if(i == 0){
					events.add(String.format("UserWait(%s)", 25)); // 25 = 200 * 0.125
				}else if(i == 1){
					events.add(String.format("UserWait(%s)", holdtime));
				}else{
					events.add(String.format("UserWait(%s)", 25)); // 25 = 200 * 0.125
				}
			}else{
				events.add("UserWait(25)"); // 25 = 200 * 0.125
			}
		}
		return events;
	}

	/* type==touch, 使用点的 pressure */
	List<String> getMonkeyEventsForTouch(ArrayList<CoordPoint> points){
		List<String> events = new ArrayList<String>();
		CoordPoint point;
		for(int i = 0; i < points.size(); i ++){
			point= points.get(i);
			int pointerAction = 2;//MOVE
			if(i == 0){
				pointerAction = 0; //DOWN
			}else if( i == (points.size() - 1)){
				pointerAction = 1; //UP
			} 
			int t2 = 10;
			if(points.size() > 2 && i == (points.size()-2) ){
				t2 = 20;
			}
			// Unlike the other builders, the pressure field comes from each recorded point.
			events.add(String.format("DispatchPointer(10,%d,%d,%d,%d,%s,0.06666667,0,0.0,0.0,65539,0)",
					t2, pointerAction,
					StepUtils.roundHalfUp(point.getX() * getWidthWithDock(getiDeviceInfo().getScreenDpiWidth(), getiDeviceInfo().getScreenDpiHeight())),
					StepUtils.roundHalfUp(point.getY() * getHeightWithDock(getiDeviceInfo().getScreenDpiWidth(), getiDeviceInfo().getScreenDpiHeight())),
					point.getPressure()
					));
			
			// Three points get 25 ms after each. Otherwise each middle point waits for the
			// recorded gap from the previous point, e.g. times 100 and 160 give UserWait(60). Gaps
			// of zero or less add no wait.
			if (points.size() == 3 ){
				events.add("UserWait(25)");
			}else if( i > 0 && i != (points.size() - 1)){
				long timeconsumed = point.getTime() - points.get(i-1).getTime();
				if(timeconsumed > 0){  // 按两点的时间差添加Wait
					events.add("UserWait(" + timeconsumed + ")");
				}
			}
		}
		return events;
	}


	/**
	 * 生成点击事件
	 * @param times 点击次数
	 * @param waitTime 按下保持时间
	 * @return
	 */
	private List<String> getEvents(int times, int waitTime, int x, int y) {
		// Each tap is six events: DOWN, wait 10, MOVE, wait for the hold time, UP, wait 10; two
		// taps give twelve. The coordinates are already device pixels.
		List<String> events = new ArrayList<String>();
		for (int i = 0; i < times; i++) {
			events.add(String.format("DispatchPointer(10,10,0,%d,%d,0.20784314,0.06666667,0,0.0,0.0,65539,0)", x, y));
			events.add("UserWait(10)");
			events.add(String.format("DispatchPointer(10,20,2,%d,%d,0.20784314,0.06666667,0,0.0,0.0,65539,0)", x, y));
			events.add("UserWait(" + waitTime + ")");
			events.add(String.format("DispatchPointer(10,10,1,%d,%d,0.20784314,0.06666667,0,0.0,0.0,65539,0)", x, y));
			events.add("UserWait(10)");
		}
		return events;
	}

	/**
	 * 针对自定义连续滑动特征，按坐标点集合生成轨迹事件
	 * @param waitTime
	 * @param p
	 * @return
	 */
	private List<String> getEvents(int waitTime, ArrayList<CoordPoint> p) {
		// Trail points are already device pixels, so unlike the touch builders nothing is scaled
		// by screen size. The waits follow the recorded gaps as in the touch builder.
		int pointerAction = 2;
		List<String> events = new ArrayList<String>();
		for (int i = 0; i < p.size(); i++) {
			if(i == 0){
				pointerAction = 0; //DOWN
			}else if(i == (p.size() - 1)){
				pointerAction = 1;
			}else {
				pointerAction = 2; //MOVE
			}
			int t2 = 10;
			if(p.size() > 2 && i == (p.size()-2) ){
				t2 = 20;
			}
			events.add(String.format("DispatchPointer(10,%d,%d,%d,%d,0.1961,0.06666667,0,0.0,0.0,65539,0)", t2, pointerAction, StepUtils.roundHalfUp(p.get(i).getX()), StepUtils.roundHalfUp(p.get(i).getY())));
			if (p.size() == 3 ){
				events.add("UserWait(25)");
			}else if( i > 0 && i != (p.size() - 1)){
				long timeconsumed = p.get(i).getTime() - p.get(i-1).getTime();  //sample: 当前点的time - 前一个点的time;
				if(timeconsumed > 0){  // 按两点的时间差添加Wait
					events.add("UserWait(" + timeconsumed + ")");
				} 
			}
		}
		return events;
	}

	/**
	 * 构建Monkey 脚本字符串
	 * @param events
	 * @return
	 */
	private String buildMonkeyString(List<String> events){
		// The count line holds the number of events, e.g. 8 for a double tap, and the events
		// follow the "start data >>" marker.
		StringBuilder monkey = new StringBuilder();
		monkey.append("# Start of Script\r\n");
		monkey.append("type= user\r\n");
		monkey.append(String.format("count= %d\r%n", events.size()));
		monkey.append("speed= 1.0\r\n");
		monkey.append("start data >> \r\n\r\n");		
		for (String event : events) {
			monkey.append(event);
			monkey.append("\r\n");
		}

		return monkey.toString();
	}

	/**
	 * 构建Shell 执行Monkey的命令，Vivo 类型的设备按事件数执行
	 * @param size
	 * @return
	 */
	private  String buildShellCommand(int size) {
		// Devices reporting monkey event type 1 run the script with the event count as the monkey
		// count; all others use 1.
		int eventCount = 1;
		String command;
		boolean isVivoType = getiDeviceInfo().getMonkeyEventType() == 1;
		if(isVivoType) {
			eventCount = size; 
		}
		
		command = "monkey -f /data/local/tmp/itestin.monkey 1";
		if(isVivoType) {
			command = "monkey -f /data/local/tmp/itestin.monkey " + eventCount;
		}
		return command;
	}
	
	private String generateMatchCacheKey(String templateImageName) {
		
		if(StringUtils.isEmpty(templateImageName)) return "";
		// The key joins the template name with three device traits. For 1080x1920 with display
		// height 1920 and no dock: aspect 0.5625, usable height ratio 1.0, and integer megapixels
		// 2073600/1000000 = 2. Devices with equal traits share cached matches, and an empty name
		// gives "".
		String cacheKey = String.format("%s[%s][%s][%s]", templateImageName, (double)getiDeviceInfo().getScreenDpiWidth() / getiDeviceInfo().getScreenDpiHeight(), 
				(double)(getiDeviceInfo().getDisplayHeight() - getiDeviceInfo().getmDock().getHeight()) / Math.max(getiDeviceInfo().getScreenDpiHeight(), getiDeviceInfo().getScreenDpiWidth()),
				getiDeviceInfo().getScreenDpiHeight() * getiDeviceInfo().getScreenDpiWidth() / 1000000);
		return cacheKey;
	}

	public void setPerfListener(IPerfPointListener perfListener) {
		this.perfListener = perfListener;
	}

	public boolean isRunOnceOnly() {
		return runOnceOnly;
	}

	public void setRunOnceOnly(boolean runOnceOnly) {
		this.runOnceOnly = runOnceOnly;
	}

	public boolean isNeedCompare() {
		return needCompare;
	}

	public void setNeedCompare(boolean needCompare) {
		this.needCompare = needCompare;
	}
	
	public IAppParser getAppParser() {
		return appParser;
	}

	public void setAppParser(IAppParser appParser) {
		this.appParser = appParser;
	}

	public String getPublicComponentImgDir() throws Exception {
		// Throws instead of returning an empty value, so callers such as the step banner must
		// expect an exception when it is unset.
		if(StringUtils.isEmpty(publicComponentImgDir)) throw new Exception("missing publicComponentImgDir in StepExecutor.");
		return publicComponentImgDir;
	}

	public void setPublicComponentImgDir(String publicComponentImgDir) {
		this.publicComponentImgDir = publicComponentImgDir;
	}

	public String getPrivateComponentImgDir() {
		return privateComponentImgDir;
	}

	public void setPrivateComponentImgDir(String privateComponentImgDir) {
		this.privateComponentImgDir = privateComponentImgDir;
	}

	public ISocketConnector getSocketConnector() {
		return socketConnector;
	}

	public void setSocketConnector(ISocketConnector socketConnector) {
		this.socketConnector = socketConnector;
	}
	
}
