package game;

import static game.GameHarness.pixel;
import static game.GameHarness.place;
import static game.GameHarness.screen;
import static game.GameHarness.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.BattleScreen;
import unnamed.GameMidlet;
import unnamed.Item;
import unnamed.Monster;
import unnamed.PlayerStats;

/** The battle, from the first turn to its end. */
public class BattleTest {
	private static final int ATTACK = 0, WATER = 1, FIRE = 2, ITEMS = 3, FLEE = 4;
	private static GameMidlet game;
	private static BattleScreen b;
	private static PlayerStats p;

	private static void newGame() throws Exception {
		game = GameHarness.newGame();
		b = game.fightCanvas;
		p = game.curStage.playerSprite;
	}

	/** Starts a fight the way triggerEncounter does. */
	private static void fight(final int mode, final int stageId) throws Exception {
		GameHarness.onGameThread(() -> {
			b.targetMode = mode;
			b.stageId = stageId;
			GameMidlet.s_state = 3;
			b.loadImages();
		});
	}

	/** Waits for the player's turn, moves the cursor to the command and confirms it. */
	private static void command(int c) throws Exception {
		choose(c);
		GameHarness.tap(GameHarness.FIRE);
	}

	/** Waits for the player's turn (only then does the right key move the command cursor). */
	private static void choose(int c) throws Exception {
		int right = game.getKeyCode(Canvas.RIGHT);
		for (int i = 0;; i++) {
			int from = b.cursorIndex;
			GameHarness.tap(right);
			if (b.cursorIndex != from && !b.actionPending) {
				break;
			}
			assertTrue("the player's turn", i < 100);
		}
		while (b.cursorIndex != c) {
			GameHarness.tap(right);
		}
	}

	/** The red bar above the beast is filled to its share of the maximum hp. */
	private static void assertBar(Monster m) throws Exception {
		Image s = screen();
		int w = 40 * m.hp / m.maxHp;
		assertTrue("bar " + w + " of 40", w > 0 && w < 40);
		assertEquals(0xFF0000, pixel(s, m.posX + w - 1, m.posY - 4));
		assertEquals(0x2F635F, pixel(s, m.posX + w, m.posY - 4));
	}

	@Test
	public void oneWolfFightEndsInAWinAndTheMapComesBack() throws Exception {
		newGame();
		// Beside the wild cell of stage 70 (tile 11 at rows 20-21, columns 8-9), the blocked step
		// right has set its hit flag, and the fight starts as triggerEncounter starts it.
		place(70, 88, 352, 154, 440);
		GameHarness.onGameThread(() -> game.curStage.mapInfo.checkPlacement(70, 154 + game.index, 440));
		assertTrue(game.curStage.mapInfo.hitElevenFlag);
		// At level 25 a wolf takes two blows.
		GameHarness.onGameThread(() -> {
			p.exp = PlayerStats.levelThresholds[25];
			p.updateLevel();
		});
		final int exp = p.exp, items = p.buffs.size();
		fight(1, 1);
		assertEquals(132, p.posX);
		assertEquals(50, p.posY);
		final Monster wolf = b.wolves[0];
		for (int i = 0; i < 10 && wolf.hp > 0; i++) {
			final int hp = wolf.hp;
			command(ATTACK);
			GameHarness.waitFor("the hit", () -> wolf.hp < hp, 3000);
			if (wolf.hp > 0) {
				assertBar(wolf);
			}
		}
		GameHarness.waitFor("the reward", () -> p.exp > exp, 3000);
		assertEquals(items + 1, p.buffs.size());
		screen();
		GameHarness.tap(GameHarness.FIRE);
		assertEquals(1, GameMidlet.s_state);
		assertEquals(154, p.posX);
		assertEquals(440, p.posY);
		assertFalse(game.curStage.mapInfo.hitElevenFlag);
		// He walks on: up is free, and the step starts no fight.
		step(game.getKeyCode(Canvas.UP));
		step(game.getKeyCode(Canvas.UP));
		assertEquals(1, GameMidlet.s_state);
		assertTrue(p.posY < 440 || GameMidlet.s_yOffset < 352);
	}

	@Test
	public void aWinSeenFirstByTheEndPollLeavesTheNextFightToThePlayer() throws Exception {
		newGame();
		fight(1, 1);
		choose(ATTACK);
		// Timer 0, polling for the end, can see the wolf fall before timer 4 takes the player's
		// action (seen in the window): here timer 4 waits until it has.
		GameHarness.onGameThread(() -> game.stopTimer(b, 4));
		GameHarness.tap(GameHarness.FIRE);
		GameHarness.waitFor("the end seen by timer 0", () -> b.allDefeated, 3000);
		GameHarness.onGameThread(() -> game.startTimer(b, 4, 50));
		GameHarness.waitFor("the reward", () -> p.exp > 0, 3000);
		GameHarness.tap(GameHarness.FIRE);
		int hp = p.hp, exp = p.exp;
		fight(1, 1);
		command(ATTACK);
		assertEquals("the next wolf waited for the player", hp, p.hp);
		GameHarness.waitFor("the reward", () -> p.exp > exp, 3000);
		GameHarness.tap(GameHarness.FIRE);
	}

	@Test
	public void threeBeastsEachAttackThenItemsAndFlee() throws Exception {
		newGame();
		final int exp = p.exp, items = p.buffs.size();
		fight(3, 6);
		assertEquals(3, b.units.size());
		choose(ATTACK);
		GameHarness.tap(GameHarness.DOWN);
		GameHarness.tap(GameHarness.FIRE);
		final Monster middle = b.wolves[1];
		GameHarness.waitFor("the hit", () -> middle.hp <= 0, 3000);
		int hp = p.hp, hit = b.wolves[0].calcDamage(b.wolves[0].calcDefense());
		// The two living wolves, on either side of the fallen one, strike in turn.
		command(ITEMS);
		assertEquals(hp - 2 * hit, p.hp);
		assertEquals(4, GameMidlet.s_state);
		assertTrue(game.menu.visible);
		GameHarness.tap(GameHarness.LEFT); // the beasts' page
		screen();
		GameHarness.tap(GameHarness.SOFT_LEFT);
		assertEquals(3, GameMidlet.s_state);
		screen();
		// The target passed from the fallen wolf to wolf 0; down skips it to wolf 2.
		assertEquals(0, b.targetIndex);
		GameHarness.tap(GameHarness.DOWN);
		assertEquals(2, b.targetIndex);
		command(FLEE);
		assertEquals(1, GameMidlet.s_state);
		assertEquals(exp, p.exp);
		assertEquals(items, p.buffs.size());
	}

	@Test
	public void everyWinOverAWolfAndATigerGivesAnItem() throws Exception {
		newGame();
		// The item is drawn from the clock; a negative draw once gave none, about half the time.
		for (int n = 0; n < 6; n++) {
			final int items = itemCount(), exp = p.exp;
			fight(2, 5);
			GameHarness.onGameThread(() -> {
				p.hp = p.getMaxHp();
				b.wolves[0].hp = 1;
				b.tigers[0].hp = 1;
			});
			command(ATTACK);
			command(ATTACK);
			GameHarness.waitFor("the reward", () -> p.exp > exp, 3000);
			assertEquals(items + 1, itemCount());
			GameHarness.tap(GameHarness.FIRE);
			assertEquals(1, GameMidlet.s_state);
		}
	}

	private static int itemCount() {
		int count = 0;
		for (int i = 0; i < p.buffs.size(); i++) {
			count += ((Item) p.buffs.elementAt(i)).count;
		}
		return count;
	}

	@Test
	public void magicWarnsWithTooLittleMpAndSpendsItsShare() throws Exception {
		newGame();
		fight(1, 1);
		final Monster wolf = b.wolves[0];
		GameHarness.onGameThread(() -> p.mp = 0);
		command(WATER);
		assertTrue(b.noMagicFlag);
		Image s = screen();
		assertEquals(0xF7EFBF, pixel(s, 160, 130));
		assertEquals(0, p.mp);
		assertEquals(wolf.maxHp, wolf.hp);
		GameHarness.onGameThread(() -> p.mp = p.getMaxMp());
		int mp = p.mp;
		command(FIRE);
		GameHarness.waitFor("the hit", () -> wolf.hp < wolf.maxHp, 3000);
		assertEquals(mp - p.getMaxMp() * 40 / 100, p.mp);
		GameHarness.waitFor("the reward", () -> p.exp > 0, 3000);
		GameHarness.tap(GameHarness.FIRE);
		assertEquals(1, GameMidlet.s_state);
	}

	@Test
	public void bossBarDrawsAndDefeatReturnsToTitle() throws Exception {
		newGame();
		touchTheMonkeyKing();
		final Monster king = b.houMonster;
		int mp = p.mp;
		command(WATER);
		GameHarness.waitFor("the hit", () -> king.hp < king.maxHp, 3000);
		assertEquals(mp - p.getMaxMp() * 30 / 100, p.mp);
		assertBar(king);
		// His blow is more than a first-level player can take.
		GameHarness.waitFor("the defeat", () -> b.playerDefeated, 5000);
		screen();
		GameHarness.tap(GameHarness.FIRE);
		GameHarness.waitFor("the title menu", () -> game.state == 3 && game.titleMenu.visible, 5000);
	}

	@Test
	public void bossWinsGiveTheirRewardsFlagsAndALevel() throws Exception {
		newGame();
		touchTheMonkeyKing();
		win(b.houMonster, 50);
		assertTrue("the level-up message is up", p.levelUp);
		assertEquals(5, p.level);
		assertEquals(p.getMaxHp(), p.hp);
		screen();
		GameHarness.tap(GameHarness.FIRE);
		assertEquals(1, GameMidlet.s_state);
		assertFalse(p.levelUp);
		assertEquals(10, ((Item) p.buffs.lastElement()).itemId);
		assertTrue("the flag Stage case 80 reads", game.curStage.isNightTime);
		assertFalse(game.curStage.monsterSprite.visible);

		// The stele of stage 110 (row 3, column 7) starts fight 11; won, it sets the flag event 15
		// reads, and the stele fights no more.
		place(110, 88, 0, 154, 88);
		step(game.getKeyCode(Canvas.UP));
		step(game.getKeyCode(Canvas.UP));
		assertEquals(11, b.stageId);
		win(b.moshou1Monster, 130);
		GameHarness.tap(GameHarness.FIRE);
		assertTrue(game.curStage.isEventTriggered);
		step(game.getKeyCode(Canvas.UP));
		assertEquals(1, GameMidlet.s_state);
	}

	/** Steps left into the monkey king of stage 80, which starts his fight. */
	private static void touchTheMonkeyKing() throws Exception {
		place(80, 0, 0, 66, 22);
		step(game.getKeyCode(Canvas.LEFT));
		step(game.getKeyCode(Canvas.LEFT));
		assertEquals(3, GameMidlet.s_state);
		assertEquals(10, b.stageId);
	}

	/** A boss worn down to his last hp, as after a long fight, falls to water magic. */
	private static void win(final Monster boss, final int exp) throws Exception {
		GameHarness.onGameThread(() -> boss.hp = 1);
		command(WATER);
		GameHarness.waitFor("the reward", () -> p.exp == exp, 3000);
	}
}
