/*
 * Offline training entry point: it loads or builds the labelled image rows, writes the files
 * ScreenDetector reads, fits a PCA projection, trains a 3-nearest-neighbour model on the projected
 * rows and serializes it to res/classifier.model. Image rows are cached in images/images.arff, so
 * deleting that file forces the training images to be decoded again.
 */
package io.mitenix.screenclassifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import weka.attributeSelection.PrincipalComponents;
import weka.classifiers.Classifier;
import weka.classifiers.lazy.IBk;
import weka.core.Instances;

public class Trainer {

	public static void main(String[] args) throws Exception {
		new Trainer().train();
	}

	private void train() throws Exception {
		Instances rows = loadInstances();
		// ScreenDetector fits its PCA on these rows, and reads its header from cover.arff
		WekaTool.saveInstances(rows, "res/filter.arff");
		// A copy with zero rows keeps only the attribute header.
		WekaTool.saveInstances(new Instances(rows, 0), "res/cover.arff");
		Instances instances = filter(rows);
		Classifier classifier = buildModel(instances);
		save(classifier);
	}

	private Instances filter(Instances instances) {
		try {
			PrincipalComponents pca = new PrincipalComponents();
			// A fresh PCA is fitted here on the same rows saved to filter.arff; if anything
			// throws, training proceeds on the raw pixel rows.
			pca.buildEvaluator(instances);
			return pca.transformedData(instances);
		} catch (Exception ignored) {
		}
		return instances;
	}

	private Classifier buildModel(Instances train) throws Exception {
		IBk classifier = new IBk(3);
		classifier.buildClassifier(train);
		return classifier;
	}

	private void save(Classifier classifier) throws IOException {
		String name = "res/classifier.model";
		System.out.println("Saving model in " + new File(name).getAbsolutePath());
		// Plain Java serialization, which SerializationHelper.read in ScreenDetector can load.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(name));
		oos.writeObject(classifier);
		oos.flush();
		oos.close();
	}

	private Instances loadInstances() throws Exception {
		File file = new File("images/images.arff");
		Instances instances;
		if (!file.exists()) {
			instances = createInstances();
			WekaTool.saveInstances(instances, "images/images.arff");
		}
		else instances = WekaTool.read(file.getAbsolutePath());
		return instances;
	}

	private Instances createInstances() throws IOException {
		Map<InputStream, String> images = images();
		Instances instances = InstanceCreator.createInstances(images);
		// All streams stay open until every image has been read, then each is closed.
		for (InputStream image : images.keySet()) image.close();
		return instances;
	}

	// the class label is the file name prefix before the first '_'
	private Map<InputStream, String> images() throws FileNotFoundException {
		HashMap<InputStream, String> map = new HashMap<>();
		// Only .jpg, .png and .gif files directly in images/train/ are used; for example
		// happy_01.png is labelled happy.
		for (File file : new File("images/train/").listFiles((dir, name) -> name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif")))
			map.put(new FileInputStream(file), file.getName().split("_")[0]);
		return map;
	}
}
