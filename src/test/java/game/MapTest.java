package game;

import static game.GameHarness.place;
import static game.GameHarness.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameMidlet;
import unnamed.Piece;
import unnamed.PlayerStats;

/** Walking the map through the keys, and the fights its encounter cells start. */
public class MapTest {
	private static GameMidlet game;

	/** The key that sends a game action (Canvas.UP, RIGHT...): an arrow key. */
	private static int arrow(int action) {
		return game.getKeyCode(action);
	}

	/** Holds the key until the condition holds, then lets it go. */
	private static void holdUntil(int key, String what, GameHarness.Condition c) throws Exception {
		GameHarness.press(key);
		try {
			GameHarness.waitFor(what, c, 5000);
		} finally {
			GameHarness.release(key);
		}
	}

	@Test
	public void walkingStepsScrollsAndStopsAtWalls() throws Exception {
		game = GameHarness.newGame();
		final PlayerStats p = game.curStage.playerSprite;
		assertEquals(10, game.curStage.stage);
		assertEquals(5, game.index);

		// A first press in a new direction only turns the player; the next one steps.
		boolean turns = game.dir != 2;
		int x = p.posX, y = p.posY;
		step(arrow(Canvas.RIGHT));
		if (turns) {
			assertEquals(x, p.posX);
			step(arrow(Canvas.RIGHT));
		}
		assertEquals(x + game.index, p.posX);
		assertEquals(y, p.posY);

		// Held, he walks on; from screen x 88 on, the map scrolls under him instead.
		final int scroll = GameMidlet.s_xOffset, screenX = p.posX - scroll;
		holdUntil(arrow(Canvas.RIGHT), "the map to scroll", () -> GameMidlet.s_xOffset >= scroll + 30);
		assertTrue(GameMidlet.s_xOffset > scroll);
		assertEquals(screenX, p.posX - GameMidlet.s_xOffset);
		assertEquals(y, p.posY);

		// Up to the top wall; held on, or pressed once more, he stays where he was.
		final Piece rules = new Piece();
		rules.cellGrid = game.curStage.mapInfo.cellGrid;
		holdUntil(arrow(Canvas.UP), "the top wall", () -> {
			rules.checkPlacement(10, p.posX, p.posY - game.index);
			return !rules.canPlace;
		});
		x = p.posX;
		y = p.posY;
		assertTrue(y < 44);
		GameHarness.press(arrow(Canvas.UP));
		Thread.sleep(300);
		GameHarness.release(arrow(Canvas.UP));
		step(arrow(Canvas.UP));
		assertEquals(x, p.posX);
		assertEquals(y, p.posY);
		assertEquals(1, GameMidlet.s_state);
		rules.checkPlacement(10, x, y);
		assertTrue("he stands on the floor", rules.canPlace);

		// Walking on the number keys stops when the key is let go, as with the arrows.
		final int top = p.posY;
		holdUntil(GameHarness.DOWN, "a step down", () -> p.posY > top + 10);
		int stopped = p.posY;
		Thread.sleep(300);
		assertEquals(stopped, p.posY);
	}

	/**
	 * Stepping up into a door undoes the step: with the player in the left part of the screen and
	 * the view scrolled to the bottom, the push-back moves the player down, not the view.
	 */
	@Test
	public void upStepIntoDoorPushesThePlayerBackNotTheView() throws Exception {
		game = GameHarness.newGame();
		final PlayerStats p = game.curStage.playerSprite;
		game.curStage.isFightWon = true; // the door is active once the fight is won
		place(20, 0, 236, 60, 340); // below the south-west door at (68,310), the view at its bottom
		for (int i = 0; i < 4 && GameMidlet.s_state != 5; i++) {
			step(arrow(Canvas.UP)); // the first press may only turn
		}
		assertEquals("the door's line", 5, GameMidlet.s_state);
		assertEquals("the view stays within the map", 236, GameMidlet.s_yOffset);
		assertTrue("the player is pushed back below the door", p.posY >= 310 + 22);
	}

	@Test
	public void blockedStepOntoEncounterCellStartsFight() throws Exception {
		game = GameHarness.newGame();
		// Stage, scroll, player box, key, and the fight range of the cell that one step reaches.
		fight(70, 88, 352, 154, 440, arrow(Canvas.RIGHT), 1, 2); // 11 at rows 20-21, columns 8-9
		fight(70, 132, 88, 198, 176, arrow(Canvas.RIGHT), 3, 5); // 10 at rows 8-9, columns 10-11
		fight(100, 308, 308, 374, 396, arrow(Canvas.RIGHT), 6, 9); // 15 at row 18, columns 18-19
		fight(110, 88, 0, 154, 88, arrow(Canvas.UP), 11, 11); // the stele, 30 at row 3, column 7
	}

	/**
	 * Puts the game in the stage the way its doors do (loadMap, then the position), steps into the
	 * cell, checks the fight, and leaves it by the battle menu's last command.
	 */
	private static void fight(final int stage, final int sx, final int sy, final int x, final int y,
			int key, int lo, int hi) throws Exception {
		final PlayerStats p = game.curStage.playerSprite;
		place(stage, sx, sy, x, y);
		for (int i = 0; i < 2 && GameMidlet.s_state != 3; i++) {
			step(key); // the first press may only turn
		}
		assertEquals("a fight in stage " + stage, 3, GameMidlet.s_state);
		int id = game.fightCanvas.stageId;
		assertTrue("fight " + id + " in " + lo + ".." + hi, id >= lo && id <= hi);

		for (int i = 0; i < 40 && game.fightCanvas.cursorIndex != 4; i++) {
			GameHarness.tap(GameHarness.LEFT); // ignored until the battle takes commands
		}
		GameHarness.tap(GameHarness.FIRE);
		GameHarness.waitFor("the way back to the map", () -> GameMidlet.s_state == 1, 5000);
		assertEquals("the blocked step left him in place", x, p.posX);
		assertEquals(y, p.posY);
		Piece m = game.curStage.mapInfo;
		assertFalse(m.hitElevenFlag || m.hitTenFlag || m.hitFifteenFlag || m.hitThirtyFlag);
	}
}
