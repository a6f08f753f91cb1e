package demo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.testin.itestin.business.TestCase;
import com.testin.itestin.business.TestCaseExecutor;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.DirectoryService;
import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.actions.utils.Version;
import com.testin.itestin.business.entity.AmFatal;
import com.testin.itestin.business.interfaces.ExecutionInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.TreeMap;

import cn.evrorio.cv.ImageUtils;
import cn.evrorio.cv.MatchResult;
import standin.StandInDevice;
import standin.StandInWeb;

/**
 * The caller's part, as the desktop program does it: loads a case folder, wires the stand-in
 * device and the project's components (controldir/info.xml beside the case) into its executor,
 * runs it and prints each step with its result, where the screenshots are and at the end the
 * variables. Its web steps reach the stand-in web server, and its database steps an in-memory
 * database of the demo shop's accounts.
 * Usage: RunCase [caseFolder [deviceFolder]]; the device folder defaults to "device" beside the
 * case.
 */
public class RunCase implements ExecutionInterface {

	public static void main(String[] args) throws Exception {
		File caseDir = new File(args.length > 0 ? args[0] : "example/demo/login");
		File deviceDir = args.length > 1 ? new File(args[1]) : new File(caseDir.getAbsoluteFile().getParentFile(), "device");
		StandInDevice device = new StandInDevice(deviceDir);
		StandInWeb web = startWeb();
		try {
			TestCase testCase = load(caseDir, device, new RunCase(), new File("target/demo-data"));
			testCase.getExecutor().setNeedReport(true);
			ExeMsg result = testCase.execute();
			System.out.println("Variables: " + new TreeMap<String, String>(testCase.getExecutor().getVarManager().getMyVarTable()));
			System.out.println("Result: " + result);
			System.out.println("Screenshots: " + testCase.getExecutor().getResultImageFolder());
		} finally {
			device.close();
			web.close();
		}
	}

	/**
	 * Starts the stand-in web server and makes it the proxy of plain HTTP (the JDK's
	 * http.proxyHost and http.proxyPort), so a web step reaches it whatever host its URL names.
	 */
	public static StandInWeb startWeb() throws Exception {
		StandInWeb web = new StandInWeb();
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(web.getPort()));
		return web;
	}

	/**
	 * Loads the case in caseDir and makes it ready to run on the device, with dataDir for the
	 * temporary files and reports; the OpenCV library is loaded from tools/ on the first call.
	 */
	public static TestCase load(File caseDir, StandInDevice device, ExecutionInterface listener, File dataDir)
			throws Exception {
		dataDir.mkdirs();
		DirectoryService.init(dataDir.getPath());
		ImageUtils.setDllLoaded(ImageUtils.isDllLoaded() || ImageUtils.loadDll());
		Version.setCvStatus(ImageUtils.isDllLoaded() ? "OK" : "NOK");
		ResBundleHandler.setMainBundle();
		String path = StepUtils.getTestCaseFileFromFolder(caseDir.getPath(), caseDir.getName(), true);
		TestCase testCase = StepUtils.getSingleTestCaseByAbsPath(path, new TestCase());
		if (testCase == null) {
			throw new FileNotFoundException("No script file " + path);
		}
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

	private Connection db;

	/**
	 * Runs the query on the database and answers as the database service does:
	 * {"code":0,"msg":..,"list":[[{"name":column,"value":..},..],..]}, or code 1 and the error.
	 */
	public String dbQuery(int dbIndex, String sql) {
		JSONObject reply = new JSONObject();
		JSONArray rows = new JSONArray();
		try (Statement statement = database().createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				JSONArray row = new JSONArray();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					JSONObject column = new JSONObject();
					column.put("name", rs.getMetaData().getColumnLabel(i));
					column.put("value", rs.getString(i));
					row.add(column);
				}
				rows.add(row);
			}
			reply.put("code", 0);
			reply.put("msg", rows.size() + " rows");
			reply.put("list", rows);
		} catch (SQLException e) {
			reply.put("code", 1);
			reply.put("msg", e.getMessage());
		}
		return reply.toJSONString();
	}

	/**
	 * The demo shop's database, in memory: a table accounts(name, balance, level) with two rows.
	 */
	private Connection database() throws SQLException {
		if (db == null) {
			db = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_LOWER=TRUE");
			try (Statement statement = db.createStatement()) {
				statement.execute("create table accounts(name varchar(20), balance int, level varchar(10))");
			}
			try (PreparedStatement insert = db.prepareStatement("insert into accounts values (?, ?, ?)")) {
				for (Object[] row : new Object[][] { { "alice", 4829, "gold" }, { "bob", 120, "basic" } }) {
					for (int i = 0; i < row.length; i++) {
						insert.setObject(i + 1, row[i]);
					}
					insert.executeUpdate();
				}
			}
		}
		return db;
	}
}
