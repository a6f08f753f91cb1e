/*
 * Runs one test case's steps in order against a device and turns them into a pass or fail result.
 * execute() walks the action list and sends each step by its ActionType either to a local handler
 * or to one StepExecutor built from the injected device interfaces. The local handlers cover
 * asserts, variable assignments, database queries, called scripts, monkey runs, sequences, loops
 * and ifs. Step outcomes go to the registered ExecutionInterface listeners through onStepFinished,
 * and the case's success flag, error message and CaseResult become the final ExeMsg (status 0 or
 * 20). Across steps it keeps a component cache, the variable manager, loop counters keyed by
 * loop-start index, and monitored sequences that are replayed when a step fails.
 */
package com.testin.itestin.business;

import cn.evrorio.cv.OCR;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.testin.itestin.business.actions.ActionRule;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.Interfaces.IVariableRelAction;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.TestActionAssertExpression;
import com.testin.itestin.business.actions.TestActionCallScript;
import com.testin.itestin.business.actions.TestActionCancelCtrlListener;
import com.testin.itestin.business.actions.TestActionCtrlListener;
import com.testin.itestin.business.actions.TestActionDatabase;
import com.testin.itestin.business.actions.TestActionIf;
import com.testin.itestin.business.actions.TestActionLoop;
import com.testin.itestin.business.actions.TestActionMonkey;
import com.testin.itestin.business.actions.TestActionScreenshot;
import com.testin.itestin.business.actions.TestActionSequence;
import com.testin.itestin.business.actions.TestActionSleep;
import com.testin.itestin.business.actions.TestActionTimeAssignment;
import com.testin.itestin.business.actions.TestActionVariableAssignment;
import com.testin.itestin.business.actions.TestActionVariableDeal;
import com.testin.itestin.business.actions.TestActionVariableExprAssignment;
import com.testin.itestin.business.actions.TestActionVerificationCodeVariable;
import com.testin.itestin.business.actions.TestActionWebAssignment;
import com.testin.itestin.business.actions.coord.CoordImageLoopStartAction;
import com.testin.itestin.business.actions.utils.DatabaseUtils;
import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.SqlCheckResult;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.actions.utils.Version;
import com.testin.itestin.business.db.DbExtraInfo;
import com.testin.itestin.business.db.DbUtils;
import com.testin.itestin.business.entity.AmFatal;
import com.testin.itestin.business.entity.CaseResult;
import com.testin.itestin.business.entity.Component;
import com.testin.itestin.business.entity.ComponentKey;
import com.testin.itestin.business.entity.DbVar;
import com.testin.itestin.business.entity.LinesReceiver;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.ProcessBox;
import com.testin.itestin.business.entity.Sequence;
import com.testin.itestin.business.entity.StepImage;
import com.testin.itestin.business.entity.StepResult;
import com.testin.itestin.business.entity.VariableRecord;
import com.testin.itestin.business.interfaces.ExecutionInterface;
import com.testin.itestin.business.interfaces.IAppParser;
import com.testin.itestin.business.interfaces.IComponentAction;
import com.testin.itestin.business.interfaces.IDeviceInfo;
import com.testin.itestin.business.interfaces.IIDeviceShell;
import com.testin.itestin.business.interfaces.IInstrumentsManger;
import com.testin.itestin.business.interfaces.IOnMonkey;
import com.testin.itestin.business.interfaces.IPerfPointListener;
import com.testin.itestin.business.interfaces.ISocketConnector;
import com.testin.itestin.business.interfaces.IViewClient;
import com.testin.itestin.business.variable.ExprResult;
import com.testin.itestin.business.variable.ExpressionParser;
import com.testin.itestin.business.variable.ExpressionUtil;
import com.testin.itestin.business.variable.TimeAssignUtil;
import com.testin.itestin.business.variable.Var;
import com.testin.itestin.business.variable.VarMgt;
import com.testin.itestin.business.variable.VarType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * <p><b>名称:</b>    测试用例执行器</p>
 * <p><b>功能说明:</b> 将TestCase中的每个用户操作按顺序进行执行</p>
 *
 */
public class TestCaseExecutor {
	/**
	 * Used directly for error stack traces; log(String) sends plain messages to the first listener
	 * when one exists and only falls back to this logger otherwise.
	 */
	static Logger log = Logger.getLogger(TestCaseExecutor.class);

	/**
	 * Component cache searched by getComponent. execute() replaces it wholesale for itestin users,
	 * and getComponent adds entries found through compoentInterface. Being a ConcurrentHashMap, it
	 * rejects null keys and values.
	 */
	ConcurrentHashMap<ComponentKey, Component> components = new ConcurrentHashMap<ComponentKey, Component>();

	public void setComponents(ConcurrentHashMap<ComponentKey, Component> components) {
		this.components = components;
	}

	public ConcurrentHashMap<ComponentKey, Component> getComponents() {
		return components;
	}

	/**
	 * These device and tooling interfaces are injected by the caller through setters; execute()
	 * copies them into the StepExecutor, so they must be set before execute() runs.
	 */
	private IViewClient iViewClient; // ViewClient接口
	private IDeviceInfo iDeviceInfo; // deviceInfo接口
	private IIDeviceShell iDeviceShell;// 设备命令执行接口
	private IInstrumentsManger instrumentsManger; // 管理Instruments库接口
	private IAppParser appParser;
	private ISocketConnector socketConnector; // 命令发送接收器
	private IOnMonkey onMonkey;

	public IOnMonkey getOnMonkey() {
		return onMonkey;
	}

	public void setOnMonkey(IOnMonkey onMonkey) {
		this.onMonkey = onMonkey;
	}

	/**
	 * Fallback used by getComponent after every cache probe misses; when null, a missing component
	 * simply yields null.
	 */
	private IComponentAction compoentInterface = null;
	/**
	 * Each call step adds the caller's script description mapped to "case name : step number", and
	 * getErrorMsgDetial joins the entries into a call-chain text. Being a HashMap, its iteration
	 * order is not the order of insertion.
	 */
	private Map<String, String> stackLogMap = new HashMap<String, String>(); // 存储脚本调用堆栈路径

	public void setPerfListener(IPerfPointListener perfListener) {
		this.perfListener = perfListener;
	}

	public IPerfPointListener getPerfListener() {
		return perfListener;
	}

	/**
	 * Passed unchanged to the StepExecutor in execute(); nothing else in this class reads it.
	 */
	private IPerfPointListener perfListener;

	/**
	 * Created by initVarMgt or lazily by getVarManager for the device key. Most handlers log and
	 * skip when it is null, but expression asserts and if or loop conditions call it directly, so
	 * it must exist before such steps run.
	 */
	private VarMgt mVarMgt = null;

	/**
	 * Folder for per-step images when runOnPro is set, for the error-step image and for monkey
	 * screenshots.
	 */
	private String savedImgDir; // 临时截图存储目录
	/**
	 * needReport takes priority: when true, step screenshots go to resultImageFolder and no
	 * error-step image is written; runOnPro is only consulted when needReport is false.
	 */
	private boolean needReport;
	private boolean runOnPro;

	public boolean isNeedReport() {
		return needReport;
	}

	public void setNeedReport(boolean needReport) {
		this.needReport = needReport;
	}

	public boolean isRunOnPro() {
		return runOnPro;
	}

	public void setRunOnPro(boolean runOnPro) {
		this.runOnPro = runOnPro;
	}

	private TestCase mTestcase; // 要执行的测试用例
	/**
	 * Every listener gets step, finish and screenshot callbacks, but only the first is handed to
	 * the StepExecutor and used by log(String).
	 */
	private ArrayList<ExecutionInterface> executionListeners = new ArrayList<ExecutionInterface>();

	private String resultImageFolder; // 当用例执行时，临时存放操作结果截图的文件夹名称
	private String resultVideoFolder; // 当用例执行时，临时存放监控视频的文件夹名称

	/**
	 * Index of the loopstart step most recently reached; the loopend branch recomputes it from
	 * StepUtils, and the loop-failure branch reads it to mark the loop as stopped.
	 */
	int loopStartIndex = -1;
	/**
	 * Counters for each active loop, keyed by the index of its loopstart step. An entry is created
	 * on the first arrival at that start and removed when the loop ends, so entering the same loop
	 * again later counts from zero.
	 */
	Hashtable<Integer, LoopExeParamer> loopExeParamer = new Hashtable<Integer, LoopExeParamer>();

	private String workDir;
	private String publicComponentImgDir;
	private String privateComponentImgDir;
	private String ipAddress;
	/**
	 * volatile because runMonkeyTest and stopiOSMonkey write it on the executing thread while the
	 * watcher thread from monitorMonkeyStep polls it.
	 */
	private volatile boolean monkeyFinish;

	/**
	 * Sequences registered by ctrlListener steps and dropped by cancel_ctrlListener steps, keyed
	 * by sequence key. While it is non-empty, a failing click or generic step runs every
	 * registered sequence once and then retries the step.
	 */
	private HashMap<String, Sequence> sequenceMonitor;

	public HashMap<String, Sequence> getSequenceMonitor() {
		return sequenceMonitor;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public StepImage getErrStep() {
		return errStep;
	}

	public void setErrStep(StepImage errStep) {
		this.errStep = errStep;
	}

	/**
	 * Filled by taskShotForErrorStepImage with the image taken when a step fails.
	 */
	private StepImage errStep;

	/**
	 * Only creates the monitor map and stores the case; device interfaces, folders and the
	 * variable manager are all set later through setters.
	 */
	public TestCaseExecutor(TestCase testcase) {
		sequenceMonitor = new HashMap<String, Sequence>();
		this.setTestcase(testcase);
	}

	public TestCase getTestcase() {
		return mTestcase;
	}

	public void setTestcase(TestCase mTestcase) {
		this.mTestcase = mTestcase;
	}

	public IInstrumentsManger getInstrumentsManger() {
		return instrumentsManger;
	}

	public void setInstrumentsManger(IInstrumentsManger instrumentsManger) {
		this.instrumentsManger = instrumentsManger;
	}

	/**
	 * Null listeners are ignored; the same listener added twice is kept twice and will receive
	 * every callback twice.
	 */
	public void attachListener(ExecutionInterface listener) {
		if (listener != null) {
			executionListeners.add(listener);
		}
	}

	public ArrayList<ExecutionInterface> getExecutionListeners() {
		return executionListeners;
	}

	public void setExecutionListeners(ArrayList<ExecutionInterface> listeners) {
		executionListeners = listeners;
	}

	/**
	 * The first attached listener, or null when none exists; used as the log target.
	 */
	public ExecutionInterface getFirstAvailableListener() {
		if (executionListeners.size() > 0)
			return executionListeners.get(0);
		return null;
	}

	public void removeListener(ExecutionInterface listener) {
		executionListeners.remove(listener);
	}

	/**
	 * Returns the first non-null fatal event in attach order; each listener is queried twice when
	 * it has one.
	 */
	public AmFatal getAmFatalInfo() {
		for (ExecutionInterface listener : executionListeners) {
			if (listener.getAmFatalInfo() != null) {
				return listener.getAmFatalInfo();
			}
		}

		return null;
	}

	/**
	 * True as soon as any listener asks to stop. execute() polls it before each step, during sleep
	 * steps and after each generic step.
	 */
	public boolean needStopRunning() {
		for (ExecutionInterface listener : executionListeners) {
			if (listener.neeedStopRunning()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a case that has a parent, i.e. one run by a call step, this and the four other notifiers
	 * below send nothing; onStepFinished and onTakeScreenShot are not gated this way.
	 */
	public void onNewStep(int currentIndex, int stepNum, TestAction currentAction) {
		if (getTestcase().getParent() != null) {
			return;
		}

		for (ExecutionInterface listener : executionListeners) {
			listener.onNewStep(currentIndex, stepNum, currentAction);
		}
	}

	public void onFinished() {
		if (getTestcase().getParent() != null) {
			return;
		}

		for (ExecutionInterface listener : executionListeners) {
			listener.onFinished();
		}
	}

	public void onFinalResult(ExeMsg msg) {
		if (getTestcase().getParent() != null) {
			return;
		}

		for (ExecutionInterface listener : executionListeners) {
			listener.onFinalResult(msg);
		}
	}

	public void onBreakPoint(int currentIndex, TestAction currentAction) {
		if (getTestcase().getParent() != null) {
			return;
		}

		for (ExecutionInterface listener : executionListeners) {
			listener.onBreakPoint(currentIndex, currentAction);
		}
	}

	/**
	 * Unlike the other notifiers it skips null entries, which can only come from a list passed to
	 * setExecutionListeners.
	 */
	public void onStart() {
		if (getTestcase().getParent() != null) {
			return;
		}

		for (ExecutionInterface listener : executionListeners) {
			if (listener != null)
				listener.onStart();
		}
	}

	/**
	 * Looks next to the caller's case folder: for case path /p/a and script b it checks /p/b, then
	 * /p/b_dir, and returns the found folder with a trailing separator, or null when neither
	 * exists.
	 */
	private String getCalleeTestCasePath(File parent, String scriptName) {
		String path = parent.getParentFile().getAbsolutePath();
		if (new File(path + File.separator + scriptName).exists())
			return path + File.separator + scriptName + File.separator;
		else if (new File(path + File.separator + scriptName + "_dir").exists())
			return path + File.separator + scriptName + "_dir" + File.separator;

		// 理论上不会到这里
		System.err.println("Shouldn't go here in getCalleeTestCasePath method");

		return null;
	}

	/*
	 * 项目的所有组件配置文件存放在相对于当前测试用例所在目录的上级目录的controldir中的info.xml中
	 */
	private String getComponentFilePath() {
		// For case path /p/cases/login this yields /p/cases/controldir/info.xml, i.e. a controldir
		// folder beside the case folder.
		File caseFolder = new File(getTestcase().getCasePath());
		return caseFolder.getParentFile().getAbsolutePath() + File.separator
				+ "controldir" + File.separator + "info.xml";
	}

	/**
	 * The pair's key is used as the component name and its value as the fingerprint.
	 */
	private Component getComponent(Pair<String, String> compInfo) {
		if (compInfo == null)
			return null;

		return getComponent(compInfo.getValue(), compInfo.getKey());
	}

	/**
	 * Search order: cache by fingerprint, cache by name, a scan of cached names ignoring project
	 * id, then compoentInterface by fingerprint and by name. Returns null when both inputs are
	 * empty, when the cache is null, or when every step misses.
	 */
	private Component getComponent(String fingerPrint, String name) {
		log("Try to find component by fingerPrint: " + fingerPrint + "; name: " + name
				+ "; projectId: " + getProjectId());

		if (StringUtils.isEmpty(fingerPrint) && StringUtils.isEmpty(name)) {
			log("invalid component key info: fingerPrint: " + fingerPrint + " name: " + name);
			return null;
		}

		if (components == null) {
			log("Components are not set, unable to find component.");
			return null;
		}

		// One key object is probed twice, first with useName false and then true, so the cache can
		// match either on fingerprint or on name within the same project id.
		ComponentKey ck = new ComponentKey(fingerPrint, name, getProjectId());
		// try key_fingerPrint
		ck.setUseName(false);
		if (components.containsKey(ck)) {
			log("component found by fingerPrint: " + fingerPrint + " projectId: "
					+ ck.getProjectId());
			return components.get(ck);
		}

		// try key_name
		ck.setUseName(true);
		if (components.containsKey(ck)) {
			log("component found by name: " + name + " projectId: " + ck.getProjectId());
			return components.get(ck);
		}

		// compare name
		Set<ComponentKey> comKeys = components.keySet();
		// Plain name comparison over all cached components, regardless of project id; the first
		// match in map iteration order wins.
		for (ComponentKey comKey : comKeys) {
			if (components.get(comKey) != null && components.get(comKey).getName() != null
					&& components.get(comKey).getName().equals(name)) {
				log("component found by name: " + name);
				return components.get(comKey);
			}
		}

		// use compoentInterface to find
		IComponentAction action = getCompoentInterface();
		// Components found remotely are cached under a key built from their own fingerprint, name
		// and project id, so repeated lookups for them stop at the cache.
		if (action != null) {
			Component comp = null;
			// try by fingerPrint
			if (StringUtils.isNotEmpty(fingerPrint)) {
				comp = action.getComponentByFingerPrint(fingerPrint);
				if (comp != null) {
					components.put(new ComponentKey(comp.getFingerPrint(), comp.getName(),
							comp.getProjectId()), comp);
					return comp;
				}
			}

			// try by name
			if (StringUtils.isNotEmpty(name)) {
				comp = action.getComponentByName(name);

				if (comp != null) {
					components.put(new ComponentKey(comp.getFingerPrint(), comp.getName(),
							comp.getProjectId()), comp);
					return comp;
				}
			}
		}

		return null;

	}

	/**
	 * Produces status 0 with a List of Component as content, or status 20 naming the first
	 * component that cannot be found, so a sequence either resolves completely or not at all.
	 */
	private ExeMsg getComponentsFormAction(TestActionSequence sequence) {

		// 获取执行序列的组件序列
		ExeMsg msg = new ExeMsg();
		msg.setStatus(0);
		List<Component> components = new ArrayList<Component>();
		// When a variable name is set, its value is read as a comma-separated list of component
		// names looked up by name only; for example "login,ok" resolves "login" then "ok".
		if (StringUtils.isNotEmpty(sequence.getVarName())) {
			Var var = getVar(sequence.getVarName());
			String[] names = StringUtils.split(var.getValueAsString(), ",");
			for (String name : names) {
				Component c = getComponent(null, name);
				if (c == null) {
					msg.setStatus(20);
					msg.setContent(String.format("%s %s", name, ResBundleHandler
							.getInternationalString("sequence.name.no.exist")));
					return msg;
				}
				components.add(c);
			}
		}
		else {
			for (Pair<String, String> stringPair : sequence.getComponents()) {
				Component component = getComponent(stringPair.getValue(), stringPair.getKey());
				if (component != null) {
					components.add(component);
				}
				else {
					msg.setStatus(20);
					msg.setContent(String.format("%s %s", stringPair.getKey(), ResBundleHandler
							.getInternationalString("sequence.name.no.exist")));
					return msg;
				}
			}
		}

		msg.setContent(components);

		return msg;
	}

	/**
	 * Clicks each resolved component in order, turning image expressions into image-touch actions
	 * and other expressions into short clicks at the parsed position. A failed click may trigger
	 * the monitored sequences and one retry; a click still failing returns at once with the
	 * component name put in front of the error text.
	 */
	private ExeMsg runSequenceTestAction(TestActionSequence sequence, StepExecutor se) {
		ExeMsg msg = new ExeMsg();
		try {
			// 选择循环组件执行
			int index = 0;
			ExeMsg cmsg = getComponentsFormAction(sequence);
			if (cmsg.getStatus() == 0) {
				// Content was set as a List of Component by getComponentsFormAction when the
				// status is 0.
				List<?> cps = cmsg.getContent(List.class);
				for (Object c : cps) {
					Component currentComponent = (Component) c;
					if (currentComponent != null) {
						// execute
						if (index > 0) {
							if (sequence.getSpaceTime() > 0)
								StepUtils.sleep(sequence.getSpaceTime());
						}

						String expr = currentComponent.getExpr();
						System.err.println("expr==" + expr);
						// image
						if (StepUtils.isImageExpr(expr)) {
							TestAction imageTouchTA = StepUtils.makeImageTouchAction(expr);
							imageTouchTA.setFromComponent(true);
							msg = se.executeStep(imageTouchTA, this.getIpAddress());
							// The retry result replaces the first one, so only a second failure
							// stops the sequence.
							if (needToExecuteMonitor(msg, imageTouchTA, sequenceMonitor)) {
								runSequenceMonitor(sequenceMonitor, se);
								msg = se.executeStep(imageTouchTA, this.getIpAddress());
							}

							if (msg.getStatus() != 0) {
								// For a component named "login" the content becomes "login "
								// followed by the executor's message.
								msg.setContent(String.format("%s %s", currentComponent.getName(),
										msg.getContent()));
								return msg;
							}
						}
						else {
							TestAction testAction = TestAction.onClick(StepUtils.parseExpr(expr));
							testAction.setAction(ActionType.click);
							testAction.setRule(ActionRule.shortaction);
							System.err.println("action~~~ " + testAction);
							msg = se.executeStep(testAction, this.getIpAddress());
							if (needToExecuteMonitor(msg, testAction, sequenceMonitor)) {
								runSequenceMonitor(sequenceMonitor, se);
								msg = se.executeStep(testAction, this.getIpAddress());
							}

							if (msg.getStatus() != 0) {
								msg.setContent(String.format("%s %s", currentComponent.getName(),
										msg.getContent()));
								return msg;
							}
						}
						// Counts clicked components so the spacing wait before a click is skipped
						// for the first one.
						index++;
					}
					if (sequence.getSpaceTime() > 0)
						StepUtils.sleep(sequence.getSpaceTime());
				}
			}
			else {
				// Resolution failed; its status 20 message names the missing component.
				return cmsg;
			}
		}
		catch (Exception e) {
			log(e.getMessage());
			log.error(e.getMessage(), e);
			msg.setStatus(20);
			msg.setContent(e.getMessage());
		}

		return msg;
	}

	/**
	 * Builds one line "script (case name : step)>>>" per stackLogMap entry, then a line naming the
	 * script that could not be loaded followed by a localized note.
	 */
	private String getErrorMsgDetial(String calledScriptName) {
		Iterator<String> iterator = stackLogMap.keySet().iterator();
		StringBuilder stackInfo = new StringBuilder();
		while (iterator.hasNext()) {
			String key = iterator.next().toString();
			String value = stackLogMap.get(key);
			stackInfo.append(key + " (" + value + ")" + ">>>" + "\n");
		}
		stackInfo.append(calledScriptName + "("
				+ ResBundleHandler.getInternationalString("callscript.select.scriptnull") + ")"
				+ "\n");
		return stackInfo.toString();
	}

	/**
	 * Loads the called script, runs it as a child case with its own executor, and copies its
	 * failure text back into this case. callScriptName and calledScriptName are used only to word
	 * the not-found message.
	 */
	private ExeMsg runCalledTestCase(TestActionCallScript call, String callScriptName,
			String calledScriptName) {
		ExeMsg msg = new ExeMsg();

		try {
			// 被调用脚本的真实路径
			String scriptName = call.getScriptName();
			File parent = new File(getTestcase().getCasePath());
			String casePath = getCalleeTestCasePath(parent, scriptName);
			String absTestCasePath = StepUtils.getTestCaseFileFromFolder(casePath, scriptName,
					true);

			// The child reports under the caller's report folder in a sub-folder named from the
			// caller's name and start time, with invalid folder characters replaced.
			String folderName = getTestcase().getReportFolder()
					+ File.separator
					+ StepUtils.replaceAllInvalidFolderChar(String.format("%s_%s", getTestcase()
							.getName(), getTestcase().getExecutionStartTime()));

			TestCase innerCase = new TestCase();
			innerCase = StepUtils.getSingleTestCaseByAbsPath(absTestCasePath, innerCase);
			// A script that cannot be loaded fails the caller with status 20 and the call-chain
			// detail from getErrorMsgDetial.
			if (innerCase == null) {
				getTestcase().setSuccess(false);
				msg
						.setStatus(20);
				setErrorMsg(String.format(ResBundleHandler
						.getInternationalString("callscript.select.more.scriptnull"), callScriptName,
						calledScriptName));
				msg.setContent(getErrorMsg());
				setErrorMsgDetial(getErrorMsgDetial(calledScriptName));
				msg.setDetail(getErrorMsgDetial());
				return msg;
			}
			// Setting the parent first makes the child's onStart, onNewStep and final
			// notifications return early, so only the caller's call step is reported to outside
			// listeners.
			innerCase.setParent(getTestcase());

			innerCase.setCasePath(casePath);
			// initForExecution runs before cloneRunningEnvironment, so the child is prepared with
			// the caller's device info before the running environment is copied from the caller.
			innerCase.initForExecution(folderName, getTestcase().getDeviceInfo(), null);
			innerCase = StepUtils.cloneRunningEnvironment(innerCase, getTestcase());

			call.setTestCaseObject(innerCase);

			// Runs the child's full step loop synchronously; a call step inside the child recurses
			// the same way.
			msg = innerCase.execute();

			innerCase.setConsumedTime((int) (System.currentTimeMillis() - innerCase
					.getExecutionStartTime()));

			// The child's work folder is removed after the run, whether it passed or failed.
			FileUtils.deleteDirectory(new File(innerCase.getExecutor().getWorkDir()));

			// 执行成功
			if (msg.getStatus() == 0) {
				// Success marks only the child's result; the caller's success flag is left as the
				// caller's own steps set it.
				innerCase.getCaseResult().setResult(CaseResult.Result.PASSED);
				innerCase.setSuccess(true); // 执行成功，设置脚本结果为true
			}
			else {
				// The child's error text and detail become the caller's, so the caller's failure
				// message names the step that failed inside the child.
				setErrorMsg(innerCase.getErrorMsg());
				setErrorMsgDetial(innerCase.getErrorMsgDetial());
				innerCase.getCaseResult().setResult(CaseResult.Result.FAILED);
				innerCase.getCaseResult().setErrMsg(msg.getContent()); // 执行失败,设置失败信息为调用脚本的原因
				getTestcase().setSuccess(false); // 执行失败，设置脚本结果为false
			}

		}
		catch (Exception e) {
			log(e.getMessage());
			log.error(e.getMessage(), e);
			msg.setStatus(20);
			msg.setContent(e.getMessage());
		}

		return msg;
	}

	/**
	 * Localized prefix chosen by the fatal type, then the event content; a type outside the five
	 * listed leaves the prefix empty.
	 */
	private String stringFromAmfatal(AmFatal amFatal) {
		String remind = "";
		switch (amFatal.getType()) {
		case AmANR:
			remind = ResBundleHandler.getInternationalString("fatal.event.log.anr");
			break;
		case AmCrash:
			remind = ResBundleHandler.getInternationalString("fatal.event.log.crash");
			break;
		case AmProcDied:
			remind = ResBundleHandler.getInternationalString("fatal.event.log.proc.die");
			break;
		case DisConnect:
			remind = ResBundleHandler.getInternationalString("viewrecordr.waitrecordingactionends.offline");
			break;
		case LunchFailed:
			remind = ResBundleHandler.getInternationalString("coordscriptreplay.startapp.failure");
			break;
		}
		return String.format("%s %s", remind, amFatal.getContent());
	}

	/**
	 * Marks the step failed and notifies listeners before the case-level error text and FAILED
	 * result are set; each caller breaks out of the step loop right after calling it.
	 */
	private void handleFailCondition(TestAction action, String result, String detial) {
		onStepFinished(action, new StepResult(StepResult.Result.Failed, result));
		setErrorMsg(result);
		action.setErrorMsg(result);
		if (detial != null) {
			action.setErrorMsgDetail(detial);
		}
		getTestcase().getCaseResult().setResult(CaseResult.Result.FAILED);
		getTestcase().getCaseResult().setErrMsg(result);
		getTestcase().setSuccess(false);
	}

	/**
	 * Status is forced to 20. With fatal event info the step itself is reported failed with that
	 * text; without it only a generic message goes to the case result and no step event is sent.
	 */
	private void afterStopRunning(ExeMsg msg, TestAction action) {
		msg.setStatus(20);
		AmFatal amFatal = getAmFatalInfo();
		if (amFatal != null) {
			// 有事件报警，表时由此产生的退出运行
			String err = stringFromAmfatal(amFatal);
			msg.setContent(err);
			setErrorMsg(err);
			action.setErrorMsg(getErrorMsg());
			action.setErrorMsgDetail(getErrorMsgDetial());
			onStepFinished(action, new StepResult(StepResult.Result.Failed, err));
			getTestcase().getCaseResult().setErrMsg(err);
		}
		else {
			msg.setContent("Execution process ends before starting anything.");
			getTestcase().getCaseResult().setErrMsg(msg.getContent());
		}
		getTestcase().setSuccess(false);
		getTestcase().getCaseResult().setResult(CaseResult.Result.FAILED);
		onFinished();
	}

	/**
	 * 执行测试用例
	 * 
	 * @return
	 */
	public ExeMsg execute() {
		// Listeners hear onStart before any setup, so they are told even when setup then throws
		// and the run ends through the catch block.
		onStart();

		// 设置测试用例信息
		TestAction action = null;
		try {

			// For itestin users the cache is reloaded from the project's controldir info.xml,
			// replacing anything given through setComponents.
			if (ResBundleHandler.isItestin()) { // 当且仅当是易测用户
				components = StepUtils.getAllComponents(getComponentFilePath(), "");
			}

			// One StepExecutor serves every step of this run, including sequence clicks and
			// monitor replays.
			StepExecutor se = new StepExecutor(); // 操作执行器
			se.setTestCase(getTestcase());
			se.setiDeviceInfo(this.getiDeviceInfo()); // 接口
			if (executionListeners.size() > 0)
				se.setExecutionListener(executionListeners.get(0)); // 第一个监听器
			se.setiDeviceShell(this.getiDeviceShell()); // 命令接口
			se.setiViewClient(this.getiViewClient());
			se.setSocketConnector(getSocketConnector()); // 用户发送命令给手机
			se.setAppParser(appParser);
			// getPublicComponentImgDir throws when the folder is unset, so the run ends in the
			// catch block with an "Unexpected exception" message before any step starts.
			se.setPublicComponentImgDir(getPublicComponentImgDir());
			se.setPrivateComponentImgDir(getPrivateComponentImgDir());
			se.setWorkDir(getWorkDir());
			se.setInstrumentsManger(getInstrumentsManger());
			se.setPerfListener(getPerfListener());
			// Success starts as true and the step handlers switch it; an empty error message here
			// lets later failures replace it cleanly.
			this.getTestcase().setReplaying(true);
			this.getTestcase().setSuccess(true);
			this.getTestcase().setErrorMsg("");

			// 遍历所有执行步骤

			List<TestAction> actions = this.getTestcase().getActions();

			// Image counter passed to takeScreenshot; it starts at 1 and grows for each screenshot
			// step and each error-step image.
			int index = 1;
			// Counts enabled steps handled; steps repeated by a loop are counted again.
			int executedStepCount = 0;
			// i is also moved by loop and if handling; setting it to target - 1 makes the loop's
			// i++ land on target next.
			for (int i = 0; i < actions.size(); i++) {
				ExeMsg msg = new ExeMsg();
				action = actions.get(i);

				if (action.isDisable()) {
					continue;
				}

				executedStepCount++;

				// 记录Step执行前的变量信息
				List<VariableRecord> allBeforeVar = getVariableRecord(action, 0);

				String actionDes = action.getActionName() + " " + action.show();
				// Performance marker steps never get a screenshot.
				if (action.getActionType() != ActionType.perf_start_point
						&& action.getActionType() != ActionType.perf_summary_point) {
					if (isNeedReport()) {
						// Report screenshots pass image index -1, so no StepImage is attached even
						// for screenshot steps.
						takeScreenshotForReport(i, action, getResultImageFolder());
					}
					else if (isRunOnPro()) {
						takeScreenshot(i, action, getSavedImgDir(), index);
					}
				}
				onNewStep(i, actions.size(), action);

				// Checked after the step is announced and captured but before its start time is
				// set, so a stopped step has no timing.
				if (needStopRunning()) { // 外部要求停止
					afterStopRunning(msg, action);
					break;
				}

				action.setStartTime(System.currentTimeMillis());

				// 处理sequence
				if (action.getActionType().equals(ActionType.ctrlListener)) {
					addCtrlListener((TestActionCtrlListener) action);
				}
				else if (action.getActionType().equals(ActionType.cancel_ctrlListener)) {
					removeCtrlListener((TestActionCancelCtrlListener) action);
				}

				if (action.getActionType().equals(ActionType.assertforExpression)) {
					// Three outcomes fail the case with status 1: an expression that cannot be
					// evaluated, a non-boolean result, or false; only true passes, with before and
					// after variable values recorded.
					TestActionAssertExpression assertExpression = (TestActionAssertExpression) action;

					StepResult assertforExpressionResult = new StepResult(StepResult.Result.PASSED,
							null, allBeforeVar);

					ExprResult exprResult = ExpressionUtil.calcExpr(assertExpression.getExpression(),
							mVarMgt.getMyVarTableVar(getTestcase().getScriptKey()));

					// The display form is computed from the same variable table as the evaluation,
					// before the result is checked.
					assertExpression.setShowValue(ExpressionParser.getExpressionShow(
							assertExpression.getExpression(),
							mVarMgt.getMyVarTableVar(getTestcase().getScriptKey())));

					if (!exprResult.isSuccess()) {
						msg.setStatus(1);
						msg.setContent(exprResult.getMessage());
						handleFailCondition(action, msg.getContent(), msg.getDetail());
						break;
					}
					else {
						if (!exprResult.isBoolen()) {
							msg.setStatus(1);
							msg.setContent(ResBundleHandler.getInternationalString("unexpect.expr"));
							handleFailCondition(action, msg.getContent(), msg.getDetail());
							break;
						}

						if (exprResult.getValueAsBoolean()) {
							action.setEndTime(System.currentTimeMillis());
							assertforExpressionResult.getVariable().addAll(
									getVariableRecord(action, 1));
							onStepFinished(action, assertforExpressionResult);
						}
						else {
							msg.setContent(ResBundleHandler
									.getInternationalString("expression.result.fail"));
							msg.setStatus(1);
							handleFailCondition(action, msg.getContent(), msg.getDetail());
							break;
						}
					}
				}
				else if (action.getActionType().equals(ActionType.expression_assign)) {
					StepResult expressionAssignResult = new StepResult(StepResult.Result.PASSED, null,
							allBeforeVar);
					// Stores the computed value into the variable; any failure ends the run with
					// the handler's message.
					msg = doAssignmentByFormual((TestActionVariableExprAssignment) action);
					action.setEndTime(System.currentTimeMillis());

					if (msg.getStatus() == 0) {
						expressionAssignResult.getVariable().addAll(
								getVariableRecord(action, 1));
						onStepFinished(action, expressionAssignResult);
					}
					else {
						handleFailCondition(action, msg.getContent(), msg.getDetail());
						break;
					}
				}
				else if (action.getActionType().equals(ActionType.call)) {
					// Records the caller in stackLogMap before running the callee; for case
					// "Login" at index 2 the entry value is "Login : 3". Entries stay after the
					// call returns.
					TestActionCallScript call = (TestActionCallScript) action;

					String callScript = se.getTestCase().getScriptDes();
					String calledScript = call.getScriptDes();
					String keyString = se.getTestCase().getScriptDes();
					String valueString = se.getTestCase().getName() + " : " + (i + 1);
					stackLogMap.put(keyString, valueString);

					msg = runCalledTestCase(call, callScript, calledScript);
					action.setEndTime(System.currentTimeMillis());
					if (msg.getStatus() == 0) {
						onStepFinished(action, new StepResult(StepResult.Result.PASSED, null));
						// On the final step a passing call also sets the caller's success flag
						// true.
						if (i == actions.size() - 1) {
							getTestcase().setSuccess(true);
						}
					}
					else {
						// Whatever status the child returned, a failed call is reported as 20.
						msg
								.setStatus(20);
						handleFailCondition(action, msg.getContent(), msg.getDetail());
						break;
					}
				}
				else if (action.getActionType().equals(ActionType.webassign)) {
					// The request parameters come from a variable when paramVar is set, otherwise
					// from the literal parameter text; on success the returned value is stored
					// under varName when one is given.
					TestActionWebAssignment webAction = (TestActionWebAssignment) action;
					HashMap<String, String> map = getMapFromWebAssignAction(webAction);
					msg = StepUtils.runWebAssignAction(webAction, map);

					if (msg.getStatus() != 0) {
						msg.setStatus(20);
						String result = msg.getContent();
						handleFailCondition(action, result, msg.getDetail());
						break;
					}
					else {
						if (i == actions.size() - 1) {
							getTestcase().setSuccess(true);
						}
						String varName = webAction.getVarName();
						if (StringUtils.isNotEmpty(varName)) {
							log(String.format("assignNewValueToWebAction: name=%s value=%s", varName,
									webAction.getVarValue()));

							// The global flag on the step selects GLOBAL or LOCAL scope for the
							// stored value.
							VarType type = webAction.isGlobalType() ? VarType.GLOBAL
									: VarType.LOCAL;
							if (mVarMgt != null) {
								mVarMgt.update(getTestcase().getScriptKey(), varName,
										webAction.getVarValue(), type);
							}
							else {
								log("In doAssignmentByUIControl varMgt is null");
							}
						}
						action.setEndTime(System.currentTimeMillis());
						onStepFinished(action, new StepResult(StepResult.Result.PASSED, null));
					}
				}
				else if (action.getActionType().equals(ActionType.dbquery)) {
					TestActionDatabase dbAction = (TestActionDatabase) action;
					// The SQL is checked and has variables substituted first; sqlResult.getInfo()
					// is then used as the SQL text to run.
					SqlCheckResult sqlResult = DatabaseUtils.checkSql(dbAction.getSql(),
							mVarMgt == null ? null : mVarMgt.getMyVarTableVar(getTestcase()
									.getScriptKey()));
					if (!sqlResult.isSuccess()) {
						msg.setStatus(20);
						msg.setContent(sqlResult.getInfo());
						handleFailCondition(action, msg.getContent(), msg.getDetail());
						break;
					}

					// The database config id must be non-empty and all digits, e.g. "12"; "" or
					// "a1" fails the step before any query is sent.
					if (!StringUtils.isNotEmpty(dbAction.getDbConfigId())
							|| !StringUtils.isNumeric(dbAction.getDbConfigId())) {
						msg.setStatus(20);
						msg.setContent(ResBundleHandler
								.getInternationalString("dbquery.exe.errorinfo"));
						String result = msg.getContent();
						handleFailCondition(action, result, msg.getDetail());
						break;
					}

					// The query goes through the StepExecutor's listener, which execute() set to
					// the first attached listener, and DbUtils.dbDeal turns its text result into
					// an ExeMsg and the step's variable values.
					String selectResult = se.getExecutionListener().dbQuery(
							Integer.parseInt(dbAction.getDbConfigId()), sqlResult.getInfo());
					msg = DbUtils.dbDeal(selectResult, dbAction);
					if (msg.getStatus() == 0) {
						// Each configured DbVar is stored with its own scope flag, so one query
						// can set several variables.
						for (DbVar dbVar : dbAction.getVars()) {
							VarType type = dbVar.isGolobal() ? VarType.GLOBAL : VarType.LOCAL;
							if (mVarMgt != null) {
								mVarMgt.update(getTestcase().getScriptKey(), dbVar.getVarName(),
										dbVar.getVarValue(), type);
							}
							else {
								log("In dbquery varMgt is null");
							}
						}
						StepResult sr = new StepResult(StepResult.Result.PASSED, null);
						DbExtraInfo dbExtraInfo = DbUtils.genDbExtraInfo(dbAction);
						// The step result carries JSON extra info built from the database action
						// for the report.
						sr.setExtraInfo(JSON.toJSONString(dbExtraInfo));
						onStepFinished(action, sr);
					}
					else {
						String result = msg.getContent();
						handleFailCondition(action, result, msg.getDetail());
						break;
					}
				}
				else if (action.getActionType().equals(ActionType.timeassign)) {
					// Time assignment has no failure path here; it always reports PASSED.
					doTimeAssignment((TestActionTimeAssignment) action);
					action.setEndTime(System.currentTimeMillis());
					onStepFinished(action, new StepResult(StepResult.Result.PASSED, null));
				}
				else if (action.getActionType() == ActionType.VerificationCodeVariable) {
					TestActionVerificationCodeVariable code = (TestActionVerificationCodeVariable) action;
					String phone = code.getPhone();
					String left = code.getStart();
					String right = code.getEnd();
					int timeout = code.getTimeout();

					// The reply is read as JSON: "action" equal to "error" fails the step with
					// status 1 and the "code" text appended; any other action stores "code" into
					// the variable.
					JSONObject verifyCode = se.getVerifyCode(ipAddress, timeout, phone, left, right);
					if (verifyCode.getString("action").equals("error")) {
						msg.setStatus(1);
						msg.setContent(ResBundleHandler
								.getInternationalString("testaction.getactionname.geterror")
										+ verifyCode.getString("code"));
						handleFailCondition(action, msg.getContent(), msg.getDetail());
						break;
					}

					String varName = code.getVariableName();
					String varValue = verifyCode.getString("code");
					VarType type = code.isGlobalType() ? VarType.GLOBAL : VarType.LOCAL;
					// getVarManager creates the manager when missing, unlike the other handlers
					// that skip when it is null.
					getVarManager().update(getTestcase().getScriptKey(), varName, varValue, type);
					action.setEndTime(System.currentTimeMillis());
					onStepFinished(action, new StepResult(StepResult.Result.PASSED, null));

				}
				else if (action.getActionType() == ActionType.variableDeal) {
					// The transformed value is written back to the same variable and the step
					// always reports PASSED.
					doVariableDeal((TestActionVariableDeal) action);
					action.setEndTime(System.currentTimeMillis());
					onStepFinished(action, new StepResult(StepResult.Result.PASSED, null));
				}
				else if (action.getActionType().equals(ActionType.monkey)) {
					// The flag is reset before the watcher thread starts, because the thread stops
					// as soon as it sees true.
					setMonkeyFinish(false);
					TestActionMonkey monkey = (TestActionMonkey) action;
					// A unique key per monkey run, e.g. "Login_4_<millis>", used to match
					// screenshot, output and stop callbacks to this run.
					monkey.setFingerPrint(String.format("%s_%s_%s", getTestcase().getName(), i,
							System.currentTimeMillis()));
					// The watcher thread starts before the blocking run so screenshots are taken
					// while the monkey is running.
					monitorMonkeyStep(monkey);
					msg = runMonkeyTest(monkey);
					action.setEndTime(System.currentTimeMillis());
					if (msg.getStatus() == 0) {
						onStepFinished(action, new StepResult(StepResult.Result.PASSED, null));
						if (i == actions.size() - 1) {
							getTestcase().setSuccess(true);
						}
					}
					else {
						String result = msg.getContent();
						// On failure the detail, e.g. a crash log from analysis, is kept on the
						// step.
						monkey.setMonkeyResult(msg.getDetail());
						msg.setStatus(1);
						handleFailCondition(action, result, msg.getDetail());
						break;
					}
				}
				else if (action.getActionType().equals(ActionType.sequence)) {
					TestActionSequence sequence = (TestActionSequence) action;
					StepResult sequenceResult = new StepResult(StepResult.Result.PASSED, null,
							allBeforeVar);
					// The before-step variable snapshot is kept and after-step values are added
					// only on success.
					msg = runSequenceTestAction(sequence, se);
					action.setEndTime(System.currentTimeMillis());
					if (msg.getStatus() == 0) {
						sequenceResult.getVariable().addAll(
								getVariableRecord(action, 1));
						onStepFinished(action, sequenceResult);
						if (i == actions.size() - 1) {
							getTestcase().setSuccess(true);
						}
					}
					else {
						msg
								.setStatus(20);
						handleFailCondition(action, msg.getContent(), msg.getDetail());
						break;
					}
				}
				else if (action.getActionType() == ActionType.fiact) {
					// Completes immediately as passed without any device action.
					action.setEndTime(System.currentTimeMillis());
					onStepFinished(action, new StepResult(StepResult.Result.PASSED, null));
				}
				else { // 其它coord action Step
					// Loop state is recorded only on the first arrival at this start (get(i) ==
					// null), so later passes keep their run count. An expression beginning with
					// "[" selects TestActionLoop and its getNum(); any other expression selects
					// CoordImageLoopStartAction and its getTimes().
					if (action.getActionType() == ActionType.loopstart) {
						loopStartIndex = i;
						LoopExeParamer lep = new LoopExeParamer();
						if (!action.expr().startsWith("[")) {
							CoordImageLoopStartAction cls = (CoordImageLoopStartAction) action;
							if (loopExeParamer.get(i) == null) {
								lep.setLoopContent(cls.show());
								lep.setLoopTimes(cls.getTimes());
								loopExeParamer.put(i, lep);
							}

							// An image loop without a break check passes at once and skips the
							// device step; otherwise the loop start falls through to the generic
							// execution below, where its condition is evaluated.
							if (!cls.isNeedCheckbreak()) {
								onStepFinished(action, new StepResult(StepResult.Result.PASSED,
										null));
								continue;
							}
						}
						else {
							TestActionLoop cls = (TestActionLoop) action;
							if (loopExeParamer.get(i) == null) {
								lep.setLoopContent(cls.show());
								lep.setLoopTimes(cls.getNum());
								loopExeParamer.put(i, lep);
							}
						}
					}
					// A loopend counts one finished pass and jumps back while passes remain. With
					// loop times 3: run count 1 < 3 jumps back, 2 < 3 jumps back, 3 ends the loop,
					// so the body runs three times and the end step is reported only once.
					if (action.getActionType() == ActionType.loopend) {
						loopStartIndex = StepUtils.getLoopStartIndexInActions(actions, i);
						if (loopStartIndex == -1) {
							loopExeParamer.remove(loopStartIndex);
						}
						else {
							// A loop count of 0 ends the loop at its first end step without
							// counting a pass.
							if (loopExeParamer.get(loopStartIndex).getLoopTimes() == 0) {
								loopExeParamer.remove(loopStartIndex);
								action.setEndTime(System.currentTimeMillis());
								onStepFinished(action, new StepResult(StepResult.Result.PASSED,
										null));
								continue;
							}
							int runTimes = loopExeParamer.get(loopStartIndex).getRunloop() + 1;
							loopExeParamer.get(loopStartIndex).setRunloop(runTimes);
							log(String.format("runloop=%s, total runTimes=%s, MatchTo=%s",
									loopExeParamer.get(loopStartIndex).getRunloop(), loopExeParamer
											.get(loopStartIndex).getLoopTimes(), loopExeParamer
											.get(loopStartIndex).getLoopContent()));

							if (loopExeParamer.get(loopStartIndex).isContinueRun()
									&& loopExeParamer.get(loopStartIndex).getRunloop() < loopExeParamer
											.get(loopStartIndex).getLoopTimes()) {
								// The for-loop's i++ then resumes at the loop start itself, so its
								// condition or image check runs again on every pass.
								i = loopStartIndex - 1;
							}
							else {
								loopExeParamer.remove(loopStartIndex);
								onStepFinished(action, new StepResult(StepResult.Result.PASSED,
										null));
							}
						}
					}
					else if (action.getActionType().equals(ActionType.screenshot)) {
						// The image for this step was already taken above with the previous
						// counter value; the increment numbers the next one.
						index++;
						StepResult sr = new StepResult(StepResult.Result.PASSED, null);
						// A stop caused by a fatal event marks the screenshot step failed with the
						// current error text.
						if (needStopRunning() && getAmFatalInfo() != null) {
							sr.setResult(StepResult.Result.Failed);
							sr.setErrMsg(getErrorMsg());
						}
						onStepFinished(action, sr);

						action.setErrorMsg(getErrorMsg());
						// 设置取当前点为结束点
						action.setEndTime(System.currentTimeMillis());
						action.setConsumedTime((int) (action.getEndTime() - action.getStartTime()));
					}
					else {
						// Listeners are told before the step executes; whether execution then
						// waits depends on them.
						if (action.isBreakPoint()) { // 在执行一句之间暂停
							onBreakPoint(i, action);
						}

						StepResult stepResult = new StepResult(StepResult.Result.PASSED, null,
								allBeforeVar);

						// sleep step
						if (action.getActionType().equals(ActionType.sleep)) {
							// Waits in 100 ms slices so a stop request is seen within one slice. A
							// 250 ms sleep runs three slices (300 ms); a 0 ms sleep still runs one
							// slice.
							TestActionSleep sleepTA = (TestActionSleep) action;
							int sleep = sleepTA.getSleep();
							int periodSleep = 0;
							while (true) {
								if (!needStopRunning()) {
									StepUtils.sleep(100); // 这样在运行外部强制退出时，会快点
									periodSleep += 100;
									if (periodSleep >= sleep) {
										break;
									}
								}
								else {
									afterStopRunning(msg, action);
									break;
								}
							}

							// afterStopRunning already ran inside the wait, so the step loop just
							// ends here.
							if (needStopRunning()) {
								break;
							}
						} // 执行断言
						else if (action.getRule().equals(ActionRule.assertExpression)
								&& (action.getActionType() == ActionType.loopstart || action
										.getActionType() == ActionType.ifact)) {
							String expr = "";
							if (action.getActionType() == ActionType.loopstart) {
								expr = ((TestActionLoop) action).getExpression();
							}
							else if (action.getActionType() == ActionType.ifact) {
								expr = ((TestActionIf) action).getExpression();
							}

							ExprResult result = ExpressionUtil.calcExpr(expr,
									mVarMgt.getMyVarTableVar(getTestcase().getScriptKey()));
							if (result.isSuccess() && result.isBoolen()
									&& result.getValueAsBoolean()) {
								msg.setStatus(0);
							}
							else {
								msg.setStatus(1);
								msg.setContent(result.getMessage());
							}
						}
						else if (StepUtils.isRemoteTypeAction(action.getActionType())) {
							// Remote-type steps are converted into their coordinate form before
							// being sent to the device.
							TestAction transAction = StepUtils
									.constructCoordTypeActionByType(action);
							msg = se.executeStep(transAction, this.getIpAddress());
						}
						else {
							msg = se.executeStep(action, this.getIpAddress());
						}

						// End time is set before any monitor replay and retry, so the consumed
						// time below does not include them.
						action.setEndTime(System.currentTimeMillis());

						// On failure every monitored sequence is run once and the same step is
						// retried exactly once, a remote step again as its coordinate step. The
						// retry result replaces the first one.
						if (needToExecuteMonitor(msg, action, sequenceMonitor)) {
							runSequenceMonitor(sequenceMonitor, se);
							msg = se.executeStep(StepUtils.isRemoteTypeAction(action.getActionType())
									? StepUtils.constructCoordTypeActionByType(action) : action, this.getIpAddress());
						}
						action.setConsumedTime((int) (action.getEndTime() - action.getStartTime()));
						// A stop request after execution overrides the step's own result and ends
						// the run.
						if (needStopRunning()) {
							afterStopRunning(msg, action);
							break;
						}
						if (msg.getStatus() == 0) {
							if (action.getActionType().equals(ActionType.assign)) {
								TestActionVariableAssignment tava = (TestActionVariableAssignment) action;

								// With OCR the content must be "x,y,width,height" of a region on a
								// fresh screenshot; "10,20,100,40" crops 100 by 40 pixels at
								// (10,20) and the recognized text becomes the value. Content
								// without a comma leaves the value unchanged.
								if (tava.isNeedOCR()) {
									String content = msg.getContent();
									if (content.contains(",")) {
										String[] info = content.split(",");
										BufferedImage big = getiDeviceInfo().takeScreenShot();
										BufferedImage small = big.getSubimage(Integer
												.parseInt(info[0]), Integer.parseInt(info[1]),
												Integer.parseInt(info[2]), Integer
														.parseInt(info[3]));
										String text = OCR.ocr(small);
										log("OCR result is " + text);
										tava.setVariableValue(text);
									}
								}
								else {
									tava.setVariableValue(msg.getContent());
								}
								// The value is stored using the step's own variable type.
								doAssignmentByUIControl(tava);
							}
							// 记录Step执行后的变量信息
							stepResult.getVariable().addAll(
									getVariableRecord(action, 1));

							onStepFinished(action, stepResult);
						}
						else {
							// step execute fail, 考虑判断是否是断言和循环语句
							if (action.getActionType() == ActionType.loopstart) { // 1.断言不满足(是或者否)2.break循环
								loopExeParamer.get(loopStartIndex).setContinueRun(false);
								i = StepUtils.getEndTypeIndexInActions(actions, i,
										ActionType.loopstart);
								int times = loopExeParamer.get(loopStartIndex).getRunloop() > 0 ? loopExeParamer
										.get(loopStartIndex).getRunloop()
										: 0;
								action.setErrorMsg(ResBundleHandler
										.getInternationalString("testcase.run.loop.break")
										+ times);
								onStepFinished(action, new StepResult(StepResult.Result.PASSED,
										null));
								getTestcase().setSuccess(true);
								i--;
							}
							else if (action.getActionType() == ActionType.ifact) {
								// A false if condition jumps to its matching end step; after i--
								// the end step is the next one handled, so the block body is
								// skipped and the case stays successful.
								i = StepUtils.getEndTypeIndexInActions(actions, i,
										ActionType.ifact);
								action
										.setErrorMsg(ResBundleHandler
												.getInternationalString("testcase.run.if.break"));
								onStepFinished(action, new StepResult(StepResult.Result.PASSED,
										null));
								getTestcase().setSuccess(true);
								i--;
							}
							else { // 除了loop和if
								// Fatal event info takes priority over the step's own message for
								// the text shown to the user.
								AmFatal amFatal = getAmFatalInfo();
								String uiContent = null;
								if (amFatal != null) {
									uiContent = stringFromAmfatal(amFatal);
								}
								else {
									uiContent = StringUtils.isEmpty(msg.getContent()) ? ""
											: msg.getContent();
								}

								// An "EOF" content gives the step-failed message without appending
								// the content itself.
								if (uiContent.equals("EOF")) {
									getTestcase().setErrorStep(i);
									setErrorMsg(ResBundleHandler
											.getInternationalString("coordscriptreplay.waitfinish.step")
											+ (i + 1)
											+ " ("
											+ actionDes
											+ ") "
											+ ResBundleHandler
													.getInternationalString("coordscriptreplay.waitfinish.commondfailure"));
								}
								else {
									getTestcase().setErrorStep(i);
									setErrorMsg(ResBundleHandler
											.getInternationalString("coordscriptreplay.waitfinish.step")
											+ (i + 1)
											+ " ("
											+ actionDes
											+ ") "
											+ ResBundleHandler
													.getInternationalString("coordscriptreplay.waitfinish.commondfailure")
											+ " " + uiContent);
								}

								onStepFinished(action, new StepResult(StepResult.Result.Failed,
										uiContent));
								getTestcase().getCaseResult().setErrMsg(uiContent);
								getTestcase().getCaseResult().setResult(CaseResult.Result.FAILED);

								action.setErrorMsg(getErrorMsg());

								getTestcase().setSuccess(false);

								// 步骤失败时增加一个错误步骤截图
								if (!isNeedReport()
										&& StringUtils.isNotEmpty(getSavedImgDir())) {
									index++;
									taskShotForErrorStepImage(i, index, uiContent);
								}
								break;
							}
						}
						// After each successful generic step the device state decides the flag and
						// message, so the flag reflects the latest such step.
						if (!needStopRunning() && msg.getStatus() == 0) {
							if (!getTestcase().getDeviceInfo().isStateOK()) {
								setErrorMsg(ResBundleHandler
										.getInternationalString("coordscriptreplay.waitfinish.unexpectterminal"));
								getTestcase().setSuccess(false);
							}
							else {
								setErrorMsg(ResBundleHandler
										.getInternationalString("coordscriptreplay.waitfinish.runsuccess"));
								getTestcase().setSuccess(true);
							}
						}
					}
				}
			}
			// A case whose steps are all disabled, or that has no steps, passes unless a stop was
			// requested.
			if (executedStepCount == 0 && !needStopRunning()) {
				getTestcase().setSuccess(true);
			}

			log(String.format("case: %s (%s) have %d step(s).",
					getTestcase().getName(),
					getTestcase().getScriptDes(),
					getTestcase().getActions().size()));

		}
		catch (Exception e) {
			// Any exception from a handler ends the whole run; the current step gets a failed
			// result directly, without a step-finished notification.
			log(e.getMessage());
			log.error(e.getMessage(), e);
			String errorMsg = "Unexpected exception caught, test ends. Error Msg: "
					+ e.getMessage();
			if (action != null) {
				StepResult sr = new StepResult(StepResult.Result.Failed, errorMsg);
				action.setResult(sr);
			}
			getTestcase().setSuccess(false);
			setErrorMsg(errorMsg);
		}

		// 记录状态
		ExeMsg result = new ExeMsg();
		// Content is the case's error message, which after a passing run is often the localized
		// success text set by the last generic step.
		if (getTestcase().isSuccess()) {
			result.setStatus(0);
			getTestcase().getCaseResult().setResult(CaseResult.Result.PASSED);
		}
		else {
			result.setStatus(20);
			getTestcase().getCaseResult().setResult(CaseResult.Result.FAILED);
			getTestcase().getCaseResult().setErrMsg(getErrorMsg());
		}
		result.setContent(getErrorMsg());
		getTestcase().setErrorMsg(getErrorMsg());
		// Both final notifications are suppressed for a case run by a call step.
		onFinished();
		onFinalResult(result);
		return result;
	}

	/**
	 * 从webAssign获得参数的hashMap
	 * 
	 * @param webAction
	 * @return
	 */
	public HashMap<String, String> getMapFromWebAssignAction(TestActionWebAssignment webAction) {
		// With paramVar empty the literal parameter text is parsed; with paramVar naming a missing
		// variable (or no variable manager) the result is an empty map.
		HashMap<String, String> map = new HashMap<String, String>();
		if (StringUtils.isEmpty(webAction.getParamVar())) {
			return StepUtils.stringToMap(webAction.getParam());
		}
		Var var = getVar(webAction.getParamVar());
		if (var != null)
			return StepUtils.stringToMap(var.getValueAsString());
		return map;
	}

	/**
	 * Runs every registered sequence once, in HashMap iteration order, which is not the
	 * registration order.
	 */
	private void runSequenceMonitor(HashMap<String, Sequence> sequenceMonitor, StepExecutor se) {

		if (sequenceMonitor.size() > 0) {

			for (String key : sequenceMonitor.keySet()) {
				Sequence sequence = sequenceMonitor.get(key);
				runSequenceOnceOnly(sequence.getComponents(), sequence.getSpaceTime(), se);
			}
		}
	}

	/**
	 * Clicks the components of one monitored sequence with a 10 second timeout and no scrolling,
	 * stopping at the first failed click. Components that cannot be resolved are logged and
	 * skipped, and nothing is sent while the device state is not OK.
	 */
	private void runSequenceOnceOnly(List<Pair<String, String>> compInfos, int spaceTime,
			StepExecutor se) {

		log("Enter RunSequenceOnceOnly");

		ExeMsg msg = new ExeMsg();
		for (int i = 0; i < compInfos.size(); i++) {
			Component compInfo = getComponent(compInfos.get(i));
			log(i + " found: " + compInfo);
			TestAction testAction = null;
			if (compInfo != null) {
				if (i > 0) {
					if (spaceTime > 0)
						StepUtils.sleep(spaceTime);
				}

				String expr = compInfo.getExpr();
				// image
				if (StepUtils.isImageExpr(expr)) {
					testAction = StepUtils.makeImageTouchAction(expr);
					testAction.setFromComponent(true);
				}
				else {

					testAction = TestAction.onClick(StepUtils.parseExpr(expr));
					testAction.setAction(ActionType.click);
					testAction.setRule(ActionRule.shortaction);
				}

				if (getiDeviceInfo().isStateOK()) {
					testAction.setTimeout(10000);
					testAction.setNeedScroll(false);
					msg = se.executeStep(testAction, this.getIpAddress());
				}
				else {
					log("device offline.");
				}

				log("runSequenceOnceOnly test action: " + testAction + "\nresult: " + msg);

				if (msg.getStatus() == 0) {
					continue;
				}
				else { // 如果执行不成功，中断runSeqence监控
					break;
				}
			}
			else {
				log(StringUtils.join(components.keySet(), ",")
						+ " components don't contain key: null");
			}

		}
		log(String.format("runSequenceOnceOnly%nnames: {%n%s%n}%ncomponents: {%n%s%n}",
				StringUtils.join(compInfos, ",\n"), StringUtils.join(components.keySet(), ",\n")));
	}

	/**
	 * Monitors run only for a failed step while some are registered; if and loopstart failures are
	 * excluded because for them failure means skipping a block, not an error.
	 */
	private boolean needToExecuteMonitor(ExeMsg msg, TestAction action,
			HashMap<String, Sequence> sequenceMonitor) {
		return sequenceMonitor.size() > 0
				&& msg.getStatus() != 0
				&& action.getActionType() != ActionType.ifact
				&& action.getActionType() != ActionType.loopstart;
	}

	/**
	 * Removes every listed key that is registered; unknown or empty keys are ignored.
	 */
	private void removeCtrlListener(TestActionCancelCtrlListener action) {
		List<Sequence> sequences = action.getSequences();
		for (Sequence s : sequences) {
			String key = s.getKey();
			if (StringUtils.isNotEmpty(key) && sequenceMonitor.containsKey(key)) {
				sequenceMonitor.remove(key);
			}
		}
	}

	/**
	 * The first registration for a key wins; registering the same key again keeps the earlier
	 * sequence.
	 */
	private void addCtrlListener(TestActionCtrlListener action) {
		Sequence sequence = action.getSequence();
		String key = sequence.getKey();
		if (StringUtils.isNotEmpty(key) && !sequenceMonitor.containsKey(key)) {
			sequenceMonitor.put(key, sequence);
		}
	}

	private void doAssignmentByUIControl(TestActionVariableAssignment assignAction) {
		String newValue = assignAction.getVariableValue();
		String varName = assignAction.getVariableName();
		VarType type = assignAction.getVarType();
		if (mVarMgt != null) {
			mVarMgt.update(getTestcase().getScriptKey(), varName, newValue, type);
		}
		else {
			log("In doAssignmentByUIControl varMgt is null");
		}
	}

	/**
	 * The expression must evaluate to a non-boolean value, which is stored as a string; a boolean
	 * or failed result gives status 20 with the evaluator's message or a generic localized one.
	 * The display text is "name[value] = " followed by the expression's display form. Without a
	 * variable manager it returns a new ExeMsg unchanged.
	 */
	public ExeMsg doAssignmentByFormual(TestActionVariableExprAssignment expressionAction) {
		ExeMsg msg = new ExeMsg();
		if (mVarMgt == null) {
			log("In doAssignmentByUIControl varMgt is null");
			return msg;
		}
		ExprResult result = ExpressionUtil.calcExpr(expressionAction.getVariableValue(),
				mVarMgt.getMyVarTableVar(getTestcase().getScriptKey()));
		if (result.isSuccess() && !result.isBoolen()) {
			msg.setStatus(0);
			String newValue = result.getValueAsString();
			expressionAction.setShowValue(String.format("%s[%s] = %s", expressionAction
					.getVariableName(), newValue, ExpressionParser.getExpressionShow(
					expressionAction.getVariableValue(), mVarMgt.getMyVarTableVar(getTestcase()
							.getScriptKey()))));
			String varName = expressionAction.getVariableName();
			VarType type = expressionAction.isGlobalType() ? VarType.GLOBAL : VarType.LOCAL;
			mVarMgt.update(getTestcase().getScriptKey(), varName, newValue, type);
		}
		else {
			String newValue = result.getValueAsString();
			expressionAction.setShowValue(String.format("%s[%s] = %s", expressionAction
					.getVariableName(), newValue, ExpressionParser.getExpressionShow(
					expressionAction.getVariableValue(), mVarMgt.getMyVarTableVar(getTestcase()
							.getScriptKey()))));
			msg.setStatus(20);
			msg.setContent(result.getMessage());
			if (StringUtils.isEmpty(msg.getContent())) {
				msg.setContent(ResBundleHandler.getInternationalString("unexpect.expr"));
			}
		}
		return msg;
	}

	public void doTimeAssignment(TestActionTimeAssignment timeAction) {
		// The formatted time is both stored on the step for display and assigned to the variable.
		String time = TimeAssignUtil.getNeedFormateTime(timeAction.getTime(),
				timeAction.getTimeType(), timeAction.getPart(), timeAction.getType());
		timeAction.setVarValue(time);
		VarType type = timeAction.isGlobalType() ? VarType.GLOBAL : VarType.LOCAL;
		if (mVarMgt != null) {
			mVarMgt.update(getTestcase().getScriptKey(), timeAction.getVarName(), time, type);
		}
		else {
			log("In doTimeAssignmentByUIControl varMgt is null");
		}
	}

	public void doVariableDeal(TestActionVariableDeal varDealAction) {
		if (mVarMgt == null)
			return;

		// The variable being processed must already exist in this script's table.
		String value = mVarMgt.getMyVarTableVar(getTestcase().getScriptKey())
				.get(varDealAction.getVariableName()).getValueAsString();
		String result = "";
		// The step's rule selects the transformation; a rule outside these five leaves the result
		// empty, and that empty string is still stored.
		switch (varDealAction.getRule()) {
		case varDeal_cut:
			result = StepUtils.cut(value, varDealAction.getStart(), varDealAction.getEnd());
			break;
		case varDeal_controlOrder:
			result = StepUtils.turnToControlOrder(value);
			break;
		case varDeal_onlyNumber:
			result = StepUtils.leftOnlyNumbers(value);
			break;
		case varDeal_deleteThousandSign:
			result = StepUtils.deleteThousandSign(value);
			break;
		case varDeal_regx:
			result = StepUtils.regx(value, varDealAction.getRegx(), varDealAction.getReplacement());
		}
		varDealAction.setVariableValue(result);
		VarType type = varDealAction.isGlobalType() ? VarType.GLOBAL : VarType.LOCAL;
		mVarMgt.update(getTestcase().getScriptKey(), varDealAction.getVariableName(),
				varDealAction.getVariableValue(), type);
	}

	// 当需要截图时触发事件
	private void onTakeScreenShot(TestAction action) {
		// Fired only after a step screenshot has been written to disk.
		for (ExecutionInterface listener : executionListeners) {
			listener.onTakeScreen(action);
		}
	}

	private void onStepFinished(TestAction action, StepResult result) {
		// The result is attached to the step before listeners run so they can read it from the
		// action; nested cases also send this notification.
		action.setResult(result);
		for (ExecutionInterface listener : executionListeners) {
			listener.onStepFinished(action.getIndex(), action);
		}
	}

	/**
	 * Saves "errorStep_<millis>.png" in savedImgDir and records it as errStep with both the image
	 * counter and the step index. Errors are logged and swallowed so a failed capture never
	 * changes the step result.
	 */
	public void taskShotForErrorStepImage(int currenIndex, int imageIndex, String errorMsg) {
		try {
			String imgFolder = getSavedImgDir();
			File imgDir = new File(imgFolder);
			if (!imgDir.exists()) {
				if (!imgDir.mkdirs()) {
					log.info("create directory fail. " + imgFolder);
				}
			}
			BufferedImage big = getiDeviceInfo().takeScreenShot();

			StepImage stepImage = new StepImage();
			String name = String.format("errorStep_%s.%s", System.currentTimeMillis(),
					"png");
			stepImage.setName(name);
			stepImage.setImageDir(imgFolder);
			stepImage.setIndex(imageIndex);
			stepImage.setStepIndex(currenIndex);
			stepImage.setErrMsg(errorMsg);

			setErrStep(stepImage);

			File saveImg = new File(imgDir + File.separator + name);
			ImageIO.write(big, "png", saveImg);
		}
		catch (Exception e) {
			log(e.getMessage());
			log.error(e.getMessage(), e);
		}
	}

	// 当执行报告时，截取截图
	private void takeScreenshotForReport(int currenIndex, TestAction action, String imgFolder) {

		// Index -1 means no StepImage is attached and the name has no counter prefix.
		takeScreenshot(currenIndex, action, imgFolder, -1);
	}

	// 截取截图
	private void takeScreenshot(int currenIndex, TestAction action, String imgFolder, int imageIndex) {
		// Without a target folder, or for action types StepUtils excludes, nothing is captured.
		if (!StringUtils.isNotEmpty(imgFolder)) { // 需要提供截取存储路径
			return;
		}

		if (StepUtils.skipShotAction(action.getActionType())) {
			return;
		}

		try {
			File imgDir = new File(imgFolder);
			if (!imgDir.exists()) {
				if (!imgDir.mkdirs()) {
					log.info("create directory fail. " + imgFolder);
				}
			}

			BufferedImage big = getiDeviceInfo().takeScreenShot();
			// Default name is "step_<index + 1>_<millis>.png"; a screenshot step with a counter
			// gets the counter in front, e.g. counter 2 at index 4 gives "2_step_5_<millis>.png",
			// plus a StepImage on the step.
			String name = String.format("step_%s_%s.%s", currenIndex + 1,
					System.currentTimeMillis(), "png");

			if ((imageIndex >= 0) && StringUtils.isNotEmpty(imgFolder)
					&& action.getActionType().equals(ActionType.screenshot)) {
				// 当需要截个整幅大图时，每次截图信息
				StepImage stepImage = new StepImage();
				name = String.format("%s_step_%s_%s.%s", imageIndex, currenIndex + 1,
						System.currentTimeMillis(), "png");
				stepImage.setName(name);
				stepImage.setImageDir(imgFolder);
				stepImage.setIndex(imageIndex);
				stepImage.setStepIndex(currenIndex);
				((TestActionScreenshot) action).setStepImage(stepImage);
			}

			// 设置实际得到的截图
			action.setActualImage(name);
			File saveImg = new File(imgDir + File.separator + name);
			ImageIO.write(big, "png", saveImg);

			onTakeScreenShot(action); // 触发截图事件
		}
		catch (Exception e) {
			log(e.getMessage());
			log.error(e.getMessage(), e);
		}
	}

	private void setErrorMsg(String errorMsg) {
		// Error text lives on the test case, so a called child's message can be copied into the
		// caller through these accessors.
		getTestcase().setErrorMsg(errorMsg);
	}

	private void setErrorMsgDetial(String errorMsgDetial) {
		getTestcase().setErrorMsgDetial(errorMsgDetial);
	}

	private String getErrorMsg() {
		return getTestcase().getErrorMsg();
	}

	private String getErrorMsgDetial() {
		return getTestcase().getErrorMsgDetial();
	}

	public String getResultImageFolder() {
		return resultImageFolder;
	}

	public void setResultImageFolder(String resultImageFolder) {
		this.resultImageFolder = resultImageFolder;
	}

	public String getResultVideoFolder() {
		return resultVideoFolder;
	}

	public void setResultVideoFolder(String resultVideoFolder) {
		this.resultVideoFolder = resultVideoFolder;
	}

	public IViewClient getiViewClient() {
		return iViewClient;
	}

	public void setiViewClient(IViewClient iViewClient) {
		this.iViewClient = iViewClient;
	}

	public Map<String, String> getStackLogMap() {
		return stackLogMap;
	}

	public void setStackLogMap(Map<String, String> stackLogMap) {
		this.stackLogMap = stackLogMap;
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

	public String getWorkDir() {
		// When no work folder was set, a path of the case path followed by the current
		// milliseconds is computed on each call and not stored.
		if (StringUtils.isEmpty(workDir) && getTestcase() != null) {
			return getTestcase().getCasePath() + System.currentTimeMillis() + File.separator;
		}
		return workDir;
	}

	public void setWorkDir(String workDir) {
		this.workDir = workDir;
	}

	public String getSavedImgDir() {
		return savedImgDir;
	}

	public void setSavedImgDir(String savedImgDir) {
		this.savedImgDir = savedImgDir;
	}

	public void initVarMgt() {
		// Replaces any existing manager, dropping variables already stored in it.
		mVarMgt = new VarMgt(getTestcase().getDeviceInfo().getDeviceKey());
	}

	/**
	 * 添加动态参数
	 * 
	 * @param varTable
	 */
	public void updateVars(Hashtable<String, Var> varTable) {
		log("update vars to varMgt: " + varTable);
		// Goes through getVarManager, so it also creates the manager when missing.
		getVarManager().update(getTestcase().getScriptKey(), varTable);
	}

	public VarMgt getVarManager() {
		if (mVarMgt == null) {
			mVarMgt = new VarMgt(getTestcase().getDeviceInfo().getDeviceKey());
		}
		return mVarMgt;
	}

	// 根据变量名
	public Var getVar(String variable) {
		// Returns null without creating a manager, unlike getVarManager.
		if (mVarMgt == null)
			return null;
		return mVarMgt.get(getTestcase().getScriptKey(), variable);
	}

	private void monitorMonkeyStep(final TestActionMonkey monkey) {
		// Watcher thread: captures a screenshot each period until the monkey finishes or its run
		// time passes, then stops the monkey. The period is 10 seconds, or a sixtieth of the run
		// time above 10 minutes; e.g. 1,200,000 ms gives 20,000 ms.
		new Thread() {
			public void run() {
				int period = 10000;
				if (monkey.getTime() > 600000) { // 超过10分钟 截取61张图
					period = monkey.getTime() / 60;
				}
				long startTime = System.currentTimeMillis();
				int imageNumber = 0;
				while (!isMonkeyFinish()) {
					// 未超过执行时间时截图
					if ((System.currentTimeMillis() - startTime) < monkey.getTime()) {
						// Screenshots are taken only in report or pro mode; otherwise the thread
						// just waits out the run time.
						if (isNeedReport() || isRunOnPro()) {
							updateMonkeyActionImage(monkey, imageNumber);
							imageNumber++;
						}
					}
					else {
						break;
					}

					// monkey可能速度较快，这里增加下判断
					if (isMonkeyFinish()) {
						break;
					}

					// 超过执行时间时，不再执行
					if ((System.currentTimeMillis() - startTime) > monkey.getTime()) {
						break;
					}

					// The last sleep ends at the run time, so the monkey is stopped on time.
					StepUtils.sleep(Math.min(period, monkey.getTime() - (System.currentTimeMillis() - startTime)));
				}
				// iOS monkeys are always stopped through instruments; on Android the monkey
				// process is killed only if the run has not already finished.
				if (getTestcase().isIOSScript()) {
					stopiOSMonkey(monkey);
				}
				else {
					if (!isMonkeyFinish()) {
						(new ProcessBox(getiDeviceShell())).killall("com.android.commands.monkey");
					}
				}
			}
		}.start();

	}

	/**
	 * Returns status 20 for a null monkey; otherwise sends the stop action with a 5 second timeout
	 * and marks the monkey finished.
	 */
	private ExeMsg stopiOSMonkey(final TestActionMonkey monkey) {
		ExeMsg msg = new ExeMsg();
		msg.setStatus(20);
		if (monkey == null)
			return msg;
		monkey.setStart(false);
		msg = getInstrumentsManger().executeIosAction(monkey, false, false, false, 5000);
		setMonkeyFinish(true);
		return msg;
	}

	private void updateMonkeyActionImage(TestActionMonkey monkey, int imageNumberIndex) {
		BufferedImage big;
		try {
			big = getiDeviceInfo().takeScreenShot();
			// The name's first number is the count of images already recorded for this monkey, so
			// names run 0, 1, 2 and so on.
			String name = String.format("monkey_%s_%s.%s", monkey.getImages().size(),
					System.currentTimeMillis(), "png");
			File dir = new File(getSavedImgDir());
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					log("make dir fail.");
				}
			}

			File saveImg = new File(getSavedImgDir() + File.separator + name);
			ImageIO.write(big, "png", saveImg);
			if (getOnMonkey() != null) {
				// The listener gets the file name, not the full path, along with the run key and
				// the image counter.
				getOnMonkey().onMonkeyScreen(monkey.getFingerPrint(), imageNumberIndex, name);
			}
			monkey.getImages().add(name);
		}
		catch (IOException e) {
			log(e.getMessage());
			log.error(e.getMessage(), e);
		}
	}

	public boolean isMonkeyFinish() {
		return monkeyFinish;
	}

	public void setMonkeyFinish(boolean monkeyFinish) {
		this.monkeyFinish = monkeyFinish;
	}

	/**
	 * Android runs the monkey shell command with a timeout of run time plus 5 seconds, streaming
	 * its lines to the monkey listener when there is one, and analyzes the output afterwards. iOS
	 * starts the monkey through instruments and, once started, waits in one second steps until the
	 * run time passes, a stop is requested or the monkey finishes.
	 */
	private ExeMsg runMonkeyTest(TestActionMonkey monkey) {
		ExeMsg msg = new ExeMsg();
		if (!getTestcase().isIOSScript()) {
			long start = System.currentTimeMillis();
			System.err.println(start + " monkey Time:: " + monkey.getTime());
			String command = StepUtils.generateMonkeyCommand(monkey);

			if (getOnMonkey() != null) {
				getOnMonkey().onMonkeyStart(monkey.getFingerPrint(), command);
				MonkeyOutputReceiver receiver = new MonkeyOutputReceiver(getOnMonkey(),
						monkey.getFingerPrint());
				msg = getiDeviceShell().executeShellCommand(command, receiver, monkey.getTime() + 5000);
			}
			else {
				msg = getiDeviceShell().executeShellCommand(command, monkey.getTime() + 5000);
			}
			// Marked finished right after the blocking command so the watcher thread stops
			// capturing and does not kill the process.
			setMonkeyFinish(true);
			log.info(System.currentTimeMillis() - start + " runMonkeyTest:: " + msg);
			if (msg.getStatus() == 0) {
				if (getOnMonkey() != null) {
					// With a listener, the collected output comes from that listener rather than
					// from the command result.
					msg = StepUtils.analyzeMonkeyResult(getOnMonkey().onMonkeyGetOuput(
							monkey.getFingerPrint()));
					// The analyzed status decides PASS or FAIL; crash log and message are sent
					// only for FAIL.
					int resultCode = msg.getStatus() == 0 ? IOnMonkey.MonkeyResCode.PASS : IOnMonkey.MonkeyResCode.FAIL;
					String crashLog = "";
					String message = "";
					if (resultCode == IOnMonkey.MonkeyResCode.FAIL) {
						crashLog = msg.getDetail();
						message = msg.getContent();
					}

					getOnMonkey().onMonkeyStop(monkey.getFingerPrint(), resultCode, crashLog,
							message); // 当压力测试出错时同时处理
				}
				else {
					msg = StepUtils.analyzeMonkeyResult(msg.getContent());
				}
				log("after analyze MonkeyResult: " + msg);
			}
		}
		else { // ios
			monkey.setStart(true);
			if (getOnMonkey() != null) {
				String iosMonkeyCommand = StepUtils.generateIOSMonkeyCommand(monkey);
				log("MonkeyCommandForIOS: " + iosMonkeyCommand);
				getOnMonkey().onMonkeyStart(monkey.getFingerPrint(), iosMonkeyCommand);
			}

			msg = getInstrumentsManger().executeIosAction(monkey, false, false, false,
					monkey.getTimeout() + 5000);
			if (msg.getStatus() == 0) {
				long startTime = System.currentTimeMillis();
				while (true) { // 为了判断是否所有动作运行结束
					if ((System.currentTimeMillis() - startTime) < monkey.getTime()) {
						if (!needStopRunning() && !isMonkeyFinish()) {
							StepUtils.sleep(1000);
						}
						else {
							break;
						}
					}
					else {
						break;
					}
				}
			}
			// The iOS path always reports PASS to the listener; the returned status is that of the
			// start action.
			setMonkeyFinish(true);
			if (getOnMonkey() != null) {
				getOnMonkey().onMonkeyStop(monkey.getFingerPrint(), IOnMonkey.MonkeyResCode.PASS, "", "");
			}
		}

		return msg;
	}

	public IAppParser getAppParser() {
		return appParser;
	}

	public void setAppParser(IAppParser appParser) {
		this.appParser = appParser;
	}

	public IComponentAction getCompoentInterface() {
		return compoentInterface;
	}

	public void setCompoentInterface(IComponentAction compoentInterface) {
		this.compoentInterface = compoentInterface;
	}

	public String getPublicComponentImgDir() throws Exception {
		if (StringUtils.isEmpty(publicComponentImgDir)) {
			throw new Exception(
					"public component image directory is missing in TestCaseExcecutor.");
		}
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

	/**
	 * Snapshots the current value and type of each variable a step refers to, skipping names that
	 * do not exist; record type 0 is used before the step and 1 after it.
	 */
	private List<VariableRecord> getVariableRecord(TestAction action, int recordType) {
		List<VariableRecord> variableRecords = new ArrayList<VariableRecord>();
		if (action instanceof IVariableRelAction) {
			Vector<String> variables = ((IVariableRelAction) action).getAllVariable();
			for (String variableName : variables) {
				Var var = getVar(variableName);
				if (var == null) {
					continue;
				}
				VariableRecord vr = new VariableRecord();
				vr.setName(var.getName());
				vr.setValue(var.getValueAsString());
				vr.setVarType(var.getType());
				vr.setRecordType(recordType);
				variableRecords.add(vr);
			}
		}
		return variableRecords;
	}

	/**
	 * Part of every key built by getComponent, so cached components are matched within this
	 * project id.
	 */
	private int projectId;

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	private void log(String msg) {
		// Messages are prefixed with the core name and version when a listener receives them.
		if (getFirstAvailableListener() != null) {
			getFirstAvailableListener().log("iTestinCore-" + Version.getVersion() + ": " + msg);
		}
		else {
			log.info(msg);
		}
	}

	/**
	 * Forwards each output line of the Android monkey command to the monkey listener under the
	 * run's key; it never asks to cancel the command.
	 */
	static class MonkeyOutputReceiver extends LinesReceiver {

		IOnMonkey monkeyListener;
		String fingerPrint;

		public MonkeyOutputReceiver(IOnMonkey monkey, String fingerPrint) {
			monkeyListener = monkey;
			this.fingerPrint = fingerPrint;
		}

		public void processNewLines(String[] lines) {
			for (String line : lines) {
				monkeyListener.onMonkeyOutput(fingerPrint, line);
			}
		}

		public boolean isCancelled() {
			return false;
		}

		public void commandId(String command) {

		}
	}

	/**
	 * State of one running loop: the target pass count, the passes completed so far, display text
	 * for logs, and continueRun, which the loop-start failure branch clears to end the loop.
	 */
	public static class LoopExeParamer {
		int loopTimes = 0;
		int runloop = 0;
		String loopContent = "";
		boolean continueRun = true;

		public int getLoopTimes() {
			return loopTimes;
		}

		public void setLoopTimes(int loopTimes) {
			this.loopTimes = loopTimes;
		}

		public int getRunloop() {
			return runloop;
		}

		public void setRunloop(int runloop) {
			this.runloop = runloop;
		}

		public String getLoopContent() {
			return loopContent;
		}

		public void setLoopContent(String loopContent) {
			this.loopContent = loopContent;
		}

		public boolean isContinueRun() {
			return continueRun;
		}

		public void setContinueRun(boolean continueRun) {
			this.continueRun = continueRun;
		}
	}

	// ############################### PERF ############################
	private java.util.Hashtable<String, Long> performStartPoint = new java.util.Hashtable<String, Long>();
	/**
	 * Both tables are created empty and handed out by reference through the getters below.
	 */
	private java.util.Hashtable<String, java.util.List<Long>> performTrackPoint = new Hashtable<String, java.util.List<Long>>();

	public java.util.Hashtable<String, Long> getPerformStartPoint() {
		return performStartPoint;
	}

	public java.util.Hashtable<String, java.util.List<Long>> getPerformTrackPoint() {
		return performTrackPoint;
	}
	// ############################ END PERF ###########################

}
