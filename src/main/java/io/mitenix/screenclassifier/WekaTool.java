/*
 * Helpers for Weka experiments: reading ARFF data with automatic class selection, saving ARFF
 * files, normalizing attributes, choosing attributes by correlation, and training and scoring
 * classifiers by test set, cross-validation, hold-out and repeated resampling. Every evaluation
 * helper builds the classifier it is given and prints its results to standard output instead of
 * returning them; only read and saveInstances are used by the training and detection classes.
 */
package io.mitenix.screenclassifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Random;

import weka.attributeSelection.AttributeSelection;
import weka.attributeSelection.CfsSubsetEval;
import weka.attributeSelection.GreedyStepwise;
import weka.classifiers.Classifier;
import weka.classifiers.Evaluation;
import weka.classifiers.bayes.NaiveBayes;
import weka.classifiers.functions.MultilayerPerceptron;
import weka.classifiers.lazy.IBk;
import weka.classifiers.meta.AttributeSelectedClassifier;
import weka.classifiers.trees.J48;
import weka.core.Attribute;
import weka.core.Instances;
import weka.core.Utils;
import weka.core.converters.ArffSaver;
import weka.core.converters.ConverterUtils;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Normalize;
import weka.filters.unsupervised.attribute.Standardize;

class WekaTool {

	public static Instances read(String fileName) throws Exception {
		ConverterUtils.DataSource source = new ConverterUtils.DataSource(fileName);
		return setClasses(source.getDataSet());
	}

	public static Instances read(InputStream stream) throws Exception {
		// The reader is closed by try-with-resources, which also closes the caller's stream.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			return setClasses(new Instances(reader));
		}
	}

	// the last nominal attribute found becomes the class
	private static Instances setClasses(Instances instances) {
		for (Enumeration<Attribute> attributes = instances.enumerateAttributes(); attributes.hasMoreElements();) {
			Attribute attr = attributes.nextElement();
			// Each nominal match overwrites the previous choice; with no nominal attribute the
			// class index is left as loaded, and enumerateAttributes skips an attribute already
			// set as class.
			if (attr.isNominal()) instances.setClass(attr);
		}
		return instances;
	}

	public static Instances normalizeByZScore(Instances instances) throws Exception {
		// Standardize rescales each numeric attribute to mean 0 and standard deviation 1, using
		// statistics taken from the input set.
		Standardize filter = new Standardize();
		filter.setInputFormat(instances);
		return Filter.useFilter(instances, filter);
	}

	public static Instances linealNormalization(Instances instances) throws Exception {
		Normalize filter = new Normalize();                                             // Normaliza todos los Atributos Numericos matriz de caracteristicas
		// Output range is [T, T + S], so each attribute's minimum maps to 1, its maximum to 3 and
		// the midpoint to 2.
		filter.setOptions(Utils.splitOptions("-S 2 -T 1"));                             // Escala (-S) y traslacion (-T) del rango de salida
		filter.setInputFormat(instances);
		return Filter.useFilter(instances, filter);
	}

	public static boolean saveInstances(Instances instances, String name) {
		try {
			ArffSaver saver = new ArffSaver();
			saver.setInstances(instances);
			// An existing file at this path is overwritten; failures are reported through the
			// return value instead of an exception.
			saver.setFile(new File(name));
			saver.writeBatch();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void testBayesClassifier(Instances instances, Instances test) throws Exception {
		NaiveBayes classifier = new NaiveBayes();
		classifier.buildClassifier(instances);
		testClassifier(classifier, instances, test);
	}

	public static void testC45Classifier(Instances instances, Instances test) throws Exception {
		J48 classifier = new J48();
		classifier.buildClassifier(instances);
		testClassifier(classifier, instances, test);
	}

	public static void testKNearestClassifier(Instances instances, Instances test, int k) throws Exception {
		// Runs k = 1 through k, so k = 3 prints three evaluations and k below 1 prints none.
		for(int i=1; i <= k; i++) executeKNearestClassifier(instances, test, i);
	}

	public static void executeKNearestClassifier(Instances instances, Instances test, int i) throws Exception {
		IBk classifier = new IBk(i);
		classifier.buildClassifier(instances);
		testClassifier(classifier, instances, test);
	}

	public static void testPerceptronClassifier(Instances instances, Instances test) throws Exception {
		MultilayerPerceptron classifier = new MultilayerPerceptron();
		classifier.buildClassifier(instances);
		testClassifier(classifier, instances, test);
	}

	public static void testClassifier(Classifier classifier, Instances instances, Instances test) throws Exception {
		// The training set gives Evaluation its header and class priors; scoring is done only on
		// test.
		Evaluation evaluator = new Evaluation(instances);
		evaluator.evaluateModel(classifier, test);
		System.out.println(classifier.toString());
		System.out.println(evaluator.toSummaryString());
		System.out.println("------------------------------------------------------");
		System.out.println();
	}

	public static Instances applyAttrSelection(Instances instances, int numberOfAttr) throws Exception {
		AttributeSelection filter = new AttributeSelection();
		CfsSubsetEval eval = new CfsSubsetEval();
		GreedyStepwise search = new GreedyStepwise();
		// Backward greedy search starts from all attributes and removes them one at a time,
		// ranking them so that numberOfAttr can be cut from the ranking.
		search.setGenerateRanking(true);
		search.setNumToSelect(numberOfAttr);
		search.setSearchBackwards(true);
		filter.setEvaluator(eval);
		filter.setSearch(search);
		filter.SelectAttributes(instances);
		Instances newInstances = filter.reduceDimensionality(instances);
		int[] indices = filter.selectedAttributes();
		System.out.println("Number of attributes selected: " + newInstances.numAttributes());
		System.out.println("Selected attribute indices (starting with 0): " + Utils.arrayToString(indices));
		return newInstances;
	}

	public static void testMetaClassifiers(Classifier base, Instances instances, Instances test, int numberOfAttr) throws Exception {
		AttributeSelectedClassifier classifier = new AttributeSelectedClassifier();
		CfsSubsetEval eval = new CfsSubsetEval();
		GreedyStepwise search = new GreedyStepwise();
		search.setNumToSelect(numberOfAttr);
		search.setSearchBackwards(true);
		// AttributeSelectedClassifier retrains base on the reduced attributes inside its own
		// buildClassifier.
		base.buildClassifier(instances);
		classifier.setClassifier(base);
		classifier.setEvaluator(eval);
		classifier.setSearch(search);
		Evaluation evaluation = new Evaluation(instances);
		// Ten folds with seed 1 make the split repeatable; the same Evaluation later also collects
		// the test-set predictions, so the printed summary covers both.
		evaluation.crossValidateModel(classifier, instances, 10, new Random(1L));
		// cross-validation trains copies, so the classifier itself is built for the test set
		classifier.buildClassifier(instances);
		evaluation.evaluateModel(classifier, test);
		System.out.println(evaluation.toSummaryString());
	}

	public static void holdoutEvaluation(Classifier classifier, Instances instances, double percentage, boolean correct) throws Exception{
		// Shuffles the caller's dataset in place with a fixed seed, so repeated calls split the
		// same way.
		instances.randomize(new Random(0L));
		// percentage is out of 100: with 25 rows and 66, 16.5 rounds to 17 training rows and 8
		// test rows.
		int trainSize = (int) Math.round(instances.numInstances() * percentage / 100.0);
		int testSize = instances.numInstances() - trainSize;
		Instances train = new Instances(instances, 0, trainSize);
		Instances test = new Instances(instances, trainSize, testSize);
		classifier.buildClassifier(train);
		Evaluation evaluator = new Evaluation(train);
		evaluator.evaluateModel(classifier, test);
		System.out.println(classifier.getClass().getSimpleName());
		double eHO = evaluator.errorRate();
		double result = eHO;
		if (correct) {
			Evaluation resubstitution = new Evaluation(train);
			resubstitution.evaluateModel(classifier, train);
			double eRES = resubstitution.errorRate();
			Evaluation total = new Evaluation(train);
			// Total error is measured over all rows, training rows included.
			total.evaluateModel(classifier, instances);
			double eTOT = total.errorRate();
			System.out.println("eHo=" + eHO + "; eRES=" + eRES + "; eTOT=" + eTOT + "; ");
			// For example eHO 0.20, eRES 0.05 and eTOT 0.10 give 0.15, or about 15 %.
			result = eHO + eRES - eTOT;
		}
		System.out.println("Error: " + (result * 100.0) + " %");
		System.out.println("------------------------------------------------------");
		System.out.println();
	}

	public static void bootstrapEvaluation(Classifier classifier, Instances instances, int B) throws Exception {
		ArrayList<Instances> subSets = new ArrayList<>();
		ArrayList<Double> errors = new ArrayList<>();
		// Each subset is the data minus fold i of B folds, so 100 rows with B = 5 give five
		// subsets of 80 rows; trainCV needs B of at least 2.
		for (int i = 0; i < B; i++) subSets.add(instances.trainCV(B, i, new Random(0L)));
		for (Instances subSet : subSets) {
			classifier.buildClassifier(subSet);
			Evaluation evaluation = new Evaluation(subSet);
			// Each model is scored on the full dataset, including the rows it was trained on.
			evaluation.evaluateModel(classifier, instances);
			errors.add(evaluation.errorRate());
		}
		calculateMeanError(errors);
	}

	private static void calculateMeanError(ArrayList<Double> errors) {
		double sum = 0.0;
		for (Double error : errors) {
			System.out.println("Partial Error: " + (error * 100.0) + " %");
			sum += error;
		}
		System.out.println();
		// An empty list gives 0.0 / 0 and prints NaN.
		System.out.println("Mean Error: " + (sum / errors.size() * 100.0) + " %");
	}
}
