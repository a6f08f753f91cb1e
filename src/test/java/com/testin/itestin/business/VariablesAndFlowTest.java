/*
 * Tests the steps that the case executor handles itself: expressions and asserts, assignments and
 * variable deals, if/fi, loops, script calls, sleep, note, manual steps and breakpoints. Each test
 * runs a case through StandInRun and checks the variables, the finished-step list and the run
 * result.
 */
package com.testin.itestin.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The steps that the case executor runs itself: expressions, variables, if/fi, loops, calls,
 * sleep, note, manual and breakpoints, each through a case run on the stand-in device.
 */
public class VariablesAndFlowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void anAssertExpressionPassesOnTrueAndFailsTheCaseOnFalseOrMalformed() throws Exception {
		// The case sets name to "bob", passes the first assert, fails the second, and stops there,
		// so the note never finishes.
		StandInRun run = StandInRun.run(tmp, "[action/expression_assign][varname/name][varvalue/'bo' + 'b']",
				"[action/assertexpression][expression/name == 'bob']",
				"[action/assertexpression][expression/name != 'bob']",
				"[action/note][text/not reached]");
		assertEquals(Arrays.asList("expression_assign PASSED", "assertexpression PASSED", "assertexpression Failed"),
				run.finished);
		assertEquals(20, run.result.getStatus());
		assertEquals("表达式结果为假", run.result.getContent());

		// "1 +" cannot be parsed, so the step fails with the expression-error message rather than
		// the false-result one.
		run = StandInRun.run(tmp, "[action/assertexpression][expression/1 +]");
		assertEquals(20, run.result.getStatus());
		assertEquals("表达式错误", run.result.getContent());
	}

	@Test
	public void variablesAreAssignedFromAFormulaATimeAndByDeals() throws Exception {
		long now = System.currentTimeMillis();
		// Traced: x = 10 - 6 + 1 = 5, shown as "5.00". s goes from "Total: 12,345.60 USD" to
		// "12,345.60" (cut), "12345.60" (no thousand sign), "12345" (regex drops the decimals) and
		// "54321" (order reversed). o keeps only the digits of "a1b2c3", giving "123".
		StandInRun run = StandInRun.run(tmp, "[action/expression_assign][varname/x][varvalue/10 - 2 * 3 + 1]",
				"[action/timeassign][varname/day][type/yyyy-MM-dd][part/before][time/1][timetype/天]",
				"[action/timeassign][varname/ms][type/毫秒时间戳][part/after][time/2][timetype/时]",
				"[action/expression_assign][varname/s][varvalue/'Total: ' + '12,345.60 USD']",
				"[action/variableDeal][varname/s][rule/varDeal_cut][start/: ][end/ USD]",
				"[action/variableDeal][varname/s][rule/varDeal_deleteThousandSign]",
				"[action/variableDeal][varname/s][rule/varDeal_regx][regx/\\.\\d+$][replacement/]",
				"[action/variableDeal][varname/s][rule/varDeal_controlOrder]",
				"[action/expression_assign][varname/o][varvalue/'a1b2' + 'c3']",
				"[action/variableDeal][varname/o][rule/varDeal_onlyNumber]");
		assertEquals(run.result.getContent(), 0, run.result.getStatus());
		assertEquals("5.00", run.var("x"));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()), run.var("day"));
		// The test expects two hours ahead (7200000 ms), with a one-minute margin for how long the
		// run takes.
		assertTrue(run.var("ms"), Math.abs(Long.parseLong(run.var("ms")) - now - 7200000L) < 60000);
		assertEquals("54321", run.var("s"));
		assertEquals("123", run.var("o"));
	}

	@Test
	public void variablesAreAssignedFromAnElementsTextAndTheAppsInformation() throws Exception {
		// The first step takes the text of the balance TextView; the other two take the app's
		// package name and version code.
		StandInRun run = StandInRun.run(tmp,
				"[action/assign][rule/assignment][varname/balance][clazz/android.widget.TextView][id/balance][text/][timeout/0][scroll/false][apptype/native]",
				"[action/assign][rule/packagename][varname/pkg]",
				"[action/assign][rule/versioncode][varname/code][global/true]");
		assertEquals(run.result.getContent(), 0, run.result.getStatus());
		assertEquals("Balance: 4829", run.var("balance"));
		assertEquals("com.example.demoshop", run.var("pkg"));
		assertEquals("231", run.var("code"));
	}

	@Test
	public void ifsSkipToTheirFiAndLoopsRunTheirCountOrLeaveOnAFailedStart() throws Exception {
		// Traced: the first loop stops at its count of 3, so n = 3; the second doubles twice, so n
		// = 12; the third does not start because 12 > 100 is false. The if for n == 12 holds, the
		// inner if for the missing view skips its assignment, and the if for n < 0 skips to its
		// own fi past the nested if. Then n + 100 gives 112.
		StandInRun run = StandInRun.run(tmp, "[action/expression_assign][varname/n][varvalue/0]",
				"[action/loopstart][rule/assertExpression][expression/n < 10][loopNum/3]",
				"[action/expression_assign][varname/n][varvalue/n + 1]",
				"loopend:",
				"[action/loopstart][rule/exist][clazz/android.widget.TextView][id/balance][timeout/0][loopNum/2]",
				"[action/expression_assign][varname/n][varvalue/n * 2]",
				"loopend:",
				"[action/loopstart][rule/assertExpression][expression/n > 100][loopNum/3]",
				"[action/expression_assign][varname/n][varvalue/0]",
				"loopend:",
				"[action/if][rule/assertExpression][expression/n == 12]",
				"[action/if][rule/exist][clazz/android.widget.TextView][id/missing][timeout/0]",
				"[action/expression_assign][varname/n][varvalue/0]",
				"fi:",
				"[action/if][rule/assertExpression][expression/n < 0]",
				"[action/if][rule/assertExpression][expression/1 == 1]",
				"fi:",
				"[action/expression_assign][varname/n][varvalue/0]",
				"fi:",
				"[action/expression_assign][varname/n][varvalue/n + 100]",
				"fi:");
		assertEquals(run.result.getContent(), 0, run.result.getStatus());
		assertEquals("112.00", run.var("n"));
	}

	@Test
	public void aCalledScriptRunsBesideTheCallerOnItsDeviceAndItsFailureFailsTheCaller() throws Exception {
		// The caller calls "login", and the test expects it to run the steps written under
		// login_dir: the Login tap reaches the device and the global version is set to "2.3.1".
		StandInRun.writeCase(tmp, "login_dir", "[action/assign][rule/versionname][varname/version][global/true]",
				"[action/click][rule/s][timeout/0][text/Login][des/][scroll/false][apptype/][disable/false]");
		StandInRun.writeCase(tmp, "check", "[action/assertexpression][expression/version == '9.9']");
		// The check compares version with '9.9', fails, and fails the caller with the same
		// message, so the note is never reached.
		StandInRun run = StandInRun.run(tmp, "[action/call][scriptName/login][scriptDes/log in]",
				"[action/call][scriptName/check][scriptDes/check the version]",
				"[action/note][text/not reached]");
		assertTrue(run.device.getReceived().contains("tap 360,600"));
		assertEquals("2.3.1", run.var("version"));
		assertEquals(20, run.result.getStatus());
		assertEquals("表达式结果为假", run.result.getContent());
		assertEquals("call Failed", run.finished.get(run.finished.size() - 1));

		// A missing script fails the call, and the message names the script by its description
		// "x".
		run = StandInRun.run(tmp, "[action/call][scriptName/no_such_script][scriptDes/x]");
		assertEquals("脚本case调用的脚本x不存在或无法加载", run.result.getContent());
	}

	@Test
	public void sleepNoteAndManualStepsPassAndABreakpointReachesTheListener() throws Exception {
		// prepare is used instead of run so that the breakpoint can be set on the sleep step
		// before execute.
		StandInRun run = StandInRun.prepare(StandInRun.writeCase(tmp, "case", "[action/note][text/wait]",
				"manual:[[\"look at the screen\",\"it shows the shop\"]]", "sleep:1000"));
		run.testCase.getActions().get(2).setBreakPoint(true);
		run.execute();
		// The sleep step must last at least its 1000 ms.
		assertTrue(run.testCase.getActions().get(2).getEndTime() - run.testCase.getActions().get(2).getStartTime() >= 1000);
		assertEquals(Arrays.asList("note PASSED", "manual PASSED", "sleep PASSED"), run.finished);
		// The breakpoint listener is called once, and the runMode it receives is 2.
		assertEquals(Arrays.asList(2), run.breakPoints);
		assertEquals(0, run.result.getStatus());
	}
}
