package com.testin.itestin.business;

import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ExeMsg;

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
 * them, and records what the listener sees.
 */
public class StandInRun extends RunCase {

	public static final File DEMO = new File("example/demo");

	public final List<String> finished = new ArrayList<String>();
	public final List<Integer> breakPoints = new ArrayList<Integer>();
	public StandInDevice device;
	public StandInWeb web;
	public TestCase testCase;
	public ExeMsg result;

	/**
	 * A case folder "caseName" in tmp holding the lines, beside a copy of the demo device.
	 */
	public static File writeCase(TemporaryFolder tmp, String caseName, String... lines) throws Exception {
		File caseDir = new File(tmp.getRoot(), caseName);
		FileUtils.writeLines(new File(caseDir, "steps/testcase.txt"), "UTF-8", java.util.Arrays.asList(lines));
		File device = new File(tmp.getRoot(), "device");
		if (!device.exists()) {
			FileUtils.copyDirectory(new File(DEMO, "device"), device);
		}
		return caseDir;
	}

	public static StandInRun run(TemporaryFolder tmp, String... lines) throws Exception {
		StandInRun run = prepare(writeCase(tmp, "case", lines));
		return run.execute();
	}

	public static StandInRun prepare(File caseDir) throws Exception {
		StandInRun run = new StandInRun();
		run.device = new StandInDevice(new File(caseDir.getParentFile(), "device"));
		run.web = startWeb();
		run.testCase = load(caseDir, run.device, run, new File(caseDir.getParentFile(), "data"));
		return run;
	}

	public StandInRun execute() throws Exception {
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
		return testCase.getExecutor().getVar(name) == null ? null : testCase.getExecutor().getVar(name).getValueAsString();
	}

	@Override
	public void onStepFinished(int step, TestAction action) {
		super.onStepFinished(step, action);
		finished.add(action.getActionType().getAction() + " " + action.getResult().getResult());
	}

	@Override
	public void onBreakPoint(int runMode, TestAction action) {
		breakPoints.add(runMode);
	}
}
