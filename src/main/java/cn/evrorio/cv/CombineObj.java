/*
 * Holds a queue of tuple descriptors together with a list of 2-D points, so both can be passed
 * around and read back as one object.
 */
package cn.evrorio.cv;

import boofcv.struct.feature.TupleDesc;

import georegression.struct.point.Point2D_F64;

import java.util.List;

import org.ddogleg.struct.FastQueue;

public class CombineObj <TD extends TupleDesc>{
	FastQueue<TD> fq;
	List<Point2D_F64> points;
	public FastQueue<TD> getFastQueue() {
		return fq;
	}
	public void setFastQueue(FastQueue<TD> fq) {
		this.fq = fq;
	}
	public List<Point2D_F64> getPoints() {
		return points;
	}
	public void setPoints(List<Point2D_F64> points) {
		this.points = points;
	}
	
}
