package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.GameMidlet;

/** Pausing releases the music and stops the timers; resuming brings both back. */
public class PauseTest {
	@Test
	public void pauseReleasesMusicAndTimersAndResumeBringsThemBack() throws Exception {
		GameHarness.turnMusicOn();
		final GameMidlet game = GameHarness.newGame();
		int x = game.curStage.playerSprite.posX;

		// MicroEmulator's window calls pauseApp when it is iconified and startApp when it is
		// restored; the canvas stays current in between.
		Player player = game.bgMusic;
		lifecycle(false, false);
		assertNull(game.bgMusic);
		assertEquals(Player.CLOSED, player.getState());
		lifecycle(true, false);
		assertRunningWithMusic(game);

		// A phone also hides the canvas, which pauses the timers.
		player = game.bgMusic;
		lifecycle(false, true);
		assertNull(game.bgMusic);
		assertEquals(Player.CLOSED, player.getState());
		assertTrue(game.paused);
		int now = game.now;
		Thread.sleep(300);
		assertEquals(now, game.now);
		lifecycle(true, false);
		assertRunningWithMusic(game);

		assertEquals(10, game.curStage.stage);
		assertEquals(1, GameMidlet.s_state);
		assertEquals(x, game.curStage.playerSprite.posX);
		GameHarness.tap(GameHarness.RIGHT);
		GameHarness.tap(GameHarness.RIGHT);
		assertTrue("walks again", game.curStage.playerSprite.posX > x);
	}

	/** Calls startApp or pauseApp the way the platform does, hiding the canvas if asked. */
	private static void lifecycle(final boolean start, final boolean hide) throws Exception {
		final MIDletAccess access = MIDletBridge.getMIDletAccess(GameHarness.midlet);
		GameHarness.onGameThread(new Runnable() {
			public void run() {
				try {
					if (start) {
						access.startApp();
					} else {
						access.pauseApp();
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				if (hide) {
					Display.getDisplay(GameHarness.midlet).setCurrent(new Form("paused"));
				}
			}
		});
		Thread.sleep(300);
	}

	private static void assertRunningWithMusic(GameMidlet game) throws Exception {
		assertSame(game, Display.getDisplay(GameHarness.midlet).getCurrent());
		assertFalse(game.paused);
		int now = game.now;
		Thread.sleep(300);
		assertTrue("the timers run", game.now > now);
		assertTrue(game.musicOn);
		assertEquals(Player.STARTED, game.bgMusic.getState());
	}
}
