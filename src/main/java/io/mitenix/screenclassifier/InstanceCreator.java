/*
 * Turns images into Weka rows: each picture is shrunk to 60 by 60, grayscaled and binarized, and
 * its pixel array becomes one row. createInstances builds a header of 3600 numeric attributes plus
 * a happy/out class and fills it from a stream-to-label map, skipping streams that throw while
 * being read.
 */
package io.mitenix.screenclassifier;

import Catalano.Imaging.FastBitmap;
import Catalano.Imaging.Filters.BradleyLocalThreshold;
import Catalano.Imaging.Filters.Grayscale;
import Catalano.Imaging.Filters.Resize;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;

class InstanceCreator {
	private static final int IMAGE_SIZE = 60;

	static Instances createInstances(Map<InputStream, String> images) {
		ArrayList<Attribute> attributes = new ArrayList<>();
		// One attribute per pixel of the resized image, 60 × 60 = 3600.
		for (int i = 0; i < IMAGE_SIZE * IMAGE_SIZE; i++) attributes.add(new Attribute("attr_" + i));
		Attribute classAttribute = new Attribute("class", new ArrayList<>(Arrays.asList("happy", "out")));
		attributes.add(classAttribute);
		Instances instances = new Instances("Images", attributes, 0);
		instances.setClass(classAttribute);
		for (InputStream image : images.keySet()) {
			Instance instance = createInstance(image);
			if (instance == null) continue;
			// The dataset must be attached before the class is set by name, and each label must be
			// happy or out.
			instance.setDataset(instances);
			instance.setClassValue(images.get(image));
			instances.add(instance);
		}
		return instances;
	}

	static Instance createInstance(InputStream image) {
		try {
			return toInstance(processImage(image).getRGBData());
		} catch (IOException e) {
			return null;
		}
	}

	private static FastBitmap processImage(InputStream image) throws IOException {
		FastBitmap bitmap = new FastBitmap(ImageIO.read(image));
		// Resizing first makes the later filters work on the 60 by 60 image.
		new Resize(IMAGE_SIZE, IMAGE_SIZE).applyInPlace(bitmap);
		new Grayscale().applyInPlace(bitmap);
		new BradleyLocalThreshold().applyInPlace(bitmap);
		return bitmap;
	}

	private static Instance toInstance(int[] values) {
		// one extra slot for the class value
		DenseInstance instance = new DenseInstance(values.length + 1);
		for (int i = 0; i < values.length; i++) instance.setValue(i, values[i]);
		return instance;
	}
}
