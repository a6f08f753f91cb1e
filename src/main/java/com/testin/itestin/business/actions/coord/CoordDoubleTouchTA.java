/*
 * Represents a double-touch step in a coordinate script, given by a rotation and a list of points.
 * Parsing from JSON or from a string is left to CoordTouchTA. The display text, the script
 * expression and the table text are all built from the bracketed data string that getDataString
 * produces.
 */
package com.testin.itestin.business.actions.coord;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CoordDoubleTouchTA extends CoordTouchTA {

    static Logger log = Logger.getLogger(CoordDoubleTouchTA.class);

    /**
     * Sets rotation and points directly, without any parsing.
     */
    public CoordDoubleTouchTA(int rotation, ArrayList<CoordPoint> coordPointList) {
        setRotation(rotation);
        setPointList(coordPointList);
    }

    public CoordDoubleTouchTA(JSONArray data) {
        super(data);
    }

    public CoordDoubleTouchTA(String data) {
        super(data);
    }

    @Override
    public String show() {
        return getDataString();
    }

    @Override
    public String getText() {
        // Table text puts the localized action name in front of the data string, while expr uses
        // the action key.
        return String.format("%s:%s", getActionName(), getDataString());
    }

    @Override
    public String expr() {
        return String.format("%s:%s", getAction(), getDataString());
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    /**
     * Order is rotation, points, optional description, a timeout other than the default 30000,
     * then the disable flag. For example,
     * rotation 1 with two points and no description gives "[[1],p1,p2,[disable/false]]", where
     * each point prints through its toString.
     */
    @Override
    protected String getDataString() {
        String dataString = String.format("[%s]", getRotation());
        // Points come from the inherited pointList, in list order.
        for (Object point : pointList) {
            dataString = String.format("%s,%s", dataString, point);
        }
        if(getDescribe() != null) {
            dataString = String.format("%s,[des/%s]", dataString, getDescribe());
        }
        if (getTimeout() != 30000) {
            dataString = String.format("%s,[timeout/%s]", dataString, getTimeout());
        }
        // The disable flag is always written, and always last, before the outer brackets close.
        dataString = String.format("%s,[disable/%s]", dataString, isDisable());
        return String.format("[%s]", dataString);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.doubletouch;
    }

    @Override
    public String getActionName() {
        return ResBundleHandler.getInternationalString("coordscriptshowcontroller.scriptshowinTable.doubletouch");
    }

    @Override
    public String getAction() {
        return ActionType.doubletouch.getAction();
    }

    /**
     * Recognizes a script line by its action key followed by a colon, so "doubletouch:[...]"-style
     * lines match and a null line does not.
     */
    public static boolean isDoubleTouchAction(String scriptLine) {
        if (scriptLine == null ) {
            return false;
        }
        if (scriptLine.startsWith(ActionType.doubletouch.getAction() + ":")) {
            return true;
        }
        return false;
    }
}
