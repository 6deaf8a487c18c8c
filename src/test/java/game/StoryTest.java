package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.CollisionSprite;
import unnamed.GameMidlet;
import unnamed.Monster;
import unnamed.Piece;
import unnamed.Stage;

/**
 * The story played through doEvent by walking into its people and doors, from the wine to
 * the monkey king and on to the four beasts' stage 100. The ending that beating the four beasts
 * brings is DialogueTest.endingReturnsToATitleMenuThatTakesKeys.
 */
public class StoryTest {
	private static GameMidlet game;

	@Test
	public void theStoryPlaysFromTheWineToTheFourBeasts() throws Exception {
		game = GameHarness.newGame();
		Stage s = game.curStage;
		talkTo(s.backDoorSprites[0]);
		assertTrue("the wine", s.isTalkDone);
		walkTo(s.wineDoorSprite, 20);
		walkTo(s.backDoorSprites[2], 30);
		talkTo(s.yangDaxiaSprite);
		walkTo(s.wineDoorSprite2, 20);
		talkTo(s.backDoorSprites[3]);
		assertTrue("the lamb", s.isQuestActive);
		walkTo(s.backDoorSprites[2], 30);
		talkTo(s.yangDaxiaSprite);
		walkTo(s.wineDoorSprite2, 20);
		walkTo(s.backDoorSprites[1], 40);
		talkTo(s.liShiSprite);
		assertTrue("Master Li and Grandpa Yang open the way home", s.hasWolfKey && s.isFirstVisit);
		walkTo(s.wineDoorSprite2, 20);
		walkTo(s.backDoorSprites[0], 50);
		talkTo(s.wineDoorSprite2);
		assertTrue("the mother is ill", s.isGateUnlocked);
		walkTo(s.wineDoorSprite, 20);
		talkTo(s.daFuSprite);
		assertEquals("the doctor goes home with him", 50, s.stage);
		talkTo(s.daFuSprite);
		assertTrue(s.isWaterSwitchOn);
		walkTo(s.wineDoorSprite, 20);
		walkTo(s.wineDoorSprite2, 70);
		walkTo(s.backDoorSprites[1], 80);
		Monster king = s.monsterSprite;
		assertTrue("the monkey king waits", king.visible && king.active);

		walkTo(king, 80);
		assertEquals(3, GameMidlet.s_state);
		assertEquals(10, game.fightCanvas.stageId);
		// The fight itself is the battle's job; here the king falls at once.
		GameHarness.waitFor("the battle to take commands", () -> game.fightCanvas.units.size() == 1, 5000);
		GameHarness.onGameThread(() -> ((Monster) game.fightCanvas.units.elementAt(0)).hp = 0);
		GameHarness.waitFor("the win, with 还魂草", () -> s.isShopOpen, 5000);
		GameHarness.tap(GameHarness.FIRE);
		assertEquals(1, GameMidlet.s_state);
		walkTo(s.wineDoorSprite2, 70);
		walkTo(s.backDoorSprites[1], 80);
		assertFalse("once beaten he is gone", king.visible || king.active);

		walkTo(s.wineDoorSprite2, 70);
		walkTo(s.backDoorSprites[0], 20);
		walkTo(s.backDoorSprites[0], 50);
		talkTo(s.daFuSprite);
		assertTrue(s.isItemTaken);
		walkTo(s.wineDoorSprite, 20);
		walkTo(s.backDoorSprites[1], 40);
		talkTo(s.liShiSprite);
		assertTrue("Master Li opens the south gate", s.isDoorOpen);
		walkTo(s.wineDoorSprite2, 20);
		walkTo(s.wineDoorSprite3, 100);
	}

	/** Walks into a person, pages the talk to its end, and waits for the map. */
	private static void talkTo(CollisionSprite person) throws Exception {
		walkTo(person, game.curStage.stage);
		assertEquals("a talk opens", 5, GameMidlet.s_state);
		GameHarness.pageUntilClosed();
		GameHarness.waitFor("the map", () -> GameMidlet.s_state == 1, 5000);
	}

	/**
	 * Presses the arrow keys along a shortest free path until the player touches the target, then
	 * waits for the given stage's map (or the talk or fight the touch opens).
	 */
	private static void walkTo(final CollisionSprite target, final int stage) throws Exception {
		final int from = game.curStage.stage;
		GameHarness.onGameThread(() -> {
			for (int n = 0; n < 2000 && GameMidlet.s_state == 1 && game.curStage.stage == from; n++) {
				int key = game.getKeyCode(firstStep(target));
				game.keyPressed(key);
				game.keyReleased(key);
			}
		});
		GameHarness.waitFor("stage " + stage, () -> game.curStage.stage == stage && GameMidlet.s_state != 7, 5000);
	}

	/** The game action of the first step on a shortest path (Piece rules, the game's step size). */
	private static int firstStep(CollisionSprite target) {
		Stage s = game.curStage;
		CollisionSprite probe = new CollisionSprite(s.playerSprite.sprite);
		probe.boxes = s.playerSprite.boxes;
		Piece rules = new Piece();
		rules.cellGrid = s.mapInfo.cellGrid;
		int[][] moves = { { -1, 0, Canvas.LEFT }, { 1, 0, Canvas.RIGHT }, { 0, -1, Canvas.UP }, { 0, 1, Canvas.DOWN } };
		Map<Integer, Integer> first = new HashMap<Integer, Integer>();
		ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
		queue.add(new int[] { s.playerSprite.posX, s.playerSprite.posY });
		first.put(s.playerSprite.posX * 4096 + s.playerSprite.posY, 0);
		while (!queue.isEmpty()) {
			int[] at = queue.poll();
			for (int[] m : moves) {
				int x = at[0] + m[0] * game.index, y = at[1] + m[1] * game.index;
				rules.checkPlacement(s.stage, x, y);
				probe.posX = x;
				probe.posY = y;
				if (!rules.canPlace || first.containsKey(x * 4096 + y)) {
					continue;
				}
				int action = first.get(at[0] * 4096 + at[1]);
				action = action == 0 ? m[2] : action;
				if (probe.collidesWith(target, false)) {
					return action;
				}
				if (!touchesAnother(probe, target)) {
					first.put(x * 4096 + y, action);
					queue.add(new int[] { x, y });
				}
			}
		}
		throw new AssertionError("no way to the target in stage " + s.stage);
	}

	/** Whether the box touches a door or person that doEvent checks in this stage, other than target. */
	private static boolean touchesAnother(CollisionSprite probe, CollisionSprite target) {
		Stage s = game.curStage;
		CollisionSprite[] people = { s.stage == 10 ? s.villageWomanSprite : s.stage == 30 ? s.yangDaxiaSprite : s.stage == 40 ? s.liShiSprite
				: s.stage == 80 ? s.monsterSprite : s.stage == 20 || s.stage == 50 ? s.daFuSprite : null,
				s.wineDoorSprite, s.wineDoorSprite2, s.wineDoorSprite3 };
		for (CollisionSprite c : people) {
			if (c != null && c != target && probe.collidesWith(c, false)) {
				return true;
			}
		}
		for (int i = 0; s.backDoorSprites != null && i < s.backDoorSprites.length; i++) {
			if (s.backDoorSprites[i] != target && probe.collidesWith(s.backDoorSprites[i], false)) {
				return true;
			}
		}
		return false;
	}
}
