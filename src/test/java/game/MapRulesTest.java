package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import unnamed.CollisionSprite;
import unnamed.Piece;
import unnamed.Stage;

/**
 * The rules of class Piece: the draw origin, what blocks, the hit flags, and that every map can be
 * walked.
 */
public class MapRulesTest {
	@Test
	public void setPositionSplitsTheScrollIntoTileOriginAndRemainders() {
		Piece p = new Piece();
		p.setPosition(130, 47);
		// loadMapPattern draws table[2 + r][5 + c] at (c * 22 - 20, r * 22 - 3).
		assertArrayEquals(new int[] { 2, 5, 20, 3 }, p.cellCoords);
		int[] same = p.cellCoords;
		for (int scroll = 0; scroll < 700; scroll += 7) {
			p.setPosition(scroll, 700 - scroll);
			assertSame(same, p.cellCoords);
			assertEquals(scroll, p.cellCoords[1] * 22 + p.cellCoords[2]);
			assertEquals(700 - scroll, p.cellCoords[0] * 22 + p.cellCoords[3]);
			assertTrue(p.cellCoords[2] < 22 && p.cellCoords[3] < 22);
		}
	}

	@Test
	public void cellsOffTheTableBlock() {
		Piece p = new Piece();
		// Stage 100's doors are openings in its walls, so only the table's edge stops the box.
		p.cellGrid = p.rightWallTable;
		int w = 30 * 22, h = 30 * 22;
		int[][] open = { { 0, 286 }, { w - 22, 286 }, { 66, 0 }, { 286, h - 35 } };
		int[][] past = { { -1, 286 }, { w - 21, 286 }, { 66, -1 }, { 286, h - 34 } };
		for (int i = 0; i < open.length; i++) {
			p.checkPlacement(100, open[i][0], open[i][1]);
			assertTrue("inside at " + open[i][0] + "," + open[i][1], p.canPlace);
			p.checkPlacement(100, past[i][0], past[i][1]);
			assertFalse("outside at " + past[i][0] + "," + past[i][1], p.canPlace);
			assertFalse(p.hitElevenFlag || p.hitTenFlag || p.hitFifteenFlag || p.hitThirtyFlag);
		}
	}

	@Test
	public void eachHitValueSetsItsOwnFlagAndNothingElse() {
		Piece p = new Piece();
		int[] values = { 11, 10, 15, 30, 8, 1 };
		for (int v : values) {
			p.cellGrid = new int[][] { { 1, 1, 1 }, { 1, 1, 1 }, { 1, v, 1 }, { 1, 1, 1 } };
			// Each call clears the flags first.
			p.hitElevenFlag = p.hitTenFlag = p.hitFifteenFlag = p.hitThirtyFlag = true;
			p.checkPlacement(110, 22, 22); // the box covers rows 1-2 of column 1
			assertEquals("tile " + v + " is ground", v == 1, p.canPlace);
			assertEquals(v == 11, p.hitElevenFlag);
			assertEquals(v == 10, p.hitTenFlag);
			assertEquals(v == 15, p.hitFifteenFlag);
			assertEquals(v == 30, p.hitThirtyFlag);
		}
	}

	/**
	 * From every start and return position, a box moving in the stage's steps (GameMidlet.index)
	 * through Piece.checkPlacement touches every door and person that GameMidlet.doEvent checks.
	 * Touching one ends that path, as the game pushes back or changes stage there.
	 */
	@Test
	public void everyStartStandsFreeAndEveryDoorAndPersonIsReachable() throws Exception {
		GameHarness.start(); // the sprites need the emulator's images
		int[] stages = { 10, 20, 30, 40, 50, 70, 80, 90, 100, 110, 120, 130, 140 };
		for (int id : stages) {
			Stage s = new Stage(0);
			s.setStage(10); // stage 90 sets no sprites and keeps the player of the stage before
			s.setStage(id);
			s.selectTiles(id);
			s.mapInfo.cellGrid = s.getTileMap(id);
			CollisionSprite[] targets = targets(s);
			int step = id == 20 || id == 70 || id >= 100 ? 6 : 5;
			boolean[] touched = new boolean[targets.length];
			for (int[] start : starts(s)) {
				assertTrue("stage " + id + " start " + start[0] + "," + start[1] + " is free",
						free(s, start[0], start[1]) && !touching(s, targets, start[0], start[1], touched));
				Set<Integer> seen = new HashSet<Integer>();
				ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
				queue.add(start);
				seen.add(start[0] * 4096 + start[1]);
				while (!queue.isEmpty()) {
					int[] at = queue.poll();
					int[][] next = { { at[0] + step, at[1] }, { at[0] - step, at[1] },
							{ at[0], at[1] + step }, { at[0], at[1] - step } };
					for (int[] n : next) {
						if (free(s, n[0], n[1]) && !touching(s, targets, n[0], n[1], touched)
								&& seen.add(n[0] * 4096 + n[1])) {
							queue.add(n);
						}
					}
				}
			}
			for (int i = 0; i < targets.length; i++) {
				assertTrue("stage " + id + " target " + i + " is reached", touched[i]);
			}
		}
	}

	private static boolean free(Stage s, int x, int y) {
		s.mapInfo.checkPlacement(s.stage, x, y);
		return s.mapInfo.canPlace;
	}

	/** Marks every target the player's box touches at (x, y); tells whether it touches any. */
	private static boolean touching(Stage s, CollisionSprite[] targets, int x, int y, boolean[] touched) {
		s.playerSprite.posX = x;
		s.playerSprite.posY = y;
		boolean any = false;
		for (int i = 0; i < targets.length; i++) {
			if (s.playerSprite.collidesWith(targets[i], false)) {
				touched[i] = any = true;
			}
		}
		return any;
	}

	/** The doors and people GameMidlet.doEvent checks in the stage, all made active. */
	private static CollisionSprite[] targets(Stage s) {
		CollisionSprite[] t;
		switch (s.stage) {
			case 10:
				t = new CollisionSprite[] { s.villageWomanSprite, s.wineDoorSprite, s.backDoorSprites[0] };
				break;
			case 20:
				t = new CollisionSprite[] { s.daFuSprite, s.backDoorSprites[0], s.backDoorSprites[1],
						s.backDoorSprites[2], s.backDoorSprites[3], s.wineDoorSprite2, s.wineDoorSprite3 };
				break;
			case 30:
				t = new CollisionSprite[] { s.yangDaxiaSprite, s.backDoorSprites[0], s.wineDoorSprite2 };
				break;
			case 40:
				t = new CollisionSprite[] { s.liShiSprite, s.wineDoorSprite2 };
				break;
			case 50:
				t = new CollisionSprite[] { s.wineDoorSprite2, s.wineDoorSprite, s.daFuSprite };
				break;
			case 70:
				t = new CollisionSprite[] { s.backDoorSprites[0], s.backDoorSprites[1] };
				break;
			case 80:
				t = new CollisionSprite[] { s.wineDoorSprite2, s.monsterSprite };
				break;
			case 90:
				t = new CollisionSprite[0];
				break;
			case 100:
				t = s.backDoorSprites;
				break;
			default:
				t = new CollisionSprite[] { s.backDoorSprites[0] };
		}
		for (CollisionSprite c : t) {
			c.active = true;
		}
		return t;
	}

	/**
	 * The stage's start box (Stage.tileMaps) and the boxes the game puts the player at on the way
	 * back.
	 */
	private static int[][] starts(Stage s) {
		int[] t = s.currentTile;
		int[] start = { t[4] + t[6], t[5] + t[7] };
		switch (s.stage) {
			case 20: // back from 30, 40, 70 and 100 (GameMidlet.doEvent)
				return new int[][] { start, { 440 + 66, 44 + 88 }, { 242 + 66, 88 + 88 }, { 132 + 44, 22 },
						{ 44 + 88, 220 + 154 } };
			case 50: // after the doctor's talk in 20 (PagedTextBox)
				return new int[][] { start, { 110, 44 } };
			case 70: // back from 80
				return new int[][] { start, { 242 + 66, 88 } };
			case 80: // after the monkey king's fight (BattleScreen.enterPendingStage)
				return new int[][] { start, { 66, 44 } };
			case 100: // back from 110, 120, 130 and 140
				return new int[][] { start, { 242 + 66, 27 }, { 264 + 44, 440 + 154 }, { 44, 242 + 66 },
						{ 462 + 132, 154 + 132 } };
			default:
				return new int[][] { start };
		}
	}
}
