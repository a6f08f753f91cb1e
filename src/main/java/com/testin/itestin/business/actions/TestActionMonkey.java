/*
 * Configures a random-event run against an app package and holds what the run produced. The
 * settings are a duration in milliseconds (30000 by default), a throttle (300), a seed where -1
 * means none is given, and a package name. Screenshots, a result string and a fingerprint are
 * stored next to those settings. show() and getText() give the duration in whole seconds, and
 * expr() serializes only the settings and the disable flag.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.business.actions.utils.ResBundleHandler;

import java.util.ArrayList;
import java.util.List;

public class TestActionMonkey extends TestAction {
	private int time=30*1000;
	private int throttle=300;
	/**
	 * Stays -1 until a seed is set, and expr() then writes an empty seed field.
	 */
	private int seed=-1;
	private String pkgName="";
	private boolean start;
	private List<String> images = new ArrayList<String>();
	private String monkeyResult;
	private String fingerPrint;
	public String getFingerPrint() {
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}

	
	public String getMonkeyResult() {
		return monkeyResult;
	}

	public void setMonkeyResult(String monkeyResult) {
		this.monkeyResult = monkeyResult;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getThrottle() {
		return throttle;
	}

	public void setThrottle(int throttle) {
		this.throttle = throttle;
	}

	public int getSeed() {
		return seed;
	}

	public void setSeed(int seed) {
		this.seed = seed;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	@Override
	public String show() {
		// Integer division drops the fraction, so 45500 ms shows as "45" followed by the seconds
		// unit.
		return (String.valueOf(getTime() / 1000) + " " + ResBundleHandler.getInternationalString("sleep.unit.second"));

	}

	@Override
	public String getText() {
		return show();
	}

	@Override
	public String expr() {
		String str;
		str = "[action/%s][time/%s][throttle/%s][seed/%s][pkgName/%s][disable/%s]";
		// The start flag, images, result and fingerprint are not serialized, so they are not kept
		// in the expression.
		str = String.format(str, action.getAction(), getTime(), getThrottle(), (this.getSeed() == -1 ? "" : this.getSeed()),getPkgName(),isDisable());
		return str;
	}

	@Override
	public String getComponentExpr() {
		return null;
	}
	@Override
	public ActionType getActionType() {
		return ActionType.monkey;
	}

}
