/*
 * Finds and kills processes on a device through a shell interface by running ps, locating the PID
 * column from the header line, and sending kill -9 to each matching pid in turn.
 */
package com.testin.itestin.business.entity;

import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.interfaces.IIDeviceShell;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProcessBox {
	IIDeviceShell iDeviceShell;

	public ProcessBox(IIDeviceShell imp) {
		this.iDeviceShell = imp;
	}

	/**
	 * Holds the column position of the PID header; it is set when the header line is seen and
	 * reused for every later row.
	 */
	class PidInfo {
		public int index;
		public String name;
	}

	public List<String> getPids(String process) {
		List<String> pids = new ArrayList<String>();
		PidInfo pidInfo = null;
		String cmd = "ps";
		ExeMsg msg = iDeviceShell.executeShellCommand(cmd, 30000);

		if (msg.getStatus() == 0) {
			String res = msg.getContent();
			// Output is split on CRLF line endings only, and empty lines are skipped; a non-zero
			// ps status returns an empty list.
			String[] lines = res.split("\r\n");
			String[] tmp;

			for (String line : lines) {
				if (StringUtils.isEmpty(line))
					continue;

				// Runs of spaces give empty tokens, which are dropped, so index counts only real
				// columns: for "USER  PID  PPID" the PID index is 1.
				tmp = line.split(" ");
				List<String> lnstrs = new ArrayList<String>();

				int index = 0;
				for (String t : tmp) {
					if (t.length() > 0) {
						lnstrs.add(t);

						if (t.equals("PID")) {
							pidInfo = new PidInfo();
							pidInfo.index = index;
							pidInfo.name = "PID";
						}
						index++;
					}
				}

				if (pidInfo != null) {
					// The process name is matched as a substring of the whole line, and any line
					// mentioning zygote is left out.
					if (line.contains(process) && !line.contains("zygote")) {
						String pid = lnstrs.get(pidInfo.index);
						pids.add(pid);
					}
				}
			}
		}
		return pids;
	}

	// 依次kill，只要有一个失败就报错
	public ExeMsg killall(String process) {
		int timeout = 10000;
		ExeMsg msg = new ExeMsg();
		List<String> pids = this.getPids(process);

		// If no pid matches, the loop never runs and the fresh ExeMsg is returned; otherwise the
		// result of the last kill attempted is returned.
		for (String pid : pids) {
			String cmd = "kill -9 " + pid;
			msg = iDeviceShell.executeShellCommand(cmd, timeout);
			if (msg.getStatus() != 0) {
				break;
			}

		}
		return msg;
	}
}
