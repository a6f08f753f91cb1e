package com.testin.itestin.business.interfaces;

/**
 * Callbacks for a monkey run on a device identified by its IP: start, each output, screenshot,
 * stop with exit code, and the collected output.
 */
public interface IOnMonkey {

	/**
	 * 监听monkey开始运行的时间
	 *
	 * @param deviceIp
	 * @param command
	 */
	public void onMonkeyStart(String deviceIp, String command);

	/**
	 * 监听停止运行，以及返回的当前Activity
	 *
	 * @param deviceIp
	 * @param exitCode
	 * @param currentActitity
	 * @param output
	 */
	public void onMonkeyStop(String deviceIp, int exitCode, String currentActitity, String output);

	/**
	 * 返回截图的路径，并根据页面给出初步测试结果
	 *
	 * @param deviceIp
	 * @param rotation
	 * @param monkeyScreenPath
	 */
	public void onMonkeyScreen(String deviceIp, int rotation,
			String monkeyScreenPath);

	/**
	 * 返回一次命令运行时的输出
	 *
	 * @param deviceIp
	 * @param output
	 */
	public void onMonkeyOutput(String deviceIp, String output);

	/**
	 * 获取monkey运行输出，包括开始时间输出等，而onMonkeyOutput则是抓取每次monkey-event执行时的输出
	 *
	 * @param deviceIp
	 *            设备的ip
	 */
	public String onMonkeyGetOuput(String deviceIp);

	/**
	 * Result codes for a monkey run. Callers compare these plain ints: 0 skip, 1 pass, 2 fail.
	 */
	public static class MonkeyResCode {
		/**
		 * monkey命令运行出错，视为“跳过”
		 */
		public static final int SKIP = 0;
		/**
		 * 遇到无障碍的错误界面，视为“测试通过”
		 */
		public static final int PASS = 1;
		/**
		 * 遇到应用未响应、应用崩溃、闪退、monkey异常，视为“测试不通过”
		 */
		public static final int FAIL = 2;
	}
}
