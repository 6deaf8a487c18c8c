package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.GameMidlet;
import unnamed.GameScreen;
import unnamed.MusicOptionScreen;
import unnamed.TextPanel;

/** The music, help and about rows of the title menu. */
public class TitleRowsTest {
	@Test
	public void musicOnThenOffMovesTheHighlightAndLeftSoftLeavesUnchanged() throws Exception {
		final GameMidlet game = GameHarness.toTitleRow(2);
		GameHarness.tap(GameHarness.FIRE);
		assertTrue(game.musicScreen.visible);
		assertFalse(game.titleMenu.visible);
		if (MusicOptionScreen.selected != 0) {
			GameHarness.tap(GameHarness.UP);
		}
		final boolean lit = game.musicScreen.musicOn;
		GameHarness.waitFor("the highlight to blink", new GameHarness.Condition() {
			public boolean holds() {
				return game.musicScreen.musicOn != lit;
			}
		}, 2000);

		GameHarness.tap(GameHarness.FIRE);
		GameHarness.waitFor("the title menu", new GameHarness.Condition() {
			public boolean holds() {
				return game.titleMenu.visible;
			}
		}, 10000);
		assertFalse(game.musicScreen.visible);
		assertTrue(game.musicOn);
		Player player = game.bgMusic;
		assertEquals(Player.STARTED, player.getState());
		assertEquals(1, MusicOptionScreen.selected);

		GameHarness.tap(GameHarness.FIRE);
		GameHarness.tap(GameHarness.FIRE);
		assertTrue(game.titleMenu.visible);
		assertFalse(game.musicOn);
		assertNull(game.bgMusic);
		assertEquals(Player.CLOSED, player.getState());
		assertEquals(0, MusicOptionScreen.selected);

		// The left soft key leaves with the music still off and the highlight where it was.
		GameHarness.tap(GameHarness.FIRE);
		GameHarness.tap(GameHarness.DOWN);
		GameHarness.tap(GameHarness.SOFT_LEFT);
		assertTrue(game.titleMenu.visible);
		assertFalse(game.musicScreen.visible);
		assertFalse(game.musicOn);
		assertNull(game.bgMusic);
		assertEquals(0, MusicOptionScreen.selected);
	}

	@Test
	public void helpAndAboutScrollWithinTheirTextAndLeftSoftReturns() throws Exception {
		GameMidlet game = GameHarness.start();
		assertTrue(scrollAndLeave(3, game.helpScreen) > 0);
		// The ten lines of the about text fit in the panel, so down has nothing to scroll there.
		assertEquals(0, scrollAndLeave(4, game.aboutScreen));
	}

	/**
	 * Opens the text of a title row, holds down to its end and up to its top, then leaves. Returns
	 * where down stopped.
	 */
	private static int scrollAndLeave(int row, final TextPanel text) throws Exception {
		final GameMidlet game = GameHarness.toTitleRow(row);
		GameHarness.tap(GameHarness.FIRE);
		assertTrue(text.visible);
		assertFalse(game.titleMenu.visible);
		// The panel is 36 px shorter than the screen; down stops once the last line is in view.
		final int panel = GameScreen.screenHeight - 36;
		GameHarness.press(GameHarness.DOWN);
		GameHarness.waitFor("the end of the text", new GameHarness.Condition() {
			public boolean holds() {
				return text.scrollY + panel >= text.contentHeight;
			}
		}, 5000);
		int end = text.scrollY;
		Thread.sleep(300);
		GameHarness.release(GameHarness.DOWN);
		assertEquals(end, text.scrollY);
		assertTrue(end == 0 || end - 10 + panel < text.contentHeight);

		GameHarness.press(GameHarness.UP);
		GameHarness.waitFor("the top of the text", new GameHarness.Condition() {
			public boolean holds() {
				return text.scrollY == 0;
			}
		}, 5000);
		Thread.sleep(300);
		GameHarness.release(GameHarness.UP);
		assertEquals(0, text.scrollY);

		GameHarness.tap(GameHarness.SOFT_LEFT);
		assertFalse(text.visible);
		assertTrue(game.titleMenu.visible);
		assertTrue(game.titleMenu.bgImage != null && game.titleMenu.coteSprite != null);
		return end;
	}
}
