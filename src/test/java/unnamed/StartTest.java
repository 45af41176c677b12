package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

	@Test
	public void firstScreenWithNoServerIsTheConnectionErrorForm() throws Exception {
		Harness.launch(null);
		Harness.waitForText("Oooops!");
		assertTrue(Harness.shown(), Harness.shown().indexOf("Connection error") >= 0);
	}

	/** A key map file (as the keyboard reads them at start) longer than the reader's buffer, with an empty line. */
	@Test
	public void aKeyMapFileKeepsEveryLine() throws Exception {
		StringBuffer text = new StringBuffer("a=1\n\nb=2\n");
		for(int i = 0; i < 300; i++) text.append(i).append("=\u00e9").append(i).append('\n');
		PropertyFile map = new PropertyFile();
		map.load(new java.io.ByteArrayInputStream(text.toString().getBytes()));
		assertEquals("2", map.get("b"));
		for(int i = 0; i < 300; i++) assertEquals("\u00e9" + i, map.get("" + i));
	}
}
