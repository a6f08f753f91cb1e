package com.testin.itestin.uiautomator.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a screen's view tree: its place on the screen and its children.
 */
public class BasicTreeNode {

	protected int x;
	protected int y;
	protected int width;
	protected int height;
	private final List<BasicTreeNode> children = new ArrayList<BasicTreeNode>();

	/**
	 * Takes the place from bounds written as [x1,y1][x2,y2].
	 */
	public void setBounds(String bounds) {
		String[] n = bounds.replaceAll("[^0-9,\\-]+", " ").trim().split("[ ,]+");
		x = Integer.parseInt(n[0]);
		y = Integer.parseInt(n[1]);
		width = Integer.parseInt(n[2]) - x;
		height = Integer.parseInt(n[3]) - y;
	}

	public void addChild(BasicTreeNode child) {
		children.add(child);
	}

	public List<BasicTreeNode> getChildren() {
		return children;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
