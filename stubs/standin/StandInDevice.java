/*
 * Answers the program's device interfaces from the files in its folder and from a list of UI nodes
 * kept in memory. Typing, taps and key events change that list, and shell commands are matched by
 * their prefix. The two loopback servers opened in the constructor keep running until close is
 * called.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.testin.itestin.business.actions.ActionRule;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.TestActionAssert;
import com.testin.itestin.business.actions.TestActionClick;
import com.testin.itestin.business.actions.TestActionInputtext;
import com.testin.itestin.business.actions.TestActionMonkey;
import com.testin.itestin.business.actions.TestActionStartActivity;
import com.testin.itestin.business.actions.TestActionVariableAssignment;
import com.testin.itestin.business.actions.TestViewNode;
import com.testin.itestin.business.actions.coord.CoordPoint;
import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.actions.utils.MDock;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.actions.utils.TestActionParser;
import com.testin.itestin.business.entity.ApplicationInfo;
import com.testin.itestin.business.interfaces.IAppParser;
import com.testin.itestin.business.interfaces.IDeviceInfo;
import com.testin.itestin.business.interfaces.IIDeviceShell;
import com.testin.itestin.business.interfaces.IInstrumentsManger;
import com.testin.itestin.business.interfaces.IShellOutputReceiver;
import com.testin.itestin.business.interfaces.ISocketConnector;
import com.testin.itestin.business.interfaces.IViewClient;
import com.testin.itestin.business.interfaces.IViewNodeAction;
import com.testin.itestin.uiautomator.tree.UiNode;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for a device, its on-device agents and its UI-automation server; no real device is
 * driven. It plays one Android (or, with setIOS, iOS) phone whose state comes from files in its
 * folder:
 * <ul>
 * <li>screen.png: what takeScreenShot returns, and the screen's size;</li>
 * <li>nodes.json: the UI nodes, a JSON array of {"class","id","text","bounds"[,"editable"]};</li>
 * <li>sms.txt: the SMS inbox, one message a line, "number: text";</li>
 * <li>app.json: the app's information, the JSON of an ApplicationInfo;</li>
 * <li>crash.txt, if there: the stack trace the app throws at the first event a monkey run sends.</li>
 * </ul>
 * It records and prints every command it gets and answers from that state: element steps find
 * their node or not, typing changes the focused field, monkey scripts replay their taps, a monkey
 * run sends random taps until its count, a kill or a crash, and ps lists it while it runs. The
 * SMS agent and the UI-automation server answer on ports of 127.0.0.1.
 */
public class StandInDevice implements IDeviceInfo, IIDeviceShell, IViewClient, ISocketConnector,
		IInstrumentsManger, IAppParser {

	private final File folder;
	private final BufferedImage screen;
	private final List<UiNode> nodes = new ArrayList<UiNode>();
	private final List<String> received = new ArrayList<String>();
	private final Map<String, String> files = new HashMap<String, String>();
	private UiNode focused;
	private MDock dock;
	private boolean ios;
	private volatile int monkeyPid;
	private int lastPid = 4000;
	private final ServerSocket helper;
	private final ServerSocket uiautomator;

	public StandInDevice(File folder) throws Exception {
		this.folder = folder;
		screen = ImageIO.read(new File(folder, "screen.png"));
		File nodeFile = new File(folder, "nodes.json");
		if (nodeFile.isFile()) {
			for (Object o : JSON.parseArray(FileUtils.readFileToString(nodeFile, StandardCharsets.UTF_8))) {
				UiNode node = new UiNode();
				for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
					node.addAttribute(e.getKey(), String.valueOf(e.getValue()));
				}
				nodes.add(node);
			}
		}
		helper = serve();
		uiautomator = serve();
	}

	/**
	 * Every command received, in order.
	 */
	public List<String> getReceived() {
		return received;
	}

	public void setIOS(boolean ios) {
		this.ios = ios;
	}

	public void close() throws Exception {
		helper.close();
		uiautomator.close();
	}

	private synchronized void record(String command) {
		received.add(command);
		System.out.println("[stand-in device] " + command);
	}

	private static ExeMsg msg(int status, Object content) {
		ExeMsg msg = new ExeMsg();
		msg.setStatus(status);
		msg.setContent(content);
		return msg;
	}

	// ---------------------------------------------------------------- IDeviceInfo

	public boolean isIOSDevice() {
		return ios;
	}

	public boolean isAndroidDevice() {
		return !ios;
	}

	public MDock getmDock() {
		if (dock == null) {
			dock = new MDock();
			dock.updateMDockInfo(executeShellCommand("dumpsys window displays", 5000).getContent());
		}
		return dock;
	}

	public int getDisplayHeight() {
		return screen.getHeight();
	}

	public int getScreenDpiWidth() {
		return screen.getWidth();
	}

	public int getScreenDpiHeight() {
		return screen.getHeight();
	}

	public int getMonkeyEventType() {
		return 0;
	}

	public boolean isStateOK() {
		return true;
	}

	public int getUiautomatorPort() {
		return uiautomator.getLocalPort();
	}

	public int getHelperPort() {
		return helper.getLocalPort();
	}

	public String getDeviceKey() {
		return "standin-" + folder.getName();
	}

	public BufferedImage takeScreenShot() {
		BufferedImage copy = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		copy.getGraphics().drawImage(screen, 0, 0, null);
		return copy;
	}

	// ---------------------------------------------------------------- IViewClient

	/**
	 * An element step: it finds its node or not, and acts on it.
	 */
	public ExeMsg runCommand(String command, boolean retry, int timeout) {
		record(command);
		TestAction action = TestActionParser.parse(command);
		if (action == null) {
			return msg(20, "unknown command " + command);
		}
		TestViewNode want = action instanceof IViewNodeAction ? ((IViewNodeAction) action).getViewNode() : null;
		ActionType type = action.getActionType();
		boolean byText = type != ActionType.inputtext && type != ActionType.assign;
		UiNode node = want == null ? findText(action.getText(), action.getWhichOne()) : find(want, byText);
		switch (type) {
		case assertfor:
		case ifact:
		case loopstart: {
			boolean exist = !(action instanceof TestActionAssert) || ((TestActionAssert) action).isAssertExist();
			if (action.getRule() == ActionRule.nonexist) {
				exist = false;
			}
			return (node != null) == exist ? msg(0, "") : msg(1, (exist ? "not found: " : "found: ") + action.show());
		}
		case startactivity:
			record("start " + ((TestActionStartActivity) action).getComponent());
			return msg(0, "");
		default:
			break;
		}
		if (node == null) {
			return msg(1, "not found: " + action.show());
		}
		if (type == ActionType.assign) {
			return msg(0, ((TestActionVariableAssignment) action).isNeedOCR()
					? String.format("%s,%s,%s,%s", node.getX(), node.getY(), node.getWidth(), node.getHeight())
					: Base64.getEncoder().encodeToString(text(node).getBytes(StandardCharsets.UTF_8)));
		}
		if (type == ActionType.inputtext) {
			focused = node;
			String before = ((TestActionInputtext) action).isClear() ? "" : text(node);
			node.addAttribute("text", before + action.getText());
			record("text of " + label(node) + " is " + text(node));
			return msg(0, "");
		}
		if (type == ActionType.click) {
			float fx = 0.5f, fy = 0.5f;
			if (action instanceof TestActionClick && ((TestActionClick) action).getCoordInView() != null) {
				fx = ((TestActionClick) action).getCoordInView().x;
				fy = ((TestActionClick) action).getCoordInView().y;
			}
			tap(Math.round(node.getX() + fx * node.getWidth()), Math.round(node.getY() + fy * node.getHeight()));
		}
		return msg(0, "");
	}

	private static String text(UiNode node) {
		return StringUtils.defaultString(node.getAttribute("text"));
	}

	private static String label(UiNode node) {
		return StringUtils.defaultIfEmpty(node.getAttribute("id"), node.getAttribute("class"));
	}

	private static boolean given(String value) {
		return StringUtils.isNotEmpty(value) && !"null".equals(value);
	}

	/**
	 * The node of a view node: the same class, id and (where it identifies the node) text; its
	 * position counts among the nodes that match.
	 */
	private UiNode find(TestViewNode want, boolean byText) {
		List<UiNode> found = new ArrayList<UiNode>();
		for (UiNode node : nodes) {
			if ((!given(want.getClazz()) || want.getClazz().equals(node.getAttribute("class")))
					&& (!given(want.getId()) || want.getId().equals(node.getAttribute("id")))
					&& (!byText || !given(want.getText()) || want.getText().equals(text(node)))) {
				found.add(node);
			}
		}
		int position = Math.max(want.getPosition(), 0);
		return found.size() > position ? found.get(position) : null;
	}

	/**
	 * The whichOne-th node (from 1) that shows the text.
	 */
	private UiNode findText(String text, int whichOne) {
		for (UiNode node : nodes) {
			if (given(text) && text.equals(text(node)) && --whichOne <= 0) {
				return node;
			}
		}
		return null;
	}

	private void tap(int x, int y) {
		record(String.format("tap %s,%s", x, y));
		for (UiNode node : nodes) {
			if (x >= node.getX() && x < node.getX() + node.getWidth() && y >= node.getY()
					&& y < node.getY() + node.getHeight()) {
				if ("true".equals(node.getAttribute("editable")) || String.valueOf(node.getAttribute("class")).endsWith("EditText")) {
					focused = node;
				}
			}
		}
	}

	// ---------------------------------------------------------------- IIDeviceShell

	public ExeMsg executeShellCommand(String command, int timeout) {
		return executeShellCommand(command, null, timeout);
	}

	public ExeMsg executeShellCommand(String command, IShellOutputReceiver rec, int timeout) {
		record(command);
		String[] args = command.trim().split(" ", 3);
		if (command.startsWith("input keyevent ")) {
			return key(args[2].trim());
		}
		if (command.startsWith("input text ")) {
			type(command.substring("input text ".length()));
			return msg(0, "");
		}
		if (command.startsWith("monkey -f ")) {
			replay(files.get(args[2].split(" ")[0]));
			return msg(0, "");
		}
		if (command.startsWith("monkey -p ")) {
			return monkey(Arrays.asList(command.trim().split("\\s+")), rec, timeout);
		}
		if (command.trim().equals("ps")) {
			return msg(0, "USER      PID   PPID  NAME\r\nroot      1     0     /init\r\nroot      90    1     zygote\r\n"
					+ (monkeyPid == 0 ? "" : "shell     " + monkeyPid + "  1     com.android.commands.monkey\r\n"));
		}
		if (command.startsWith("kill -9 ")) {
			boolean running = args[2].trim().equals(String.valueOf(monkeyPid));
			monkeyPid = running ? 0 : monkeyPid;
			return running ? msg(0, "") : msg(1, "kill: " + args[2] + ": No such process");
		}
		if (command.startsWith("dumpsys window")) {
			return msg(0, String.format("  mDock=(0,0)-(%s,%s)%n  mCurrentRotation=0 %n", screen.getWidth(), screen.getHeight()));
		}
		return msg(0, "");
	}

	private ExeMsg key(String code) {
		if ("-1".equals(code)) {
			if (focused != null) {
				focused.addAttribute("text", "");
			}
		} else if (StringUtils.isNumeric(code) && Integer.parseInt(code) >= 256) {
			type(String.valueOf((char) (Integer.parseInt(code) - 256)));
		} else {
			record("key " + code);
		}
		return msg(0, "");
	}

	private void type(String text) {
		if (focused == null) {
			record("no field has the focus for " + text);
			return;
		}
		focused.addAttribute("text", text(focused) + text);
		record("text of " + label(focused) + " is " + text(focused));
	}

	private static final Pattern EVENT = Pattern.compile("DispatchPointer\\(\\d+,\\d+,(\\d),(-?\\d+),(-?\\d+),|UserWait\\((\\d+)\\)");

	/**
	 * Plays a monkey script's gestures: a tap, a long press (held 500 ms or more) or a swipe.
	 */
	private void replay(String script) {
		Matcher m = EVENT.matcher(StringUtils.defaultString(script));
		int downX = 0, downY = 0;
		long held = 0;
		while (m.find()) {
			if (m.group(4) != null) {
				held += Long.parseLong(m.group(4));
				continue;
			}
			int action = Integer.parseInt(m.group(1));
			int x = Integer.parseInt(m.group(2));
			int y = Integer.parseInt(m.group(3));
			if (action == 0) {
				downX = x;
				downY = y;
				held = 0;
			} else if (action == 1) {
				if (Math.abs(x - downX) > 10 || Math.abs(y - downY) > 10) {
					record(String.format("swipe %s,%s -> %s,%s", downX, downY, x, y));
				} else if (held >= 500) {
					record(String.format("long press %s,%s for %s ms", x, y, held));
				} else {
					tap(x, y);
				}
			}
		}
	}

	/**
	 * A monkey run, "monkey -p pkg --throttle t [-s seed] -v count": a random tap every t ms, printed
	 * as monkey prints it, to the receiver when there is one; it ends at its count, at a kill -9 of
	 * its pid, at the app's crash (crash.txt) or at the timeout, which fails the command.
	 */
	private ExeMsg monkey(List<String> args, IShellOutputReceiver rec, int timeout) {
		long seed = args.contains("-s") ? Long.parseLong(args.get(args.indexOf("-s") + 1)) : System.nanoTime();
		long count = Long.parseLong(args.get(args.size() - 1));
		String pkg = args.get(args.indexOf("-p") + 1);
		int pid;
		synchronized (this) {
			pid = monkeyPid = ++lastPid;
		}
		Random random = new Random(seed);
		StringBuilder out = new StringBuilder();
		long start = System.currentTimeMillis();
		long n = 0;
		print(out, rec, String.format(":Monkey: seed=%s count=%s%n:AllowPackage: %s%n", seed, count, pkg));
		try {
			while (n < count && monkeyPid == pid) {
				if (System.currentTimeMillis() - start > timeout) {
					return msg(20, "timeout: " + StringUtils.join(args, " "));
				}
				int x = random.nextInt(screen.getWidth()), y = random.nextInt(screen.getHeight());
				print(out, rec, String.format(":Sending Touch (ACTION_DOWN): 0:(%s.0,%s.0)%n:Sending Touch (ACTION_UP): 0:(%s.0,%s.0)%n", x, y, x, y));
				n++;
				File crash = new File(folder, "crash.txt");
				if (crash.isFile()) {
					String trace = FileUtils.readFileToString(crash, StandardCharsets.UTF_8).trim();
					print(out, rec, String.format("// CRASH: %s (pid %s)%n// Long Msg: %s%n// %s%n** Monkey aborted due to error.%n"
							+ "Events injected: %s%n** System appears to have crashed at event %s of %s using seed %s%n", pkg, pid + 1,
							trace.split("\n")[0], trace.replace("\n", String.format("%n// ")), n, n, count, seed));
					return msg(0, rec == null ? out : "");
				}
				StepUtils.sleep(Long.parseLong(args.get(args.indexOf("--throttle") + 1)));
			}
			if (n == count) {
				print(out, rec, String.format("Events injected: %s%n// Monkey finished%n", n));
			}
			return msg(0, rec == null ? out : "");
		} catch (Exception e) {
			return msg(20, e.getMessage());
		} finally {
			monkeyPid = monkeyPid == pid ? 0 : monkeyPid;
			if (rec != null) {
				rec.flush();
			}
		}
	}

	private static void print(StringBuilder out, IShellOutputReceiver rec, String text) {
		out.append(text);
		if (rec != null) {
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			rec.addOutput(bytes, 0, bytes.length);
		}
	}

	public int getRotation() {
		return 0;
	}

	public ExeMsg push(String localFilePath, String destinationPath, int timeout) {
		record("push " + localFilePath + " " + destinationPath);
		try {
			files.put(destinationPath, FileUtils.readFileToString(new File(localFilePath), StandardCharsets.UTF_8));
			return msg(0, "");
		} catch (Exception e) {
			return msg(20, e.getMessage());
		}
	}

	public ExeMsg pull(String remoteFilePath, String localFilePath, int timeout) {
		record("pull " + remoteFilePath);
		return msg(20, "no such file " + remoteFilePath);
	}

	public boolean isAdbScreenRecord() {
		return false;
	}

	// ---------------------------------------------------------------- ISocketConnector

	/**
	 * The SMS agent at host:port: readsms answers with the text between the left and right marks
	 * of the newest message from the number.
	 */
	public String request(String host, String params, int port, int readTimeout) {
		record("request " + host + ":" + port + " " + params);
		JSONObject ask = JSON.parseObject(params);
		JSONObject reply = new JSONObject();
		reply.put("action", "error");
		reply.put("code", 10001);
		if ("readsms".equals(ask.getString("action"))) {
			try {
				List<String> inbox = FileUtils.readLines(new File(folder, "sms.txt"), StandardCharsets.UTF_8);
				for (int i = inbox.size() - 1; i >= 0; i--) {
					int colon = inbox.get(i).indexOf(':');
					String from = inbox.get(i).substring(0, Math.max(colon, 0)).trim();
					String code = StepUtils.cut(inbox.get(i).substring(colon + 1), ask.getString("left"), ask.getString("right"));
					if ((!given(ask.getString("number")) || ask.getString("number").equals(from)) && code.length() > 0) {
						reply.put("action", "readsms");
						reply.put("code", code);
						break;
					}
				}
			} catch (Exception e) {
				reply.put("code", 10000);
			}
		}
		return reply.toJSONString();
	}

	// ---------------------------------------------------------------- IInstrumentsManger

	public ExeMsg executeIosAction(TestAction action, boolean forLaunch, boolean manifest, boolean needResult, int timeout) {
		if (action.expr() != null && action.expr().startsWith("[") && action.getActionType() != ActionType.monkey) {
			return runCommand(action.expr(), manifest, timeout);
		}
		record("ios " + (action instanceof TestActionMonkey ? "monkey " + (((TestActionMonkey) action).isStart() ? "start" : "stop") : action.expr()));
		return msg(0, "");
	}

	public ExeMsg executeImageTouchActForiOS(TestAction action, List<CoordPoint> coordPoints, int timeout) {
		record("ios " + action.getActionType().getAction() + " " + coordPoints);
		return msg(0, "");
	}

	// ---------------------------------------------------------------- IAppParser

	public ApplicationInfo parseApp() {
		try {
			return JSON.parseObject(FileUtils.readFileToString(getAppFile(), StandardCharsets.UTF_8), ApplicationInfo.class);
		} catch (Exception e) {
			return null;
		}
	}

	private File getAppFile() {
		return new File(folder, "app.json");
	}

	public String getAppPath() {
		return getAppFile().getPath();
	}

	// ---------------------------------------------------------------- the agents' ports

	/**
	 * A server on a free port of 127.0.0.1: one request line, one reply line. A JSON request goes
	 * to the SMS agent; a step goes to the UI-automation server, which answers an ExeMsg.
	 */
	private ServerSocket serve() throws Exception {
		final ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread() {
			public void run() {
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
						String reply;
						if (line.startsWith("{")) {
							reply = request("127.0.0.1", line, server.getLocalPort(), 0);
						} else {
							ExeMsg msg = runCommand(line, true, 0);
							JSONObject json = new JSONObject();
							json.put("status", msg.getStatus());
							json.put("content", msg.getContent());
							reply = json.toJSONString();
						}
						OutputStream out = s.getOutputStream();
						out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
						out.flush();
					} catch (Exception e) {
						// closed, or a broken request: the next one is served
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return server;
	}
}
