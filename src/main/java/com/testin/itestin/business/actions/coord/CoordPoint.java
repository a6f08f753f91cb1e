package com.testin.itestin.business.actions.coord;

import com.alibaba.fastjson.JSONArray;

/**
 * One point of a touch: x, y, the time it was touched and the pressure, read from and written as
 * the JSON array [x, y, time, pressure]; time and pressure may be absent.
 */
public class CoordPoint {

	private float x;
	private float y;
	private long time;
	private float pressure;

	public CoordPoint() {
	}

	public CoordPoint(JSONArray data) {
		x = data.getFloatValue(0);
		y = data.getFloatValue(1);
		if (data.size() > 2) {
			time = data.getLongValue(2);
		}
		if (data.size() > 3) {
			pressure = data.getFloatValue(3);
		}
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public float getPressure() {
		return pressure;
	}

	public void setPressure(float pressure) {
		this.pressure = pressure;
	}

	public String toString() {
		return String.format("[%s,%s,%s,%s]", x, y, time, pressure);
	}
}
