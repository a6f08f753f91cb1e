package com.testin.itestin.business.actions.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.testin.itestin.business.TestCase;
import com.testin.itestin.business.TestCaseExecutor;
import com.testin.itestin.business.actions.ActionRule;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.CoordInView;
import com.testin.itestin.business.actions.RemoteActionDrag;
import com.testin.itestin.business.actions.RemoteActionTouch;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.TestActionClick;
import com.testin.itestin.business.actions.TestActionFi;
import com.testin.itestin.business.actions.TestActionInputtext;
import com.testin.itestin.business.actions.TestActionMonkey;
import com.testin.itestin.business.actions.TestActionWebAssignment;
import com.testin.itestin.business.actions.TestViewNode;
import com.testin.itestin.business.actions.coord.CoordImageInputTA;
import com.testin.itestin.business.actions.coord.CoordImageInputVerifyCode;
import com.testin.itestin.business.actions.coord.CoordImageTouchTA;
import com.testin.itestin.business.actions.coord.CoordInputTA;
import com.testin.itestin.business.actions.coord.CoordPoint;
import com.testin.itestin.business.actions.coord.CoordPressKeyTA;
import com.testin.itestin.business.actions.coord.CoordTouchTA;
import com.testin.itestin.business.entity.AndroidKeyCode;
import com.testin.itestin.business.entity.Component;
import com.testin.itestin.business.entity.ComponentKey;
import com.testin.itestin.business.entity.Pair;
import com.testin.itestin.business.entity.Sequence;
import com.testin.itestin.business.http.HttpUtils;
import com.testin.itestin.business.interfaces.IViewNodeAction;
import com.testin.itestin.business.variable.ExpressionParser;
import com.testin.itestin.business.variable.ExpressionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers that the steps share: numbers, names, step text, script files and the calls to the
 * device's agents.
 */
public class StepUtils {

	private static Logger log = Logger.getLogger(StepUtils.class);

	/**
	 * A plain decimal with an optional sign: "85", "-3", "12.5"; a number with thousand signs is
	 * not.
	 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("[-+]?\\d+(\\.\\d+)?");
	}

	/**
	 * A number written with thousand signs, as a bank does: "15,382,758.00".
	 */
	public static boolean isBankNumber(String str) {
		return str != null && str.matches("[-+]?\\d{1,3}(,\\d{3})+(\\.\\d+)?");
	}

	public static int roundHalfUp(double value) {
		return new BigDecimal(String.valueOf(value)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
	}

	/**
	 * Waits millis ms; a wait of 0 or less returns at once.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(Math.max(millis, 0));
		} catch (InterruptedException e) {
			log.warn(e.getMessage());
		}
	}

	/**
	 * A letter or underscore, then letters, digits and underscores.
	 */
	public static boolean isValidVarName(String name) {
		return name != null && name.matches("[A-Za-z_]\\w*");
	}

	/**
	 * The names of the variables that an expression reads, each once: the operands that are
	 * neither numbers nor quoted text.
	 */
	public static Vector<String> getVariableInUseFromExpr(String expr) {
		Vector<String> vars = new Vector<String>();
		for (String token : ExpressionParser.getSubexpressions(expr)) {
			if (isValidVarName(token) && !vars.contains(token)) {
				vars.add(token);
			}
		}
		return vars;
	}

	/**
	 * Puts quotation marks round a path that holds a space, so that a command line keeps it whole.
	 */
	public static String embracePathWithQuotationMarksIfNeeded(String path) {
		if (path != null && path.contains(" ") && !path.startsWith("\"")) {
			return "\"" + path + "\"";
		}
		return path;
	}

	// ---------------------------------------------------------------- step text

	/**
	 * A tag "[key/" starts at the beginning or right after the "]" that closes the tag before.
	 */
	private static final Pattern TAG = Pattern.compile("(?:^|(?<=\\]))\\[([A-Za-z_][\\w.]*)/");

	/**
	 * "[key/value][key/value]..." into a map. The key runs to the first "/"; the value runs to
	 * the "]" before the next tag, so it may hold "/", brackets and JSON. Text that holds no tag
	 * gives an empty map.
	 */
	public static HashMap<String, String> parseExpr(String expr) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (expr == null) {
			return map;
		}
		expr = expr.trim();
		Matcher m = TAG.matcher(expr);
		String key = null;
		int valueStart = 0;
		while (m.find()) {
			if (key != null) {
				map.put(key, expr.substring(valueStart, m.start() - 1));
			}
			key = m.group(1);
			valueStart = m.end();
		}
		if (key != null) {
			int end = expr.lastIndexOf(']');
			map.put(key, end >= valueStart ? expr.substring(valueStart, end) : expr.substring(valueStart));
		}
		return map;
	}

	private static final Pattern COORD_TAG = Pattern.compile("\\[(des|timeout|disable)/(.*?)\\](?=,\\[|\\]$)");

	/**
	 * The [des/..], [timeout/..] and [disable/..] tags inside a coordinate step's JSON data, with
	 * their values as written.
	 */
	public static HashMap<String, String> parseCoordExpr(String data) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (data != null) {
			Matcher m = COORD_TAG.matcher(data.trim());
			while (m.find()) {
				map.put(m.group(1), m.group(2));
			}
		}
		return map;
	}

	/**
	 * "a,b" into a sequence of the components a and b, each without a fingerprint.
	 */
	public static Sequence parseToSequence(String names) {
		List<Pair<String, String>> components = new ArrayList<Pair<String, String>>();
		for (String name : StringUtils.split(StringUtils.trimToEmpty(names), ",")) {
			if (StringUtils.isNotBlank(name)) {
				components.add(new Pair<String, String>(name.trim(), ""));
			}
		}
		Sequence sequence = new Sequence();
		sequence.setComponents(components);
		return sequence;
	}

	/**
	 * A web step's parameters "k=v&k2=v2" into a map.
	 */
	public static HashMap<String, String> stringToMap(String params) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String pair : StringUtils.split(StringUtils.trimToEmpty(params), "&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
			} else if (StringUtils.isNotBlank(pair)) {
				map.put(pair.trim(), "");
			}
		}
		return map;
	}

	public static TestAction generateElementEndIfAction() {
		TestActionFi fi = new TestActionFi();
		fi.setAction(ActionType.fiact);
		fi.setRule(ActionRule.none);
		return fi;
	}

	/**
	 * A node's label: its text, else its id, else its short class with its position (its zindex
	 * for a game), e.g. Button(2).
	 */
	public static String getViewNodeShow(TestViewNode node) {
		if (node == null) {
			return "";
		}
		if (StringUtils.isNotEmpty(node.getText())) {
			return node.getText();
		}
		if (StringUtils.isNotEmpty(node.getId())) {
			return node.getId();
		}
		String clazz = StringUtils.defaultString(node.getClazz());
		String index = node.getIndex();
		int place = "game".equals(node.getApptype()) ? node.getZindex() : node.getPosition();
		if (place != -1) {
			index = Integer.toString(place);
		}
		return String.format("%s(%s)", clazz.substring(clazz.lastIndexOf('.') + 1), index);
	}

	/**
	 * The label of an app-information rule, such as packagename.
	 */
	public static String returnApplicationParsingTitleName(String rule) {
		return ResBundleHandler.getInternationalString("application.parsing." + rule);
	}

	/**
	 * A name that can stand in a folder name; null stays null.
	 */
	public static String getSafeName(String name) {
		return name == null ? null : replaceAllInvalidFolderChar(name);
	}

	public static String replaceAllInvalidFolderChar(String name) {
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}

	/**
	 * Base64 of UTF-8 text back to the text; anything else comes back unchanged.
	 */
	public static String decodeBase64StringOnWindowInfo(String text) {
		if (StringUtils.isEmpty(text) || text.length() % 4 != 0 || !text.matches("[A-Za-z0-9+/]+={0,2}")) {
			return text;
		}
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(Base64.getDecoder().decode(text))).toString();
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * The methods that called the caller, nearest first, for the log.
	 */
	public static String getCalleeNames() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		List<String> names = new ArrayList<String>();
		for (int i = 3; i < stack.length && i < 8; i++) {
			names.add(stack[i].getClassName().replaceAll(".*\\.", "") + "." + stack[i].getMethodName());
		}
		return StringUtils.join(names, " < ");
	}

	private static final Random random = new Random();

	public static String getRandomString(int length) {
		String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(letters.charAt(random.nextInt(letters.length())));
		}
		return sb.toString();
	}

	public static String getRandomNum(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- script files

	/**
	 * The script file of a case folder, steps/testcase.txt; absolute, or relative to the folder.
	 * Null when there is no folder.
	 */
	public static String getTestCaseFileFromFolder(String caseDir, String scriptName, boolean absolute) {
		if (caseDir == null) {
			return null;
		}
		String file = "steps" + File.separator + "testcase.txt";
		return absolute ? new File(caseDir, file).getAbsolutePath() : file;
	}

	/**
	 * Fills the case from its script file: its name and description from the case folder, its path,
	 * and one step a line.
	 * Null when the file is missing or cannot be read.
	 */
	public static TestCase getSingleTestCaseByAbsPath(String path, TestCase testCase) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			File folder = new File(path).getParentFile();
			if ("steps".equals(folder.getName())) {
				folder = folder.getParentFile();
			}
			testCase.setName(folder.getName().replaceAll("_dir$", ""));
			testCase.setScriptDes(testCase.getName());
			testCase.setCasePath(folder.getAbsolutePath());
			addLines(testCase, FileUtils.readLines(new File(path), "UTF-8"));
			return testCase;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * A zipped case: steps/testcase.txt, or steps/testcase.json (a JSON array of step lines) for
	 * the newer protocol, which wins. Entry names are GBK. An empty case when neither is there.
	 */
	public static TestCase getSingleTestCaseFromZipFile(String zipPath) throws Exception {
		TestCase testCase = new TestCase();
		ZipFile zip = new ZipFile(zipPath, "GBK");
		try {
			ZipEntry txt = null;
			ZipEntry json = null;
			Enumeration<?> entries = zip.getEntries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String name = entry.getName().toLowerCase();
				if ("steps/testcase.txt".equals(name)) {
					txt = entry;
				} else if ("steps/testcase.json".equals(name)) {
					json = entry;
				}
			}
			if (json != null) {
				String text = IOUtils.toString(zip.getInputStream(json), "UTF-8");
				addLines(testCase, JSON.parseArray(text, String.class));
			} else if (txt != null) {
				addLines(testCase, IOUtils.readLines(zip.getInputStream(txt), "UTF-8"));
			}
		} finally {
			zip.close();
		}
		return testCase;
	}

	private static void addLines(TestCase testCase, List<String> lines) {
		for (String line : lines) {
			TestAction action = TestActionParser.parse(line.trim());
			if (action != null) {
				action.setIndex(testCase.getActions().size());
				testCase.addTestAction(action, false);
			}
		}
	}

	// ---------------------------------------------------------------- step kinds

	/**
	 * Steps that the device's view client runs.
	 */
	public static boolean isActionNeedToRunOnDevice(ActionType type) {
		switch (type) {
		case click:
		case drag:
		case check:
		case inputtext:
		case assertfor:
		case assign:
		case startactivity:
		case take_picture:
		case fectchtext:
		case local_touch:
		case local_drag:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Steps that are worked out here and sent to the device as shell commands or gestures.
	 */
	public static boolean isActionNeedToRunOnPC(ActionType type) {
		switch (type) {
		case touch:
		case longtouch:
		case doubletouch:
		case press:
		case inputkey:
		case input:
		case imagetouch:
		case imagelongtouch:
		case imagedoubletouch:
		case imageassert:
		case imageTrail:
		case imageInput:
		case remote_click_text:
		case remote_key:
		case sleep:
		case manual:
			return true;
		default:
			return false;
		}
	}

	private static boolean isLogicAction(TestAction action) {
		return action.getActionType() == ActionType.ifact || action.getActionType() == ActionType.loopstart;
	}

	/**
	 * An if or loop start on an element, written in the element syntax.
	 */
	public static boolean isElementLogicAction(TestAction action) {
		return isLogicAction(action) && action.expr().startsWith("[");
	}

	/**
	 * An if or loop start on an image, written in the coordinate syntax.
	 */
	public static boolean isCoordLogicAction(TestAction action) {
		return isLogicAction(action) && !action.expr().startsWith("[");
	}

	/**
	 * Image steps whose recorded points are replayed inside the match.
	 */
	public static boolean isImageRelatedAction(ActionType type) {
		return type == ActionType.imagetouch || type == ActionType.imageTrail;
	}

	public static boolean isRemoteTypeAction(ActionType type) {
		return type == ActionType.remote_touch || type == ActionType.remote_drag || type == ActionType.remote_type;
	}

	/**
	 * Steps that change nothing on the screen get no screenshot.
	 */
	public static boolean skipShotAction(ActionType type) {
		switch (type) {
		case note:
		case sleep:
		case fiact:
		case loopend:
		case none:
		case perf_start_point:
		case assertforExpression:
		case expression_assign:
		case timeassign:
		case webassign:
		case dbquery:
		case variableDeal:
		case ctrlListener:
		case cancel_ctrlListener:
			return true;
		default:
			return false;
		}
	}

	/**
	 * An image component's expression is a JSON array of entries: "[[[0],...]]".
	 */
	public static boolean isImageExpr(String expr) {
		return expr != null && expr.trim().startsWith("[[[");
	}

	// ---------------------------------------------------------------- step building

	public static TestAction makeImageTouchAction(String expr) {
		CoordImageTouchTA touch = new CoordImageTouchTA(expr);
		touch.setAction(ActionType.imagetouch);
		touch.setRule(ActionRule.imagetouch);
		return touch;
	}

	/**
	 * A remote touch, drag or type step as the coordinate step that the device runs.
	 */
	public static TestAction constructCoordTypeActionByType(TestAction action) {
		if (action.getActionType() == ActionType.remote_type) {
			CoordInputTA input = new CoordInputTA(action.getRule(), action.getText(), action.getVariable(), true);
			input.setAction(ActionType.input);
			return input;
		}
		ArrayList<CoordPoint> points = new ArrayList<CoordPoint>();
		int rotation;
		if (action.getActionType() == ActionType.remote_drag) {
			RemoteActionDrag drag = (RemoteActionDrag) action;
			rotation = drag.getRotation();
			points.add(point(drag.getFromX(), drag.getFromY()));
			points.add(point(drag.getToX(), drag.getToY()));
		} else {
			RemoteActionTouch touch = (RemoteActionTouch) action;
			rotation = touch.getRotation();
			points.add(point(touch.getX(), touch.getY()));
			points.add(point(touch.getX(), touch.getY()));
		}
		CoordTouchTA touch = new CoordTouchTA(rotation, points);
		touch.setAction(ActionType.touch);
		touch.setDescribe(action.getDescribe());
		return touch;
	}

	private static CoordPoint point(float x, float y) {
		CoordPoint p = new CoordPoint();
		p.setX(x);
		p.setY(y);
		return p;
	}

	/**
	 * An input-verify-code step as the text input into its field; the caller sets the code.
	 */
	public static TestAction getInputAction(TestAction action) {
		TestActionInputtext input = new TestActionInputtext();
		copyElementStep(action, input, ActionType.inputtext, ActionRule.text);
		return input;
	}

	/**
	 * A text input by its field's text as the click on that field.
	 */
	public static TestAction convertTextActionToClickAction(TestAction action) {
		TestActionClick click = new TestActionClick();
		copyElementStep(action, click, ActionType.click, ActionRule.shortaction);
		click.setText(action.getText());
		click.setCoordInView(new CoordInView("0.5,0.5"));
		return click;
	}

	private static void copyElementStep(TestAction from, TestAction to, ActionType type, ActionRule rule) {
		((IViewNodeAction) to).setViewNode(((IViewNodeAction) from).getViewNode());
		to.setAction(type);
		to.setRule(rule);
		to.setApptype(from.getApptype());
		to.setTimeout(from.getTimeout());
		to.setNeedScroll(from.needScroll());
		to.setDisable(from.isDisable());
	}

	/**
	 * The image tap of an image input step.
	 */
	public static TestAction getTouchFormInput(CoordImageInputTA input) {
		CoordImageTouchTA touch = (CoordImageTouchTA) makeImageTouchAction("");
		copyImageStep(input, touch);
		return touch;
	}

	/**
	 * An image input-verify-code step as the image input that types the code, with the step's
	 * recorded image, points and flags.
	 */
	public static CoordImageInputTA getImageInputAction(CoordImageInputVerifyCode step, String code) {
		CoordImageInputTA input = new CoordImageInputTA();
		copyImageStep(step, input);
		input.setoptType(step.getoptType());
		input.setDisable(step.isDisable());
		input.setInputText(code);
		return input;
	}

	private static void copyImageStep(CoordImageTouchTA input, CoordImageTouchTA touch) {
		touch.setRotation(input.getRotation());
		touch.setStartX(input.getStartX());
		touch.setStartY(input.getStartY());
		touch.setEndX(input.getEndX());
		touch.setEndY(input.getEndY());
		touch.setOriginalScreenWidth(input.getOriginalScreenWidth());
		touch.setOriginalScreenHeight(input.getOriginalScreenHeight());
		touch.setImageName(input.getImageName());
		touch.setSmallImg(input.getSmallImg());
		touch.setSmallImgM(input.getSmallImgM());
		touch.setRange(input.getRange());
		touch.setSembalance(input.getSembalance());
		touch.setTimeout(input.getTimeout());
		touch.setNeedScroll(input.needScroll());
		touch.setPointList(input.getPointList());
		touch.setFromComponent(input.isFromComponent());
	}

	/**
	 * The typing of an image input step.
	 */
	public static TestAction getCoordinputFromImageinput(CoordImageInputTA input) {
		return new CoordInputTA(input.getActionRule(), input.getInputText(), input.getVariable(), input.isClear());
	}

	public static TestAction getEnterAction() {
		return new CoordPressKeyTA(AndroidKeyCode.KEYCODE_ENTER.getKeyCode());
	}

	public static TestAction getBackAction() {
		return new CoordPressKeyTA(AndroidKeyCode.KEYCODE_BACK.getKeyCode());
	}

	/**
	 * Which of an image step's recorded screens fits this device: the one whose template name
	 * holds the device's size, as 1080x1920; else the first.
	 */
	public static int getCurrentIndex(ArrayList<String> smallImgM, int screenHeight, int screenWidth) {
		for (int i = 0; smallImgM != null && smallImgM.size() > 1 && i < smallImgM.size(); i++) {
			if (smallImgM.get(i).contains(screenWidth + "x" + screenHeight)) {
				return i;
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- flow

	private static boolean isOpening(TestAction action, ActionType type) {
		return !action.isDisable() && action.getActionType() == type;
	}

	private static ActionType closing(ActionType type) {
		return type == ActionType.ifact ? ActionType.fiact : ActionType.loopend;
	}

	/**
	 * The loop start that the loop end at endIndex closes, nested loops honoured; -1 if none.
	 * Disabled steps never run, so they take no part.
	 */
	public static int getLoopStartIndexInActions(List<TestAction> actions, int endIndex) {
		int depth = 0;
		for (int i = endIndex - 1; i >= 0; i--) {
			if (isOpening(actions.get(i), ActionType.loopend)) {
				depth++;
			} else if (isOpening(actions.get(i), ActionType.loopstart) && depth-- == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The loop end or fi that closes the loop start or if at startIndex, nesting honoured; the
	 * list's size if none.
	 */
	public static int getEndTypeIndexInActions(List<TestAction> actions, int startIndex, ActionType type) {
		int depth = 0;
		for (int i = startIndex + 1; i < actions.size(); i++) {
			if (isOpening(actions.get(i), type)) {
				depth++;
			} else if (isOpening(actions.get(i), closing(type)) && depth-- == 0) {
				return i;
			}
		}
		return actions.size();
	}

	/**
	 * A called case runs with the caller's device, listeners, folders, components, address and
	 * call stack.
	 */
	public static TestCase cloneRunningEnvironment(TestCase inner, TestCase outer) throws Exception {
		TestCaseExecutor in = inner.getExecutor();
		TestCaseExecutor out = outer.getExecutor();
		in.setiDeviceInfo(out.getiDeviceInfo());
		in.setiDeviceShell(out.getiDeviceShell());
		in.setiViewClient(out.getiViewClient());
		in.setSocketConnector(out.getSocketConnector());
		in.setAppParser(out.getAppParser());
		in.setInstrumentsManger(out.getInstrumentsManger());
		in.setPerfListener(out.getPerfListener());
		in.setOnMonkey(out.getOnMonkey());
		in.setCompoentInterface(out.getCompoentInterface());
		in.setComponents(out.getComponents());
		in.setProjectId(out.getProjectId());
		in.setPublicComponentImgDir(out.getPublicComponentImgDir());
		in.setSavedImgDir(out.getSavedImgDir());
		in.setNeedReport(out.isNeedReport());
		in.setRunOnPro(out.isRunOnPro());
		in.setIpAddress(out.getIpAddress());
		in.setStackLogMap(new HashMap<String, String>(out.getStackLogMap()));
		in.setExecutionListeners(new ArrayList<>(out.getExecutionListeners()));
		return inner;
	}

	// ---------------------------------------------------------------- values

	/**
	 * The part between start and end; an empty start means from the beginning and an empty end
	 * to the end. Empty when a mark is not found.
	 */
	public static String cut(String value, String start, String end) {
		if (value == null) {
			return "";
		}
		int from = 0;
		if (StringUtils.isNotEmpty(start)) {
			from = value.indexOf(start);
			if (from < 0) {
				return "";
			}
			from += start.length();
		}
		int to = StringUtils.isEmpty(end) ? value.length() : value.indexOf(end, from);
		return to < 0 ? "" : value.substring(from, to);
	}

	/**
	 * The value in reverse order.
	 */
	public static String turnToControlOrder(String value) {
		return StringUtils.reverse(StringUtils.defaultString(value));
	}

	public static String leftOnlyNumbers(String value) {
		return StringUtils.defaultString(value).replaceAll("[^0-9]", "");
	}

	public static String deleteThousandSign(String value) {
		return ExpressionUtil.removeThousandSeparator(StringUtils.defaultString(value));
	}

	/**
	 * Every match of the regex replaced by the replacement.
	 */
	public static String regx(String value, String regx, String replacement) {
		return StringUtils.defaultString(value).replaceAll(regx, StringUtils.defaultString(replacement));
	}

	// ---------------------------------------------------------------- outside calls

	/**
	 * Sends the step's GET or POST and sets its value to the answer's text between start and end.
	 */
	public static ExeMsg runWebAssignAction(TestActionWebAssignment action, HashMap<String, String> params) {
		ExeMsg msg = "post".equalsIgnoreCase(action.getType()) ? HttpUtils.postMethod(action.getUrl(), params)
				: HttpUtils.getMethod(action.getUrl(), params);
		if (msg.getStatus() == 0) {
			action.setVarValue(cut(msg.getContent(), action.getStart(), action.getEnd()));
			msg.setContent(action.getVarValue());
		}
		return msg;
	}

	/**
	 * One line to the agent at ip:port and its one-line reply; "" when it cannot be reached.
	 */
	public static String requestAgent(String ip, String json, int port, int timeout) {
		try {
			return request(ip, port, json, timeout);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "";
		}
	}

	/**
	 * Runs the step on the device's UI-automation server: the step's text goes as one line, and
	 * the reply is the JSON of an ExeMsg.
	 */
	public static ExeMsg executeUIAutomatorAction(TestAction action, String ip, boolean runOnceOnly, int timeout, int port) {
		return uiAutomator(ip, port, action.expr(), timeout);
	}

	/**
	 * Clicks the first text on the screen that equals the text, through the UI-automation server.
	 */
	public static ExeMsg clickOnOneText(String ip, String text, int port) {
		return uiAutomator(ip, port, String.format("[action/%s][rule/%s][text/%s]", ActionType.click.getAction(),
				ActionRule.shortaction.getRule(), text), 30000);
	}

	private static ExeMsg uiAutomator(String ip, int port, String command, int timeout) {
		ExeMsg msg = new ExeMsg();
		try {
			JSONObject reply = JSON.parseObject(request(ip, port, command, timeout));
			msg.setStatus(reply.getIntValue("status"));
			msg.setContent(reply.getString("content"));
			msg.setDetail(reply.getString("detail"));
		} catch (Exception e) {
			msg.setStatus(20);
			msg.setContent(e.getMessage());
		}
		return msg;
	}

	private static String request(String ip, int port, String line, int timeout) throws Exception {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port), 5000);
			new SocketTerminator(socket, timeout + 5000).start();
			OutputStream out = socket.getOutputStream();
			out.write((line.replace("\n", " ") + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			InputStream in = socket.getInputStream();
			return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine();
		} finally {
			socket.close();
		}
	}

	/**
	 * The monkey command of an Android monkey step; it is stopped when its time is up, so its
	 * event count is open.
	 */
	public static String generateMonkeyCommand(TestActionMonkey monkey) {
		return String.format("monkey -p %s --throttle %d%s -v %d", monkey.getPkgName(), monkey.getThrottle(),
				monkey.getSeed() == -1 ? "" : " -s " + monkey.getSeed(), Integer.MAX_VALUE);
	}

	/**
	 * What an iOS monkey run does, for the listener.
	 */
	public static String generateIOSMonkeyCommand(TestActionMonkey monkey) {
		return String.format("ios monkey -p %s --throttle %d%s --time %d", monkey.getPkgName(), monkey.getThrottle(),
				monkey.getSeed() == -1 ? "" : " -s " + monkey.getSeed(), monkey.getTime());
	}

	private static final Pattern MONKEY_FAULT = Pattern.compile("^(// CRASH|// NOT RESPONDING|\\*\\* Monkey aborted|\\*\\* System appears to have crashed).*$", Pattern.MULTILINE);

	/**
	 * Status 0 for a clean monkey run. A crash, an ANR or an abort fails it: the content is the
	 * first such line and the detail the monkey's report from there on.
	 */
	public static ExeMsg analyzeMonkeyResult(String output) {
		ExeMsg msg = new ExeMsg();
		Matcher m = MONKEY_FAULT.matcher(StringUtils.defaultString(output));
		if (m.find()) {
			msg.setStatus(1);
			msg.setContent(m.group().trim());
			List<String> report = new ArrayList<String>();
			for (String line : output.substring(m.start()).split("\r?\n")) {
				if (line.startsWith("//") || line.startsWith("**")) {
					report.add(line);
				}
			}
			msg.setDetail(StringUtils.join(report, "\n"));
		}
		return msg;
	}

	/**
	 * A project's components from its info.xml: one &lt;component&gt; element each, its bean
	 * properties as attributes (name, type, expr, smallImg, fingerPrint, projectId). A component
	 * without a fingerprint gets the one that Component.generateFingerprint gives.
	 */
	public static ConcurrentHashMap<ComponentKey, Component> getAllComponents(String infoXml, String packageName) throws Exception {
		ConcurrentHashMap<ComponentKey, Component> components = new ConcurrentHashMap<ComponentKey, Component>();
		File file = new File(infoXml);
		if (!file.isFile()) {
			return components;
		}
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getElementsByTagName("component");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			Component c = new Component();
			c.setName(e.getAttribute("name"));
			c.setType(Component.Type.getType(e.getAttribute("type")));
			c.setExpr(e.getAttribute("expr"));
			c.setSmallImg(e.getAttribute("smallImg"));
			c.setProjectId(NumberUtils.toInt(e.getAttribute("projectId")));
			c.setFingerPrint(StringUtils.isNotEmpty(e.getAttribute("fingerPrint")) ? e.getAttribute("fingerPrint")
					: Component.generateFingerprint(c, file.getParent(), packageName));
			components.put(new ComponentKey(c.getFingerPrint(), c.getName(), c.getProjectId()), c);
		}
		return components;
	}
}
