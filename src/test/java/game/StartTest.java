package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameMidlet;
import unnamed.TitleMenuScreen;

/** The MIDlet starts, loads, and shows the title menu, whose rows wrap around. */
public class StartTest {
	@Test
	public void startShowsTitleMenuWhoseRowsWrap() throws Exception {
		GameMidlet game = GameHarness.start();
		assertEquals(3, game.state);
		assertTrue(game.titleMenu.visible);
		// SplashScreen.run built the other screens and the game objects.
		assertTrue(game.helpScreen != null && game.aboutScreen != null && game.fightCanvas != null);

		TitleMenuScreen.selected = 0;
		GameHarness.tap(GameHarness.DOWN);
		assertEquals(1, TitleMenuScreen.selected);
		GameHarness.tap(GameHarness.UP);
		GameHarness.tap(GameHarness.UP);
		assertEquals(5, TitleMenuScreen.selected);
		GameHarness.tap(GameHarness.DOWN);
		assertEquals(0, TitleMenuScreen.selected);
	}
}
