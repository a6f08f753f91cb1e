/*
 * Models a long-press step: a rotation, a hold time and a list of touch points, plus optional
 * description, timeout and disable tags. It can be built from fields, from an already parsed JSON
 * array, or from a script string whose tags are removed before the remaining JSON array is parsed.
 * getDataString() writes the same bracket form, and show(), getText() and expr() all use it.
 */
package com.testin.itestin.business.actions.coord;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CoordLongTouchTA extends CoordTouchTA {
    static Logger log = Logger.getLogger(CoordLongTouchTA.class);

    /**
     * Kept when the parsed duration is missing or not positive.
     */
    private int holdtime = 2000;

    public CoordLongTouchTA(int rotation, int touchDuration,
                            ArrayList<CoordPoint> coordPointList) {
        setRotation(rotation);
        setPointList(coordPointList);
        setHoldTime(touchDuration);
    }

    public CoordLongTouchTA(JSONArray data) {
        if (data != null) {
            parseData(data);
        }
    }

    public CoordLongTouchTA(String data) {
        if (!StringUtils.isEmpty(data) && data.startsWith("[")) {
            HashMap<String, String> tags = StepUtils.parseCoordExpr(data);
            // Each tag found is removed, first as "[tag/value]," and then bare, so the tag text
            // does not reach parseArray.
            if (tags.get("des") != null) {
                setDescribe(tags.get("des"));
                data = data.replace("[des/" + tags.get("des") + "],", "");
                data = data.replace("[des/" + tags.get("des") + "]", "");
            }
            if (tags.get("timeout") != null) {
                setTimeout(Integer.valueOf(tags.get("timeout")));
                data = data.replace("[timeout/" + tags.get("timeout") + "],", "");
                data = data.replace("[timeout/" + tags.get("timeout") + "]", "");
            }
            if (tags.get("disable") != null) {
                setDisable(Boolean.valueOf(tags.get("disable")));
                data = data.replace("[disable/" + tags.get("disable") + "],", "");
                data = data.replace("[disable/" + tags.get("disable") + "]", "");
            }
            JSONArray dataArray = JSONArray.parseArray(data);
            parseData(dataArray);
        } else {
            // Empty input, or input not starting with "[", only logs a warning; the step keeps its
            // defaults and has no points.
            log.warn("Data: \"" + data + "\" is not valid.");
        }
    }

    /**
     * Element 0 is [rotation], accepted only as a single value from 0 to 3. Element 1 is [hold],
     * taken only if it is single and positive. Every later element with at least two values
     * becomes a point. Example: [[1],[0],[10,20],[5]] gives rotation 1, hold unchanged at 2000,
     * and one point.
     */
    private void parseData(JSONArray dataArray) {
        JSONArray rotationArray = dataArray.getJSONArray(0);
        if (rotationArray.size() == 1) {
            int rotateValue = rotationArray.getIntValue(0);
            if (rotateValue >= 0 && rotateValue < 4) {
                setRotation(rotateValue);
            }
        }
        JSONArray touchDuration = dataArray.getJSONArray(1);
        if (touchDuration.size() == 1) {
            int touchDurationValue = touchDuration.getIntValue(0);
            if (touchDurationValue > 0) {
                setHoldTime(touchDurationValue);
            }
        }
        for (int i = 2; i < dataArray.size(); i++) {
            JSONArray pointData = dataArray.getJSONArray(i);
            if (pointData.size() >= 2) {
                pointList.add(new CoordPoint(pointData));
            }
        }
    }

    @Override
    public String show() {
        return getDataString();
    }

    @Override
    public String getText() {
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

    @Override
    protected String getDataString() {
        // Produces "[[rotation],[hold],point,...,[des/..],[timeout/..],[disable/..]]". With no
        // description this is, for example, "[[0],[2000],<points>,[disable/false]]"; des appears
        // only when set, and timeout only when it isn't the default 30000.
        String dataString = String.format("[%s],[%s]",getRotation(),getHoldTime());
        for (Object point : pointList) {
            dataString = String.format("%s,%s",dataString,point);
        }
        if (getDescribe() != null) {
            dataString = String.format("%s,[des/%s]", dataString, getDescribe());
        }
        if (getTimeout() != 30000) {
            dataString = String.format("%s,[timeout/%s]", dataString, getTimeout());
        }
        dataString = String.format("%s,[disable/%s]", dataString, isDisable());
        return String.format("[%s]",dataString);
    }

    @Override
    public ActionType getActionType() {
        return ActionType.longtouch;
    }

    @Override
    public String getActionName() {
        return ResBundleHandler.getInternationalString("coordscriptshowcontroller.scriptshowinTable.longtouch");
    }

    @Override
    public String getAction() {
        return ActionType.longtouch.getAction();
    }

    /**
     * True only for a non-null line that begins with the long-touch action string.
     */
    public static boolean isLongTouchAction(String scriptLine) {
        if (scriptLine == null) {
            return false;
        }
        if (scriptLine.startsWith(ActionType.longtouch.getAction())) {
            return true;
        }
        return false;
    }

    public int getHoldTime() {
        return holdtime;
    }

    public void setHoldTime(int duration) {
        holdtime = duration;
    }

}
