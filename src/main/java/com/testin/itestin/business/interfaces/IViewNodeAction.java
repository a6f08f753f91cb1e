/*
 * Getter and setter pair for a TestViewNode held by the implementer.
 */
package com.testin.itestin.business.interfaces;

import com.testin.itestin.business.actions.TestViewNode;

public interface IViewNodeAction {
	public TestViewNode getViewNode();

	public void setViewNode(TestViewNode viewNode);
}
