/*
 * Runs Trainer.main from the working directory and checks what it leaves in res: a readable
 * Classifier, filter.arff with one row per entry of images/train, and cover.arff with no rows but
 * the same header.
 */
package io.mitenix.screenclassifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import weka.classifiers.Classifier;
import weka.core.Instances;
import weka.core.SerializationHelper;

class TrainerTest {

	@Test
	void trainingLeavesTheModelItsPcaRowsAndTheirHeader() throws Exception {
		// Old outputs are deleted first, so the assertions can only pass on files written by this
		// run.
		for (String name : new String[] {"classifier.model", "filter.arff", "cover.arff"}) Files.deleteIfExists(Path.of("res", name));
		Trainer.main(new String[0]);
		assertInstanceOf(Classifier.class, SerializationHelper.read("res/classifier.model"));
		Instances filter = WekaTool.read("res/filter.arff");
		Instances cover = WekaTool.read("res/cover.arff");
		assertEquals(new File("images/train").list().length, filter.numInstances());
		assertEquals(0, cover.numInstances());
		assertNull(filter.equalHeadersMsg(cover));
	}
}
