/*
 * Tests how editing a TestCase changes its steps and run results, and that a copied case is
 * independent of the original. Steps are parsed from fixed lines and compared through expr(), so
 * each list check also shows that a step's line survives parsing unchanged.
 */
package com.testin.itestin.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.TestActionParser;
import com.testin.itestin.business.entity.CaseType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TestCaseEditTest {

	/**
	 * A note, a sleep, a click and a key press: the tests add, insert, drag, alter and remove
	 * these to see which edits reset the run result.
	 */
	private static final String NOTE = "[action/note][rule/][text/Log in][disable/false][level/0]";
	private static final String SLEEP = "[action/sleep][rule/][time/500][disable/false]";
	private static final String OK = "[action/click][rule/s][timeout/5000][text/OK][des/][scroll/false][apptype/][disable/false]";
	private static final String BACK = "[action/inputkey][rule/][keycode/KEYCODE_BACK][disable/false]";

	private static TestAction step(String line) {
		return TestActionParser.parse(line);
	}

	private static List<String> lines(TestCase testCase) {
		List<String> lines = new ArrayList<String>();
		for (TestAction action : testCase.getActions()) {
			lines.add(action.expr());
		}
		return lines;
	}

	/**
	 * Marks the case as run, so that a reset shows.
	 */
	private static void ran(TestCase testCase) {
		// These values differ from the reset ones ("0", -1 and the unknown-time message), so
		// assertReset can tell whether an edit cleared them.
		testCase.setRunResult("1");
		testCase.setErrorStep(2);
		testCase.setReplayNeedTime("5s");
	}

	private static void assertReset(TestCase testCase, boolean reset) {
		assertEquals(reset ? "0" : "1", testCase.getRunResult());
		assertEquals(reset ? -1 : 2, testCase.getErrorStep());
		String unknown = ResBundleHandler.getInternationalString("scriptmanager.replayneedtime.unknow");
		assertEquals(reset ? unknown : "5s", testCase.getReplayNeedTime());
	}

	@Test
	public void stepsAreAddedInsertedAlteredRemovedAndDraggedAndACriticalStepResetsTheResult() {
		TestCase testCase = new TestCase();
		ran(testCase);
		// Adding the note, adding the click with false, and inserting the sleep must leave the run
		// result as it was, even though the note is added with true.
		testCase.addTestAction(step(NOTE), true);
		testCase.addTestAction(step(OK), false);
		testCase.insertTestAction(step(SLEEP), 1);
		assertReset(testCase, false);
		// Adding the back key with true resets the result; the order is now NOTE, SLEEP, OK, BACK.
		testCase.addTestAction(step(BACK), true);
		assertReset(testCase, true);
		assertEquals(Arrays.asList(NOTE, SLEEP, OK, BACK), lines(testCase));

		ran(testCase);
		// Dragging index 3 to 0 gives BACK, NOTE, SLEEP, OK. Altering index 9 is out of range and
		// must change nothing. Altering index 0 replaces BACK with OK and resets the result.
		testCase.dragActions(3, 0);
		testCase.alterTestAction(step(OK), 9);
		assertReset(testCase, false);
		testCase.alterTestAction(step(OK), 0);
		assertReset(testCase, true);

		ran(testCase);
		// Removing index 1 (the note) from OK, NOTE, SLEEP, OK keeps the result. Removing index 2
		// (the last OK) then resets it and leaves OK, SLEEP.
		testCase.removeAction(1);
		assertReset(testCase, false);
		testCase.removeAction(2);
		assertReset(testCase, true);
		assertEquals(Arrays.asList(OK, SLEEP), lines(testCase));
	}

	@Test
	public void aCopyHasEqualStepsAndIsIndependentOfTheOriginal() {
		TestCase original = new TestCase();
		original.setName("login");
		original.setCasePath("cases/login");
		original.setCaseType(CaseType.ios);
		for (String line : new String[] { NOTE, OK, SLEEP }) {
			original.addTestAction(step(line), false);
		}

		// The copy must keep the name, the iOS type and the step lines, but hold its own step
		// objects.
		TestCase copy = original.copy();
		assertEquals("login", copy.getName());
		assertTrue(copy.isIOSScript());
		assertEquals(lines(original), lines(copy));
		assertNotSame(original.getActions().get(1), copy.getActions().get(1));

		// Disabling and removing steps in the copy must leave the original's steps and disable
		// flags untouched.
		copy.getActions().get(1).setDisable(true);
		copy.removeAction(0);
		assertEquals(Arrays.asList(NOTE, OK, SLEEP), lines(original));
		assertFalse(original.getActions().get(1).isDisable());
	}
}
