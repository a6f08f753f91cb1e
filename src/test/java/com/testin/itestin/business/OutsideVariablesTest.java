/*
 * Tests for steps that take variable values from outside the device: web requests, database
 * queries and SMS verification codes. Most tests write step lines into a case through StandInRun,
 * run it, and then check the run result, the variables and the per-step results. Two tests call
 * the SQL check and the image verify-code conversion directly.
 */
package com.testin.itestin.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.coord.CoordImageInputTA;
import com.testin.itestin.business.actions.coord.CoordImageInputVerifyCode;
import com.testin.itestin.business.actions.utils.DatabaseUtils;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.actions.utils.TestActionParser;
import com.testin.itestin.business.db.DbExecuteRes;
import com.testin.itestin.business.db.DbUtils;
import com.testin.itestin.business.variable.Var;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Variables from outside the device: a web request, a database query and an SMS code.
 */
public class OutsideVariablesTest {

	/**
	 * Each test gets a fresh folder, so the case files and the copied device that StandInRun
	 * writes do not leak between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String web(String var, String type, String path, String param, String start, String end) {
		return String.format("[action/webassign][rule/webassign][varname/%s][url/http://shop.example/%s][param/%s][type/%s][start/%s][end/%s][global/false][disable/false]",
				var, path, param, type, start, end);
	}

	/**
	 * Builds one database-query step line whose vars list maps a single column of one result row
	 * to one variable.
	 */
	private static String db(String sql, String var, String column, int row) {
		return String.format("[action/dbquery][rule/none][dbtype/h2][dbname/demoshop][dbConfigId/1][sql/%s][vars/[{\"varname\":\"%s\",\"colname\":\"%s\",\"row\":%s,\"global\":false}]]",
				sql, var, column, row);
	}

	/**
	 * Builds one SMS step line that cuts the code between "code is " and ","; "more" is appended
	 * unchanged, so each caller adds its own fields.
	 */
	private static String sms(String action, String phone, String more) {
		return String.format("[action/%s][rule/text][timeout/1000][start/code is ][end/,][phone/%s][disable/false][global/false]%s", action, phone, more);
	}

	@Test
	public void aWebStepSetsItsVariableFromTheAnswerToItsGetOrPost() throws Exception {
		// The GET answer is cut between "user=" and "</p>", and the test expects "alice". The POST
		// answer is cut between "<p>" and "</p><p>user=bob", and the test expects "POST /echo".
		StandInRun run = StandInRun.run(tmp, web("account", "get", "echo", "user=alice&shop=demo", "user=", "</p>"),
				web("method", "post", "echo", "user=bob", "<p>", "</p><p>user=bob"));

		// The run content is the assertion message, so a failure shows why the case stopped.
		assertEquals(run.result.getContent(), 0, run.result.getStatus());
		assertEquals("alice", run.var("account"));
		assertEquals("POST /echo", run.var("method"));
		assertEquals(Arrays.asList("webassign PASSED", "webassign PASSED"), run.finished);
	}

	@Test
	public void aWebStepAnsweredWithAnErrorFailsWithTheAnswer() throws Exception {
		// The path "none" gets an error answer from the web server, and the step must fail with
		// that answer as its content.
		StandInRun run = StandInRun.run(tmp, web("account", "get", "none", "user=alice", "user=", "</p>"));

		// 20 is the status every test here expects from a failed case; 0 means it passed.
		assertEquals(20, run.result.getStatus());
		assertEquals("no page /none", run.result.getContent());
		assertEquals(Arrays.asList("webassign Failed"), run.finished);
	}

	@Test
	public void aDatabaseStepSetsItsVariablesFromTheRowsOrWarnsOfNone() throws Exception {
		// With accounts ordered by name, row 1 is the second row, and the test expects its balance
		// to be "120".
		StandInRun run = StandInRun.run(tmp, db("select name, balance from accounts order by name", "second", "balance", 1));
		assertEquals(run.result.getContent(), 0, run.result.getStatus());
		assertEquals("120", run.var("second"));

		// Running again overwrites the same case file, so only the query for carol runs; no row
		// matches, so the step fails with the empty-result message.
		run = StandInRun.run(tmp, db("select balance from accounts where name = 'carol'", "balance", "balance", 0));
		assertEquals(20, run.result.getStatus());
		assertEquals(ResBundleHandler.getInternationalString("database.query.return.empty.result"), run.result.getContent());

		// A null column still counts as a column, so the row map holds both name and level.
		DbExecuteRes rows = DbUtils.dbExecuteResultDeal("{\"code\":0,\"data\":{\"list\":[{\"name\":\"carol\",\"level\":null}]}}");
		assertEquals(2, rows.getList().get(0).size());
	}

	@Test
	public void theSqlCheckPutsInWholeVariablesAndRejectsWhatItDoesNotRun() {
		Hashtable<String, Var> vars = new Hashtable<String, Var>();
		vars.put("uid", new Var("uid", "7"));
		vars.put("uid2", new Var("uid2", "42"));
		// Each variable is replaced only as a whole name: $uid2 becomes 42, not the value of uid
		// followed by "2" (which would give "72").
		assertEquals("select a from t where x = 7 and y = 42",
				DatabaseUtils.checkSql("select a from t where x = $uid and y = $uid2", vars).getInfo());

		// Each pair gives a statement and the resource key whose message must start the rejection:
		// a star select, a non-select, a union, an unknown variable, and a full-width comma.
		String[][] rejected = { { "select * from t", "dbquery.sql.notallow.xin" },
				{ "delete from t", "dbquery.sql.only.select" },
				{ "select a from t union select b from u", "dbquery.sql.only.select" },
				{ "select a from t where x = $nobody", "dbquery.sql.varname.notexist" },
				{ "select a，b from t", "dbquery.unsupportchars" } };
		for (String[] sql : rejected) {
			assertFalse(sql[0], DatabaseUtils.checkSql(sql[0], vars).isSuccess());
			// The check uses startsWith because the rejection info may carry more text after the
			// resource message.
			assertTrue(sql[0], DatabaseUtils.checkSql(sql[0], vars).getInfo().startsWith(ResBundleHandler.getInternationalString(sql[1])));
		}
	}

	@Test
	public void anSmsCodeGoesToItsVariableAndIntoItsField() throws Exception {
		// The first step reads the code from the message sent by 10690000 into "code". The second
		// step has an empty phone and still types that code into the password field.
		StandInRun run = StandInRun.run(tmp, sms("VerificationCodeVariable", "10690000", "[varvalue/code]"),
				sms("inputverifycode", "", "[clazz/android.widget.EditText][id/password][position/0][apptype/native][scroll/false]"));

		assertEquals(run.result.getContent(), 0, run.result.getStatus());
		assertEquals("583921", run.var("code"));
		assertTrue(run.device.getReceived().contains("text of password is 583921"));
		assertEquals(Arrays.asList("VerificationCodeVariable PASSED", "inputverifycode PASSED"), run.finished);
	}

	@Test
	public void anSmsStepWithNoMatchingMessageFails() throws Exception {
		// No message from 10010 matches, so the step fails and its content is the action error
		// message followed by "10001".
		StandInRun run = StandInRun.run(tmp, sms("VerificationCodeVariable", "10010", "[varvalue/code]"));

		assertEquals(20, run.result.getStatus());
		assertEquals(ResBundleHandler.getInternationalString("testaction.getactionname.geterror") + "10001", run.result.getContent());
	}

	/**
	 * The image match itself needs OpenCV; this checks the image input that the verify-code step
	 * becomes.
	 */
	@Test
	public void anImageVerifyCodeStepBecomesAnImageInputOfTheCodeWithItsRecording() {
		// The parsed step is cast straight to the verify-code class, so the test also checks that
		// the "imageInputVerifyCode" prefix produces that class.
		CoordImageInputVerifyCode step = (CoordImageInputVerifyCode) TestActionParser.parse(
				"imageInputVerifyCode:[[[\"imageverifycode\"],[0],[550,20],[670,140],[720,1280],[\"\"],[\"logo.png\"],[\"70,40\"],[\"80\"],[\"5000\"],[\"true\"],[\"enter\"],[\"code is \"],[\",\"],[\"10690000\"],[false],[[0.5,0.5,0,0.5]]]]");
		// The code is passed in directly, so no SMS is read here.
		CoordImageInputTA input = StepUtils.getImageInputAction(step, "583921");

		assertEquals(ActionType.imageInput, input.getActionType());
		assertEquals("583921", input.getInputText());
		assertEquals("logo.png", input.getSmallImg());
		// The start X comes from the [550,20] entry of the parsed line, and the point list from
		// the trailing [[0.5,0.5,0,0.5]].
		assertEquals(Arrays.asList(550f), input.getStartX());
		assertEquals(0.5f, input.getPointList().get(0).get(0).getX(), 0);
		assertEquals("enter", input.getoptType());
		// The "true" entry of the line becomes the scroll flag, and "5000" becomes the timeout.
		assertTrue(input.needScroll());
		assertEquals(5000, input.getTimeout());
	}
}
