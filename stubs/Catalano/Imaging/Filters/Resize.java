// Stand-in for the Catalano Framework's Resize filter, which no registry here serves: scales a
// bitmap to a new width and height with bilinear interpolation.
package Catalano.Imaging.Filters;

import Catalano.Imaging.FastBitmap;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class Resize {
	private final int width, height;

	public Resize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void applyInPlace(FastBitmap bitmap) {
		BufferedImage resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = resized.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(bitmap.toBufferedImage(), 0, 0, width, height, null);
		g.dispose();
		bitmap.setImage(resized);
	}
}
