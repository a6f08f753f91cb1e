/*
 * Finds where a template image appears inside a source screenshot and returns a MatchResult with
 * the box in current-source pixels. It scales one of the two images so both share a scale, using
 * the reference size given at construction. It then searches either by normalized
 * squared-difference template matching in a window around a start point, or by the ImageUtils surf
 * matcher in a full-resolution region. match() runs one method and falls back to the other. The
 * two images are read from disk, and the scaling rate and the scaled images are computed lazily
 * and cached. getSource() and featureMatch() can rotate sourceimg in place, after which the rate
 * and scaled images are rebuilt.
 */
package cn.evrorio.cv;

import com.testin.itestin.business.actions.utils.Version;

import java.io.File;

import org.apache.log4j.Logger;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageObj {
	static Logger log = Logger.getLogger(ImageObj.class);
	private Mat sourceimg;
	private Mat templateimg;
	private Mat resizedSourceImg;
	private Mat resizedTemplate;
	/**
	 * Rotation code 0 to 3; odd values make the getters swap the stored width and height, and
	 * getSource() uses it to decide whether to turn the source.
	 */
	private int rotation = 0;
	/**
	 * Start of the expected location in reference coordinates; null makes every search cover the
	 * whole image.
	 */
	private Point startPointer = null;
	/**
	 * Reference width and height as given, unswapped; only getOriginalWidth/getOriginalHeight
	 * apply the rotation swap.
	 */
	private int originalWidth;
	private int originalHeight;
	private String sourceImagePath;
	private String templateImagePath;
	private String workfolder = ".";
	private int templateRotation = 0;
	/**
	 * Upper bound on the normalized squared-difference score taken at the best template position.
	 */
	private double matchThreshold = 0.25;
	private double searchAreaFactor = 2d;
	/**
	 * Acts as the acceptance limit for histogram and pixel differences and as a switch: at or
	 * below 0.35 the pixel comparison runs up front, and above 0.35 or 0.6 looser acceptance rules
	 * apply.
	 */
	private double diffHistThreshold = 0.35d;
	private double diffNormThreshold = 1.6d;
	/**
	 * Zero marks "not computed yet"; getResizeRate() computes it on first use.
	 */
	private double resizeRate = 0;
	/**
	 * Allows featureMatch() only one rotate-and-retry per object, which bounds its recursion.
	 */
	private boolean sourceRotateChanceUsed = false;
	
	/**
	 * Leaves the search area factor (2) and diff threshold (0.35) at their field defaults.
	 */
	public ImageObj(String sourcePath, String templatePath, Point startPoint, int originalWidth, int originalHeight, int rotation){
		init(sourcePath, templatePath, startPoint, originalWidth, originalHeight, rotation, searchAreaFactor, diffHistThreshold);
	}
	
	public ImageObj(String sourcePath, String templatePath, Point startPoint, int originalWidth, int originalHeight, int rotation, double searchAreaFactor){
		init(sourcePath, templatePath, startPoint, originalWidth, originalHeight, rotation, searchAreaFactor, diffHistThreshold);
	}
	
	public ImageObj(String sourcePath, String templatePath, Point startPoint, int originalWidth, int originalHeight, int rotation, double searchAreaFactor, double similaryThreshold){
		init(sourcePath, templatePath, startPoint, originalWidth, originalHeight, rotation, searchAreaFactor, similaryThreshold);
	}
	
	/**
	 * startPoint must be non-null here because the log line reads its coordinates, even though
	 * later lookups handle a null start pointer.
	 */
	private void init(String sourcePath, String templatePath, Point startPoint, int originalWidth, int originalHeight, int rotation, double searchAreaFactor_, double diffThreshold){
		log.info("\nsourcePath = \"" + sourcePath + "\";\n" + 
				"templatePath = \"" + templatePath + "\";\n" +
				"originalWidth = " + originalWidth + ";\n" + 
				"originalHeight = " + originalHeight + ";\n" +
				"rotation = " + rotation + ";\n" +
				"searchAreaFactor = " + searchAreaFactor_ + ";\n"+
				"diffThreshold = " + diffThreshold +
				String.format(";%nstartX = %s;%nstartY = %s;", (int)startPoint.x, (int)startPoint.y) + "\n");
		// The order matters: setResizeRate() reads the source, both stored sizes and the rotation,
		// so all of them must be set before it, and setResizedSource() needs the rate.
		setSource(sourcePath);
		setTemplate(templatePath);
		setStartPointer(startPoint);
		setWidth(originalWidth);
		setHeight(originalHeight);
		setRotation(rotation);
		setTemplateRotation(rotation);
		setSearchAreaFactor(searchAreaFactor_);
		setDiffThreshold(diffThreshold);
		setResizeRate();
		setResizedSource();
	}
	
	public void setSource(String sourcepath){
		setSourceImagePath(new File(sourcepath).getName());
		// The parent folder becomes workfolder, where mat2file() writes its temporary images.
		setWorkfolder(new File(sourcepath).getAbsoluteFile().getParent());
		sourceimg = ImageUtils.jpgImg2mat(sourcepath);
	}
	
	public void setTemplate(String templatepath){
		setTemplateImagePath(new File(templatepath).getName());
		templateimg = ImageUtils.jpgImg2mat(templatepath);
	}
	
	public void setStartPointer(Point startpointer){
		startPointer = startpointer;
	}

	public Point getStartPointer(){
		return startPointer;
	}
	
	public void setWidth(int originalwidth){
			originalWidth = originalwidth;
	}
	
	public void setHeight(int originalheight){
		originalHeight = originalheight;
	}
	
	/**
	 * When the rate is above 1, the source keeps its size and the template is shrunk instead, so
	 * the reference point is divided down, e.g. x 300 with rate 1.5 gives 200. Otherwise the
	 * source was scaled to reference size and the point is used as is.
	 */
	public int getStartX(){
		if(getResizeRate() > 1) return (int)(getStartPointer().x/getResizeRate());
		return (int)getStartPointer().x;
	}
	
	public int getStartY(){
		if(getResizeRate() > 1) return (int)(getStartPointer().y/getResizeRate());
		return (int)getStartPointer().y;
	}
	
	/**
	 * With rotation 1 or 3 the width and height are swapped, so a stored 1080x1920 is reported as
	 * 1920 wide and 1080 high.
	 */
	public int getOriginalWidth(){
		if(getRotation() % 2 == 0) return originalWidth;
		return originalHeight;
	}
	
	public int getOriginalHeight(){
		if(getRotation() % 2 == 0) return originalHeight;
		return originalWidth;
	}

	/**
	 * Ratio of current source width to reference width, e.g. 720 / 1080 = 0.667; getSource() may
	 * rotate the image first.
	 */
	public float getXZoomRate(){
		int myWidth = getSource().cols();
		int originalWidth = getOriginalWidth();
		return (float)myWidth / (float)originalWidth;
	}

	public float getYZoomRate(){
		int myHeight = getSource().rows();
		int originalHeight = getOriginalHeight();
		return (float)myHeight / (float)originalHeight;
	}

	/**
	 * The rotation decision compares the rotation code with the image's current shape on every
	 * call, not with a flag, so any call may turn the shared sourceimg in place. Code 1 or 3 with
	 * a portrait image and code 2 with a landscape image trigger a turn; code 0 never does.
	 */
	public Mat getSource(){
		if ( sourceimg == null ) return null;
		
		int rotateAngle = 0;
		if(getRotation() != 0){
			if(getRotation() == 1 && sourceimg.cols() < sourceimg.rows()){
				rotateAngle = -90;
			}else if(getRotation() == 2 && sourceimg.cols() > sourceimg.rows()){
				rotateAngle = 90;
			}else if(getRotation() == 3 && sourceimg.cols() < sourceimg.rows()){
				rotateAngle = 90;
			}
		}

		if(rotateAngle != 0){	
			ImageUtils.rotateImage(sourceimg, sourceimg, rotateAngle);
		}
		
		return sourceimg;
	}

	public Mat getTemplate(){
		return templateimg;
	}
	
	public Mat getResizedTemplate(){
		if(resizedTemplate == null) setResizedTemplate();
		
		return resizedTemplate;
	}
	
	/**
	 * At a rate of 1 or below the source is the one scaled, so the template is kept. Above 1 it
	 * shrinks by 1/rate to current-source scale, e.g. rate 1.5 turns 300x150 into 200x100.
	 */
	public void setResizedTemplate(){
		if(getResizeRate() <= 1) {
			resizedTemplate = templateimg;
		}else{
			resizedTemplate = ImageUtils.resize(templateimg, 1 / getResizeRate());
		}
		
		log.info("Resized Template Width: " + resizedTemplate.cols() + " Height: " + resizedTemplate.rows());
	}
	
	/**
	 * Draws the box straight onto sourceimg rather than a copy, so later matches see the
	 * rectangle.
	 */
	public void writeResult(MatchResult r){
		Point pt1 = new Point(r.getStartx(),r.getStarty());
    	Point pt2 = new Point(r.getStartx() + r.getWidth(),r.getStarty() + r.getHeight());
    	Scalar green = new Scalar(0,255,0);
    	Core.rectangle(sourceimg,pt1, pt2, green, 1, 8, 0);
    	
    	ImageUtils.imshow("Test Result", sourceimg);
	}
	
	public String getSourcePath() {
		return sourceImagePath;
	}

	public void setSourceImagePath(String sourceImagePath) {
		this.sourceImagePath = sourceImagePath;
	}

	public String getTemplatePath() {
		return templateImagePath;
	}

	public void setTemplateImagePath(String templateImagePath) {
		this.templateImagePath = templateImagePath;
	}


	@Override
	public String toString(){
		return String.format("SrcW: %s%nSrcH: %s%nTmptW: %s%nTmptH: %s%nRotation: %s%nStartPointer: %s%nTmpt: %s%nSrc: %s", getOriginalWidth(), getOriginalHeight(), getTemplate().cols(), getTemplate().rows(), getRotation(), getStartPointer(), getTemplatePath(), getSourcePath());
	}
	
	public String getWorkfolder() {
		return workfolder;
	}

	public void setWorkfolder(String workfolder) {
		this.workfolder = workfolder;
	}
	

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	
	
	public int getTemplateRotation() {
		return templateRotation;
	}

	public void setTemplateRotation(int templateRotation) {
		this.templateRotation = templateRotation;
	}
	
	/**
	 * If the rotation is outside 0 to 3, setResizeRate() leaves the rate at 0, so it is recomputed
	 * on every call.
	 */
	private double getResizeRate(){
		if(resizeRate == 0) setResizeRate();
		return resizeRate;
	}
	
	/**
	 * Both branches compare the stored originalWidth, because getOriginalHeight() returns it for
	 * odd rotations. Rotation 1 with stored 1080x1920 and a 1280x720 source gives 1080 / 720 =
	 * 1.5, the same as rotation 0 with 1080 / 720 columns.
	 */
	private void setResizeRate(){
		if(rotation == 1 || rotation == 3){
			// getSource() here may rotate the source before its rows are read.
			resizeRate = (double)getOriginalHeight()/(double)getSource().rows();
		}else if(rotation == 0 || rotation == 2){
			resizeRate = (double)getOriginalWidth()/(double)getSource().cols();
		}
		
		log.info("Resize rate: " + resizeRate);
	}
	
	private Mat getResizedSource(){
		if(resizedSourceImg == null) setResizedSource();
		
		return resizedSourceImg;
	}
	
	/**
	 * At a rate of 1 or more, resizedSourceImg is the same Mat as the source, not a copy. Below 1
	 * the source is shrunk to reference scale, e.g. 1080 columns at rate 0.667 gives 720.
	 */
	public void setResizedSource(){
		if(getResizeRate() >= 1){
			resizedSourceImg = getSource();
		}else{
			resizedSourceImg = ImageUtils.resize(getSource(), getResizeRate());
		}
	}
	
	public double getSearchAreaFactor() {
		return searchAreaFactor;
	}

	public void setSearchAreaFactor(double searchAreaFactor) {
		this.searchAreaFactor = searchAreaFactor;
	}

	public double getDiffThreshold() {
		return diffHistThreshold;
	}

	public void setDiffThreshold(double similaryThreshold) {
		this.diffHistThreshold = similaryThreshold;
	}

	/**
	 * Window start in resized-source coordinates: the start point minus searchAreaFactor template
	 * sizes, clamped at 0. Start x 500 with a 100-wide template and factor 2 gives 300; start x
	 * 150 gives 0.
	 */
	private Point getInterestedAreaStartPoint(){
		if(getStartPointer() == null) {
			return new Point(0,0);
		}
		int startX = (int)(getStartX() - (getResizedTemplate().cols()) * searchAreaFactor);
		int startY = (int)(getStartY() - (getResizedTemplate().rows()) * searchAreaFactor);
		//Correct start x and start y
		startX = startX<0 ? startX = 0 : startX;
		startY = startY<0 ? startY = 0 : startY;
		return new Point(startX,startY);
	}
	
	/**
	 * Same window as the search area, but in unscaled current-source pixels: the reference point
	 * and the unscaled template size are both divided by the rate. Start x 600, template 150,
	 * factor 2 and rate 1.5 give 400 - 200 = 200.
	 */
	private Point getOriginalRoiStartPoint(){
		if(getStartPointer() == null) {
			return new Point(0,0);
		}
		int startX = (int)(getStartPointer().x/getResizeRate() - (getTemplate().cols()) * searchAreaFactor/getResizeRate());
		int startY = (int)(getStartPointer().y/getResizeRate() - (getTemplate().rows()) * searchAreaFactor/getResizeRate());
		//Correct start x and start y
		startX = startX<0 ? startX = 0 : startX;
		startY = startY<0 ? startY = 0 : startY;
		return new Point(startX,startY);
	}
	
	/**
	 * The end lies (1 + factor) template sizes past the start point, clamped to the source. With
	 * the numbers above that is 400 + 300 = 700, so the window spans the template plus factor
	 * sizes on each side.
	 */
	private Point getOriginalRoiEndPoint(){
		if(getStartPointer() == null) {
			return new Point(getSource().cols(),getSource().rows());
		}
		int endX = (int)(getStartPointer().x/getResizeRate() + (getTemplate().cols()) * (1 + searchAreaFactor)/getResizeRate());
		int endY = (int)(getStartPointer().y/getResizeRate() + (getTemplate().rows()) * (1 + searchAreaFactor)/getResizeRate());
		//Correct end x and end y
		endX = endX>getSource().cols() ? getSource().cols() : endX;
		endY = endY>getSource().rows() ? getSource().rows() : endY;
		return new Point(endX,endY);
	}
	
	/**
	 * End of the template-match window: start plus (1 + factor) template sizes, e.g. 500 + 100 * 3
	 * = 800, capped at the resized source's width and height.
	 */
	private Point getInterestedAreaEndPoint(){
		if(getStartPointer() == null) {
			return new Point(getResizedSource().cols(),getResizedSource().rows());
		}
		int endX = (int)(getStartX() + (getResizedTemplate().cols()) * (1 + searchAreaFactor));
		int endY = (int)(getStartY() + (getResizedTemplate().rows()) * (1 + searchAreaFactor));
		//Correct end x and end y
		Mat resizedSource = getResizedSource();
		log.info("ResizedSource: Width: " + resizedSource.cols() + " Height: " + resizedSource.rows());
		endX = endX>getResizedSource().cols() ? getResizedSource().cols() : endX;
		endY = endY>getResizedSource().rows() ? getResizedSource().rows() : endY;
		return new Point(endX,endY);
	}
	
	private Mat getInterestedAreaForMatch(){
		Point startPoint = getInterestedAreaStartPoint();
		Point endPoint = getInterestedAreaEndPoint();
		log.error("StartPoint: " + startPoint);
		log.error("EndPoint: " + endPoint);
		
		Rect source_roi_rect = new Rect(startPoint,endPoint);
		
		// The Rect constructor turns the two corners into a window, and this Mat is a view that
		// shares pixels with the resized source rather than copying them.
		Mat sourceimg_roi = new Mat(getResizedSource(),source_roi_rect);
		return sourceimg_roi;
	}
	
	/**
	 * Match positions are found in the search window, moved into current-source pixels, and
	 * accepted by a mix of squared-difference, histogram, norm and pixel tests.
	 */
	public MatchResult templateMatch(){
		Mat insterestedAreaForMatch = getInterestedAreaForMatch();
		
		int resultwidth = insterestedAreaForMatch.cols() ;
	    int resultheight = insterestedAreaForMatch.rows() ;
	    // matchTemplate sizes its output itself as (W - w + 1) by (H - h + 1), so the dimensions
	    // given here do not carry through.
	    Mat resultimg = new Mat(resultwidth, resultheight,CvType.CV_32FC1);
		    
	    Imgproc.matchTemplate(insterestedAreaForMatch, getResizedTemplate(), resultimg, Imgproc.TM_SQDIFF_NORMED);
	    // With TM_SQDIFF_NORMED lower means closer, so minLoc is the best placement; NORM_MINMAX
	    // stretches the scores so the smallest becomes 0 and the largest 1.
	    Core.normalize(resultimg, resultimg, 0 , 1, Core.NORM_MINMAX, -1);
	    Core.MinMaxLocResult m = Core.minMaxLoc(resultimg);
	    
	    
	    m = Core.minMaxLoc(resultimg);
	    
	    double matchRate = m.minVal;
	    
	    log.info(String.format("Found start point: (%s, %s), MiniValue: %s, MaxValue: %s",m.minLoc.x, m.minLoc.y, matchRate, m.maxVal));
	    
	    // Result positions cover only placements where the template fits fully in the window, so
	    // this box always lies inside it.
	    Rect matchedRoi = new Rect((int)m.minLoc.x, (int)m.minLoc.y, getResizedTemplate().cols(), getResizedTemplate().rows());
	    Mat matchedArea = new Mat(insterestedAreaForMatch, matchedRoi);

	    long t1 = System.currentTimeMillis();
	    double diffHist = ImageUtils.compareHistogram(getResizedTemplate(), matchedArea);
	    long t2 = System.currentTimeMillis();
	    double diffNorm = ImageUtils.getSimilarity(getResizedTemplate(), matchedArea);
	    long t3 = System.currentTimeMillis();
	    // -1 is a sentinel meaning the pixel comparison has not run; it runs here only when the
	    // threshold is 0.35 or below.
	    double diffPixel = -1;
	    long t5 = System.currentTimeMillis();
	    if(diffHistThreshold <= 0.35){
	    	log.info("Run pixel compare");
	    	diffPixel = ImageUtils.getPixelSimilarity(getResizedTemplate(), matchedArea);
	    }
	    long t6 = System.currentTimeMillis();
	    
	    
	    log.error("DiffRateHist: " + diffHist + " TimeConsumed: " + (t2 - t1) + "\n" +
	    		"DiffRateNorm: " + diffNorm + " TimeConsumed: " + (t3 - t2) + "\n" +
	    		"DiffPixel: " + diffPixel + " TimeConsumed: " + (t6 - t5) + "ms"
	    	);
	    
	    
	    MatchResult result = new MatchResult();
	    result.setCurDeviceWidth(getSource().cols());
		result.setCurDeviceHeight(getSource().rows());
		
		Point interestedAreaStartPoint = getInterestedAreaStartPoint();
		Point interestedAreaEndPoint = getInterestedAreaEndPoint();
		
		// At a rate of 1 or below, the window lives in the shrunk source, so coordinates are
		// divided by the rate to get back to current pixels, e.g. 300 / 0.667 = 450. Above 1 the
		// source was never resized and values carry over.
		if(getResizeRate() <= 1){
			result.setStartx((int)((m.minLoc.x + interestedAreaStartPoint.x) / getResizeRate()));
			result.setStarty((int)((m.minLoc.y + interestedAreaStartPoint.y) / getResizeRate()));
			result.setWidth((int)(getResizedTemplate().cols() / getResizeRate()));
			result.setHeight((int)(getResizedTemplate().rows() / getResizeRate()));
		}else{
			result.setStartx((int)(m.minLoc.x + interestedAreaStartPoint.x));
			result.setStarty((int)(m.minLoc.y + interestedAreaStartPoint.y));
			result.setWidth(getResizedTemplate().cols());
			result.setHeight(getResizedTemplate().rows());
		}
		
		// Three ways to accept. First, the score, histogram and norm are all within limits, and
		// the pixel difference is too when it ran. Second, a threshold above 0.35 with norm below
		// 2.0. Third, above 0.6 with norm below 2.5. Threshold 0.5, histogram 0.4 and norm 1.8
		// fail the first rule but pass the second.
		if(
			matchRate <= matchThreshold && diffHist < diffHistThreshold && diffNorm < diffNormThreshold && (diffHistThreshold > 0.35d || (diffHistThreshold <= 0.35d && diffPixel < diffHistThreshold)) ||
			(diffHistThreshold > 0.35d && diffHist < diffHistThreshold && diffNorm < 2.0d) ||
			(diffHistThreshold > 0.6d && diffHist < diffHistThreshold && diffNorm < 2.5d)			
			){
			result.setMatchFound(true);
		}else if (Math.abs(diffPixel + 1) < 0.0001){
			log.info("try use pixel match to check if the found area is acceptable.");
			diffPixel = ImageUtils.getPixelSimilarity(getResizedTemplate(), matchedArea);
			log.info("pixelDiff: " + diffPixel + " user set threshold is: " + diffHistThreshold);
			if(diffPixel < diffHistThreshold){
				result.setMatchFound(true);				
			}else{
				result.setMatchFound(false);
			}
		}else{
			result.setMatchFound(false);
		}
		
		result.setDiffRateHist(diffHist);
		result.setDiffRateNorm(diffNorm);
		result.setDiffPixel(diffPixel);
		
		// Draws on a clone so sourceimg stays unmarked. OpenCV scalars are in BGR order, so the
		// found box is green when accepted and red when rejected.
		if(ImageUtils.isDebug()){
			Mat newSourceImg = sourceimg.clone();
			if(getResizeRate() <= 1){
				Core.rectangle(newSourceImg, 
						new Point(interestedAreaStartPoint.x/getResizeRate(), interestedAreaStartPoint.y/getResizeRate()), 
						new Point(interestedAreaEndPoint.x/getResizeRate(), interestedAreaEndPoint.y/getResizeRate()),
						new Scalar(255, 104, 63), 4, 16, 0);
			}else{
				Core.rectangle(newSourceImg, 
						new Point(interestedAreaStartPoint.x, interestedAreaStartPoint.y), 
						new Point(interestedAreaEndPoint.x, interestedAreaEndPoint.y),
						new Scalar(255, 104, 63), 4, 16, 0);
			}
			
			if(result.isMatchFound()){
				Core.rectangle(newSourceImg,
						new Point(result.getStartx(), result.getStarty()),
						new Point(result.getStartx() + result.getWidth(), result.getStarty() + result.getHeight()),
						new Scalar(0,255,0), 2, 8, 0);
			}else{
				Core.rectangle(newSourceImg, 
						new Point(result.getStartx(), result.getStarty()), 
						new Point(result.getStartx() + result.getWidth(), result.getStarty() +result.getHeight()),
						new Scalar(0,0,255), 2, 8, 0);
			}
			ImageUtils.imshow("Template Compare Result", newSourceImg);
		}
		
		result.setMatchMethod("T");
		return result;
	}
	
	public Mat getOriginalRoiArea(){
		Point startPoint = getOriginalRoiStartPoint();
		Point endPoint = getOriginalRoiEndPoint();
		log.error("StartPoint: " + startPoint);
		log.error("EndPoint: " + endPoint);
		
		Rect source_roi_rect = new Rect(startPoint,endPoint);
		
		// The region is cut from the unscaled current source, so feature matching sees
		// full-resolution pixels.
		Mat sourceimg_roi = new Mat(getSource(),source_roi_rect);
		return sourceimg_roi;
	}
	
	/**
	 * The current-source region is the query and the scaled template is the train image. A found
	 * box is cut out, resized to template size and checked with the same difference measures as
	 * templateMatch(), then moved to source coordinates.
	 */
	public MatchResult featureMatch(){		
		Mat queryImage = getOriginalRoiArea();
		Mat trainImage = getResizedTemplate();
		
		MatchResult surfMatchResult = new MatchResult();
		
		// The OpenCV 3 path takes file names, so both images are first written as temporary PNGs
		// to workfolder.
		if(Version.getCv3Status().equals("OK") && ImageUtils.useCV3_0){
			log.info("Use opencv3.0");
			surfMatchResult = ImageUtils.surfMatchByCPP(mat2file(trainImage), mat2file(queryImage), true);
		}else{
			log.info("Not support opencv3.0, still use opencv 2.4.10");
			long t1 = System.currentTimeMillis();
			surfMatchResult = ImageUtils.surfMatch(trainImage, queryImage);
			long t2 = System.currentTimeMillis();
			log.info("JNI Opencv Surf cost: " + (t2 - t1) + "ms.");
		}
	    surfMatchResult.setCurDeviceWidth(getSource().cols());
		surfMatchResult.setCurDeviceHeight(getSource().rows());
		// The size setters work out the relative values from the device size.
		surfMatchResult.setWidth(surfMatchResult.getWidth());
		surfMatchResult.setHeight(surfMatchResult.getHeight());
	
		surfMatchResult.setMatchMethod("F");
		
		// If the matcher reports a rotation, the source is turned once by -90 degrees per step.
		// The rate is then recomputed before the scaled source and template are rebuilt because
		// both depend on it, and the whole match repeats. The rotation field itself stays
		// unchanged.
		if(! surfMatchResult.isMatchFound()){
			return surfMatchResult;
		}else if(surfMatchResult.getRotation() != 0 && !sourceRotateChanceUsed){
			// Rotate the source once by the detected rotation and retry
			ImageUtils.rotateImage(sourceimg, sourceimg, -90*surfMatchResult.getRotation());
			setResizeRate();
			setResizedSource();
			setResizedTemplate();
			sourceRotateChanceUsed = true;
			return featureMatch();
		}else if(surfMatchResult.getStartx() + surfMatchResult.getWidth() > queryImage.cols() || 
				surfMatchResult.getStarty() + surfMatchResult.getHeight() > queryImage.rows() ||
				surfMatchResult.getWidth()*surfMatchResult.getHeight() == 0){
			surfMatchResult.setMatchFound(false);
		}else{
	    	
		    Rect matchedRoi = new Rect(surfMatchResult.getStartx(), surfMatchResult.getStarty(), surfMatchResult.getWidth(), surfMatchResult.getHeight());
		    log.info("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n MID RESULT: " + surfMatchResult);
		    log.info("QueryImage: " + queryImage.cols() + " " + queryImage.rows());
		    Mat matchedArea = new Mat(queryImage, matchedRoi);
		    // Scales the cut-out to the template's size so the histogram, norm and pixel
		    // comparisons work on aligned images of equal size.
		    Imgproc.resize(matchedArea, matchedArea, new Size(trainImage.cols(), trainImage.rows()));	    
		    Highgui.imwrite("/Users/someuser/Desktop/templateF.png", trainImage);
		    Highgui.imwrite("/Users/someuser/Desktop/foundF.png", matchedArea);
		    
	    long t1 = System.currentTimeMillis();
	    double diffHist = ImageUtils.compareHistogram(trainImage, matchedArea);
	    long t2 = System.currentTimeMillis();
	    double diffNorm = ImageUtils.getSimilarity(trainImage, matchedArea);
	    long t3 = System.currentTimeMillis();
	    double diffPixel = -1;
	    long t5 = System.currentTimeMillis();
	    if(diffHistThreshold <= 0.35){
	    	log.info("Run pixel compare");
	    	diffPixel = ImageUtils.getPixelSimilarity(trainImage, matchedArea);
	    }
	    long t6 = System.currentTimeMillis();
	    log.error("DiffRateHist: " + diffHist + " TimeConsumed: " + (t2 - t1) + "\n" +
	    		"DiffRateNorm: " + diffNorm + " TimeConsumed: " + (t3 - t2) + "\n" +
	    		"DiffPixel: " + diffPixel + " TimeConsumed: " + (t6 - t5) + "ms"
	    	);
	    
	    
	    
	    // Same acceptance rules as templateMatch(), minus the squared-difference score, and here
	    // the pixel difference may equal the threshold.
	    if(
				(diffHist < diffHistThreshold && diffNorm < diffNormThreshold && (diffHistThreshold > 0.35d || (diffHistThreshold <= 0.35d && diffPixel <= diffHistThreshold))) ||
				(diffHistThreshold > 0.35d && diffHist < diffHistThreshold && diffNorm < 2.0d) ||
				(diffHistThreshold > 0.6d && diffHist < diffHistThreshold && diffNorm < 2.5d)
				){
	    	surfMatchResult.setMatchFound(true);
	    }else if (Math.abs(diffPixel + 1) < 0.0001){
	    	log.info("try use pixel match to check if the found area is acceptable.");
	    	diffPixel = ImageUtils.getPixelSimilarity(getResizedTemplate(), matchedArea);
	    	log.info("pixelDiff: " + diffPixel + " user set threshold is: " + diffHistThreshold);
	    	if(diffPixel < diffHistThreshold){
	    		surfMatchResult.setMatchFound(true);				
	    	}else{
	    		surfMatchResult.setMatchFound(false);
	    	}
	    }else{
	    	surfMatchResult.setMatchFound(false);
	    }
		
		// diffPixel is not copied into the result on this path, unlike in templateMatch().
		surfMatchResult.setDiffRateHist(diffHist);
		surfMatchResult.setDiffRateNorm(diffNorm);
			
			Point roiStartPoint = getOriginalRoiStartPoint();
			Point roiEndPoint = getOriginalRoiEndPoint();
			
			// Moves the box from query-region coordinates to current-source coordinates by adding
			// the region's start; width and height stay unchanged.
			surfMatchResult.setStartx((int)roiStartPoint.x + surfMatchResult.getStartx());
			surfMatchResult.setStarty((int)roiStartPoint.y + surfMatchResult.getStarty());
			
			if(ImageUtils.isDebug()){
				Mat newsource = getSource().clone();
				Core.rectangle(newsource, roiStartPoint, roiEndPoint, new Scalar(255, 104, 63), 4, 16,0);
				
				if(surfMatchResult.isMatchFound()){
					Core.rectangle(newsource,
							surfMatchResult.getStartPoint(),
							surfMatchResult.getEndPoint(),
							new Scalar(0,255,0), 2, 8, 0);
				}else{
					Core.rectangle(newsource,
							surfMatchResult.getStartPoint(),
							surfMatchResult.getEndPoint(),
							new Scalar(0,0,255), 2, 8, 0);
				}
				ImageUtils.imshow("Feature Compare Result", newsource);
			}
			
			return surfMatchResult;
		}

		// Reached only from the out-of-bounds or zero-area branch; every other branch has already
		// returned.
		surfMatchResult.setMatchFound(false);
	    return surfMatchResult;
	}
	
	public String mat2file(Mat mat){
		if(mat != null){
			// The file name comes from the current nanosecond in the source's folder, so two images
			// written in the same millisecond get their own files.
			String filename = getWorkfolder() + File.separator + System.nanoTime() + ".png";
			Highgui.imwrite( filename, mat);
			return filename;
		}else{
			return null;
		}
	}
	
	/**
	 * The flag decides which method runs first, and the fallback's result is returned whether or
	 * not it matches. A featureMatch() call may have rotated the source and rebuilt the caches,
	 * which then affects a following templateMatch().
	 */
	public MatchResult match(){
		MatchResult result = new MatchResult();
		if(ImageUtils.useFeatureMatchPrimary){
			result = featureMatch();
			if(result.isMatchFound()){
				return result;
			}else{
				log.info("Sorry, feature match can't find any match, will use template match to try again.");
				result = templateMatch();
				return result;
			}
		}else{
			result = templateMatch();
			if(result.isMatchFound()){
				return result;
			}else{
				log.info("Sorry, template match can't find any match, will use feature match to try again.");
				result = featureMatch();
				return result;
			}
		}
	}

}
