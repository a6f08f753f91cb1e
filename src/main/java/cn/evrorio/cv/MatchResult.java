/*
 * Holds one match rectangle, both in pixels and as fractions of the current device's width and
 * height, together with difference scores, rotation, resize rate, method name and a cache key. The
 * start and size setters derive the fractions only when the device size is already positive, so
 * the device size must be set first; parseResultFromJSONString and getResultForNewDevice both
 * follow that order. A result can be built from delimited key: value text, from JSON in the form
 * toJSONString writes, or by rescaling an existing result to another screen.
 */
package cn.evrorio.cv;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.opencv.core.Point;

public class MatchResult {
	private int startx;
	private int starty;	
	/**
	 * Fractions of curDeviceWidth and curDeviceHeight. They stay 0 unless the device size was
	 * positive when the matching pixel setter ran.
	 */
	private double relStartX = 0d;
	private double relStartY = 0d;
	private int width;
	private int height;
	private double relWidth = 0d;
	private double relHeight = 0d;
	
	/**
	 * Zero means unknown; while it is zero, the pixel setters leave the fractions untouched.
	 */
	private int curDeviceWidth = 0;
	private int curDeviceHeight = 0; 
	
	/**
	 * Whether a match was actually found.
	 */
	private boolean match_found = false;
	private double diffRateNorm;
	private double diffRateHist;
	private double diffRateBoofCv;
	private double diffPixel;
	
	private double resizeRate=1d;
	private int rotation=0;
	private String matchMethod="Template";
	
	private String matchResultKey = "";
	
	/**
	 * Reads only the text between the first and the last occurrence of the marker line; empty
	 * input, or input without the marker, leaves every default. Each line is split on ':' and used
	 * only when it gives exactly two parts, so a value that contains a colon is skipped, and
	 * unknown keys are ignored. Device size isn't read here, so the fractions stay 0.
	 */
	public MatchResult(String matchResultFromCPP) {
		String identifier = "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~";
		if (StringUtils.isEmpty(matchResultFromCPP) || !matchResultFromCPP.contains(identifier)){
			return;
		}
		// With only one marker, lastIndexOf finds that same occurrence, so end is less than start
		// and nothing is parsed.
		int start = matchResultFromCPP.indexOf(identifier)+identifier.length();
		int end = matchResultFromCPP.lastIndexOf(identifier);
		
		if(end > start && start >= 0 && end >=0){
			String result = matchResultFromCPP.substring(start, end);
			String [] results = result.split("\n");
			for(int i = 0; i< results.length; i++){
				String [] line = results[i].split(":");
				if(line.length ==2){
					String key = line[0].trim();
					String value = line[1].trim();
					// A numeric key with a non-numeric value makes Integer.parseInt throw
					// NumberFormatException out of the constructor.
					if(key.equals("matchFound")){
						this.setMatchFound(Boolean.parseBoolean(value));
					}
					if(key.equals("startx")){
						this.setStartx(Integer.parseInt(value));
					}
					if(key.equals("starty")){
						this.setStarty(Integer.parseInt(value));
					}
					if(key.equals("width")){
						this.setWidth(Integer.parseInt(value));
					}
					if(key.equals("height")){
						this.setHeight(Integer.parseInt(value));
					}
					if(key.equals("rotation")){
						this.setRotation(Integer.parseInt(value));
					}
					if(key.equals("matchMethod")){
						this.setMatchMethod(value);
					}
				}
			}
		}
	}
	
	public MatchResult(){
		
	}
	
	/**
	 * diffRate is stored as the histogram difference; the fractions stay 0 because the device size
	 * is still 0 here.
	 */
	public MatchResult(int startX,int startY, int width,
			int height, boolean matchFound, double diffRate) {
		super();
		this.setStartx(startX) ;
		this.setStarty(startY) ;
		this.setWidth(width);
		this.setHeight(height);
		this.setMatchFound(matchFound) ;
		this.setDiffRateHist(diffRate);
	}

	public int getStartx() {
		return startx;
	}
	/**
	 * Example: with device width 1080, startx 540 sets relStartX to 0.5. If the device width is
	 * still 0, the fraction keeps its earlier value.
	 */
	public void setStartx(int startx) {
		this.startx = startx;
		if(this.getCurDeviceWidth() > 0){
			this.setRelStartX((double)startx / (double)this.getCurDeviceWidth());
		}
	}
	public int getStarty() {
		return starty;
	}
	public void setStarty(int starty) {
		this.starty = starty;
		if(this.getCurDeviceHeight() > 0){
			this.setRelStartY((double)starty / (double)this.getCurDeviceHeight());
		}
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
		if(this.getCurDeviceWidth() > 0){
			this.setRelWidth((double)width / (double)this.getCurDeviceWidth());
		}
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
		if(this.getCurDeviceHeight() > 0){
			this.setRelHeight((double)height / (double)this.getCurDeviceHeight());
		}
	}
	
	public boolean isMatchFound() {
		return match_found;
	}

	public void setMatchFound(boolean successful) {
		this.match_found = successful;
	}
	public Point getStartPoint(){
		return new Point(getStartx(), getStarty());
	}
	/**
	 * Bottom-right corner, computed as start plus size.
	 */
	public Point getEndPoint(){
		return new Point(getStartx()+getWidth(), getStarty()+getHeight());
	}
	
	
	public double getDiffRateNorm() {
		return diffRateNorm;
	}

	public void setDiffRateNorm(double diffRateNorm) {
		this.diffRateNorm = diffRateNorm;
	}

	public double getDiffRateHist() {
		return diffRateHist;
	}

	public void setDiffRateHist(double diffRateHist) {
		this.diffRateHist = diffRateHist;
	}


	public double getResizeRate() {
		return resizeRate;
	}

	public void setResizeRate(double resizeRate) {
		this.resizeRate = resizeRate;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public double getDiffRateBoofCv() {
		return diffRateBoofCv;
	}

	public void setDiffRateBoofCv(double diffRateBoofCv) {
		this.diffRateBoofCv = diffRateBoofCv;
	}

	public String getMatchMethod() {
		return matchMethod;
	}

	public void setMatchMethod(String matchMethod) {
		this.matchMethod = matchMethod;
	}

	public double getRelStartX() {
		return relStartX;
	}

	public void setRelStartX(double relStartX) {
		this.relStartX = relStartX;
	}

	public double getRelStartY() {
		return relStartY;
	}

	public void setRelStartY(double relStartY) {
		this.relStartY = relStartY;
	}

	public double getRelWidth() {
		return relWidth;
	}

	public void setRelWidth(double relWidth) {
		this.relWidth = relWidth;
	}

	public double getRelHeight() {
		return relHeight;
	}

	public void setRelHeight(double relHeight) {
		this.relHeight = relHeight;
	}

	public int getCurDeviceWidth() {
		return curDeviceWidth;
	}

	/**
	 * Doesn't recompute the fractions, so it must come before the start and size setters to have
	 * any effect on them.
	 */
	public void setCurDeviceWidth(int curDeviceWidth) {
		this.curDeviceWidth = curDeviceWidth;
	}

	public int getCurDeviceHeight() {
		return curDeviceHeight;
	}

	public void setCurDeviceHeight(int curDeviceHeight) {
		this.curDeviceHeight = curDeviceHeight;
	}	
	
	//Generate a new MatchResult for the new device		
	public MatchResult getResultForNewDevice(int newDevWidth, int newDevHeight){
		System.err.println("Original Result: "+ this.toString());
		MatchResult newResult = new MatchResult();
		// The new size takes this result's orientation: taller than wide gives portrait, with the
		// shorter side as width; equal or unknown sizes give landscape. Example: relStartX 0.5 and
		// relWidth 0.25 recorded in portrait, with a new device of 1920x1080, give width 1080,
		// height 1920, startx 540 and width 270.
		if (this.getCurDeviceHeight() > this.getCurDeviceWidth()){
			newResult.setCurDeviceWidth(Math.min(newDevWidth, newDevHeight));
			newResult.setCurDeviceHeight(Math.max(newDevWidth, newDevHeight));
		}else{
			newResult.setCurDeviceWidth(Math.max(newDevWidth, newDevHeight));
			newResult.setCurDeviceHeight(Math.min(newDevWidth, newDevHeight));
		}
		
		double curRelStartX = this.getRelStartX();
		double curRelStartY = this.getRelStartY();
		double curRelWidth = this.getRelWidth();
		double curRelHeight = this.getRelHeight();
		
		// The int casts truncate, so pixel values can come out up to one pixel smaller than the
		// exact scaled value.
		int newStartX = (int) (curRelStartX*newResult.getCurDeviceWidth());
		int newStartY = (int) (curRelStartY*newResult.getCurDeviceHeight());
		int newWidth = (int) (curRelWidth*newResult.getCurDeviceWidth());
		int newHeight = (int) (curRelHeight*newResult.getCurDeviceHeight());
		
		//Start values scaled from relative coordinates
		newResult.setStartx(newStartX);
		newResult.setStarty(newStartY);
		//width / height scaled from relative coordinates
		newResult.setWidth(newWidth);
		newResult.setHeight(newHeight);
		
		newResult.setMatchFound(this.isMatchFound());
		newResult.setResizeRate(this.getResizeRate());
		newResult.setRotation(this.getRotation());
		newResult.setDiffRateNorm(this.getDiffRateNorm());
		newResult.setDiffRateHist(this.getDiffRateHist());
		newResult.setDiffRateBoofCv(this.getDiffRateBoofCv());
		newResult.setMatchMethod(this.getMatchMethod());
		
		System.err.println("After Copy: " + newResult.toString());
		return newResult;
	}
	
	@Override
	public String toString() {
		return String.format(
				"startx: %s(%s)%nstarty: %s(%s)%nwidth: %s(%s)%nheight: %s(%s)%ndiffRateHist: %s"
				+ "%ndiffRateNorm: %s%ndiffRateBoof: %s%nmatch_found: %s%nmethod: %s"
				+ "%ncurDevWidth: %s%ncurDevHeight: %s", 		
				startx, getRelStartX(), starty, getRelStartY(),
				width,getRelWidth(), height,getRelHeight(),
				diffRateHist,
				diffRateNorm,
				diffRateBoofCv,
				match_found, matchMethod, 
				getCurDeviceWidth(), getCurDeviceHeight());
	}

	
	/**
	 * Writes the same key names that parseResultFromJSONString reads, including the device size,
	 * so that a parsed copy can rebuild the fractions.
	 */
	public String toJSONString(){
		JSONObject result = new JSONObject();
		result.put("startx",getStartx());
		result.put("device_width", getCurDeviceWidth());
		result.put("starty", getStarty());
		result.put("device_height", getCurDeviceHeight());
		result.put("width", getWidth());
		result.put("height", getHeight());
		result.put("rotation", getRotation());
		result.put("resize_rate", getResizeRate());
		result.put("diff_hist", getDiffRateHist());
		result.put("diff_norm", getDiffRateNorm());
		result.put("diff_surf", getDiffRateBoofCv());
		result.put("method", getMatchMethod());
		result.put("keyname", getMatchResultKey());
		result.put("found", isMatchFound());
		return result.toJSONString();
	}
	
	/**
	 * Returns null for empty text, text that is not an object, unparsable text (after printing the
	 * stack trace), or a result whose relative area isn't positive.
	 */
	public static MatchResult parseResultFromJSONString(String jsonResult){
		if(StringUtils.isEmpty(jsonResult) || (!jsonResult.startsWith("{"))){
			return null;
		}
		JSONObject result = null;
		
		//Parse result as JSON object.
		try{
			result = JSONObject.parseObject(jsonResult);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(result == null){
			return null;
		}
		
		MatchResult matchResult = new MatchResult();
		
		// The device size is read before the coordinates because the coordinate setters need it to
		// compute fractions.
		if(result.containsKey("device_width")){
			matchResult.setCurDeviceWidth(result.getIntValue("device_width"));
		}
		
		if(result.containsKey("device_height")){
			matchResult.setCurDeviceHeight(result.getIntValue("device_height"));
		}
		
		if(result.containsKey("startx")){
			matchResult.setStartx(result.getIntValue("startx"));
		}
		
		if(result.containsKey("starty")){
			matchResult.setStarty(result.getIntValue("starty"));
		}
		
		if(result.containsKey("width")){
			matchResult.setWidth(result.getIntValue("width"));
		}
		
		if(result.containsKey("height")){
			matchResult.setHeight(result.getIntValue("height"));
		}
		
		if(result.containsKey("rotation")){
			matchResult.setRotation(result.getIntValue("rotation"));
		}
		
		if(result.containsKey("resize_rate")){
			matchResult.setResizeRate(result.getDoubleValue("resize_rate"));
		}
		
		if(result.containsKey("diff_hist")){
			matchResult.setDiffRateHist(result.getDoubleValue("diff_hist"));
		}
		
		if(result.containsKey("diff_norm")){
			matchResult.setDiffRateNorm(result.getDoubleValue("diff_norm"));
		}
		
		if(result.containsKey("diff_surf")){
			matchResult.setDiffRateBoofCv(result.getDoubleValue("diff_surf"));
		}
		
		if(result.containsKey("method")){
			matchResult.setMatchMethod(result.getString("method"));
		}
		
		if(result.containsKey("keyname")){
			matchResult.setMatchResultKey(result.getString("keyname"));
		}
		
		if(result.containsKey("found")){
			matchResult.setMatchFound(result.getBooleanValue("found"));
		}
		
		// The area is positive only when the device size and the width and height were all
		// positive. Example: device 1080x1920 with width 270 and height 96 gives 0.25 × 0.05 > 0;
		// a missing device_height leaves relHeight at 0, so null is returned.
		if(matchResult.getRelWidth() * matchResult.getRelHeight() > 0){
			return matchResult;
		}
		
		return null;
	}

	public String getMatchResultKey() {
		return matchResultKey;
	}

	public void setMatchResultKey(String matchResultKey) {
		this.matchResultKey = matchResultKey;
	}

	public double getDiffPixel() {
		return diffPixel;
	}

	public void setDiffPixel(double diffPixel) {
		this.diffPixel = diffPixel;
	}	
}
