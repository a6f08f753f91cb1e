/*
 * Models a performance end-point step that closes a named performance measurement, and turns it
 * into and out of script text. The step works in one of two modes chosen by viewNode. With a view
 * node it writes a bracketed key/value expression. Without one it is an image step, kept as
 * parallel per-record lists (rotation, start and end points, original screen size, small image)
 * plus scalar settings. The JSON constructor fills those lists and settings and exprImage writes
 * the same array layout back, so the two must change together.
 */
package com.testin.itestin.business.actions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.interfaces.IViewNodeAction;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TestActionPerfEndPoint extends TestAction implements IViewNodeAction{

	static Logger log = org.apache.log4j.Logger
			.getLogger(TestActionPerfEndPoint.class);
	
	private TestViewNode viewNode;
	private String name;
	private String text;
	private String perfStartName;
	private String componentDesc;// 控件描述
	/**
	 * Defaults to 1.0 only when the JSON constructor does not set it; that constructor sets 0.0
	 * when the range entry is empty.
	 */
	private double findRangeValue = 1.0;
	private double errorRateValue;

	/**
	 * Fixed to perf_summary_point, and read by both getActionType and getCommonStr.
	 */
	private ActionType action = ActionType.perf_summary_point;
	
	private String imageName = "";
	/**
	 * The lists from rotation through smallImg are parallel: index i in each belongs to the same
	 * image record. exprImage walks them by the size of rotation, so every other list must hold at
	 * least as many entries.
	 */
	private ArrayList<Integer> rotation = new ArrayList<Integer>();
	private ArrayList<Float> startX = new ArrayList<Float>();
	private ArrayList<Float> startY = new ArrayList<Float>();
	private ArrayList<Float> endX = new ArrayList<Float>();
	private ArrayList<Float> endY = new ArrayList<Float>();
	private ArrayList<Integer> originalScreenWidth = new ArrayList<Integer>();
	private ArrayList<Integer> originalScreenHeight = new ArrayList<Integer>();
	/**
	 * Reached through getSmallImgM/setSmallImgM. It holds one small-image name per record,
	 * separate from the inherited single value set with setSmallImg.
	 */
	private ArrayList<String> smallImg = new ArrayList<String>();
	
	private long timeDelay = 0L;
	private String fingerPrint;
	
	public String getFingerPrint() {
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}

	public TestActionPerfEndPoint(){}
	
	/**
	 * Each record is an array: [rotation], [startX,startY], [endX,endY], [width,height],
	 * [imageName], an optional [smallImg], then [range], [sem], [timeout], [scroll], [disable] and
	 * [{perf_start_name, perf_name, componentDesc, text}]. Any exception stops parsing and is
	 * logged with the input; entries already added stay in the lists.
	 */
	public TestActionPerfEndPoint(String data){
		// Input not starting with "[[" leaves every list empty and every setting at its default.
		if (!data.startsWith("[[")) return;
		
		try{
			int num = 0;
			JSONArray dataArray = JSONArray.parseArray(data);
			JSONArray tempDataArray = null;
			// Three brackets mean a list of records, e.g. "[[[0],...],[[1],...]]" gives num 2. Two
			// brackets, e.g. "[[0],[0.1,0.2],...]", mean a single record and num 1.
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
				Integer rotation = tempDataArray.getJSONArray(0).getInteger(0);
				// Only rotations 0 to 3 are accepted. Any other value skips the record before
				// anything is added, which keeps the parallel lists aligned.
				if(rotation>=0 && rotation<4){
					getRotation().add(rotation);
				}else{
					continue;
				}
				getStartX().add(tempDataArray.getJSONArray(1).getFloatValue(0));
				getStartY().add(tempDataArray.getJSONArray(1).getFloatValue(1));
				getEndX().add(tempDataArray.getJSONArray(2).getFloatValue(0));
				getEndY().add(tempDataArray.getJSONArray(2).getFloatValue(1));
				getOriginalScreenWidth().add((tempDataArray.getJSONArray(3).getIntValue(0)));
				getOriginalScreenHeight().add((tempDataArray.getJSONArray(3).getIntValue(1)));
				// imageName and the scalar settings below are single fields, so with several
				// records the last accepted record wins.
				setImageName(tempDataArray.getJSONArray(4).getString(0));
				
				// Without a small-image entry the name defaults to the image name plus ".png",
				// e.g. "shot1" gives "shot1.png". For a single record it is also stored in the
				// inherited single value.
				if(tempDataArray.size()>5){
					if(num<=1){
						setSmallImg(tempDataArray.getJSONArray(5).getString(0));
						getSmallImgM().add(tempDataArray.getJSONArray(5).getString(0));
					}else{
						getSmallImgM().add(tempDataArray.getJSONArray(5).getString(0));
					}
				}else{
					if(num<=1){
						setSmallImg(String.format("%s.%s", tempDataArray.getJSONArray(4).getString(0), "png"));
						getSmallImgM().add(String.format("%s.%s", tempDataArray.getJSONArray(4).getString(0), "png"));
					}else{
						getSmallImgM().add(String.format("%s.%s", tempDataArray.getJSONArray(4).getString(0), "png"));
					}
				}
				
				String range="";
				String sem="";
				String timeout="30000";
				String isScr="";
				String isDisable="";
				String startName= "";
				String name = "";
				String text = "";
				String compoentDesc = "";
				boolean disable=false;
				range = tempDataArray.getJSONArray(6).getString(0);
				sem = tempDataArray.getJSONArray(7).getString(0);
				timeout = tempDataArray.getJSONArray(8).getString(0);
				// An empty timeout falls back to 30000. Non-numeric text makes Integer.valueOf
				// throw below, and parsing ends in the catch.
				if(StringUtils.isEmpty(timeout)) timeout = "30000";
				isScr = tempDataArray.getJSONArray(9).getString(0);
				isDisable = tempDataArray.getJSONArray(10).getString(0);
				//组件描述信息
				JSONArray preEndDataArray = tempDataArray.getJSONArray(11);
				startName = preEndDataArray.getJSONObject(0).getString("perf_start_name");
				name = preEndDataArray.getJSONObject(0).getString("perf_name");
				compoentDesc = preEndDataArray.getJSONObject(0).getString("componentDesc");
				text = preEndDataArray.getJSONObject(0).getString("text");
				// Empty range or sem becomes 0.0; otherwise the text must parse as a double, e.g.
				// "0.9" gives 0.9.
				if(StringUtils.isEmpty(range)){
					setFindRangeValue(0.0);
				}else{
					setFindRangeValue(Double.parseDouble(range));
				}
				
				if(StringUtils.isEmpty(sem)){
					setErrorRateValue(0.0);
				}else{
					setErrorRateValue(Double.parseDouble(sem));
				}
				setName(name);
				setPerfStartName(startName);
				setText(text);
				setTimeout(Integer.valueOf(timeout));
				// Boolean.valueOf gives true only for "true" in any letter case; null or any other
				// text gives false.
				setNeedScroll(Boolean.valueOf(isScr));
				setComponentDesc(compoentDesc);
				
				setDisable(Boolean.valueOf(isDisable));
			}
		}catch(Exception e){
			log.error(e.getMessage() + " JSON: " + data,e);
		}
	}
	
	@Override
	public String show(){
		return getName();
	}

	@Override
	public String getComponentExpr() {
		// 判断如果不是viewnode \image类型时
		if (viewNode == null) {
			return exprImage(false);
		}
		String str = "[clazz/%s][id/%s][xpath/%s][position/%s][text/%s][apptype/%s][zindex/%s][des/%s][componentDesc/%s][scroll/%s]";
		str = String.format(str, viewNode.getClazz(), viewNode.getId(), viewNode.getXpath(), viewNode.getPosition(), viewNode.getText(), viewNode.getApptype(), viewNode.getZindex(), getDescribe() == null ? "" : getDescribe(), getComponentDesc() == null ? "" : getComponentDesc(),needScroll());
		return str;
	}
	
	/**
	 * perfStartName and name print as "null" when unset, since String.format writes null that way.
	 */
	public String getCommonStr(){
		String commonStr = String.format("[action/%s][start/%s][name/%s][timeout/%s][disable/%s]", action.getAction(), perfStartName, name, getTimeout(), isDisable());
		return commonStr;
	}

	@Override
	public TestViewNode getViewNode() {
		return viewNode;
	}

	@Override
	public void setViewNode(TestViewNode viewNode) {
		// A non-null node switches expr and getComponentExpr from image output to view-node
		// output; null switches them back.
		this.viewNode = viewNode;
	}
	
	public boolean isImageType() {
		return viewNode == null;
	}

	@Override
	public String expr() {
		if(isImageType()){
			return exprImage(true);
		}else{
			return getCommonStr()+getComponentExpr();
		}
	}
	
	/**
	 * Builds one JSON array per stored rotation, in the element order the constructor reads. With
	 * isExpr true the setting elements and the perf data object are appended, and the result is
	 * prefixed with the action name and a colon. The constructor accepts only the part after that
	 * colon. The settings are repeated in every record because they are single fields.
	 */
	private String exprImage(boolean isExpr) {
		JSONArray dataArray = new JSONArray();
		for (int i = 0; i < getRotation().size(); i++) {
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
			// With one record, a non-empty inherited single small-image value wins. Otherwise the
			// per-record list is used, and the array stays empty when that list has no entry at i.
			if (getRotation().size() <= 1) {
				if (StringUtils.isEmpty(getSmallImg())) {
					if (getSmallImgM() != null && getSmallImgM().size() > i) {
						smallImgArray.add(getSmallImgM().get(i));
					}
				} else {
					smallImgArray.add(getSmallImg());
				}
			} else {
				if (getSmallImgM() != null && getSmallImgM().size() > i) {
					smallImgArray.add(getSmallImgM().get(i));
				}
			}
			
			JSONArray timeOutArray = new JSONArray();
			JSONArray isScrollArray = new JSONArray();
			JSONArray findRangeArray = new JSONArray();
			JSONArray unSemArray = new JSONArray();
			JSONArray imageNameArray = new JSONArray();
			JSONArray isDisableArray = new JSONArray();
			JSONArray perfEndDataArray = new JSONArray();
			
			if (isExpr) {
				JSONObject perfJsonData = new JSONObject();
				perfJsonData.put("perf_start_name", getPerfStartName());
				perfJsonData.put("perf_name", getName());
				perfJsonData.put("componentDesc", getComponentDesc());
				perfJsonData.put("text", getText());
				perfEndDataArray.add(perfJsonData);
				findRangeArray.add(getFindRangeValue());
				unSemArray.add(getErrorRateValue());
				// Timeout and range are written as numbers and scroll and disable as strings; the
				// constructor reads each with getString.
				timeOutArray.add(getTimeout());
				isScrollArray.add(String.valueOf(needScroll()));
				isDisableArray.add(String.valueOf(isDisable()));
			}
			imageNameArray.add(getImageName());
			da.add(rotationArray);
			da.add(startPointArray);
			da.add(endPointArray);
			da.add(screenSizeArray);
			da.add(imageNameArray);
			da.add(smallImgArray);
			if (isExpr) {
				da.add(findRangeArray);
				da.add(unSemArray);
				da.add(timeOutArray);
				da.add(isScrollArray);
				da.add(isDisableArray);
				
				da.add(perfEndDataArray);
			}
			dataArray.add(da);
		}
		if (isExpr) {
			return String.format("%s:%s", getActionType().getAction(), dataArray.toString());
		} else {
			return dataArray.toString();
		}
	}

	@Override
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public ActionType getActionType() {
		return action;
	}

	@Override
	public String getActionName() {
		return ResBundleHandler
				.getInternationalString("insert.performance.point.end");
	}

	public String getPerfStartName() {
		return perfStartName;
	}

	public void setPerfStartName(String perfStartName) {
		this.perfStartName = perfStartName;
	}

	public double getFindRangeValue() {
		return findRangeValue;
	}

	public void setFindRangeValue(double findRangeValue) {
		this.findRangeValue = findRangeValue;
	}

	public double getErrorRateValue() {
		return errorRateValue;
	}

	public void setErrorRateValue(double errorRateValue) {
		this.errorRateValue = errorRateValue;
	}

	public ArrayList<String> getSmallImgM() {
		return smallImg;
	}

	public void setSmallImgM(ArrayList<String> smallImg) {
		this.smallImg = smallImg;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public ArrayList<Integer> getRotation() {
		return rotation;
	}

	public void setRotation(ArrayList<Integer> rotation) {
		this.rotation = rotation;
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
	
	public long getTimeDelay() {
		return timeDelay;
	}

	public void setTimeDelay(long timeDelay) {
		this.timeDelay = timeDelay;
	}

	
	public String getComponentDesc() {
		return componentDesc;
	}

	public void setComponentDesc(String componentDesc) {
		this.componentDesc = componentDesc;
	}
}
