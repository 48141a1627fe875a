// Prints whether each screen image given is Correct or Incorrect:
// java -cp "target/classes:target/lib/*" examples/DetectScreen.java IMAGE...
import io.mitenix.screenclassifier.ScreenDetector;

import java.nio.file.Files;
import java.nio.file.Path;

public class DetectScreen {
	public static void main(String[] args) throws Exception {
		ScreenDetector detector = new ScreenDetector();
		for (String image : args) System.out.println(image + ": " + detector.decide(Files.readAllBytes(Path.of(image))));
	}
}
