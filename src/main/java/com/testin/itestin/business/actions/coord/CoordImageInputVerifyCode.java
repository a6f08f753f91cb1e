/*
 * Parses a JSON step description into the parent's per-entry lists and this class's own fields,
 * and writes it back with expr. The constructor takes either one entry, an array of field arrays
 * starting "[[", or a list of entries starting "[[[". Each accepted entry appends rotation, start
 * and end points, screen size, small image and points to parallel lists. Rule, input text, range,
 * timeout and the other single fields keep the last entry's value. expr walks the lists by index
 * and rebuilds each entry in the slot order the constructor reads, and toString returns the same
 * text.
 */
package com.testin.itestin.business.actions.coord;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.ActionRule;
import com.testin.itestin.business.actions.ActionType;
import com.testin.itestin.business.actions.utils.ResBundleHandler;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CoordImageInputVerifyCode extends CoordImageTouchTA {
	
	static Logger log = Logger.getLogger(CoordImageInputVerifyCode.class);
	/**
	 * Returned by getActionType and used as the prefix in expr, unless replaced through
	 * setActionType.
	 */
	private ActionType actionType=ActionType.imageInputVerifyCode;
	private ActionRule actionRule = ActionRule.imageverifycode;
	private String range = "";
	private String sembalance = "";
	private String inputText = "";
	/**
	 * Replaced by slot 11 when an entry is parsed; expr drops the slot entirely if this becomes
	 * null.
	 */
	private String optType="back" ;
	private boolean exist = true;
	private String start = "";
	private String end = "";
	private String phone="";
	/**
	 * Only getPoint and setPoint touch this list; the constructor and expr use the parent's
	 * getPointList instead, one list per entry.
	 */
	ArrayList<CoordPoint> pointList= new ArrayList<CoordPoint>();
	
	public CoordImageInputVerifyCode(){}
	
	public CoordImageInputVerifyCode(String data){
		// Input not starting with "[[" leaves every default in place. A null argument throws
		// NullPointerException here, because this check sits outside the try.
		if(!data.startsWith("[[")){
			return;
		}
		
		try {
			int num = 0;
			JSONArray dataArray = JSONArray.parseArray(data);
			JSONArray tempDataArray = null;
			
			// "[[[" means a list of entries, so each element is one entry. "[[" alone means the
			// whole array is the single entry.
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
				
				// The rule name sits in slot 0 of every entry. Each entry overwrites the rule, so
				// the last accepted entry's rule is the one kept.
				setActionRule(ActionRule.getRule(tempDataArray.getJSONArray(0).getString(0)));
				setRule(ActionRule.getRule(tempDataArray.getJSONArray(0).getString(0)));
				int rotation = tempDataArray.getJSONArray(1).getIntValue(0);
				// Only 0 to 3 are accepted. A value such as 4 or -1 skips the whole entry before
				// anything is appended, so every per-entry list keeps the same length.
				if(rotation >= 0 && rotation < 4){
					getRotation().add(rotation);
				}else{
					continue;
				}
				
				// Position i in each of these lists refers to the same entry; expr reads them back
				// by that shared index.
				getStartX().add(tempDataArray.getJSONArray(2).getFloatValue(0));
				getStartY().add(tempDataArray.getJSONArray(2).getFloatValue(1));
				getEndX().add(tempDataArray.getJSONArray(3).getFloatValue(0));
				getEndY().add(tempDataArray.getJSONArray(3).getFloatValue(1));
				getOriginalScreenWidth().add(tempDataArray.getJSONArray(4).getIntValue(0));
				getOriginalScreenHeight().add(tempDataArray.getJSONArray(4).getIntValue(1));
				// Input text, like range, timeout and the later single fields, is overwritten per
				// entry, so only the last entry's value survives.
				setInputText(tempDataArray.getJSONArray(5).getString(0));
				
				// A single entry stores its image in the single field, and several entries append
				// to the list; expr uses the same split when writing.
				if(num <= 1){
					setSmallImg(tempDataArray.getJSONArray(6).getString(0));
				}else{
					getSmallImgM().add(tempDataArray.getJSONArray(6).getString(0));
				}
				
				setRange(tempDataArray.getJSONArray(7).getString(0));
				setSembalance(tempDataArray.getJSONArray(8).getString(0));
				String timeout = tempDataArray.getJSONArray(9).getString(0);
				
				// An empty timeout falls back to 30000. A non-numeric one makes Integer.valueOf
				// throw, which ends parsing through the catch below.
				if (StringUtils.isEmpty(timeout)) {
					timeout = "30000";
				}
				setTimeout(Integer.valueOf(timeout));
				// Boolean.valueOf gives true only for "true" in any case; an empty or other string
				// gives false.
				setNeedScroll(Boolean.valueOf(tempDataArray.getJSONArray(10).getString(0)));
				setoptType(tempDataArray.getJSONArray(11).getString(0));
				setStart(tempDataArray.getJSONArray(12).getString(0));
				setEnd(tempDataArray.getJSONArray(13).getString(0));
				setPhone(tempDataArray.getJSONArray(14).getString(0));
				
				// Index 15 is the disable flag. With 17 fields, index 16 holds the entry's points,
				// read as one list; an older entry of 16 fields holds them at 15 and no disable.
				boolean pointsAt15 = tempDataArray.size() == 16 && isPointsSlot(tempDataArray.getJSONArray(15));
				boolean isDisable=false;
				// Slot 15 is read as the disable flag for 17-field entries and for 16-field
				// entries whose slot 15 is not points.
				if(tempDataArray.size() > 15 && !pointsAt15){
					isDisable = Boolean.valueOf(tempDataArray.getJSONArray(15).getString(0));
				}
				ArrayList<CoordPoint> pl = new ArrayList<CoordPoint>();
				if(tempDataArray.size() == 17 || pointsAt15){
					JSONArray pointJA = tempDataArray.getJSONArray(tempDataArray.size() - 1);
					for (int j = 0; j < pointJA.size(); j++) {
						pl.add(new CoordPoint(pointJA.getJSONArray(j)));
					}
				}
				// An empty list is still added for entries without points, so
				// getPointList().get(i) in expr lines up with rotation index i.
				getPointList().add(pl);
				// Entries without a 16th field reset disable to false.
				setDisable(isDisable);
			}
		
		} catch (Exception e) {
			// The exception is logged with the raw input. The constructor then returns normally,
			// keeping whatever was set before the failure.
			log.error(e.getMessage() + " JSON: " + data, e);
		}
	}
	public String show(){
		return getInputText();
	}

	public String getText(){
		return getInputText();
	}

	
	public ArrayList<CoordPoint> getPoint(){		
		return pointList;
	}
	
	public void setPoint(ArrayList<CoordPoint> pointList){	
		this.pointList = pointList;
	}
	
	public void setoptType(String optType){
		
		this.optType = optType;
	}
	public String getoptType(){
		
		return this.optType;
	}
	
	/**
	 * Produces one field array per rotation index. Written out in full, an entry has rule,
	 * rotation, start, end, size, input, small image, range, sembalance, timeout, scroll, optType,
	 * start, end, phone, disable and points: 17 slots, or 16 when it has no points, matching the
	 * constructor's layouts.
	 */
	public String expr() {
		JSONArray dataArray = new JSONArray();
		
		for(int i = 0; i < getRotation().size(); i++){
			JSONArray da = new JSONArray();
			JSONArray ruleArray = new JSONArray();
			JSONArray rotationArray = new JSONArray();
			JSONArray startPointArray = new JSONArray();
			JSONArray endPointArray = new JSONArray();
			JSONArray screenSizeArray = new JSONArray();
			JSONArray smallImgArray = new JSONArray();
			JSONArray pointArray = new JSONArray();
			
			// When no rule is set the slot is left out, and later slots move down by one.
			if(actionRule != null)
				ruleArray.add(actionRule);
			 
			rotationArray.add(getRotation().get(i));
			startPointArray.add(getStartX().get(i));
			startPointArray.add(getStartY().get(i));
			endPointArray.add(getEndX().get(i));
			endPointArray.add(getEndY().get(i));
			screenSizeArray.add(getOriginalScreenWidth().get(i));
			screenSizeArray.add(getOriginalScreenHeight().get(i));
			// This mirrors the constructor's num <= 1 test. A multi-entry object whose image list
			// is too short gets an empty slot here.
			if(getRotation().size() <= 1){
				smallImgArray.add(getSmallImg());
			}else if(getSmallImgM() != null && getSmallImgM().size() > i){
				smallImgArray.add(getSmallImgM().get(i));
			}
			
			// Each point becomes [x, y, time, pressure].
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
			
			JSONArray optTypeArray = new JSONArray();
			JSONArray inputArray = new JSONArray();
			JSONArray findRangeArray = new JSONArray();
			JSONArray unSemArray = new JSONArray();
			JSONArray timeOutArray = new JSONArray();
			JSONArray isScrollArray = new JSONArray();
			JSONArray startArray = new JSONArray();
			JSONArray endArray = new JSONArray();
			JSONArray phoneArray = new JSONArray();
			JSONArray isDisableArray = new JSONArray();
			
			if(getoptType()!=null)
				optTypeArray.add(getoptType());
			inputArray.add(getInputText());
			findRangeArray.add(getRange());
			unSemArray.add(getSembalance());
			timeOutArray.add(getTimeout());
			// Scroll is written as the string "true" or "false", which the constructor reads back
			// with Boolean.valueOf.
			isScrollArray.add(String.valueOf(needScroll()));
			startArray.add(getStart());
			endArray.add(getEnd());
			phoneArray.add(getPhone());
			isDisableArray.add(isDisable());
			
			if(!ruleArray.isEmpty())
				da.add(ruleArray);
			da.add(rotationArray);
			da.add(startPointArray);
			da.add(endPointArray);
			da.add(screenSizeArray);
			da.add(inputArray);
			da.add(smallImgArray);
			da.add(findRangeArray);
			da.add(unSemArray);
			da.add(timeOutArray);
			da.add(isScrollArray);
			if(!optTypeArray.isEmpty())
				da.add(optTypeArray);
			da.add(startArray);
			da.add(endArray);
			da.add(phoneArray);
			da.add(isDisableArray);
			// Points go last, only when present: an entry with two points ends with
			// [[x,y,t,p],[x,y,t,p]].
			if (!pointArray.isEmpty()) {
				da.add(pointArray);
			}
			
			dataArray.add(da);
		}
		
		// The result is the action text, a colon, then the array of entries, for example
		// "action:[[...]]". With no accepted entries it is "action:[]".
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
	
	public String getInputText(){
		return this.inputText;
	}
	
	public void setInputText(String input){
		this.inputText = input;
	}

	@Override
	public ActionType getActionType() {		
		return actionType;
	}

	public ActionRule getActionRule() {
		return actionRule;
	}

	/**
	 * Sets both this class's field and the parent's rule, so getActionRule and the parent stay in
	 * step.
	 */
	public void setActionRule(ActionRule rule) {
		this.actionRule = rule;
		super.setRule(rule);
	}

	@Override
	public String getActionName() {
		// The display name comes from the resource bundle for the current locale.
		return ResBundleHandler.getInternationalString("testaction.getimageactionname.verify");
	}

	@Override
	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	@Override
	public boolean isExist() {
		return exist;
	}

	@Override
	public void setExist(boolean exist) {
		this.exist = exist;
	}
	
	public String getStart(){
		return start;
	}
	
	public void setStart(String start){
		this.start = start;
	}
	
	public String getEnd(){
		return end;
	}
	
	public void setEnd(String end){
		this.end = end;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public void setPhone(String phone){
		this.phone = phone;
	}
	
	@Override
	public String toString() {
		return this.expr();
	}

}
