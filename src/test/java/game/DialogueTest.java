/*
 * Drives the game with key taps to check its story text. A new game from the title shows the intro
 * text, then the intro scene, then the village stage with a six-entry opening talk. Walking left
 * into the mother opens her line, and setting four stage flags leads to the ending and back to a
 * title menu that still reacts to keys. Each wait polls a condition under a time limit.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.DialogueScript;
import unnamed.GameMidlet;

/** A new game tells its story, and walking into a person opens her line. */
public class DialogueTest {
	@Test
	public void newGameShowsIntroThenVillageWithOpeningTalk() throws Exception {
		final GameMidlet game = GameHarness.start();
		// Row 0 makes FIRE start a new game. The selection is static, so a value left by another
		// test would otherwise carry over.
		unnamed.TitleMenuScreen.selected = 0;
		GameHarness.tap(GameHarness.FIRE);
		GameHarness.waitFor("the intro text", new GameHarness.Condition() {
			public boolean holds() {
				return GameMidlet.s_state == 5 && game.textBox.visible;
			}
		}, 5000);
		assertEquals(0, game.curStage.stage);
		assertEquals(1, game.textBox.mode);
		// Closing the intro text is what moves s_state from 5 to 6.
		GameHarness.pageUntilClosed();
		assertEquals(6, GameMidlet.s_state);
		assertTrue(game.introScene.visible);

		GameHarness.tap(GameHarness.SOFT_RIGHT);
		GameHarness.waitFor("the opening talk", new GameHarness.Condition() {
			public boolean holds() {
				return game.curStage.stage == 10 && game.textBox.visible;
			}
		}, 5000);
		assertEquals(2, game.textBox.mode);
		String[] opening = game.textBox.items;
		// The opening talk has six entries and mixes lines from mainLines and lineSetA.
		assertEquals(6, opening.length);
		assertEquals(DialogueScript.mainLines[0], opening[0]);
		assertEquals(DialogueScript.lineSetA[0], opening[2]);
		GameHarness.pageUntilClosed();
		assertEquals(1, GameMidlet.s_state);
		assertFalse(game.store);
	}

	@Test
	public void walkingIntoMotherOpensHerLineAndRightSoftClosesIt() throws Exception {
		final GameMidlet game = GameHarness.newGame();
		// The key is held rather than tapped, so the player keeps walking until he reaches the
		// mother and her line sets s_state to 5.
		GameHarness.press(GameHarness.LEFT);
		GameHarness.waitFor("the mother's line", new GameHarness.Condition() {
			public boolean holds() {
				return GameMidlet.s_state == 5;
			}
		}, 5000);
		GameHarness.release(GameHarness.LEFT);
		assertEquals(DialogueScript.lineSetA[2], game.textBox.text);
		GameHarness.pageUntilClosed();
		assertEquals(1, GameMidlet.s_state);

		int x = game.curStage.playerSprite.posX;
		// The two right taps must move the player, which shows the closed dialogue no longer holds
		// the input.
		GameHarness.tap(GameHarness.RIGHT);
		GameHarness.tap(GameHarness.RIGHT);
		assertTrue("walks again", game.curStage.playerSprite.posX > x);
	}

	@Test
	public void endingReturnsToATitleMenuThatTakesKeys() throws Exception {
		final GameMidlet game = GameHarness.newGame();
		// What beating the four beasts of stages 110 to 140 sets.
		GameHarness.onGameThread(new Runnable() {
			public void run() {
				game.curStage.isEventTriggered = game.curStage.isCutsceneShown = true;
				game.curStage.isSpeaking = game.curStage.isCameraLocked = true;
			}
		});
		// Event 15 checks the four flags every 2000 ms (the story's ending).
		GameHarness.waitFor("the ending", new GameHarness.Condition() {
			// The 2500 ms limit leaves room for one 2000 ms check after the flags are set.
			public boolean holds() {
				return game.state == 5;
			}
		}, 2500);
		GameHarness.tap(GameHarness.FIRE);
		assertEquals(3, game.state);
		// Resetting to 0 means a single DOWN tap must give 1, which proves the menu takes keys
		// after the ending.
		unnamed.TitleMenuScreen.selected = 0;
		GameHarness.tap(game.getKeyCode(javax.microedition.lcdui.Canvas.DOWN));
		assertEquals(1, unnamed.TitleMenuScreen.selected);
	}
}
