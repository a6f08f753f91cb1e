/*
 * Stores a point relative to a view, as fractions of the view's width and height, for replay at
 * other resolutions.
 */
package com.testin.itestin.business.actions;

import com.testin.itestin.uiautomator.tree.BasicTreeNode;

import org.apache.log4j.Logger;

/**
 * 记录相对view的位置 用于分辨率自适应
 */
public class CoordInView {
	static Logger log = Logger.getLogger(CoordInView.class);

	BasicTreeNode node;
	public float x;
	public float y;

	/**
	 * If parsing fails, the error is logged and any coordinate not yet parsed stays 0, which
	 * toString later turns into 0.5.
	 */
	public CoordInView(String pointStr) {
		try {
			x = Float.parseFloat(pointStr.split(",")[0]);
			y = Float.parseFloat(pointStr.split(",")[1]);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
	}

	public CoordInView(int clickX, int clickY, BasicTreeNode node) {
		// Example: a click at (150,300) on a node at (100,200) sized 200x400 gives x 0.25 and y
		// 0.25.
		x = (float) (clickX - node.getX()) / node.getWidth();
		y = (float) (clickY - node.getY()) / node.getHeight();
	}

	@Override
	public String toString() {
		// Overwrites the fields, so a zero coordinate stays 0.5 after the first call.
		if (x == 0)
			x = 0.5f;
		if (y == 0)
			y = 0.5f;
		return String.format("%s,%s", x, y);
	}
	
	public static void main(String[] args) {
		String s = "abcd";
		System.out.println(s.split(",")[0]);

		float f =0;
		try {
			f = Float.parseFloat(s);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		} 
		System.out.println(f);
		System.out.println(f==0);
	}

}
