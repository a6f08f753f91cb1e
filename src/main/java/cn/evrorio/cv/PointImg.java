/*
 * A mutable holder pairing an OpenCV Point with a BufferedImage, with no behaviour beyond its
 * getters and setters.
 */
package cn.evrorio.cv;

import java.awt.image.BufferedImage;

import org.opencv.core.Point;

public class PointImg {
	private Point point;
    private BufferedImage bufferedImage;
    
	public Point getPoint() {
		return point;
	}
	public void setPoint(Point point) {
		this.point = point;
	}
	public BufferedImage getBufferedImage() {
		return bufferedImage;
	} 
	public void setBufferedImage(BufferedImage bufferedImage) {
		this.bufferedImage = bufferedImage;
	}
      
}
