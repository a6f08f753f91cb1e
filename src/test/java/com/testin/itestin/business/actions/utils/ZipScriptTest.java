/*
 * Writes zips into a temporary folder and checks how TestCaseUtils classifies them. A
 * steps/testcase.txt that holds only note, simple-manual and screenshot steps counts as the old
 * protocol. Adding a click step, or giving the text file another name, makes the zip invalid. A
 * Steps/TestCase.json makes the zip the new protocol, and main prints that result.
 */
package com.testin.itestin.business.actions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.testin.itestin.business.entity.Updater;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipScriptTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String NOTE = "[action/note][rule/][text/Log in][disable/false][level/0]";
	private static final String MANUAL = "[action/simpleManual][rule/simple][text/Type a name][disable/false][expected/It shows][note/]";
	private static final String SHOT = "[action/screenshot][rule/][img/a.png][note/][expected/The form][timeout/30000][disable/false]";
	private static final String CLICK = "[action/click][rule/s][timeout/5000][text/Login][des/][scroll/false][apptype/][disable/false]";
	private static final String OLD = NOTE + "\n" + MANUAL + "\n" + SHOT;

	/**
	 * A zip of the given entries, name then text, with GBK entry names.
	 */
	private String zip(String... entries) throws Exception {
		File file = tmp.newFile();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		out.setEncoding("GBK");
		// The entries must come in name and text pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at entries[i + 1].
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry(entries[i]));
			// The names are written in GBK but the contents in UTF-8.
			out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		out.close();
		return file.getPath();
	}

	@Test
	public void oldAndNewProtocolZipsAreToldApartAndAnOldOneWithOtherStepsIsNotValid() throws Exception {
		// The empty img/a.png entry matches the img slot of the SHOT step.
		Updater old = TestCaseUtils.isValidTestCaseFromZip(zip("steps/testcase.txt", OLD, "img/a.png", ""));
		Updater mixed = TestCaseUtils.isValidTestCaseFromZip(zip("steps/testcase.txt", OLD + "\n" + CLICK));
		// All three flags are expected false when the zip's only text file is not named
		// steps/testcase.txt.
		Updater empty = TestCaseUtils.isValidTestCaseFromZip(zip("steps/other.txt", OLD));

		assertEquals("valid:true \tnewType:false \toldType:true", old.toString());
		assertEquals("valid:false \tnewType:false \toldType:false", mixed.toString());
		assertEquals("valid:false \tnewType:false \toldType:false", empty.toString());
	}

	@Test
	public void theCheckCommandNamesTheNewProtocolWhoseJsonWinsOverTheText() throws Exception {
		String zip = zip("steps/testcase.txt", OLD, "Steps/TestCase.json", JSON.toJSONString(Arrays.asList(NOTE, MANUAL, SHOT, CLICK)));
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// main prints its result to System.out. The test captures that output as UTF-8 and
		// restores the original stream in finally, so output from later tests is not lost.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			TestCaseUtils.main(new String[] { zip });
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		// The zip also holds an old-protocol text file, yet the expected flags are newType true
		// and oldType false.
		assertTrue(text, text.contains("checkResult:  valid:true \tnewType:true \toldType:false"));
		assertTrue(text, text.contains("新协议类型脚本"));
	}
}
