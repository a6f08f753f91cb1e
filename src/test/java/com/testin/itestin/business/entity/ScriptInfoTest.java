/*
 * Checks three entity behaviours. A ScriptItemInfo's extension survives being written to a JSON
 * string and read back, and text that is not JSON leaves it with no variables. App ids join the
 * package, version, platform and channel with underscores. Component.generateFingerprint hashes an
 * image component's files and gives null when any file is missing.
 */
package com.testin.itestin.business.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.testin.itestin.business.TestCase;

import java.util.Arrays;

import org.junit.Test;

public class ScriptInfoTest {

	@Test
	public void theExtensionJsonKeepsItsVariablesAndScripts() {
		ScriptItemInfo info = new ScriptItemInfo();
		info.setExtentionStr("{\"vars\":[{\"name\":\"user\",\"use\":\"component\"}],\"refscripts\":[\"login\",\"pay\"]}");
		ScriptItemInfo back = new ScriptItemInfo();
		back.setExtentionStr(info.getExtentionStr());

		assertEquals("user", back.getExtention().getVars().get(0).getName());
		assertEquals(UsesOfVar.component, back.getExtention().getVars().get(0).getUse());
		assertEquals(Arrays.asList("login", "pay"), back.getExtention().getRefscripts());
		// "user,login" is not JSON, and the expected result is an empty variable list, not null
		// and not an exception.
		back.setExtentionStr("user,login");
		assertTrue(back.getExtention().getVars().isEmpty());
	}

	@Test
	public void anAppIdNamesPackageVersionPlatformAndChannel() {
		ApplicationInfo android = new ApplicationInfo();
		android.setPackageName("com.example.demoshop");
		android.setVersionName("2.1/beta");
		ApplicationInfo ios = new ApplicationInfo();
		ios.setPackageName("com.example.demoshop");
		ios.setVersionName("2.1");
		ios.setIPA(true);
		ios.setChannelId("store");
		TestCase testCase = new TestCase();
		testCase.setApplicationInfo(android);
		testCase.setSii(new ScriptItemInfo());

		// The version "2.1/beta" appears as "2.1_beta", so its slash becomes an underscore. No
		// channel is set, so the id ends at the platform.
		assertEquals("com.example.demoshop_2.1_beta_android", testCase.getSii().getAppId());
		assertEquals("com.example.demoshop_2.1_ios_store", ios.getId());
	}

	@Test
	public void anImageComponentsFingerprintComesFromItsImageFiles() {
		Component logo = new Component();
		logo.setType(Component.Type.Image);
		logo.setSmallImg("logo.png");
		String img = "example/demo/login/img";

		// md5("com.example.demoshop" + md5 of logo.png), and with two images both file digests.
		assertEquals("fc60395a6bafec78ab52975216f11f08", Component.generateFingerprint(logo, img, "com.example.demoshop"));
		// The space after the comma must not stop the second name from finding logo.png, since a
		// name that finds no file gives null.
		logo.setSmallImg("logo.png, logo.png");
		assertEquals("00886fd36769a7da35850b0b13be762e", Component.generateFingerprint(logo, img, "com.example.demoshop"));
		logo.setSmallImg("logo.png,missing.png");
		assertNull(Component.generateFingerprint(logo, img, "com.example.demoshop"));
	}
}
