package demo;

import com.testin.itestin.business.TestCase;
import com.testin.itestin.business.TestCaseExecutor;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.DirectoryService;
import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.entity.AmFatal;
import com.testin.itestin.business.interfaces.ExecutionInterface;

import java.io.File;
import java.net.InetAddress;

import cn.evrorio.cv.MatchResult;
import standin.StandInDevice;

/**
 * The caller's part, as the desktop program does it: loads a case folder, wires the stand-in
 * device and the project's components (controldir/info.xml beside the case) into its executor,
 * runs it and prints each step with its result, and where the screenshots are.
 * Usage: RunCase [caseFolder [deviceFolder]]; the device folder defaults to "device" beside the
 * case.
 */
public class RunCase implements ExecutionInterface {

	public static void main(String[] args) throws Exception {
		File caseDir = new File(args.length > 0 ? args[0] : "example/demo/login");
		File deviceDir = args.length > 1 ? new File(args[1]) : new File(caseDir.getAbsoluteFile().getParentFile(), "device");
		StandInDevice device = new StandInDevice(deviceDir);
		try {
			TestCase testCase = load(caseDir, device, new RunCase(), new File("target/demo-data"));
			testCase.getExecutor().setNeedReport(true);
			ExeMsg result = testCase.execute();
			System.out.println("Result: " + result);
			System.out.println("Screenshots: " + testCase.getExecutor().getResultImageFolder());
		} finally {
			device.close();
		}
	}

	/**
	 * Loads the case in caseDir and makes it ready to run on the device, with dataDir for the
	 * temporary files and reports.
	 */
	public static TestCase load(File caseDir, StandInDevice device, ExecutionInterface listener, File dataDir)
			throws Exception {
		dataDir.mkdirs();
		DirectoryService.init(dataDir.getPath());
		ResBundleHandler.setMainBundle();
		String path = StepUtils.getTestCaseFileFromFolder(caseDir.getPath(), caseDir.getName(), true);
		TestCase testCase = StepUtils.getSingleTestCaseByAbsPath(path, new TestCase());
		testCase.setCasePath(caseDir.getAbsolutePath());
		testCase.initForExecution(device.getDeviceKey(), device, listener);
		TestCaseExecutor executor = testCase.getExecutor();
		executor.setiDeviceInfo(device);
		executor.setiDeviceShell(device);
		executor.setiViewClient(device);
		executor.setSocketConnector(device);
		executor.setInstrumentsManger(device);
		executor.setAppParser(device);
		executor.setIpAddress(InetAddress.getLoopbackAddress().getHostAddress());
		File controlDir = new File(caseDir.getAbsoluteFile().getParentFile(), "controldir");
		executor.setPublicComponentImgDir(controlDir.getPath() + File.separator);
		if (new File(controlDir, "info.xml").isFile()) {
			executor.setComponents(StepUtils.getAllComponents(new File(controlDir, "info.xml").getPath(), ""));
		}
		executor.setWorkDir(new File(dataDir, "work").getPath());
		executor.setSavedImgDir(new File(dataDir, "images").getPath());
		return testCase;
	}

	public void onNewStep(int step, int stepCount, TestAction action) {
		System.out.println(String.format("Step %s/%s: %s %s", step + 1, stepCount, action.getActionName(), action.show()));
	}

	public void onStepFinished(int step, TestAction action) {
		System.out.println(String.format("  -> %s %s", action.getResult().getResult(),
				action.getResult().getErrMsg() == null ? "" : action.getResult().getErrMsg()));
		if (action.getActionType() == ActionType.screenshot) {
			System.out.println("  image " + action.getActualImage());
		}
	}

	public void log(String message) {
	}

	public void onTakeScreen(TestAction action) {
	}

	public void onNewMatchResult(MatchResult result) {
	}

	public void onStart() {
	}

	public void onFinished() {
	}

	public void onFinalResult(ExeMsg result) {
	}

	public void onBreakPoint(int runMode, TestAction action) {
	}

	public boolean neeedStopRunning() {
		return false;
	}

	public AmFatal getAmFatalInfo() {
		return null;
	}

	public String dbQuery(int dbIndex, String sql) {
		return null;
	}
}
