package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.GameMidlet;

/**
 * Title row 5 releases the music and ends the MIDlet. The MIDlet is gone afterwards, so
 * this class runs in its own test JVM (reuseForks false in pom.xml).
 */
public class ExitTest {
	@Test
	public void exitReleasesTheMusicAndEndsTheMidlet() throws Exception {
		GameHarness.turnMusicOn();
		final GameMidlet game = GameHarness.toTitleRow(5);
		Player player = game.bgMusic;
		// Pressed straight on the display: the MIDlet ends before the harness could see the key handled.
		MIDletBridge.getMIDletAccess(GameHarness.midlet).getDisplayAccess().keyPressed(GameHarness.FIRE);
		GameHarness.waitFor("the MIDlet to end", new GameHarness.Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletContext(GameHarness.midlet) == null;
			}
		}, 5000);
		assertNull(game.bgMusic);
		assertEquals(Player.CLOSED, player.getState());
		assertFalse(MIDletBridge.getCurrentMIDlet() == GameHarness.midlet);
	}
}
