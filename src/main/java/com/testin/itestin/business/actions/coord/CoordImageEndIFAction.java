/*
 * Marks the end of an image if-block in a coordinate script. It serializes only its action key and
 * disable flag, and it reports itself as not critical.
 */
package com.testin.itestin.business.actions.coord;

import com.testin.itestin.business.actions.TestActionFi;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

public class CoordImageEndIFAction extends TestActionFi {

    public CoordImageEndIFAction() {
        super();
    }

    public CoordImageEndIFAction(boolean isDisable) {
        setDisable(isDisable);
    }

    @Override
    public String expr() {
        // Writes "action:[disable/value]", using the action type provided by TestActionFi.
        return String.format("%s:[disable/%s]",getActionType().getAction(), isDisable());
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    @Override
    public String getActionName() {
        return ResBundleHandler.getInternationalString("coordscriptshowcontroller.scriptshowinTable.end.if");
    }

    /**
     * Returns false whatever the disable state or block contents.
     */
    @Override
    public boolean isCritical() {
        return false;
    }

}
