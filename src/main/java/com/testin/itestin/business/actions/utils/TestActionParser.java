/*
 * Turns one line of script text into a TestAction. Lines starting with "[" go straight to
 * TestAction.newInstance; any other line must look like "name:data", where name selects the action
 * class and data goes to its constructor, for most image-based kinds after passing through
 * parseStringToJsonArray. Lines that do not match the pattern, and unknown names, give null.
 */
package com.testin.itestin.business.actions.utils;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.ActionRule;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.TestActionManual;
import com.testin.itestin.business.actions.TestActionPerfEndPoint;
import com.testin.itestin.business.actions.TestActionPerfStartPoint;
import com.testin.itestin.business.actions.TestActionScreenshot;
import com.testin.itestin.business.actions.TestActionSleep;
import com.testin.itestin.business.actions.coord.CoordAssertTA;
import com.testin.itestin.business.actions.coord.CoordClickTextTA;
import com.testin.itestin.business.actions.coord.CoordDoubleTouchTA;
import com.testin.itestin.business.actions.coord.CoordImageAssertTA;
import com.testin.itestin.business.actions.coord.CoordImageDoubleTouchTA;
import com.testin.itestin.business.actions.coord.CoordImageEndIFAction;
import com.testin.itestin.business.actions.coord.CoordImageEndLoopAction;
import com.testin.itestin.business.actions.coord.CoordImageIFAction;
import com.testin.itestin.business.actions.coord.CoordImageInputTA;
import com.testin.itestin.business.actions.coord.CoordImageInputVerifyCode;
import com.testin.itestin.business.actions.coord.CoordImageLongTouchTA;
import com.testin.itestin.business.actions.coord.CoordImageLoopStartAction;
import com.testin.itestin.business.actions.coord.CoordImageTouchTA;
import com.testin.itestin.business.actions.coord.CoordImageTrailTA;
import com.testin.itestin.business.actions.coord.CoordInputTA;
import com.testin.itestin.business.actions.coord.CoordLongTouchTA;
import com.testin.itestin.business.actions.coord.CoordNoteTA;
import com.testin.itestin.business.actions.coord.CoordPressKeyTA;
import com.testin.itestin.business.actions.coord.CoordTouchTA;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TestActionParser {
	
	static Logger log = Logger.getLogger(TestActionParser.class);
	/**
	 * Script name for screenshots, compared as a literal rather than through ActionType.
	 */
	private static final String screen = "screen";

	public static TestAction parse(String scriptLine) {
		// Null or empty input gives null rather than an exception.
		if (StringUtils.isEmpty(scriptLine))
			return null;

		if(scriptLine.startsWith("["))
			return TestAction.newInstance(scriptLine);
		
		TestAction testAction = null;
		// The name allows only letters, digits and underscores before the first colon, and the
		// rest of the line is data; e.g. "sleep:500" gives name "sleep" and data "500".
		Pattern p = Pattern.compile("^(\\w+):(.*?)$");
		Matcher m = p.matcher(scriptLine);
		if (m.find()) {
			String action = m.group(1);
			String data = m.group(2);
			// The checks are separate ifs, not else-ifs, so every comparison runs and, if two
			// action names were equal, the later branch would decide the result.
			if (action.equals(ActionType.note.getAction()))
				testAction = new CoordNoteTA(data);
			if (action.equals(ActionType.touch.getAction()))
				testAction = new CoordTouchTA(data);
			if (action.equals(ActionType.longtouch.getAction()))
				testAction = new CoordLongTouchTA(data);
			if (action.equals(ActionType.doubletouch.getAction()))
				testAction = new CoordDoubleTouchTA(data);
			// Screenshot and sleep actions get their action type and ActionRule.none set here
			// rather than by a constructor.
			if (action.equals(screen)) {
				TestActionScreenshot tas = new TestActionScreenshot(data);
				tas.setAction(ActionType.screenshot);
				tas.setRule(ActionRule.none);
				testAction = tas;
			}
			
			if (action.equals(ActionType.assertfor.getAction())){
				testAction = new CoordAssertTA(data);
			}
			if (action.equals(ActionType.sleep.getAction())) {
				TestActionSleep sleep = new TestActionSleep();
				// Integer.parseInt throws NumberFormatException for data such as "abc", and parse
				// does not catch it.
				sleep.setSleep(Integer.parseInt(data));
				sleep.setAction(ActionType.sleep);
				sleep.setRule(ActionRule.none);
				testAction = sleep;
			}
			
			if (action.equals(ActionType.perf_start_point.getAction())) {
				TestActionPerfStartPoint pointStart = new TestActionPerfStartPoint();
				pointStart.setName(data);
				// Only the action type is set here; no rule is assigned.
				pointStart.setAction(ActionType.perf_start_point);
				testAction = pointStart;
			}

			if (action.equals(ActionType.perf_summary_point.getAction())) {
				testAction = new TestActionPerfEndPoint(
						data);
			}
			
			if (action.equals(ActionType.input.getAction()))
				testAction = new CoordInputTA(data);

			if (action.equals(ActionType.imagetouch.getAction())){
				// Data is parsed and reserialized, so text that is not a JSON array reaches the
				// constructor as "[]" after an error is logged.
				String temp=parseStringToJsonArray(data).toString();
				testAction =  new CoordImageTouchTA(temp);
				testAction.setAction(ActionType.imagetouch);
				testAction.setRule(ActionRule.imagetouch);
			}
			
			if (action.equals(ActionType.imagelongtouch.getAction())){
				String temp=parseStringToJsonArray(data).toString();
				testAction =  new CoordImageLongTouchTA(temp);
				testAction.setAction(ActionType.imagelongtouch);
				testAction.setRule(ActionRule.imagelongtouch);
			}
			
			if (action.equals(ActionType.imagedoubletouch.getAction())){
				String temp=parseStringToJsonArray(data).toString();
				testAction =  new CoordImageDoubleTouchTA(temp);
				testAction.setAction(ActionType.imagedoubletouch);
				testAction.setRule(ActionRule.imagedoubletouch);
			}
			
			if (action.equals(ActionType.imageInput.getAction())){
				String temp=parseStringToJsonArray(data).toString();
				testAction =  new CoordImageInputTA(temp);
				testAction.setAction(ActionType.imageInput);
				testAction.setRule(ActionRule.imageInput);
			}
			
			if (action.equals(ActionType.imageInputVerifyCode.getAction())){
				String temp=parseStringToJsonArray(data).toString();
				testAction =  new CoordImageInputVerifyCode(temp);
				testAction.setAction(ActionType.imageInputVerifyCode);
				testAction.setRule(ActionRule.imageverifycode);
			}

			if(action.equals(ActionType.imageassert.getAction())){
				String temp=parseStringToJsonArray(data).toString();
				testAction=new CoordImageAssertTA(temp);
				// The rule depends on the constructed action: isExist true gives imageassert,
				// false gives imageassert_notexist.
				boolean isAssertExist=((CoordImageAssertTA)testAction).isExist();
				testAction.setAction(ActionType.imageassert);
				testAction.setRule(isAssertExist?ActionRule.imageassert:ActionRule.imageassert_notexist);
			}		
			if (action.equals(ActionType.press.getAction()))
				testAction = new CoordPressKeyTA(data);
			if(action.equals(ActionType.ifact.getAction())){
				String temp=parseStringToJsonArray(data).toString();
				testAction=new CoordImageIFAction(temp);
			}			
			if (action.equals(ActionType.fiact.getAction())){
				// End markers read only a disable flag from key-value data; a missing key defaults
				// to "false", and Boolean.valueOf gives true only for "true" in any case.
				HashMap<String,String> temp=StepUtils.parseExpr(data);
				String disable = temp.containsKey("disable")?temp.get("disable"):"false";
				testAction=new CoordImageEndIFAction(Boolean.valueOf(disable));
			 }
			if(action.equals(ActionType.loopstart.getAction())  ){
				String temp=parseStringToJsonArray(data).toString();
				testAction=new    CoordImageLoopStartAction(temp);
				testAction.setAction(ActionType.loopstart);
				testAction.setRule(ActionRule.imageloopstart);
			}		
			if (action.equals(ActionType.loopend.getAction())){
				HashMap<String,String> temp=StepUtils.parseExpr(data);
				String disable=temp.containsKey("disable")?temp.get("disable"):"false";
				testAction = new CoordImageEndLoopAction(Boolean.valueOf(disable));	
		    }
			
			if (action.equals(ActionType.manual.getAction()))
				testAction = new TestActionManual(parseStringToJsonArray(data));
			
			if (action.equals( ActionType.remote_click_text.getAction() ))
				testAction = new CoordClickTextTA(data);
			
			if (action.equals(ActionType.imageTrail.getAction())){
				// Trail data goes to the constructor as given, without JSON normalization.
				testAction = new CoordImageTrailTA(data);
				testAction.setAction(ActionType.imageTrail);
				testAction.setRule(ActionRule.imageTrail);
			}
		}
		return testAction;
	}

	/**
	 * Never returns null: parse errors and null results both become an empty array; e.g. "[1,2]"
	 * gives two elements, while "x" logs an error and gives [].
	 */
	public static JSONArray parseStringToJsonArray(String data) {
		JSONArray dataArray=new JSONArray();
		try{	
			dataArray=JSONArray.parseArray(data);
		}catch (Exception e) {
			log.error(e.getMessage(),e);
			// A second line labels the failure as an old-format test case.
			log.error("OLD FORMAT TESTCASE");
		}
		return dataArray == null ? new JSONArray() : dataArray;
	}
}
