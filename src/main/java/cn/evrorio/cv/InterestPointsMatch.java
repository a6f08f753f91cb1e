/*
 * Finds where a template image sits inside a larger source image by matching local image features.
 * One shared detector turns each image into point locations and descriptors, and one shared greedy
 * associator pairs template descriptors (the source side) with the other image's descriptors (the
 * destination side). findMatchedPointsInSource must run before findMatchedRectangleInSource,
 * because the latter reads the paired point lists and the template descriptors that the former
 * stores. The ratio test divides by the features field, and only detectFeaturesNumber or
 * setFeatures sets it, so one of them should be called with the template first.
 */
package cn.evrorio.cv;

import boofcv.abst.feature.associate.AssociateDescription;
import boofcv.abst.feature.associate.ScoreAssociation;
import boofcv.abst.feature.detdesc.DetectDescribePoint;
import boofcv.abst.feature.detect.interest.ConfigFastHessian;
import boofcv.alg.feature.UtilFeature;
import boofcv.core.image.ConvertBufferedImage;
import boofcv.factory.feature.associate.FactoryAssociation;
import boofcv.factory.feature.detdesc.FactoryDetectDescribe;
import boofcv.gui.feature.AssociationPanel;
import boofcv.gui.image.ShowImages;
import boofcv.io.image.UtilImageIO;
import boofcv.struct.feature.AssociatedIndex;
import boofcv.struct.feature.TupleDesc;
import boofcv.struct.image.ImageFloat32;
import boofcv.struct.image.ImageSingleBand;

import georegression.struct.point.Point2D_F64;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.ddogleg.struct.FastQueue;
import org.opencv.core.Point;

public class InterestPointsMatch<T extends ImageSingleBand, TD extends TupleDesc> {
	DetectDescribePoint<T, TD> detDesc;
	AssociateDescription<TD> associate;
	private CombineObj templateCo;
	private CombineObj sourceCo;

	private int features;
	private int matched;

	/**
	 * Fraction of the template's features that must match for a candidate rectangle to be
	 * accepted; with extend set, half of this is enough.
	 */
	private float matchedThreshhold=0.8f;
	
	/**
	 * Kept in step with matchedPointsTemplateList: entry i of each list holds the two ends of the
	 * same association.
	 */
	public List<Point2D_F64> matchedPointsSourceList = new ArrayList<>();
	public List<Point2D_F64> matchedPointsTemplateList = new ArrayList<>();


	// Default image type is float 32
	Class<T> imageType= (Class<T>) ImageFloat32.class;

	/**
	 * Builds the detector and the associator once, and every later call reuses them, so all
	 * descriptions and matches come from the same SURF setup.
	 */
	public InterestPointsMatch() {
		// Let's use a fairly fast threshold
		ConfigFastHessian conf = new ConfigFastHessian(1, 2, 200, 1, 9, 4, 4);

		detDesc = (DetectDescribePoint) FactoryDetectDescribe.surfStable(conf, null, null, imageType);

		ScoreAssociation<TD> scorer = FactoryAssociation.defaultScore(detDesc.getDescriptionType());
		// Double.MAX_VALUE puts no cap on the match score, and true turns on backwards validation,
		// so a pair is kept only when each descriptor is the other's best choice.
		associate = FactoryAssociation.greedy(scorer, Double.MAX_VALUE, true);
	}

	public void show(BufferedImage template, BufferedImage source) {

		// extract feature locations and descriptions from each image
		CombineObj co1 = getDescreedImage(template);
		CombineObj co2 = getDescreedImage(source);

		FastQueue<AssociatedIndex> matchers = asscociate(co1, co2);
		AssociationPanel panel = new AssociationPanel(20);
		panel.setAssociation(co1.getPoints(), co2.getPoints(), matchers);
		panel.setImages(template, source);

		ShowImages.showWindow(panel, "Associated Features");

	}
	
	public void findMatchedPointsInSource(BufferedImage template, BufferedImage source){
		templateCo = getDescreedImage(template);
		sourceCo = getDescreedImage(source);
		FastQueue<AssociatedIndex> matchedPoints = asscociate(templateCo, sourceCo);
		// Records the raw association count; findMatchedRectangleInSource later replaces it with
		// the count for the accepted rectangle.
		this.setMatchedSize(matchedPoints.size);
		List<Point2D_F64> pointsSource=sourceCo.getPoints();
		List<Point2D_F64> pointsTemplate=templateCo.getPoints();
		for (int i=0; i< matchedPoints.size; i++){
			// dst indexes the source points and src the template points, following the destination
			// and source roles set in asscociate; both lists are appended to in pairs.
			int dst=matchedPoints.get(i).dst;
			matchedPointsSourceList.add(pointsSource.get(dst));
			
			int tem=matchedPoints.get(i).src;
			matchedPointsTemplateList.add(pointsTemplate.get(tem));
		}		
	}
	
	/**
	 * Tries each pair whose template end lies in the template's middle third. It places a
	 * template-sized rectangle in the source so that the two ends coincide, then re-matches the
	 * stored template descriptors against that cut-out. The first rectangle that passes
	 * isFullfillRule wins, and its top-left corner is returned. Rectangles that fall outside the
	 * source, and points outside the middle third, don't count as failures.
	 */
	public Point findMatchedRectangleInSource(BufferedImage template, BufferedImage source, boolean extend){
		int time=0;
		for (int i=0; i< this.matchedPointsSourceList.size(); i++){
			if(isPointInMiddle(this.matchedPointsTemplateList.get(i), template)){
				PointImg pm=findSameRecInSource(this.matchedPointsTemplateList.get(i), 
						this.matchedPointsSourceList.get(i), template.getWidth(), template.getHeight(), source);
				if(pm!=null){
					// match the template features against the same-size subimage of the source
					FastQueue<AssociatedIndex> matches=asscociate(this.templateCo, getDescreedImage(pm.getBufferedImage()));
					System.out.println(String.format("total=%s, i=%s, matched=%s", 
							this.getFeatures(), i, matches.size));
					// if enough features match, select the rectangle
					if (isFullfillRule(template, matches.size, this.getFeatures(), extend)){
						this.setMatchedSize(matches.size);
						return pm.getPoint();
					}else{
						// The fourth failed ratio test ends the search: time goes 1, 2, 3, 4, and
						// 4 > 3 returns null.
						time++;
						if (time> 3){
							return null;
						}
					}
				}					
			}
		}
		
		return null;
	}
	
	/**
	 * Example: 50 template features and 30 matches give 0.6, which fails 0.8 but passes when
	 * extend is set, because 0.6 > 0.4.
	 */
	private boolean isFullfillRule(BufferedImage t, int matched, int total, boolean extend){
		if(((float)matched)/((float)total)>this.matchedThreshhold){
			return true;
		}else if(extend && ((float)matched)/((float)total) > this.matchedThreshhold  /2){
			return true;
		}
		return false;
	}

	
	public int getFeatures() {
		return features;
	}

	public void setFeatures(int features) {
		this.features = features;
	}
	
	public int getMatchedSize(){
		return this.matched;
	}

	public void setMatchedSize(int size) {
		this.matched = size;
	}

	/**
	 * Sets the template descriptors as the source and the other image's descriptors as the
	 * destination, so in each AssociatedIndex src indexes template points and dst indexes the
	 * other image's points.
	 */
	public FastQueue<AssociatedIndex> asscociate(CombineObj template, CombineObj source) {
		associate.setSource(template.getFastQueue());
		associate.setDestination(source.getFastQueue());
		associate.associate();
		return associate.getMatches();
	}
	
	/**
	 * Example: a 100x80 template whose point (40,30) is paired with source point (200,150) gives
	 * top-left (160,120). The right edge is 200+60=260 and the bottom edge is 150+50=200; both
	 * must stay within the source size, or null is returned.
	 */
	private PointImg findSameRecInSource(Point2D_F64 pTemp, Point2D_F64 pSource,
			int width, int height, BufferedImage source){
		PointImg pm=new PointImg();
		// if the rectangle would fall outside the source image, return null
		if(pSource.x-pTemp.x<0 ||(pSource.x+(width-pTemp.x)> source.getWidth())||
				pSource.y-pTemp.y<0 ||(pSource.y+(height-pTemp.y)> source.getHeight())	){
			return null;
		}else{
			Point p=new Point();
			// The int cast truncates fractions, so the cut-out can sit up to one pixel left of or
			// above exact alignment.
			p.x=(int)(pSource.x-pTemp.x);
			p.y=(int)(pSource.y-pTemp.y);
			pm.setPoint(p);
			// get the subimage of same size
			pm.setBufferedImage(source.getSubimage((int)p.x, (int)p.y, width, height));
		}
		return pm;
	}
	
	/**
	 * The bounds are strict: for a 90-pixel-wide template, x must lie strictly between 30 and 60,
	 * and the same holds for y with the height.
	 */
	private boolean isPointInMiddle(Point2D_F64 p, BufferedImage t){
		double perW=t.getWidth()/3.0;
		double perH=t.getHeight()/3.0;
		if( p.x > perW && p.x < perW*2 && p.y> perH && p.y<perH*2){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Converts the image to a single-band float image and runs detection. It stores copies of
	 * every location and descriptor (setTo fills the queue's own element), so the result keeps its
	 * values after the shared detector runs on another image.
	 */
	public CombineObj getDescreedImage(BufferedImage image){
		CombineObj co = new CombineObj();
		T input = ConvertBufferedImage.convertFromSingle(image, null, imageType);
		
		List<Point2D_F64> points = new ArrayList<Point2D_F64>();
		FastQueue<TD> descs = UtilFeature.createQueue(detDesc, 100);
		// detect features
		detDesc.detect(input);
		for (int i = 0; i < detDesc.getNumberOfFeatures(); i++) {
			points.add(detDesc.getLocation(i).copy());
			descs.grow().setTo(detDesc.getDescription(i));
		}
		
		co.setFastQueue(descs);
		co.setPoints(points);
		return co;
	}
	
	/**
	 * Runs detection only to count features, and stores the count in features, the denominator
	 * used by isFullfillRule; each call overwrites the last.
	 */
	public int detectFeaturesNumber(BufferedImage imageA ){
		T inputA = ConvertBufferedImage.convertFromSingle(imageA, null, imageType);		
		detDesc.detect(inputA);
		this.setFeatures(detDesc.getNumberOfFeatures());
		return this.getFeatures();
	}
	
	public List<Point2D_F64> getMatchedPointsSourceList() {
		return matchedPointsSourceList;
	}

	public void setMatchedPointsSourceList(List<Point2D_F64> matchedPointsSourceList) {
		this.matchedPointsSourceList = matchedPointsSourceList;
	}

	public List<Point2D_F64> getMatchedPointsTemplateList() {
		return matchedPointsTemplateList;
	}

	public void setMatchedPointsTemplateList(List<Point2D_F64> matchedPointsTemplateList) {
		this.matchedPointsTemplateList = matchedPointsTemplateList;
	}

	/**
	 * Prints the feature counts of two images loaded from fixed paths; afterwards features holds
	 * the second image's count.
	 */
	public static void main(String args[]) throws Exception {
		String template="/Users/sampleuser/Desktop/image/new/template.png";
		String source = "/Users/sampleuser/Desktop/image/new/source_mod.png";
		BufferedImage imageA = UtilImageIO.loadImage(template);
		BufferedImage imageB = UtilImageIO.loadImage(source);
		
		InterestPointsMatch ipm = new InterestPointsMatch();		
		
		System.out.println(ipm.detectFeaturesNumber(imageA));
		System.out.println(ipm.detectFeaturesNumber(imageB));
	}
	
	
}
