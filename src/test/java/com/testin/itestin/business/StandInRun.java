/*
 * Runs a case made of given step lines through RunCase. It opens a device from the "device" folder
 * beside the case and starts a web server. It also registers itself as the step, monkey and perf
 * listener so tests can read what each one saw. Call prepare first, optionally change the loaded
 * case, then call execute once; execute closes the device and web server, so a run cannot be
 * executed twice.
 */
package com.testin.itestin.business;

import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.interfaces.IOnMonkey;
import com.testin.itestin.business.interfaces.IPerfPointListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.rules.TemporaryFolder;

import demo.RunCase;
import standin.StandInDevice;
import standin.StandInWeb;

/**
 * Runs a case of the given lines on the stand-in device and web server, as the example wires
 * them, and records what the listener, the monkey listener and the perf listener see.
 */
public class StandInRun extends RunCase implements IOnMonkey, IPerfPointListener {

	/**
	 * Relative path, so tests must run with the project folder as the working directory.
	 */
	public static final File DEMO = new File("example/demo");

	/**
	 * One entry per finished step, as the action name and its result, for example "webassign
	 * PASSED".
	 */
	public final List<String> finished = new ArrayList<String>();
	/**
	 * Holds the runMode value of each breakpoint call, in the order they arrive.
	 */
	public final List<Integer> breakPoints = new ArrayList<Integer>();
	/** Monkey and perf events: "start ..", "output ..", "screen ..", "stop ..", "perf start ..", "perf end ..". */
	public final List<String> heard = new ArrayList<String>();
	/**
	 * Collects every monkey output line so onMonkeyGetOuput can return them all at once.
	 */
	private final StringBuilder monkeyOutput = new StringBuilder();
	public StandInDevice device;
	public StandInWeb web;
	public TestCase testCase;
	public ExeMsg result;

	/**
	 * A case folder "caseName" in tmp holding the lines, beside a copy of the demo device.
	 */
	public static File writeCase(TemporaryFolder tmp, String caseName, String... lines) throws Exception {
		// Writing the lines again under the same name replaces the earlier steps file, which lets
		// one test run several cases in the same folder.
		File caseDir = new File(tmp.getRoot(), caseName);
		FileUtils.writeLines(new File(caseDir, "steps/testcase.txt"), "UTF-8", java.util.Arrays.asList(lines));
		File device = new File(tmp.getRoot(), "device");
		// The demo device is copied only once per folder, so later cases share it, along with any
		// changes an earlier run made to it.
		if (!device.exists()) {
			FileUtils.copyDirectory(new File(DEMO, "device"), device);
		}
		return caseDir;
	}

	public static StandInRun run(TemporaryFolder tmp, String... lines) throws Exception {
		// Every case written here is named "case", so calling run again in the same test
		// overwrites the previous steps.
		StandInRun run = prepare(writeCase(tmp, "case", lines));
		return run.execute();
	}

	public static StandInRun prepare(File caseDir) throws Exception {
		StandInRun run = new StandInRun();
		// The device and data folders are taken from the case folder's parent, which is where
		// writeCase and the demo copy put them.
		run.device = new StandInDevice(new File(caseDir.getParentFile(), "device"));
		run.web = startWeb();
		run.testCase = load(caseDir, run.device, run, new File(caseDir.getParentFile(), "data"));
		// Listeners are set after loading because the executor exists only once the case is
		// loaded.
		run.testCase.getExecutor().setOnMonkey(run);
		run.testCase.getExecutor().setPerfListener(run);
		return run;
	}

	public StandInRun execute() throws Exception {
		// The finally block closes the device and web server even when the case throws, so the
		// next run in the same test can start its own.
		try {
			result = testCase.execute();
		} finally {
			device.close();
			web.close();
		}
		return this;
	}

	public static void write(File file, String text) throws Exception {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	public String var(String name) {
		// Returns null for an unknown variable instead of throwing, so tests can compare the
		// result directly.
		return testCase.getExecutor().getVar(name) == null ? null : testCase.getExecutor().getVar(name).getValueAsString();
	}

	@Override
	public void onStepFinished(int step, TestAction action) {
		// Calls the base class first so RunCase still handles each finished step, then records the
		// step.
		super.onStepFinished(step, action);
		finished.add(action.getActionType().getAction() + " " + action.getResult().getResult());
	}

	@Override
	public void onBreakPoint(int runMode, TestAction action) {
		breakPoints.add(runMode);
	}

	/**
	 * The monkey and perf callbacks are synchronized, so heard and monkeyOutput are changed and
	 * read only while holding this object's lock.
	 */
	public synchronized void onMonkeyStart(String fingerPrint, String command) {
		heard.add("start " + command);
	}

	public synchronized void onMonkeyOutput(String fingerPrint, String line) {
		monkeyOutput.append(line).append('\n');
		heard.add("output " + line);
	}

	public synchronized void onMonkeyScreen(String fingerPrint, int index, String name) {
		heard.add("screen " + index + " " + name);
	}

	public synchronized void onMonkeyStop(String fingerPrint, int code, String crashLog, String message) {
		heard.add("stop " + code + " " + message);
	}

	public synchronized String onMonkeyGetOuput(String fingerPrint) {
		// Returns every line received so far, each followed by a newline.
		return monkeyOutput.toString();
	}

	public synchronized void onPerfStartPoint(String fingerPrint, String name, long time) {
		heard.add("perf start " + name + " " + time);
	}

	public synchronized void onPerfEndPoint(String fingerPrint, String name, long time, String startName) {
		heard.add("perf end " + name + " " + time + " " + startName);
	}
}
