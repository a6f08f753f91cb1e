/*
 * Runs a TestAction on iOS with a timeout and returns an ExeMsg. One method takes launch, manifest
 * and result flags, and the other takes a list of coordinate points.
 */
package com.testin.itestin.business.interfaces;

import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.coord.CoordPoint;
import com.testin.itestin.business.actions.utils.ExeMsg;

import java.util.List;

public interface IInstrumentsManger {
	public ExeMsg executeIosAction(TestAction action, boolean forLaunch,
			boolean manifest, boolean needResult, int timeout);

	public ExeMsg executeImageTouchActForiOS(TestAction action,
			List<CoordPoint> coordPoints, int timeout);

}
