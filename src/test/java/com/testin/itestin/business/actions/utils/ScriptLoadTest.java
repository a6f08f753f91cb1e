/*
 * Checks that a case folder's steps/testcase.txt, with CRLF line endings, loads into a TestCase.
 * Each readable line becomes one action, in either the bracket syntax or the prefix syntax, and a
 * path to a file that does not exist loads as null.
 */
package com.testin.itestin.business.actions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.testin.itestin.business.TestCase;
import com.testin.itestin.business.actions.ActionType;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptLoadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aCaseFolderLoadsOneStepALineInEitherSyntax() throws Exception {
		File caseDir = tmp.newFolder("login_dir");
		// The four lines are a bracket note, an empty line, an unreadable line and a prefix touch.
		// Only two actions are expected, so the empty line and the unreadable line give no action.
		FileUtils.writeStringToFile(new File(caseDir, "steps/testcase.txt"),
				"[action/note][text/hello/world [1]][level/2]\r\n\r\nunknown line\r\ntouch:[[0],[0.25,0.5,1000,0.5],[0.25,0.5,1050,0.5],[disable/true]]\r\n",
				StandardCharsets.UTF_8);

		// The folder is named login_dir, but the expected case name is "login", the name passed
		// here.
		String file = StepUtils.getTestCaseFileFromFolder(caseDir.getPath(), "login", true);
		TestCase testCase = StepUtils.getSingleTestCaseByAbsPath(file, new TestCase());

		assertEquals("login", testCase.getName());
		assertEquals(2, testCase.getActions().size());
		assertEquals(ActionType.note, testCase.getActions().get(0).getActionType());
		assertEquals("hello/world [1]", testCase.getActions().get(0).getText());
		assertEquals(ActionType.touch, testCase.getActions().get(1).getActionType());
		assertEquals(true, testCase.getActions().get(1).isDisable());
		// The touch is the fourth line of the file, yet its expected index is 1.
		assertEquals(1, testCase.getActions().get(1).getIndex());
		assertNull(StepUtils.getSingleTestCaseByAbsPath(new File(caseDir, "missing.txt").getPath(), new TestCase()));
	}
}
