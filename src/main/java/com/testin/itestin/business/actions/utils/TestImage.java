/*
 * Runs one image match from two log lines. parsetWidthAndHeight and parseStartAndEnd fill static
 * fields with the script and device sizes and a region's corners. testInterestPointsMatch reads
 * those fields, so both parsers must run first or the defaults are used. It scales the template
 * from script to device size, cuts the region out of a screenshot, matches them by interest points
 * and prints the result. In debug mode it also saves both images next to the template.
 */
package com.testin.itestin.business.actions.utils;

import cn.evrorio.cv.ImageMatch;
import cn.evrorio.cv.ImageUtils;
import cn.evrorio.cv.MatchResult;
import cn.evrorio.cv.SourceImage;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class TestImage {
	/**
	 * Shared state read by testInterestPointsMatch; these defaults hold until the parsers
	 * overwrite them.
	 */
	static int scriptW = 720, scriptH = 1280, currentDeviceW = 540, currentDeviceH = 960;
	static int startX, startY, endX, endY;
	
	public static void parsetWidthAndHeight(String log){
		//	iTestin::	scriptW=720, scriptH=1280, currentDeviceW=540, currentDeviceH=960
		String s = log.replace("iTestin::", "");
		// The four values are read by position, so the log must list script width, script height,
		// device width and device height in that order; the names before each '=' are ignored.
		String [] ss = s.split(",");
		scriptW = Integer.parseInt(ss[0].split("=")[1].trim());
		scriptH = Integer.parseInt(ss[1].split("=")[1].trim());
		currentDeviceW = Integer.parseInt(ss[2].split("=")[1].trim());
		currentDeviceH = Integer.parseInt(ss[3].split("=")[1].trim());
		System.out.println(String.format("sW=%s, sH=%s, dW=%s, dH=%s", scriptW, scriptH, currentDeviceW, currentDeviceH));
	}
	
	//iTestin::	current:		Start=[750, 388] End=[904, 464]
	public static void parseStartAndEnd(String log){
		String start="", end="";
		// "Start" must come before "End" in the log; the start part runs up to "End" and the end
		// part to the end of the line.
		start = log.substring(log.indexOf("Start"), log.indexOf("End"));
		end = log.substring(log.indexOf("End"));
		// For "Start=[750, 388] " this yields "[750, 388]", then "750, 388", giving startX 750 and
		// startY 388.
		start = start.split("=")[1].trim();
		end = end.split("=")[1].trim();
		
		start = start.replace("[", "").replace("]", "");
		end = end.replace("[", "").replace("]", "");
		
		startX = Integer.parseInt(start.split(",")[0].trim());
		startY = Integer.parseInt(start.split(",")[1].trim());
		endX = Integer.parseInt(end.split(",")[0].trim());
		endY = Integer.parseInt(end.split(",")[1].trim());
		
		System.out.println(String.format("Start=[%s, %s] End=[%s, %s]", startX, startY, endX, endY));
	}
	
	public static void testInterestPointsMatch(String templateName, String bigPic) throws Exception{
		boolean extend = false;
		float scale = 1.0f;
		// Matching is extended only when the device is at least as large as the script in both
		// dimensions; otherwise the source is taken at scale 0.6, as with the 540x960 device and
		// 720x1280 script defaults.
		if(currentDeviceW>=scriptW && currentDeviceH>=scriptH){
			extend = true; 
			scale = 1.0f;
		}else{
			scale = 0.6f;
		}
		
		BufferedImage template = ImageUtils.makeScaleBufferdImage(ImageIO.read(new File(templateName)), scriptW, scriptH, currentDeviceW, currentDeviceH);
		BufferedImage big = ImageIO.read(new File(bigPic));
		// Width and height come from the corners: 904 - 750 = 154 and 464 - 388 = 76 for the
		// sample log.
		SourceImage source = ImageUtils.getSourceImage(big, startX, startY, endX - startX, endY - startY, scale);
		MatchResult mr = ImageMatch.interestPointsMatch(template, source, extend);
		System.out.println(mr);
		
		if(ImageMatch.isDebug()){
			String savedes = null;
			// The saved name joins the template file name, a tag, the current milliseconds and the
			// device size, placing the file in the template's directory as a png.
			savedes = new File(templateName).getAbsoluteFile().getParent() + File.separator + String.format("%s%s.%s", new File(templateName).getName(), "_source_"+ System.currentTimeMillis() + "w=" + currentDeviceW +  "h+" + currentDeviceH, "png");
			ImageIO.write(source.getBufferedImage(), "png", new File(savedes));
			savedes = new File(templateName).getAbsoluteFile().getParent() + File.separator + String.format("%s%s.%s", new File(templateName).getName(), "_template_scale_"+ System.currentTimeMillis() + "w=" + currentDeviceW +  "h+" + currentDeviceH, "png");
			ImageIO.write(template, "png", new File(savedes));
		}

	}
	
	public static void main(String[] args) throws Exception{
		// Debug is switched on first so the match also writes the source and scaled template
		// images.
		ImageMatch.setDebug(true);
		
		String width_height = "iTestin::\tscriptW=720, scriptH=1280, currentDeviceW=540, currentDeviceH=960";
		parsetWidthAndHeight(width_height);
		String start_end = "iTestin::\tcurrent:\t\tStart=[750, 388] End=[904, 464]";
		parseStartAndEnd(start_end);
		
		String templatename = "F:/debug/直接登录.png";
		String bigname = "F:/debug/big.jpg";
		testInterestPointsMatch(templatename, bigname);
	}
	
}
