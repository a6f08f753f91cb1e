/*
 * Parses and writes a JSON description of long-touch steps on a located image. The constructor
 * accepts one entry ("[[") or a list of entries ("[[["), appending rotation, coordinates, screen
 * size, small image and points to the parent's per-entry lists. Hold time, image name, range,
 * timeout, scroll and disable are single values that the last accepted entry sets. Later slots are
 * optional and take defaults when absent. expr writes the entries back in the layout the
 * constructor reads.
 */
package com.testin.itestin.business.actions.coord;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CoordImageLongTouchTA extends CoordImageTouchTA {

	/**
	 * Used until an entry is parsed. expr leaves the hold-time slot out when this is -1.
	 */
	private int holdtime = 2000;
	
	public CoordImageLongTouchTA(){
		
	}
	
	/**
	 * Entry layout: 0 rotation, 1 hold time, 2 start x/y, 3 end x/y, 4 screen width/height, 5
	 * image name. Later fields are optional and fall back to defaults: 6 small image, 7 range, 8
	 * sembalance, 9 timeout, 10 scroll flag, 11 points (only when there are some), then disable.
	 */
	public CoordImageLongTouchTA(String data){
		// As in the other constructors, input without "[[" keeps defaults, and null throws before
		// the try.
		if(!data.startsWith("[[")){
			return;
		}
		
		try {
			int num = 0;
			JSONArray dataArray = JSONArray.parseArray(data);
			JSONArray tempDataArray = null;
			
			if(data.startsWith("[[[")){
				num = dataArray.size();
				tempDataArray = dataArray.getJSONArray(0);
			}else{
				num  = 1;
				tempDataArray = dataArray;
			}
			
			for(int i = 0; i < num; i++){
				if(i > 0){
					tempDataArray = dataArray.getJSONArray(i);
				}
				
				// Rotation is slot 0 here, since there is no rule slot. Values outside 0 to 3 skip
				// the entry with nothing appended.
				int rotation = tempDataArray.getJSONArray(0).getIntValue(0);
				if(rotation >= 0 && rotation < 4){
					getRotation().add(rotation);
				}else{
					continue;
				}
				
				// Zero or negative hold times become 2000. The field is single, so every entry is
				// written back with the last entry's value.
				int holdtime = tempDataArray.getJSONArray(1).getIntValue(0);
				if(holdtime > 0){
					setHoldtime(holdtime);
				}else{
					setHoldtime(2000);
				}
				
				getStartX().add(tempDataArray.getJSONArray(2).getFloatValue(0));
				getStartY().add(tempDataArray.getJSONArray(2).getFloatValue(1));
				getEndX().add(tempDataArray.getJSONArray(3).getFloatValue(0));
				getEndY().add(tempDataArray.getJSONArray(3).getFloatValue(1));
				getOriginalScreenWidth().add(tempDataArray.getJSONArray(4).getIntValue(0));
				getOriginalScreenHeight().add(tempDataArray.getJSONArray(4).getIntValue(1));
				setImageName(tempDataArray.getJSONArray(5).getString(0));
				String range = "";
				String sem = "";
				String timeOut = "30000";
				String isScr = "";
				boolean disable = false;
				// Without a slot 6, the image name plus ".png" is used; an image name of "login"
				// gives "login.png".
				if(tempDataArray.size() > 6){
					if(num <= 1){
						setSmallImg(tempDataArray.getJSONArray(6).getString(0));
					}else{
						getSmallImgM().add(tempDataArray.getJSONArray(6).getString(0));
					}
				}else{
					if(num <= 1){
						setSmallImg(String.format("%s.%s", tempDataArray.getJSONArray(5).getString(0), "png"));
					}else{
						getSmallImgM().add(String.format("%s.%s", tempDataArray.getJSONArray(5).getString(0), "png"));
					}
				}
				
				if(tempDataArray.size() > 7){
					range = tempDataArray.getJSONArray(7).getString(0);
					sem = tempDataArray.getJSONArray(8).getString(0);
				}
				// An empty or missing timeout becomes 30000. A non-numeric one throws at
				// Integer.valueOf and ends parsing.
				if(tempDataArray.size() > 9){
					timeOut = tempDataArray.getJSONArray(9).getString(0);
					if (StringUtils.isEmpty(timeOut)) {
						timeOut = "30000";
					}
				}
				if(tempDataArray.size() > 10){
					isScr = tempDataArray.getJSONArray(10).getString(0);
				}
				
				setRange(range);
				setSembalance(sem);
				setTimeout(Integer.valueOf(timeOut));
				// A missing scroll slot leaves isScr empty, which gives false.
				setNeedScroll(Boolean.valueOf(isScr));
				
				// The entry's points, when written, are one list at index 11; disable, when written,
				// is the last slot.
				boolean lastIsPoints = isPointsSlot(tempDataArray.getJSONArray(tempDataArray.size() - 1));
				ArrayList<CoordPoint> pl = new ArrayList<CoordPoint>();
				// Points are taken from slot 11 only when that slot passes isPointsSlot; otherwise
				// the entry gets an empty list, which keeps indices aligned for expr.
				if(tempDataArray.size() > 11 && isPointsSlot(tempDataArray.getJSONArray(11))){
					JSONArray pointJA = tempDataArray.getJSONArray(11);
					for (int j = 0; j < pointJA.size(); j++) {
						pl.add(new CoordPoint(pointJA.getJSONArray(j)));
					}
				}
				getPointList().add(pl);
				// Disable is read from the last slot when there are more than 11 slots and that
				// slot is not points. With 13 slots and points at 11, disable is slot 12; with 12
				// slots and no points, it is slot 11.
				if(tempDataArray.size() > 11 && !lastIsPoints){
					disable =Boolean.valueOf(tempDataArray.getJSONArray(tempDataArray.size() - 1).getString(0));
				}
				setDisable(disable);
			}
		
		} catch (Exception e) {
			log.error(e.getMessage() + " JSON: " + data, e);
		}
	}
	
	/**
	 * Fixed for this class, and written as the prefix by expr.
	 */
	public ActionType getActionType() {
		return ActionType.imagelongtouch;
	}
	
	public String getActionName(){
		return ResBundleHandler.getInternationalString("coordscriptshowcontoller.scriptshowinTable.takeimage.longtouch");
	}

	public int getHoldtime() {
		return holdtime;
	}

	public void setHoldtime(int holdtime) {
		this.holdtime = holdtime;
	}
	
	/**
	 * The entry layout is rotation, hold time, start, end, size, image name, small image, range,
	 * sembalance, timeout, scroll, points and disable: 13 slots, or 12 without points. This
	 * matches the constructor's reading of slot 11 and the last slot.
	 */
	public String expr() {
		JSONArray dataArray = new JSONArray();
		
		for(int i = 0; i < getRotation().size(); i++){
			JSONArray da = new JSONArray();
			JSONArray rotationArray = new JSONArray();
			JSONArray holdtimeArray = new JSONArray();
			JSONArray startPointArray = new JSONArray();
			JSONArray endPointArray = new JSONArray();
			JSONArray screenSizeArray = new JSONArray();
			JSONArray smallImgArray = new JSONArray();
			JSONArray pointArray = new JSONArray();
			
			rotationArray.add(getRotation().get(i));
		
			if(getHoldtime() != -1)
				holdtimeArray.add(getHoldtime());
			startPointArray.add(getStartX().get(i));
			startPointArray.add(getStartY().get(i));
			endPointArray.add(getEndX().get(i));
			endPointArray.add(getEndY().get(i));
			screenSizeArray.add(getOriginalScreenWidth().get(i));
			screenSizeArray.add(getOriginalScreenHeight().get(i));
			if(getRotation().size() <= 1){
				smallImgArray.add(getSmallImg());
			}else if(getSmallImgM() != null && getSmallImgM().size() > i){
				smallImgArray.add(getSmallImgM().get(i));
			}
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
			findRangeArray.add(getRange());
			unSemArray.add(getSembalance());
			imageNameArray.add(getImageName());
			timeOutArray.add(getTimeout());
			isScrollArray.add(String.valueOf(needScroll()));
			// Disable is written as a string, which the constructor turns back into a boolean with
			// Boolean.valueOf.
			isDisableArray.add(String.valueOf(isDisable()));
			da.add(rotationArray);
			if(!holdtimeArray.isEmpty())
			    da.add(holdtimeArray);
			da.add(startPointArray);
			da.add(endPointArray);
			da.add(screenSizeArray);
			da.add(imageNameArray);
			da.add(smallImgArray);
			da.add(findRangeArray);
			da.add(unSemArray);
			da.add(timeOutArray);
			da.add(isScrollArray);
			if(!pointArray.isEmpty())
				da.add(pointArray);
			
			da.add(isDisableArray);
			dataArray.add(da);
		}
		
		// The output is prefixed with the imagelongtouch action text and a colon.
		return String.format("%s:%s", getActionType().getAction(), dataArray.toString());		
	}
}
