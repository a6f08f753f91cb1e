/*
 * An image double-touch step: it reuses CoordImageTouchTA's parsing and serialization unchanged
 * and differs only in its action type and localized name.
 */
package com.testin.itestin.business.actions.coord;

import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

public class CoordImageDoubleTouchTA extends CoordImageTouchTA {

    public CoordImageDoubleTouchTA() {
        super();
    }

    /**
     * All parsing of the script data happens in the parent constructor.
     */
    public CoordImageDoubleTouchTA(String data) {
        super(data);
    }

    @Override
    public String getActionName() {
        return ResBundleHandler.getInternationalString("coordscriptshowcontoller.scriptshowinTable.takeimage.doubletouch");
    }

    @Override
    public ActionType getActionType() {
        return ActionType.imagedoubletouch;
    }
    
}
