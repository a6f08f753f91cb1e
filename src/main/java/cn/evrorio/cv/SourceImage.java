/*
 * A mutable holder for an image and two java.awt points: one locating it in a larger image, the
 * other its offset inside a cropped region.
 */
package cn.evrorio.cv;

import java.awt.Point;
import java.awt.image.BufferedImage;

public class SourceImage {

    private BufferedImage bufferedImage;
    private Point point;                //大图中的位置
    private Point includImagePoint;     //小图的截图中的偏移
    
	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}
	
	public void setBufferedImage(BufferedImage bufferedImage) {
		this.bufferedImage = bufferedImage;
	}
	public Point getPoint() {
		return point;
	}
	
	public void setPoint(Point point) {
		this.point = point;
	}

	public Point getIncludImagePoint() {
		return includImagePoint;
	}

	public void setIncludImagePoint(Point includImagePoint) {
		this.includImagePoint = includImagePoint;
	}
	
	@Override
	public String toString(){
		// Dereferences both points, so both must be set first or this throws NullPointerException.
		// With (10,20) and (3,4) it gives "inBig@[10, 20], inClud@[3, 4]".
		return String.format("inBig@[%s, %s], inClud@[%s, %s]", point.x, point.y, includImagePoint.x, includImagePoint.y);
	}
	 
}
