/*
 * Holds a dock's width and height and a rotation value, filled from dumpsys text by
 * updateMDockInfo. Rotation starts at -1, which that method uses as its not-found marker while it
 * tries each rotation source in turn, stopping at the first that sets a value.
 */
package com.testin.itestin.business.actions.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class MDock {

	static Logger log = Logger.getLogger(MDock.class);

	private int rotation = -1;
	private int width;
	private int height;

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	// Reads dock size and rotation from dumpsys output; rotation falls back
	// through several fields and finally to the width/height ratio.
	public void updateMDockInfo(String dumpsysInfo) {
		try {
			// Only the second coordinate pair is captured; e.g. "mDock=(0,0)-(1080,1920)" gives
			// width 1080 and height 1920. If no match is found, the previous width and height
			// stay.
			String dockPattern = ".*mDock=\\(\\d+,\\d+\\)-\\((\\d+),(\\d+)\\)";
			Pattern p = Pattern.compile(dockPattern);
			Matcher m = p.matcher(dumpsysInfo);
			if (m.find()) {
				// The pattern's groups hold the width and height.
				String w = m.group(1);
				String h = m.group(2);
				setWidth(Integer.parseInt(w));
				setHeight(Integer.parseInt(h));
			}

			// Reset first so a rotation from an earlier call cannot keep the fallbacks below from
			// running.
			setRotation(-1);
			String rotationPattern = ".*mCurrentAppOrientation=\\d+";
			p = Pattern.compile(rotationPattern);
			m = p.matcher(dumpsysInfo);
			if (m.find()) {
				String info = m.group(0).trim();
				String result[] = info.split("=");
				if (result != null && result.length > 0) {
					String r = result[result.length - 1];
					int mCurrentAppOrientation = Integer.parseInt(r);
					// App orientation 1 maps to rotation 0 and 0 maps to 1; any other value leaves
					// -1, so the next source is tried.
					if (mCurrentAppOrientation == 0
							|| mCurrentAppOrientation == 1)
						setRotation(mCurrentAppOrientation == 1 ? 0 : 1);
				}
			}

			if (getRotation() == -1) {
				Pattern mRotaionP = Pattern
						.compile(".*mCurrentRotation=(\\d)[,\\s].*");
				Matcher matcher = mRotaionP.matcher(dumpsysInfo);
				if (matcher.find()) {
					int orientation = Integer.parseInt(matcher.group(1));
					setRotation(orientation);
				}
			}

			if (getRotation() == -1) {
				Pattern mRotaionP = Pattern
						.compile(".*mRotation=(\\d)[,\\s].*");
				Matcher matcher = mRotaionP.matcher(dumpsysInfo);
				if (matcher.find()) {
					int orientation = Integer.parseInt(matcher.group(1));
					setRotation(orientation);
				}
			}

			// Last resort: taller than wide gives 0, wider than tall gives 1, and equal sizes
			// leave -1.
			if (getRotation() == -1) {
				if (getWidth() < getHeight())
					setRotation(0);
				if (getWidth() > getHeight())
					setRotation(1);
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
}
