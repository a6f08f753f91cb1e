/*
 * Offers static entry points for finding a template image inside a source image. The two match
 * overloads build an ImageObj from file paths, a start point, a size and a rotation, and return
 * its MatchResult. interestPointsMatch runs a feature-point search on in-memory images through
 * InterestPointsMatch. Its result is shifted by the source's own offset, so coordinates are
 * relative to the full image. A static debug flag, set through setDebug, makes that method also
 * open windows showing the match. The remaining helpers cluster points, score match counts and
 * replay logged counts.
 */
package cn.evrorio.cv;

import com.testin.itestin.business.actions.utils.StepUtils;

import georegression.struct.point.Point2D_F64;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.opencv.core.CvException;
import org.opencv.core.Point;

public class ImageMatch {
	static Logger log = Logger.getLogger(ImageMatch.class);
	
	 //Default debug status, changed by setDebug.
	 private static boolean debug = false;

	 //To identify the log stream.
	 public static String TAG = "ImageCV";

	 /*Settings for Match Logic*/
	 public static final int NUM_OF_FEATURES = 20;//Maximum extracted feature points for one picture.
	 /**
	  * The three thresholds below are read only by isFullfillRules.
	  */
	 public static final int MINIMUM_UNISIZE_NUMBER  = 10;
	 public static final float PERCENT_OF_TOTAL  = 0.6f;
	 public static final float PERCENT_OF_MATCH  = 0.4f;
	 
	public ImageMatch() {
	}

	/**
	 * Any CvException is logged and the method then returns null rather than a MatchResult.
	 */
	public static MatchResult match(String sourcePath, String templatePath,int startx,int starty,int width, int height,int rotation){
		MatchResult result = null;
		try {
			ImageObj myImgObj = new ImageObj(sourcePath, templatePath, new Point(startx, starty), width, height,rotation);
			// Rotation is passed to the constructor and is also set again on both the source and
			// the template rotation.
			myImgObj.setRotation(rotation);
			myImgObj.setTemplateRotation(rotation);
			result = myImgObj.match();
		} catch (CvException e) {
			log.error(e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * A missing source or template file returns an empty MatchResult, whereas any thrown exception
	 * is logged and gives null.
	 */
	public static MatchResult match(String sourcePath, String templatePath,int startx,int starty,int width, int height,int rotation, double searchAreaFactor, double diffThreshold){
		MatchResult result = null;
		try {
			File sourceImage = new File(sourcePath);
			File templateImage = new File(templatePath);
		    if (!sourceImage.exists()) {
		    	log.info("Source image doesn't exist, unable to do any match. Source image path: " + sourceImage);
		    	return new MatchResult();
		    }
		    if (!templateImage.exists()) {
		    	log.info("Template image doesn't exist, unable to do any match. Template image path: " + templateImage);
		    	return new MatchResult();
		    }
			
			ImageObj myImgObj = new ImageObj(sourcePath, templatePath, new Point(startx, starty), width, height,rotation, searchAreaFactor, diffThreshold);
			myImgObj.setRotation(rotation);
			myImgObj.setTemplateRotation(rotation);
			result = myImgObj.match();
		} catch (CvException e) {
			log.error(e.getMessage(), e);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 利用角点特征检测算法判断 template 是否在 source 中
	 * @param template template image
	 * @param source source image in source
	 * @param extend 是否高宽直接使用 template 的高宽度
	 * @return 匹配结果 @MatchResult
	 */
	public static MatchResult interestPointsMatch(BufferedImage template, SourceImage source, boolean extend){
		MatchResult result = new MatchResult();
		
		try {
			// 获取角点匹配实例
			InterestPointsMatch<?, ?> ipm = new InterestPointsMatch<>();
			ipm.detectFeaturesNumber(template);
			// 在源文件中查找出匹配的角点
			ipm.findMatchedPointsInSource(template, source.getBufferedImage());
			// 在源文件中匹配找到相关的矩形点
			Point p = ipm.findMatchedRectangleInSource(template, source.getBufferedImage(), extend);
			
			if(p == null){
				result.setMatchFound(false);
				return result;
			}
			// 组装匹配结果
			result.setStartx(StepUtils.roundHalfUp(p.x + source.getPoint().x));
			result.setStarty(StepUtils.roundHalfUp(p.y + source.getPoint().y));
			// Width and height are always the template's own size, whatever the extend flag was.
			result.setWidth(template.getWidth());
			result.setHeight(template.getHeight());
			result.setMatchFound(true);
			
			// 在 debug mode 中显示匹配程度
			if(isDebug()){
				ipm.show(template, source.getBufferedImage());
				showRecInImage(source.getBufferedImage(), (int) p.x, (int) p.y, template.getWidth(), template.getHeight());
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// If an exception is thrown after the result is created, the result is returned with
		// whatever fields had been set so far.
		return result;
	}
	
	/**
	 * Any one case is enough to return true. For example, total=20, uniSize=12, matchedPoints=25:
	 * 12 is not above the rounded 12, but 12/25=0.48 is at least 0.4, so the method returns true.
	 */
	private static boolean isFullfillRules(int uniSize, int total, int matchedPoints){
		boolean match = false;
		  //Case1: unisizeNum > totalNum*k1.
		  if(uniSize > StepUtils.roundHalfUp(total *PERCENT_OF_TOTAL)){
		    match = true;
		  //Case2 : unisizeNum/matchedPointNum > k2.
		  }else if(uniSize/(float)matchedPoints >= PERCENT_OF_MATCH ){
		    match = true;
		  //Case3 : smallNum > k3.
		  }else if(uniSize > MINIMUM_UNISIZE_NUMBER){
		    match = true;
		  }
		  return match;
	}
	
	
	/**
	 * Draws the rectangle directly onto the given image, so the caller's image is changed, and
	 * then shows it in a new window.
	 */
	public static void showRecInImage(BufferedImage imageB, int x, int y, int width, int height){
	    Graphics2D g2 = (Graphics2D) imageB.getGraphics(); 
	    g2.setColor(Color.red);
	    g2.drawRect(x,y,width,height);
	    JFrame frame = new JFrame();
	    frame.getContentPane().setLayout(new FlowLayout());
	    frame.getContentPane().add(new JLabel(new ImageIcon(imageB)));
	    frame.pack();
	    frame.setVisible(true);
	}	
	
	   /**
	   * 聚类算法完善版, 加入密度的评估
	   */
	  public static List<Point2D_F64> getMostDensePointsList(double length, List<Point2D_F64> total, List<Point2D_F64> smallDis, List<Point2D_F64> bigDis){
	      //End of recursion
	      if(total.size() < 3)
	          return total;
	      // The first point is the pivot and is never put into either list. Each other point goes
	      // to smallDis if it is closer than length, and to bigDis otherwise.
	      Point2D_F64 temp = total.get(0);
	      for(int i=1; i<total.size(); i++){
	          Point2D_F64 p = total.get(i);
	          if(temp.distance(p) < length)
	              smallDis.add(p);
	          else
	              bigDis.add(p);
	      }
	      if(smallDis.size() == 0|| bigDis.size() == 0){
	          return (smallDis.size()  == 0) ? bigDis : smallDis;
	      }else{
	          // On a tie the far group wins. For example, with length 2, pivot (0,0) and the other
	          // points (1,0), (1,1), (5,0), (6,0), the two groups are equal, so the method
	          // recurses on [(5,0),(6,0)]. That list has fewer than three points, so it is
	          // returned as it is.
	          List<Point2D_F64> tempTotal = (smallDis.size() > bigDis.size() )? smallDis : bigDis; 
	          return (getMostDensePointsList(length, tempTotal, new ArrayList<Point2D_F64>(), new ArrayList<Point2D_F64>()));
	      }   
	  }

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		ImageMatch.debug = debug;
	}
	
	
	
	public static void main(String[] args) {
		ImageUtils.loadDll();
		ImageUtils.setDebug(true);
		
		long t1 = System.currentTimeMillis();
		String sourceImg = "/Users/someuser/Desktop/IMG_0166.PNG";
		String templateImg = "/Volumes/MacintoshHD/Projects/iTestin/Project/iTestin/script/com.example.inhouse.app_58440_dir/script_019_dir/img/1457507779767_8c1bac133118b053f7271bb02b1ca43b.png";
		System.out.println("Result: " + match(sourceImg, templateImg, 540, 1044, 1136, 2048, 0));
		long t2 = System.currentTimeMillis();
		System.out.println("TimeConsumed: " + (t2-t1) );
	}
	

	
	public static void testData(){
		String s = "F:/Temp/imageCompare/rawData.log";
		File f = new File(s);
		try {
			int i = 1;
			for(String line : FileUtils.readLines(f)){
				if(!line.contains("Total"))
					continue;
				// Splits the line on spaces and reads the value after "=" in fields 0, 1 and 3 as
				// the total, matched and unisize counts. Field 2 is skipped.
				int total = Integer.parseInt(line.split(" ")[0].split("=")[1]);
				int match = Integer.parseInt(line.split(" ")[1].split("=")[1]);
				int unisize = Integer.parseInt(line.split(" ")[3].split("=")[1]);
				System.out.print(i + " " +  line + " ");
				// A true result goes to standard error and a false one to standard output, so the
				// two can be told apart in the console.
				if(isFullfillRules(unisize, total, match)){
					System.err.println(true);
				}else{
					System.out.println(false);
				}
				i++;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
