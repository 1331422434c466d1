import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startReachesMainMenuWithEveryJob() {
		Phone.start();
		assertEquals("АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ", WordGame.texts.getString("ALPHABET"));
		assertTrue(Menu.items.contains("Новая игра"));
	}
}
