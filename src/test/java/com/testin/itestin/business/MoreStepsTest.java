/*
 * Runs more kinds of step through StandInRun. Each test writes case lines, adjusts the executor,
 * runs, and checks the device's commands, the listener's events in heard, the finished-step list,
 * the result and the files left in the temporary folder. The last test feeds dumpsys text straight
 * to MDock with no device.
 */
package com.testin.itestin.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.testin.itestin.business.actions.TestActionMonkey;
import com.testin.itestin.business.actions.TestActionScreenshot;
import com.testin.itestin.business.actions.utils.MDock;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.entity.CaseType;
import com.testin.itestin.business.entity.Component;
import com.testin.itestin.business.entity.ComponentKey;
import com.testin.itestin.business.entity.StepImage;
import com.testin.itestin.business.interfaces.IComponentAction;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sequences, monitors, monkey runs, perf points, screenshots, iOS steps and screen geometry, run
 * on the stand-in device.
 */
public class MoreStepsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Monkey step: 1000 ms of running, 100 ms throttle and seed 7 on the demo shop package; all
	 * three values reappear in the expected command.
	 */
	private static final String MONKEY = "[action/monkey][time/1000][throttle/100][seed/7][pkgName/com.example.demoshop][disable/false]";
	/**
	 * The demo logo's image: where it was recorded, its name and template.
	 */
	private static final String LOGO = "[[[0],[0.7639,0.0156],[0.9306,0.1094],[720,1280],[\"logo\"],[\"logo.png\"]]]";
	/**
	 * Clicks text Buy without waiting. No screen in these tests shows Buy, so this step fails
	 * wherever it is used.
	 */
	private static final String CLICK_BUY = "[action/click][rule/s][timeout/0][text/Buy][des/][scroll/false][apptype/][disable/false]";

	private static List<String> taps(StandInRun run) {
		// Keeps only the tap commands, in the order they were sent.
		return run.device.getReceived().stream().filter(c -> c.startsWith("tap")).collect(Collectors.toList());
	}

	@Test
	public void aSequenceClicksTheProjectFilesComponentsInOrderAndAnUnknownNameFailsIt() throws Exception {
		File caseDir = StandInRun.writeCase(tmp, "case", "[action/sequence][sequence/user,logo,login][space/0]",
				"[action/sequence][sequence/user,nosuch][space/0]");
		// Components come from controldir/info.xml. The logo's expression is escaped with &quot;
		// so that it fits inside an XML attribute.
		StandInRun.write(new File(tmp.getRoot(), "controldir/info.xml"), "<components>"
				+ "<component name=\"user\" type=\"native\" fingerPrint=\"f1\" expr=\"[clazz/android.widget.EditText][id/username][timeout/0]\"/>"
				+ "<component name=\"logo\" type=\"image\" fingerPrint=\"f3\" expr=\"" + LOGO.replace("\"", "&quot;") + "\"/>"
				+ "<component name=\"login\" type=\"native\" fingerPrint=\"f2\" expr=\"[text/Login][timeout/0]\"/></components>");
		// The image component's template sits next to info.xml, under the name its expression
		// gives.
		FileUtils.copyFile(new File(StandInRun.DEMO, "login/img/logo.png"), new File(tmp.getRoot(), "controldir/logo.png"));
		// The flag is set for this test only and reset in finally.
		ResBundleHandler.setItestin(true);
		try {
			StandInRun run = StandInRun.prepare(caseDir);
			run.testCase.getExecutor().setComponents(new ConcurrentHashMap<ComponentKey, Component>());
			run.execute();

			assertEquals(Arrays.asList("sequence PASSED", "sequence Failed"), run.finished);
			// The logo tap at 610,80 is the centre of its recorded box: 0.7639*720 to 0.9306*720
			// is 550..670, and 0.0156*1280 to 0.1094*1280 is 20..140.
			assertEquals(Arrays.asList("tap 360,340", "tap 610,80", "tap 360,600"), taps(run));
			// The content is the unknown component name followed by the localized message.
			assertEquals("nosuch " + ResBundleHandler.getInternationalString("sequence.name.no.exist"), run.result.getContent());
		} finally {
			ResBundleHandler.setItestin(false);
		}
	}

	@Test
	public void aFailedStepRunsEachMonitorStillRegisteredOnceAndIsTriedAgain() throws Exception {
		StandInRun run = StandInRun.prepare(StandInRun.writeCase(tmp, "case", "[action/ctrlListener][sequence/title][space/0]",
				"[action/ctrlListener][sequence/logo][space/0]", "[action/cancel_ctrlListener][sequence/logo]", CLICK_BUY));
		// Builds a native component on request for any name, found by that id and the TextView
		// class. A lookup by fingerprint always gives null.
		run.testCase.getExecutor().setCompoentInterface(new IComponentAction() {
			public Component getComponentByFingerPrint(String fingerPrint) {
				return null;
			}

			public Component getComponentByName(String name) {
				Component c = new Component();
				c.setName(name);
				c.setType(Component.Type.Native);
				c.setFingerPrint("f-" + name);
				c.setExpr("[id/" + name + "][clazz/android.widget.TextView]");
				return c;
			}
		});
		run.execute();

		assertEquals(20, run.result.getStatus());
		List<String> got = run.device.getReceived();
		// Title and logo are registered, then logo is cancelled. So when click Buy fails, only
		// title's monitor runs: its tap at 270,80 comes between the two click attempts. The
		// command at index 1 is not checked.
		assertEquals(Arrays.asList(CLICK_BUY, "tap 270,80", CLICK_BUY), Arrays.asList(got.get(0), got.get(2), got.get(3)));
		// Four commands in all; none of them is a tap for the cancelled logo.
		assertEquals(4, got.size());
	}

	@Test
	public void aCleanMonkeyRunIsKilledAtItsTimeAndPasses() throws Exception {
		StandInRun run = StandInRun.prepare(StandInRun.writeCase(tmp, "case", MONKEY));
		run.testCase.getExecutor().setNeedReport(true);
		run.execute();

		assertEquals(run.result.getContent(), 0, run.result.getStatus());
		// The event count is Integer.MAX_VALUE, so the run ends only when it is killed after its
		// 1000 ms.
		String command = "monkey -p com.example.demoshop --throttle 100 -s 7 -v " + Integer.MAX_VALUE;
		// The pid killed, 4001, is the one the ps output reports.
		assertEquals(Arrays.asList(command, "ps", "kill -9 4001"), run.device.getReceived());
		assertEquals("start " + command, run.heard.get(0));
		assertEquals("output :Monkey: seed=7 count=" + Integer.MAX_VALUE, run.heard.get(1));
		assertTrue(run.heard.get(3), run.heard.get(3).startsWith("output :Sending Touch (ACTION_DOWN): 0:("));
		// The screenshot event names a file after "screen 0 ", and that file must exist under
		// data/images.
		String screen = run.heard.stream().filter(h -> h.startsWith("screen 0 ")).findFirst().get().substring(9);
		assertTrue(new File(tmp.getRoot(), "data/images/" + screen).isFile());
		// A clean run ends with stop code 1 and empty text; the crash test below expects code 2
		// followed by the crash text.
		assertEquals("stop 1 ", run.heard.get(run.heard.size() - 1));
	}

	@Test
	public void aCrashInTheMonkeyOutputFailsTheStepWithTheCrashText() throws Exception {
		File caseDir = StandInRun.writeCase(tmp, "case", MONKEY);
		// Writing crash.txt under device is what makes this run crash; the same case passes in the
		// test above.
		StandInRun.write(new File(tmp.getRoot(), "device/crash.txt"),
				"java.lang.NullPointerException: cart is null\n\tat com.example.demoshop.Cart.total(Cart.java:42)\n");
		StandInRun run = StandInRun.prepare(caseDir).execute();

		assertEquals(20, run.result.getStatus());
		assertTrue(run.result.getContent(), run.result.getContent().startsWith("// CRASH: com.example.demoshop (pid "));
		String crashLog = ((TestActionMonkey) run.testCase.getActions().get(0)).getMonkeyResult();
		assertTrue(crashLog, crashLog.contains("// \tat com.example.demoshop.Cart.total(Cart.java:42)"));
		// Only the monkey command was sent: no ps or kill follows the crash.
		assertEquals(1, run.device.getReceived().size());
		assertTrue(run.heard.get(run.heard.size() - 1).startsWith("stop 2 // CRASH: "));
	}

	@Test
	public void perfPointsReachTheListenerAndTheDurationIsKept() throws Exception {
		String atLogin = "[disable/false][clazz/android.widget.Button][id/login][xpath/]"
				+ "[position/0][text/Login][apptype/native][zindex/0][des/][componentDesc/][scroll/false]";
		// Starts point open, summarises it as opened, then summarises a start that was never set.
		StandInRun run = StandInRun.run(tmp, "perf_start_point:open", "[action/perf_summary_point][start/open][name/opened]" + atLogin,
				"[action/perf_summary_point][start/nosuch][name/other]" + atLogin);

		assertEquals(0, run.result.getStatus());
		String[] start = run.heard.get(0).split(" ");
		String[] end = run.heard.get(1).split(" ");
		assertEquals("perf start open", run.heard.get(0).substring(0, 15));
		assertEquals(Arrays.asList("perf", "end", "opened", "open"), Arrays.asList(end[0], end[1], end[2], end[4]));
		// The stored duration is the end event's time minus the start event's time, both taken
		// from the fourth field.
		assertEquals(Arrays.asList(Long.parseLong(end[3]) - Long.parseLong(start[3])),
				run.testCase.getExecutor().getPerformTrackPoint().get("opened"));
		// A summary whose start was never set stores nothing.
		assertFalse(run.testCase.getExecutor().getPerformTrackPoint().containsKey("other"));
	}

	@Test
	public void aScreenshotStepAndAFailedStepLeaveTheirImages() throws Exception {
		StandInRun run = StandInRun.prepare(StandInRun.writeCase(tmp, "case", "[action/screenshot][img/s1][note/start]", CLICK_BUY));
		// Set before execute, so that it applies to the whole run.
		run.testCase.getExecutor().setRunOnPro(true);
		run.execute();

		File images = new File(tmp.getRoot(), "data/images");
		StepImage shot = ((TestActionScreenshot) run.testCase.getActions().get(0)).getStepImage();
		assertTrue(shot.getName(), shot.getName().startsWith("1_step_1_") && new File(images, shot.getName()).isFile());
		StepImage err = run.testCase.getExecutor().getErrStep();
		// The failed click on Buy is the second line, so its images carry step index 1; the index
		// is expected to be 3.
		assertEquals(Arrays.asList(1, 3), Arrays.asList(err.getStepIndex(), err.getIndex()));
		assertTrue(err.getErrMsg().contains("not found: Buy") && new File(images, err.getName()).isFile());
	}

	@Test
	public void aReportTakesAShotBeforeEachStepButNotes() throws Exception {
		StandInRun run = StandInRun.prepare(StandInRun.writeCase(tmp, "case", "[action/note][text/n]",
				"[action/screenshot][img/s1][note/start]", "touch:[[0],[0.5,0.36,0,0.5],[0.5,0.36,60,0.5],[disable/false]]"));
		run.testCase.getExecutor().setNeedReport(true);
		run.execute();

		String[] shots = new File(run.testCase.getExecutor().getResultImageFolder()).list();
		Arrays.sort(shots);
		// Three lines but only two shots: the note gets none, so the names start step_2_ and
		// step_3_.
		assertEquals(2, shots.length);
		assertTrue(shots[0].startsWith("step_2_") && shots[1].startsWith("step_3_"));
	}

	@Test
	public void onIOSStepsGoToTheInstrumentsManagerWhoseRepliesDecide() throws Exception {
		StandInRun run = StandInRun.prepare(StandInRun.writeCase(tmp, "case",
				"touch:[[0],[0.5,0.36,0,0.5],[0.5,0.36,60,0.5],[disable/false]]",
				"longtouch:[[0],[0.5,0.36,0,0.5],[0.5,0.36,1000,0.5],[disable/false]]",
				"doubletouch:[[0],[0.5,0.36,0,0.5],[0.5,0.36,60,0.5],[disable/false]]", "press:66[disable/false]", MONKEY,
				"imagetouch:" + LOGO.substring(1, LOGO.length() - 1), CLICK_BUY));
		FileUtils.copyFile(new File(StandInRun.DEMO, "login/img/logo.png"), new File(tmp.getRoot(), "case/img/logo.png"));
		// Both the device and the case type are switched to iOS; the assertions below expect the
		// steps to be sent to the device as "ios ..." commands.
		run.device.setIOS(true);
		run.testCase.setCaseType(CaseType.ios);
		run.execute();

		assertEquals(Arrays.asList("touch PASSED", "longtouch PASSED", "doubletouch PASSED", "press PASSED", "monkey PASSED",
				"imagetouch PASSED", "click Failed"),
				run.finished);
		List<String> got = run.device.getReceived();
		assertTrue(got.get(0).startsWith("ios touch:") && got.get(1).startsWith("ios longtouch:") && got.get(2).startsWith("ios doubletouch:"));
		assertEquals(Arrays.asList("ios press:66[disable/false]", "ios monkey start"), got.subList(3, 5));
		assertTrue(run.heard.contains("stop 1 "));
		// The iOS monkey step still lasts its full 1000 ms.
		assertTrue(run.testCase.getActions().get(4).getEndTime() - run.testCase.getActions().get(4).getStartTime() >= 1000);
		// The logo centre 610,80 is sent as fractions of the screen: 610/720 = 0.8472222 and
		// 80/1280 = 0.0625.
		assertEquals("ios imagetouch [[0.8472222,0.0625,0,0.0]]", got.get(got.size() - 2));
		// The click is sent unchanged and fails, as on Android.
		assertEquals(CLICK_BUY, got.get(got.size() - 1));
	}

	@Test
	public void theDockIsReadFromDumpsysWithTheRotationFromTheAppOrientationFirst() {
		MDock dock = new MDock();
		// Width and height come from the mDock rectangle, and the rotation from mCurrentRotation,
		// which is 1.
		dock.updateMDockInfo("    mDock=(0,0)-(1280,720)\n    mCurrentRotation=1 \n");
		assertEquals(Arrays.asList(1280, 720, 1), Arrays.asList(dock.getWidth(), dock.getHeight(), dock.getRotation()));
		// When mCurrentAppOrientation is present it wins over mCurrentRotation, so the rotation
		// becomes 0. The size from the previous dump is kept.
		dock.updateMDockInfo("    mCurrentAppOrientation=1\n    mCurrentRotation=1 \n");
		assertEquals(Arrays.asList(1280, 720, 0), Arrays.asList(dock.getWidth(), dock.getHeight(), dock.getRotation()));
	}
}
