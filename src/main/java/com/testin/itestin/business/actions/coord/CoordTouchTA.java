/*
 * Represents a touch step given as a screen rotation and a list of CoordPoint entries, with
 * optional describe, timeout and disable tags. The String constructor strips those tags out of the
 * script text so that the remainder parses as a JSON array. parseData then reads the rotation from
 * the first element and points from the rest; the JSONArray constructor goes straight to
 * parseData. getDataString rebuilds the same bracketed text, which expr(), getText(), show() and
 * toString() all share, so a step that is written out can be read back.
 */
package com.testin.itestin.business.actions.coord;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CoordTouchTA extends TestAction{

    static Logger log = Logger.getLogger(CoordTouchTA.class);
    /**
     * Valid values are 0 to 3; parseData leaves this at 0 when the first element holds anything
     * else.
     */
    protected int rotation = 0;
    protected ArrayList<CoordPoint> pointList = new ArrayList<>();
    private String actionName = ResBundleHandler.getInternationalString("coordscriptshowcontroller.scriptshowinTable.touch");
    private String action = ActionType.touch.getAction();

    public CoordTouchTA() {
        super();
    }

    public CoordTouchTA(int rotation, ArrayList<CoordPoint> coordPointList){
        setRotation(rotation);
        setPointList(coordPointList);
    }

    /**
     * @param data
     *        [ [rotation 0-3], [x, y, ...], ... ]
     */
    public CoordTouchTA(JSONArray data){
        if(data!=null){
            parseData(data);
        }
    }
    public CoordTouchTA(String data){
        // Text that is empty or does not open with "[" yields a step with rotation 0, no points
        // and the inherited defaults.
        if(StringUtils.isEmpty(data)||!data.startsWith("[")){
            log.warn("Data: \"" + data + "\" is not valid.");
            return;
        }
        HashMap<String,String> tags=StepUtils.parseCoordExpr(data);
        if(tags.get("des")!=null)
        {
            setDescribe(tags.get("des"));
            // Tags such as [des/x] are not JSON, so each is removed before parsing. The form with
            // a trailing comma is tried first, so a tag followed by another element takes its
            // separator with it.
            data=data.replace("[des/"+tags.get("des")+"],","");
            data=data.replace("[des/"+tags.get("des")+"]","");
        }
        if(tags.get("timeout")!=null)
        {
            // Integer.valueOf throws on a non-numeric timeout, and the exception leaves the
            // constructor.
            setTimeout(Integer.valueOf(tags.get("timeout")));
            data=data.replace("[timeout/"+tags.get("timeout")+"],","");
            data=data.replace("[timeout/"+tags.get("timeout")+"]","");
        }
        if(tags.get("disable")!=null)
        {
            setDisable(Boolean.valueOf(tags.get("disable")));
            data=data.replace("[disable/"+tags.get("disable")+"],","");
            data=data.replace("[disable/"+tags.get("disable")+"]","");
        }
        JSONArray dataArray = JSONArray.parseArray(data);
        parseData(dataArray);
    }

    private void parseData(JSONArray dataArray) {
        // The first element must be an array. A single value in range sets the rotation, while an
        // empty or longer array is ignored.
        JSONArray rotationArray = dataArray.getJSONArray(0);
        if(rotationArray.size()==1){
            int rotateValue = rotationArray.getIntValue(0);
            if(rotateValue>=0&&rotateValue<4){
                setRotation(rotateValue);
            }
        }
        for(int i=1;i< dataArray.size();i++ ){
            JSONArray pointData = dataArray.getJSONArray(i);
            // Entries with fewer than two values are skipped. Points are appended, so the list
            // keeps any earlier contents.
            if (pointData.size()>=2){
                pointList.add(new CoordPoint(pointData));
            }
        }
    }

    public String show() {
        return getDataString();
    }

    public String getText() {
        return String.format("%s:%s", getActionName(), getDataString());
    }

    public String expr() {
        return String.format("%s:%s", getAction(), getDataString());
    }

    @Override
    public String getComponentExpr() {
        return null;
    }

    protected String getDataString(){
        // Example: rotation 1, one point printing as [10,20], no description, timeout 30000 and
        // disable false give [[1],[10,20],[disable/false]].
        String dataString = String.format("[%s]",getRotation());
        for(Object point:pointList){
            dataString = String.format("%s,%s", dataString, point);
        }
        if(getDescribe()!=null)
            dataString=String.format("%s,[des/%s]", dataString,getDescribe()==null?"":getDescribe());
        // A timeout other than the default 30000 is written, so it comes back on reload.
        if(getTimeout()!=30000)
            dataString=String.format("%s,[timeout/%s]", dataString,getTimeout());
        // The disable tag is written on every call, unlike the description and timeout.
        dataString=String.format("%s,[disable/%s]", dataString,this.isDisable());
        return String.format("[%s]", dataString);
    }

    public ActionType getActionType() {
        return ActionType.touch;
    }

    public String getActionName() {
        return actionName;
    }

    public String getAction() {
        return action;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public ArrayList<CoordPoint> getPointList() {
        return pointList;
    }

    public void setPointList(ArrayList<CoordPoint> pointList) {
        // Stores the caller's list itself, so later changes to that list show in this step.
        this.pointList = pointList;
    }

    public static boolean isTouchAction(String scriptLine){
        if(scriptLine==null){
            return false;
        }else if(scriptLine.startsWith(ActionType.touch.getAction()+":")){
            return true;
        }else{
            return false;
        }
    }

    public String toString() {
        return expr();
    }
}
