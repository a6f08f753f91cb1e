/*
 * Holds one test script: its ordered TestAction steps, app metadata, recording, replaying and
 * editing flags, stored run results, and per-run execution state. The editing methods add, insert,
 * replace, remove and reorder steps; most that touch a critical action reset the stored run result
 * and replay time. Execution runs through a lazily created TestCaseExecutor. initForExecution
 * stamps the start time, report folder and device, initialises the executor's variables and
 * attaches a listener; execute then delegates to the executor. Each getExecutor call recomputes
 * the result folders from the report folder, name and start time. A shared instance comes from
 * getInstance, separate from instances built with new or copy.
 */
package com.testin.itestin.business;

import com.alibaba.fastjson.JSONObject;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.DirectoryService;
import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.entity.ApplicationInfo;
import com.testin.itestin.business.entity.CaseResult;
import com.testin.itestin.business.entity.CaseType;
import com.testin.itestin.business.entity.ScriptExtentionInfo;
import com.testin.itestin.business.entity.ScriptItemInfo;
import com.testin.itestin.business.interfaces.ExecutionInterface;
import com.testin.itestin.business.interfaces.IDeviceInfo;
import com.testin.itestin.business.interfaces.IIDeviceShell;
import com.testin.itestin.util.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TestCase {

	static Logger log = Logger.getLogger(TestCase.class);
	/**
	 * 脚本实例
	 */
	private static TestCase myInstance = null;

	/**
	 * 当前脚本的操作是不是在“录制”模式, true 当前正在“录制”模式, false 当前不是“录制”模式
	 */
	private boolean isRecording;

	/**
	 * 当前脚本的操作是不是在“播放”模式, true 当前正在“播放”模式, false 当前不是“播放”模式
	 */
	private boolean isReplaying;

	/**
	 * 当前脚本的操作是不是在“编辑”模式, true 当前正在“编辑”模式, false 当前不是“编辑”模式
	 */
	private boolean isEditing;

	/**
	 * 当前脚本是不是已经保存过, true 脚本已经保存过, false 脚本没有保存过
	 */
	private boolean isSaved;

	/**
	 * 当前脚本的重签名是不是选择, true 脚本重签名已经选择, false 脚本重签名没有选择
	 */
	private boolean isResignSelected;

	/**
	 * 当前脚本的卸载是不是选择, true 脚本卸载已经选择, false 脚本卸载没有选择--设置界面的选项
	 */
	private boolean uninstallInSetting;

	/**
	 * 当前脚本的卸载是不是选择, true 脚本卸载已经选择, false 脚本卸载没有选择--回放时候是否卸载，回放界面的选项
	 */
	private boolean uninstallInReplay;

	/**
	 * 当前脚本是不是开始自动截图, true 自动截图已经开始, false 自动截图没有开始
	 */
	private boolean autoShot;
	/**
	 * 回放脚本前是否清除应用数据
	 */
	private boolean cleanData;
	/**
	 * 录制脚本录制的类型，基于元素的录制还是基于坐标的录制
	 */
	private int recordType;
	/**
	 * 脚本的默认的类型， IOS,Android 或者未知
	 * 
	 */
	private CaseType caseType;
	/**
	 * 当前录制脚本包名
	 */
	private String pkgname;
	/**
	 * 当前录制脚本Activity名
	 */
	private String actname;
	/**
	 * 版本号
	 */
	private String version;

	/**
	 * app名称
	 */
	private String appName;

	/**
	 * 当前录制脚本的名称
	 */
	private String caseName;
	/**
	 * 当前录制脚本对应的脚本文件夹所在路径
	 */
	private String casePath;

	/**
	 * 脚本运行结果
	 */
	private String runResult;

	/**
	 * 脚本运行需要的时间
	 */
	private String replayNeedTime;
	/**
	 * 当前脚本的创建时间
	 */
	private String createTime;
	/**
	 * 当前录制脚本对应的坐标脚本文件所在路径
	 */
	private String coordScript;

	/**
	 * 当前脚本上次各个图片或录音中的像素或时间数据
	 */
	private String coordPixel;

	/**
	 * The list position is the step order used by getTestAction, isScreenAction and dragActions.
	 * getActions returns this live list, so edits made through it skip the result resets done by
	 * the editing methods.
	 */
	private ArrayList<TestAction> actions = new ArrayList<TestAction>();
	/**
	 * 脚本版本号
	 */
	private String caseVersion;

	/**
	 * 脚本描述
	 */
	private String scriptDes;

	/**
	 * 脚本标签
	 */
	private String scriptLabel;

	/**
	 * 录制类型ID
	 */
	private int projectID;

	/**
	 * 脚本自定义标识
	 */
	private String scriptKey;

	/**
	 * 运行脚本，最后失败的步骤
	 */
	private int errorStep;

	/**
	 * 判断是否是老版本脚本，true 当前脚本是老版本脚本, false 当前脚本是新版本脚本。
	 */
	private boolean isOldVersion;

	/**
	 * 记录是否提示过uiautomator action已经不支持的异常
	 */
	private boolean havingUiautomatorAction;

	
	/**
	 * 当前运行脚本的设备信息
	 */
	private IDeviceInfo deviceInfo;
	/**
	 * 当前运行脚本对应的设备上执行命令的shell对象
	 */
	private IIDeviceShell deviceShell;
	
	/**
	 * 脚本执行器
	 */
	private TestCaseExecutor executor;

	/**
	 * TestCase 的附带的applicationInfo对象
	 */
	private ApplicationInfo applicationInfo;
	
	/**
	 * 脚本运行结果所在的相对目录，位于报告目录之下
	 */
	private String reportFolder = "";
	
	/**
	 * 标识运行结果是否执行成功
	 */
	private boolean success = false;
	
	/**
	 * 该条脚本被执行的次数
	 */
	private int executeTimes = 1;  
	
	/**
	 * 脚本文件名
	 */
	private String caseFileName;

	/**
	 * 是否被选中
	 */
	private boolean selected;

	/**
	 * setScriptSigBase also copies this value into sii, so the two stay equal only when changed
	 * through that setter.
	 */
	private String scriptSigBase;

	/**
	 * global 关键字内的内容
	 */
	private List<String> global = new ArrayList<String>();

	private String channelId;

	private ScriptExtentionInfo extentionInfo;
	
	/**
	 * Starts as an empty ScriptItemInfo; setSii replaces it after attaching the current
	 * applicationInfo.
	 */
	private ScriptItemInfo sii = new ScriptItemInfo();
	
	private TestCase parent;
	
	/**
	 * Runs after the field initialisers, so the NORUN result it sets, with an empty message,
	 * replaces the one with a null message created where the result field is declared.
	 */
	public TestCase() {
		this.setCaseType(CaseType.unknown);
		this.setCaseResult(new CaseResult(CaseResult.Result.NORUN, ""));
	}

	/**
	 * Lazily created and synchronized, so concurrent first calls still share one instance.
	 */
	public synchronized static TestCase getInstance() {
		if (myInstance == null) {
			myInstance = new TestCase();
		}

		return myInstance;
	}
	
	public TestCase getParent() {
		return parent;
	}

	public void setParent(TestCase parent) {
		this.parent = parent;
	}

	/**
	 * Creates an empty ScriptExtentionInfo on first access, so callers never get null from here
	 * even when none was set.
	 */
	public ScriptExtentionInfo getExtentionInfo() {
		if (this.extentionInfo == null) {
			this.extentionInfo = new ScriptExtentionInfo();
		}
		return extentionInfo;
	}

	public void setExtentionInfo(ScriptExtentionInfo extentionInfo) {
		this.extentionInfo = extentionInfo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ScriptItemInfo getSii() {
		return sii;
	}
	
	/**
	 * Stamps the current applicationInfo onto the incoming object before storing it, so sii must
	 * not be null. A later setApplicationInfo does not update the stored sii.
	 */
	public void setSii(ScriptItemInfo sii) {
		sii.setAppInfo(this.applicationInfo);
		this.sii = sii;
	}

	// 编辑脚本相关接口

	/**
	 * 将action添加到脚本末尾，新添加的关键action会重置运行结果和回放时间
	 * 
	 * @param ac
	 */
	public void addTestAction(TestAction ac, boolean isNewAction) {
		if (ac != null) {
			actions.add(ac);
			if (isNewAction && ac.isCritical()) {
				resetRunResult();
				resetReplayNeedTime();
			}
		}
	}

	/**
	 * ArrayList.remove throws IndexOutOfBoundsException for an out-of-range index. A removed null
	 * element triggers no reset.
	 */
	public void removeAction(int actionIndex) {
		TestAction action = actions.remove(actionIndex);
		if (action!=null && action.isCritical()) {
			resetRunResult();
			resetReplayNeedTime();
		}
	}

	/**
	 * Unlike single removals, clearing all steps leaves the run result and replay time untouched.
	 */
	public void removeAllAction() {
		actions.clear();
	}

	/**
	 * The action's own index is set before insertion. Index -1 appends through addTestAction; any
	 * other index must lie in 0..size, or ArrayList.add throws IndexOutOfBoundsException.
	 */
	public void insertTestAction(TestAction ac, int index) {
		if (ac == null) {
			return;
		}
		ac.setIndex(index);
		if (index == -1) {
			addTestAction(ac, true);
		} else {
			actions.add(index, ac);
		}
		if (ac.isCritical()) {
			resetRunResult();
			resetReplayNeedTime();
		}
	}

	/**
	 * An out-of-range index or a null action is silently ignored. The reset depends only on
	 * whether the new action is critical, not the replaced one.
	 */
	public void alterTestAction(TestAction ac, int index) {
		if (ac != null && index < actions.size() && index > -1) {
			actions.set(index, ac);
			if (ac.isCritical()) {
				resetRunResult();
				resetReplayNeedTime();
			}
		}
	}

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public TestAction getTestAction(int index) {
		if (index < actions.size() && index > -1) {
			return actions.get(index);
		}
		return null;
	}

	public String getPkgname() {
		return pkgname;
	}

	public void setPkgname(String pkgname) {
		this.pkgname = pkgname;
	}

	public String getActname() {
		return actname;
	}

	public void setActname(String actname) {
		this.actname = actname;
	}

	public String getName() {
		return caseName;
	}

	public void setName(String caseName) {
		this.caseName = caseName;
	}

	public ArrayList<TestAction> getActions() {
		return actions;
	}

	/**
	 * 获得当前脚本的阻断类型的Action,即不需要回放，只执行类型的action
	 * 
	 * @return
	 */
	public List<TestAction> getBlockActions() {
		// Keeps script order and returns a new list, so changing the result does not change the
		// script.
		List<TestAction> list = new ArrayList<TestAction>();
		for (int i = 0; i < actions.size(); i++) {
			TestAction action = actions.get(i);
			if (isBlockTypeAction(action)) {
				list.add(action);
			}
		}
		return list;
	}

	/**
	 * 判断action是否是阻断型 action,即不需要回放，只执行类型的action
	 * 
	 * @param action
	 * @return
	 */
	public boolean isBlockTypeAction(TestAction action) {
		// The action must be non-null. Only note, simpleManual and screenshot count as block type.
		ActionType type = action.getActionType();
		return (type == ActionType.note) || (type == ActionType.simpleManual)
				|| (type == ActionType.screenshot);
	}

	/**
	 * Remove happens before add, so targetIdx is read against the shortened list. For [A,B,C,D],
	 * dragActions(0,2) removes A to give [B,C,D], then inserts at 2 to give [B,C,A,D]. Action
	 * index fields are not updated, and results are not reset.
	 */
	public void dragActions(int dragIdx, int targetIdx) {

		TestAction dragItem = actions.get(dragIdx);

		actions.remove(dragIdx);

		actions.add(targetIdx, dragItem);

	}

	/**
	 * 获得当前TestCase对应脚本目录所在路径
	 * 
	 * @return TestCase对应脚本目录所在路径
	 */
	public String getCasePath() {
		return casePath;
	}

	/**
	 * The app package sits beside the script folder, not inside it. With casePath "/cases/demo/"
	 * the parent is "/cases", giving "/cases/oringin.apk", or "/cases/oringin.ipa" for an iOS
	 * case.
	 */
	public String getOriginalAppPath() {
		File casePathFolder = new File(getCasePath());
		String fn = getCaseType().equals(CaseType.ios) ? "oringin.ipa"
				: "oringin.apk";

		return casePathFolder.getParentFile().getAbsolutePath()
				+ File.separator + fn;

	}

	/**
	 * 设置当前TestCase对应脚本目录所在路径
	 * 
	 * @param casePath当前TestCase
	 *            对应脚本目录所在路径
	 */
	public void setCasePath(String casePath) {
		// Normalises the path to end in a separator so callers can append file names directly. A
		// null argument throws NullPointerException.
		this.casePath = casePath.endsWith(File.separator) ? casePath : casePath
				+ File.separator;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		// Stores the version as transformed by StepUtils.getSafeName rather than the raw string.
		this.version = StepUtils.getSafeName(version);
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	/**
	 * A null argument is ignored and keeps the previous info and fields. Otherwise it overwrites
	 * the activity, app name, package, version (through setVersion) and channel id from the new
	 * info.
	 */
	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		if (applicationInfo == null) {
			return;
		}
		this.applicationInfo = applicationInfo;
		this.setActname(applicationInfo.getStartPath());
		this.setAppName(applicationInfo.getAppName());
		this.setPkgname(applicationInfo.getPackageName());
		this.setVersion(applicationInfo.getVersionName());
		this.setChannelId(applicationInfo.getChannelId());
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	/**
	 * Compares against RecordType; a value other than 0 or 1 is neither element-based nor
	 * coordinate-based.
	 */
	public boolean isElementBased() {
		return this.getRecordType() == RecordType.ELEMENT;
	}

	public boolean isCoordinateBased() {
		return this.getRecordType() == RecordType.COORDINATE;
	}

	public static class RecordType {
		public static final int ELEMENT = 0;
		public static final int COORDINATE = 1;
	}

	public String getRunResult() {
		return runResult;
	}

	public void setRunResult(String runResult) {
		this.runResult = runResult;
	}

	public String getReplayNeedTime() {
		return replayNeedTime;
	}

	public void setReplayNeedTime(String replayNeedTime) {
		this.replayNeedTime = replayNeedTime;
	}

	public int getErrorStep() {
		return errorStep;
	}

	void setErrorStep(int errorStep) {
		this.errorStep = errorStep;
	}

	/**
	 * The run result becomes "0" (NOREPLAY as text), the failed step becomes -1, and both error
	 * messages are cleared.
	 */
	public void resetRunResult() {
		setRunResult(String.valueOf(ReplayResult.NOREPLAY));
		setErrorStep(-1);
		setErrorMsg(null);
		setErrorMsgDetial(null);
	}

	/**
	 * The replay time becomes a localised "unknown" text from the resource bundle, not a number.
	 */
	public void resetReplayNeedTime() {
		setReplayNeedTime(ResBundleHandler
				.getInternationalString("scriptmanager.replayneedtime.unknow"));
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * 设置当前TestCase是否在“录制”模式
	 * 
	 * @param isRecording
	 */
	public void setRecording(boolean isRecording) {
		// Recording and replaying exclude each other: setting one true clears the other. Passing
		// false never calls back, so the pair cannot recurse. Editing is independent of both.
		if (isRecording) {
			setReplaying(false);
		}
		this.isRecording = isRecording;
	}

	/**
	 * 获得当前TestCase是否在“播放”模式
	 */
	public boolean isReplaying() {
		return isReplaying;
	}

	/**
	 * 设置当前TestCase是否在“播放”模式
	 * 
	 * @param isReplaying
	 */
	public void setReplaying(boolean isReplaying) {
		if (isReplaying) {
			setRecording(false);
		}
		this.isReplaying = isReplaying;
	}

	/**
	 * 获得当前TestCase是否在“编辑”模式
	 */
	public boolean isEditing() {
		return isEditing;
	}

	/**
	 * 设置当前TestCase是否在“编辑”模式
	 * 
	 * @param isEditing
	 */
	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	/**
	 * 获得当前TestCase在设置界面是否勾选了卸载操作
	 * 
	 * @return
	 */
	boolean isSettingUninstall() {
		return uninstallInSetting;
	}

	/**
	 * 设置当前TestCase在设置界面是否勾选了卸载操作
	 */
	public void setSettingUninstall(boolean unins) {
		uninstallInSetting = unins;
	}

	/**
	 * 获得当前版本在回放界面是否勾选了“每次回放后刷新数据”
	 */
	public boolean isUninstallInReplay() {
		return uninstallInReplay;
	}

	/**
	 * 设置当前版本在回放界面是否勾选了“每次回放后刷新数据”
	 */
	public void setUninstallInReplay(boolean uninstallInReplay) {
		this.uninstallInReplay = uninstallInReplay;
	}

	/**
	 * 获得当前TestCase在设置界面是否勾选了自动截图
	 * 
	 * @return
	 */
	public boolean isAutoShot() {
		return autoShot;
	}

	/**
	 * 设置当前TestCase在设置界面是否勾选了自动截图
	 */
	public void setAutoShot(boolean autoShot) {
		this.autoShot = autoShot;
	}

	public String getCoordScriptAbsolutePath() {
		return coordScript;
	}

	public void setCoordScriptAbsolutePath(String coordScript) {
		this.coordScript = coordScript;
	}

	public String getCoordPixel() {
		return coordPixel;
	}

	public void setCoordPixel(String coordPixel) {
		this.coordPixel = coordPixel;
	}

	public boolean isSaved() {
		return isSaved;
	}

	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	boolean isResignSelected() {
		return isResignSelected;
	}

	/**
	 * 设置脚本是否需要被重签名
	 * 
	 * @param isResignSelected
	 */
	public void setResignSelected(boolean isResignSelected) {
		this.isResignSelected = isResignSelected;
	}

	public int getProjectID() {
		return projectID;
	}

	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}

	public String getScriptKey() {
		// Falls back to the case name when no key was set, so the key is null only if the name is
		// also null.
		if (scriptKey == null) {
			return getName();
		}
		return scriptKey;
	}

	public void setScriptKey(String scriptKey) {
		this.scriptKey = scriptKey;
	}

	/**
	 * 判断当前TestCase对象是否是单个TestCase还是批量的一个TestCase
	 * 
	 * @return
	 */
	public boolean isSingleCaseHaveName() {
		return getName() != null;
	}

	public String toString() {
		// Serialises only a subset of fields; actions are passed to fastjson as objects and
		// serialised by it.
		JSONObject json = new JSONObject();
		json.put("pkgName", this.getPkgname());
		json.put("actName", this.getActname());
		json.put("version", this.getVersion());
		json.put("appName", this.getAppName());
		json.put("caseName", this.getName());
		json.put("casePath", this.getCasePath());
		json.put("recordStyle", this.getRecordType());
		json.put("createTime", this.getCreateTime());
		json.put("actions", this.getActions());
		return json.toString();
	}

	/**
	 * 获得当前回放脚本是否需要清除应用缓存
	 * 
	 * @return 需要或者不需要
	 */
	public boolean isCleanData() {
		return cleanData;
	}

	/**
	 * 设置当前回放脚本是否清除应用缓存
	 * 
	 * @param cleanData
	 *            当前回放脚本需要或者不需要
	 */
	public void setCleanData(boolean cleanData) {
		this.cleanData = cleanData;
	}

	public String getCaseVersion() {
		return caseVersion;
	}

	public void setCaseVersion(String caseVersion) {
		this.caseVersion = caseVersion;
	}

	/**
	 * 判断当前action索引对应的Action是否是截图类型
	 * 
	 * @param actionIndex
	 *            action索引
	 * @return 是截图类型返回true, 反之false.
	 */
	public boolean isScreenAction(int actionIndex) {
		// The bounds are checked before get, so any index, including negative ones, is safe and
		// gives false when out of range.
		return actionIndex >= 0
				&& actionIndex < getActions().size()
				&& ActionType.screenshot.equals(getActions().get(actionIndex)
						.getActionType());
	}

	/**
	 * 判断当前Action是否是休眠类型
	 * 
	 * @param actionIndex
	 * @return 是休眠类型返回true, 反之false.
	 */
	public boolean isSleepAction(int actionIndex) {
		return actionIndex >= 0
				&& actionIndex < getActions().size()
				&& ActionType.sleep.equals(getActions().get(actionIndex)
						.getActionType());
	}

	/**
	 * 脚本中是否有过不支持的，版本升级前遗留下的Uiautomator
	 * 
	 * @return 有的时候返回 true
	 */
	boolean isHavingUiautomatorAction() {
		return havingUiautomatorAction;
	}

	/**
	 * 标记脚本中有过不支持的，版本升级前遗留下的Uiautomator
	 */
	public void setHavingUiautomatorAction() {
		// One-way flag: nothing here sets it back to false.
		this.havingUiautomatorAction = true;
	}

	public String getScriptDes() {
		return scriptDes;
	}

	public void setScriptDes(String scriptDes) {
		this.scriptDes = scriptDes;
	}

	public String getScriptLabel() {
		return scriptLabel;
	}

	public void setScriptLabel(String scriptLabel) {
		this.scriptLabel = scriptLabel;
	}

	/**
	 * 回放脚本的结果
	 */
	public static class ReplayResult {
		/**
		 * 脚本没回放
		 */
		public final static int NOREPLAY = 0;
		/**
		 * 脚本回放成功
		 */
		public final static int REPLAY_SUCCESS = 1;
		/**
		 * 脚本回放失败
		 */
		public final static int REPLAY_FAIL = 2;
	}

	/**
	 * 脚本执行结果
	 */
	private CaseResult result = new CaseResult(CaseResult.Result.NORUN, null);

	/**
	 * 脚本开始时间
	 */
	private long executionStartTime;
	
	/**
	 * 脚本总共花费时间
	 */
	private int consumedTime;
	
	/**
	 * 执行脚本时，出错脚本的提示信息
	 */
	private String errorMsg;

	/**
	 * 执行脚本时，出错脚本的详细信息
	 */
	private String errorMsgDetial;
	
	/**
	 * 脚本中创建角色时，使用的用户名
	 */
	private String username;
	
	/**
	 * 脚本中创建角色时，使用的密码
	 */
	private String password;

	/**
	 * 获取出错脚本的提示信息
	 * 
	 * @return
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * @param errorMsg
	 *            设置执行脚本出错后的异常信息。
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/***
	 * @return 获取这次出错的详细信息。
	 */
	String getErrorMsgDetial() {
		return errorMsgDetial;
	}

	/**
	 * @param detial
	 *            出错的详细信息。
	 */
	void setErrorMsgDetial(String detial) {
		this.errorMsgDetial = detial;
	}

	public CaseResult getCaseResult() {
		return result;
	}

	private void setCaseResult(CaseResult result) {
		this.result = result;
	}

	public long getExecutionStartTime() {
		return executionStartTime;
	}

	public void setExecutionStartTime(long execution_start_time) {
		this.executionStartTime = execution_start_time;
	}

	public int getConsumedTime() {
		return consumedTime;
	}

	public void setConsumedTime(int consumedTime) {
		this.consumedTime = consumedTime;
	}

	public IDeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(IDeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public IIDeviceShell getDeviceShell() {
		return deviceShell;
	}

	public void setDeviceShell(IIDeviceShell deviceShell) {
		this.deviceShell = deviceShell;
	}

	private String getResultImageFolder() {
		// Returns null while reportFolder is still its default empty string. Otherwise, with
		// report dir R, folder "dev1", name "login" and start time 12345, it gives
		// R/dev1/login_12345/images/, after replaceAllInvalidFolderChar cleans the "login_12345"
		// part.
		if (StringUtils.isEmpty(getReportFolder())) {
			return null;
		}
		return DirectoryService.getReportDir() + File.separator+ getReportFolder() + File.separator
				+ StepUtils.replaceAllInvalidFolderChar(String.format("%s_%s", getName(), getExecutionStartTime()))
				+ File.separator + "images" + File.separator;
	}
	
	/**
	 * 获得脚本执行器
	 * @return
	 */
	public TestCaseExecutor getExecutor() {
		// The executor is created once per TestCase, but its image folder is reset on every call.
		// The video folder is the images folder's parent, for example R/dev1/login_12345/, and is
		// set only when the image folder is non-empty; otherwise the previous value stays.
		if (this.executor == null){
			this.executor = new TestCaseExecutor(this);
		}
		this.executor.setResultImageFolder(getResultImageFolder());
		if (StringUtils.isNotEmpty(this.executor.getResultImageFolder())) {
			this.executor.setResultVideoFolder(new File(this.executor.getResultImageFolder()).getParent()+File.separator);
		}
		return this.executor;
	}
	
	/**
	 * 添加监听器以便接口运行脚本过程中的回调
	 * @param listener
	 */
	private void addExecutionListener(ExecutionInterface listener){
		this.getExecutor().attachListener(listener);
	}
	
	/**
	 * 移除监听器以便不在接受运行时的回调
	 * @param listener
	 */
	void removeExecutionListener(ExecutionInterface listener) {
		this.getExecutor().removeListener(listener);
	}
	
	
	/**
	 * 执行脚本的动作
	 */
	public ExeMsg execute(){
		return this.getExecutor().execute();
	}
	
	/**
	 * 标识运行结果是否执行成功
	 * @return
	 */
	public boolean isSuccess() {
		return success;
	}
	
	/**
	 * 设置运行结果是否执行成功
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	String getReportFolder() {
		return reportFolder;
	}

	private void setReportFolder(String reportFolder) {
		this.reportFolder = reportFolder;
	}
	
	/**
	 * 初始化脚本运行的环境，以便脚本运行
	 * @param deviceFolderName 设置设备文件夹名称，以便脚本运行结果在指定目录下
	 * @param deviceInfo 脚本运行的设置相关信息
	 * @param listener 脚本运行过程的回调接口
	 */
	public void initForExecution(String deviceFolderName, IDeviceInfo deviceInfo, ExecutionInterface listener) {
		// Order matters: the start time and report folder must be set before getExecutor runs,
		// because it builds the result folder paths from them.
		this.setExecutionStartTime(System.currentTimeMillis());
		this.setReportFolder(deviceFolderName);
		this.setDeviceInfo(deviceInfo);
		this.getExecutor().initVarMgt();
		this.addExecutionListener(listener);
	}
	
	boolean hasBreakpoint(){
		for (TestAction ta : this.actions) {
			if(ta.isBreakPoint()){
				return true;
			}
		}
		return false;
	}

	public int getExecuteTimes() {
		return executeTimes;
	}

	public void setExecuteTimes(int executeTimes) {
		this.executeTimes = executeTimes;
	}

	public String getCaseFileName() {
		return caseFileName;
	}

	public void setCaseFileName(String caseFileName) {
		this.caseFileName = caseFileName;
	}


	public boolean isIOSScript() {
		// An unknown case type with app info present defers to the package type. Without app info,
		// unknown counts as not iOS.
		if(getCaseType().equals(CaseType.unknown) && getApplicationInfo()!=null){
			return getApplicationInfo().isIPA();
		}else{
			return getCaseType().equals(CaseType.ios);
		}
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 获得脚本内容的签名
	 * @return
	 */
	public String getScriptSig() {
		// An MD5 over every action's expression in order, followed by the description and label.
		// Reordering steps or editing any of these gives a different signature.
		StringBuilder sb = new StringBuilder();
		for (TestAction action : actions) {
			sb.append(action.expr());
		}
		
		sb.append(this.scriptDes);
		sb.append(this.scriptLabel);
		
		if (sb.length()>0) {
			return MD5.md5(sb.toString());
		}
		
		return null;
	}

	public String getScriptSigBase() {
		return scriptSigBase;
	}

	public void setScriptSigBase(String scriptSigBase) {
		this.scriptSigBase = scriptSigBase;
		if (this.sii != null) {
			this.sii.setScriptSigBase(scriptSigBase);
		}
	}

	public boolean isOldVersion() {
		return isOldVersion;
	}

	public void setOldVersion(boolean isOldVersion) {
		this.isOldVersion = isOldVersion;
	}

	public CaseType getCaseType() {
		return caseType;
	}

	public void setCaseType(CaseType caseType) {
		this.caseType = caseType;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public List<String> getGlobal() {
		return global;
	}

	public void setGlobal(List<String> global) {
		this.global = global;
	}

	public TestCase copy() {
		// Actions are cloned one by one, while extentionInfo and applicationInfo are shared
		// references. Mode flags, device, executor, results, sii, global and scriptKey start at
		// their defaults. setApplicationInfo overwrites the fields copied before it, and the later
		// setters restore appName, pkgname and version. With non-null app info, the copy therefore
		// takes actname and channelId from that info, and version is passed through getSafeName
		// again.
		TestCase testCase = new TestCase();
		testCase.setCasePath(casePath);
		testCase.setCaseVersion(caseVersion);
		testCase.setProjectID(projectID);
		testCase.setExtentionInfo(extentionInfo);
		testCase.setName(this.getName());
		testCase.setActname(this.getActname());
		testCase.setApplicationInfo(applicationInfo);
		testCase.setAppName(appName);
		testCase.setPkgname(pkgname);
		testCase.setCreateTime(createTime);
		testCase.setRecordType(recordType);
		testCase.setCoordPixel(coordPixel);
		testCase.setRunResult(runResult);
		testCase.setReplayNeedTime(replayNeedTime);
		testCase.setScriptDes(scriptDes);
		testCase.setScriptLabel(scriptLabel);
		testCase.setCaseFileName(caseFileName);
		testCase.setVersion(version);
		testCase.setCaseType(caseType);
		ArrayList<TestAction> actions = new ArrayList<TestAction>();
		for (TestAction ac : this.getActions()) {
			actions.add(ac.clone());
		}
		testCase.actions = actions;
		
		return testCase;
	}
}
