package com.testin.itestin.business.interfaces;

/**
 * Extends the ddmlib receiver; isCancelled ends receiving of command output.
 */
public interface IShellOutputReceiver extends
		com.android.ddmlib.IShellOutputReceiver {
	/**
	 * 判断必须中断命令的接收的条件
	 */
	public boolean isCancelled();

	/**
	 * 接收采取到的输出
	 *
	 * @param data
	 * @param offset
	 * @param length
	 */
	public void addOutput(byte[] data, int offset, int length);

	/**
	 * 释放
	 */
	public void flush();
}
