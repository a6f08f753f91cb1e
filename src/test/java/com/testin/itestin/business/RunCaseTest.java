/*
 * Runs whole cases on the StandInRun device. The first test runs the demo login case and checks
 * every device command and variable it should produce. The second test checks that a failed assert
 * stops the case at its own step.
 */
package com.testin.itestin.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.testin.itestin.business.entity.CaseResult;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunCaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theDemoCaseReachesTheDevice() throws Exception {
		// The demo folder is copied so that the case runs beside its device and data folders
		// without changing the checked-in files.
		org.apache.commons.io.FileUtils.copyDirectory(StandInRun.DEMO, tmp.getRoot());
		File caseDir = new File(tmp.getRoot(), "login");
		StandInRun run = StandInRun.prepare(caseDir).execute();

		assertEquals(run.result.getContent(), 0, run.result.getStatus());
		// Each expected string is a command as the device records it, so these checks follow the
		// case from app start through the taps, text entry and Enter key.
		assertTrue(run.device.getReceived().contains("start com.example.demoshop/.LoginActivity"));
		assertTrue(run.device.getReceived().contains("tap 610,80"));
		assertTrue(run.device.getReceived().contains("tap 360,340"));
		assertTrue(run.device.getReceived().contains("text of username is alice"));
		assertTrue(run.device.getReceived().contains("text of password is secret"));
		assertTrue(run.device.getReceived().contains("input keyevent 66"));
		assertTrue(run.device.getReceived().contains("tap 360,460"));
		assertTrue(run.device.getReceived().contains("tap 360,600"));
		// All three values are checked in one string so that a failure shows them together.
		assertEquals("alice 4829 583921", run.var("account") + " " + run.var("balance") + " " + run.var("smscode"));
		assertTrue(run.finished.contains("sequence PASSED"));
	}

	@Test
	public void anAssertOnTextNotOnTheScreenFailsTheCaseAtThatStep() throws Exception {
		// The note is step 0 and the assert is step 1; the click after it must never run.
		StandInRun run = StandInRun.run(tmp, "[action/note][text/start]",
				"[action/assert][rule/waittext][timeout/0][text/Welcome back][des/][scroll/false][apptype/native][disable/false][exist/true][whichone/1]",
				"[action/click][rule/s][timeout/0][text/Login][des/][scroll/false][apptype/][disable/false]");

		assertEquals(20, run.result.getStatus());
		// The error step is counted from 0, so 1 is the assert step.
		assertEquals(1, run.testCase.getErrorStep());
		assertTrue(run.result.getContent(), run.result.getContent().contains("not found: Welcome back"));
		assertEquals(CaseResult.Result.FAILED, run.testCase.getCaseResult().getResult());
		// No tap reached the device, which shows that the case stopped before the click.
		assertEquals(0, run.device.getReceived().stream().filter(c -> c.startsWith("tap")).count());
	}
}
