// Stand-in for the Catalano Framework's FastBitmap, which no registry here serves: a bitmap that
// holds a packed RGB image, with only the members this project calls and its filters use.
package Catalano.Imaging;

import java.awt.image.BufferedImage;

public class FastBitmap {
	private BufferedImage image;

	public FastBitmap(BufferedImage image) {
		setImage(image);
	}

	public BufferedImage toBufferedImage() { return image; }

	// the image is copied into packed RGB, so the filters see one layout whatever the source is
	public void setImage(BufferedImage source) {
		image = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
		image.getGraphics().drawImage(source, 0, 0, null);
	}

	// one packed RGB int a pixel, row by row, width x height of them
	public int[] getRGBData() {
		int[] data = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		for (int i = 0; i < data.length; i++) data[i] &= 0xFFFFFF;
		return data;
	}
}
