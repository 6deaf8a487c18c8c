/*
 * Drives the character and settings menus through real key taps on a game started fresh with
 * GameHarness.newGame, which leaves the player walking in stage 10. Each test first sets up stats,
 * items, skills or points on the game's event thread, then opens a menu with a soft key and checks
 * the game's state fields after each tap. Calls to screen() paint the current page and fail on any
 * exception, so they check that each page draws. The game object is shared by every test in the
 * JVM, so the @After method closes a character menu that a failing test left open. The save tests
 * hold the lock on the item list to catch the saving view, then read the record back through
 * SaveManager.
 */
package game;

import static game.GameHarness.pixel;
import static game.GameHarness.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

import unnamed.Equipment;
import unnamed.GameMidlet;
import unnamed.Item;
import unnamed.PlayerStats;
import unnamed.SaveManager;
import unnamed.TitleMenuScreen;

/**
 * The character menu (left soft key on the map), the settings menu (right soft key on the map)
 * and saving from it. In the character menu the right soft key confirms.
 */
public class InGameMenuTest {
	/**
	 * On the map BACK opens the character menu (s_state 4) and CONFIRM opens the settings menu
	 * (s_state 2), as the tests below assert.
	 */
	private static final int CONFIRM = GameHarness.SOFT_RIGHT, BACK = GameHarness.SOFT_LEFT;

	/** Sets up what fights and the story would have given by now. */
	private static void give(final Runnable setup) throws Exception {
		// The setup runs on the event thread and is waited for, so it cannot race the game's
		// timers or its key handling.
		GameHarness.onGameThread(setup);
	}

	private static void tap(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			GameHarness.tap(key);
		}
	}

	/** Closes a character menu left open, whose timer reads the stage that the title drops. */
	@After
	public void closeCharacterMenu() throws Exception {
		// GameHarness.game stays null only if the emulator never started in this JVM; tapping BACK
		// then would have no display to reach.
		if (GameHarness.game != null && GameHarness.game.menu.visible) {
			GameHarness.tap(BACK);
		}
	}

	@Test
	public void characterMenuPagesDrawAndTakeKeys() throws Exception {
		final GameMidlet game = GameHarness.newGame();
		final PlayerStats p = game.curStage.playerSprite;
		give(new Runnable() {
			public void run() {
				game.menu.points = 2;
				// Two calls to addBuff(1) give a stack of two, so using one wine leaves a count of
				// 1; HP is lowered to 5 so the wine has something to heal.
				p.addBuff(1);
				p.addBuff(1);
				p.hp = 5;
				p.addSkill(1);
				p.addSkill(2);
			}
		});
		GameHarness.tap(BACK);
		assertEquals(4, GameMidlet.s_state);
		assertTrue(game.menu.visible);
		// The map sheet is dropped while the character menu is open and is loaded again once the
		// map is painted.
		assertNull(game.mmenuSheet1);

		// Page 1: a point on HP, then one on MP.
		screen();
		int hp = p.getBaseHp(), mp = p.getBaseMp();
		GameHarness.tap(CONFIRM);
		assertEquals(1, game.menu.points);
		assertEquals(hp + 1, p.getBaseHp());
		GameHarness.tap(GameHarness.DOWN);
		GameHarness.tap(CONFIRM);
		assertEquals(0, game.menu.points);
		assertEquals(mp + 1, p.getBaseMp());

		// Page 2: 陈年酒 heals a tenth of the maximum and the stack falls by one.
		GameHarness.tap(GameHarness.RIGHT);
		screen();
		Item wine = (Item) p.buffs.elementAt(0);
		assertEquals("陈年酒", wine.itemName);
		GameHarness.tap(CONFIRM);
		// Integer division: with a maximum HP of 125, the wine heals 12 and HP becomes 17.
		assertEquals(5 + p.getMaxHp() / 10, p.hp);
		assertEquals(1, wine.count);

		// Page 3: putting on the sword raises attack, the armour defence.
		GameHarness.tap(GameHarness.RIGHT);
		screen();
		int attack = p.getBaseAttack();
		GameHarness.tap(CONFIRM);
		// The sword is row 0 of page 3 and the armour is row 1.
		assertTrue(p.getBaseAttack() > attack);
		int defense = p.getBaseDefense();
		GameHarness.tap(GameHarness.DOWN);
		GameHarness.tap(CONFIRM);
		assertTrue(p.getBaseDefense() > defense);

		// Page 4: the two skills, each with its animation; page 5: no beast met yet.
		GameHarness.tap(GameHarness.RIGHT);
		screen();
		GameHarness.tap(GameHarness.DOWN);
		screen();
		// Moving down on the skills page loads the second skill's animation into menuChoice.
		assertNotNull(game.menuChoice);
		GameHarness.tap(GameHarness.RIGHT);
		screen();
		GameHarness.tap(GameHarness.RIGHT);
		screen();

		GameHarness.tap(BACK);
		// BACK from the character menu returns to the map state, 1.
		assertEquals(1, GameMidlet.s_state);
		assertFalse(game.menu.visible);
		screen();
		assertNotNull("the map sheet loads again", game.mmenuSheet1);
	}

	@Test
	public void mpPointAtTheCapWarnsAndSpendsNothing() throws Exception {
		final GameMidlet game = GameHarness.newGame();
		final PlayerStats p = game.curStage.playerSprite;
		give(new Runnable() {
			public void run() {
				// Twenty points are enough for the loop below, which taps at most 20 times.
				game.menu.points = 20;
			}
		});
		GameHarness.tap(BACK);
		GameHarness.tap(GameHarness.DOWN);
		// MP may not pass 130% of HP: 12 base HP allows points while base MP is at most 15.
		for (int i = 0; i < 20 && p.getBaseMp() <= 130 * p.getBaseHp() / 100; i++) {
			GameHarness.tap(CONFIRM);
		}
		// The loop stops once base MP has passed the cap, so the next confirm must be refused.
		assertFalse(game.menu.magicWarn);
		int points = game.menu.points, mp = p.getBaseMp();
		GameHarness.tap(CONFIRM);
		assertTrue(game.menu.magicWarn);
		screen();
		assertEquals(points, game.menu.points);
		assertEquals(mp, p.getBaseMp());
		// UP moves to the HP row; the warning is cleared by the move itself, not by a confirm.
		GameHarness.tap(GameHarness.UP);
		assertFalse("any move closes the warning", game.menu.magicWarn);
		GameHarness.tap(CONFIRM);
		assertEquals("HP still takes points", points - 1, game.menu.points);
	}

	@Test
	public void itemsAreRefusedWhenNotNeededAndTheLastOneLeavesTheList() throws Exception {
		final GameMidlet game = GameHarness.newGame();
		final PlayerStats p = game.curStage.playerSprite;
		give(new Runnable() {
			public void run() {
				// Item 1 is the wine (陈年酒) and item 10 the soul grass (还魂草), one of each, in that
				// order in the list.
				p.addBuff(1);
				p.addBuff(10);
			}
		});
		GameHarness.tap(BACK);
		GameHarness.tap(GameHarness.RIGHT);
		Item wine = (Item) p.buffs.elementAt(0), grass = (Item) p.buffs.elementAt(1);
		GameHarness.tap(CONFIRM);
		// A fresh game has full HP and MP, so the wine is refused and its count stays at 1.
		assertTrue("full HP and MP need no wine", game.menu.noNeedMsg);
		assertEquals(1, wine.count);
		screen();

		GameHarness.tap(GameHarness.DOWN);
		assertFalse(game.menu.noNeedMsg);
		GameHarness.tap(CONFIRM);
		assertTrue("还魂草 is for the mother", game.menu.soulGrassMsg);
		assertEquals(1, grass.count);
		screen();

		GameHarness.tap(GameHarness.UP);
		p.hp = 1;
		GameHarness.tap(CONFIRM);
		// Using the last wine removes it from the list, so the grass moves up to index 0.
		assertEquals(1, p.buffs.size());
		assertEquals(grass, p.buffs.elementAt(0));
		screen();
	}

	@Test
	public void equippingASwordTakesOffTheOtherAndConfirmAgainTakesItOff() throws Exception {
		final GameMidlet game = GameHarness.newGame();
		final PlayerStats p = game.curStage.playerSprite;
		give(new Runnable() {
			public void run() {
				// addEffect(2) adds the bronze sword as the third equipment entry; iron sits at
				// index 0.
				p.addEffect(2);
			}
		});
		// The attack is read before anything is worn, so it is the unarmed value.
		int attack = p.getBaseAttack();
		GameHarness.tap(BACK);
		tap(GameHarness.RIGHT, 2);
		GameHarness.tap(CONFIRM);
		tap(GameHarness.DOWN, 2);
		GameHarness.tap(CONFIRM);
		Equipment iron = (Equipment) p.effects.elementAt(0), bronze = (Equipment) p.effects.elementAt(2);
		assertEquals(0, iron.value);
		assertEquals(1, bronze.value);
		// Wearing the bronze sword takes the iron one off and adds 15%: an attack of 20 becomes 20
		// * 115 / 100 = 23.
		assertEquals(attack * 115 / 100, p.getBaseAttack());
		screen();
		GameHarness.tap(CONFIRM);
		assertEquals(0, bronze.value);
		assertEquals(attack, p.getBaseAttack());
	}

	@Test
	public void settingsRowsResumeMusicTitleAndRestart() throws Exception {
		final GameMidlet game = GameHarness.newGame();
		GameHarness.tap(CONFIRM);
		assertEquals(2, GameMidlet.s_state);
		assertTrue(game.mmenu.visible);
		screen();
		GameHarness.tap(GameHarness.FIRE);
		assertEquals("row 0 resumes", 1, GameMidlet.s_state);
		assertFalse(game.mmenu.visible);

		// Row 3 opens the music page on the row that switches the music over.
		boolean music = game.musicOn;
		// UP twice from row 0 wraps to row 3, the music row; the loop runs twice so the music ends
		// as it began.
		for (int i = 0; i < 2; i++) {
			GameHarness.tap(CONFIRM);
			GameHarness.tap(GameHarness.UP);
			GameHarness.tap(GameHarness.UP);
			GameHarness.tap(GameHarness.FIRE);
			screen();
			GameHarness.tap(GameHarness.FIRE);
			music = !music;
			assertEquals(music, game.musicOn);
			GameHarness.tap(BACK);
		}

		GameHarness.tap(CONFIRM);
		GameHarness.tap(GameHarness.UP);
		GameHarness.tap(GameHarness.FIRE);
		assertEquals("row 4 goes to the title", 3, game.state);
		assertTrue(game.titleMenu.visible);
		// Returning to the title clears these five timer slots in the default sprite, so none of
		// them fires on a stage that is gone.
		int[] gameTimers = { 10, 11, 12, 15, 20 };
		for (int i = 0; i < gameTimers.length; i++) {
			assertEquals("timer " + gameTimers[i], 0, game.defaultSprite.slots[gameTimers[i]][0]);
		}
		screen();

		GameHarness.newGame();
		GameHarness.tap(CONFIRM);
		GameHarness.tap(GameHarness.DOWN);
		GameHarness.tap(GameHarness.FIRE);
		// Row 1 resets the stage to 0 at once, then the intro text opens as in a new game, with
		// the points cleared.
		assertEquals("row 1 restarts", 0, game.curStage.stage);
		GameHarness.waitFor("the intro text", new GameHarness.Condition() {
			public boolean holds() {
				return GameMidlet.s_state == 5 && game.textBox.visible;
			}
		}, 5000);
		assertEquals(0, game.menu.points);
	}

	/** Opens the settings menu's save page and confirms "yes" while the save thread is held. */
	private static void saveHeld(final GameMidlet game) throws Exception {
		// Settings, then row 2 (the save row), then FIRE opens the save page, whose cursor starts
		// on "yes".
		GameHarness.tap(CONFIRM);
		tap(GameHarness.DOWN, 2);
		GameHarness.tap(GameHarness.FIRE);
		// The save thread waits at the item list while its lock is held here.
		synchronized (game.curStage.playerSprite.buffs) {
			GameHarness.tap(GameHarness.FIRE);
			// While the save thread waits on the lock, the saving view leaves pixel (4, 4) black.
			assertEquals("the saving view", 0, pixel(screen(), 4, 4));
		}
		GameHarness.waitFor("the save to end", new GameHarness.Condition() {
			public boolean holds() {
				try {
					// A non-black pixel means the save thread has finished and the save page is
					// drawn again.
					return pixel(screen(), 4, 4) != 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, 5000);
		GameHarness.tap(BACK);
	}

	/** Turns and takes a few steps with an arrow key. */
	private static void walk(int action) throws Exception {
		// The first tap may only turn the player, so three taps give at least two steps.
		tap(GameHarness.game.getKeyCode(action), 3);
	}

	@Test
	public void saveWritesTheRecordThatContinueRestores() throws Exception {
		final GameMidlet game = GameHarness.newGame();
		final PlayerStats p = game.curStage.playerSprite;
		give(new Runnable() {
			public void run() {
				game.menu.points = 3;
				p.addBuff(1);
				p.addBuff(1);
				p.addSkill(1);
				((Equipment) p.effects.elementAt(0)).value = 1;
			}
		});
		// Walking first makes the saved position differ from the stage's start.
		walk(Canvas.DOWN);
		int x = p.posX, y = p.posY;
		saveHeld(game);
		assertEquals(1, GameMidlet.s_state);

		String record = new SaveManager().load(game.recordName);
		// Fields are split by ';', and the values within a field by ','; each list ends with a
		// comma, so the last two place values are x and y.
		String stats = SaveManager.splitField(record, 0, ';'), place = SaveManager.splitField(record, 1, ';');
		assertEquals(p.hp + "", SaveManager.splitField(stats, 5, ','));
		assertEquals("3", SaveManager.splitField(stats, 11, ','));
		assertEquals("10", SaveManager.splitField(place, 0, ','));
		assertTrue(place.endsWith("," + x + "," + y + ","));
		assertEquals("1,2,", SaveManager.splitField(record, 2, ';'));
		assertEquals("1,10,2,1,7,2,8,0,", SaveManager.splitField(record, 3, ';'));
		assertEquals("1,1,30,10,", SaveManager.splitField(record, 4, ';'));
		String flags = SaveManager.splitField(record, 5, ';');
		// Counting commas: the length lost when they are removed, here 22 flag entries.
		assertEquals(22, flags.length() - flags.replace(",", "").length());
		assertEquals("true", SaveManager.splitField(flags, 13, ','));

		// Moving after the save shows that continue restores the saved position, not the current
		// one.
		walk(Canvas.UP);
		assertTrue(p.posY != y);
		GameHarness.tap(CONFIRM);
		// UP from row 0 wraps to row 4, the title row; on the title, row 1 continues the saved
		// game.
		GameHarness.tap(GameHarness.UP);
		GameHarness.tap(GameHarness.FIRE);
		assertEquals(0, TitleMenuScreen.selected);
		GameHarness.tap(GameHarness.DOWN);
		GameHarness.tap(GameHarness.FIRE);
		GameHarness.waitFor("the saved game", new GameHarness.Condition() {
			public boolean holds() {
				return game.state == 4 && GameMidlet.s_state == 1;
			}
		}, 10000);
		// The player sprite is read again after loading, so the checks see the restored values.
		PlayerStats q = game.curStage.playerSprite;
		assertEquals(10, game.curStage.stage);
		assertEquals(x, q.posX);
		assertEquals(y, q.posY);
		assertEquals(3, game.menu.points);
		assertEquals(2, ((Item) q.buffs.elementAt(0)).count);
		assertEquals(1, ((Equipment) q.effects.elementAt(0)).value);
		assertEquals(1, q.skills.size());
		assertTrue(game.controlsEnabled);
	}

	@Test
	public void saveAgainOverwritesTheOneRecordAndNoWritesNothing() throws Exception {
		final GameMidlet game = GameHarness.newGame();
		final PlayerStats p = game.curStage.playerSprite;
		saveHeld(game);
		walk(Canvas.DOWN);
		int y = p.posY;

		// Settings, then the save page, then DOWN to "no" and FIRE, then BACK to the map.
		GameHarness.tap(CONFIRM);
		tap(GameHarness.DOWN, 2);
		GameHarness.tap(GameHarness.FIRE);
		GameHarness.tap(GameHarness.DOWN);
		GameHarness.tap(GameHarness.FIRE);
		GameHarness.tap(BACK);
		String place = SaveManager.splitField(new SaveManager().load(game.recordName), 1, ';');
		// The record still ends with the first save's y, which lies before the walk down.
		assertFalse("no keeps the old record", place.endsWith("," + y + ","));

		saveHeld(game);
		place = SaveManager.splitField(new SaveManager().load(game.recordName), 1, ';');
		assertTrue(place.endsWith("," + y + ","));
		// Two saves leave one record, so the second save overwrites the first.
		assertEquals(1, RecordStore.openRecordStore(game.recordName, false).getNumRecords());
	}
}
