package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest {

	@Test
	public void firstScreenWithNoServerIsTheConnectionErrorForm() throws Exception {
		Harness.launch(null);
		Harness.waitForText("Oooops!");
		assertTrue(Harness.shown(), Harness.shown().indexOf("Connection error") >= 0);
	}
}
