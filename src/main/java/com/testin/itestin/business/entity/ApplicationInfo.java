/*
 * Holds the metadata of an installable app package, Android or iOS, as a serializable bean of
 * plain getters and setters. A few accessors do more: getId builds and caches an identifier from
 * package name, version name, platform and channel, getSafeAppName strips a set of punctuation
 * characters from the app name, and setVersionName passes its value through StepUtils.getSafeName
 * before storing it. toString dumps selected fields one per line.
 */
package com.testin.itestin.business.entity;

import com.testin.itestin.business.actions.utils.ExeMsg;
import com.testin.itestin.business.actions.utils.StepUtils;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class ApplicationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String packageName;
	private String appName;
	private String icon;
	private String startPath;
	private String versionCode;
	private String versionName;
	//最小兼容数
	private String minSdkVersion;
	//目标系统版本
	private String sdkVersion;
	private long appSize;
	private String md5;
	private String filePath;
	private String caseFolder;
	
	
	private String id;
	private String appBundleID;
	private boolean isIPA;
	private ExeMsg msg; 
	
	private int projectAppId;
	private String uploadUser;
	
	/**
	 * Defaults to an empty string so getId leaves out the channel suffix unless one is set.
	 */
	private String channelId="";
	
	private String buildNumber;
	private String bundleIdentifier;
	
	public String getBundleIdentifier() {
		return bundleIdentifier;
	}
	public void setBundleIdentifier(String bundleIdentifier) {
		this.bundleIdentifier = bundleIdentifier;
	}
	public String getBuildNumber() {
		return buildNumber;
	}
	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}
	
	/**
	 * apk需要启动子进程
	 */
	private String[] subProcessNames=new String[0];
	
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	public String getUploadUser() {
		return uploadUser;
	}
	public void setUploadUser(String uploadUser) {
		this.uploadUser = uploadUser;
	}
	public int getProjectAppId() {
		return projectAppId;
	}
	public void setProjectAppId(int projectAppId) {
		this.projectAppId = projectAppId;
	}

	/*
	 * 编译时版本
	 */
	public String getsSDKVersion() {
		// Returns the same field as getSdkVersion.
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
	public String getAppBundleID() {
		return appBundleID;
	}

	public void setAppBundleID(String bundleID) {
		this.appBundleID = bundleID;
	}
	
	public void setMinSdkVersion(String MinSdkVersion){
		this.minSdkVersion = MinSdkVersion;
	}

	/*
	 * 最低系统要求 例如 5.1 3.2.1
	 */
	public String getsMinSdkVersion(){
		return this.minSdkVersion;
	}
	/**
	 * Lines are separated by CRLF; startPath is printed under the label actname, and fields such
	 * as filePath, caseFolder, id and projectAppId are left out.
	 */
	public String toString(){
		StringBuilder info = new StringBuilder();
		info.append("pacname=").append(packageName);
		info.append("\r\nappname=").append(appName);
		info.append("\r\nicon=").append(icon);
		info.append("\r\nversionCode=").append(versionCode);
		info.append("\r\nversion=").append(versionName);
		info.append("\r\nminsdk=").append(minSdkVersion);
		info.append("\r\nappsize=").append(appSize);
		info.append("\r\nmd5=").append(md5);
		info.append("\r\nsdkVersion=").append(sdkVersion);
		info.append("\r\nappBundleID=").append(appBundleID);
		info.append("\r\nisIPA=").append(isIPA);
		info.append("\r\nactname=").append(startPath);
		info.append("\r\nchannelId=").append(channelId);
		info.append("\r\nbuildNumber=").append(buildNumber);
		info.append("\r\nbundleIdentifier=").append(bundleIdentifier);
		return info.toString();
	}
	

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * 返回安全的appname
	 */
	public String getSafeAppName() {

		// Null or empty names give an empty string.
		if (StringUtils.isEmpty(appName))
			return "";

		// The character class drops backslash, slash, colon, asterisk, question mark, double
		// quote, angle brackets and the pipe (also used as the separator inside the class), so
		// "My:App?" becomes "MyApp".
		return appName.replaceAll("[\\\\|\\/|\\:|\\*|\\?|\\\"|\\<|\\>]", "");
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getStartPath() {
		return startPath;
	}

	public void setStartPath(String startPath) {
		this.startPath = startPath;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {

		// The stored value is what StepUtils.getSafeName returns, so getVersionName, getId and
		// toString may not show the exact argument.
		this.versionName = StepUtils.getSafeName(versionName);
	}

	/**
	 * Returns the same field as getsMinSdkVersion.
	 */
	public String getMinSdkVersion() {
		return minSdkVersion;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long appSize) {
		this.appSize = appSize;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public ExeMsg getMsg() {
		return msg;
	}

	public void setMsg(ExeMsg msg) {
		this.msg = msg;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}
	
	
	/**
	 * 根据ID区分案例，如果包名相等，需要根据版本区分,如果版本名也相同，根据平台区分android/IOS,如果channel渠道也相同，根据channel区分
	 */
	
	public String getId() {
		// Built only while id is empty and then cached, so later changes to package, version,
		// platform or channel are not reflected until setId clears it with null or an empty
		// string; e.g. package com.example.app, version 1.2, not IPA, channel 7 gives
		// com.example.app_1.2_android_7.
		if (StringUtils.isEmpty(id))
			this.id = getPackageName()+"_"+getVersionName()+(isIPA()?"_ios":"_android")+(StringUtils.isNotEmpty(getChannelId())?("_"+getChannelId()):"");
		return id;
	}
	/**
	 * A non-empty value here replaces the generated identifier entirely.
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	public String getCaseFolder() {
		return caseFolder;
	}
	public void setCaseFolder(String caseFolder) {
		this.caseFolder = caseFolder;
	}
	
	public boolean isIPA() {
		return isIPA;
	}

	public void setIPA(boolean isIPA) {
		this.isIPA = isIPA;
	}

        /**
         * Returns the stored array itself; it starts empty, not null, until setSubProcessNames
         * replaces it.
         */
        public String[] getSubProcessNames() {
        return subProcessNames;
    }

        public void setSubProcessNames(String aSubProcessNames[]) {
        subProcessNames=aSubProcessNames;
    }
    
    
	
}
