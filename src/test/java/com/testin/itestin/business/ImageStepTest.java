/*
 * Runs image steps end to end on the device of StandInRun and checks the commands it received; it
 * also calls the matching and comparison functions directly. prepare() draws the templates, the
 * screen and the view nodes into the temporary folder, and at() and imageAssert() build the step
 * lines. Every expected coordinate comes from the picture drawn by badge() and screen(), so
 * changing their sizes or places changes those numbers.
 */
package com.testin.itestin.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.evrorio.cv.ImageMatch;
import cn.evrorio.cv.ImageUtils;
import cn.evrorio.cv.MatchCache;
import cn.evrorio.cv.MatchResult;
import cn.evrorio.cv.SourceImage;
import com.testin.itestin.business.actions.coord.CoordImageInputTA;
import com.testin.itestin.business.actions.coord.CoordImageTouchTA;
import com.testin.itestin.business.actions.utils.TestActionParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Image steps on the stand-in device. Its screen (720x1280) shows badge "a" at 130,320 over an
 * editable field and the digits 7351 in a text node; badge "b" is not on it. The steps were
 * recorded with the badge at 100,300.
 */
public class ImageStepTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The recorded box is given as fractions of a 720x1280 screen. 0.13889*720 and 0.234375*1280
	 * give 100,300, and 0.27778*720 and 0.3125*1280 give 200,400: a 100-pixel square.
	 */
	static final String RECORDED = "[0.13889,0.234375],[0.27778,0.3125],[720,1280]";

	@BeforeClass
	public static void loadOpenCV() {
		// Runs once for the whole class, before any of the image calls below.
		ImageUtils.loadDll();
	}

	/**
	 * Slots 1-8 of an image step on template t: recorded box, name, template, range, sem, timeout
	 * 0 and scroll.
	 */
	static String at(String t) {
		// Every step built here shares range 1, similarity 0.55, timeout 0 and scroll false; only
		// the template name changes.
		return RECORDED + ",[\"" + t + "\"],[\"" + t + ".png\"],[\"1\"],[\"0.55\"],[\"0\"],[\"false\"]";
	}

	static BufferedImage badge(Color color, String text) {
		// Draws a 100x100 white tile with a filled circle and bold text. The two templates differ
		// in both colour and text, and the tests expect b never to match where a is drawn.
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 100);
		g.setColor(color);
		g.fillOval(5, 5, 90, 90);
		g.setColor(Color.BLACK);
		g.setFont(new Font("DejaVu Sans", Font.BOLD, 36));
		g.drawString(text, 16, 63);
		return img;
	}

	static BufferedImage screen() {
		BufferedImage img = new BufferedImage(720, 1280, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(0xF4F4F4));
		g.fillRect(0, 0, 720, 1280);
		// Badge a is drawn at 130,320, so its centre is 180,370, which is 30,20 away from the
		// place where it was recorded.
		g.drawImage(badge(Color.ORANGE, "OK"), 130, 320, null);
		g.setColor(Color.BLACK);
		g.setFont(new Font("DejaVu Sans", Font.PLAIN, 48));
		// A baseline at y 940 with 48-point type keeps the digits inside the TextView node
		// [30,880][250,960] declared in prepare.
		g.drawString("7351", 40, 940);
		return img;
	}

	/**
	 * The case of the lines with templates a and b, on the stand-in showing screen().
	 */
	StandInRun prepare(String... lines) throws Exception {
		File caseDir = StandInRun.writeCase(tmp, "case", lines);
		new File(caseDir, "img").mkdirs();
		// The templates are written to the case's img folder, under the file names that at() puts
		// in each step.
		ImageIO.write(badge(Color.ORANGE, "OK"), "png", new File(caseDir, "img/a.png"));
		ImageIO.write(badge(Color.CYAN, "X7"), "png", new File(caseDir, "img/b.png"));
		ImageIO.write(screen(), "png", new File(tmp.getRoot(), "device/screen.png"));
		// The EditText's bounds equal badge a's square, so a tap on the match lands on that field.
		// The TextView's text is empty, which leaves only the drawn digits to read.
		StandInRun.write(new File(tmp.getRoot(), "device/nodes.json"),
				"[{\"class\":\"android.widget.EditText\",\"id\":\"field\",\"text\":\"\",\"bounds\":\"[130,320][230,420]\"},"
						+ "{\"class\":\"android.widget.TextView\",\"id\":\"code\",\"text\":\"\",\"bounds\":\"[30,880][250,960]\"}]");
		return StandInRun.prepare(caseDir);
	}

	@Test
	public void imageGesturesLandOnTheMatch() throws Exception {
		// All four gesture steps target template a. Taps and long presses should land on the badge
		// centre, 180,370.
		StandInRun run = prepare("imagetouch:[[0]," + at("a") + ",[\"false\"]]",
				"imagelongtouch:[[0],[800]," + at("a") + "]",
				"imagedoubletouch:[[0]," + at("a") + ",[\"false\"]]",
				"imageTrail:[[0]," + at("a") + ",[[0,0.5],[1,0.5]]]").execute();

		assertEquals(run.result.getContent(), 0, run.result.getStatus());
		// One tap comes from imagetouch and two from imagedoubletouch, which makes 3.
		assertEquals(3, Collections.frequency(run.device.getReceived(), "tap 180,370"));
		assertTrue(run.device.getReceived().contains("long press 180,370 for 810 ms"));
		// Trail points are fractions of the matched box. (0,0.5) gives 130+0*100 and 320+0.5*100,
		// which is 130,370; (1,0.5) gives 230,370.
		assertTrue(run.device.getReceived().contains("swipe 130,370 -> 230,370"));
	}

	/**
	 * The first tap the device got is within 2 pixels of x,y.
	 */
	static void assertTap(StandInRun run, int x, int y) {
		// Takes the first "tap x,y" command, drops "tap " and splits at the comma. get() throws
		// when no tap was sent, which fails the test.
		String[] tap = run.device.getReceived().stream().filter(c -> c.startsWith("tap ")).findFirst().get().substring(4).split(",");
		assertEquals(x, Integer.parseInt(tap[0]), 2);
		assertEquals(y, Integer.parseInt(tap[1]), 2);
	}

	static String imageAssert(String t, boolean exist) {
		// The last slot says whether the template is expected to be on screen; when the screen
		// disagrees, the step fails.
		return "imageassert:[[0]," + at(t) + ",[\"false\"],[\"" + exist + "\"]]";
	}

	@Test
	public void imageAssertIfAndLoopGoByWhetherTheTemplateIsOnScreen() throws Exception {
		// Badge a shows and b does not. So the if that needs b skips press 24, the if that needs b
		// absent runs press 25, the loop while a shows runs press 26 its full 3 times, the loop on
		// b never runs, and the final assert on b fails.
		StandInRun run = prepare(imageAssert("a", true), imageAssert("b", false),
				"if:[[0],[true]," + at("b") + ",[\"false\"]]", "press:24[disable/false]", "fi:[disable/false]",
				"if:[[0],[false]," + at("b") + ",[\"false\"]]", "press:25[disable/false]", "fi:[disable/false]",
				"loopstart:[[0],[3],[true],[true]," + at("a") + ",[\"false\"]]", "press:26[disable/false]", "loopend:[disable/false]",
				"loopstart:[[0],[3],[true],[true]," + at("b") + ",[\"false\"]]", "press:27[disable/false]", "loopend:[disable/false]",
				imageAssert("b", true)).execute();

		assertEquals(20, run.result.getStatus());
		// The error is placed on the last of the fifteen lines.
		assertEquals(14, run.testCase.getErrorStep());
		assertFalse(run.device.getReceived().contains("input keyevent 24"));
		assertTrue(run.device.getReceived().contains("input keyevent 25"));
		assertEquals(3, Collections.frequency(run.device.getReceived(), "input keyevent 26"));
		assertFalse(run.device.getReceived().contains("input keyevent 27"));

		// The reverse case: asserting that a is absent fails while a shows.
		run = prepare(imageAssert("a", false)).execute();
		assertEquals(20, run.result.getStatus());
	}

	@Test
	public void imageInputTapsTheImageTypesAndPressesEnter() throws Exception {
		StandInRun run = prepare("imageInput:[[\"text\"],[0]," + RECORDED
				+ ",[\"bob\"],[\"a.png\"],[\"1\"],[\"0.55\"],[\"0\"],[\"false\"],[\"enter\"],[],[\"\"],[\"true\"],[\"false\"]]").execute();

		assertEquals(run.result.getContent(), 0, run.result.getStatus());
		int tap = run.device.getReceived().indexOf("tap 180,370");
		int typed = run.device.getReceived().indexOf("text of field is bob");
		// Order matters here: first the tap on the match, then the text reaching the field under
		// it, then key event 66, Android's Enter.
		assertTrue(tap >= 0 && typed > tap && run.device.getReceived().indexOf("input keyevent 66") > typed);
	}

	@Test
	public void anEmptyPointsSlotIsReadAsNoPoints() {
		// These lines are only parsed, with no device run. An empty [] points slot gives one empty
		// list rather than an error, even with the extra outer brackets on this line.
		CoordImageInputTA input = (CoordImageInputTA) TestActionParser.parse("imageInput:[[[\"text\"],[0]," + RECORDED
				+ ",[\"pear\"],[\"p.png\"],[\"1\"],[\"0.55\"],[\"4000\"],[\"true\"],[\"enter\"],[],[\"\"],[\"false\"],[\"true\"]]]");
		assertFalse(input.isClear());
		assertTrue(input.isDisable() && input.getPointList().get(0).isEmpty());
		CoordImageTouchTA touch = (CoordImageTouchTA) TestActionParser.parse("imagetouch:[[0]," + RECORDED
				+ ",[\"plum\"],[\"q.png\"],[\"1\"],[\"0.6\"],[\"4500\"],[\"true\"],[]]");
		// Range, similarity and timeout come back exactly as written in their slots.
		assertEquals("1 0.6 4500", touch.getRange() + " " + touch.getSembalance() + " " + touch.getTimeout());
		assertTrue(touch.getPointList().get(0).isEmpty());
	}

	@Test
	public void ocrAssignReadsTheDigitsOfTheNode() throws Exception {
		// The node's own text is empty, so the 7351 expected in variable code has to come from
		// reading the digits drawn inside its bounds.
		StandInRun run = prepare("[action/assign][rule/text][varname/code][clazz/android.widget.TextView][id/code][ocr/true][timeout/5000][scroll/false][apptype/native][disable/false]").execute();

		assertEquals(run.result.getContent(), 0, run.result.getStatus());
		assertEquals("7351", run.var("code"));
	}

	@Test
	public void aCachedFeatureMatchIsRescaledForAnotherScreenSize() throws Exception {
		// Turns on the match cache and feature matching for this test only. The finally block
		// turns both off again, so the other tests match as before.
		MatchCache.setEnabled(true);
		ImageUtils.useFeatureMatchPrimary = true;
		try {
			StandInRun first = prepare("imagetouch:[[0]," + at("a") + ",[\"false\"]]").execute();
			// The new 540x960 screen is blank, so the second tap must come from the cached match,
			// scaled by 540/720 = 0.75. 180,370 becomes 135,277.5, which is checked within 2
			// pixels.
			ImageIO.write(new BufferedImage(540, 960, BufferedImage.TYPE_3BYTE_BGR), "png", new File(tmp.getRoot(), "device/screen.png"));
			// Same case folder and a fresh run, so only the screen size differs.
			StandInRun second = StandInRun.prepare(new File(tmp.getRoot(), "case")).execute();

			assertEquals(second.result.getContent(), 0, second.result.getStatus());
			assertTap(first, 180, 370);
			assertTap(second, 135, 277);
		} finally {
			MatchCache.clearCache();
			MatchCache.setEnabled(false);
			ImageUtils.useFeatureMatchPrimary = false;
		}
	}

	@Test
	public void interestPointsFindTheTemplateWhereItIsAndNotAnUnrelatedOne() throws Exception {
		// The search region is the recorded place, 100,300, size 100x100. The badge sits 30,20
		// away from it and is still expected at 130,320.
		SourceImage source = ImageUtils.getSourceImage(screen(), 100, 300, 100, 100, 0.6f);

		MatchResult found = ImageMatch.interestPointsMatch(badge(Color.ORANGE, "OK"), source, false);
		assertTrue(found.isMatchFound());
		assertEquals(130, found.getStartx(), 2);
		assertEquals(320, found.getStarty(), 2);
		assertFalse(ImageMatch.interestPointsMatch(badge(Color.CYAN, "X7"), source, false).isMatchFound());
	}

	@Test
	public void theSameImageComparesAsEqualAndAnotherLower() throws Exception {
		File a = tmp.newFile("a.png"), onScreen = tmp.newFile("screen.png"), b = tmp.newFile("b.png");
		ImageIO.write(badge(Color.ORANGE, "OK"), "png", a);
		// The cut-out covers x 0..240 and y 200..430, so it holds the whole badge (130..230,
		// 320..420) on the screen background.
		ImageIO.write(screen().getSubimage(0, 200, 240, 230), "png", onScreen);
		ImageIO.write(badge(Color.CYAN, "X7"), "png", b);

		assertEquals(100, ImageUtils.compareImagesInSameSize(a.getPath(), a.getPath()));
		assertTrue(ImageUtils.compareImagesInSameSize(a.getPath(), b.getPath()) < 100);
		assertEquals(100, ImageUtils.compareBySurf(a.getPath(), a.getPath()));
		assertTrue(ImageUtils.compareBySurf(a.getPath(), onScreen.getPath()) > ImageUtils.compareBySurf(a.getPath(), b.getPath()));
		// The new file is empty and cannot be read as an image; comparing against it is still
		// expected to give 1.0.
		assertEquals(1.0, ImageUtils.getPixelSimilarity(a.getPath(), tmp.newFile("unreadable.png").getPath()), 0);
		assertTrue(ImageUtils.getKeyPointNum(ImageUtils.jpgImg2mat(onScreen.getPath())) > 1);
	}
}
