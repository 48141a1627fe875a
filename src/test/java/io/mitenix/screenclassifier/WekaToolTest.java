/*
 * Tests WekaTool's ARFF reading and saving, normalisation, attribute selection and printed
 * evaluations on a small generated data set. The printing routines are checked by capturing
 * System.out through printed, then counting summary blocks with summaries or pulling printed
 * figures out with numbers.
 */
package io.mitenix.screenclassifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import weka.classifiers.Evaluation;
import weka.classifiers.bayes.NaiveBayes;
import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instances;

class WekaToolTest {

	// x and y follow the class with some overlap, noise does not; the class is not the last attribute
	static Instances data() {
		// Makes 40 rows with labels alternating 0 and 1; seed 7 gives identical rows on every
		// call, so the train and test sets below hold the same data. For example, row 3 has label
		// 1 with x near 2 and y near 2, while row 2 has x near 0 and y near 5.
		ArrayList<Attribute> attributes = new ArrayList<>();
		attributes.add(new Attribute("x"));
		attributes.add(new Attribute("y"));
		attributes.add(new Attribute("class", List.of("yes", "no")));
		attributes.add(new Attribute("noise"));
		Instances data = new Instances("data", attributes, 0);
		data.setClassIndex(2);
		Random random = new Random(7);
		for (int i = 0; i < 40; i++) {
			int label = i % 2;
			data.add(new DenseInstance(1, new double[] {label * 2 + random.nextGaussian(), 5 - label * 3 + random.nextGaussian(), label, random.nextDouble() * 10}));
		}
		return data;
	}

	/**
	 * Lets lambdas that throw checked exceptions be passed to printed.
	 */
	interface Routine { void run() throws Exception; }

	static String printed(Routine routine) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		// The finally puts the real System.out back even when the routine throws, so later output
		// still reaches the console.
		try { routine.run(); } finally { System.setOut(out); }
		return buffer.toString();
	}

	static int summaries(String text) {
		// The limit of -1 keeps trailing empty pieces, so a phrase at the very end still counts:
		// "a P b P" splits into three pieces, giving 2.
		return text.split("Correctly Classified Instances", -1).length - 1;
	}

	static List<Double> numbers(String text, String regex) {
		List<Double> numbers = new ArrayList<>();
		for (Matcher m = Pattern.compile(regex).matcher(text); m.find();) numbers.add(Double.valueOf(m.group(1)));
		return numbers;
	}

	@Test
	void readMakesTheLastNominalAttributeTheClassAndSavedRowsComeBack(@TempDir Path dir) throws Exception {
		Instances data = data();
		String file = dir.resolve("data.arff").toString();
		assertTrue(WekaTool.saveInstances(data, file));
		Instances read = WekaTool.read(file);
		// Index 2 is the last nominal attribute; the numeric noise after it is not chosen.
		assertEquals(2, read.classIndex());
		assertEquals(data.toString(), read.toString());
		assertEquals(2, WekaTool.read(new FileInputStream(file)).classIndex());
		// a file stands where the folder should be
		assertFalse(WekaTool.saveInstances(data, file + "/data.arff"));
	}

	@Test
	void normalisationsScaleEachNumericAttribute() throws Exception {
		Instances lineal = WekaTool.linealNormalization(data());
		Instances zScore = WekaTool.normalizeByZScore(data());
		for (int i : new int[] {0, 1, 3}) {
			// Lineal normalisation maps each numeric attribute onto 1 to 3, z-score to mean 0 and
			// standard deviation 1; the class at index 2 is left out of the check.
			assertEquals(1, lineal.attributeStats(i).numericStats.min, 1e-9);
			assertEquals(3, lineal.attributeStats(i).numericStats.max, 1e-9);
			assertEquals(0, zScore.attributeStats(i).numericStats.mean, 1e-9);
			assertEquals(1, zScore.attributeStats(i).numericStats.stdDev, 1e-9);
		}
	}

	@Test
	void attributeSelectionKeepsAtMostTheAskedNumberAndTheClass() throws Exception {
		Instances selected = WekaTool.applyAttrSelection(data(), 2);
		assertTrue(selected.numAttributes() <= 3);
		assertEquals("class", selected.classAttribute().name());
		assertNull(selected.attribute("noise"));
	}

	@Test
	void classifierRoutinesPrintASummaryForEachModel() throws Exception {
		Instances train = data(), test = data();
		assertEquals(1, summaries(printed(() -> WekaTool.testBayesClassifier(train, test))));
		assertEquals(1, summaries(printed(() -> WekaTool.testC45Classifier(train, test))));
		assertEquals(1, summaries(printed(() -> WekaTool.testPerceptronClassifier(train, test))));
		// A k of 3 prints three summaries and a k of 0 prints none, so the summary count follows
		// k.
		assertEquals(3, summaries(printed(() -> WekaTool.testKNearestClassifier(train, test, 3))));
		assertEquals(0, summaries(printed(() -> WekaTool.testKNearestClassifier(train, test, 0))));
		NaiveBayes base = new NaiveBayes();
		assertEquals(1, summaries(printed(() -> WekaTool.testMetaClassifiers(base, train, test, 2))));
		// the test set is scored through the attribute selection, so the base model never saw the noise
		assertFalse(base.toString().contains("noise"));
	}

	@Test
	void holdoutAndBootstrapPrintErrorsInPercent() throws Exception {
		String holdout = printed(() -> WekaTool.holdoutEvaluation(new NaiveBayes(), data(), 50, true));
		double eHo = numbers(holdout, "eHo=([^;]+);").get(0), eRES = numbers(holdout, "eRES=([^;]+);").get(0), eTOT = numbers(holdout, "eTOT=([^;]+);").get(0);
		assertTrue(eHo > 0);
		// The printed Error is (eHo + eRES - eTOT) times 100; for instance eHo 0.1, eRES 0.05 and
		// eTOT 0.08 would print 7 %.
		assertEquals((eHo + eRES - eTOT) * 100, numbers(holdout, "Error: (\\S+) %").get(0), 1e-9);
		// With the last argument false, the eHo line is not printed.
		assertFalse(printed(() -> WekaTool.holdoutEvaluation(new NaiveBayes(), data(), 50, false)).contains("eHo="));

		Instances data = data();
		String bootstrap = printed(() -> WekaTool.bootstrapEvaluation(new NaiveBayes(), data, 4));
		List<Double> partial = numbers(bootstrap, "Partial Error: (\\S+) %");
		assertEquals(4, partial.size());
		NaiveBayes first = new NaiveBayes();
		// Rebuilds the first partial error on its own: a model trained on trainCV fold 0 of 4 with
		// a Random seeded 0, then scored on the whole data set and shown in percent.
		first.buildClassifier(data.trainCV(4, 0, new Random(0L)));
		Evaluation evaluation = new Evaluation(data);
		evaluation.evaluateModel(first, data);
		// A positive error rate keeps the match from resting on two zeros.
		assertTrue(evaluation.errorRate() > 0);
		assertEquals(evaluation.errorRate() * 100, partial.get(0), 1e-9);
		double mean = partial.stream().mapToDouble(Double::doubleValue).average().getAsDouble();
		// The printed Mean Error is the plain average of the four partial errors.
		assertEquals(mean, numbers(bootstrap, "Mean Error: (\\S+) %").get(0), 1e-9);
	}
}
