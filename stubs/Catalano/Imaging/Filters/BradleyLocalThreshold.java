// Stand-in for the Catalano Framework's BradleyLocalThreshold filter, which no registry here
// serves: Bradley's local threshold on a grayscale bitmap. A pixel darker than the mean of the
// window around it by more than a set fraction turns black, every other pixel white.
package Catalano.Imaging.Filters;

import Catalano.Imaging.FastBitmap;

import java.awt.image.BufferedImage;

public class BradleyLocalThreshold {
	private static final int WINDOW = 15;
	private static final double FRACTION = 0.15;

	public void applyInPlace(FastBitmap bitmap) {
		BufferedImage image = bitmap.toBufferedImage();
		int width = image.getWidth(), height = image.getHeight();
		int[] gray = new int[width * height];
		for (int i = 0; i < gray.length; i++) gray[i] = image.getRGB(i % width, i / width) & 0xFF;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				long sum = 0;
				int count = 0;
				for (int wy = Math.max(0, y - WINDOW / 2); wy <= Math.min(height - 1, y + WINDOW / 2); wy++)
					for (int wx = Math.max(0, x - WINDOW / 2); wx <= Math.min(width - 1, x + WINDOW / 2); wx++) {
						sum += gray[wy * width + wx];
						count++;
					}
				boolean black = gray[y * width + x] < sum * (1 - FRACTION) / count;
				image.setRGB(x, y, black ? 0 : 0xFFFFFF);
			}
	}
}
