/*
 * Parses an image assertion from a JSON script line and serializes it back, adding whether the
 * image is expected to exist. A line starting "[[[" holds several image groups, while "[[" holds
 * one group. Per-group values such as rotation, coordinates, screen size and small image go into
 * lists. Scalar settings are overwritten on every iteration, so the last group parsed decides
 * them. Any parse failure is logged together with the raw JSON, and whatever was filled before it
 * is kept.
 */
package com.testin.itestin.business.actions.coord;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

import org.apache.commons.lang.StringUtils;

public class CoordImageAssertTA extends CoordImageTouchTA{
    public CoordImageAssertTA() {
        super();
    }

    public CoordImageAssertTA(String data) {
        // Input that does not start with "[[" leaves the object at its defaults.
        if (!data.startsWith("[[")){
            return;
        }
        try {
            int num = 0; //点击次数

            JSONArray dataArray = JSONArray.parseArray(data); //点击组
            JSONArray tempDataArray = null;
            // With a single group the outer array is the group itself, so index 0 is used
            // directly; with several groups each element is one group.
            if(data.startsWith("[[[")) {
                //连续点击的多组图片
                num = dataArray.size();
                tempDataArray = dataArray.getJSONArray(0);
            }else {
                num = 1;
                tempDataArray = dataArray;
            }
            for (int i = 0; i < num; i ++) {
                // Group 0 was already chosen before the loop; later groups are fetched by index.
                if(i > 0) {
                    tempDataArray = dataArray.getJSONArray(i);
                }

                Integer rotation = tempDataArray.getJSONArray(0).getInteger(0);
                // An entry whose rotation is outside 0..3 is skipped whole, so the lists stay aligned.
                if(rotation >= 0 && rotation < 4) {
                    getRotation().add(rotation);
                }else{
                    continue;
                }

                //[[r],[sx,sy],[ex,ey],[w,h],[imageName],[smallImg],[range],[sembalance],[timeout],[isScr],[disable],[isAssertExist]]
                getStartX().add(tempDataArray.getJSONArray(1).getFloatValue(0));
                getStartY().add(tempDataArray.getJSONArray(1).getFloatValue(1));
                getEndX().add(tempDataArray.getJSONArray(2).getFloatValue(0));
                getEndY().add(tempDataArray.getJSONArray(2).getFloatValue(1));
                getOriginalScreenWidth().add(tempDataArray.getJSONArray(3).getIntValue(0));
                getOriginalScreenHeight().add(tempDataArray.getJSONArray(3).getIntValue(1));
                // Image name is a single field, so with several groups the last one parsed wins.
                setImageName(tempDataArray.getJSONArray(4).getString(0));

                // Without a sixth element the small image defaults to the image name plus ".png",
                // for example "btn" gives "btn.png". Only single-group input also sets the scalar
                // smallImg.
                if(tempDataArray.size() > 5) {
                    if (num <= 1) {
                        setSmallImg(tempDataArray.getJSONArray(5).getString(0));
                        getSmallImgM().add(tempDataArray.getJSONArray(5).getString(0));
                    }else {
                        getSmallImgM().add(tempDataArray.getJSONArray(5).getString(0));
                    }
                }else {
                    if(num <= 1) {
                        setSmallImg(String.format("%s.%s", tempDataArray.getJSONArray(4).getString(0), "png"));
                        getSmallImgM().add(String.format("%s.%s", tempDataArray.getJSONArray(4).getString(0), "png"));
                    }else {
                        getSmallImgM().add(String.format("%s.%s", tempDataArray.getJSONArray(4).getString(0), "png"));
                    }
                }
                String range = "";
                String sem = "";
                String timeout = "30000";
                // The scroll default comes from the current needScroll value, not from a fixed
                // constant.
                String isScr = String.valueOf(needScroll());
                boolean disable = false;
                boolean isAssertExist = true;
                // Range and resemblance are always read as a pair, elements 6 and 7.
                if (tempDataArray.size() > 6) {
                    range = tempDataArray.getJSONArray(6).getString(0);
                    sem = tempDataArray.getJSONArray(7).getString(0);
                }
                if (tempDataArray.size() > 8) {
                    timeout = tempDataArray.getJSONArray(8).getString(0);
                    // An empty timeout falls back to 30000; any other non-numeric value makes
                    // parseInt below throw into the catch.
                    if(StringUtils.isEmpty(timeout)){
                        timeout = "30000";
                    }
                }
                if (tempDataArray.size() > 9) {
                    isScr = tempDataArray.getJSONArray(9).getString(0);
                }
                if (tempDataArray.size() > 10) {
                    disable = Boolean.valueOf(tempDataArray.getJSONArray(10).getString(0));
                }
                if (tempDataArray.size() > 11) {
                    isAssertExist = Boolean.valueOf(tempDataArray.getJSONArray(11).getString(0));
                }
                // These scalar setters run once per group, so each group replaces the previous
                // group's values.
                setRange(range);
                setSembalance(sem);
                setTimeout(Integer.parseInt(timeout));
                setNeedScroll(Boolean.valueOf(isScr));
                setDisable(disable);
                setExist(isAssertExist);
            }
        } catch (Exception e) {
            log.error(e.getMessage() + " JSON: " + data, e);
        }
    }

    @Override
    public ActionType getActionType() {
        return ActionType.imageassert;
    }

    @Override
    public String expr() {
        // Each group array gets the exist flag appended as a one-element string array, such as
        // ["true"], which matches the position the constructor reads as isAssertExist.
        JSONArray data = getImageData();
        for(int i = 0; i < data.size(); i++) {
            JSONArray existArray = new JSONArray();
            existArray.add(String.valueOf(isExist()));
            JSONArray array = (JSONArray) data.get(i);
            array.add(existArray);
        }
        return String.format("%s:%s", getActionType().getAction(), data.toString());
    }

    @Override
    public String getActionName() {
        String imageassertname = ResBundleHandler.getInternationalString("coordscriptshowcontoller.scriptshowinTable.takeimage.assert");
        // The exist or not-exist label appears inside full-width parentheses after the localized
        // name.
        return String.format("%s（%s）", imageassertname, isExist()?ResBundleHandler.getInternationalString("assert.exist"):ResBundleHandler.getInternationalString("assert.notexist"));
    }
}
