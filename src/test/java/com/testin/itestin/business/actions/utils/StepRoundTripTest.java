/*
 * Checks that TestActionParser.parse and each step's expr() undo one another for every line in
 * LINES, in both syntaxes, and that clone() keeps what expr() writes. It also checks a few parsing
 * details: a loop count kept without a view node, how show() labels a webview drag, isSame against
 * a clone, and how image steps drop an entry with a bad rotation and fill short or empty slots
 * with defaults.
 */
package com.testin.itestin.business.actions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.testin.itestin.business.actions.ActionRule;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.TestActionInputVerifyCode;
import com.testin.itestin.business.actions.TestActionLoop;
import com.testin.itestin.business.actions.coord.CoordImageInputTA;
import com.testin.itestin.business.actions.coord.CoordImageTrailTA;

import java.util.Arrays;

import org.junit.Test;

public class StepRoundTripTest {

	/**
	 * One step a line, of every kind that TestActionParser.parse reads, in both syntaxes and as
	 * each step's own expr() writes it; most are disabled.
	 */
	private static final String[] LINES = {
			"[action/click][rule/s][clazz/B][id/ok][xpath//a/b[1]][position/2][text/OK][apptype/native][zindex/1][coordinview/0.25,0.75][des/d][timeout/5000][scroll/true][disable/true][variable/v]",
			"[action/click][rule/l][clazz/B][id/ok][xpath//a][position/0][text/OK][apptype/native][zindex/0][coordinview/0.5,0.5][des/][timeout/5000][scroll/false][holdtime/3000][disable/false]",
			"[action/click][rule/s][timeout/5000][text/Login][des/d][scroll/true][apptype/][disable/true]",
			"[action/drag][rule/up][clazz/L][id/l][xpath//x][position/1][text/a][apptype/native][zindex/0][des/d][timeout/4000][scroll/true][disable/true]",
			"[action/check][rule/true][clazz/C][id/cb][xpath//x][position/1][text/Remember][des/d][timeout/4000][scroll/true][disable/true]",
			"[action/inputkey][rule/][keycode/KEYCODE_BACK][disable/true]",
			"[action/local.touch][rule/][des/d][data/0,0.25,0.5]",
			"[action/remote.touch][rule/][des/d][data/1,0.25,0.5]",
			"[action/local.drag][rule/][des/d][data/0,0.1,0.2,0.3,0.4][apptype/native]",
			"[action/remote.drag][rule/][des/d][data/0,0.1,0.2,0.3,0.4]",
			"[action/remote.key][rule/][des/d][keycode/KEYCODE_BACK]",
			"[action/remote.type][rule/variable][variable/user][text/abc][des/d]",
			"[action/remote.type][rule/randomnum][len/6][text/abc][des/d]",
			"[action/monkey][time/60][throttle/300][seed/7][pkgName/com.example][disable/true]",
			"[action/inputtext][rule/variable][clazz/E][id/u][xpath//x][position/0][variable/user][text/alice][apptype/native][zindex/0][timeout/5000][scroll/true][clear/false][disable/true]",
			"[action/inputverifycode][rule/verifycode][clazz/E][id/c][xpath//x][position/0][text/t][apptype/native][zindex/0][timeout/5000][scroll/true][start/s][end/e][phone/106][disable/true]",
			"[action/VerificationCodeVariable][rule/verificationcodevariable][text/t][apptype/][timeout/5000][scroll/true][start/s][end/e][phone/106][disable/true][varvalue/v][global/true]",
			"[action/cancel_ctrlListener][sequence/a,b; c,d][disable/true]",
			"[action/ctrlListener][sequence/[{\"key\":\"a\",\"value\":\"f1\"},{\"key\":\"b\",\"value\":\"f2\"}]][space/500][disable/true]",
			"[action/sequence][sequence/[{\"key\":\"a\",\"value\":\"f1\"}]][space/500][var/v][disable/true]",
			"[action/if][rule/exist][timeout/5000][clazz/B][id/ok][xpath//x][position/1][text/OK][apptype/native][zindex/0][scroll/true][disable/true]",
			"[action/if][rule/assertExpression][expression/${a}>1][apptype/native][disable/true][variable/a]",
			"[action/fi][rule/][timeout/][clazz/][id/][xpath/][position/][text/][apptype/][zindex/][disable/true]",
			"[action/loopstart][rule/nonexist][loopNum/3][timeout/5000][clazz/B][id/ok][xpath//x][position/1][text/OK][apptype/native][zindex/0][scroll/true][disable/true]",
			"[action/loopstart][rule/assertExpression][loopNum/3][expression/${a}>1][apptype/native][disable/true]",
			"[action/assert][rule/waittext][timeout/5000][text/Balance][des/d][scroll/true][apptype/native][disable/true][exist/false][whichone/2]",
			"[action/assert][rule/waitwidget][timeout/5000][clazz/B][id/ok][xpath//x][position/1][text/OK][apptype/native][zindex/0][des/d][scroll/true][disable/true][exist/false]",
			"[action/assertexpression][rule/assertExpression][expression/${a}==1][disable/true]",
			"[action/assign][rule/assignment][varname/v][varvalue/x][global/true][ocr/true][timeout/5000][clazz/T][id/t][xpath//x][position/1][text/Hi][apptype/native][coordinview/][zindex/0][des/d][scroll/true][disable/true]",
			"[action/expression_assign][rule/assignmentexpr][varname/v][varvalue/1+2][global/true][text/null][apptype/][disable/true]",
			"[action/timeassign][rule/timeassign][varname/v][type/t][part/p][time/1][timetype/tt][varvalue/x][global/true][disable/true]",
			"[action/webassign][rule/webassign][varname/v][varvalue/x][url/http://127.0.0.1:1/a?b=c][param/k=v][paramvar/pv][type/get][start/s][end/e][global/true][disable/true]",
			"[action/variableDeal][rule/varDeal_regx][varname/v][regx/\\d+][replacement/N][varvalue/x][global/true][apptype/][disable/true]",
			"[action/dbquery][rule/none][text/null][disable/true][dbtype/mysql][dbname/shop][dbConfigId/3][sql/select id from t where a = 'x'][vars/[{\"colname\":\"id\",\"varvalue\":\"\",\"global\":false,\"row\":0,\"varname\":\"uid\"}]]",
			"[action/sleep][rule/][time/1500][disable/true]",
			"[action/note][rule/][text/hello [1] world][disable/true][level/2]",
			"[action/perf_start_point][name/p1][disable/true]",
			"[action/perf_summary_point][start/p1][name/p2][timeout/30000][disable/true][clazz/B][id/ok][xpath//x][position/1][text/OK][apptype/native][zindex/0][des/d][componentDesc/cd][scroll/true]",
			"[action/screenshot][rule/][img/a.png][note/n][expected/e][timeout/30000][disable/true]",
			"[action/startactivity][rule/][component/com.example/.Main][timeout/30000][disable/true]",
			"[action/take.picture][apptype/][savepic/Save][tailorpic/Crop][disable/true]",
			"[action/manual][rule/manual][timeout/30000][text/do it][disable/true][expected/done][note/n]",
			"[action/simpleManual][rule/simple][text/do it][disable/true][expected/done][note/n]",
			"[action/call][rule/callScript][scriptDes/d][scriptName/other][disable/true]",
			"note:hello[disable/true][level/2]",
			"touch:[[0],[0.25,0.5,1000,0.5],[des/d],[disable/true]]",
			"longtouch:[[0],[3000],[0.25,0.5,1000,0.5],[des/d],[disable/true]]",
			"doubletouch:[[0],[0.25,0.5,1000,0.5],[0.25,0.5,1100,0.5],[des/d],[disable/true]]",
			"assert:Welcome[disable/true]",
			"input:%text%secret%false[disable/true]",
			"input:%variable%def%v%false[disable/true]",
			"press:66[disable/true]",
			"click_text:Login[disable/true]",
			"if:[[[0],[false],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[true],[\"true\"]]]",
			"fi:[disable/true]",
			"loopstart:[[[0],[3],[true],[false],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[true],[true]]]",
			"loopend:[disable/true]",
			"manual:[[\"do it\",\"done\"]]",
			"imagetouch:[[[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"]]]",
			"imagetouch:[[[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"],[[0.5,0.5,0,0.0],[0.6,0.5,50,0.0]]],[[1],[0.1,0.2],[0.3,0.4],[1280,720],[\"logo\"],[\"logo2.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"],[[0.6,0.5,0,0.0]]]]",
			"imagedoubletouch:[[[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"]]]",
			"imagelongtouch:[[[0],[3000],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[[0.5,0.5,0,0.0],[0.6,0.5,50,0.0]],[\"true\"]]]",
			"imageTrail:[[[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"],[[0.5,0.5,0,0.0],[0.6,0.5,50,0.0]]]]",
			"imageInput:[[[\"variable\"],[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"def\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"del\"],[\"user\"],[false],[true]]]",
			"imageInput:[[[\"text\"],[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"abc\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"del\"],[[0.5,0.5,0,0.0],[0.6,0.5,50,0.0]],[\"\"],[false],[true]]]",
			"imageInputVerifyCode:[[[\"imageverifycode\"],[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"t\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"del\"],[\"s\"],[\"e\"],[\"106\"],[true]]]",
			"touch:[[0],[0.25,0.5,1000,0.5],[des/d],[timeout/5000],[disable/true]]",
			"longtouch:[[0],[3000],[0.25,0.5,1000,0.5],[timeout/5000],[disable/true]]",
			"doubletouch:[[0],[0.25,0.5,1000,0.5],[0.25,0.5,1100,0.5],[timeout/5000],[disable/true]]",
			"imagetouch:[[[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"]],[[1],[0.1,0.2],[0.3,0.4],[1280,720],[\"logo\"],[\"logo2.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"],[[0.6,0.5,0,0.0],[0.7,0.5,50,0.0]]]]",
			"imagelongtouch:[[[0],[3000],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"]],[[1],[3000],[0.1,0.2],[0.3,0.4],[1280,720],[\"logo\"],[\"logo2.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[[0.6,0.5,0,0.0],[0.7,0.5,50,0.0]],[\"true\"]]]",
			"imageTrail:[[[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"]],[[1],[0.1,0.2],[0.3,0.4],[1280,720],[\"logo\"],[\"logo2.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"],[[0.6,0.5,0,0.0],[0.7,0.5,50,0.0]]]]",
			"imageInput:[[[\"text\"],[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"abc\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"del\"],[\"\"],[false],[true]],[[\"text\"],[1],[0.1,0.2],[0.3,0.4],[1280,720],[\"abc\"],[\"logo2.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"del\"],[[0.6,0.5,0,0.0],[0.7,0.5,50,0.0]],[\"\"],[false],[true]]]",
			"imageInputVerifyCode:[[[\"imageverifycode\"],[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"t\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"del\"],[\"s\"],[\"e\"],[\"106\"],[true]],[[\"imageverifycode\"],[1],[0.1,0.2],[0.3,0.4],[1280,720],[\"t\"],[\"logo2.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"del\"],[\"s\"],[\"e\"],[\"106\"],[true],[[0.6,0.5,0,0.0],[0.7,0.5,50,0.0]]]]",
			"imageassert:[[[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"],[\"false\"]],[[1],[0.1,0.2],[0.3,0.4],[1280,720],[\"logo\"],[\"logo2.png\"],[\"70,40\"],[\"80\"],[5000],[\"true\"],[\"true\"],[\"false\"]]]",
			"perf_summary_point:[[[0],[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[0.5],[0.2],[5000],[\"true\"],[\"true\"],[{\"componentDesc\":\"cd\",\"perf_start_name\":\"p1\",\"perf_name\":\"p2\"}]]]" };

	/**
	 * Each line must come back character for character. The parser and every expr() must therefore
	 * keep slot order, empty slots such as [rule/] and the prefix forms exactly as read, and a
	 * change to a default or a slot name fails here for that step.
	 */
	@Test
	public void eachStepReadFromItsOwnLineWritesThatLineAgain() {
		for (String line : LINES) {
			// If parse returns null for a line, the next call throws NullPointerException and the
			// test errors out instead of failing an assertion.
			TestAction step = TestActionParser.parse(line);
			// The line is passed as the failure message, so a failure names the step whose written
			// form changed.
			assertEquals(line, line, step.expr());
			// clone() must copy every field that expr() writes; a field that clone skips shows up
			// here even when parse and expr agree.
			assertEquals(line, step.clone().expr());
		}
	}

	@Test
	public void aLoopWithoutANodeKeepsItsCountAndStepsAreShownAndComparedByTheirLines() {
		// The loop is built with setters and has no view node, yet its expr() must still carry the
		// count so that parsing it back gives 3.
		TestActionLoop loop = new TestActionLoop();
		loop.setAction(ActionType.loopstart);
		loop.setRule(ActionRule.exist);
		loop.setNum(3);
		assertEquals(3, ((TestActionLoop) TestActionParser.parse(loop.expr())).getNum());

		// The xpath holds '/', '[', '@', ':' and '%'. The parser must read the xpath slot up to
		// its own closing bracket and not split it at these characters.
		String xpath = "//div[@style='width:50%']";
		// For an apptype of webview, show() is expected to give "web: " and the xpath, even though
		// class, id and text are empty.
		assertEquals("web: " + xpath, TestActionParser.parse("[action/drag][rule/up][clazz/][id/][xpath/" + xpath
				+ "][position/0][text/][apptype/webview][zindex/0][des/][timeout/4000][scroll/false][disable/false]").show());
		// LINES[15] is the inputverifycode line. If the parser built another class, the cast would
		// throw ClassCastException.
		TestActionInputVerifyCode code = (TestActionInputVerifyCode) TestActionParser.parse(LINES[15]);
		// isSame must hold between a step and its own clone, so clone() must keep every field that
		// isSame compares.
		assertTrue(code.isSame(code.clone()));
	}

	@Test
	public void anImageEntryWithABadRotationIsLeftOutAndShortOrEmptySlotsTakeTheirDefaults() {
		// The seven slots that follow the rotation in every entry below; both entries of each step
		// share them.
		String entry = "[0.1,0.2],[0.3,0.4],[720,1280],[\"logo\"],[\"logo.png\"],[\"70,40\"],[\"80\"]";
		// The first entry has rotation 7 and timeout 5000; the second has rotation 0 and an empty
		// timeout slot. Only the rotation-0 entry is expected to remain, so the step takes the
		// default timeout of 30000 from the empty slot rather than the dropped entry's 5000.
		CoordImageTrailTA trail = (CoordImageTrailTA) TestActionParser.parse(
				"imageTrail:[[[7]," + entry + ",[5000],[\"true\"],[\"false\"]],[[0]," + entry + ",[\"\"],[\"true\"],[\"true\"]]]");
		assertEquals(Arrays.asList(0), trail.getRotation());
		// startX is expected to hold one value, the same as the number of entries kept.
		assertEquals(1, trail.getStartX().size());
		assertEquals(30000, trail.getTimeout());
		assertTrue(trail.isDisable());

		// Both entries stop after the "del" slot, which is shorter than the imageInput lines in
		// LINES. Rotations 0 and 1 are both expected to remain, so a short entry is read with
		// defaults and is not dropped.
		CoordImageInputTA input = (CoordImageInputTA) TestActionParser.parse("imageInput:[[[\"text\"],[0]," + entry
				+ ",[5000],[\"true\"],[\"del\"]],[[\"text\"],[1]," + entry + ",[5000],[\"true\"],[\"del\"]]]");
		assertEquals(Arrays.asList(0, 1), input.getRotation());
	}
}
