package com.testin.itestin.business.interfaces;

import com.testin.itestin.business.actions.utils.ExeMsg;

/**
 * Shell commands and file transfer on a device. Every call except getRotation and
 * isAdbScreenRecord takes a timeout and returns an ExeMsg.
 */
public interface IIDeviceShell
{
	/**
	 * 执行命令
	 * @param command
	 * @param timeout
	 * @return ExeMsg
	 */
	public ExeMsg executeShellCommand(String command, int timeout);
	
	/**
	 * 执行命令，通过rec来异步接收命令处理过程的输出
	 * @param command
	 * @param rec
	 * @param timeout
	 * @return result
	 */
	public ExeMsg executeShellCommand(String command, IShellOutputReceiver rec, int timeout);
	
	public int getRotation();
	
	/**
	 * 文件Push到手机
	 * @param localFilePath
	 * @param destinationPath
	 * @return ExeMsg
	 */
	public ExeMsg push(String localFilePath, String destinationPath, int timeout);
	
	/**
	 * 文件Pull到本地
	 * @param remoteFilePath
	 * @param localFilePath
	 * @return ExeMsg
	 *
	 */
	public ExeMsg pull(String remoteFilePath, String localFilePath, int timeout);
	
	public boolean isAdbScreenRecord();
}
