/*
 * Parses and writes an image-trail step. Each entry has a rotation, a start and end point, the
 * screen size it was recorded on, a small image and optional touch points, and the step also holds
 * shared settings. The constructor reads the JSON array form into index-aligned per-entry lists,
 * plus single values for image name, range, sembalance, timeout, scroll and disable. expr() writes
 * those lists back out in the same layout. The per-entry lists must stay the same length, because
 * expr() reads every list at index i for each stored rotation.
 */
package com.testin.itestin.business.actions.coord;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CoordImageTrailTA extends CoordImageTouchTA {
    static Logger log = Logger.getLogger(CoordImageTrailTA.class);
    /**
     * Held per instance and returned by getActionType(), so expr() prefixes its output with this
     * type's action unless setActionType replaces it.
     */
    private ActionType actionType = ActionType.imageTrail;
    /**
     * range, sembalance and imageName hold one value for the whole step. When several entries are
     * parsed, each entry overwrites them, so the last entry's values remain and expr() repeats
     * them into every entry.
     */
    private String range = "";
    private String sembalance = "";
    private String imageName = "";
    /**
     * Parallel per-entry lists: index i in each list belongs to the same entry. An entry is added
     * to all of them or, when its rotation is rejected, to none.
     */
    private ArrayList<Integer> rotation = new ArrayList<Integer>();
    private ArrayList<Float> startX = new ArrayList<Float>();
    private ArrayList<Float> startY = new ArrayList<Float>();
    private ArrayList<Float> endX = new ArrayList<Float>();
    private ArrayList<Float> endY = new ArrayList<Float>();
    private ArrayList<Integer> originalScreenWidth = new ArrayList<Integer>();
    private ArrayList<Integer> originalScreenHeight = new ArrayList<Integer>();

    public CoordImageTrailTA() {
    }

    public CoordImageTrailTA(String data) {
        // Anything not starting with "[[" is not an entry list. The object keeps empty lists and
        // default values, and nothing is logged.
        if (!data.startsWith("[[")) {
            return;
        }
        try {
            int num = 0;
            JSONArray dataArray = JSONArray.parseArray(data);
            JSONArray tempDataArray = null;
            // "[[[" holds several entries, "[[" a single one
            if (data.startsWith("[[[")) {
                // Example: "[[[0],...],[[1],...]]" gives num 2, with entries dataArray[0] and
                // dataArray[1]. "[[0],[0.1,0.2],...]" is itself one entry, so num is 1.
                num = dataArray.size();
                tempDataArray = dataArray.getJSONArray(0);
            } else {
                num = 1;
                tempDataArray = dataArray;
            }
            for (int i = 0; i < num; i++) {
                // Entry 0 was already fetched before the loop, so only later entries are fetched
                // here.
                if (i > 0) {
                    tempDataArray = dataArray.getJSONArray(i);
                }
                // Entry layout: 0 rotation, 1 start [x,y], 2 end [x,y], 3 original screen [w,h], 4
                // image name, 5 small image, 6 range, 7 sembalance, 8 timeout, 9 scroll flag, 10
                // disable, 11 the points when there are some. An older entry of 11 elements holds
                // its points at 10.
                Integer rotation = tempDataArray.getJSONArray(0).getInteger(0);
                // Only rotations 0 to 3 are accepted. A rejected entry is skipped before anything
                // else is added, which keeps the parallel lists aligned. With rotation 5 in entry
                // 1 of 2, the lists end up holding one entry.
                if (rotation >= 0 && rotation < 4) {
                    getRotation().add(rotation);
                }else{
                    continue;
                }
                getStartX().add(tempDataArray.getJSONArray(1).getFloatValue(0));
                getStartY().add(tempDataArray.getJSONArray(1).getFloatValue(1));
                getEndX().add(tempDataArray.getJSONArray(2).getFloatValue(0));
                getEndY().add(tempDataArray.getJSONArray(2).getFloatValue(1));
                getOriginalScreenWidth().add(tempDataArray.getJSONArray(3).getIntValue(0));
                getOriginalScreenHeight().add(tempDataArray.getJSONArray(3).getIntValue(1));
                setImageName(tempDataArray.getJSONArray(4).getString(0));
                // Elements 6, 7 and 9 are optional. A shorter entry leaves the value already set,
                // from an earlier entry or the default, in place.
                if (tempDataArray.size() > 9) {
                    setNeedScroll(Boolean.valueOf(tempDataArray.getJSONArray(9).getString(0)));
                }
                if (tempDataArray.size() > 6) {
                    setRange(tempDataArray.getJSONArray(6).getString(0));
                }
                if (tempDataArray.size() > 7) {
                    setSembalance(tempDataArray.getJSONArray(7).getString(0));
                }
                // Defaults to 30000 when element 8 is missing or empty. A non-numeric value makes
                // Integer.valueOf throw; the catch below logs it, and entries parsed so far stay
                // in the lists.
                String timeout = "30000";
                if (tempDataArray.size() > 8 && StringUtils.isNotEmpty(tempDataArray.getJSONArray(8).getString(0))) {
                    timeout = tempDataArray.getJSONArray(8).getString(0);
                }
                setTimeout(Integer.valueOf(timeout));
                // With one entry the small image goes into the single field; with several, each
                // entry's small image goes into the list. expr() chooses between them by how many
                // entries it holds.
                if (num <= 1) {
                    setSmallImg(tempDataArray.getJSONArray(5).getString(0));
                } else {
                    getSmallImgM().add(tempDataArray.getJSONArray(5).getString(0));
                }
                // An 11-element entry holds its points at 10 when written in the older form, else
                // its disable flag.
                boolean pointsAt10 = tempDataArray.size() == 11 && isPointsSlot(tempDataArray.getJSONArray(10));
                if (pointsAt10) {
                    JSONArray pointJA = tempDataArray.getJSONArray(10);
                    ArrayList<CoordPoint> pl = new ArrayList<CoordPoint>();
                    for (int j = 0; j < pointJA.size(); j++) {
                        pl.add(new CoordPoint(pointJA.getJSONArray(j)));
                    }
                    getPointList().add(pl);
                }
                // Reset for every entry, so only the last entry's element 10 decides. Entries with
                // fewer than 11 elements, or points at 10, leave disable false.
                boolean disable = false;
                if (tempDataArray.size() == 11 && !pointsAt10) {
                    disable = Boolean.valueOf(tempDataArray.getJSONArray(10).getString(0));
                }
                if (tempDataArray.size() == 12) {
                    disable = Boolean.valueOf(tempDataArray.getJSONArray(10).getString(0));
                    JSONArray pointJA = tempDataArray.getJSONArray(11);
                    ArrayList<CoordPoint> pl = new ArrayList<CoordPoint>();
                    for (int j = 0; j < pointJA.size(); j++) {
                        pl.add(new CoordPoint(pointJA.getJSONArray(j)));
                    }
                    getPointList().add(pl);
                }
                // An entry without a points slot gets an empty list, so list i stays entry i's.
                if (getPointList().size() < getRotation().size()) {
                    getPointList().add(new ArrayList<CoordPoint>());
                }
                setDisable(disable);
            }
        } catch (Exception e) {
            // Invalid JSON, or a missing element among 0 to 5, also ends up here. The message and
            // the full input are logged, and the exception is not rethrown.
            log.error(e.getMessage() + " JSON: " + data, e);
        }
    }

    @Override
    public String show() {
        return getImageName();
    }

    @Override
    public String getText() {
        return getImageName();
    }

    /**
     * Builds one 11-element array per stored entry in the layout the constructor reads, adding the
     * points as element 11 only when that entry has any. Single values are written into every
     * entry. The timeout goes out as a number, and scroll and disable as the strings "true" or
     * "false".
     */
    @Override
    public String expr() {
        JSONArray dataArray = new JSONArray();
        for (int i = 0; i < getRotation().size(); i++) {
            JSONArray da = new JSONArray();
            JSONArray rotationArray = new JSONArray();
            JSONArray startPointArray = new JSONArray();
            JSONArray endPointArray = new JSONArray();
            JSONArray screenSizeArray = new JSONArray();
            JSONArray smallImgArray = new JSONArray();
            JSONArray pointArray = new JSONArray();
            rotationArray.add(getRotation().get(i));
            startPointArray.add(getStartX().get(i));
            startPointArray.add(getStartY().get(i));
            endPointArray.add(getEndX().get(i));
            endPointArray.add(getEndY().get(i));
            screenSizeArray.add(getOriginalScreenWidth().get(i));
            screenSizeArray.add(getOriginalScreenHeight().get(i));
            // With one entry the single small image is used. With more, the list item at i is
            // used, or the slot stays empty if the list is shorter.
            if (getRotation().size() <= 1) {
                smallImgArray.add(getSmallImg());
            } else if (getSmallImgM() != null && getSmallImgM().size() > i) {
                smallImgArray.add(getSmallImgM().get(i));
            }
            // Each point becomes [x, y, time, pressure]. Once any entry has a points list,
            // pointList must hold a list for every index; the constructor's padding keeps this
            // true for parsed data.
            if (getPointList() != null && getPointList().size() > 0) {
                ArrayList<CoordPoint> pl = getPointList().get(i);
                for (int j = 0; j < pl.size(); j++) {
                    JSONArray p = new JSONArray();
                    p.add(pl.get(j).getX());
                    p.add(pl.get(j).getY());
                    p.add(pl.get(j).getTime());
                    p.add(pl.get(j).getPressure());
                    pointArray.add(p);
                }
            }
            JSONArray timeOutArray = new JSONArray();
            JSONArray isScrollArray = new JSONArray();
            JSONArray findRangeArray = new JSONArray();
            JSONArray unSemArray = new JSONArray();
            JSONArray imageNameArray = new JSONArray();
            JSONArray isDisableArray = new JSONArray();
            timeOutArray.add(getTimeout());
            isScrollArray.add(String.valueOf(needScroll()));
            findRangeArray.add(getRange());
            unSemArray.add(getSembalance());
            imageNameArray.add(getImageName());
            isDisableArray.add(String.valueOf(isDisable()));
            da.add(rotationArray);
            da.add(startPointArray);
            da.add(endPointArray);
            da.add(screenSizeArray);
            da.add(imageNameArray);
            da.add(smallImgArray);
            da.add(findRangeArray);
            da.add(unSemArray);
            da.add(timeOutArray);
            da.add(isScrollArray);
            da.add(isDisableArray);
            // An entry without points is written with 11 elements, leaving element 10 as its
            // disable flag.
            if (!pointArray.isEmpty()) {
                da.add(pointArray);
            }
            // Example, one entry with rotation 1, start 0.2,0.3, end 0.5,0.6, screen 1080x1920 and
            // no points:
            // [[1],[0.2,0.3],[0.5,0.6],[1080,1920],[name],[small],[range],[sem],[30000],["false"],["false"]].
            dataArray.add(da);
        }
        // Result is "<action>:<array>". The entries are wrapped once more, so any non-empty result
        // starts with "[[[" even for a single entry.
        return String.format("%s:%s", getActionType().getAction(), dataArray.toString());
    }

    @Override
    public String getRange() {
        return range;
    }

    @Override
    public void setRange(String range) {
        this.range = range;
    }

    @Override
    public String getSembalance() {
        return sembalance;
    }

    @Override
    public void setSembalance(String sembalance) {
        this.sembalance = sembalance;
    }

    @Override
    public String getImageName() {
        return imageName;
    }

    @Override
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public ArrayList<Integer> getRotation() {
        return rotation;
    }

    /**
     * Replacing one parallel list without replacing the others with lists of the same length
     * breaks expr(), which indexes all of them by the rotation list's positions.
     */
    @Override
    public void setRotation(ArrayList<Integer> rotation) {
        this.rotation = rotation;
    }

    @Override
    public ArrayList<Float> getStartX() {
        return startX;
    }

    @Override
    public void setStartX(ArrayList<Float> startX) {
        this.startX = startX;
    }

    @Override
    public ArrayList<Float> getStartY() {
        return startY;
    }

    @Override
    public void setStartY(ArrayList<Float> startY) {
        this.startY = startY;
    }

    @Override
    public ArrayList<Float> getEndX() {
        return endX;
    }

    @Override
    public void setEndX(ArrayList<Float> endX) {
        this.endX = endX;
    }

    @Override
    public ArrayList<Float> getEndY() {
        return endY;
    }

    @Override
    public void setEndY(ArrayList<Float> endY) {
        this.endY = endY;
    }

    @Override
    public ArrayList<Integer> getOriginalScreenWidth() {
        return originalScreenWidth;
    }

    @Override
    public void setOriginalScreenWidth(ArrayList<Integer> originalScreenWidth) {
        this.originalScreenWidth = originalScreenWidth;
    }

    @Override
    public ArrayList<Integer> getOriginalScreenHeight() {
        return originalScreenHeight;
    }

    @Override
    public void setOriginalScreenHeight(ArrayList<Integer> originalScreenHeight) {
        this.originalScreenHeight = originalScreenHeight;
    }

    @Override
    public ActionType getActionType() {
        return actionType;
    }

    /**
     * The label is looked up in the resource bundle rather than derived from the action type.
     */
    @Override
    public String getActionName() {
        return ResBundleHandler.getInternationalString("coordscriptshowcontoller.scriptshowinTable.takeimage.trail");
    }

    @Override
    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * Gives the serialized form, so logging or concatenating the step prints its expr() output.
     */
    @Override
    public String toString() {
        return expr();
    }
}
