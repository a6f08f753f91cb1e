/*
 * Marks the end of a loop in a coordinate script. It has a fixed display string and empty table
 * text, and it serializes only its action key and disable flag.
 */
package com.testin.itestin.business.actions.coord;

import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

public class CoordImageEndLoopAction extends TestAction {

    public CoordImageEndLoopAction() {
        super();
    }

    /**
     * Only the disable flag is set; nothing else is configurable.
     */
    public CoordImageEndLoopAction(boolean isDisable) {
        setDisable(isDisable);
    }

    @Override
    public String expr() {
        // For example a disabled loop end is written as its loopend key followed by
        // ":[disable/true]".
        return String.format("%s:[disable/%s]",getActionType().getAction(), isDisable());
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    @Override
    public String getActionName() {
        return ResBundleHandler.getInternationalString("scriptshowcontroller.scriptshowinTable.end.for");
    }

    @Override
    public String show() {
        return "end loop";
    }

    /**
     * Empty table text, while show returns the fixed "end loop".
     */
    @Override
    public String getText() {
        return "";
    }

    @Override
    public ActionType getActionType() {
        return ActionType.loopend;
    }

    /**
     * Never critical, regardless of disable state.
     */
    @Override
    public boolean isCritical() {
        return false;
    }
}
