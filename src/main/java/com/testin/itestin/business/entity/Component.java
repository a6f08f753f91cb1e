/*
 * Models a UI element used by test steps, described either by attributes parsed from an expression
 * string or by image files. setExpr fills the class, id, xpath, text and position attributes that
 * show turns into a display label and generateFingerprint hashes together with the package name
 * and type; isSameTo then treats two components as equal only when these fingerprints match. Image
 * components instead take their label from the JSON expression and their fingerprint from MD5
 * hashes of their small-image files. Type and Status convert between enum constants and lowercase
 * strings.
 */
package com.testin.itestin.business.entity;

import com.alibaba.fastjson.JSONArray;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.interfaces.ComponentUploadListener;
import com.testin.itestin.util.MD5;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Component {
	
	/**
	 * Shared with the nested enums, whose lookups log through it.
	 */
	static Logger log = Logger.getLogger(Component.class);
	
	public static enum Type{
		
		Native("native"),
		Webview("webview"),
		Auto("auto"),
		Image("image"),
		None("");
		
		private final String type;
		
		private Type(String type){
			this.type = type;
		}
		
		/**
		 * Exact, case-sensitive match on the string value; an unmatched value or null logs an
		 * error and returns None, which is also what the empty string maps to.
		 */
		public static Type getType(String type){
			
			for(Type t : Type.values()){
				if(t.type.equals(type))
					return t;
			}
			
			log.error("shouldn't go here in component type.");
			
			return Type.None;
		}
	}
	
	public static enum Status{
		
		New("new"),
		Syncing("syncing"),
		Synced("synced"),
		Deleted("deleted"),
		None("");
		
		private final String status;
		
		private Status(String status){
			this.status = status;
		}
		
		/**
		 * Same matching rule as Type.getType, returning Status.None on no match.
		 */
		public static Status getType(String status){
			
			for(Status t : Status.values()){
				if(t.status.equals(status))
					return t;
			}
			
			log.error("shouldn't go here in component status.");
			
			return Status.None;
		}
	}
	
	private String name;
	private String bigImage; //大图文件名，多张图片以","分隔
	private String smallImg; //小图文件名，多张图片以","分隔
	private String smallImgLocalPath; //小图本地路径
	private String expr;
	private String thumbImg;//缩略图
	
	private Type type;
	private int projectId;
	private boolean updateProjectID;//是否更新项目id
	private ComponentUploadListener componentUploadListener;
	private String oldName;
	
	public ComponentUploadListener getComponentUploadListener() {
		return componentUploadListener;
	}

	public void setComponentUploadListener(ComponentUploadListener componentUploadListener) {
		this.componentUploadListener = componentUploadListener;
	}

	private Status status = Status.New;
	
	private int componentId;
	private String version;
	private String targetVersion;
	
	/*
	 * Fingerprint of the component, see generateFingerprint.
	 */
	private String fingerPrint;
	private String id;
	private String clazz;
	private String xpath;
	private String text;
	private String position;
	
	public String getId() {
		return id;
	}

	public String getClazz() {
		return clazz;
	}

	public String getXpath() {
		return xpath;
	}

	public String getText() {
		return text;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSmallImg() {
		return smallImg;
	}

	public void setSmallImg(String smallImg) {
		this.smallImg = smallImg;
	}

	public String getSmallImgLocalPath() {
		return smallImgLocalPath;
	}

	public void setSmallImgLocalPath(String smallImgLocalPath) {
		this.smallImgLocalPath = smallImgLocalPath;
	}

	public String getExpr() {
		return expr;
	}
	
	public String getFingerPrint() {
		return fingerPrint;
	}

	public void setFingerPrint(String fingerPrint) {
		this.fingerPrint = fingerPrint;
	}

	
	
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	
	public boolean isUpdateProjectID() {
		return updateProjectID;
	}

	public void setUpdateProjectID(boolean updateProjectID) {
		this.updateProjectID = updateProjectID;
	}

	/**
	 * expr must not be null. Parsed values overwrite an attribute only when non-empty, so values
	 * from an earlier call survive a later expression that lacks them.
	 */
	public void setExpr(String expr) {
		this.expr = expr;
		
		// expressions starting with "[[[" are not parsed into attributes
		if(!expr.startsWith("[[[")){
			HashMap<String, String> data = StepUtils.parseExpr(expr);
			
			if(data.containsKey("clazz") && StringUtils.isNotEmpty(data.get("clazz")))
				this.clazz = data.get("clazz");
			
			if(data.containsKey("id") && StringUtils.isNotEmpty(data.get("id")))
				this.id = data.get("id");
			
			if(data.containsKey("xpath") && StringUtils.isNotEmpty(data.get("xpath")))
				this.xpath = data.get("xpath");
			
			if(data.containsKey("text") && StringUtils.isNotEmpty(data.get("text")))
				this.text = data.get("text");
			if(data.containsKey("position") && StringUtils.isNotEmpty(data.get("position")))
				this.position = data.get("position");
		}
	}
	
	public String show() {
		
		if(getType() == Type.Image){
			
			// The expression is a JSON array whose first element is itself an array: index 4 holds
			// the picture name and index 3 the resolution as width and height.
			JSONArray exprJa = JSONArray.parseArray(this.getExpr());
			
			JSONArray array = JSONArray.parseArray(exprJa.get(0).toString());
			String picName = array.get(4).toString();
			// Drops two characters from each end, so a 9-character value keeps its middle 5.
			picName = picName.substring(2,picName.length()-2);
			
			// Several entries show the name plus a localized more-images label; a single entry
			// shows, e.g., logo(720*1280) for width 720 and height 1280.
			if(exprJa.size() > 1){
				return String.format("%s(%s)", picName, ResBundleHandler.getInternationalString("controlinfoitemcontroller.label.moreimage"));
			}else{
				JSONArray resolution = JSONArray.parseArray(array.get(3).toString());
				return String.format("%s(%s*%s)", picName, resolution.get(0), resolution.get(1));
			}

		}else if(getType() == Type.Webview || getType() == Type.Native || getType() == Type.Auto){
			
			// Text wins over id, and id over the class-and-position fallback.
			if(StringUtils.isNotEmpty(text)){
				
				if(this.isEditTextItem())
					//return rows of data.
					return text.replace("##@@", "\n");
				else
					//return this text.
					return this.text;
				
			}else if(StringUtils.isNotEmpty(this.id)){
				//show id if empty text.
				return this.id;
			}else{
				
				// Fallback label: the last segment of the class name with the position, e.g.
				// android.widget.Button at position 3 gives Button(3); a null class leaves an
				// empty type.
				String str = "%s(%s)";
				String type = "";
				
				if(clazz != null && clazz.contains(".")){
					type = clazz.substring(clazz.lastIndexOf(".") + 1);
				}else if(clazz != null){
					type = clazz;
				}
				
				// For web views the label is the xpath; String.format ignores the then unused
				// arguments.
				if(getType() == Type.Webview)
					str = "web: " + this.xpath;
				
				str = String.format(str, type, this.position);
				
				return str;
			}
		}else{
			// Reached for a None or null type, which yields an empty string.
			log.info("shouldn't go here for show method in Component.");
		}
				
		return "";
	}

	public String getThumbImg() {
		return thumbImg;
	}

	public void setThumbImg(String thumbImg) {
		this.thumbImg = thumbImg;
	}
	

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	/**
	 * Null, a None type on either side, or a missing fingerprint all give false; otherwise the
	 * fingerprints are compared as strings, so both must be set beforehand, e.g. via
	 * generateFingerprint.
	 */
	public boolean isSameTo(Component component){
		
		if(component == null)
			return false;
		
		if(this.getType() == Type.None || component.getType() == Type.None){
			log.error("shouldn't go here in component isSameTo.");
			return false;
		}
		
		if(component.getFingerPrint() != null && this.getFingerPrint() != null)
			return component.getFingerPrint().equals(this.getFingerPrint());
		
		log.error("getFingerPrint is null.");
		
		return false;
	}
	
	public String getOldName() {
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	public Status getStatus() {
		return status;
	}
	
	public void setStatus(Status status) {
		this.status = status;
	}

	public int getComponentId() {
		return componentId;
	}
	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getTargetVersion() {
		return targetVersion;
	}

	public void setTargetVersion(String targetVersion) {
		this.targetVersion = targetVersion;
	}

	/*
	 * Whether the component class is an EditText.
	 */
	public boolean isEditTextItem(){
		
		// Substring test, so any class name containing .EditText counts.
		return StringUtils.isNotEmpty(clazz)&&clazz.contains(".EditText");
	}
	
	/*
	 * 获取大图数组
	 */
	public String[] getBigImages(){
		
		// An empty list yields a one-element array holding an empty string, so callers get at
		// least one entry; "a.jpg,b.jpg" gives two.
		if(StringUtils.isEmpty(getBigImage()))
			return new String[]{""};
		
		return getBigImage().split(",");
	}

	/*
	 * 获取缩略图数组
	 */
	public String[] getThumbImages(){
		
		if(StringUtils.isEmpty(getThumbImg()))
			return new String[]{""};
		
		return getThumbImg().split(",");
	}
	
	public String toString(){
		
		return String.format("component name=%s, fingerprint=%s, smallImg=%s, big=%s, type=%s expr=%s", 
				getName(), getFingerPrint(), getSmallImg(), getBigImage(), getType(), getExpr());
	}
	
	/**
	 * Returns null for a null, untyped or None component and for one with no attributes; otherwise
	 * the attributes are joined without separators, the type's enum name (e.g. Native) appended,
	 * and MD5 taken of the package name followed by that string. imgPath is used only for image
	 * components.
	 */
	public static String generateFingerprint(Component c, String imgPath, String packageName){
		
		if(c == null || c.getType() == null || c.getType() == Type.None){
			log.error("null or None type component.");
			return null;
		}else if(c.getType() == Type.Image){
			
			return getFingerprintforImg(c, imgPath, packageName);
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(c.clazz == null? "":c.clazz);
		sb.append(c.id == null? "":c.id);
		sb.append(c.text == null? "":c.text);
		sb.append(c.xpath == null? "":c.xpath);
		sb.append(c.position == null? "":c.position);
		
		// Checked before the type is appended, because the type name alone would always make the
		// string non-empty.
		if(sb.length() == 0){
			log.error("not valid component.");
			return null;
		}
		
		sb.append(c.getType());
		return MD5.md5(packageName + sb.toString());
	}
	
	/**
	 * imgPath must be an existing directory and smallImg non-empty; each comma-separated name is
	 * trimmed and resolved inside that directory, and any missing file makes the result null.
	 */
	private static String getFingerprintforImg(Component c, String imgPath, String packageName){
		
		if(StringUtils.isEmpty(imgPath) || !new File(imgPath).exists() || !new File(imgPath).isDirectory()){
			log.error("image path not valid " + imgPath);
			return null;
		}
		
		if(StringUtils.isEmpty(c.getSmallImg())){
			log.error("image type component don't have image info.");
			return null;
		}
		
		String[] imgs = c.getSmallImg().split(",");
		
		if(imgs.length == 1){
			//use file, generate fingerprint using MD5 of this image.
			File f = new File(imgPath + File.separator + imgs[0].trim());
			if(!f.exists()){
				log.error(String.format("image %s not exist.", f.getAbsolutePath()));
				return null;
			}
			
			// Hashes packageName plus MD5.md5 of the file, the same value the loop below produces
			// for a single file.
			return MD5.md5(packageName + MD5.md5(f));
		}else{
			
			StringBuilder sb = new StringBuilder();
			for(String img : imgs){
				File f = new File(imgPath + File.separator + img.trim());
				
				if(!f.exists()){
					log.error(String.format("image %s not exist.", f.getAbsolutePath()));
					return null;
				}
				sb.append(MD5.md5(f));
			}
			
			// A smallImg made only of commas splits into no names, leaving the builder empty and
			// the result null.
			if(sb.length() > 0){
				return MD5.md5(packageName + sb.toString());
			}
			
		}
		
		return null;
	}
	
	public static void main(String[] args){
		
		
	}
	
}
