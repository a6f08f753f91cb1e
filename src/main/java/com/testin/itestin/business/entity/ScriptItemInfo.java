/*
 * Describes one script as shown and stored by the client: its name, description, path, labels,
 * type, run state, times, owning app, project and sync status. Setters for type, creation time and
 * modification time also fill matching display strings, so those strings follow only when values
 * go through the setters. The extension data travels as a JSON string, which is parsed into a
 * ScriptExtentionInfo and serialized back with fastjson.
 */
package com.testin.itestin.business.entity;

import com.alibaba.fastjson.JSON;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class ScriptItemInfo {
	private String des = "";
	/**
	 * style and runState are boxed; their int getters throw until a value has been set.
	 */
	private Integer style;
	private Integer runState;
	private String needTime = "";
	private long createTime;
	private String label = ""; //labels, separated by ","
	private String name = "";
	private String path = "";
	private long lastModify;
	private ApplicationInfo appInfo = null;

	private String styleStr = ""; //script type. display in ui
	private String createTimeStr = ""; //script creating date. 
	private String modifyTimeStr = ""; //script modify time string
	private String appId;
	private String id = "";
	private String uploadDes;
	private ScriptExtentionInfo extention;
	private String scriptSig;
	private int projectId;
	private String scriptSigBase;
	private boolean fromServer; //whether this script was fetched from server
	private ScriptHistoryInfo historyInfo;
	private String fileid;
	/**
	 * Package-private, unlike the other fields, and not carried over by copy.
	 */
	ScriptItemStatus itemStatus;
	
	public ScriptItemStatus getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(ScriptItemStatus itemStatus) {
		this.itemStatus = itemStatus;
	}

	public String getFileid(){
		return this.fileid;
	}
	
	public void setFileid(String fileid){
		this.fileid = fileid;
	}

	public ScriptHistoryInfo getHistoryInfo() {
		return historyInfo;
	}

	public void setHistoryInfo(ScriptHistoryInfo historyInfo) {
		this.historyInfo = historyInfo;
	}

	public boolean isFromServer() {
		return fromServer;
	}

	public void setFromServer(boolean fromServer) {
		this.fromServer = fromServer;
	}

	public String getUploadDes() {
		return uploadDes;
	}

	public void setUploadDes(String uploadDes) {
		this.uploadDes = uploadDes;
	}

	public ApplicationInfo getAppInfo() {
		return appInfo;
	}
	
	/**
	 * info must not be null, since its id is read first; appId is always overwritten with that id.
	 */
	public void setAppInfo(ApplicationInfo info) {
		this.setAppId(info.getId());
		this.appInfo = info;
	}

	public String getDes() {
		return this.des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	/**
	 * Call only after setStyle, because unboxing a null style throws.
	 */
	public int getStyle() {
		return this.style;
	}

	public void setStyle(int i) {
		this.style = i;
		this.setStyleStr(i); //also set script type string. Type: UICONTROL or POINT
	}

	public int getRunState() {
		return this.runState;
	}

	public void setRunState(int i) {
		this.runState = i;
	}

	public String getNeedTime() {
		return this.needTime;
	}

	public void setNeedTime(String str) {
		this.needTime = str;
	}

	public long getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(long ct) {
		this.createTime = ct;
		
		//also set formated time string for display
		this.setCreateTimeStr(ct);
	}

	
	public String getLabel() {
		if(this.label == null){
			return "";
		}
		return label;
	}
	
	/**
	 * Labels are stored comma-separated; "a,b" becomes "[a, b]", and a null or empty label gives
	 * "".
	 */
	public String getLabelForDisplay(){
		if(StringUtils.isEmpty(label)){
			return "";
		}
		String[] labels = this.label.split(",");
		return "["+StringUtils.join(labels, ", ")+"]";
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String str) {
		this.name = str;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String str) {
		this.path = str;
	}
	
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public long getLastModify() {
		return lastModify;
	}

	public void setLastModify(long lastModify) {
		this.lastModify = lastModify;
		
		//for modify string for display
		this.setModifyTimeStr(lastModify);
	}
	
	public String getStyleStr() {
		// 0：普通脚本，其他：打点脚本
		return styleStr;
	}

	/**
	 * 0 selects the control-script label and any other value the point-script label, both looked
	 * up as localized strings.
	 */
	public void setStyleStr(int s) {
		if(s == 0){ //common script
			styleStr = ResBundleHandler.getInternationalString("emulator.lable.control"); //普通脚本 
		}else{
			styleStr = ResBundleHandler.getInternationalString("emulator.lable.point"); //打点脚本
		}
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	/**
	 * The result rests on StepUtils.isNumber: "123456" passes the length test, while "12345" is
	 * too short and gives false.
	 */
	public boolean isNameUpdatedToId(){
		//if name is number and length >= 6, treat as this script has been updated.
		if(StepUtils.isNumber(this.getName()) && this.getName().length() >= 6){
			return true;
		}
		
		return false;
	}
	public void setCreateTimeStr(long ct) {
		// 显示脚本创建时间
		Date date = new Date();
		try {
			date = new Date(ct);
		} catch (Exception e) {
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Formats in the JVM default time zone; for example, 0 in UTC becomes "1970-01-01
		// 00:00:00".
		createTimeStr = sdf.format(date);
	}

	public void setModifyTimeStr(long mt) {
		// 显示脚本修改时间
		Date date = new Date();
		try {
			date = new Date(mt);
		} catch (Exception e) {
		}

		// Month, day and minute only, without year or seconds, so modify times read like "03-07
		// 14:05".
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

		modifyTimeStr = sdf.format(date);
	}


	
	public String getModyfyTimeStr() {
		return modifyTimeStr;
	}
	
	/**
	 * A null or empty name, description or path makes the script invalid.
	 */
	public boolean isValid(){
		boolean nameNotEmpty = StringUtils.isNotEmpty(this.getName());//name can't be empty
		boolean desNotEmpty = StringUtils.isNotEmpty(this.getDes()); //description can't be empty
		boolean pathNotEmpty = StringUtils.isNotEmpty(this.getPath());//path can't be empty
		
		return nameNotEmpty && desNotEmpty  && pathNotEmpty;
	}

	public String getScriptSig() {
		return scriptSig;
	}

	public void setScriptSig(String scriptSig) {
		this.scriptSig = scriptSig;
	}
	
	public String getExtentionStr(){
		 return JSON.toJSONString(this.getExtention());
	}
	public void setExtentionStr(String extentionStr){
		// Only text starting with "{" is parsed; null, empty, or any other text such as a JSON
		// array yields an empty ScriptExtentionInfo.
		if(StringUtils.isNotEmpty(extentionStr) && extentionStr.startsWith("{")){
			this.setExtention(JSON.parseObject(extentionStr, ScriptExtentionInfo.class));
		}else{
			this.setExtention(new ScriptExtentionInfo());
		}
	}

	public void setExtention(ScriptExtentionInfo extention) {
		this.extention = extention;
	}

	public ScriptExtentionInfo getExtention() {
		return extention;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getScriptSigBase() {
		return scriptSigBase;
	}

	public void setScriptSigBase(String scriptSigBase) {
		this.scriptSigBase = scriptSigBase;
	}
	
	/**
	 * extention and appInfo are shared with the copy rather than duplicated, and id, uploadDes,
	 * fromServer, historyInfo, fileid and itemStatus keep their defaults. appInfo, style and
	 * runState must be set, as setAppInfo and unboxing would otherwise throw.
	 */
	public ScriptItemInfo copy(){
		ScriptItemInfo scriptItemInfo = new ScriptItemInfo();
		scriptItemInfo.setProjectId(projectId);
		scriptItemInfo.setExtention(extention);
		scriptItemInfo.setScriptSig(scriptSig);
		scriptItemInfo.setScriptSigBase(scriptSigBase);
		
		scriptItemInfo.setAppId(appId);
		// Runs after setAppId, so the copy's appId comes from appInfo's id.
		scriptItemInfo.setAppInfo(appInfo);
		scriptItemInfo.setCreateTime(createTime);
		scriptItemInfo.setDes(des);
		scriptItemInfo.setLabel(label);
		scriptItemInfo.setLastModify(lastModify);
		scriptItemInfo.setName(name);
		scriptItemInfo.setNeedTime(needTime);
		scriptItemInfo.setPath(path);
		scriptItemInfo.setStyle(style);
		scriptItemInfo.setRunState(runState);
		
		return scriptItemInfo;
	}
	
	public String toString(){
		// style, runState and lastModify are printed as raw values, not as their display strings.
		return String.format("name(id): %s%nDes: %s%nupdateDes: %s%ntype: %s%nState: %s%nNeedTime: %s%nCreateTime: %s%nLabel: %s%nPath: %s%nLastModify: %s%nAppInfo: %s%n",
				getName(),
				getDes(),
				getUploadDes(),
				style,
				runState,
				getNeedTime(),
				getCreateTimeStr(),
				getLabel(),
				getPath(),
				getLastModify(),
				getAppInfo());
	}

}
