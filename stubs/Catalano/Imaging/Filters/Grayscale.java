// Stand-in for the Catalano Framework's Grayscale filter, which no registry here serves: sets
// each pixel's red, green and blue to its luminance.
package Catalano.Imaging.Filters;

import Catalano.Imaging.FastBitmap;

import java.awt.image.BufferedImage;

public class Grayscale {
	public void applyInPlace(FastBitmap bitmap) {
		BufferedImage image = bitmap.toBufferedImage();
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				int gray = (int) Math.round(0.299 * (rgb >> 16 & 0xFF) + 0.587 * (rgb >> 8 & 0xFF) + 0.114 * (rgb & 0xFF));
				image.setRGB(x, y, gray << 16 | gray << 8 | gray);
			}
	}
}
