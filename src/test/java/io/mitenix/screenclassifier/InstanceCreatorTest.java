/*
 * Checks that InstanceCreator.createInstances turns a map of image streams and labels into Weka
 * rows with a fixed number of pixel attributes and a nominal class at the end. A stream that fails
 * to decode is dropped rather than failing the whole call. The png helper builds the in-memory
 * test images.
 */
package io.mitenix.screenclassifier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import weka.core.Instances;

class InstanceCreatorTest {

	/**
	 * Encodes a width by height RGB image as PNG bytes, with a black diagonal line when cross is
	 * true and a centred black oval otherwise.
	 */
	static byte[] png(int width, int height, boolean cross) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.fillRect(0, 0, width, height);
		g.setColor(java.awt.Color.BLACK);
		if (cross) g.drawLine(0, 0, width, height);
		else g.drawOval(width / 4, height / 4, width / 2, height / 2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Test
	void imagesBecomeLabelledPixelRowsAndBrokenOnesAreSkipped() throws Exception {
		byte[] broken = png(50, 50, true);
		// LinkedHashMap keeps insertion order, which the row and label index checks below rely on.
		Map<InputStream, String> images = new LinkedHashMap<>();
		images.put(new ByteArrayInputStream(png(120, 90, false)), "happy");
		images.put(new ByteArrayInputStream(png(80, 100, true)), "out");
		// Half of a valid PNG's bytes cannot be decoded, so this is the entry expected to be
		// skipped.
		images.put(new ByteArrayInputStream(Arrays.copyOf(broken, broken.length / 2)), "out");
		Instances instances = InstanceCreator.createInstances(images);
		// Inputs of 120x90 and 80x100 both give 3600 pixel attributes, so the class lands at index
		// 3600.
		assertEquals(3601, instances.numAttributes());
		assertEquals(3600, instances.classIndex());
		assertEquals("happy", instances.classAttribute().value(0));
		assertEquals("out", instances.classAttribute().value(1));
		assertEquals(2, instances.numInstances());
		assertEquals(0, instances.get(0).classValue());
		assertEquals(1, instances.get(1).classValue());
	}
}
