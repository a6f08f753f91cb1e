package com.testin.itestin.business.entity;

import com.testin.itestin.business.interfaces.IShellOutputReceiver;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Receives a command's output and hands it on in whole lines; an unfinished last line waits for
 * the next output or for flush.
 */
public abstract class LinesReceiver implements IShellOutputReceiver {

	private String unfinished = "";

	public void addOutput(byte[] data, int offset, int length) {
		if (isCancelled()) {
			return;
		}
		String s;
		try {
			s = new String(data, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			s = new String(data, offset, length);
		}
		s = unfinished + s;
		ArrayList<String> lines = new ArrayList<String>();
		int start = 0;
		int end;
		while ((end = s.indexOf('\n', start)) >= 0) {
			lines.add(s.substring(start, end > start && s.charAt(end - 1) == '\r' ? end - 1 : end));
			start = end + 1;
		}
		unfinished = s.substring(start);
		if (lines.size() > 0) {
			processNewLines(lines.toArray(new String[lines.size()]));
		}
	}

	public void flush() {
		if (unfinished.length() > 0) {
			String last = unfinished;
			unfinished = "";
			processNewLines(new String[] { last });
		}
		done();
	}

	/**
	 * Called after the last line.
	 */
	public void done() {
	}

	public abstract void processNewLines(String[] lines);
}
