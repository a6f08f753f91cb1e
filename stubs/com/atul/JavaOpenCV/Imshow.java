package com.atul.JavaOpenCV;

import cn.evrorio.cv.ImageUtils;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.opencv.core.Mat;

/**
 * Stand-in for a third-party debug window that no registry serves: shows an OpenCV image in a
 * window with the given title. Only ImageUtils.imshow uses it, in debug mode.
 */
public class Imshow {

	private final JFrame frame;
	private final JLabel label = new JLabel();

	public Imshow(String title) {
		frame = new JFrame(title);
		frame.getContentPane().add(label);
	}

	public void showImage(Mat image) {
		label.setIcon(new ImageIcon(ImageUtils.mat2Buff(image)));
		frame.pack();
		frame.setVisible(true);
	}
}
