/*
 * Compares, locates and converts images using the OpenCV 2.4 Java API and Java AWT. There are four
 * kinds of comparison. An L2-norm score and a hue-histogram score are merged into a 0..100 value,
 * SURF keypoints are matched, images are compared pixel by pixel within a colour tolerance, and an
 * external native tool can be run and its printed output read back. surfMatch chains keypoint
 * detection, descriptor matching, findTwoBestMatches and the scale, angle, rotation and
 * start-point helpers to place a small image inside a large one. Static state is shared by all
 * callers: isDebug adds a "-d" flag to the tool and opens preview windows, and dllLoaded/loading
 * track the native library load. That load (loadDll or loadDllOnce) must finish before any
 * Mat-based method runs.
 */
package cn.evrorio.cv;

import com.atul.JavaOpenCV.Imshow;
import com.testin.itestin.business.actions.utils.DirectoryService;
import com.testin.itestin.business.actions.utils.ResBundleHandler;
import com.testin.itestin.business.actions.utils.StepUtils;
import com.testin.itestin.business.actions.utils.Version;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnailator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.features2d.DMatch;
import org.opencv.features2d.DescriptorExtractor;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.FeatureDetector;
import org.opencv.features2d.Features2d;
import org.opencv.features2d.KeyPoint;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

public class ImageUtils
{
	static Logger				log					= Logger.getLogger(ImageUtils.class);
	/**
	 * When true, both native-tool commands get "-d", and surfMatch draws the located rectangle and
	 * opens a preview window.
	 */
	private static boolean		isDebug				= false;
	public static boolean		useCV3_0			= true;
	public static boolean		useFeatureMatchPrimary	= false;
	
	/** 误差0~255的图像误差范围 */
	private static final int	PIXEL_COLOR_DELTA_THRESHOLD			= 12;	
	/**
	 * When true, getPixelSimilarity gives a pixel that differs a second chance by searching a
	 * small neighbourhood in the other image. With false, every differing pixel is counted
	 * directly.
	 */
	private static final boolean	PIXEL_MATCH_NEW_FEATURE_ENABLE		= false;
	/**
	 * need PIXEL_MATCH_NEW_FEATURE_ENABLE : true
	 */
	private static final int		PIXEL_FUZZY_ALLOWED_SIZE			= 1;
	
	/**
	 * Set to true only by the background thread in loadDllOnce after a successful load. Calling
	 * loadDll directly leaves it unchanged.
	 */
	static boolean		dllLoaded			= false;
	/**
	 * Running totals kept across testMatch calls, incremented according to whether the returned
	 * MatchResult reports a match.
	 */
	static int			successfulCount		= 0;
	static int			failedCount			= 0;
	
	/**
	 * Holds the path of the loaded native library, recorded by loadDll only when
	 * ResBundleHandler.isItestin() returns true.
	 */
	private static String	LIBFILENAME;
	
	/**
	 * Rotates by whole quarter turns, using one transpose plus one flip per turn on dst. Positive
	 * angles use flip code 1 and turn clockwise; negative angles use flip code 0 and turn
	 * counter-clockwise. The angle is truncated to a multiple of 90 modulo 360: -90 gives one
	 * counter-clockwise turn, 450 becomes 90, and 45 becomes 0, which leaves dst as a plain copy.
	 */
	public static void rotateImage(Mat src, Mat dst, int angle)
	{
		log.error("Do rotation, angle: " + angle);
		// When dst is a different Mat, src is copied in first so the in-place transposes and flips
		// alter only dst.
		if (!src.equals(dst))
		{
			src.copyTo(dst);
		}
		
		// Integer division truncates toward zero, so -135 becomes -90 and 180 stays 180 (two
		// turns).
		angle = (angle / 90) % 4 * 90;
		int flip_horizontal_or_vertical = angle > 0 ? 1 : 0;
		int number = Math.abs(angle / 90);
		
		for (int i = 0; i != number; ++i)
		{
			Core.transpose(dst, dst);
			Core.flip(dst, dst, flip_horizontal_or_vertical);
		}
	}
	
	/**
	 * Returns the L2 norm of the difference divided by the pixel count, so 0 means identical and
	 * larger means less alike. Example: for two 100x100 images with a norm of 500 the result is
	 * 500 / 10000 = 0.05. Size mismatches and empty Mats return the sentinel 10000.
	 */
	public static double getSimilarity(Mat A, Mat B)
	{
		double	similarity	= 10000;
		
		if (A.rows() > 0 && A.rows() == B.rows() && A.cols() > 0 && A.cols() == B.cols())
		{
			double errorL2 = Core.norm(A, B, Core.NORM_L2);
			similarity = errorL2 / (double) (A.rows() * A.cols());
		}
		
		return similarity;
	}
	
	/**
	 * Highgui.imread yields an empty Mat for a file it cannot read, so an unreadable path ends in
	 * the 10000 sentinel rather than an exception.
	 */
	public static double getSimilarity(String imgFilePath1, String imgFilePath2)
	{
		Mat	source1		= Highgui.imread(imgFilePath1);
		Mat	source2		= Highgui.imread(imgFilePath2);
		double	similarity	= getSimilarity(source1, source2);
		
		return similarity;
	}
	
	/**
	 * Compare the hue histograms of the two images, and return 1 - correlation (0 means identical).
	 * 
	 * @param imgFilePath1
	 * @param imgFilePath2
	 * @return
	 */
	public static double compareHistogram(String imgFilePath1, String imgFilePath2)
	{
		Mat image1 = Highgui.imread(imgFilePath1);
		Mat image2 = Highgui.imread(imgFilePath2);
		return compareHistogram(image1, image2);
	}
	
	/**
	 * Round-trips the Mat through an in-memory PNG encoding so that ImageIO builds the
	 * BufferedImage. Returns null when decoding throws.
	 */
	public static BufferedImage mat2Buff(Mat image)
	{
		MatOfByte mob = new MatOfByte();
		Highgui.imencode(".png", image, mob);
		byte[] byteArray = mob.toArray();
		BufferedImage bufImage = null;
		try
		{
			InputStream in = new ByteArrayInputStream(byteArray);
			bufImage = ImageIO.read(in);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bufImage;
	}
	
	/**
	 * Loads both files as Mats and delegates to the BufferedImage version through mat2Buff.
	 */
	public static double compareBoofSurf(String image1Path, String image2Path)
	{
		Mat img1 = Highgui.imread(image1Path);
		Mat img2 = Highgui.imread(image2Path);
		return compareBoofSurf(img1, img2);
	}
	
	/**
	 * Invoke the CV30 native tool to calculate similarity between two images.
	 * 
	 * @param image1
	 * @param image2
	 * @return
	 */
	public static int compareImagesByCPP(String image1, String image2)
	{
		// Runs the native tool found at DirectoryService.getCV30Path() in similarity mode and
		// parses the integer printed after "[similarity]: ". It returns 0 when no such line
		// appears, when the value is not a number, or when anything throws. The exit code only
		// decides whether "Success!" is printed.
		long	t1	= System.currentTimeMillis();
		Process	process	= null;
		
		try
		{
			List<String> commands = new ArrayList<String>();
			commands.add(DirectoryService.getCV30Path());
			if (ImageUtils.isDebug())
			{
				commands.add("-d");
			}
			commands.add("--similarity");
			commands.add("--no-surf");
			commands.add("-q");
			commands.add(image1);
			commands.add("-t");
			commands.add(image2);
			ProcessBuilder pb = new ProcessBuilder(commands);
			process = pb.start();
			
			BufferedReader	br			= new BufferedReader(new InputStreamReader(process.getInputStream()));
			String			line		= null;
			String			previous	= null;
			String			resultLine	= "";
			// Reads standard output until the process closes it. Only consecutive repeats are
			// dropped, and the last line holding the similarity marker wins.
			while ((line = br.readLine()) != null)
			{
				if (!line.equals(previous))
				{
					previous = line;
					System.out.println(line);
					
					if (line.contains("[similarity]: "))
					{
						resultLine = line;
					}
				}
			}
			
			if (process.waitFor() == 0)
			{
				if (resultLine.length() > 0)
				{
					System.out.println("Success!");
				}
			}
			
			// Strips the marker and trims, so "[similarity]: 87" yields 87. An empty resultLine
			// yields an empty string, which goes to the non-number branch.
			String result = resultLine.replace("[similarity]: ", "").trim();
			if (StepUtils.isNumber(result))
			{
				return Integer.parseInt(result);
			}
			else
			{
				return 0;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
		finally
		{
			// Runs on success, failure or exception alike, so the child process is always
			// destroyed once started.
			if (process != null)
				process.destroy();
			
			long	t2	= System.currentTimeMillis();
			System.err.println("Call In Java Side, Time: " + (t2 - t1));
		}
	}
	
	/**
	 * Compare two images, calculate similarity through {@link Core#norm(Mat, Mat, int)} method and {@link Imgproc#compareHist(Mat, Mat,
	 * int)} method. The images are rotated and resized to the same size before comparing.
	 * 
	 * @param image1
	 *            images's absolute path.
	 * @param image2
	 *            images's absolute path.
	 * @return 0〜100
	 */
	public static int compareImagesInSameSize(String image1, String image2)
	{
		// Normalises both images to the same orientation and size, then merges the per-pixel L2
		// score with the hue-histogram score into 0..100. It returns 0 for an unsupported
		// extension, a missing file or an image that decodes to zero size.
		long t0 = System.currentTimeMillis();
		// Because && binds tighter than ||, this reads as "image1 is neither .png nor .jpg, or
		// image2 is neither". The check is case-insensitive, so ".PNG" passes.
		if (!image1.toLowerCase().endsWith(".png") && !image1.toLowerCase().endsWith(".jpg")
				|| (!image2.toLowerCase().endsWith(".png") && !image2.toLowerCase().endsWith(".jpg")))
		{
			System.err.println("Unsupported image format, unable to process. image1: " + image1 + "; image2: "
					+ image2);
			return 0;
		}
		File	imageFile1	= new File(image1);
		File	imageFile2	= new File(image2);
		if (imageFile1.exists() && imageFile2.exists())
		{
			long t1 = System.currentTimeMillis();
			Mat	mat1	= Highgui.imread(image1);
			Mat	mat2	= Highgui.imread(image2);
			
			// imread returns an empty Mat for undecodable files, so a zero dimension is treated as
			// an invalid image.
			if (mat1.cols() > 0 && mat1.rows() > 0)
			{
				if (mat2.cols() > 0 && mat2.rows() > 0)
				{
					long t2 = System.currentTimeMillis();
					
					// The images count as the same orientation when both are landscape-or-square
					// or both are portrait-or-square. A square image matches either. Otherwise the
					// portrait one is turned -90 degrees. Example: 720x1280 against 1280x720
					// rotates the first to 1280x720.
					if (!(mat1.cols() >= mat1.rows() && mat2.cols() >= mat2.rows() || (mat1.cols() <= mat1.rows() && mat2
							.cols() <= mat2.rows())))
					{
						if (mat1.rows() > mat1.cols())
						{
							System.err.println("image1 " + image1 + " is in portrait, transfer to landscape by rotate it -90 degrees.");
							rotateImage(mat1, mat1, -90);
						}
						if (mat2.rows() > mat2.cols())
						{
							System.err.println("image2 " + image2 + " is in portrait, transfer to landscape by rotate it -90 degrees.");
							rotateImage(mat2, mat2, -90);
						}
					}
					else
					{
						System.err.println("two images are in same rotation.");
					}
					
					/* Limit the width to 600, then resize to the same size. */
					if (mat1.cols() > 600)
					{
						mat1 = resize(mat1, 600.0 / mat1.cols());
					}
					if (mat2.cols() > 600)
					{
						mat2 = resize(mat2, 600.0 / mat2.cols());
					}
					
					// The larger-area Mat is resized to the exact dimensions of the smaller one so
					// the norm and histogram compare equal-sized Mats. This can stretch the aspect
					// ratio. With equal areas, mat1 is the one resized.
					if (mat1.cols() * mat1.rows() < mat2.cols() * mat2.rows())
						Imgproc.resize(mat2, mat2, new Size(mat1.cols(), mat1.rows()));
					else
						Imgproc.resize(mat1, mat1, new Size(mat2.cols(), mat2.rows()));
					
					/* Compare the two images, use img1 and img2 to make final result. */
					long t4 = System.currentTimeMillis();
					double	normL2Similarity = getSimilarity(mat1, mat2);
					long t5 = System.currentTimeMillis();
					// Gives 1 - correlation, in 0..2. Merged below with a 20 percent weight.
					double	hist = compareHistogram(mat1, mat2);
					long t6 = System.currentTimeMillis();

					int finalResult = mergerCompareResult(normL2Similarity, hist);
					System.err.println("CheckImageExistence: " + (t1 - t0) + "\nReadImageFiles: " + (t2 - t1) + "\nResize: " + (t4 - t2) + "\nNormL2: " + normL2Similarity + " TimeConsumed: " + (t5 - t4) + "\nHist: " + hist + " TimeConsumed: " + (t6 - t5) + "\nResult: " + finalResult);
					return finalResult;
				}
				else
				{
					System.err.println("Image invalid: " + image2);
					return 0;
				}
			}
			else
			{
				System.err.println("Image invalid: " + image1);
				return 0;
			}
		}
		else
		{
			System.err.println("One of the images is absent.\nImage1: " + imageFile1.exists() + " Path: " + image1 + "\nImage2: " + imageFile2.exists() + " Path: " + image2);
			return 0;
		}
	}
	
	/**
	 * Weights the L2 score at 80 percent and the histogram score at 20 percent, each mapped so 0
	 * becomes 100. Example: normL2 0.05 and hist 0.1 give 95*0.8 + 90*0.2 = 76 + 18 = 94.
	 */
	private static int mergerCompareResult(double normL2, double hist)
	{
		double value = 0;
		value += (100 - normL2 * 100 ) * 0.8;	// similarity is 0.0(equal) -> larger(not similar), turn it to 0 -> 100: 100 - 0 * 100 = 100; 100 - 0.1 * 100 = 90; 100 - 1 * 100 = 0
		value += (100 - hist * 100 ) * 0.2;	// similarity is 0.0(equal) -> 1.0(not similar), turn it to 0 -> 100: 100 - 0 * 100 = 100; 100 - 0.1 * 100 = 90; 100 - 1 * 100 = 0
		// Clamps into 0..100 before truncating to int. Example: normL2 1.5 alone contributes -40,
		// so such results bottom out at 0. A hist of 2 (correlation -1) contributes -20.
		return value > 100 ? 100 : (value < 0 ? 0 : (value > 100 ? 100 : (value < 0 ? 0 :(int) value )));
	}

	public static int compareBySurf(String image1, String image2)
	{
		Mat	mat1	= Highgui.imread(image1);
		Mat	mat2	= Highgui.imread(image2);
		return compareBySurf(mat1, mat2);
	}

	/**
	 * Scores two images by the share of SURF keypoint matches whose OpponentSURF descriptor
	 * distance is at most 1. The count is divided by the larger of the two keypoint counts and
	 * truncated to a percentage. Null images or an image without keypoints return 0.
	 */
	public static int compareBySurf(Mat image1, Mat image2)
	{
		if (image1 != null && image2 != null)
		{
			// 特徴点の抽出
			MatOfKeyPoint	keypoints1	= new MatOfKeyPoint();
			MatOfKeyPoint	keypoints2	= new MatOfKeyPoint();
			FeatureDetector surf = FeatureDetector.create(FeatureDetector.SURF);
			surf.detect(image1, keypoints1);
			surf.detect(image2, keypoints2);

			// Both lists are taken from the detector output only to count keypoints. The
			// descriptor Mats below carry the actual matching.
			List<KeyPoint> trainKeyPointList = keypoints1.toList();
			List<KeyPoint> queryKeyPointList = keypoints2.toList();

			// Stopping here also keeps empty descriptor Mats away from the FLANN matcher.
			if (!trainKeyPointList.isEmpty() && !queryKeyPointList.isEmpty())
			{
				// キーポイントの詳細を計算
				Mat				descriptorsLarge	= new Mat();
				Mat				descriptorsSmall	= new Mat();
				DescriptorExtractor extractor			= DescriptorExtractor.create(DescriptorExtractor.OPPONENT_SURF);
				extractor.compute(image1, keypoints1, descriptorsLarge);
				extractor.compute(image2, keypoints2, descriptorsSmall);
				// キーポイントのマッチング
				MatOfDMatch		matches				= new MatOfDMatch();
				DescriptorMatcher matcher = DescriptorMatcher.create(DescriptorMatcher.FLANNBASED);
				// image1's descriptors are the query side, so match yields at most one DMatch per
				// image1 descriptor. This keeps goodMatchCount no higher than the divisor below.
				matcher.match(descriptorsLarge, descriptorsSmall, matches);

				List<DMatch> matchList = matches.toList();

				int basedKeyPointNum = trainKeyPointList.size();
				int queryKeyPointNum = queryKeyPointList.size();
				int goodMatchCount = 0;

				for (int i=0; i < matchList.size(); i++)
				{
					if ((double) matchList.get(i).distance <= 1)
					{
						goodMatchCount++;
					}
				}

				// Example: 40 good matches, with 100 keypoints in image1 and 80 in image2, gives
				// 40 / 100 * 100 = 40.
				return (int)((double)goodMatchCount / (double)Math.max(basedKeyPointNum, queryKeyPointNum) * 100.00);
			}
			else
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Converts both Mats through an in-memory PNG before the interest-point comparison.
	 */
	public static double compareBoofSurf(Mat image1, Mat image2)
	{
		BufferedImage img1 = mat2Buff(image1);
		BufferedImage img2 = mat2Buff(image2);
		return compareBoofSurf(img1, img2);
	}
	
	/**
	 * Returns 1 minus the share of template features that InterestPointsMatch associates with
	 * features in foundMatch, so 0 means all matched. It returns -1.0 when the template has fewer
	 * than 5 features. Example: 20 template features with 15 matched gives 1 - 15/20 = 0.25.
	 */
	public static double compareBoofSurf(BufferedImage template, BufferedImage foundMatch)
	{
		InterestPointsMatch<?, ?> ipm = new InterestPointsMatch<>();
		int		templateFeatureNumber	= ipm.detectFeaturesNumber(template);
		log.error("templateFeatureNumber: " + templateFeatureNumber);
		if (templateFeatureNumber < 5) // Not calculable.
		{
			return -1.0;
		}
		
		int		matchedFeatureNumber	= ipm.asscociate(ipm.getDescreedImage(template), ipm.getDescreedImage(foundMatch)).size;
		log.error("MatchedFeatureNumber: " + matchedFeatureNumber);
		return 1.0 - (double) matchedFeatureNumber / (double) templateFeatureNumber;
	}
	
	/**
	 * Compare the hue histograms of the two images, and return 1 - correlation (0 means identical).
	 * 
	 * @param image1
	 * @param image2
	 * @return
	 */
	public static double compareHistogram(Mat image1, Mat image2)
	{
		// Expects 3-channel BGR input. Both images go to HSV and only channel 0 (hue) is
		// histogrammed, in 50 bins over 0..256, each about 5.12 units wide. For 8-bit images
		// OpenCV stores hue in 0..179, so only the lower bins receive counts. Each histogram is
		// min-max normalised to 0..1, so the result depends on the shape of the distribution
		// rather than the pixel count. Correlation lies in -1..1, so the result lies in 0..2.
		Mat image1Hsv = new Mat();
		Mat image2Hsv = new Mat();
		
		Imgproc.cvtColor(image1, image1Hsv, Imgproc.COLOR_BGR2HSV);
		Imgproc.cvtColor(image2, image2Hsv, Imgproc.COLOR_BGR2HSV);
		
		Mat histImage1 = new Mat();
		Mat histImage2 = new Mat();
		
		MatOfFloat	ranges		= new MatOfFloat(0f, 256f);
		MatOfInt	histSize	= new MatOfInt(50);
		MatOfInt	channel		= new MatOfInt(0);
		
		/* Prepare ratio rectangle for image1Hsv.*/
		Imgproc.calcHist(Arrays.asList(image1Hsv), channel, new Mat(), histImage1, histSize, ranges);
		Core.normalize(histImage1, histImage1, 0, 1, Core.NORM_MINMAX, -1, new Mat());
		
		/* Prepare ratio rectangle for image2Hsv.*/
		Imgproc.calcHist(Arrays.asList(image2Hsv), channel, new Mat(), histImage2, histSize, ranges);
		Core.normalize(histImage2, histImage2, 0, 1, Core.NORM_MINMAX, -1, new Mat());
		
		/* Compare the two images. */
		double correl = Imgproc.compareHist(histImage1, histImage2, Imgproc.CV_COMP_CORREL);
		return 1.0 - correl;
	}
	
	/**
	 * Get the key point num from the Mat
	 * 
	 * @param image
	 * @return
	 */
	public static double getKeyPointNum(Mat image)
	{
		// Counts FAST corners. A MatOfKeyPoint is an N x 1 matrix, so its height is the number of
		// keypoints, returned as a double.
		FeatureDetector	fd					= FeatureDetector.create(FeatureDetector.FAST);
		MatOfKeyPoint	keyPointsLarge		= new MatOfKeyPoint();
		fd.detect(image, keyPointsLarge);
		return keyPointsLarge.size().height;
	}
	
	/**
	 * Calculate two images' feature keys/points by Mat, and find out the most appropriate similar position from a large image to fit the small one. Consider
	 * image rotation, scale factor, and transformation could be involved.
	 * 
	 * @param query
	 * @param train
	 * @param deleteFileAfterMatch
	 * @return
	 */
	public static MatchResult surfMatchByCPP(String query, String train, boolean deleteFileAfterMatch)
	{
		// Runs the native tool in match mode with -q query -t train and hands all distinct
		// consecutive stdout lines to the MatchResult(String) constructor. It returns null when
		// anything throws.
		long t1 = System.currentTimeMillis();
		Process process = null;
		try
		{
			List<String> commands = new ArrayList<String>();
			commands.add(DirectoryService.getCV30Path());
			if (ImageUtils.isDebug())
			{
				commands.add("-d");
			}
			commands.add("-q");
			commands.add(query);
			commands.add("-t");
			commands.add(train);
			ProcessBuilder pb = new ProcessBuilder(commands);
			process = pb.start();
			
			StringBuilder		out			= new StringBuilder();
			BufferedReader	br			= new BufferedReader(new InputStreamReader(process.getInputStream()));
			String			line		= null;
			String			previous	= null;
			while ((line = br.readLine()) != null)
			{
				if (!line.equals(previous))
				{
					previous = line;
					System.out.println(line);
					out.append(line).append('\n');
				}
			}
			if (process.waitFor() == 0)
			{
				System.out.println("Success!");
			}
			return new MatchResult(out.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Both input files are deleted only when the process was actually started. If start()
			// failed, process is null and the files stay on disk even when deleteFileAfterMatch is
			// true.
			if(process != null)
			{
				process.destroy();
				if(deleteFileAfterMatch)
				{
					FileUtils.deleteQuietly(new File(query));
					FileUtils.deleteQuietly(new File(train));
				}
			}
			long	t2	= System.currentTimeMillis();
			System.err.println("Call In Java Side, Time: " + (t2 - t1));
		}
	}
	
	/**
	 * Calculate two images' feature keys/points by Mat, and find out the most appropriate similar position from a large image to fit the small one. Consider
	 * image rotation, scale factor, and transformation could be involved.
	 * 
	 * @param smallImage
	 * @param largeImage
	 * @return
	 */
	public static MatchResult surfMatch(Mat smallImage, Mat largeImage)
	{
		// Finds where smallImage sits inside largeImage. The pipeline is: SURF keypoints,
		// OpponentSURF descriptors and FLANN matches; keep matches with distance below 1000; pick
		// two best; derive scale from their spacing, angle from their direction, a quarter-turn
		// rotation from the angle, and the top-left start point. Every failure returns the same
		// untouched MatchResult instance.
		long	t1	= System.currentTimeMillis();
		
		MatchResult	result	= new MatchResult();
		
		if (smallImage != null && largeImage != null)
		{
			MatOfKeyPoint	smallImageKeyPoints	= new MatOfKeyPoint();
			MatOfKeyPoint	largeImageKeyPoints	= new MatOfKeyPoint();
			
			// 特徴点の抽出
			FeatureDetector surf = FeatureDetector.create(FeatureDetector.SURF);
			surf.detect(smallImage, smallImageKeyPoints);
			surf.detect(largeImage, largeImageKeyPoints);
			log.info("TrainKeyPoints: " + smallImageKeyPoints.size());
			log.info("QueryKeyPoints: " + largeImageKeyPoints.size());
			
			// trainKeyPointList belongs to smallImage and queryKeyPointList to largeImage. Since
			// match below uses largeImage descriptors as the query, DMatch.queryIdx indexes
			// largeImage keypoints and trainIdx indexes smallImage keypoints. The helper methods
			// rely on exactly this pairing, so swapping either side breaks them.
			List<KeyPoint> trainKeyPointList = smallImageKeyPoints.toList();
			List<KeyPoint> queryKeyPointList = largeImageKeyPoints.toList();
			
			long t2 = System.currentTimeMillis();
			log.info("Detect key points take " + (t2 - t1) + "ms.");
			
			if (!trainKeyPointList.isEmpty() && !queryKeyPointList.isEmpty())
			{
				// 特徴記述
				Mat				descriptorsLarge	= new Mat();
				Mat				descriptorsSmall	= new Mat();
				DescriptorExtractor extractor			= DescriptorExtractor.create(DescriptorExtractor.OPPONENT_SURF);
				extractor.compute(largeImage, largeImageKeyPoints, descriptorsLarge);
				extractor.compute(smallImage, smallImageKeyPoints, descriptorsSmall);
				
				long t3 = System.currentTimeMillis();
				log.info("Compute descriptor takes " + (t3 - t2) + "ms. Total time: " + (t3- t1) + "ms.");
				
				MatOfDMatch		matches		= new MatOfDMatch();
				MatOfDMatch		goodMchs	= new MatOfDMatch();
				DescriptorMatcher matcher = DescriptorMatcher.create(DescriptorMatcher.FLANNBASED);
				matcher.match(descriptorsLarge, descriptorsSmall, matches);
				List<DMatch> matchList = matches.toList();
				List<DMatch> goodMatch = new ArrayList<DMatch>();
				log.info("Found " + matchList.size() + " matche(s).");
				if (matchList.size() == 0)
				{
					log.error("No match found! Total time: " + (System.currentTimeMillis() - t1) + "ms.");
					return result;
				}
				// Only a loose cut-off. findTwoBestMatches does the real selection, and its 1000
				// starting value means nothing at or above this would be chosen anyway.
				double maxDistance = 1000;
				for (int i = 0; i < matchList.size(); i++)
				{
					if (matchList.get(i).distance < maxDistance)
					{
						goodMatch.add(matchList.get(i));
					}
				}
				if (goodMatch.size() == 0)
				{
					log.error("No good match found, takes time: " + (System.currentTimeMillis() - t3) + "ms. Total time: " + (System.currentTimeMillis() - t1) + "ms.");
					return result;
				}
				log.info("Found " + goodMatch.size() + " good matches, takes " + (System.currentTimeMillis() - t3) + "ms. Total time: " + (System.currentTimeMillis() - t1) + "ms.");
				List<DMatch> twoBestMatch = findTwoBestMatches(goodMatch);
				log.info("Found 2 best matches:\n" + twoBestMatch);
				// Scale of the large image relative to the small one. Example: best points 50 px
				// apart in the small image and 100 px apart in the large one give 2.0.
				double	resizeRate	= getResizeRate(trainKeyPointList, queryKeyPointList, twoBestMatch);
				log.error("ResizeRate:\t\t" + resizeRate);
				double	rotatedAngle	= getRotatedAngle(trainKeyPointList, queryKeyPointList, twoBestMatch);
				log.error("RotatedAngle:\t\t" + rotatedAngle);
				int		rotation		= getRotation(rotatedAngle);
				log.error("Rotation:\t\t" + rotation);
				// pt is never null here: goodMatch is non-empty, so twoBestMatch holds one or two
				// entries, and getRotation only returns 0..3.
				Point pt = getStartPoint(trainKeyPointList, queryKeyPointList, twoBestMatch, resizeRate, smallImage.cols(), smallImage.rows(), rotation);
				
				if (isDebug())
				{
					goodMchs.fromList(twoBestMatch);
					
					/* Draw rectangles for mat1 on the mat2. */
					Mat img2display = largeImage.clone();
					// At 90 and 270 degrees the small image's width and height swap inside the
					// large image, so the rectangle uses rows for x and cols for y.
					if (rotation % 2 == 0)
						Core.rectangle(img2display, pt, new Point(pt.x + smallImage.cols() * resizeRate, pt.y + smallImage.rows() * resizeRate), new Scalar(0, 255, 0), 2, 8, 0);
					else
						Core.rectangle(img2display, pt, new Point(pt.x + smallImage.rows() * resizeRate, pt.y + smallImage.cols() * resizeRate), new Scalar(0, 255, 0), 2, 8, 0);
					imshow("Matches", smallImage, img2display, smallImageKeyPoints, largeImageKeyPoints, goodMchs);
				}
				
				result.setStartx((int)pt.x);
				result.setStarty((int)pt.y);
				
				// Always true at this point because twoBestMatch cannot be empty after the
				// goodMatch check.
				if (twoBestMatch.size() > 0)
					result.setMatchFound(true);
				
				result.setResizeRate(resizeRate);
				result.setRotation(rotation);
				// Even rotations keep width and height; odd rotations swap them. Both are scaled
				// by resizeRate and truncated. Example: 100x40 at rate 1.5 and rotation 1 gives
				// width 60 and height 150.
				if (rotation % 2 == 0)
				{
					result.setWidth((int) (smallImage.cols() * resizeRate));
					result.setHeight((int) (smallImage.rows() * resizeRate));
				}
				else
				{
					result.setWidth((int) (smallImage.rows() * resizeRate));
					result.setHeight((int) (smallImage.cols() * resizeRate));
				}
				
				return result;
			}
			else
			{
				log.error("One of the images has no feature key points, match failed. Total time: " + (System.currentTimeMillis() - t1) + "ms.");
				return result;
			}
		}
		else
		{
			return result;
		}
	}
	
	/**
	 * Get the rotation type(0~3), from 0 to 3, the rotation is 0°, 90°, 180°, 270°.
	 * 
	 * @param rotatedAngle
	 * @return
	 */
	public static int getRotation(double rotatedAngle)
	{
		// Angles below -45 are shifted up by 360 so one set of ranges covers both signs. Example:
		// -90 becomes 270 and returns 3. The ranges are tested in order, so a boundary such as 45
		// exactly returns 0. Anything still outside -45..315, such as 330, falls through to 0.
		if (rotatedAngle < -45) rotatedAngle += 360;
		
		if (rotatedAngle >= -45 && rotatedAngle <= 45)
		{
			return 0;
		}
		else if (rotatedAngle >= 45 && rotatedAngle <= 135)
		{
			return 1;
		}
		else if (rotatedAngle >= 135 && rotatedAngle <= 225)
		{
			return 2;
		}
		else if (rotatedAngle >= 225 && rotatedAngle <= 315)
		{
			return 3;
		}
		
		return 0;
	}
	
	/**
	 * Get the rotated angle between the two KeyPoints(most accurate point) in trainKeyPointList and queryKeyPointList.
	 * 
	 * @param trainKeyPointList
	 * @param queryKeyPointList
	 * @param bestMatches
	 * @return
	 */
	public static double getRotatedAngle(List<KeyPoint> trainKeyPointList, List<KeyPoint> queryKeyPointList, List<DMatch> bestMatches)
	{
		// Measures the direction of the segment joining the two best points in each image, as
		// 0..360 degrees, and returns the query direction minus the train direction. Example: a
		// train segment with dx=10, dy=0 is 0 degrees; a query segment with dx=0, dy=10 is 90
		// degrees; the result is 90, which getRotation maps to 1. Fewer than two matches returns
		// 0.
		if (bestMatches.size() < 2) return 0;
		
		Point tPoint1 = trainKeyPointList.get(bestMatches.get(0).trainIdx).pt;
		Point tPoint2 = trainKeyPointList.get(bestMatches.get(1).trainIdx).pt;
		Point qPoint1 = queryKeyPointList.get(bestMatches.get(0).queryIdx).pt;
		Point qPoint2 = queryKeyPointList.get(bestMatches.get(1).queryIdx).pt;
		
		// A zero dx gives an infinite slope, which atan turns into +/-90. If dx and dy are both
		// zero the slope is NaN and the check below resets the result to 0.
		double tTan = (tPoint1.y - tPoint2.y) / (tPoint1.x - tPoint2.x);
		double addDegreeT = getAddDegree(tPoint1.y - tPoint2.y, tPoint1.x - tPoint2.x);
		double	qTan			= (qPoint1.y - qPoint2.y) / (qPoint1.x - qPoint2.x);
		double addDegreeQ = getAddDegree(qPoint1.y - qPoint2.y, qPoint1.x - qPoint2.x);
		
		double angle1 = Math.toDegrees(Math.atan(tTan)) + addDegreeT;
		double angle2 = Math.toDegrees(Math.atan(qTan)) + addDegreeQ;
		
		double rotatedAngle = angle2 - angle1;
		if (Double.isInfinite(rotatedAngle) || Double.isNaN(rotatedAngle))
		{
			rotatedAngle = 0;
		}
		
		return rotatedAngle;
	}
	
	/**
	 * Turns the atan result (-90..90) into a full 0..360 direction from the signs of dy
	 * and dx. Example: dy=1, dx=-1 gives atan -45, plus 180 = 135; dy=-1, dx=1 gives -45
	 * + 360 = 315.
	 */
	private static double getAddDegree(double dy, double dx)
	{
		if (dy >= 0 && dx >= 0) /* first quadrant */
			return 0;
		else if (dy >= 0 && dx <= 0)
			return 180;
		else if (dy <= 0 && dx <= 0)
			return 180;
		else if (dy <= 0 && dx >= 0)
			return 360;
		
		// Reached only when dy or dx is NaN, since every comparison with NaN is false.
		return 0;
	}
	
	/**
	 * Get the image's resize rate between trainImage and queryImage. The two best match point(with most close key point) will be used to calculate resize
	 * rate. If the method returns 1.0D, there's no resize rate between the two images.
	 * 
	 * @param trainKeyPointList
	 * @param queryKeyPointList
	 * @param bestMatches
	 *            The two best match point between trainImage and queryImage.
	 * @return Resize rate.
	 */
	public static double getResizeRate(List<KeyPoint> trainKeyPointList, List<KeyPoint> queryKeyPointList, List<DMatch> bestMatches)
	{
		// Returns the query-side distance divided by the train-side distance between the two best
		// points. Fewer than two matches, or coincident train points (distance 0, giving infinity
		// or NaN), fall back to 1.0.
		double	resizeRate			= 1.0D;
		
		if (bestMatches != null && bestMatches.size() >= 2)
		{
			double		distanceTrain	= calculateDistance(trainKeyPointList.get(bestMatches.get(0).trainIdx).pt, trainKeyPointList.get(bestMatches.get(1).trainIdx).pt);
			double		distanceQuery	= calculateDistance(queryKeyPointList.get(bestMatches.get(0).queryIdx).pt, queryKeyPointList.get(bestMatches.get(1).queryIdx).pt);
			resizeRate = distanceQuery / distanceTrain;
		}
		
		if (Double.isInfinite(resizeRate) || Double.isNaN(resizeRate))
		{
			resizeRate = 1.0D;
		}
		
		return resizeRate;
	}
	
	/**
	 * Get the point which can determine where the mat1 exactly positions.
	 * 
	 * @param trainKeyPointList
	 * @param queryKeyPointList
	 * @param bestMatches
	 * @param resizeRate
	 * @param trainWidth
	 * @param trainHeight
	 * @param rotation
	 *            0, 1, 2, 3; 0 means not rotate, angle not changed; 1 means 90 degree; 2 means 180 degree; 3 means 270 degree;
	 * @return
	 */
	public static Point getStartPoint(List<KeyPoint> trainKeyPointList, List<KeyPoint> queryKeyPointList, List<DMatch> bestMatches, double resizeRate,
			int trainWidth, int trainHeight, int rotation)
	{
		// Returns the large-image coordinates where the small image's top-left corner lands, using
		// the first best match and the rotation to map that point back to the corner. With one
		// match, scale and rotation are ignored and the raw offset is used. It returns null for no
		// matches or a rotation outside 0..3.
		if(bestMatches == null || bestMatches.size() == 0)
		{
			return null;
		}
		else if(bestMatches.size() == 1)
		{
			Point	trainMatch	= trainKeyPointList.get(bestMatches.get(0).trainIdx).pt;
			Point	queryMatch	= queryKeyPointList.get(bestMatches.get(0).queryIdx).pt;
			Point startPoint = new Point(Math.abs(queryMatch.x - trainMatch.x), Math.abs(queryMatch.y - trainMatch.y));
			return startPoint;
		}
		
		Point	trainMatch		= trainKeyPointList.get(bestMatches.get(0).trainIdx).pt;
		Point	queryMatch		= queryKeyPointList.get(bestMatches.get(0).queryIdx).pt;
		
		/**
		 * _____
		 * |		|
		 * |	1	|
		 * |     	|
		 * |		|
		 * 0---- |
		 * @(x,y)
		 */
		Point startPoint		= null;
		
		if (rotation == 0)
		{
			/**
			 * 0------------|
			 * |				|
			 * |		1		|
			 * |               |
			 * |		  .(x,y)|
			 * --------------.
			 */
			startPoint = new Point(Math.abs(queryMatch.x - trainMatch.x * resizeRate), Math.abs(queryMatch.y - trainMatch.y * resizeRate));
		}
		else if (rotation == 1)
		{
			/**
			 * ---
			 * |		|
			 * |	1	|
			 * |		|
			 * |.(x,y) |
			 * .-------|
			 */
			startPoint = new Point(Math.abs(queryMatch.x - (trainHeight - trainMatch.y) * resizeRate), Math.abs(queryMatch.y - trainMatch.x * resizeRate));
		}
		else if (rotation == 2)
		{
			/**
			 * --------.
			 * |                |
			 * |        1       |
			 * |                |
			 * |-------         |
			 * 0	           |
			 * ----------------0
			 */
			startPoint = new Point(Math.abs(queryMatch.x - (trainWidth - trainMatch.x) * resizeRate), Math.abs(queryMatch.y - (trainHeight - trainMatch.y) * resizeRate));
		}
		else if (rotation == 3)
		{
			/**
			 * ---------0
			 * |                |
			 * |        1       |
			 * |                |
			 * |                |
			 * |	.----------|
			 * |	(x,y)    |
			 * ----------------
			 */
			startPoint = new Point(Math.abs(queryMatch.x - trainMatch.y * resizeRate), Math.abs(queryMatch.y - (trainWidth - trainMatch.x) * resizeRate));
		}
		
		return startPoint;
	}
	
	/**
	 * Calculate distance between the two points.
	 * 
	 * @param point1
	 * @param point2
	 * @return
	 */
	private static double calculateDistance(Point point1, Point point2)
	{
		// A null point yields distance 0. getResizeRate then divides by zero and falls back to
		// 1.0.
		if (point1 == null || point2 == null)
			return 0;
		
		double distance = Math.sqrt(Math.pow(Math.abs(point1.x - point2.x), 2) + Math.pow(Math.abs(point1.y - point2.y), 2));
		return distance;
	}
	
	/**
	 * Find out the two best matches from given list.
	 * 
	 * @param matchList
	 */
	private static List<DMatch> findTwoBestMatches(List<DMatch> matchList)
	{
		// Picks the smallest distance, then the smallest distance strictly greater than it whose
		// query and train indexes both differ from the first. Ties with the minimum are skipped.
		// If no entry qualifies, secondMinIndex stays 0, so entry 0 fills the second slot even
		// when it is the best match. Lists with fewer than two entries are returned as they are.
		if (matchList == null || matchList.size() < 2) return matchList;
		
		double	minDistance = 1000;
		double	secondlyMinDistance	= 1000;
		
		int		minIndex	= 0;
		int		secondMinIndex	= 0;

		for (int i = 0; i < matchList.size(); i++)
		{
			if (matchList.get(i).distance < minDistance)
			{
				minDistance = matchList.get(i).distance;
				minIndex = i;
			}
		}

		for (int i = 0; i < matchList.size(); i++)
		{
			if (matchList.get(i).distance > minDistance && matchList.get(i).distance < secondlyMinDistance)
			{
				// Requiring different keypoints on both sides keeps the two points apart, so the
				// scale and angle computed from them are less likely to be zero or NaN.
				if (matchList.get(i).queryIdx != matchList.get(minIndex).queryIdx && matchList.get(i).trainIdx != matchList.get(minIndex).trainIdx)
				{
					secondlyMinDistance = matchList.get(i).distance;
					secondMinIndex = i;
				}
			}
		}
		
		/* Make a list with only two "best" matches. */
		List<DMatch>	twoBestMatches	= new ArrayList<DMatch>();
		twoBestMatches.add(matchList.get(minIndex));
		twoBestMatches.add(matchList.get(secondMinIndex));
		
		return twoBestMatches;
	}
	
	public static void imshow(String title, Mat smallImg, Mat largeImg, MatOfKeyPoint smallKeyPoints, MatOfKeyPoint largeKeyPoints, MatOfDMatch matches)
	{
		Mat img_matches = new Mat();
		// The large image is passed first because the matches' queryIdx values index largeImg
		// keypoints and drawMatches reads queryIdx against its first image.
		Features2d.drawMatches(largeImg, largeKeyPoints, smallImg, smallKeyPoints, matches, img_matches);
		imshow("Matches", img_matches);
	}
	
	public static void imshow(String title, Mat img2show)
	{
		imshow(title, img2show, 1400, 780);
	}
	
	/**
	 * Shrinks the image to fit within maxWidth x maxHeight and never enlarges it. Example:
	 * 2800x1560 in 1400x780 gives min(0.5, 0.5) = 0.5, so the display is 1400x780.
	 */
	public static void imshow(String title, Mat img2show, int maxWidth, int maxHeight)
	{
		if(img2show == null)
		{
			log.error("img2show is invalid, unable to render the picture.");
			return ;
		}
		
		int		width	= img2show.cols();
		int		height	= img2show.rows();
		
		double	widthResizeRate		= (double)maxWidth / (double)width;
		double	heightResizeRate	= (double)maxHeight / (double)height;
		double	resizeRate			= Math.min(widthResizeRate, heightResizeRate);
		resizeRate	= resizeRate > 1 ? 1 : resizeRate;
		img2show					= resize(img2show, resizeRate);
		
		/* Show the image now. */
		Imshow im = new Imshow(title);
		im.showImage(img2show);
	}
	
	public static Mat jpgImg2mat(BufferedImage img)
	{
		// Accepts only TYPE_3BYTE_BGR, whose backing byte array is already in the row-major B,G,R
		// order that CV_8UC3 uses. The bytes can then be put into the Mat in one call. Any other
		// type, or null, returns null.
		if(img == null || img.getType() != BufferedImage.TYPE_3BYTE_BGR)
		{
			log.error("img is invalid. unable to process. image: " + img + (img != null ? " type: " + img.getType() : ""));
			return null;
		}
		int	w	= img.getWidth();
		int	h	= img.getHeight();
		
		Mat out = new Mat(h, w, CvType.CV_8UC3);
		byte[] pixels = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
		out.put(0, 0, pixels);
		return out;
	}
	
	/**
	 * 读取jpg图片,转换成Mat
	 * 
	 * @param imgPath
	 * @return
	 */
	public static Mat jpgImg2mat(String imgPath)
	{
		if(StringUtils.isEmpty(imgPath))
		{
			log.error("imgPath is invalid.");
			return null;
		}
		File imgFile = new File(imgPath);
		if (!imgFile.exists())
		{
			log.error("Image file with path " + imgPath + " doesn't exist.");
			return null;
		}
		try
		{
			BufferedImage img = ImageIO.read(imgFile);
			// PNGs are redrawn into 3-byte BGR first. Other formats are passed as decoded and are
			// rejected if their type differs.
			if(imgPath.toLowerCase().endsWith(".png"))
			{
				img = png2jpg(img);
			}
			return jpgImg2mat(img);
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	// need handled,because the png map is TYPE_INT_ARGB ,need changed to TYPE_3BYTE_BGR
	public static BufferedImage png2jpg(BufferedImage pngimg)
	{
		try
		{
			// Transparent areas are composited over white, because the 3-byte BGR target has no
			// alpha channel. A null input throws inside the try and returns null.
			BufferedImage newBufferedImage = new BufferedImage(pngimg.getWidth(), pngimg.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
			newBufferedImage.createGraphics().drawImage(pngimg, 0, 0, Color.WHITE, null);
			return newBufferedImage;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Expands the rectangle (x, y, width, height) by the fraction i on every side and crops that
	 * window from big, clamped to its bounds. It records the crop origin and the original point
	 * relative to the crop. Example: in a 1000x800 image with x=100, y=100, w=200, h=100, i=0.5,
	 * the crop is 400x200 at (0,50) and the point inside it is (100,50).
	 */
	public static SourceImage getSourceImage(BufferedImage big, int x, int y, int width, int height, float i)
	{
		SourceImage si = new SourceImage();// 图片的可视范围
		int sourceW = width + StepUtils.roundHalfUp((width * i) * 2);
		int sourceH = height + StepUtils.roundHalfUp((height * i) * 2);
		int temp = StepUtils.roundHalfUp(x - width * i);
		int sourceX = temp > 0 ? temp : 0;
		temp = StepUtils.roundHalfUp(y - height * i);
		int sourceY = temp > 0 ? temp : 0;
		// Shortens the window so it ends at the image's right or bottom edge when it would
		// overflow, so getSubimage receives a valid area.
		sourceW = sourceX + sourceW < big.getWidth() ? sourceW : big.getWidth() - sourceX;
		sourceH = sourceY + sourceH < big.getHeight() ? sourceH : big.getHeight() - sourceY;
		
		log.info(String.format("W=%s, H=%s, sub image: [%s, %s], w=%s, h=%s", big.getWidth(), big.getHeight(), sourceX, sourceY, sourceW, sourceH));
		si.setBufferedImage(big.getSubimage(sourceX, sourceY, sourceW, sourceH));
		
		si.setPoint(new java.awt.Point(sourceX, sourceY));
		si.setIncludImagePoint(new java.awt.Point(x - sourceX, y - sourceY));
		
		return si;
	}
	
	/**
	 * Rescales template by the ratio between the script size (scriptW x scriptH) and the target
	 * size (width x height), keeping the aspect ratio, and draws it into a new ABGR image. If the
	 * script size fits inside the target, it scales up by the smaller ratio: 720x1280 into
	 * 1080x1920 gives 1.5. Otherwise it divides by the larger ratio: 720x2000 against 1080x1920
	 * uses 2000/1920.
	 */
	public static BufferedImage makeScaleBufferdImage(BufferedImage template, int scriptW, int scriptH, int width, int height)
	{
		float scale = 0;// 等比缩放比例
		int w = 0, h = 0;
		
		if (scriptW <= width && scriptH <= height)
		{
			float ww = scriptW;
			float hh = scriptH;
			scale = width / ww > height / hh ? height / hh : width / ww;
			w = StepUtils.roundHalfUp(template.getWidth() * scale);
			h = StepUtils.roundHalfUp(template.getHeight() * scale);
		}
		else
		{
			float ww = scriptW;
			float hh = scriptH;
			scale = ww / width > hh / height ? ww / width : hh / height;
			w = StepUtils.roundHalfUp(template.getWidth() / scale);
			h = StepUtils.roundHalfUp(template.getHeight() / scale);
		}
		BufferedImage thu = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2 = thu.createGraphics();
		g2.drawImage(template, 0, 0, w, h, null);
		g2.dispose();
		Thumbnailator.createThumbnail(template, w, h);
		return thu;
	}
	
	/**
	 * Guards against starting a second background load while one is running. It is reset on
	 * failure so a later loadDllOnce call can retry.
	 */
	private static boolean loading = false;
	/**
	 * Returns at once and loads on a new thread. Callers must check isDllLoaded before using
	 * OpenCV. The outcome is also reported through Version.setCvStatus as "OK" or "NOK".
	 */
	public static void loadDllOnce()
	{
		if (isDllLoaded() || loading)
		{
			return;
		}
		loading = true;
		
		new Thread()
		{
			public void run()
			{
				if(loadDll())
				{
					ImageUtils.setDllLoaded(true);
					Version.setCvStatus("OK");
				}
				else
				{
					loading = false;
					Version.setCvStatus("NOK");
				}
			};
		}.start();
	}
	
	/**
	 * Builds the native library path from os.name and sun.arch.data.model: per-architecture
	 * folders on Linux and Windows, a single folder on Mac. Linux falls back to a fixed absolute
	 * path when the tools-directory copy is absent. The library is loaded with System.load. It
	 * returns false on any error instead of throwing.
	 */
	public static boolean loadDll()
	{
		DirectoryService.getCV30Path();
		
		String libName = "";
		String platform = System.getProperty("os.name");
		log.info("Current OS Name: " + platform);
		if (platform.startsWith("Linux"))
		{
			if (System.getProperty("sun.arch.data.model").equals("32"))
			{
				File t = new File(DirectoryService.getToolsDir() + File.separator + "OpenCV" + File.separator + "linux" + File.separator + "x86" + File.separator +"libopencv_java2410.so");
				if(t.exists())
				{
					libName = t.getAbsolutePath();
				}
				else
				{
					libName = "/data/itestin-m/tools/OpenCV/linux/x86/libopencv_java2410.so";
				}
			}
			else if (System.getProperty("sun.arch.data.model").equals("64"))
			{
				File t = new File(DirectoryService.getToolsDir() + File.separator + "OpenCV" + File.separator + "linux" + File.separator + "x64" + File.separator +"libopencv_java2410.so");
				if(t.exists())
				{
					libName = t.getAbsolutePath();
				}
				else
				{
					libName = "/data/itestin-m/tools/OpenCV/linux/x64/libopencv_java2410.so";
				}
			}
		}
		else if (platform.startsWith("Windows"))
		{
			if (System.getProperty("sun.arch.data.model").equals("32"))
			{
				libName = new File(DirectoryService.getToolsDir() + File.separator + "OpenCV" + File.separator + "windows" + File.separator + "x86" + File.separator + "opencv_java2410.dll").getAbsolutePath();
			}
			else if (System.getProperty("sun.arch.data.model").equals("64"))
			{
				libName = new File(DirectoryService.getToolsDir() + File.separator + "OpenCV" + File.separator + "windows" + File.separator + "x64" + File.separator + "opencv_java2410.dll").getAbsolutePath();
			}
		}
		else if(platform.startsWith("Mac"))
		{
			StringBuilder opencvDylibPathBuilder = new StringBuilder(DirectoryService.getToolsDir());
			opencvDylibPathBuilder.append(File.separator);
			opencvDylibPathBuilder.append("OpenCV");
			opencvDylibPathBuilder.append(File.separator);
			opencvDylibPathBuilder.append("mac");
			opencvDylibPathBuilder.append(File.separator);
			opencvDylibPathBuilder.append("libopencv_java2410.dylib");
			libName = opencvDylibPathBuilder.toString();
		}
		log.info("Load openCV library from " + libName);
		File dllFile = new File(libName);
		try
		{
			// The classpath resource is read only when the target file is missing, so its bytes
			// are copied to that path before loading. If no such resource exists the stream is
			// null, and the Throwable branch below returns false.
			InputStream inputStream = ImageUtils.class.getResourceAsStream(libName);
			log.info("dllFile exist: " + dllFile.exists());
			if(!dllFile.exists())
			{
				FileOutputStream outputStream = new FileOutputStream(dllFile);
				byte[] array = new byte[1024];
				int bytesRead = -1;
				while ((bytesRead = inputStream.read(array)) != -1) {
					outputStream.write(array, 0, bytesRead);
				}
				outputStream.flush();
				outputStream.close();
			}
			// System.load needs the full file name, not a bare library name, so the resolved path
			// is passed as built.
			System.load(dllFile.getPath());
			log.info("load dll success from " + libName);
    		if(ResBundleHandler.isItestin())
    		{
    			setLIBFILENAME(libName);
    		}
			return true;
		}
		catch (UnsatisfiedLinkError err)
		{
			log.error(err.getMessage(), err);
			return false;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			log.error(e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * Fire-and-forget variant. It neither sets dllLoaded nor guards against concurrent loads,
	 * unlike loadDllOnce.
	 */
	public static void loadDLL()
	{
		new Thread()
		{
			public void run()
			{
				log.info("Load OpenCV library.");
				loadDll();
			};
		}.start();
	}
		
	public static String getLIBFILENAME() {
		return LIBFILENAME;
	}

	public static void setLIBFILENAME(String lIBFILENAME) {
		LIBFILENAME = lIBFILENAME;
	}

	public static boolean isDllLoaded()
	{
		return dllLoaded;
	}
	
	public static void setDllLoaded(boolean dllLoaded)
	{
		ImageUtils.dllLoaded = dllLoaded;
	}
	
	public static boolean isDebug()
	{
		return isDebug;
	}
	
	public static void setDebug(boolean isDebug)
	{
		ImageUtils.isDebug = isDebug;
	}
	
	/**
	 * Scales both axes by resizeRate and writes the result to savePath. Errors are only printed.
	 */
	public static void resize(String imagePath, double resizeRate, String savePath)
	{
		try
		{
			Mat image2resize = Highgui.imread(imagePath);
			Mat result = new Mat();
			Imgproc.resize(image2resize, result, new Size(image2resize.cols() * resizeRate, image2resize.rows() * resizeRate));
			Highgui.imwrite(savePath, result);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a new Mat, leaving originalMat unchanged. If resize throws, the original Mat itself
	 * is returned.
	 */
	public static Mat resize(Mat originalMat, double resizeRate)
	{
		Mat image2resize = originalMat;
		try
		{
			Mat result = new Mat();
			Imgproc.resize(image2resize, result, new Size(image2resize.cols() * resizeRate, image2resize.rows() * resizeRate));
			return result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return image2resize;
		}
	}
	
	/**
	 * 计算两张图片相似程度
	 * 
	 * @param image1
	 *            模板图片
	 * @param image2
	 *            目标图片
	 * @return 相似程度，值越小越相似，0表示一模一样，值越大越不像
	 */
	public static double getPixelSimilarity(String image1, String image2)
	{
		// Any read failure counts as fully different (1.0). A format ImageIO cannot decode gives
		// null, which the BufferedImage overload also maps to 1.0.
		try
		{
			BufferedImage img1 = ImageIO.read(new File(image1));
			BufferedImage img2 = ImageIO.read(new File(image2));
			return getPixelSimilarity(img1, img2);
		}
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
			return 1.0;
		}
	}
	
	/**
	 * Converts through an in-memory PNG so both Mats go through the same ARGB pixel comparison.
	 */
	public static double getPixelSimilarity(Mat mat1, Mat mat2)
	{
		long t1 = System.currentTimeMillis();
		try
		{
			BufferedImage img1 = ImageUtils.mat2Buff(mat1);
			BufferedImage img2 = ImageUtils.mat2Buff(mat2);
			return getPixelSimilarity(img1, img2);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 1.0;
		}
		finally
		{
			long t2 = System.currentTimeMillis();
			System.err.println("ImagePixelCompare TimeConsumed: " + (t2 - t1));
		}
	}

	/**
	 * 计算两张图片相似程度
	 * 思想：统计颜色差异超过阈值的像素所占比例
	 * @param imgA
	 * @param imgB
	 * @return 相似程度，值越小越相似，0表示一模一样，值越大越不像
	 */
	public static double getPixelSimilarity(BufferedImage imgA, BufferedImage imgB)
	{
		// Returns the fraction of pixels whose ARGB channels differ by more than the tolerance.
		// Example: 250 differing pixels in a 100x100 image give 0.025. Null images or different
		// sizes return 1.0.
		long t1 = System.currentTimeMillis();
		try
		{
			if (imgA == null || imgB == null)
			{
				return 1.0;
			}
			
			// 如果高度和宽度不相等，则认为不相等
			if ((imgA.getHeight() != imgB.getHeight()) || (imgA.getWidth() != imgB.getWidth()))
			{
				return 1.0;
			}
			
			int	imageHeight	= imgA.getHeight(), imageWidth = imgA.getWidth();
			int num = 0;
	
			for (int y = 0; y < imageHeight; y++)
			{
				for (int x = 0; x < imageWidth; x++)
				{
					int pixel1 = imgA.getRGB(x, y);
					int pixel2 = imgB.getRGB(x, y);
					
					if (!isSimilaryPixel(pixel1, pixel2))
					{
						if (PIXEL_MATCH_NEW_FEATURE_ENABLE)
						{
							if (!isSimilaryPixel(x, y, imageWidth, imageHeight, imgA, imgB))
							{
								num++;
							}
						}
						else
						{
							num++;
						}
					}

				}

			}
			return (double) num / (imgA.getHeight() * imgA.getWidth());
		}
		finally
		{
			long t2 = System.currentTimeMillis();
			log.info("Image Pixel Compare Time Consumed: " + (t2 - t1) + "ms");
		}
	}

	/**
	 * 添加X,Y节点像素相似匹配机制
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param imgA
	 * @param imgB
	 * @return
	 */
	private static boolean isSimilaryPixel(int x, int y, int width, int height, BufferedImage imgA, BufferedImage imgB)
	{
		// Searches a window of radius PIXEL_FUZZY_ALLOWED_SIZE around (x, y) in imgB for a colour
		// within tolerance of imgA's pixel. The window is clipped at the borders, so with radius 1
		// it is 3x3 inside the image and 2x2 at a corner.
		int pixel1 = imgA.getRGB(x, y);
		int xStart = x, xEnd = x;
		int yStart = y, yEnd = y;

		if (x - PIXEL_FUZZY_ALLOWED_SIZE >= 0)
		{
			xStart = x - PIXEL_FUZZY_ALLOWED_SIZE;
		}
		
		if (x + PIXEL_FUZZY_ALLOWED_SIZE < width)
		{
			xEnd = x + PIXEL_FUZZY_ALLOWED_SIZE;
		}
		
		if (y - PIXEL_FUZZY_ALLOWED_SIZE >= 0)
		{
			yStart = y - PIXEL_FUZZY_ALLOWED_SIZE;
		}
		
		if (y + PIXEL_FUZZY_ALLOWED_SIZE < height)
		{
			yEnd = y + PIXEL_FUZZY_ALLOWED_SIZE;
		}
		
		for (int i = xStart; i <= xEnd; i++)
		{
			for (int j = yStart; j <= yEnd; j++)
			{
				int pixel2 = imgB.getRGB(i, j);
				if (isSimilaryPixel(pixel1, pixel2))
				{
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * 计算两个像素点颜色相似程度
	 * 
	 * @param pixel1
	 *            像素点1
	 * @param pixel2
	 *            像素点2
	 * @return true 表示像素点接近
	 */
	public static boolean isSimilaryPixel(int pixel1, int pixel2)
	{
		// getRGB packs pixels as ARGB, 8 bits per channel. Each channel must differ by at most 12,
		// inclusive. Example: red 100 against 112 still matches, while 100 against 113 does not.
		int alpha1	= ((pixel1 >> 24) & 0xff);
		int red1	= ((pixel1 >> 16) & 0xff);
		int green1	= ((pixel1 >> 8) & 0xff);
		int blue1	= (pixel1 & 0xff);
		
		int	alpha2	= ((pixel2 >> 24) & 0xff);
		int	red2	= ((pixel2 >> 16) & 0xff);
		int	green2	= ((pixel2 >> 8) & 0xff);
		int	blue2	= (pixel2 & 0xff);
		
		int	alphaDelta	= Math.abs(alpha1 - alpha2);
		int redDelta = Math.abs(red1 - red2);
		int greenDelta = Math.abs(green1 - green2);
		int blueDelta = Math.abs(blue1 - blue2);
		
		/* 过滤掉抗噪点后，只保留有效的差异像素点：色差值大于PIXEL_COLOR_DELTA_THRESHOLD. */
		return alphaDelta <= PIXEL_COLOR_DELTA_THRESHOLD && redDelta <= PIXEL_COLOR_DELTA_THRESHOLD && greenDelta <= PIXEL_COLOR_DELTA_THRESHOLD && blueDelta <= PIXEL_COLOR_DELTA_THRESHOLD;
	}
	
	/**
	 * Loads the native library on the calling thread, then runs surfMatch on two fixed local
	 * files. The result is discarded.
	 */
	public static void testSurfMatch()
	{
		loadOpenCV();
		String sourceImg = "/Users/devuser/Desktop/runOpenCV/test/test10/train_120_270.png";
		String templateImg = "/Users/devuser/Desktop/runOpenCV/test/test10/query.png";
		
		Mat source = Highgui.imread(sourceImg);
		Mat template = Highgui.imread(templateImg);
		surfMatch(template, source);	
	}
	
	/**
	 * Times one ImageObj match on two fixed local files with a fixed start point and screen size.
	 */
	public static void testTemplateMatch()
	{
		loadOpenCV();
		String sourceImg = "/Users/devuser/Documents/workspace/iTestinFxSVN/script/com.example.demoapp_2.3.500_dir/script_003_dir/img/1441792690185_9342b3a51070903fb383b7c122695c95_shot_1441864161105.png";
		String templateImg = "/Users/devuser/Documents/workspace/iTestinFxSVN/script/com.example.demoapp_2.3.500_dir/script_003_dir/img/1441792698074_a24ce6073d933579f016c6615f4fb423.png";
		
		long t1 = System.currentTimeMillis();
		ImageObj imgobj = new ImageObj(sourceImg, templateImg, new Point(440, 337), 720, 1280, 1, 2.0D);
		imgobj.match();
		
		long t2 = System.currentTimeMillis();
		log.info("TimeConsumed: " + (t2 - t1));
	}
	
	/**
	 * Builds an ImageObj from the given parameters, runs match, and updates the static success or
	 * failure counter.
	 */
	public static void testMatch(String sourceImg, String templateImg, int startX, int startY, int originalWidth, int originalHeight, int rotation, double searchAreaFactor, double diffThreshold)
	{
		long t1 = System.currentTimeMillis();
		ImageObj imgobj = new ImageObj(sourceImg, templateImg, new Point(startX, startY), originalWidth, originalHeight, rotation, searchAreaFactor, diffThreshold);
		MatchResult result = imgobj.match();
		
		long t2 = System.currentTimeMillis();
		log.info("TimeConsumed: " + (t2 - t1));
		System.out.println("Result:\n" + result);
		
		if (result != null && result.isMatchFound())
		{
			successfulCount++;
			System.out.println("SUCCESSFUL COUNT: " + successfulCount + "  TimeConsumed: " + (t2 - t1));
		}
		else
		{
			failedCount++;
			System.out.println("FAILED COUNT: " + failedCount + "  TimeConsumed: " + (t2 - t1));
		}
	}
	
	/**
	 * Loads synchronously, so the test methods can use OpenCV straight after this returns.
	 */
	private static void loadOpenCV()
	{
		loadDll();
	}
	
	/**
	 * Prints the pixel similarity of two fixed files. This path uses only AWT images, so no native
	 * library is loaded.
	 */
	public static void main(String[] args) throws IOException, InterruptedException
	{
		BufferedImage img1 = ImageIO.read(new File("/Users/devuser/Desktop/pixeltest/test4/img1.png"));
		BufferedImage img2 = ImageIO.read(new File("/Users/devuser/Desktop/pixeltest/test4/img2.png"));
		
		System.err.println(getPixelSimilarity(img1, img2));
	}
	
}
