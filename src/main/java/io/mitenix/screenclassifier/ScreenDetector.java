/*
 * Classifies one image as Correct or Incorrect with the model and PCA produced by Trainer. The
 * image is turned into a row against the empty header in cover.arff, projected by a PCA fitted
 * once at class load on filter.arff, and passed to the serialized classifier, which is reread on
 * every call.
 */
package io.mitenix.screenclassifier;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import weka.attributeSelection.PrincipalComponents;
import weka.classifiers.Classifier;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SerializationHelper;

public class ScreenDetector {
	private static PrincipalComponents pca = new PrincipalComponents() ;
	static {
		// Errors here are swallowed; filter then falls back to the unprojected rows when the
		// transformation throws.
		try { pca.buildEvaluator(WekaTool.read(ScreenDetector.class.getResourceAsStream("/filter.arff"))); }
		catch (Exception ignored) { }
	}

	public enum Correctness {Correct, Incorrect}

	public Correctness decide(byte[] image) {
		return decide(new ByteArrayInputStream(image));
	}

	public Correctness decide(InputStream image) {
		try {
			Instance instance = loadInstance(image);
			Classifier classifier = classifier();
			double result = classifier.classifyInstance(instance);
			// Class index 0 (happy) maps to Correct and 1 (out) to Incorrect, so the enum order
			// must match the class values.
			return Correctness.values()[(int) result];
		} catch (Exception e) {
			e.printStackTrace();
			return Correctness.Incorrect;
		}
	}

	private Instance loadInstance(InputStream image) throws Exception {
		Instances instances = loadInstances();
		instances.setRelationName("eval_images");
		Instance instance = InstanceCreator.createInstance(image);
		if (instance == null) throw new Exception("image is corrupt");
		instance.setDataset(instances);
		instances.add(instance);
		instances.setClassIndex(instances.numAttributes() - 1);
		instances = filter(instances);
		return instances.get(0);
	}

	private Instances filter(Instances instances) {
		try {
			return pca.transformedData(instances);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
		return instances;
	}

	private Classifier classifier() throws Exception {
		return (Classifier) SerializationHelper.read(getClass().getResourceAsStream("/classifier.model"));
	}

	private Instances loadInstances() throws Exception { return WekaTool.read(getClass().getResourceAsStream("/cover.arff")); }
}
