/*
 * Draws a five-page status menu for the current stage's player sprite and turns key bits into page
 * changes, cursor moves and actions on stats, items and equipment. show() loads two profile
 * images, builds game.itemCoins and starts timers 0 and 1. onTick then flips blink and refreshes
 * the list sizes that draw and handleKey read. Each list page has its own cursor, and lists longer
 * than their window also track a visible row and a scroll offset, so cursor = row + scroll. Back
 * goes through goBack, which for menuModes 1 and 3 calls release() to reset cursors, drop the
 * shared images and stop both timers.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The character menu has five pages: stats with point allocation (1), usable items (2), toggled
 * equipment effects (3), the two elemental skills (4) and beast details (5).
 */
public final class CharacterMenu extends Sprite {
	/**
	 * Current page, 1 to 5, set to 1 by show(). Left and right move around a ring: right from page
	 * 5 goes to page 1, and left from page 1 goes to page 5.
	 */
	private int page;

	/**
	 * Set by the caller before show(). Mode 3 selects the beast detail view on page 5, and modes 1
	 * and 3 decide where goBack returns.
	 */
	public int menuMode;

	/**
	 * The order matters: handleKey spends points only while cursor is 0 or 1, so those two entries
	 * are the ones that can receive points. draw matches entries by their exact text.
	 */
	private String[] statNames;

	/**
	 * Indexed together with beastStats. Only indices 2 to 6 are drawn, by the fixed-table page-5
	 * views.
	 */
	private String[] beastNames;

	private int[][] beastStats;

	/**
	 * Holds 8 for the eight stat names, so page 1 always takes its scrolling branch with six
	 * visible rows, and statScroll runs from 0 to 2.
	 */
	private int statCount;

	/**
	 * Size of the player's buffs list, which page 2 shows. It is refreshed by onTick timer 1 and
	 * again on every page-2 draw.
	 */
	private int skillCount;

	/**
	 * Size of the player's effects list, which page 3 shows. It is refreshed only by onTick.
	 */
	private int talentCount;

	/**
	 * Size of the player's skills list. Page 4 draws its two fixed skill rows only when this is
	 * positive.
	 */
	private int waterCount;

	/**
	 * Number of selectable entries on page 5, either 1 or 2. handleKey wraps shopCursor modulo
	 * this value.
	 */
	private int shopCount;

	/**
	 * Flipped by timer 0 every 400 ms. Every page uses it to alternate tile frames and offsets,
	 * which gives the blinking cursor and the animation.
	 */
	public boolean blink;

	public int skillScroll;

	public int statScroll;

	public int talentScroll;

	public int skillRow;

	public int statRow;

	public int talentRow;

	/**
	 * Unspent stat points. Each confirm on the first or second stat row spends one.
	 */
	public int points;

	/**
	 * Popup flag set when useBuff returns 0. Any navigation key on page 2 clears it.
	 */
	public boolean noNeedMsg;

	/**
	 * Popup flag set when useBuff returns 3. If noNeedMsg is also set, the noNeedMsg popup is
	 * drawn instead.
	 */
	public boolean soulGrassMsg;

	/**
	 * Set when a point cannot go to the second stat row because of the 130% rule. The next
	 * navigation key clears it.
	 */
	public boolean magicWarn;

	/**
	 * Scratch reference reused by the page-2 draw loops. After a draw it holds the last row drawn,
	 * not the item under the cursor.
	 */
	public Item selectedItem;

	/**
	 * Scratch reference shared by page-3 drawing and key handling. It is overwritten on each use.
	 */
	public Equipment selectedEquipment;

	/**
	 * Absolute index into statNames, from 0 to 7, not the visible row.
	 */
	public int cursor;

	/**
	 * Absolute index into buffs. useBuff is called with the item at this index in both list modes.
	 */
	public int skillCursor;

	public int talentCursor;

	/**
	 * Only 0 and 1 have a row and a preview on page 4.
	 */
	public int waterCursor;

	public int shopCursor;

	public GameMidlet game;

	public CharacterMenu(GameMidlet midlet) {
		statNames = new String[] { "生命值", "魔法值", "攻击力", "防御力", "体力值", "魔力值", "等级", "经验" };
		beastNames = new String[] { "野狼", "老虎", "猿猴王", "龟兽王", "人面兽", "恶魔龙", "独孤狼魔" };
		// Each pair lines up by index with beastNames and is drawn in the same two columns as
		// calcAttack and calcDefense. Only entries 2 to 6 are drawn, by drawBeastRowC to
		// drawBeastRowG.
		beastStats = (new int[][] { { 2, 1 }, { 3, 2 }, { 200, 60 }, { 250, 100 }, { 300, 120 }, { 400, 150 },
				{ 500, 180 } });
		// The stat count comes from the array, so adding names changes the window and the scroll
		// limits.
		statCount = statNames.length;
		// Starts at 1 so the modulo in the page-5 down key never divides by zero before draw first
		// sets the real value.
		shopCount = 1;
		game = midlet;
		// The menu stays hidden, and ignores draw and key calls, until show() runs.
		visible = false;
		points = 0;
	}

	/**
	 * tickIndex names the timer: show() registers timer 0 at 400 ms for blinking and timer 1 at 50
	 * ms for refreshing the counts.
	 */
	public final void onTick(int tickIndex, int tickCount) {
		if (tickIndex == 0) {
			blink = !blink;
		}
		if (tickIndex == 1) {
			// Reading the sizes every 50 ms keeps the key handler's bounds in step with lists that
			// useBuff or other code can change between key presses.
			skillCount = game.curStage.playerSprite.buffs.size();
			talentCount = game.curStage.playerSprite.effects.size();
			waterCount = game.curStage.playerSprite.skills.size();
		}
	}

	/**
	 * Opens the menu on page 1. Cursors are not reset here; release() resets them on the way out.
	 */
	public final void show() {
		// Each image loads only when its slot is null. release() nulls both slots, so every
		// opening after a close reloads them. A failed load only prints a trace and leaves the
		// slot null.
		if (game.smallFont == null) {
			try {
				game.smallFont = Image.createImage("/res/profile1.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (game.largeFont == null) {
			try {
				game.largeFont = Image.createImage("/res/profile2.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Rebuilt on every opening from largeFont. draw uses tiles 0 to 3 of this set as the
		// backgrounds of pages 2 to 5.
		game.itemCoins = new TileSet(game.largeFont, 1, 4);
		visible = true;
		page = 1;
		game.startTimer(this, 0, 400);
		game.startTimer(this, 1, 50);
	}

	/**
	 * Resets every cursor, row and scroll value, hides the menu, drops all images the menu loaded
	 * into shared fields of game, and stops both timers. page and points are left as they are.
	 */
	private void release() {
		cursor = 0;
		skillCursor = 0;
		talentCursor = 0;
		waterCursor = 0;
		shopCursor = 0;
		statRow = 0;
		skillRow = 0;
		statScroll = 0;
		talentRow = 0;
		skillScroll = 0;
		talentScroll = 0;
		visible = false;
		game.menuImage2 = null;
		game.buttonFrames = null;
		game.menuImage1 = null;
		game.menuChoice = null;
		game.smallFont = null;
		game.largeFont = null;
		game.itemCoins = null;
		// Asks for collection right after the image references are cleared, so the memory can be
		// reclaimed before the calling state loads its own images.
		System.gc();
		// Stopping the timers ends the onTick calls, so blink and the counts stay frozen while the
		// menu is closed.
		game.stopTimer(this, 0);
		game.stopTimer(this, 1);
	}

	/**
	 * Draws the current page. Pages 2 to 5 each use one of the four tiles of game.itemCoins, so
	 * show() must have run first. Rows are 20 px apart: the highlight bar starts at the row's top
	 * and the cursor tile sits 5 px lower.
	 */
	public final void draw(Graphics g, int alpha) {
		if (!visible)
			return;
		int drawWidth, drawHeight, barX;
		// A full-screen fill followed by a black fill inset by 1 px leaves a 1 px coloured frame.
		g.setColor(0x0FF00000);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0);
		g.fillRect(1, 1, GameScreen.screenWidth - 2, GameScreen.screenHeight - 2);
		// drawWidth and drawHeight place the bottom-right hint tile. For a screen 176 px wide, x
		// is 165. barX is used as the y position of the bottom-left tile drawn at the end.
		drawWidth = GameScreen.screenWidth - 11;
		drawHeight = GameScreen.screenHeight - 12;
		barX = GameScreen.screenHeight - 12;
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (page == 1) {
			g.drawImage(game.smallFont, 0, 0, 0);
			g.setColor(0x996633);
			// The stat highlight starts at y 70. For statRow 2, the bar spans 110 to 130 and the
			// cursor tile sits at 115.
			g.fillRect(3, 70 + statRow * 20, GameScreen.screenWidth - 6, 20);
			g.setColor(247, 239, 191);
			g.drawString(new Integer(points).toString(), 90, 23, 0);
			g.setColor(0xFFFFFF);
			if (statCount > 6) {
				if (blink) {
					game.menuIconSheet.drawTile(g, 0, 3, 75 + statRow * 20);
				} else {
					game.menuIconSheet.drawTile(g, 0, 8, 75 + statRow * 20);
				}
				// The up arrow appears only after scrolling down, and the down arrow only while
				// statScroll < statCount - 6, that is, below 2 for eight names.
				if (statScroll > 0) {
					if (blink) {
						game.menuIconSheet2.drawTile(g, 1, 162, 75);
					} else {
						game.menuIconSheet2.drawTile(g, 1, 162, 71);
					}
				}
				if (statScroll < statCount - 6) {
					if (blink) {
						game.menuIconSheet2.drawTile(g, 0, 162, 179);
					} else {
						game.menuIconSheet2.drawTile(g, 0, 162, 184);
					}
				}
				// The six visible rows show entries statScroll to statScroll + 5. With statScroll
				// 2, rows 0 to 5 show entries 2 to 7.
				for (int i = 0; i < 6; i++) {
					g.drawString(statNames[i + statScroll], 18, 71 + 20 * i, 0);
					// Values are chosen by comparing the name text, so a changed or translated
					// entry in statNames shows its label with no value.
					if (statNames[i + statScroll].equals("生命值")) {
						g.drawString(new Integer(game.curStage.playerSprite.getBaseHp()).toString(), 90, 71 + 20 * i,
								0);
					} else if (statNames[i + statScroll].equals("魔法值")) {
						g.drawString(new Integer(game.curStage.playerSprite.getBaseMp()).toString(), 90, 71 + 20 * i,
								0);
					} else if (statNames[i + statScroll].equals("攻击力")) {
						g.drawString(new Integer(game.curStage.playerSprite.getBaseAttack()).toString(), 90, 71 + 20 * i,
								0);
					} else if (statNames[i + statScroll].equals("防御力")) {
						g.drawString(new Integer(game.curStage.playerSprite.getBaseDefense()).toString(), 90, 71 + 20 * i,
								0);
					} else if (statNames[i + statScroll].equals("体力值")) {
						g.drawString(new Integer(game.curStage.playerSprite.getHp()).toString() + "/"
								+ new Integer(game.curStage.playerSprite.getMaxHp()).toString(), 80, 71 + 20 * i,
								0);
					} else if (statNames[i + statScroll].equals("魔力值")) {
						g.drawString(new Integer(game.curStage.playerSprite.getMp()).toString() + "/"
								+ new Integer(game.curStage.playerSprite.getMaxMp()).toString(), 80, 71 + 20 * i,
								0);
					} else if (statNames[i + statScroll].equals("等级")) {
						g.drawString(new Integer(game.curStage.playerSprite.updateLevel()).toString(), 90, 71 + 20 * i,
								0);
					} else if (statNames[i + statScroll].equals("经验")) {
						// Experience is shown against the threshold of the next level, so
						// levelThresholds needs an entry at updateLevel() + 1.
						g.drawString(new Integer(game.curStage.playerSprite.getExp()).toString() + "/"
								+ PlayerStats.levelThresholds[game.curStage.playerSprite.updateLevel() + 1],
								80, 71 + 20 * i, 0);
					}
				}
			}
			// The warning box is drawn after the list so it covers the rows.
			if (magicWarn) {
				g.setColor(0xF7EFBF);
				g.fillRect(28, 75, 120, 100);
				g.setColor(0x573B1F);
				g.fillRect(29, 76, 118, 98);
				g.setColor(0xFFFFFF);
				g.drawString("无法给魔法值分", 32, 86, 0);
				g.drawString("配点数，魔法值", 32, 106, 0);
				g.drawString("不能超过生命值", 32, 126, 0);
				g.drawString("的130%。", 32, 146, 0);
			}
			// The hint tile appears only where a confirm can spend a point, that is, with points
			// left and the cursor on row 0 or 1, the same test handleKey uses.
			if (points > 0 && (cursor == 0 || cursor == 1)) {
				game.boxRect.drawTile(g, 5, drawWidth, drawHeight);
			}
		} else if (page == 2) {
			game.itemCoins.drawTile(g, 0, 0, 0);
			// Re-read on each draw so the list does not index past a buffs list that shrank since
			// the last tick.
			skillCount = game.curStage.playerSprite.buffs.size();
			if (skillCount > 0) {
				// Up to seven items are shown in full, with skillCursor as both row and index.
				// Longer lists switch to skillRow within a seven-row window, offset by
				// skillScroll.
				if (skillCount <= 7) {
					g.setColor(0x996633);
					g.fillRect(3, 50 + skillCursor * 20, GameScreen.screenWidth - 6, 20);
					g.setColor(0xFFFFFF);
					if (blink) {
						game.menuIconSheet.drawTile(g, 0, 3, 55 + skillCursor * 20);
						game.menuIconSheet.drawTile(g, 1, 167, 55 + skillCursor * 20);
					} else {
						game.menuIconSheet.drawTile(g, 0, 8, 55 + skillCursor * 20);
						game.menuIconSheet.drawTile(g, 1, 162, 55 + skillCursor * 20);
					}
					for (int i = 0; i < skillCount; i++) {
						// Columns: name at x 16, count at 74, then the HP and MP percentages at 98
						// and 134.
						selectedItem = (Item) game.curStage.playerSprite.buffs.elementAt(i);
						g.drawString(selectedItem.itemName, 16, 51 + 20 * i, 0);
						g.drawString(new Integer(selectedItem.count).toString(), 74, 51 + 20 * i,
								0);
						g.drawString(new Integer(selectedItem.hpValue).toString() + "%", 98, 51 + 20 * i,
								0);
						g.drawString(new Integer(selectedItem.mpValue).toString() + "%", 134, 51 + 20 * i,
								0);
					}
					// Only one popup is drawn at a time, and noNeedMsg is checked first.
					if (noNeedMsg) {
						g.setColor(0xF7EFBF);
						g.fillRect(28, 75, 120, 100);
						g.setColor(0x573B1F);
						g.fillRect(29, 76, 118, 98);
						g.setColor(0xFFFFFF);
						g.drawString("不需要使用该物", 32, 86, 0);
						g.drawString("品，请在属性栏", 32, 106, 0);
						g.drawString("查看人物的详细", 32, 126, 0);
						g.drawString("信息。", 32, 146, 0);
					} else if (soulGrassMsg) {
						g.setColor(0xF7EFBF);
						g.fillRect(28, 75, 120, 100);
						g.setColor(0x573B1F);
						g.fillRect(29, 76, 118, 98);
						g.setColor(0xFFFFFF);
						g.drawString("还魂草是用来给", 32, 86, 0);
						g.drawString("娘亲治病的。我", 32, 106, 0);
						g.drawString("无论如何也不能", 32, 126, 0);
						g.drawString("使用还魂草。", 32, 146, 0);
					}
				} else if (skillCount > 7) {
					g.setColor(0x996633);
					g.fillRect(3, 50 + skillRow * 20, GameScreen.screenWidth - 6, 20);
					g.setColor(0xFFFFFF);
					if (blink) {
						game.menuIconSheet.drawTile(g, 0, 3, 55 + skillRow * 20);
					} else {
						game.menuIconSheet.drawTile(g, 0, 8, 55 + skillRow * 20);
					}
					if (skillScroll > 0) {
						if (blink) {
							game.menuIconSheet2.drawTile(g, 1, 162, 55);
						} else {
							game.menuIconSheet2.drawTile(g, 1, 162, 54);
						}
					}
					// The down arrow shows until the window's last row reaches the last item, at
					// skillScroll = skillCount - 7.
					if (skillScroll < skillCount - 7) {
						if (blink) {
							game.menuIconSheet2.drawTile(g, 0, 162, 179);
						} else {
							game.menuIconSheet2.drawTile(g, 0, 162, 184);
						}
					}
					for (int i = 0; i < 7; i++) {
						selectedItem = (Item) game.curStage.playerSprite.buffs.elementAt(i + skillScroll);
						g.drawString(selectedItem.itemName, 16, 51 + 20 * i, 0);
						g.drawString(new Integer(selectedItem.count).toString(), 74, 51 + 20 * i,
								0);
						g.drawString(new Integer(selectedItem.hpValue).toString() + "%", 98, 51 + 20 * i,
								0);
						g.drawString(new Integer(selectedItem.mpValue).toString() + "%", 134, 51 + 20 * i,
								0);
					}
					if (noNeedMsg) {
						g.setColor(0xF7EFBF);
						g.fillRect(28, 75, 120, 100);
						g.setColor(0x573B1F);
						g.fillRect(29, 76, 118, 98);
						g.setColor(0xFFFFFF);
						g.drawString("不需要使用该物", 32, 86, 0);
						g.drawString("品，请在属性栏", 32, 106, 0);
						g.drawString("查看人物的详细", 32, 126, 0);
						g.drawString("信息。", 32, 146, 0);
					} else if (soulGrassMsg) {
						g.setColor(0xF7EFBF);
						g.fillRect(28, 75, 120, 100);
						g.setColor(0x573B1F);
						g.fillRect(29, 76, 118, 98);
						g.setColor(0xFFFFFF);
						g.drawString("还魂草是用来给", 32, 86, 0);
						g.drawString("娘亲治病的。我", 32, 106, 0);
						g.drawString("无论如何也不能", 32, 126, 0);
						g.drawString("使用还魂草。", 32, 146, 0);
					}
				}
				// This hint tile is drawn whenever the list has at least one item, in either
				// layout.
				game.boxRect.drawTile(g, 6, drawWidth, drawHeight);
			}
		} else if (page == 3) {
			// The top section lists only active equipment, with value 1, packed by j so that
			// inactive entries leave no gaps. The red rule at y 86 separates it from the full list
			// below.
			game.itemCoins.drawTile(g, 1, 0, 0);
			if (talentCount > 0) {
				g.setColor(0xFFFFCC);
				int j = 0;
				int k = talentCount;
				for (int i = 0; i < k; i++) {
					selectedEquipment = (Equipment) game.curStage.playerSprite.effects.elementAt(i);
					if (selectedEquipment.value == 1) {
						g.drawString(selectedEquipment.name, 18, 46 + 20 * j, 0);
						g.drawString("+ " + new Integer(selectedEquipment.power).toString() + "%", 80, 46 + 20 * j,
								0);
						g.drawString("+ " + new Integer(selectedEquipment.defense).toString() + "%", 124, 46 + 20 * j,
								0);
						j++;
					}
				}
				g.setColor(0xFF0000);
				g.fillRect(2, 86, 174, 2);
				// Up to five entries are shown in full with talentCursor as the row. Longer lists
				// use talentRow within a five-row window, offset by talentScroll.
				if (talentCount <= 5) {
					g.setColor(0x996633);
					g.fillRect(3, 90 + talentCursor * 20, GameScreen.screenWidth - 6, 20);
					if (blink) {
						game.menuIconSheet.drawTile(g, 0, 3, 95 + talentCursor * 20);
						game.menuIconSheet.drawTile(g, 1, 167, 95 + talentCursor * 20);
					} else {
						game.menuIconSheet.drawTile(g, 0, 8, 95 + talentCursor * 20);
						game.menuIconSheet.drawTile(g, 1, 162, 95 + talentCursor * 20);
					}
					g.setColor(0xFFFFFF);
					int l = talentCount;
					for (int i = 0; i < l; i++) {
						selectedEquipment = (Equipment) game.curStage.playerSprite.effects.elementAt(i);
						// Each row's state tile follows value: tile 7 for 0 and tile 1 for 1. The
						// bottom-right hint below uses the opposite tile for the entry under the
						// cursor.
						if (selectedEquipment.value == 0) {
							game.boxRect.drawTile(g, 7, 16, 96 + 20 * i);
						} else if (selectedEquipment.value == 1) {
							game.boxRect.drawTile(g, 1, 16, 96 + 20 * i);
						}
						g.drawString(selectedEquipment.name, 28, 91 + 20 * i, 0);
						g.drawString("+ " + new Integer(selectedEquipment.power).toString() + "%", 80, 91 + 20 * i,
								0);
						g.drawString("+ " + new Integer(selectedEquipment.defense).toString() + "%", 124, 91 + 20 * i,
								0);
					}
					selectedEquipment = (Equipment) game.curStage.playerSprite.effects.elementAt(talentCursor);
					if (selectedEquipment.value == 0) {
						game.boxRect.drawTile(g, 1, drawWidth, drawHeight);
					} else if (selectedEquipment.value == 1) {
						game.boxRect.drawTile(g, 7, drawWidth, drawHeight);
					}
				} else if (talentCount > 5) {
					g.setColor(0x996633);
					g.fillRect(3, 90 + talentRow * 20, GameScreen.screenWidth - 6, 20);
					if (blink) {
						game.menuIconSheet.drawTile(g, 0, 3, 95 + talentRow * 20);
					} else {
						game.menuIconSheet.drawTile(g, 0, 8, 95 + talentRow * 20);
					}
					if (talentScroll > 0) {
						if (blink) {
							game.menuIconSheet2.drawTile(g, 1, 163, 94);
						} else {
							game.menuIconSheet2.drawTile(g, 1, 163, 90);
						}
					}
					// The down arrow shows while the five-row window has not reached the end, at
					// talentScroll < talentCount - 5.
					if (talentScroll < talentCount - 5) {
						if (blink) {
							game.menuIconSheet2.drawTile(g, 0, 163, 179);
						} else {
							game.menuIconSheet2.drawTile(g, 0, 163, 184);
						}
					}
					g.setColor(0xFFFFFF);
					for (int i = 0; i < 5; i++) {
						selectedEquipment = (Equipment) game.curStage.playerSprite.effects.elementAt(i + talentScroll);
						if (selectedEquipment.value == 0) {
							game.boxRect.drawTile(g, 7, 16, 96 + 20 * i);
						} else if (selectedEquipment.value == 1) {
							game.boxRect.drawTile(g, 1, 16, 96 + 20 * i);
						}
						g.drawString(selectedEquipment.name, 28, 91 + 20 * i, 0);
						g.drawString("+ " + new Integer(selectedEquipment.power).toString() + "%", 80, 91 + 20 * i,
								0);
						g.drawString("+ " + new Integer(selectedEquipment.defense).toString() + "%", 124, 91 + 20 * i,
								0);
					}
					// The selected entry is row plus scroll, the same index the confirm key
					// toggles.
					selectedEquipment = (Equipment) game.curStage.playerSprite.effects
							.elementAt(talentRow + talentScroll);
					if (selectedEquipment.value == 0) {
						game.boxRect.drawTile(g, 1, drawWidth, drawHeight);
					} else if (selectedEquipment.value == 1) {
						game.boxRect.drawTile(g, 7, drawWidth, drawHeight);
					}
				}
			}
		} else if (page == 4) {
			game.itemCoins.drawTile(g, 2, 0, 0);
			// The two rows are fixed text. waterCount only decides whether anything is drawn and
			// bounds the cursor, so a count above 2 lets the cursor move past the drawn rows.
			if (waterCount != 0 && waterCount > 0) {
				g.setColor(0x996633);
				g.fillRect(3, 50 + waterCursor * 20, GameScreen.screenWidth - 6, 20);
				if (blink) {
					game.menuIconSheet.drawTile(g, 0, 3, 55 + waterCursor * 20);
					game.menuIconSheet.drawTile(g, 1, 167, 55 + waterCursor * 20);
				} else {
					game.menuIconSheet.drawTile(g, 0, 8, 55 + waterCursor * 20);
					game.menuIconSheet.drawTile(g, 1, 162, 55 + waterCursor * 20);
				}
				g.setColor(0xFFFFFF);
				g.drawString("冰霜风暴", 16, 51, 0);
				g.drawString("30%", 90, 51, 0);
				// The damage columns come from the player sprite on every draw, so they follow
				// stat changes made on page 1.
				g.drawString(new Integer(game.curStage.playerSprite.getWaterSkillDamage()).toString(), 130, 51,
						0);
				g.drawString("烈焰灼身", 16, 71, 0);
				g.drawString("40%", 90, 71, 0);
				g.drawString(new Integer(game.curStage.playerSprite.getFireSkillDamage()).toString(), 130, 71,
						0);
				// Each preview image loads the first time its row is selected and stays until
				// release() nulls it. Its two frames alternate with blink.
				if (waterCursor == 0) {
					if (game.menuImage1 == null) {
						try {
							game.menuImage1 = Image.createImage("/res/water.png");
						} catch (IOException e) {
							e.printStackTrace();
						}
						game.buttonFrames = new TileSet(game.menuImage1, 2, 1);
					}
					if (blink) {
						game.buttonFrames.drawTile(g, 0, 72, 110);
					} else {
						game.buttonFrames.drawTile(g, 1, 72, 110);
					}
				} else if (waterCursor == 1) {
					if (game.menuImage2 == null) {
						try {
							game.menuImage2 = Image.createImage("/res/fire.png");
						} catch (IOException e) {
							e.printStackTrace();
						}
						game.menuChoice = new TileSet(game.menuImage2, 2, 1);
					}
					if (blink) {
						game.menuChoice.drawTile(g, 0, 50, 110);
					} else {
						game.menuChoice.drawTile(g, 1, 50, 110);
					}
				}
			}
		} else if (page == 5) {
			game.itemCoins.drawTile(g, 3, 0, 0);
			// menuMode 3 shows the beast chosen in fightCanvas.stageId. shopCount is set here
			// during drawing, and the key handler uses it to wrap shopCursor. Before the first
			// draw, that value is the constructor's 1.
			if (menuMode == 3) {
				switch (game.fightCanvas.stageId) {
				case 1:
					shopCount = 1;
					drawWolfEntry(g);
					break;
				case 2:
					shopCount = 1;
					drawTigerEntry(g);
					break;
				case 3:
					shopCount = 1;
					drawWolfEntry(g);
					break;
				case 4:
					shopCount = 1;
					drawTigerEntry(g);
					break;
				case 5:
					shopCount = 2;
					if (shopCursor == 0) {
						drawWolfEntry(g);
					} else if (shopCursor == 1) {
						drawTigerEntry(g);
					}
					break;
				case 6:
					shopCount = 1;
					drawWolfEntry(g);
					break;
				case 7:
					shopCount = 1;
					drawTigerEntry(g);
					break;
				case 8:
					shopCount = 2;
					if (shopCursor == 0) {
						drawWolfEntry(g);
					} else if (shopCursor == 1) {
						drawTigerEntry(g);
					}
					break;
				case 9:
					shopCount = 2;
					if (shopCursor == 0) {
						drawWolfEntry(g);
					} else if (shopCursor == 1) {
						drawTigerEntry(g);
					}
					break;
				case 10:
					shopCount = 1;
					drawBeastRowC(g);
					break;
				case 11:
					shopCount = 1;
					drawBeastRowD(g);
					break;
				case 12:
					shopCount = 1;
					drawBeastRowE(g);
					break;
				case 13:
					shopCount = 1;
					drawBeastRowF(g);
					break;
				case 14:
					shopCount = 1;
					drawBeastRowG(g);
					break;
				}
			} else if (menuMode == 1) {
				g.setColor(0xF7EFBF);
				g.fillRect(28, 75, 120, 100);
				g.setColor(0x573B1F);
				g.fillRect(29, 76, 118, 98);
				g.setColor(0xFFFFFF);
				g.drawString("无具体野兽的详", 32, 86, 0);
				g.drawString("细信息，请在游", 32, 106, 0);
				g.drawString("戏中遇到野兽时", 32, 126, 0);
				g.drawString("再来查看。", 32, 146, 0);
			}
		}
		// The bottom-left tile is drawn on every page, below the page content.
		game.boxRect.drawTile(g, 2, 2, barX);
	}

	// key bits: 0x4000 confirm, 0x2000 back, 2 / 0x100000 up, 0x40 / 0x4000000 down,
	// 4 / 0x400000 left, 0x20 / 0x1000000 right
	public final void handleKey(int keyCode) {
		if (!visible) {
			return;
		}
		int keyState = game.keyState;
		if (page == 1) {
			if ((keyState & 0x4000) != 0) {
				// A confirm with no points left, or on rows 2 and up, does nothing.
				if (points > 0) {
					if (cursor == 0) {
						points--;
						game.curStage.playerSprite.bonusHp++;
					} else if (cursor == 1) {
						// mana may not exceed 130% of health
						if (game.curStage.playerSprite.getBaseMp() <= 130 * game.curStage.playerSprite.getBaseHp() / 100) {
							points--;
							game.curStage.playerSprite.bonusMp++;
						} else {
							magicWarn = true;
						}
					}
				}
			} else if ((keyState & 0x2000) != 0) {
				magicWarn = false;
				goBack();
			} else if ((keyState & 2) != 0 || (keyState & 0x100000) != 0) {
				// The cursor moves within the six-row window until row 0, then scrolls the window
				// up. It stops at cursor 0 and does not wrap.
				if (statCount > 6) {
					if (cursor > 0 && statRow > 0) {
						statRow--;
						cursor--;
					} else if (cursor > 0 && statRow == 0) {
						cursor--;
						statScroll--;
					}
				}
				// The key both moves the cursor and dismisses the warning. The return only skips
				// the rest of the handler.
				if (magicWarn) {
					magicWarn = false;
					return;
				}
			} else if ((keyState & 0x40) != 0 || (keyState & 0x4000000) != 0) {
				if (statCount > 6) {
					// Row 5 is the last visible row, so from there a down press scrolls. The
					// cursor stops at the last stat.
					if (cursor < statCount - 1 && statRow < 5) {
						statRow++;
						cursor++;
					} else if (cursor < statCount - 1 && statRow == 5) {
						cursor++;
						statScroll++;
					}
				}
				if (magicWarn) {
					magicWarn = false;
					return;
				}
			} else if ((keyState & 4) != 0 || (keyState & 0x400000) != 0) {
				page = 5;
				if (magicWarn) {
					magicWarn = false;
					return;
				}
			} else if ((keyState & 0x20) != 0 || (keyState & 0x1000000) != 0) {
				page = 2;
				if (magicWarn) {
					magicWarn = false;
					return;
				}
			}
		} else if (page == 2) {
			if ((keyState & 0x4000) != 0) {
				if (game.curStage.playerSprite.buffs.size() <= 0)// 白板
				{
					return;
				}
				// skillCursor is an absolute index in both layouts, so the item used is the
				// highlighted one.
				int selectedBuffIndex = ((Item) game.curStage.playerSprite.buffs.elementAt(skillCursor)).itemId;
				int useResult = 0;
				if (skillCount <= 7) {
					useResult = game.curStage.playerSprite.useBuff(selectedBuffIndex);
					// Result 2 steps the cursor up one. Result 0 shows the no-need popup. Result 3
					// shows the soul-grass popup. Other results change nothing here.
					if (useResult == 2) {
						if (skillCursor != 0) {
							skillCursor--;
						}
					} else if (useResult == 0) {
						if (!noNeedMsg) {
							noNeedMsg = true;
							return;
						}
					} else if (useResult == 3) {
						soulGrassMsg = true;
						return;
					}
				} else if (skillCount > 7) {
					useResult = game.curStage.playerSprite.useBuff(selectedBuffIndex);
					if (useResult == 2) {
						// In the long layout, result 2 moves cursor and scroll together, so the
						// highlighted row stays put. This happens only while the window is
						// scrolled.
						if (skillCursor != 0 && skillScroll > 0) {
							skillCursor--;
							skillScroll--;
						}
					} else if (useResult == 0) {
						if (!noNeedMsg) {
							noNeedMsg = true;
							return;
						}
					} else if (useResult == 3) {
						soulGrassMsg = true;
						return;
					}
				}
			} else {
				if ((keyState & 0x2000) != 0) {
					noNeedMsg = false;
					soulGrassMsg = false;
					goBack();
				} else if ((keyState & 2) != 0 || (keyState & 0x100000) != 0) {
					if (skillCount > 7) {
						if (skillCursor > 0 && skillRow > 0) {
							skillRow--;
							skillCursor--;
						} else if (skillCursor > 0 && skillRow == 0) {
							skillCursor--;
							skillScroll--;
						}
					} else if (skillCount <= 7) {
						// A short list wraps: up from 0 goes to the last item, and down from the
						// last item goes to 0. For 4 items, cursor 3 goes down to 0.
						skillCursor = (skillCursor > 0) ? skillCursor - 1 : skillCount - 1;
					}
					if (noNeedMsg) {
						noNeedMsg = false;
					}
					if (soulGrassMsg) {
						soulGrassMsg = false;
						return;
					}
				} else if ((keyState & 0x40) != 0 || (keyState & 0x4000000) != 0) {
					if (skillCount > 7) {
						// Row 6 is the last of the seven visible rows. Past it, down scrolls
						// instead of moving the highlight, and the cursor stops at the last item.
						if (skillCursor < skillCount - 1 && skillRow < 6) {
							skillRow++;
							skillCursor++;
						} else if (skillCursor < skillCount - 1 && skillRow == 6) {
							skillCursor++;
							skillScroll++;
						}
					} else if (skillCount <= 7 && skillCount > 0) {
						skillCursor = (skillCursor + 1) % skillCount;
					}
					if (noNeedMsg) {
						noNeedMsg = false;
					}
					if (soulGrassMsg) {
						soulGrassMsg = false;
						return;
					}
				} else if ((keyState & 4) != 0 || (keyState & 0x400000) != 0) {
					page = 1;
					if (noNeedMsg) {
						noNeedMsg = false;
					}
					if (soulGrassMsg) {
						soulGrassMsg = false;
						return;
					}
				} else if ((keyState & 0x20) != 0 || (keyState & 0x1000000) != 0) {
					page = 3;
					if (noNeedMsg) {
						noNeedMsg = false;
					}
					if (soulGrassMsg) {
						soulGrassMsg = false;
						return;
					}
				}
			}
		} else if (page == 3) {
			if ((keyState & 0x4000) != 0) {
				if (game.curStage.playerSprite.effects.size() <= 0) {
					return;
				}
				// Confirm toggles the highlighted entry. Switching one on first clears every entry
				// in its group, types up to 6 or types 7 and up, so each group keeps at most one
				// active entry. With active types 2 and 9, enabling type 5 clears type 2 and
				// leaves type 9.
				if (talentCount > 5) {
					int realIndex = talentRow + talentScroll;
					selectedEquipment = (Equipment) game.curStage.playerSprite.effects.elementAt(realIndex);
					if (selectedEquipment.value == 0) {
						if (selectedEquipment.type <= 6) {
							int t1 = talentCount;
							for (int i = 0; i < t1; i++)
								if (((Equipment) game.curStage.playerSprite.effects.elementAt(i)).type <= 6) {
									((Equipment) game.curStage.playerSprite.effects.elementAt(i)).value = 0;
								}
						} else if (selectedEquipment.type >= 7) {
							int t1 = talentCount;
							for (int i = 0; i < t1; i++)
								if (((Equipment) game.curStage.playerSprite.effects.elementAt(i)).type >= 7) {
									((Equipment) game.curStage.playerSprite.effects.elementAt(i)).value = 0;
								}
						}
						((Equipment) game.curStage.playerSprite.effects.elementAt(realIndex)).value = 1;
						((Equipment) game.curStage.playerSprite.effects.elementAt(realIndex)).value = 1;
					} else if (selectedEquipment.value == 1) {
						((Equipment) game.curStage.playerSprite.effects.elementAt(realIndex)).value = 0;
					}
				} else if (talentCount <= 5) {
					// Same toggle for a short list, where talentCursor is both the row and the
					// index.
					selectedEquipment = (Equipment) game.curStage.playerSprite.effects.elementAt(talentCursor);
					if (selectedEquipment.value == 0) {
						if (selectedEquipment.type <= 6) {
							int t1 = talentCount;
							for (int i = 0; i < t1; i++)
								if (((Equipment) game.curStage.playerSprite.effects.elementAt(i)).type <= 6) {
									((Equipment) game.curStage.playerSprite.effects.elementAt(i)).value = 0;
								}
						} else if (selectedEquipment.type >= 7) {
							int t1 = talentCount;
							for (int i = 0; i < t1; i++)
								if (((Equipment) game.curStage.playerSprite.effects.elementAt(i)).type >= 7) {
									((Equipment) game.curStage.playerSprite.effects.elementAt(i)).value = 0;
								}
						}
						((Equipment) game.curStage.playerSprite.effects.elementAt(talentCursor)).value = 1;
						((Equipment) game.curStage.playerSprite.effects.elementAt(talentCursor)).value = 1;
					} else if (selectedEquipment.value == 1) {
						((Equipment) game.curStage.playerSprite.effects.elementAt(talentCursor)).value = 0;
					}
				}
			} else if ((keyState & 0x2000) != 0) {
				goBack();
				return;
			} else if ((keyState & 2) != 0 || (keyState & 0x100000) != 0) {
				// The long list scrolls at row 0 and stops at the top. The short list wraps like
				// page 2.
				if (talentCount > 5) {
					if (talentCursor > 0 && talentRow > 0) {
						talentRow--;
						talentCursor--;
						return;
					} else if (talentCursor > 0 && talentRow == 0) {
						talentCursor--;
						talentScroll--;
						return;
					}
				} else if (talentCount <= 5) {
					talentCursor = (talentCursor > 0) ? talentCursor - 1 : talentCount - 1;
					return;
				}
			} else if ((keyState & 0x40) != 0 || (keyState & 0x4000000) != 0) {
				if (talentCount > 5) {
					// Row 4 is the last of the five visible rows.
					if (talentCursor < talentCount - 1 && talentRow < 4) {
						talentRow++;
						talentCursor++;
						return;
					} else if (talentCursor < talentCount - 1 && talentRow == 4) {
						talentCursor++;
						talentScroll++;
						return;
					}
				} else if (talentCount <= 5 && talentCount > 0) {
					talentCursor = (talentCursor + 1) % talentCount;
					return;
				}
			} else if ((keyState & 4) != 0 || (keyState & 0x400000) != 0) {
				page = 2;
				return;
			} else if ((keyState & 0x20) != 0 || (keyState & 0x1000000) != 0) {
				page = 4;
				return;
			}
		} else if (page == 4) {
			// Confirm has no action on this page.
			if ((keyState & 0x4000) != 0) {
			} else if ((keyState & 0x2000) != 0) {
				goBack();
				return;
			} else if ((keyState & 2) != 0 || (keyState & 0x100000) != 0) {
				// Up wraps to the last row and down wraps to 0, both bounded by waterCount.
				waterCursor = (waterCursor > 0) ? waterCursor - 1 : waterCount - 1;
				return;
			} else if ((keyState & 0x40) != 0 || (keyState & 0x4000000) != 0) {
				if (waterCount > 0) {
					waterCursor = (waterCursor + 1) % waterCount;
					return;
				}
			} else if ((keyState & 4) != 0 || (keyState & 0x400000) != 0) {
				page = 3;
				return;
			} else if ((keyState & 0x20) != 0 || (keyState & 0x1000000) != 0) {
				page = 5;
				return;
			}
		} else if (page == 5) {
			// Confirm has no action on page 5.
			if ((keyState & 0x4000) != 0) {
			} else if ((keyState & 0x2000) != 0) {
				goBack();
				return;
			} else if ((keyState & 2) != 0 || (keyState & 0x100000) != 0) {
				// With shopCount 2, up and down both alternate shopCursor between 0 and 1. With 1,
				// the cursor stays at 0.
				shopCursor = (shopCursor > 0) ? shopCursor - 1 : shopCount - 1;
				return;
			} else if ((keyState & 0x40) != 0 || (keyState & 0x4000000) != 0) {
				shopCursor = (shopCursor + 1) % shopCount;
				return;
			} else if ((keyState & 4) != 0 || (keyState & 0x400000) != 0) {
				page = 4;
				return;
			} else if ((keyState & 0x20) != 0 || (keyState & 0x1000000) != 0) {
				page = 1;
				return;
			}
		}
	}

	/**
	 * menuMode 3 returns to state 3 and reloads the battle images after the menu is released. menuMode 1
	 * returns to state 1. With any other mode, back leaves the menu open.
	 */
	private void goBack() {
		if (menuMode == 3) {
			// Resetting the mode to 0 means a later back press, before the caller sets a mode
			// again, leaves the menu open.
			menuMode = 0;
			GameMidlet.s_state = 3;
			release();
			// Runs after release(), so the menu's images are dropped before the battle images
			// load.
			game.fightCanvas.loadBaseImages();
		} else if (menuMode == 1) {
			menuMode = 0;
			GameMidlet.s_state = 1;
			release();
		}
	}

	/**
	 * Draws the wolf view of page 5. In the one-entry layout it lists only the wolf. In the
	 * two-entry layout it lists the wolf and then the tiger, and the highlight follows shopCursor.
	 */
	private void drawWolfEntry(Graphics g) {
		g.setColor(0x996633);
		g.fillRect(3, 50 + shopCursor * 20, GameScreen.screenWidth - 6, 20);
		if (blink) {
			game.menuIconSheet.drawTile(g, 0, 3, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 167, 55 + shopCursor * 20);
		} else {
			game.menuIconSheet.drawTile(g, 0, 8, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 162, 55 + shopCursor * 20);
		}
		g.setColor(0xFFFFFF);
		// Attack and defense come from calcAttack and calcDefense of the first wolf and tiger in
		// fightCanvas, not from beastStats.
		if (shopCount == 1) {
			g.drawString(game.fightCanvas.wolves[0].label, 20, 51, 0);
			g.drawString(new Integer(game.fightCanvas.wolves[0].calcAttack()).toString(), 85, 51,
					0);
			g.drawString(new Integer(game.fightCanvas.wolves[0].calcDefense()).toString(), 120, 51,
					0);
		} else if (shopCount == 2) {
			g.drawString(game.fightCanvas.wolves[0].label, 20, 51, 0);
			g.drawString(new Integer(game.fightCanvas.wolves[0].calcAttack()).toString(), 85, 51,
					0);
			g.drawString(new Integer(game.fightCanvas.wolves[0].calcDefense()).toString(), 120, 51,
					0);
			g.drawString(game.fightCanvas.tigers[0].label, 20, 69, 0);
			g.drawString(new Integer(game.fightCanvas.tigers[0].calcAttack()).toString(), 85, 69,
					0);
			g.drawString(new Integer(game.fightCanvas.tigers[0].calcDefense()).toString(), 120, 69,
					0);
		}
		// Frames 1 and 2 of the body alternate with blink, and the attack tile alternates both its
		// frame and its position.
		if (blink) {
			game.fightCanvas.wolfSprite.drawTile(g, 1, 20, 80 + 50);
			game.fightCanvas.wolfAttackSprite.drawTile(g, 0, 60 + 20, 80 + 20);
		} else {
			game.fightCanvas.wolfSprite.drawTile(g, 2, 20, 80 + 50);
			game.fightCanvas.wolfAttackSprite.drawTile(g, 1, 48 + 30, 80 + 40);
		}
	}

	/**
	 * Draws the tiger view of page 5. Its two-entry layout uses the same wolf-then-tiger row order
	 * as drawWolfEntry, so the list keeps its order whichever picture is showing.
	 */
	private void drawTigerEntry(Graphics g) {
		g.setColor(0x996633);
		g.fillRect(3, 50 + shopCursor * 20, GameScreen.screenWidth - 6, 20);
		if (blink) {
			game.menuIconSheet.drawTile(g, 0, 3, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 167, 55 + shopCursor * 20);
		} else {
			game.menuIconSheet.drawTile(g, 0, 8, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 162, 55 + shopCursor * 20);
		}
		g.setColor(0xFFFFFF);
		if (shopCount == 1) {
			g.drawString(game.fightCanvas.tigers[0].label, 20, 51, 0);
			g.drawString(new Integer(game.fightCanvas.tigers[0].calcAttack()).toString(), 85, 51,
					0);
			g.drawString(new Integer(game.fightCanvas.tigers[0].calcDefense()).toString(), 120, 51,
					0);
		} else {
			g.drawString(game.fightCanvas.wolves[0].label, 20, 51, 0);
			g.drawString(new Integer(game.fightCanvas.wolves[0].calcAttack()).toString(), 85, 51,
					0);
			g.drawString(new Integer(game.fightCanvas.wolves[0].calcDefense()).toString(), 120, 51,
					0);
			g.drawString(game.fightCanvas.tigers[0].label, 20, 69, 0);
			g.drawString(new Integer(game.fightCanvas.tigers[0].calcAttack()).toString(), 85, 69,
					0);
			g.drawString(new Integer(game.fightCanvas.tigers[0].calcDefense()).toString(), 120, 69,
					0);
		}
		// The attack tile alternates frames 0 and 1 and moves between x 90 and 120 on the same
		// row.
		if (blink) {
			game.fightCanvas.tigerSprite.drawTile(g, 1, 20, 80 + 50);
			game.fightCanvas.tigerAttackSprite.drawTile(g, 0, 90, 120);
		} else {
			game.fightCanvas.tigerSprite.drawTile(g, 2, 20, 80 + 50);
			game.fightCanvas.tigerAttackSprite.drawTile(g, 1, 120, 120);
		}
	}

	/**
	 * Stage 10 view: reads fixed row 2 of beastNames and beastStats, and draws the sprites from
	 * fightCanvas.
	 */
	private void drawBeastRowC(Graphics g) {
		g.setColor(0x996633);
		g.fillRect(3, 50 + shopCursor * 20, GameScreen.screenWidth - 6, 20);
		if (blink) {
			game.menuIconSheet.drawTile(g, 0, 3, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 167, 55 + shopCursor * 20);
		} else {
			game.menuIconSheet.drawTile(g, 0, 8, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 162, 55 + shopCursor * 20);
		}
		g.setColor(0xFFFFFF);
		g.drawString(beastNames[2], 20, 51, 0);
		g.drawString(new Integer(beastStats[2][0]).toString(), 85, 51, 0);
		g.drawString(new Integer(beastStats[2][1]).toString(), 120, 51, 0);
		if (blink) {
			game.fightCanvas.houSprite.drawTile(g, 1, 20, 80 + 50);
			game.fightCanvas.houAttackSprite.drawTile(g, 0, 60 + 20, 80 + 20);
		} else {
			game.fightCanvas.houSprite.drawTile(g, 2, 20, 80 + 50);
			game.fightCanvas.houAttackSprite.drawTile(g, 1, 48 + 30, 80 + 40);
		}
	}

	/**
	 * Stage 11 view: fixed row 3. It draws two alternating whole images, not tile frames, beside
	 * the attack tile.
	 */
	private void drawBeastRowD(Graphics g) {
		g.setColor(0x996633);
		g.fillRect(3, 50 + shopCursor * 20, GameScreen.screenWidth - 6, 20);
		if (blink) {
			game.menuIconSheet.drawTile(g, 0, 3, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 167, 55 + shopCursor * 20);
		} else {
			game.menuIconSheet.drawTile(g, 0, 8, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 162, 55 + shopCursor * 20);
		}
		g.setColor(0xFFFFFF);
		g.drawString(beastNames[3], 20, 51, 0);
		g.drawString(new Integer(beastStats[3][0]).toString(), 85, 51, 0);
		g.drawString(new Integer(beastStats[3][1]).toString(), 120, 51, 0);
		if (blink) {
			g.drawImage(game.fightCanvas.moshou1Image, 2, 120, 0);
			game.fightCanvas.attack1Sprite.drawTile(g, 0, 60 + 20, 80 + 60);
		} else {
			g.drawImage(game.fightCanvas.moshou12Image, 2, 120, 0);
			game.fightCanvas.attack1Sprite.drawTile(g, 1, 120, 120);
		}
	}

	/**
	 * Stage 12 view: fixed row 4, with alternating images placed at y 100.
	 */
	private void drawBeastRowE(Graphics g) {
		g.setColor(0x996633);
		g.fillRect(3, 50 + shopCursor * 20, GameScreen.screenWidth - 6, 20);
		if (blink) {
			game.menuIconSheet.drawTile(g, 0, 3, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 167, 55 + shopCursor * 20);
		} else {
			game.menuIconSheet.drawTile(g, 0, 8, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 162, 55 + shopCursor * 20);
		}
		g.setColor(0xFFFFFF);
		g.drawString(beastNames[4], 20, 51, 0);
		g.drawString(new Integer(beastStats[4][0]).toString(), 85, 51, 0);
		g.drawString(new Integer(beastStats[4][1]).toString(), 120, 51, 0);
		if (blink) {
			g.drawImage(game.fightCanvas.moshou2Image, 2, 100, 0);
			game.fightCanvas.attack2Sprite.drawTile(g, 0, 60 + 20, 80 + 30);
		} else {
			g.drawImage(game.fightCanvas.moshou22Image, 2, 100, 0);
			game.fightCanvas.attack2Sprite.drawTile(g, 1, 110, 110);
		}
	}

	/**
	 * Stage 13 view: fixed row 5, with alternating images at x 20, y 110.
	 */
	private void drawBeastRowF(Graphics g) {
		g.setColor(0x996633);
		g.fillRect(3, 50 + shopCursor * 20, GameScreen.screenWidth - 6, 20);
		if (blink) {
			game.menuIconSheet.drawTile(g, 0, 3, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 167, 55 + shopCursor * 20);
		} else {
			game.menuIconSheet.drawTile(g, 0, 8, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 162, 55 + shopCursor * 20);
		}
		g.setColor(0xFFFFFF);
		g.drawString(beastNames[5], 20, 51, 0);
		g.drawString(new Integer(beastStats[5][0]).toString(), 85, 51, 0);
		g.drawString(new Integer(beastStats[5][1]).toString(), 120, 51, 0);
		if (blink) {
			g.drawImage(game.fightCanvas.moshou3Image, 20, 110, 0);
			game.fightCanvas.attack3Sprite.drawTile(g, 0, 60 + 20, 80 + 20);
		} else {
			g.drawImage(game.fightCanvas.moshou32Image, 20, 110, 0);
			game.fightCanvas.attack3Sprite.drawTile(g, 1, 50, 140);
		}
	}

	/**
	 * Stage 14 view: fixed row 6. It draws tile 1 of the attack sprite on the blink frame and tile
	 * 0 otherwise, the reverse of the other views.
	 */
	private void drawBeastRowG(Graphics g) {
		g.setColor(0x996633);
		g.fillRect(3, 50 + shopCursor * 20, GameScreen.screenWidth - 6, 20);
		if (blink) {
			game.menuIconSheet.drawTile(g, 0, 3, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 167, 55 + shopCursor * 20);
		} else {
			game.menuIconSheet.drawTile(g, 0, 8, 55 + shopCursor * 20);
			game.menuIconSheet.drawTile(g, 1, 162, 55 + shopCursor * 20);
		}
		g.setColor(0xFFFFFF);
		g.drawString(beastNames[6], 20, 51, 0);
		g.drawString(new Integer(beastStats[6][0]).toString(), 85, 51, 0);
		g.drawString(new Integer(beastStats[6][1]).toString(), 120, 51, 0);
		if (blink) {
			g.drawImage(game.fightCanvas.moshou4Image, 20, 120, 0);
			game.fightCanvas.attack4Sprite.drawTile(g, 1, 60 + 50, 80 + 40);
		} else {
			g.drawImage(game.fightCanvas.moshou42Image, 20, 120, 0);
			game.fightCanvas.attack4Sprite.drawTile(g, 0, 48 - 46, 80 - 25);
		}
	}
}
