/*
 * Parses a loop-start step from a JSON array string and writes it back out in the same slot order.
 * Each kept entry adds to per-entry lists reached through inherited getters: rotation, start and
 * end points, screen size and, with several entries, small image. Loop count, break check, exist
 * flag, image name, range, sem, timeout, scroll and disable are single values, so each later entry
 * overwrites the earlier one. expr() repeats those single values in every entry it writes, and
 * show() and toString() build localized text from the loop count and the break condition.
 */
package com.testin.itestin.business.actions.coord;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

import org.apache.commons.lang.StringUtils;

public class CoordImageLoopStartAction extends CoordImageIFAction {
	private int times;
	private boolean needCheckbreak;
	
	public CoordImageLoopStartAction(){
		
	}
	
	public CoordImageLoopStartAction(String data){
		// Input not starting with "[[" leaves every value at its default; "[[[" means a list of
		// entries, while plain "[[" is one entry.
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
				// A rotation outside 0..3 skips the whole entry before any list grows, so the
				// per-entry lists stay index-aligned.
				int rotation = tempDataArray.getJSONArray(0).getIntValue(0);
				if(rotation >= 0 && rotation < 4){
					getRotation().add(rotation);
				}else{
					continue;
				}
				this.setTimes(tempDataArray.getJSONArray(1).getIntValue(0));
				this.setNeedCheckbreak(tempDataArray.getJSONArray(2).getBoolean(0));
				this.setExist(tempDataArray.getJSONArray(3).getBoolean(0));
				
				getStartX().add(tempDataArray.getJSONArray(4).getFloatValue(0));
				getStartY().add(tempDataArray.getJSONArray(4).getFloatValue(1));
				getEndX().add(tempDataArray.getJSONArray(5).getFloatValue(0));
				getEndY().add(tempDataArray.getJSONArray(5).getFloatValue(1));
				getOriginalScreenWidth().add(tempDataArray.getJSONArray(6).getIntValue(0));
				getOriginalScreenHeight().add(tempDataArray.getJSONArray(6).getIntValue(1));
				this.setImageName(tempDataArray.getJSONArray(7).getString(0));
				
				// The choice follows the number of entries in the input, not the number kept after
				// rotation filtering.
				if(num <= 1)
					setSmallImg(tempDataArray.getJSONArray(8).getString(0));
				else
					getSmallImgM().add(tempDataArray.getJSONArray(8).getString(0));
	    		
	    		// Slots 9 and 10 are read as a pair, and later slots default when absent, so
	    		// shorter entries still parse.
	    		String range = "";
	    		String sem = "";
	    		String timeOut = "1000";
	    		boolean isDisable = false;
	    		String isScr = "";
	    		if(tempDataArray.size() > 9){
		    		range =  tempDataArray.getJSONArray(9).getString(0);
		    		sem = tempDataArray.getJSONArray(10).getString(0);
	    		}

				if(tempDataArray.size()>11){
					timeOut = tempDataArray.getJSONArray(11).getString(0);
					// An empty timeout string falls back to "1000" rather than failing in
					// Integer.valueOf below.
					if(StringUtils.isEmpty(timeOut)){
						timeOut = "1000";
					}
				}

	    		if(tempDataArray.size() > 12){
	    			isScr = tempDataArray.getJSONArray(12).getString(0);
	    		}
				if(tempDataArray.size() > 13){
					isDisable = Boolean.valueOf(tempDataArray.getJSONArray(13).getString(0));
				}

	    		this.setRange(range);
	    		this.setSembalance(sem);
	    		// A non-numeric timeout throws here; the catch then stops parsing, leaving this
	    		// entry's list values added but its later settings unset.
	    		this.setTimeout(Integer.valueOf(timeOut));
	    		// Boolean.valueOf gives true only for "true" in any case, so the empty default
	    		// means no scrolling.
	    		this.setNeedScroll(Boolean.valueOf(isScr));
	    		this.setDisable(isDisable);
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public String expr() {
		JSONArray dataArray = new JSONArray();
		// Writes one 14-slot entry per stored rotation: rotation, times, break check, exist,
		// start, end, screen size, image name, small image, range, sem, timeout, scroll, disable,
		// the same order the constructor reads.
		for(int i=0;i<getRotation().size();i++){
			JSONArray da = new JSONArray();
			JSONArray rotationArray = new JSONArray();
			JSONArray loopTimeArray = new JSONArray();
			JSONArray needbreakArray = new JSONArray();
			JSONArray existArray = new JSONArray();
			JSONArray startPointArray = new JSONArray();
			JSONArray endPointArray = new JSONArray();
			JSONArray screenSizeArray = new JSONArray();
			
			JSONArray imageNameArray = new JSONArray();
			
			JSONArray smallImgArray = new JSONArray();
			JSONArray findRangeArray = new JSONArray();
			JSONArray unSemArray = new JSONArray();
			JSONArray timeOutArray = new JSONArray();
			JSONArray isScrollArray = new JSONArray();
			JSONArray isDisableArray = new JSONArray();
			rotationArray.add(getRotation().get(i));
			loopTimeArray.add(getTimes());
			needbreakArray.add(isNeedCheckbreak());
			existArray.add(isExist());
			startPointArray.add(getStartX().get(i));
			startPointArray.add(getStartY().get(i));
			endPointArray.add(getEndX().get(i));
			endPointArray.add(getEndY().get(i));
			screenSizeArray.add(getOriginalScreenWidth().get(i));
			screenSizeArray.add(getOriginalScreenHeight().get(i));
			
			imageNameArray.add(getImageName());
			// One entry uses the single small image; with more, entry i uses smallImgM[i], and a
			// missing one leaves the slot empty.
			if(getRotation().size() <= 1){
				smallImgArray.add(getSmallImg());
			}else if(getSmallImgM()!=null && getSmallImgM().size() > i){
				smallImgArray.add(getSmallImgM().get(i));
			}
			findRangeArray.add(getRange());
			unSemArray.add(getSembalance());
			timeOutArray.add(getTimeout());
			isScrollArray.add(needScroll());
			isDisableArray.add(isDisable());
			da.add(rotationArray);
			da.add(loopTimeArray);
			da.add(needbreakArray);
			da.add(existArray);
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
			dataArray.add(da);
		}
		// Output is the action keyword, a colon, then the JSON, e.g. "keyword:[[[0],[3],...]]".
		return String.format("%s:%s", this.getActionType().getAction(), dataArray.toString());
	}

	@Override
	public ActionType getActionType() {
		return ActionType.loopstart;
	}
	
	@Override
	public String getActionName(){
		return ResBundleHandler.getInternationalString("scriptshowcontroller.for.start");
	}
	
	@Override
	public String show(){
		return loopStartShow();
	}
	
	private String loopStartShow(){
		// Text is the loop count followed by the break condition: exist or not-exist text with the
		// image name in parentheses when checking is on, otherwise the default condition text.
		String show = ResBundleHandler.getInternationalString("emulatorcontroller.for.times.value") + this.getTimes();
		show += " " +  ResBundleHandler.getInternationalString("scriptshowcontroller.for.break.condition");
		if(isNeedCheckbreak()){
			String imgName = this.getImageName();
			show += isExist() ? 
				ResBundleHandler.getInternationalString("coordscriptshowcontoller.scriptshowinTable.takeimage.exist") + String.format("(%s)", imgName) :
				ResBundleHandler.getInternationalString("coordscriptshowcontoller.scriptshowinTable.takeimage.noexist") + String.format("(%s)", imgName);
		}else{
			show += ResBundleHandler.getInternationalString("scriptshowcontroller.for.break.condition.default");
		}
		return show;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public boolean isNeedCheckbreak() {
		return needCheckbreak;
	}

	public void setNeedCheckbreak(boolean needCheckbreak) {
		this.needCheckbreak = needCheckbreak;
	}
	
	@Override
	public String toString(){
		return String.format("loop time: %s (%s)", this.getTimes(), loopStartShow());
	}

	@Override
	public boolean isCritical() {
		return false;
	}
}
