/*
 * Runs ScreenDetector on two bundled screens, one passed as bytes and one as a stream, expecting
 * Correct and Incorrect, and checks that bytes holding no image give Incorrect instead of an
 * exception.
 */
package io.mitenix.screenclassifier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.mitenix.screenclassifier.ScreenDetector.Correctness;

import org.junit.jupiter.api.Test;

class ScreenDetectorTest {

	@Test
	void heldOutScreensAreDecidedAndNonImagesAreIncorrect() throws Exception {
		ScreenDetector detector = new ScreenDetector();
		assertEquals(Correctness.Correct, detector.decide(getClass().getResourceAsStream("/happy.png").readAllBytes()));
		assertEquals(Correctness.Incorrect, detector.decide(getClass().getResourceAsStream("/out.png")));
		assertEquals(Correctness.Incorrect, detector.decide("no image".getBytes()));
	}
}
