/*
 * Holds an image-touch step as parallel per-entry lists plus shared settings, filled by parsing a
 * JSON array string. The constructor keeps only entries with rotation 0..3 and gives each kept
 * entry one value in every list, including its own point list, so index i names the same entry
 * everywhere. getImageData() writes the entries back in the slot order the constructor reads, and
 * expr() prefixes that with the action keyword. getComponentExpr() writes only the first six slots
 * of each entry, and toString() returns expr().
 */
package com.testin.itestin.business.actions.coord;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.TestAction;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CoordImageTouchTA extends TestAction{
	static Logger log = Logger.getLogger(CoordImageTouchTA.class);
	/**
	 * Defaults to imagetouch but can be replaced through setActionType, which changes the keyword
	 * expr() writes.
	 */
	private ActionType actionType = ActionType.imagetouch;
	private String range = "";
	private String sembalance = "";
	private String imageName = "";
	/**
	 * The size of this list drives every write-out loop; the other per-entry lists must be at
	 * least as long.
	 */
	private ArrayList<Integer> rotation = new ArrayList<>();
	private ArrayList<Float> startX = new ArrayList<>();
	private ArrayList<Float> startY = new ArrayList<>();
	private ArrayList<Float> endX = new ArrayList<>();
	private ArrayList<Float> endY = new ArrayList<>();
	private ArrayList<Integer> originalScreenWidth = new ArrayList<>();
	private ArrayList<Integer> originalScreenHeight = new ArrayList<>();
	/**
	 * Per-entry small image names; with one entry the single small image is stored here as well.
	 */
	private ArrayList<String> smallImgM = new ArrayList<>();
	private boolean exist = true;
	/**
	 * Holds one inner list of points per entry.
	 */
	ArrayList<ArrayList<CoordPoint>> pointList = new ArrayList<ArrayList<CoordPoint>>();
	
	public CoordImageTouchTA(){
		
	}
	
	/**
	 * Slots are: 0 rotation, 1 start, 2 end, 3 screen size, 4 image name, 5 small image, 6 range,
	 * 7 sem, 8 timeout, 9 scroll, 10 disable. With exactly 12 slots, slot 11 holds the points;
	 * an older entry of 11 slots holds them at slot 10 and no disable.
	 */
	public CoordImageTouchTA(String data){
		// Input not starting with "[[" leaves the object empty; "[[[" means a list of entries,
		// while plain "[[" is one entry.
		if(!data.startsWith("[[")){
			return;
		}
		try{
			int num = 0;
			JSONArray dataArray = JSONArray.parseArray(data);
			JSONArray tempDataArray = null;
			if(data.startsWith("[[[")){
				num = dataArray.size();
				tempDataArray = dataArray.getJSONArray(0);
			}else{
				num = 1;
				tempDataArray = dataArray;
			}
			for(int i=0;i<num;i++){
				if(i>0){
					tempDataArray = dataArray.getJSONArray(i);
				}
				// A null rotation throws on unboxing here, and the catch ends parsing.
				Integer rotation = tempDataArray.getJSONArray(0).getInteger(0);
				if(rotation >= 0 && rotation < 4){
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
				// Without a small-image slot the name is derived from the image name, e.g. "btn"
				// becomes "btn.png".
				if(tempDataArray.size() > 5){
		    		if(num <= 1){
		    			setSmallImg(tempDataArray.getJSONArray(5).getString(0));
		    			getSmallImgM().add(tempDataArray.getJSONArray(5).getString(0));
		    		}else
		    			getSmallImgM().add(tempDataArray.getJSONArray(5).getString(0));
				}else{
					if(num <= 1){
		    			setSmallImg(String.format("%s.%s", tempDataArray.getJSONArray(4).getString(0), "png"));
		    			getSmallImgM().add(String.format("%s.%s", tempDataArray.getJSONArray(4).getString(0), "png"));
		    		}else
		    			getSmallImgM().add(String.format("%s.%s", tempDataArray.getJSONArray(4).getString(0), "png"));
				}
	    		
	    		String range = "";
	    		String sem = "";
	    		String timeout = "30000";
	    		boolean disable = false;
	    		// Starts from the current scroll flag, so an entry without slot 9 keeps it.
	    		String isScr = String.valueOf(this.needScroll());
	    		// Slots 6 and 7 are read as a pair whenever slot 6 exists.
	    		if(tempDataArray.size() > 6){
		    		range =  tempDataArray.getJSONArray(6).getString(0);
		    		sem = tempDataArray.getJSONArray(7).getString(0);
	    		}
				if(tempDataArray.size() > 8){
					timeout = tempDataArray.getJSONArray(8).getString(0);
					// An empty timeout string falls back to "30000" before Integer.valueOf below.
					if(StringUtils.isEmpty(timeout)){
						timeout = "30000";
					}
				}

	    		if(tempDataArray.size() > 9){
	    			isScr = tempDataArray.getJSONArray(9).getString(0);
	    		}

				// An older entry of 11 slots holds its points, not disable, at slot 10.
				boolean pointsAt10 = tempDataArray.size() == 11 && isPointsSlot(tempDataArray.getJSONArray(10));
				// Slot 10 is read as disable only when it is not the points slot of an 11-slot
				// entry; e.g. ["true"] sets disable, while [[10,20,0,1]] is taken as points.
				if(tempDataArray.size() > 10 && !pointsAt10){
					disable = Boolean.valueOf(tempDataArray.getJSONArray(10).getString(0));
				}
				// The entry's points go into one list, the entry's own, which stays empty when
				// none were written.
				ArrayList<CoordPoint> pl = new ArrayList<>();
				// Points come from the last slot: slot 11 for 12 slots, slot 10 for an 11-slot
				// entry with points; any other size gives an empty list.
				if(tempDataArray.size() == 12 || pointsAt10){
					JSONArray pointJA = tempDataArray.getJSONArray(tempDataArray.size() - 1);
					for(int j=0;j<pointJA.size();j++){
						pl.add(new CoordPoint(pointJA.getJSONArray(j)));
					}
				}
				// Adding a list even when it is empty keeps pointList aligned with rotation.
				getPointList().add(pl);

	    		this.setRange(range);
	    		this.setSembalance(sem);
	    		this.setTimeout(Integer.valueOf(timeout));
	    		this.setNeedScroll(Boolean.valueOf(isScr));
				this.setDisable(disable);
			}
		}catch(Exception e){
			log.error(e.getMessage() + " JSON: " + data, e);
		}
	}
	
	@Override
	public String show(){
		return this.getImageName();
	}
	
	@Override
	public String getText(){
		return this.getImageName();
	}
	
	/**
	 * A slot of points: a list of [x, y, ...] lists, or [] when an entry was written with none.
	 */
	static boolean isPointsSlot(JSONArray slot){
		// A disable slot such as ["false"] has a string first element and fails this test, while
		// [] passes, so an empty slot 10 is taken as no points.
		return slot.isEmpty() || slot.get(0) instanceof JSONArray;
	}

	public ArrayList<ArrayList<CoordPoint>> getPointList() {
		return pointList;
	}

	public void setPointList(ArrayList<ArrayList<CoordPoint>> pointList) {
		this.pointList = pointList;
	}

	public JSONArray getImageData(){
		JSONArray dataArray = new JSONArray();
		for(int i=0;i<getRotation().size();i++){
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
			// A single entry prefers the single small image and falls back to smallImgM[i] when
			// that is empty; with several entries only smallImgM[i] is used.
			if(getRotation().size() <= 1){
				if(StringUtils.isEmpty(getSmallImg())){
					if(getSmallImgM()!=null && getSmallImgM().size() > i){
						smallImgArray.add(getSmallImgM().get(i));
					}
				}else{
					smallImgArray.add(getSmallImg());
				}
			}else if(getSmallImgM()!=null && getSmallImgM().size() > i){
				smallImgArray.add(getSmallImgM().get(i));
			}
			// Each point is written as [x, y, time, pressure], matching what the constructor
			// passes to CoordPoint.
			if(getPointList()!=null && getPointList().size() > 0){
				ArrayList<CoordPoint> pl = getPointList().get(i);
				for(int j=0;j<pl.size();j++){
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
			// Scroll and disable are written as "true"/"false" strings, which the constructor
			// turns back with Boolean.valueOf.
			isScrollArray.add(String.valueOf(this.needScroll()));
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
			
			// Entries without points end at 11 slots with disable in slot 10, and entries with
			// points get 12, so both parse back to the same values.
			if(pointArray.isEmpty() == false){
				da.add(pointArray);
			}
			dataArray.add(da);
		}
		return dataArray;
	}
	
	@Override
	public String expr() {
		return String.format("%s:%s", this.getActionType().getAction(), getImageData().toString());
	}
	
	@Override
	public String getComponentExpr(){
		
		// Only rotation, start, end, screen size, image name and small image are written, with no
		// keyword prefix.
		JSONArray dataArray = new JSONArray();
		for(int i=0;i<getRotation().size();i++){
			JSONArray da = new JSONArray();
			JSONArray rotationArray = new JSONArray();
			JSONArray startPointArray = new JSONArray();
			JSONArray endPointArray = new JSONArray();
			JSONArray screenSizeArray = new JSONArray();
			
			JSONArray smallImgArray = new JSONArray();
			
			rotationArray.add(getRotation().get(i));
			startPointArray.add(getStartX().get(i));
			startPointArray.add(getStartY().get(i));
			endPointArray.add(getEndX().get(i));
			endPointArray.add(getEndY().get(i));
			screenSizeArray.add(getOriginalScreenWidth().get(i));
			screenSizeArray.add(getOriginalScreenHeight().get(i));
			
			if(getRotation().size() <= 1){
				if(StringUtils.isEmpty(getSmallImg())){
					if(getSmallImgM()!=null && getSmallImgM().size() > i){
						smallImgArray.add(getSmallImgM().get(i));
					}
				}else{
					smallImgArray.add(getSmallImg());
				}
					
			}else if(getSmallImgM()!=null && getSmallImgM().size() > i){
				smallImgArray.add(getSmallImgM().get(i));
			}
			
			JSONArray imageNameArray = new JSONArray();
			imageNameArray.add(getImageName());
			
			da.add(rotationArray);
			da.add(startPointArray);
			da.add(endPointArray);
			da.add(screenSizeArray);
			da.add(imageNameArray);
			da.add(smallImgArray);
			
			dataArray.add(da);
		}
		return dataArray.toString();
	}
	
	public String getThumbImgM(){
		if(smallImgM == null){
			return null;
		}
		// Works on the list's text form, so "[a.png, b.png]" becomes "[a_thumb.png, b_thumb.png]";
		// every ".png" anywhere in a name is replaced.
		return smallImgM.toString().replace(".png", "_thumb.png");
	}
	
	public ArrayList<String> getSmallImgM() {
		return smallImgM;
	}

	public void setSmallImgM(ArrayList<String> smallImgM) {
		this.smallImgM = smallImgM;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getSembalance() {
		return sembalance;
	}

	public void setSembalance(String sembalance) {
		this.sembalance = sembalance;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public ArrayList<Float> getStartX() {
		return startX;
	}

	public void setStartX(ArrayList<Float> startX) {
		this.startX = startX;
	}

	public ArrayList<Float> getStartY() {
		return startY;
	}

	public void setStartY(ArrayList<Float> startY) {
		this.startY = startY;
	}

	public ArrayList<Float> getEndX() {
		return endX;
	}

	public void setEndX(ArrayList<Float> endX) {
		this.endX = endX;
	}

	public ArrayList<Float> getEndY() {
		return endY;
	}

	public void setEndY(ArrayList<Float> endY) {
		this.endY = endY;
	}

	public ArrayList<Integer> getOriginalScreenWidth() {
		return originalScreenWidth;
	}

	public void setOriginalScreenWidth(ArrayList<Integer> originalScreenWidth) {
		this.originalScreenWidth = originalScreenWidth;
	}

	public ArrayList<Integer> getOriginalScreenHeight() {
		return originalScreenHeight;
	}

	public void setOriginalScreenHeight(ArrayList<Integer> originalScreenHeight) {
		this.originalScreenHeight = originalScreenHeight;
	}
	
	public ArrayList<Integer> getRotation() {
		return rotation;
	}

	public void setRotation(ArrayList<Integer> rotation) {
		this.rotation = rotation;
	}

	@Override
	public ActionType getActionType() {
		return actionType;
	}

	
	@Override
	public String getActionName() {
		return ResBundleHandler.getInternationalString("coordscriptshowcontoller.scriptshowinTable.takeimage.click");
	}
	
	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	@Override
	public String toString(){
		return expr();
	}
}
