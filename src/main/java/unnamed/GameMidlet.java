/*
 * Runs the map part of the game and hands keys and painting to one sub-screen at a time, chosen by
 * s_state. startNewGame or loadSavedGame builds a Stage, loads a map with loadMap and starts
 * repeating timers whose ids onEvent dispatches on; event 20 keeps stepping while a direction is
 * held. A step moves either the player within the view or the scroll offsets s_xOffset and
 * s_yOffset, is tested with the stage's placement check, and may start a battle. doEvent then
 * reacts to the stage sprite the player touches by showing text, setting story flags or switching
 * maps. startSave writes and loadSavedGame reads one record whose field order both must share, and
 * enterTitle stops the timers and drops the stage and images.
 */
package unnamed;

import game.DXMIDlet;

import java.io.IOException;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMidlet extends GameScreen {
	/**
	 * Which screen gets keys and paints: 1 map walking, 2 settings menu over the map, 3 battle, 4
	 * character menu, 5 text box over the map, 6 intro, 7 loading, 0 at start and after
	 * enterTitle. It is separate from the superclass state that setState and hideNotify use.
	 */
	public static int  s_state = 0;
	/**
	 * para0, para1, para2 and selectFrame feed loadMapPattern in drawWorld: the first two are the
	 * starting table indexes and the last two are negated into pixel shifts. updateMapPosition
	 * refreshes all four from the map's cellCoords before each draw; where doEvent sets them by
	 * hand, para0 and para1 equal s_xOffset / 22 and s_yOffset / 22, e.g. offsets 440 and 44 go
	 * with 20 and 2.
	 */
	public int para0;
	public int para1;
	public int para2;
	/**
	 * Scroll offsets of the view in map pixels. The move methods keep the player's map position as
	 * offset plus its place in the view (row, col), so a step changes one or the other.
	 */
	public static int s_xOffset;
	public static int s_yOffset;
	public int selectFrame;
	/**
	 * When set, paintScene draws two boxRect tiles in the bottom corners of the map view. Set by
	 * event 14 and loadSavedGame, cleared by reset.
	 */
	public boolean init;
	/**
	 * True after a key release, false after a press; event 16 reads it 100 ms after a turn to tell
	 * whether the key is still held.
	 */
	public boolean selectFlag;
	/**
	 * Gates the walking and menu keys in onKeyPress. Cleared for the intro, set by event 14, and
	 * restored from flag 13 of a save.
	 */
	public boolean controlsEnabled;
	/**
	 * Four values from the map's cellCoords, copied into para0, para1, para2 and selectFrame by
	 * updateMapPosition.
	 */
	public int[] mapInfo;
	/**
	 * While set, drawWorld draws a still frame at (32, 90) in place of the player sprite, and
	 * neither the key path nor event 20 calls doEvent.
	 */
	public boolean store;
	/**
	 * False from reset or loadSavedGame until the first key press; doEvent runs only when it is
	 * set.
	 */
	public boolean canOperate;
	/**
	 * Direction event 20 keeps stepping in every 25 ms: 1 left, 2 right, 3 up, 4 down, 0 stopped.
	 * Cleared by key release, loadMap and stopWalking.
	 */
	public int cursorRet;
	/**
	 * Name of the save record passed to SaveManager. The strings after it are replaced by sections
	 * of the loaded record in loadSavedGame.
	 */
	public String recordName = "hscs";
	/**
	 * After loadSavedGame or startSave this holds the whole record text.
	 */
	public String recordData = "record";
	public String positionData = "weizhi";
	public String s_characterData = "yuwen";
	public String itemData = "wupin";
	public String equipData = "zhuangbei";
	public String skillData = "mofa";
	public String flagsData = "qingjie";
	/**
	 * Built by startSave and set to null when it ends, so each save starts from an empty buffer.
	 */
	public StringBuffer s_stringBuf;
	/**
	 * Facing direction, with the same codes as cursorRet. onKeyPress compares it with the pressed
	 * direction to tell a turn from a step.
	 */
	public int dir;
	/**
	 * Cleared whenever doEvent finds no overlap. While it is set, touching a sprite gives
	 * selectRet 1 rather than the push-back and text.
	 */
	public boolean bMap;
	/**
	 * Player position inside the view: row is posX - s_xOffset and col is posY - s_yOffset,
	 * recomputed at the start of each move and in adjustPosition.
	 */
	public int row;
	public int col;
	/**
	 * Step size in pixels, set per stage by updateStepSize.
	 */
	public int index;
	/**
	 * Direction of the step that ran into a sprite. The move methods refuse to step in this
	 * direction, so the player can only turn away; doEvent resets it to 0 once nothing is touched,
	 * and adjustPosition steps back against it.
	 */
	public int paraDir;
	/**
	 * Movement gate set by doEvent and loadMap: 0 right after a collision (no steps and no
	 * doEvent), 1 while bMap is set, 2 when free. Event 10 animates the player only at 2.
	 */
	public int selectRet;
	/**
	 * Map tile sheets, loaded on first draw by loadMapPattern and released by releaseMapImages and
	 * enterTitle; which one a stage uses is fixed in loadMapPattern.
	 */
	public Image mmenuImage1;
	public Image mmenuImage2;
	public Image mmenuImage3;
	public Image mmenuImage4;
	public Image smallFont;
	public Image largeFont;
	public Image menuIconImage;
	public Image menuIconImage2;
	public Image menuImage1;
	public Image menuImage2;
	public Image menuButtonImage;
	public TileSet mmenuSheet1;
	public TileSet mmenuSheet2;
	public TileSet mmenuSheet3;
	public TileSet mmenuSheet4;
	public TileSet itemCoins;
	public TileSet menuIconSheet;
	public TileSet menuIconSheet2;
	public TileSet menuChoice;
	public TileSet buttonFrames;
	/**
	 * Bottom-corner box tiles, cut 10 by 1 from cotemenu.png in loadMiscImages.
	 */
	public TileSet boxRect;
	/**
	 * Step sizes in pixels per move: updateStepSize gives SMALL_PAL (5) to stages 10, 30, 40, 50,
	 * 80 and 90, and BIG_PAL (6) to 20, 70 and 100 to 140.
	 */
	public static int SMALL_PAL = 5;
	public static int BIG_PAL = 6;
	/**
	 * Built on the first paintEnding and set to null by onSelect, so the next ending builds a
	 * fresh panel.
	 */
	public EndingTextPanel endingPanel;
	/**
	 * Made on demand by hasSave, loadSavedGame and startSave, and set to null after each use.
	 */
	public SaveManager rsHandler;
	/**
	 * Current map: stage id, player and stage sprites, story flags and the map info with its
	 * placement test. Replaced by startNewGame and loadSavedGame, set to null by enterTitle.
	 */
	public Stage curStage;
	public SettingsMenu mmenu;
	public CharacterMenu menu;
	public BattleScreen fightCanvas;
	public PagedTextBox textBox;
	public IntroScene introScene;
	public LoadingScreen loading;
	/**
	 * Shown by EndingTextPanel; its last line tells the player how to return to the main menu,
	 * which onSelect handles.
	 */
	public String endingText = "经过宇文术学的奋力搏斗，终于打败了东南西北四个山上的上古魔兽。宇文成了村子里面的英雄，村子又恢复了往日的平静。\n\n恭喜您玩完整个游戏！\n\n按确定或5键返回主菜单";

	public GameMidlet(DXMIDlet dlet) {
		super(dlet);
	}

	/**
	 * Builds each sub-screen once, passing this game object to it; loadMiscImages runs first so
	 * the shared icon sheets exist.
	 */
	public final void onInit() {
		this.loadMiscImages();
		this.mmenu = new SettingsMenu(this);
		this.menu = new CharacterMenu(this);
		this.fightCanvas = new BattleScreen(this);
		this.textBox = new PagedTextBox(this);
		this.introScene = new IntroScene(this);
		this.loading = new LoadingScreen(this);
	}

	/**
	 * Timer callback; eventId is the id given to startTimer or startOneShotTimer. startNewGame and
	 * loadSavedGame start 10 (80), 11 (50), 15 (2000), 20 (25) and 12 (50). Event 13 starts 14 with
	 * 1000, and turning to a new direction starts 16 with 100.
	 */
	public final void onEvent(int eventId) {
		// Event 10, every 80 ms: advances the walking animation only while selectRet is 2, so the
		// sprite stops animating after a collision.
		if (eventId == 10) {
			if (this.curStage.playerSprite != null && this.selectRet == 2) {
				this.curStage.playerSprite.nextFrame();
			}
		} else if (eventId != 11) {
			// Event 12, once 50 ms after start: on stage 0 only, shows the opening narration with
			// the text box moved down to y 72.
			if (eventId == 12) {
				if (this.curStage.stage == 0) {
					this.showDialog("这是昆仑山脚下的一个村子。宇文术学他爹过世很早。他从小跟娘亲相依为命。宇文家里开一个小酒店，但是他从小喜欢武艺，不喜欢当酒店的小帮手……");
					this.textBox.setOrigin(0, 72);
					this.textBox.open();
				}
			} else {
				if (eventId == 13) {
					// Leaves the intro for the village (stage 10). store draws the still player
					// frame and blocks doEvent, and clearing controlsEnabled keeps the walking keys off
					// until event 14.
					this.s_state = 1;
					this.loadMap(10);
					this.store = true;
					this.controlsEnabled = false;
					this.startOneShotTimer(null, 14, 1000);
					return;
				}
				// Event 14, one second after event 13: on stage 10 shows the opening conversation,
				// restores the text box origin that event 12 moved, turns the keys back on and
				// sets init so the corner boxes appear; store stays set.
				if (eventId == 14) {
					if (this.curStage.stage == 10) {
						this.showDialogs(new String[]{DialogueScript.mainLines[0], DialogueScript.mainLines[1], DialogueScript.lineSetA[0], DialogueScript.mainLines[2], DialogueScript.lineSetA[1], DialogueScript.mainLines[3]});
						this.textBox.resetOrigin();
						this.store = true;
						this.controlsEnabled = true;
						this.init = true;
						return;
					}
				} else if (eventId == 15) {
					// Event 15, every 2 s: once all four flags that also turn off the fixed fights
					// of stages 110, 120, 130 and 140 in triggerEncounter are set, sets the
					// superclass state to 5 and stops timer 15.
					if (this.curStage.isEventTriggered && this.curStage.isCutsceneShown && this.curStage.isSpeaking && this.curStage.isCameraLocked) {
						this.setState(5);
						this.stopTimer((Sprite) null, 15);
						return;
					}
				} else if (eventId == 20) {
					// Event 20, every 25 ms: repeats a step in the held direction, giving
					// continuous walking; e.g. on stage 20 with a step of 6 that is up to 40 steps
					// or 240 pixels a second.
					if (this.s_state == 1) {
						switch (this.cursorRet) {
							case 1:
								this.moveLeft();
								break;
							case 2:
								this.moveRight();
								break;
							case 3:
								this.moveUp();
								break;
							case 4:
								this.moveDown();
						}
					}

					// Same check a key-driven step makes, so held walking also reaches doors and
					// talks.
					if (this.selectRet != 0 && !this.store && this.canOperate) {
						this.doEvent();
						return;
					}
				} else if (eventId == 16) {
					// Event 16, 100 ms after a turn: if no key was released since the press,
					// walking starts in the new facing; otherwise it stays stopped.
					if (!this.selectFlag) {
						this.cursorRet = this.dir;
						return;
					}

					this.cursorRet = 0;
				}
			}
		}

	}

	public final void onKeyPress(int keyCode) {
		// Clearing selectFlag lets a pending event 16 see the key as held.
		this.selectFlag = false;
		// Walking and the two menu keys work only on the map with controlsEnabled set.
		if (this.s_state == 1 && this.controlsEnabled) {
		// -21 opens the character menu after dropping the map tile sheets, which loadMapPattern
		// reloads when the map is drawn again. -22 opens the settings menu, which paintScene draws
		// over the map.
		if (keyCode == -21) { 
			this.s_state = 4;
			this.menu.menuMode = 1;
			this.releaseMapImages();
			this.menu.show();
		}
            else if (keyCode == -22) { 
			this.s_state = 2;
			this.mmenu.show();
		}
		
			else if ((this.keyState & 2) != 0 || (this.keyState & 1048576) != 0) { //上
				// Animation frames per direction: up 9 to 11, down 0 to 2, left 3 to 5, right 6 to
				// 8; the move methods set the same sets.
				this.curStage.playerSprite.frames = new int[] { 9, 10, 11 };
				this.curStage.playerSprite.frameCount = 3;
				if (this.dir != 3) {
					this.curStage.playerSprite.frameIndex = 0;
					this.dir = 3;
					this.startOneShotTimer(null, 16, 100);
				} else {
					this.curStage.playerSprite.frameIndex = 1;
					this.moveUp();
					// The step may land on a sprite; doEvent then pushes the player back and
					// reacts.
					if (this.selectRet != 0 && !this.store && this.canOperate) {
						this.doEvent();
					}
					this.cursorRet = 3;
				}
			} else if ((this.keyState & 64) != 0 || (this.keyState & 67108864) != 0) { //下
				this.curStage.playerSprite.frames = new int[] { 0, 1, 2 };
				this.curStage.playerSprite.frameCount = 3;
				if (this.dir != 4) {
					this.curStage.playerSprite.frameIndex = 0;
					this.dir = 4;
					this.startOneShotTimer(null, 16, 100);
				} else {
					this.curStage.playerSprite.frameIndex = 1;
					this.moveDown();
					if (this.selectRet != 0 && !this.store && this.canOperate) {
						this.doEvent();
					}
					this.cursorRet = 4;
				}
			} else if ((this.keyState & 4) != 0 || (this.keyState & 4194304) != 0) { //左
				this.curStage.playerSprite.frames = new int[] { 3, 4, 5 };
				this.curStage.playerSprite.frameCount = 3;
				if (this.dir != 1) {
					this.curStage.playerSprite.frameIndex = 0;
					this.dir = 1;
					this.startOneShotTimer(null, 16, 100);
				} else {
					this.curStage.playerSprite.frameIndex = 1;
					this.moveLeft();
					if (this.selectRet != 0 && !this.store && this.canOperate) {
						this.doEvent();
					}
					this.cursorRet = 1;
				}
			} else if ((this.keyState & 32) != 0 || (this.keyState & 16777216) != 0) { //右
				this.curStage.playerSprite.frames = new int[] { 6, 7, 8 };
				this.curStage.playerSprite.frameCount = 3;
				if (this.dir != 2) {
					this.curStage.playerSprite.frameIndex = 0;
					this.dir = 2;
					this.startOneShotTimer(null, 16, 100);
				} else {
					this.curStage.playerSprite.frameIndex = 1;
					this.moveRight();
					if (this.selectRet != 0 && !this.store && this.canOperate) {
						this.doEvent();
					}
					this.cursorRet = 2;
				}
			} 
		} else if (this.s_state == 2) {
			this.mmenu.handleKey(keyCode);
		} else if (this.s_state == 3) {
			this.fightCanvas.handleKey(keyCode);
		} else if (this.s_state == 4) {
			this.menu.handleKey(keyCode);
		} else if (this.s_state == 5) {
			this.textBox.handleKey(keyCode);
		} else if (this.s_state == 6) {
			this.introScene.handleInput(keyCode);
		}

		// Any key press enables doEvent. reset and loadSavedGame clear canOperate, so nothing triggers
		// before the first key.
		this.canOperate = true;
	}

	public final void onKeyRelease(int keyCode) {
		// Setting selectFlag tells a pending event 16 the key is no longer held, so a turn does
		// not become walking.
		this.selectFlag = true;
		if (this.s_state == 1) {
			// The walking keys 2, 4, 6 and 8 may carry no game action on the phone, so their
			// release stops walking as the arrows do.
			if (keyCode == KEY_NUM2 || keyCode == KEY_NUM4 || keyCode == KEY_NUM6 || keyCode == KEY_NUM8) {
				keyCode = this.getKeyCode(UP);
			}
			// Releasing any direction stops stepping and freezes the animation on one frame.
			switch (this.getGameAction(keyCode)) {
				case UP:
					this.cursorRet = 0;
					this.curStage.playerSprite.frameCount = 1;
					return;
				case LEFT:
					this.cursorRet = 0;
					this.curStage.playerSprite.frameCount = 1;
					return;
				case RIGHT:
					this.cursorRet = 0;
					this.curStage.playerSprite.frameCount = 1;
					return;
				case DOWN:
					this.cursorRet = 0;
					this.curStage.playerSprite.frameCount = 1;
			}
		}

	}

	public final void onSelect() {
		// Acts only when one of two keyState bits is set: drops the ending panel, runs enterTitle,
		// resets the title selection to 0 and sets the superclass state to 3.
		if ((this.keyState & 256) != 0 || (this.keyState & 8388608) != 0) {
			this.endingPanel = null;
			this.enterTitle();
			TitleMenuScreen.selected = 0;
			this.setState(3);
		}
	}

	public final void paintScene(Graphics graphics, int tick) {
		// The map view draws nothing while on stage 0. States 2 and 5 draw the world and then
		// their overlay on it, while 3, 4, 6 and 7 draw only their own screen.
		if (this.s_state == 1) {
			if (this.curStage.stage == 0) {
				return;
			}

			this.drawWorld(graphics, tick);
			if (this.init) {
				// Corner boxes: tile 0 at the bottom left and tile 4 at the bottom right, 10
				// pixels above the bottom edge.
				this.boxRect.drawTile(graphics, 0, 2, GameScreen.screenHeight - 10);
				this.boxRect.drawTile(graphics, 4, GameScreen.screenWidth - 12, GameScreen.screenHeight - 10);
			}
		} else {
			if (this.s_state == 2) {
				this.drawWorld(graphics, tick);
				this.mmenu.draw(graphics, tick);
				return;
			}

			if (this.s_state == 4) {
				this.menu.draw(graphics, tick);
				return;
			}

			if (this.s_state == 3) {
				this.fightCanvas.draw(graphics, tick);
				return;
			}

			if (this.s_state == 5) {
				this.drawWorld(graphics, tick);
				this.textBox.draw(graphics, tick);
				return;
			}

			if (this.s_state == 6) {
				this.introScene.draw(graphics, tick);
				return;
			}

			if (this.s_state == 7) {
				this.loading.draw(graphics, tick);
			}
		}

	}

	public final void paintEnding(Graphics graphics, int tick) {
		// The panel is built on the first paint and reused until onSelect drops it.
		if (this.endingPanel == null) {
			this.endingPanel = new EndingTextPanel(this);
		}

		this.endingPanel.draw(graphics, tick);
	}

	/**
	 * Starts a fresh game on stage 0. The Stage is built before loadMap, reset and the timers,
	 * each of which reads or writes curStage.
	 */
	public final void startNewGame() {
		this.loadMiscImages();
		this.s_state = 1;
		this.curStage = new Stage(0);
		this.loadMap(0);
		// On the first game only, moves the map info to the loaded offsets and takes its
		// cellCoords; later games keep the old array until updateMapPosition refreshes it on the
		// next draw.
		if (this.mapInfo == null) {
			this.mapInfo = new int[4];
			this.curStage.mapInfo.setPosition(s_xOffset, s_yOffset);
			this.mapInfo = this.curStage.mapInfo.cellCoords;
		}

		this.reset();
		// Points start at 0; loadSavedGame restores them from the character section instead.
		this.menu.points = 0;
		// Timers dispatched by onEvent: 10 animation every 80 ms, 11 every 50 ms, 15 the four-flag
		// check every 2 s, 20 held-direction stepping every 25 ms, and 12 once after 50 ms for the
		// opening narration. enterTitle stops these five.
		super.startTimer((Sprite) null, 10, 80);
		super.startTimer((Sprite) null, 11, 50);
		super.startTimer((Sprite) null, 15, 2000);
		super.startTimer((Sprite) null, 20, 25);
		this.startOneShotTimer(null, 12, 50);
	}

	/**
	 * Reports whether a save exists under the name in recordName; findRecordId gives -1 when there is
	 * none. The SaveManager is dropped afterwards, so each call makes a new one.
	 */
	public final boolean hasSave() {
		if (this.rsHandler == null) {
			this.rsHandler = new SaveManager();
		}

		// If findRecordId throws, the exception is printed and the method reports true.
		try {
			int recordId = this.rsHandler.findRecordId(this.recordName);
			if (recordId == -1) {
				this.rsHandler = null;
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.rsHandler = null;
		return true;
	}

	/**
	 * Rebuilds a game from the saved record. Flags are restored before loadMap and positions after
	 * it, because loadMap sets the view and player from the stage's default entry in currentTile.
	 * A field that is not a number makes Integer.parseInt throw, and nothing here catches it.
	 */
	public final void loadSavedGame() {
		this.loadMiscImages();
		// canOperate false so no doEvent runs before the first key; init true so the corner boxes
		// show at once.
		this.canOperate = false;
		this.init = true;
		if (this.rsHandler == null) {
			this.rsHandler = new SaveManager();
		}

		this.recordData = this.rsHandler.load(this.recordName);
		// Section 0 goes to s_characterData and section 1 to positionData.
		this.s_characterData = SaveManager.splitField(this.recordData, 0, ';');
		this.positionData = SaveManager.splitField(this.recordData, 1, ';');
		this.itemData = SaveManager.splitField(this.recordData, 2, ';');
		this.equipData = SaveManager.splitField(this.recordData, 3, ';');
		this.skillData = SaveManager.splitField(this.recordData, 4, ';');
		this.flagsData = SaveManager.splitField(this.recordData, 5, ';');
		// The stage id is the first value of the position section; its other eight values are
		// applied after loadMap.
		int savedStage = Integer.parseInt(SaveManager.splitField(this.positionData, 0, ','));
		this.s_state = 1;
		this.curStage = new Stage(savedStage);
		// Each flag is true unless its field is exactly "false", so a missing or empty field
		// counts as true. E.g. flags "false,true,..." give store false and isTalkDone true.
		if ("false".equals(SaveManager.splitField(this.flagsData, 0, ','))) {
			this.store = false;
		} else {
			this.store = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 1, ','))) {
			this.curStage.isTalkDone = false;
		} else {
			this.curStage.isTalkDone = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 2, ','))) {
			this.curStage.isFirstVisit = false;
		} else {
			this.curStage.isFirstVisit = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 3, ','))) {
			this.curStage.isWaterSwitchOn = false;
		} else {
			this.curStage.isWaterSwitchOn = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 4, ','))) {
			this.curStage.isDoorOpen = false;
		} else {
			this.curStage.isDoorOpen = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 5, ','))) {
			this.curStage.hasWolfKey = false;
		} else {
			this.curStage.hasWolfKey = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 6, ','))) {
			this.curStage.isFightWon = false;
		} else {
			this.curStage.isFightWon = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 7, ','))) {
			this.curStage.isQuestActive = false;
		} else {
			this.curStage.isQuestActive = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 8, ','))) {
			this.curStage.isBackDoorLocked = false;
		} else {
			this.curStage.isBackDoorLocked = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 9, ','))) {
			this.curStage.isRewardGiven = false;
		} else {
			this.curStage.isRewardGiven = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 10, ','))) {
			this.curStage.isGateUnlocked = false;
		} else {
			this.curStage.isGateUnlocked = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 11, ','))) {
			this.curStage.isNightTime = false;
		} else {
			this.curStage.isNightTime = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 12, ','))) {
			this.curStage.isBossAlive = false;
		} else {
			this.curStage.isBossAlive = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 13, ','))) {
			this.controlsEnabled = false;
		} else {
			this.controlsEnabled = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 14, ','))) {
			this.curStage.isMapSwitched = false;
		} else {
			this.curStage.isMapSwitched = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 15, ','))) {
			this.curStage.isShopOpen = false;
		} else {
			this.curStage.isShopOpen = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 16, ','))) {
			this.curStage.isItemTaken = false;
		} else {
			this.curStage.isItemTaken = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 17, ','))) {
			this.curStage.isPlayerHidden = false;
		} else {
			this.curStage.isPlayerHidden = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 18, ','))) {
			this.curStage.isEventTriggered = false;
		} else {
			this.curStage.isEventTriggered = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 19, ','))) {
			this.curStage.isCutsceneShown = false;
		} else {
			this.curStage.isCutsceneShown = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 20, ','))) {
			this.curStage.isSpeaking = false;
		} else {
			this.curStage.isSpeaking = true;
		}

		if ("false".equals(SaveManager.splitField(this.flagsData, 21, ','))) {
			this.curStage.isCameraLocked = false;
		} else {
			this.curStage.isCameraLocked = true;
		}

		// loadMap sets para0 to selectFrame, the offsets and the player position from the stage
		// defaults; the saved values below replace them.
		this.loadMap(savedStage);
		this.para0 = Integer.parseInt(SaveManager.splitField(positionData, 1, ','));
		this.para1 = Integer.parseInt(SaveManager.splitField(positionData, 2, ','));
		this.para2 = Integer.parseInt(SaveManager.splitField(positionData, 3, ','));
		this.selectFrame = Integer.parseInt(SaveManager.splitField(positionData, 4, ','));
		s_xOffset = Integer.parseInt(SaveManager.splitField(positionData, 5, ','));
		s_yOffset = Integer.parseInt(SaveManager.splitField(positionData, 6, ','));
		this.curStage.playerSprite.posX = Integer.parseInt(SaveManager.splitField(positionData, 7, ','));
		this.curStage.playerSprite.posY = Integer.parseInt(SaveManager.splitField(positionData, 8, ','));
		// Character section: fourteen values in the order startSave writes them; index 11 is the
		// menu's points, not a sprite field.
		this.curStage.playerSprite.attack = Integer.parseInt(SaveManager.splitField(this.s_characterData, 0, ','));
		this.curStage.playerSprite.defense = Integer.parseInt(SaveManager.splitField(this.s_characterData, 1, ','));
		this.curStage.playerSprite.unusedMaxHp = Integer.parseInt(SaveManager.splitField(this.s_characterData, 2, ','));
		this.curStage.playerSprite.baseHp = Integer.parseInt(SaveManager.splitField(this.s_characterData, 3, ','));
		this.curStage.playerSprite.maxHp = Integer.parseInt(SaveManager.splitField(this.s_characterData, 4, ','));
		this.curStage.playerSprite.hp = Integer.parseInt(SaveManager.splitField(this.s_characterData, 5, ','));
		this.curStage.playerSprite.baseMp = Integer.parseInt(SaveManager.splitField(this.s_characterData, 6, ','));
		this.curStage.playerSprite.speed = Integer.parseInt(SaveManager.splitField(this.s_characterData, 7, ','));
		this.curStage.playerSprite.mp = Integer.parseInt(SaveManager.splitField(this.s_characterData, 8, ','));
		this.curStage.playerSprite.level = Integer.parseInt(SaveManager.splitField(this.s_characterData, 9, ','));
		this.curStage.playerSprite.exp = Integer.parseInt(SaveManager.splitField(this.s_characterData, 10, ','));
		this.menu.points = Integer.parseInt(SaveManager.splitField(this.s_characterData, 11, ','));
		this.curStage.playerSprite.bonusHp = Integer.parseInt(SaveManager.splitField(this.s_characterData, 12, ','));
		this.curStage.playerSprite.bonusMp = Integer.parseInt(SaveManager.splitField(this.s_characterData, 13, ','));
		String data = this.itemData;
		int count;
		int i;
		// startSave writes a comma after every value, so the comma count equals the value count
		// and half of it is the pair count: "3,1,7,2," has 4 commas, giving items (3, 1) and (7,
		// 2). An empty section leaves the new sprite's list as it is.
		if (data != null && !data.equals("")) {
			count = countCommas(data) / 2;
			this.curStage.playerSprite.buffs.removeAllElements();

			for (i = 0; i < count; ++i) {
				int itemId = Integer.parseInt(SaveManager.splitField(data, i * 2 + 0, ','));
				int itemCount = Integer.parseInt(SaveManager.splitField(data, i * 2 + 1, ','));
				this.curStage.playerSprite.buffs.addElement(new Item(itemId, itemCount));
			}
		}

		data = this.equipData;
		if (data != null && !data.equals("")) {
			// Equipment takes four values each, so the comma count is divided by 4: 8 commas give
			// two pieces.
			count = countCommas(data) / 4;
			this.curStage.playerSprite.effects.removeAllElements();

			for (i = 0; i < count; ++i) {
				int type = Integer.parseInt(SaveManager.splitField(data, i * 4 + 0, ','));
				int power = Integer.parseInt(SaveManager.splitField(data, i * 4 + 1, ','));
				int defense = Integer.parseInt(SaveManager.splitField(data, i * 4 + 2, ','));
				int value = Integer.parseInt(SaveManager.splitField(data, i * 4 + 3, ','));
				this.curStage.playerSprite.effects.addElement(new Equipment(type, power, defense, value));
			}
		}

		data = this.skillData;
		if (data != null && !data.equals("")) {
			// Skills take four values each and are rebuilt the same way.
			count = countCommas(data) / 4;
			this.curStage.playerSprite.skills.removeAllElements();

			for (i = 0; i < count; ++i) {
				int id = Integer.parseInt(SaveManager.splitField(data, i * 4 + 0, ','));
				int type = Integer.parseInt(SaveManager.splitField(data, i * 4 + 1, ','));
				int capacity = Integer.parseInt(SaveManager.splitField(data, i * 4 + 2, ','));
				int rate = Integer.parseInt(SaveManager.splitField(data, i * 4 + 3, ','));
				this.curStage.playerSprite.skills.addElement(new StatTemplate(id, type, capacity, rate));
			}
		}

		this.rsHandler = null;
		// Same first-game map setup as in startNewGame.
		if (this.mapInfo == null) {
			this.mapInfo = new int[4];
			this.curStage.mapInfo.setPosition(s_xOffset, s_yOffset);
			this.mapInfo = this.curStage.mapInfo.cellCoords;
		}

		// The player is made visible; the timers and the narration event then start as in
		// startNewGame.
		this.curStage.playerSprite.visible = true;
		super.startTimer((Sprite) null, 10, 80);
		super.startTimer((Sprite) null, 11, 50);
		super.startTimer((Sprite) null, 15, 2000);
		super.startTimer((Sprite) null, 20, 25);
		this.startOneShotTimer(null, 12, 50);
	}

	/**
	 * One step up. While col is above 66 the player moves within the view; nearer the top the view
	 * scrolls while s_yOffset is above 11; then the player moves while col is above 11; past that
	 * the view snaps to offset 0, or to 11 if that spot is blocked. Each tentative step is tested
	 * with checkPlacement at the map position and undone when blocked, and a blocked step with one
	 * of the four hit flags set starts triggerEncounter. E.g. index 5, col 70: col becomes 65 if
	 * placeable, else stays 70.
	 */
	private void moveUp() {
		this.curStage.playerSprite.frames = new int[] { 9, 10, 11 };
		this.curStage.playerSprite.frameCount = 3;
		this.dir = 3;
		// No step while selectRet is 0 or when moving in paraDir, the direction that last hit a
		// sprite; facing and frames above still change.
		if (this.selectRet != 0 && this.dir != this.paraDir) {
			this.row = this.curStage.playerSprite.posX - s_xOffset;
			this.col = this.curStage.playerSprite.posY - s_yOffset;
			if (this.col > 66) {
				this.col -= this.index;
				this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
				if (!this.curStage.mapInfo.canPlace) {
					this.col += this.index;
					if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
						this.triggerEncounter();
					}
				}

				this.curStage.playerSprite.posY = s_yOffset + this.col;
			} else {
				if (s_yOffset > 11) {
					s_yOffset -= this.index;
					this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
					if (!this.curStage.mapInfo.canPlace) {
						s_yOffset += this.index;
						if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
							this.triggerEncounter();
						}
					}
				} else if (this.col > 11) {
					this.col -= this.index;
					this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
					if (!this.curStage.mapInfo.canPlace) {
						this.col += this.index;
						if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
							this.triggerEncounter();
						}
					}
				} else {
					s_yOffset = 0;
					this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
					if (!this.curStage.mapInfo.canPlace) {
						s_yOffset = 11;
					}
				}

				this.curStage.playerSprite.posY = s_yOffset + this.col;
			}

			// Keeps the map info and mapInfo in step with the new offsets.
			this.curStage.mapInfo.setPosition(s_xOffset, s_yOffset);
			this.mapInfo = this.curStage.mapInfo.cellCoords;
		}

	}

	/**
	 * Mirror of moveUp toward the bottom: the player moves in the view while col + 35 < 138, the
	 * view scrolls while s_yOffset + 204 < colOffset * 22 - 11, then the player moves while col +
	 * 35 < 204, and finally the offset is clamped. E.g. colOffset 20: scrolling runs while
	 * s_yOffset < 225 and the clamp gives 224.
	 */
	private void moveDown() {
		this.curStage.playerSprite.frames = new int[] { 0, 1, 2 };
		this.curStage.playerSprite.frameCount = 3;
		this.dir = 4;
		if (this.selectRet != 0 && this.dir != this.paraDir) {
			this.row = this.curStage.playerSprite.posX - s_xOffset;
			this.col = this.curStage.playerSprite.posY - s_yOffset;
			if (this.col + 35 < 138) {
				this.col += this.index;
				this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
				if (!this.curStage.mapInfo.canPlace) {
					this.col -= this.index;
					if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
						this.triggerEncounter();
					}
				}

				this.curStage.playerSprite.posY = s_yOffset + this.col;
			} else {
				if (s_yOffset + 204 < this.curStage.mapInfo.colOffset * 22 - 11) {
					s_yOffset += this.index;
					this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
					if (!this.curStage.mapInfo.canPlace) {
						s_yOffset -= this.index;
						if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
							this.triggerEncounter();
						}
					}
				} else if (this.col + 35 < 204) {
					this.col += this.index;
					this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
					if (!this.curStage.mapInfo.canPlace) {
						this.col -= this.index;
						if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
							this.triggerEncounter();
						}
					}
				} else {
					// Clamp to the last scroll offset, colOffset * 22 - 204 - 12; this branch sets
					// the offset without a placement test.
					s_yOffset = (this.curStage.mapInfo.colOffset * 22 - 204 - 11) - 1;
				}

				this.curStage.playerSprite.posY = s_yOffset + this.col;
			}

			this.curStage.mapInfo.setPosition(s_xOffset, s_yOffset);
			this.mapInfo = this.curStage.mapInfo.cellCoords;
		}

	}

	/**
	 * Horizontal twin of moveUp, working on row and s_xOffset with the same limits, 66 and 11, and
	 * the same snap to offset 0 or 11.
	 */
	private void moveLeft() {
		this.curStage.playerSprite.frames = new int[] { 3, 4, 5 };
		this.curStage.playerSprite.frameCount = 3;
		this.dir = 1;
		if (this.selectRet != 0 && this.dir != this.paraDir) {
			this.row = this.curStage.playerSprite.posX - s_xOffset;
			this.col = this.curStage.playerSprite.posY - s_yOffset;
			if (this.row > 66) {
				this.row -= this.index;
				this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
				if (!this.curStage.mapInfo.canPlace) {
					this.row += this.index;
					if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
						this.triggerEncounter();
					}
				}

				this.curStage.playerSprite.posX = s_xOffset + this.row;
			} else {
				if (s_xOffset > 11) {
					s_xOffset -= this.index;
					this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
					if (!this.curStage.mapInfo.canPlace) {
						s_xOffset += this.index;
						if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
							this.triggerEncounter();
						}
					}
				} else if (this.row > 11) {
					this.row -= this.index;
					this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
					if (!this.curStage.mapInfo.canPlace) {
						this.row += this.index;
						if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
							this.triggerEncounter();
						}
					}

					this.curStage.playerSprite.posX = s_xOffset + this.row;
				} else {
					s_xOffset = 0;
					this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
					if (!this.curStage.mapInfo.canPlace) {
						s_xOffset = 11;
					}
				}

				this.curStage.playerSprite.posX = s_xOffset + this.row;
			}

			this.curStage.mapInfo.setPosition(s_xOffset, s_yOffset);
			this.mapInfo = this.curStage.mapInfo.cellCoords;
		}

	}

	/**
	 * Horizontal twin of moveDown: the player moves in the view while row + 22 < 110, the view
	 * scrolls while s_xOffset + 176 < rowOffset * 22 - 11, then the player moves while row + 22 <
	 * 176, and the offset is finally clamped to rowOffset * 22 - 176 - 12. E.g. rowOffset 30:
	 * scrolling runs while s_xOffset < 473 and the clamp gives 472.
	 */
	private void moveRight() {
		this.curStage.playerSprite.frames = new int[] { 6, 7, 8 };
		this.curStage.playerSprite.frameCount = 3;
		this.dir = 2;
		if (this.selectRet != 0 && this.dir != this.paraDir) {
			this.row = this.curStage.playerSprite.posX - s_xOffset;
			this.col = this.curStage.playerSprite.posY - s_yOffset;
			if (this.row + 22 < 110) {
				this.row += this.index;
				this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
				if (!this.curStage.mapInfo.canPlace) {
					this.row -= this.index;
					if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
						this.triggerEncounter();
					}
				}

				this.curStage.playerSprite.posX = s_xOffset + this.row;
			} else {
				if (s_xOffset + 176 < this.curStage.mapInfo.rowOffset * 22 - 11) {
					s_xOffset += this.index;
					this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
					if (!this.curStage.mapInfo.canPlace) {
						s_xOffset -= this.index;
						if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
							this.triggerEncounter();
						}
					}
				} else if (this.row + 22 < 176) {
					this.row += this.index;
					this.curStage.mapInfo.checkPlacement(this.curStage.stage, this.row + s_xOffset, this.col + s_yOffset);
					if (!this.curStage.mapInfo.canPlace) {
						this.row -= this.index;
						if (this.curStage.mapInfo.hitElevenFlag || this.curStage.mapInfo.hitTenFlag || this.curStage.mapInfo.hitFifteenFlag || this.curStage.mapInfo.hitThirtyFlag) {
							this.triggerEncounter();
						}
					}

					this.curStage.playerSprite.posX = s_xOffset + this.row;
				} else {
					s_xOffset = (this.curStage.mapInfo.rowOffset * 22 - 176 - 11) - 1;
				}

				this.curStage.playerSprite.posX = s_xOffset + this.row;
			}

			this.curStage.mapInfo.setPosition(s_xOffset, s_yOffset);
			this.mapInfo = this.curStage.mapInfo.cellCoords;
		}

	}

	/**
	 * Draws the current stage's tile table with 22-pixel tiles: from [tileRow][tileCol] it draws
	 * up to 11 rows of 9 tiles at their grid position plus offsetX and offsetY, stopping at the
	 * table's edge. Each stage picks its table and sheet: pic1 (6 by 6) for 10, 30, 40, 50 and 90,
	 * pic2 (7 by 7) for 20, pic3 (6 by 6) for 70 and 100 to 140, pic4 (4 by 3) for 80. Stage 0 has
	 * no case and draws nothing.
	 */
	private void loadMapPattern(Graphics graphics, int tileRow, int tileCol, int offsetX, int offsetY) {
		int drawnRows = 0;
		int mapRow;
		int drawnCols;
		int mapCol;
		int tile;
		switch (this.curStage.stage) {
			case 10:
				// Loaded on the first draw after a map change; releaseMapImages nulls the sheet so
				// the next map loads its own.
				if (this.mmenuImage1 == null) {
					try {
						this.mmenuImage1 = Image.createImage("/res/maps/pic1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet1 = new TileSet(this.mmenuImage1, 6, 6);
				}

				for (mapRow = tileRow; mapRow < tileRow + 11; ++mapRow) {
					// A row index past the table's last row ends drawing.
					if (mapRow >= this.curStage.mapInfo.leftPatternTable.length) {
						return;
					}

					drawnCols = 0;
					mapCol = tileCol;

					while (true) {
						// Nine columns per row; reaching the table's last column ends the draw.
						if (mapCol < tileCol + 9) {
							if (mapCol < this.curStage.mapInfo.leftPatternTable[0].length) {
								// Table values count tiles from 1, so value 1 draws tile 0 of the
								// sheet.
								tile = this.curStage.mapInfo.leftPatternTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
								this.mmenuSheet1.drawTile(graphics, tile, drawnCols * 22 + offsetX, drawnRows * 22 + offsetY);
								++drawnCols;
								++mapCol;
								continue;
							}

							return;
						}

						++drawnRows;
						break;
					}
				}

				return;
			case 20:
				if (this.mmenuImage2 == null) {
					try {
						this.mmenuImage2 = Image.createImage("/res/maps/pic2.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet2 = new TileSet(this.mmenuImage2, 7, 7);
				}

				for (mapRow = tileRow; mapRow < tileRow + 11; ++mapRow) {
					if (mapRow >= this.curStage.mapInfo.midPatternTable.length) {
						return;
					}

					drawnCols = 0;
					mapCol = tileCol;

					while (true) {
						if (mapCol < tileCol + 9) {
							if (mapCol < this.curStage.mapInfo.midPatternTable[0].length) {
								tile = this.curStage.mapInfo.midPatternTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
								this.mmenuSheet2.drawTile(graphics, tile, drawnCols * 22 + offsetX, drawnRows * 22 + offsetY);
								++drawnCols;
								++mapCol;
								continue;
							}

							return;
						}

						++drawnRows;
						break;
					}
				}

				return;
			case 30:
				if (this.mmenuImage1 == null) {
					try {
						this.mmenuImage1 = Image.createImage("/res/maps/pic1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet1 = new TileSet(this.mmenuImage1, 6, 6);
				}

				// Stage 30 draws from the start indexes to the table's end at the screen origin,
				// without offsetX, offsetY or the 11 by 9 limit.
				for (mapRow = tileRow; mapRow < this.curStage.mapInfo.topPatternTable.length; ++mapRow) {
					drawnCols = 0;

					for (mapCol = tileCol; mapCol < this.curStage.mapInfo.topPatternTable[0].length; ++mapCol) {
						tile = this.curStage.mapInfo.topPatternTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
						this.mmenuSheet1.drawTile(graphics, tile, drawnCols * 22, drawnRows * 22);
						++drawnCols;
					}

					++drawnRows;
				}

				return;
			case 40:
				if (this.mmenuImage1 == null) {
					try {
						this.mmenuImage1 = Image.createImage("/res/maps/pic1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet1 = new TileSet(this.mmenuImage1, 6, 6);
				}

				// Stage 40 loops over the table's full size and draws at the origin without
				// offsets.
				for (mapRow = 0; mapRow < this.curStage.mapInfo.bottomPatternTable.length; ++mapRow) {
					drawnCols = 0;

					for (mapCol = 0; mapCol < this.curStage.mapInfo.bottomPatternTable[0].length; ++mapCol) {
						tile = this.curStage.mapInfo.bottomPatternTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
						this.mmenuSheet1.drawTile(graphics, tile, drawnCols * 22, drawnRows * 22);
						++drawnCols;
					}

					++drawnRows;
				}

				return;
			case 50:
				if (this.mmenuImage1 == null) {
					try {
						this.mmenuImage1 = Image.createImage("/res/maps/pic1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet1 = new TileSet(this.mmenuImage1, 6, 6);
				}

				for (mapRow = tileRow; mapRow < tileRow + 11; ++mapRow) {
					if (mapRow >= this.curStage.mapInfo.leftPatternTable.length) {
						return;
					}

					drawnCols = 0;
					mapCol = tileCol;

					while (true) {
						if (mapCol < tileCol + 9) {
							if (mapCol < this.curStage.mapInfo.leftPatternTable[0].length) {
								tile = this.curStage.mapInfo.leftPatternTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
								this.mmenuSheet1.drawTile(graphics, tile, drawnCols * 22 + offsetX, drawnRows * 22 + offsetY);
								++drawnCols;
								++mapCol;
								continue;
							}

							return;
						}

						++drawnRows;
						break;
					}
				}

				return;
			case 70:
				if (this.mmenuImage3 == null) {
					try {
						this.mmenuImage3 = Image.createImage("/res/maps/pic3.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet3 = new TileSet(this.mmenuImage3, 6, 6);
				}

				for (mapRow = tileRow; mapRow < tileRow + 11; ++mapRow) {
					if (mapRow >= this.curStage.mapInfo.wallTable.length) {
						return;
					}

					drawnCols = 0;
					mapCol = tileCol;

					while (true) {
						if (mapCol < tileCol + 9) {
							if (mapCol < this.curStage.mapInfo.wallTable[0].length) {
								tile = this.curStage.mapInfo.wallTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
								this.mmenuSheet3.drawTile(graphics, tile, drawnCols * 22 + offsetX, drawnRows * 22 + offsetY);
								++drawnCols;
								++mapCol;
								continue;
							}

							return;
						}

						++drawnRows;
						break;
					}
				}

				return;
			case 80:
				if (this.mmenuImage4 == null) {
					try {
						this.mmenuImage4 = Image.createImage("/res/maps/pic4.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The stage 80 sheet is cut 4 by 3, unlike the others.
					this.mmenuSheet4 = new TileSet(this.mmenuImage4, 4, 3);
				}

				for (mapRow = tileRow; mapRow < tileRow + 11; ++mapRow) {
					if (mapRow >= this.curStage.mapInfo.kickTable.length) {
						return;
					}

					drawnCols = 0;
					mapCol = tileCol;

					while (true) {
						if (mapCol < tileCol + 9) {
							if (mapCol < this.curStage.mapInfo.kickTable[0].length) {
								tile = this.curStage.mapInfo.kickTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
								this.mmenuSheet4.drawTile(graphics, tile, drawnCols * 22 + offsetX, drawnRows * 22 + offsetY);
								++drawnCols;
								++mapCol;
								continue;
							}

							return;
						}

						++drawnRows;
						break;
					}
				}

				return;
			case 90:
				if (this.mmenuImage1 == null) {
					try {
						this.mmenuImage1 = Image.createImage("/res/maps/pic1.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet1 = new TileSet(this.mmenuImage1, 6, 6);
				}

				for (mapRow = tileRow; mapRow < tileRow + 11; ++mapRow) {
					if (mapRow >= this.curStage.mapInfo.leftPatternTable.length) {
						return;
					}

					drawnCols = 0;
					mapCol = tileCol;

					while (true) {
						if (mapCol < tileCol + 9) {
							if (mapCol < this.curStage.mapInfo.leftPatternTable[0].length) {
								tile = this.curStage.mapInfo.leftPatternTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
								this.mmenuSheet1.drawTile(graphics, tile, drawnCols * 22 + offsetX, drawnRows * 22 + offsetY);
								++drawnCols;
								++mapCol;
								continue;
							}

							return;
						}

						++drawnRows;
						break;
					}
				}

				return;
			case 100:
				if (this.mmenuImage3 == null) {
					try {
						this.mmenuImage3 = Image.createImage("/res/maps/pic3.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet3 = new TileSet(this.mmenuImage3, 6, 6);
				}

				for (mapRow = tileRow; mapRow < tileRow + 11; ++mapRow) {
					if (mapRow >= this.curStage.mapInfo.rightWallTable.length) {
						return;
					}

					drawnCols = 0;
					mapCol = tileCol;

					while (true) {
						if (mapCol < tileCol + 9) {
							if (mapCol < this.curStage.mapInfo.rightWallTable[0].length) {
								tile = this.curStage.mapInfo.rightWallTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
								this.mmenuSheet3.drawTile(graphics, tile, drawnCols * 22 + offsetX, drawnRows * 22 + offsetY);
								++drawnCols;
								++mapCol;
								continue;
							}

							return;
						}

						++drawnRows;
						break;
					}
				}

				return;
			case 110:
				if (this.mmenuImage3 == null) {
					try {
						this.mmenuImage3 = Image.createImage("/res/maps/pic3.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet3 = new TileSet(this.mmenuImage3, 6, 6);
				}

				for (mapRow = tileRow; mapRow < tileRow + 11; ++mapRow) {
					if (mapRow >= this.curStage.mapInfo.upperRightTable.length) {
						return;
					}

					drawnCols = 0;
					mapCol = tileCol;

					while (true) {
						if (mapCol < tileCol + 9) {
							if (mapCol < this.curStage.mapInfo.upperRightTable[0].length) {
								tile = this.curStage.mapInfo.upperRightTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
								this.mmenuSheet3.drawTile(graphics, tile, drawnCols * 22 + offsetX, drawnRows * 22 + offsetY);
								++drawnCols;
								++mapCol;
								continue;
							}

							return;
						}

						++drawnRows;
						break;
					}
				}

				return;
			case 120:
				if (this.mmenuImage3 == null) {
					try {
						this.mmenuImage3 = Image.createImage("/res/maps/pic3.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet3 = new TileSet(this.mmenuImage3, 6, 6);
				}

				for (mapRow = tileRow; mapRow < tileRow + 11; ++mapRow) {
					if (mapRow >= this.curStage.mapInfo.upperLeftTable.length) {
						return;
					}

					drawnCols = 0;
					mapCol = tileCol;

					while (true) {
						if (mapCol < tileCol + 9) {
							if (mapCol < this.curStage.mapInfo.upperLeftTable[0].length) {
								tile = this.curStage.mapInfo.upperLeftTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
								this.mmenuSheet3.drawTile(graphics, tile, drawnCols * 22 + offsetX, drawnRows * 22 + offsetY);
								++drawnCols;
								++mapCol;
								continue;
							}

							return;
						}

						++drawnRows;
						break;
					}
				}

				return;
			case 130:
				if (this.mmenuImage3 == null) {
					try {
						this.mmenuImage3 = Image.createImage("/res/maps/pic3.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet3 = new TileSet(this.mmenuImage3, 6, 6);
				}

				for (mapRow = tileRow; mapRow < tileRow + 11; ++mapRow) {
					if (mapRow >= this.curStage.mapInfo.lowerLeftTable.length) {
						return;
					}

					drawnCols = 0;
					mapCol = tileCol;

					while (true) {
						if (mapCol < tileCol + 9) {
							if (mapCol < this.curStage.mapInfo.lowerLeftTable[0].length) {
								tile = this.curStage.mapInfo.lowerLeftTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
								this.mmenuSheet3.drawTile(graphics, tile, drawnCols * 22 + offsetX, drawnRows * 22 + offsetY);
								++drawnCols;
								++mapCol;
								continue;
							}

							return;
						}

						++drawnRows;
						break;
					}
				}

				return;
			case 140:
				if (this.mmenuImage3 == null) {
					try {
						this.mmenuImage3 = Image.createImage("/res/maps/pic3.png");
					} catch (IOException e) {
						e.printStackTrace();
					}

					this.mmenuSheet3 = new TileSet(this.mmenuImage3, 6, 6);
				}

				for (mapRow = tileRow; mapRow < tileRow + 11; ++mapRow) {
					if (mapRow >= this.curStage.mapInfo.lowerRightTable.length) {
						return;
					}

					drawnCols = 0;
					mapCol = tileCol;

					while (true) {
						if (mapCol < tileCol + 9) {
							if (mapCol < this.curStage.mapInfo.lowerRightTable[0].length) {
								tile = this.curStage.mapInfo.lowerRightTable[tileRow + drawnRows][tileCol + drawnCols] - 1;
								this.mmenuSheet3.drawTile(graphics, tile, drawnCols * 22 + offsetX, drawnRows * 22 + offsetY);
								++drawnCols;
								++mapCol;
								continue;
							}

							return;
						}

						++drawnRows;
						break;
					}
				}
		}

	}

	/**
	 * Moves the map info to the current offsets and copies its four cellCoords values into the
	 * draw parameters; a null cellCoords gives a zeroed array of 4, so all four become 0.
	 */
	private void updateMapPosition() {
		this.curStage.mapInfo.setPosition(s_xOffset, s_yOffset);
		this.mapInfo = this.curStage.mapInfo.cellCoords;
		if (this.mapInfo == null) {
			this.mapInfo = new int[4];
		}

		this.para0 = this.mapInfo[0];
		this.para1 = this.mapInfo[1];
		this.para2 = this.mapInfo[2];
		this.selectFrame = this.mapInfo[3];
	}

	/**
	 * Reacts to the first stage sprite the player overlaps, checked in a fixed order per stage.
	 * Talk sprites set selectRet 0 and paraDir, push the player back and show text chosen by story
	 * flags, often setting flags; door sprites show the loading screen and call loadMap. When
	 * nothing overlaps, bMap clears, selectRet becomes 2 and paraDir 0, freeing movement in every
	 * direction. Stage 90 and unlisted stages do nothing.
	 */
	private void doEvent() {
		switch (this.curStage.stage) {
			case 10:
				if (this.curStage.playerSprite.collidesWith(this.curStage.villageWomanSprite, false)) {
					this.selectRet = 0;
					if (!this.bMap) {
						this.paraDir = this.dir;
						this.pushBack();
						// The village woman speaks only until isFirstVisit is set.
						if (!this.curStage.isFirstVisit) {
							this.showDialog(DialogueScript.lineSetA[2]);
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.wineDoorSprite, false)) {
					this.selectRet = 0;
					if (!this.bMap) {
						this.paraDir = this.dir;
						this.pushBack();
						// The door to stage 20 stays shut until the talk below sets isTalkDone.
						if (!this.curStage.isTalkDone) {
							this.showDialog(DialogueScript.mainLines[7]);
						} else {
							this.startLoading();
							this.loadMap(20);
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[0], false)) {
					this.selectRet = 0;
					if (!this.bMap) {
						this.paraDir = this.dir;
						this.pushBack();
						// The first talk sets isTalkDone, which opens the door to stage 20, and
						// gives buff 1; later talks show a single line.
						if (!this.curStage.isTalkDone) {
							this.curStage.isTalkDone = true;
							this.s_state = 5;
							this.showDialogs(new String[] { DialogueScript.mainLines[4], DialogueScript.mainLines[5], DialogueScript.promptLines[0] });
							this.curStage.playerSprite.addBuff(1);
						} else {
							this.showDialog(DialogueScript.mainLines[6]);
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else {
					this.bMap = false;
					this.selectRet = 2;
					this.paraDir = 0;
				}
				break;
			case 20:
				if (this.curStage.playerSprite.collidesWith(this.curStage.daFuSprite, false)) {
					this.selectRet = 0;
					this.paraDir = this.dir;
					if (!this.bMap) {
						this.pushBack();
						// Until stage 50 sets isGateUnlocked, this talk shows a single line.
						if (!this.curStage.isGateUnlocked) {
							this.showDialog(DialogueScript.lineSetD[0]);
						} else {
							// After the gate is unlocked at stage 50, this talk sets isMapSwitched.
							this.showDialogs(new String[]{DialogueScript.lineSetD[1], DialogueScript.mainLines[19], DialogueScript.lineSetD[2]});
							this.curStage.isMapSwitched = true;
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[0], false)) {
					this.selectRet = 0;
					this.paraDir = this.dir;
					if (!this.bMap) {
						this.pushBack();
						// Leads to stage 50 only once isFirstVisit is set, which stages 30 and 40
						// do when isBackDoorLocked and hasWolfKey are both true.
						if (!this.curStage.isFirstVisit) {
							this.showDialog(DialogueScript.mainLines[8]);
						} else {
							this.startLoading();
							this.loadMap(50);
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[1], false)) {
					// These two doors switch to stages 40 and 30 at once, with no push-back or
					// flag check.
					this.startLoading();
					this.loadMap(40);
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[2], false)) {
					this.startLoading();
					this.loadMap(30);
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[3], false)) {
					this.selectRet = 0;
					this.paraDir = this.dir;
					if (!this.bMap) {
						this.pushBack();
						// Starts the quest once stage 30 has set isFightWon; while the quest runs
						// and isBackDoorLocked is still false, a reminder shows.
						if (!this.curStage.isQuestActive && this.curStage.isFightWon) {
							this.curStage.isQuestActive = true;
							this.showDialog(DialogueScript.promptLines[2]);
						} else if (this.curStage.isQuestActive && !this.curStage.isBackDoorLocked) {
							this.showDialog(DialogueScript.mainLines[17]);
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.wineDoorSprite2, false)) {
					this.selectRet = 0;
					this.paraDir = this.dir;
					if (!this.bMap) {
						this.pushBack();
						// The door to stage 70 opens after the stage 50 talk sets isWaterSwitchOn.
						if (!this.curStage.isWaterSwitchOn) {
							this.showDialog(DialogueScript.mainLines[9]);
						} else {
							this.startLoading();
							this.loadMap(70);
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.wineDoorSprite3, false)) {
					this.selectRet = 0;
					this.paraDir = this.dir;
					if (!this.bMap) {
						this.pushBack();
						// The door to stage 100 needs isDoorOpen from stage 40; while it is shut
						// the player is also moved 11 pixels up.
						if (!this.curStage.isDoorOpen) {
							this.curStage.playerSprite.posY -= 11;
							this.showDialog(DialogueScript.mainLines[10]);
						} else {
							this.startLoading();
							this.loadMap(100);
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else {
					this.bMap = false;
					this.selectRet = 2;
					this.paraDir = 0;
				}
				break;
			case 30:
				if (this.curStage.playerSprite.collidesWith(this.curStage.yangDaxiaSprite, false)) {
					this.selectRet = 0;
					this.paraDir = this.dir;
					if (!this.bMap) {
						this.pushBack();
						// Before the quest, this talk sets isFightWon, which lets stage 20 start
						// it. During the quest it sets isBackDoorLocked, disables sprite 0 and
						// sets isFirstVisit if hasWolfKey is already true.
						if (!this.curStage.isQuestActive) {
							this.curStage.isFightWon = true;
							this.showDialog(DialogueScript.lineSetB[0]);
						} else if (!this.curStage.isBackDoorLocked) {
							this.curStage.isBackDoorLocked = true;
							this.curStage.backDoorSprites[0].active = false;
							if (this.curStage.isBackDoorLocked && this.curStage.hasWolfKey) {
								this.curStage.isFirstVisit = true;
							}
							this.showDialogs(new String[]{DialogueScript.lineSetB[1], DialogueScript.mainLines[13], DialogueScript.lineSetB[2], DialogueScript.lineSetB[3], DialogueScript.lineSetB[4], DialogueScript.lineSetB[5]});
						} else {
							this.showDialog(DialogueScript.lineSetB[6]);
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[0], false)) {
					this.selectRet = 0;
					this.paraDir = this.dir;
					if (!this.bMap) {
						this.pushBack();
						// During the quest and before isBackDoorLocked, shows a prompt and
						// disables this sprite; otherwise bMap is set and selectRet becomes 1.
						if (this.curStage.isQuestActive && !this.curStage.isBackDoorLocked) {
							this.showDialog(DialogueScript.promptLines[3]);
							this.curStage.backDoorSprites[0].active = false;
						} else {
							this.bMap = true;
							this.selectRet = 1;
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.wineDoorSprite2, false)) {
					// Returns to stage 20 at a fixed spot; values written after loadMap replace
					// its default entry, e.g. posX = 440 + 66 = 506 and posY = 44 + 88 = 132.
					this.startLoading();
					this.loadMap(20);
					this.para0 = 20;
					this.para1 = 2;
					this.para2 = 0;
					this.selectFrame = 0;
					s_xOffset = 440;
					s_yOffset = 44;
					this.curStage.playerSprite.posX = s_xOffset + 66;
					this.curStage.playerSprite.posY = s_yOffset + 88;
				} else {
					this.bMap = false;
					this.selectRet = 2;
					this.paraDir = 0;
				}
				break;
			case 40:
				if (this.curStage.playerSprite.collidesWith(this.curStage.liShiSprite, false)) {
					this.selectRet = 0;
					this.paraDir = this.dir;
					if (!this.bMap) {
						this.pushBack();
						// The first talk sets hasWolfKey, swaps buff 1 for skills 1 and 2, and
						// sets isFirstVisit if isBackDoorLocked is already true. Once isItemTaken
						// is set at stage 50, the talk sets isDoorOpen for the stage 100 door.
						if (!this.curStage.hasWolfKey && !this.curStage.isItemTaken) {
							this.curStage.hasWolfKey = true;
							this.showDialogs(new String[]{DialogueScript.lineSetC[0], DialogueScript.mainLines[11], DialogueScript.lineSetC[1], DialogueScript.lineSetC[2], DialogueScript.promptLines[1], DialogueScript.lineSetC[3], DialogueScript.mainLines[12], DialogueScript.lineSetC[4]});
							if (this.curStage.isBackDoorLocked && this.curStage.hasWolfKey) {
								this.curStage.isFirstVisit = true;
							}
							this.curStage.playerSprite.removeBuff(1);
							this.curStage.playerSprite.addSkill(1);
							this.curStage.playerSprite.addSkill(2);
						} else if (this.curStage.isItemTaken) {
							this.showDialogs(new String[]{DialogueScript.lineSetC[6], DialogueScript.mainLines[29], DialogueScript.lineSetC[7], DialogueScript.mainLines[30], DialogueScript.lineSetC[8], DialogueScript.mainLines[31], DialogueScript.lineSetC[9]});
							this.curStage.isDoorOpen = true;
						} else if (this.curStage.hasWolfKey && !this.curStage.isItemTaken) {
							this.showDialog(DialogueScript.lineSetC[5]);
						} else {
							this.showDialog(DialogueScript.lineSetC[9]);
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.wineDoorSprite2, false)) {
					// Back to stage 20 at a fixed spot: offsets 242 and 88 go with para0 11 and
					// para1 4.
					this.startLoading();
					this.loadMap(20);
					this.para0 = 11;
					this.para1 = 4;
					this.para2 = 0;
					this.selectFrame = 0;
					s_xOffset = 242;
					s_yOffset = 88;
					this.curStage.playerSprite.posX = s_xOffset + 66;
					this.curStage.playerSprite.posY = s_yOffset + 88;
				} else {
					this.bMap = false;
					this.selectRet = 2;
					this.paraDir = 0;
				}
				break;
			case 50:
				if (this.curStage.playerSprite.collidesWith(this.curStage.wineDoorSprite2, false)) {
					this.selectRet = 0;
					this.paraDir = this.dir;
					if (!this.bMap) {
						this.pushBack();
						this.showDialogs(new String[]{DialogueScript.mainLines[18], DialogueScript.lineSetA[3]});
						// Sets the gate flag that stage 20 checks before the doctor's talk, and
						// disables this sprite.
						this.curStage.isGateUnlocked = true;
						this.curStage.wineDoorSprite2.active = false;
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.wineDoorSprite, false)) {
					this.startLoading();
					this.loadMap(20);
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.daFuSprite, false)) {
					this.selectRet = 0;
					this.paraDir = this.dir;
					if (!this.bMap) {
						this.pushBack();
						// The first talk sets isBossAlive and isWaterSwitchOn, opening the stage
						// 20 door to 70; once isShopOpen is true, the next talk sets isItemTaken
						// and removes buff 10.
						if (!this.curStage.isBossAlive && !this.curStage.isShopOpen) {
							this.showDialogs(new String[]{DialogueScript.lineSetD[4], DialogueScript.mainLines[20], DialogueScript.lineSetD[5], DialogueScript.mainLines[21], DialogueScript.lineSetD[6], DialogueScript.lineSetD[7], DialogueScript.mainLines[22], DialogueScript.lineSetD[8]});
							this.curStage.isBossAlive = true;
							this.curStage.isWaterSwitchOn = true;
						} else if (this.curStage.isShopOpen && !this.curStage.isItemTaken) {
							this.showDialogs(new String[]{DialogueScript.lineSetD[9], DialogueScript.mainLines[27], DialogueScript.lineSetD[10], DialogueScript.mainLines[28], DialogueScript.lineSetD[11], DialogueScript.promptLines[4]});
							this.curStage.isItemTaken = true;
							this.curStage.playerSprite.removeBuff(10);
						} else if (this.curStage.isBossAlive && !this.curStage.isShopOpen) {
							this.showDialog(DialogueScript.lineSetD[3]);
						} else {
							this.showDialog(DialogueScript.lineSetD[11]);
						}
					} else {
						this.bMap = true;
						this.selectRet = 1;
					}
				} else {
					this.bMap = false;
					this.selectRet = 2;
					this.paraDir = 0;
				}
				break;
			case 70:
				if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[0], false)) {
					// Both exits push back first, then load: sprite 0 returns to stage 20 at a
					// fixed spot, sprite 1 goes to stage 80 facing up.
					this.paraDir = this.dir;
					this.pushBack();
					this.startLoading();
					this.loadMap(20);
					this.para0 = 6;
					this.para1 = 0;
					this.para2 = 0;
					this.selectFrame = 0;
					s_xOffset = 132;
					s_yOffset = 0;
					this.curStage.playerSprite.posX = s_xOffset + 44;
					this.curStage.playerSprite.posY = s_yOffset + 22;
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[1], false)) {
					this.paraDir = this.dir;
					this.pushBack();
					this.startLoading();
					this.loadMap(80);
					this.curStage.playerSprite.frames = new int[] { 9, 10, 11 };
					this.curStage.playerSprite.frameCount = 1;
					this.curStage.playerSprite.frameIndex = 9;
				}
				break;
			case 80:
				// The exit returns to stage 70 at a fixed spot, facing down.
				if (this.curStage.playerSprite.collidesWith(this.curStage.wineDoorSprite2, false)) {
					this.paraDir = this.dir;
					this.pushBack();
					this.startLoading();
					this.loadMap(70);
					this.para0 = 11;
					this.para1 = 0;
					this.para2 = 0;
					this.selectFrame = 0;
					s_xOffset = 242;
					s_yOffset = 0;
					this.curStage.playerSprite.posX = s_xOffset + 66;
					this.curStage.playerSprite.posY = s_yOffset + 88;
					this.curStage.playerSprite.frames = new int[] { 0, 1, 2 };
					this.curStage.playerSprite.frameCount = 1;
					this.curStage.playerSprite.frameIndex = 0;
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.monsterSprite, false)) {
					// Touching the monster starts battle 10 with mode 1 and pendingStage 80, and
					// moves to s_state 3.
					this.paraDir = this.dir;
					this.pushBack();
					this.startLoading();
					this.fightCanvas.targetMode = 1;
					this.fightCanvas.stageId = 10;
					this.fightCanvas.pendingStage = 80;
					this.s_state = 3;
					this.fightCanvas.loadImages();
				}
				break;
			case 90:
				break;
			case 100:
				// Five exits: 0 back to stage 20 at a fixed spot, 1 to 4 to stages 110, 120, 130
				// and 140, each with a still facing frame. No push-back precedes these loads.
				if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[0], false)) {
					this.startLoading();
					this.loadMap(20);
					this.para0 = 2;
					this.para1 = 10;
					this.para2 = 0;
					this.selectFrame = 0;
					s_xOffset = 44;
					s_yOffset = 220;
					this.curStage.playerSprite.posX = s_xOffset + 88;
					this.curStage.playerSprite.posY = s_yOffset + 154;
					this.curStage.playerSprite.frames = new int[] { 9, 10, 11 };
					this.curStage.playerSprite.frameCount = 1;
					this.curStage.playerSprite.frameIndex = 9;
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[1], false)) {
					this.startLoading();
					this.loadMap(110);
					this.curStage.playerSprite.frames = new int[] { 9, 10, 11 };
					this.curStage.playerSprite.frameCount = 1;
					this.curStage.playerSprite.frameIndex = 9;
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[2], false)) {
					this.startLoading();
					this.loadMap(120);
					this.curStage.playerSprite.frames = new int[] { 0, 1, 2 };
					this.curStage.playerSprite.frameCount = 1;
					this.curStage.playerSprite.frameIndex = 0;
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[3], false)) {
					this.startLoading();
					this.loadMap(130);
					this.curStage.playerSprite.frames = new int[] { 3, 4, 5 };
					this.curStage.playerSprite.frameCount = 1;
					this.curStage.playerSprite.frameIndex = 3;
				} else if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[4], false)) {
					this.startLoading();
					this.loadMap(140);
					this.curStage.playerSprite.frames = new int[] { 6, 7, 8 };
					this.curStage.playerSprite.frameCount = 1;
					this.curStage.playerSprite.frameIndex = 6;
				}
				break;
			case 110:
				// Each side room has one exit back to stage 100, placed at a fixed spot with a
				// fixed facing.
				if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[0], false)) {
					this.startLoading();
					this.loadMap(100);
					this.para0 = 11;
					this.para1 = 0;
					this.para2 = 0;
					this.selectFrame = 0;
					s_xOffset = 242;
					s_yOffset = 0;
					this.curStage.playerSprite.posX = s_xOffset + 66;
					this.curStage.playerSprite.posY = s_yOffset + 27;
					this.curStage.playerSprite.frames = new int[] { 0, 1, 2 };
					this.curStage.playerSprite.frameCount = 1;
					this.curStage.playerSprite.frameIndex = 0;
				}
				break;
			case 120:
				if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[0], false)) {
					this.startLoading();
					this.loadMap(100);
					this.para0 = 12;
					this.para1 = 20;
					this.para2 = 0;
					this.selectFrame = 0;
					s_xOffset = 264;
					s_yOffset = 440;
					this.curStage.playerSprite.posX = s_xOffset + 44;
					this.curStage.playerSprite.posY = s_yOffset + 154;
					this.curStage.playerSprite.frames = new int[] { 9, 10, 11 };
					this.curStage.playerSprite.frameCount = 1;
					this.curStage.playerSprite.frameIndex = 9;
				}
				break;
			case 130:
				if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[0], false)) {
					this.startLoading();
					this.loadMap(100);
					this.para0 = 0;
					this.para1 = 11;
					this.para2 = 0;
					this.selectFrame = 0;
					s_xOffset = 0;
					s_yOffset = 242;
					this.curStage.playerSprite.posX = s_xOffset + 44;
					this.curStage.playerSprite.posY = s_yOffset + 66;
					this.curStage.playerSprite.frames = new int[] { 6, 7, 8 };
					this.curStage.playerSprite.frameCount = 1;
					this.curStage.playerSprite.frameIndex = 6;
				}
				break;
			case 140:
				if (this.curStage.playerSprite.collidesWith(this.curStage.backDoorSprites[0], false)) {
					this.startLoading();
					this.loadMap(100);
					this.para0 = 21;
					this.para1 = 7;
					this.para2 = 0;
					this.selectFrame = 0;
					s_xOffset = 462;
					s_yOffset = 154;
					this.curStage.playerSprite.posX = s_xOffset + 132;
					this.curStage.playerSprite.posY = s_yOffset + 132;
					this.curStage.playerSprite.frames = new int[] { 3, 4, 5 };
					this.curStage.playerSprite.frameCount = 1;
					this.curStage.playerSprite.frameIndex = 3;
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Picks a battle from the hit flags left by the blocked step, checked in the order eleven,
	 * ten, fifteen, thirty. The first three roll an opponent with a new time-seeded Random: ids 1
	 * to 2, 3 to 5 or 6 to 9 with modes 1, 2 and 3. The thirty flag means the fixed fight of stage
	 * 110, 120, 130 or 140 (ids 11 to 14) unless that stage's flag is set, in which case the hit
	 * flag is cleared instead.
	 */
	private void triggerEncounter() {
		Random random;
		int roll;
		if (this.curStage.mapInfo.hitElevenFlag) {
			Date now = new Date();
			random = new Random(now.getTime());
			roll = Math.abs(random.nextInt()) % 2;
			this.fightCanvas.targetMode = 1;
			this.fightCanvas.stageId = 1 + roll;
			this.s_state = 3;
			this.fightCanvas.loadImages();
		} else if (this.curStage.mapInfo.hitTenFlag) {
			Date now = new Date();
			random = new Random(now.getTime());
			// E.g. nextInt giving 7: 7 % 3 = 1, so stageId is 4.
			roll = Math.abs(random.nextInt()) % 3;
			this.fightCanvas.targetMode = 2;
			this.fightCanvas.stageId = 3 + roll;
			this.s_state = 3;
			this.fightCanvas.loadImages();
		} else if (this.curStage.mapInfo.hitFifteenFlag) {
			Date now = new Date();
			random = new Random(now.getTime());
			roll = Math.abs(random.nextInt()) % 4;
			this.fightCanvas.targetMode = 3;
			this.fightCanvas.stageId = 6 + roll;
			this.s_state = 3;
			this.fightCanvas.loadImages();
		} else if (this.curStage.mapInfo.hitThirtyFlag) {
			switch (this.curStage.stage) {
				case 110:
					if (!this.curStage.isEventTriggered) {
						this.fightCanvas.targetMode = 1;
						this.fightCanvas.stageId = 11;
						this.s_state = 3;
						this.fightCanvas.loadImages();
					} else {
						this.curStage.mapInfo.hitThirtyFlag = false;
					}
					break;
				case 120:
					if (!this.curStage.isCutsceneShown) {
						this.fightCanvas.targetMode = 1;
						this.fightCanvas.stageId = 12;
						this.s_state = 3;
						this.fightCanvas.loadImages();
					} else {
						this.curStage.mapInfo.hitThirtyFlag = false;
					}
					break;
				case 130:
					if (!this.curStage.isSpeaking) {
						this.fightCanvas.targetMode = 1;
						this.fightCanvas.stageId = 13;
						this.s_state = 3;
						this.fightCanvas.loadImages();
					} else {
						this.curStage.mapInfo.hitThirtyFlag = false;
					}
					break;
				case 140:
					if (!this.curStage.isCameraLocked) {
						this.fightCanvas.targetMode = 1;
						this.fightCanvas.stageId = 14;
						this.s_state = 3;
						this.fightCanvas.loadImages();
					} else {
						this.curStage.mapInfo.hitThirtyFlag = false;
					}
			}
		}

	}

	/**
	 * Switches curStage to another map and places the view and player at that stage's entry.
	 * setStage and selectTiles run before the grid is sized from colOffset and rowOffset and
	 * before the entry is read from currentTile. Callers entering at another spot overwrite the
	 * entry right after this call.
	 */
	public final void loadMap(int stageId) {
		this.releaseMapImages();
		this.curStage.stage = stageId;
		this.curStage.setStage(stageId);
		this.curStage.selectTiles(stageId);
		// Movement is free and no direction is held on arrival.
		this.selectRet = 2;
		this.paraDir = 0;
		this.cursorRet = 0;
		this.curStage.mapInfo.cellGrid = null;
		int[][] tileMap = this.curStage.getTileMap(stageId);
		int rows = this.curStage.mapInfo.colOffset;
		int cols = this.curStage.mapInfo.rowOffset;
		// cellGrid is a new colOffset-by-rowOffset array filled by value, so writes to it never
		// reach the array getTileMap returned; that array needs at least that many rows and
		// columns.
		this.curStage.mapInfo.cellGrid = new int[rows][cols];

		for (int r = 0; r < rows; ++r) {
			for (int c = 0; c < cols; ++c) {
				this.curStage.mapInfo.cellGrid[r][c] = tileMap[r][c];
			}
		}

		// currentTile layout: 0 to 3 draw parameters, 4 and 5 scroll offsets, 6 and 7 player
		// position in the view. E.g. offsets 44 and 0 with 66 and 88 put the player at (110, 88).
		this.para0 = this.curStage.currentTile[0];
		this.para1 = this.curStage.currentTile[1];
		this.para2 = this.curStage.currentTile[2];
		this.selectFrame = this.curStage.currentTile[3];
		s_xOffset = this.curStage.currentTile[4];
		s_yOffset = this.curStage.currentTile[5];
		if (this.curStage.playerSprite != null) {
			this.curStage.playerSprite.posX = s_xOffset + this.curStage.currentTile[6];
			this.curStage.playerSprite.posY = s_yOffset + this.curStage.currentTile[7];
		}

		// The step size follows the new stage.
		this.updateStepSize();
	}

	/**
	 * Shows the loading screen; paintScene draws it while s_state is 7, and callers then call
	 * loadMap.
	 */
	private void startLoading() {
		this.s_state = 7;
		this.loading.show();
	}

	/**
	 * Drops all four map sheets so only the next map's sheet gets loaded, then asks for garbage
	 * collection.
	 */
	private void releaseMapImages() {
		this.mmenuImage1 = null;
		this.mmenuImage2 = null;
		this.mmenuImage3 = null;
		this.mmenuImage4 = null;
		this.mmenuSheet1 = null;
		this.mmenuSheet2 = null;
		this.mmenuSheet3 = null;
		this.mmenuSheet4 = null;
		System.gc();
	}

	/**
	 * Mode 1 shows one text; showDialogs uses mode 2 with a list of lines. Both set s_state 5, so
	 * keys go to the text box and the map stays drawn behind it.
	 */
	private void showDialog(String text) {
		this.s_state = 5;
		this.textBox.text = text;
		this.textBox.mode = 1;
		this.textBox.open();
	}

	private void showDialogs(String[] lines) {
		this.s_state = 5;
		this.textBox.items = lines;
		this.textBox.mode = 2;
		this.textBox.open();
	}

	private void paintSprites(Graphics graphics, int tick) {
		// Draws each visible sprite of the current stage; drawWorld draws the player afterwards,
		// so the player stays on top. Stages 30 and 40 zero the scroll offsets on every draw,
		// matching loadMapPattern, which draws those maps unscrolled.
		switch (this.curStage.stage) {
			case 10:
				if (this.curStage.villageWomanSprite.visible) {
					this.curStage.villageWomanSprite.draw(graphics, tick);
				}

				if (this.curStage.wineDoorSprite.visible) {
					this.curStage.wineDoorSprite.draw(graphics, tick);
				}

				if (this.curStage.backDoorSprites[0].visible) {
					this.curStage.backDoorSprites[0].draw(graphics, tick);
					return;
				}
				break;
			case 20:
				if (this.curStage.daFuSprite.visible) {
					this.curStage.daFuSprite.draw(graphics, tick);
				}

				if (this.curStage.backDoorSprites[0].visible) {
					this.curStage.backDoorSprites[0].draw(graphics, tick);
				}

				if (this.curStage.backDoorSprites[1].visible) {
					this.curStage.backDoorSprites[1].draw(graphics, tick);
				}

				if (this.curStage.backDoorSprites[2].visible) {
					this.curStage.backDoorSprites[2].draw(graphics, tick);
				}

				if (this.curStage.backDoorSprites[3].visible) {
					this.curStage.backDoorSprites[3].draw(graphics, tick);
				}

				if (this.curStage.wineDoorSprite2.visible) {
					this.curStage.wineDoorSprite2.draw(graphics, tick);
				}

				if (this.curStage.wineDoorSprite3.visible) {
					this.curStage.wineDoorSprite3.draw(graphics, tick);
					return;
				}
				break;
			case 30:
				s_xOffset = 0;
				s_yOffset = 0;
				if (this.curStage.yangDaxiaSprite.visible) {
					this.curStage.yangDaxiaSprite.draw(graphics, tick);
				}

				if (this.curStage.backDoorSprites[0].visible) {
					this.curStage.backDoorSprites[0].draw(graphics, tick);
				}

				if (this.curStage.wineDoorSprite2.visible) {
					this.curStage.wineDoorSprite2.draw(graphics, tick);
					return;
				}
				break;
			case 40:
				s_xOffset = 0;
				s_yOffset = 0;
				if (this.curStage.liShiSprite.visible) {
					this.curStage.liShiSprite.draw(graphics, tick);
				}

				if (this.curStage.wineDoorSprite2.visible) {
					this.curStage.wineDoorSprite2.draw(graphics, tick);
					return;
				}
				break;
			case 50:
				if (this.curStage.yangSprite.visible) {
					this.curStage.yangSprite.draw(graphics, tick);
				}

				if (this.curStage.wineDoorSprite2.visible) {
					this.curStage.wineDoorSprite2.draw(graphics, tick);
				}

				if (this.curStage.wineDoorSprite.visible) {
					this.curStage.wineDoorSprite.draw(graphics, tick);
				}

				if (this.curStage.daFuSprite.visible) {
					this.curStage.daFuSprite.draw(graphics, tick);
					return;
				}
				break;
			case 70:
				if (this.curStage.backDoorSprites[0].visible) {
					this.curStage.backDoorSprites[0].draw(graphics, tick);
				}

				if (this.curStage.backDoorSprites[1].visible) {
					this.curStage.backDoorSprites[1].draw(graphics, tick);
					return;
				}
				break;
			case 80:
				if (this.curStage.wineDoorSprite2.visible) {
					this.curStage.wineDoorSprite2.draw(graphics, tick);
				}

				if (this.curStage.monsterSprite.visible) {
					this.curStage.monsterSprite.draw(graphics, tick);
					return;
				}
				break;
			case 90:
				return;
			case 100:
				// Stage 100 has five door sprites, the five exits doEvent checks.
				for (int i = 0; i < 5; ++i) {
					if (this.curStage.backDoorSprites[i].visible) {
						this.curStage.backDoorSprites[i].draw(graphics, tick);
					}
				}

				return;
			case 110:
				if (this.curStage.backDoorSprites[0].visible) {
					this.curStage.backDoorSprites[0].draw(graphics, tick);
					return;
				}
				break;
			case 120:
				if (this.curStage.backDoorSprites[0].visible) {
					this.curStage.backDoorSprites[0].draw(graphics, tick);
					return;
				}
				break;
			case 130:
				if (this.curStage.backDoorSprites[0].visible) {
					this.curStage.backDoorSprites[0].draw(graphics, tick);
					return;
				}
				break;
			case 140:
				if (this.curStage.backDoorSprites[0].visible) {
					this.curStage.backDoorSprites[0].draw(graphics, tick);
				}
		}

	}

	/**
	 * Builds the record that loadSavedGame reads back: six sections, each closed by ';', with a ','
	 * after every value. loadSavedGame reads by position, so the field order in each section must
	 * stay in step with it.
	 */
	public final void startSave() {
		if (this.s_stringBuf == null) {
			this.s_stringBuf = new StringBuffer();
		}

		// Section 0, character: fourteen values read back by index 0 to 13; the twelfth is the
		// menu's points.
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.attack).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.defense).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.unusedMaxHp).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.baseHp).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.maxHp).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.hp).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.baseMp).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.speed).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.mp).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.level).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.exp).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.menu.points).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.bonusHp).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.bonusMp).append(",");
		this.s_stringBuf = this.s_stringBuf.append(";");
		// Refreshes para0 to selectFrame from the map before they are written.
		this.updateMapPosition();
		// Section 1, position: stage, the four draw parameters, both offsets, then posX and posY.
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.stage).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.para0).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.para1).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.para2).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.selectFrame).append(",");
		this.s_stringBuf = this.s_stringBuf.append(s_xOffset).append(",");
		this.s_stringBuf = this.s_stringBuf.append(s_yOffset).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.posX).append(",");
		this.s_stringBuf = this.s_stringBuf.append(this.curStage.playerSprite.posY).append(",");
		this.s_stringBuf = this.s_stringBuf.append(";");
		// Items are written as id,count pairs; loadSavedGame divides the comma count by 2 to rebuild
		// them.
		int count = this.curStage.playerSprite.buffs.size();

		Item item;
		for (int i = 0; i < count; ++i) {
			item = (Item) this.curStage.playerSprite.buffs.elementAt(i);
			this.s_stringBuf = this.s_stringBuf.append(item.itemId).append(",");
			this.s_stringBuf = this.s_stringBuf.append(item.count).append(",");
		}

		this.s_stringBuf = this.s_stringBuf.append(";");
		// Equipment: type, power, defense and value per piece.
		count = this.curStage.playerSprite.effects.size();

		Equipment equipment;
		for (int i = 0; i < count; ++i) {
			equipment = (Equipment) this.curStage.playerSprite.effects.elementAt(i);
			this.s_stringBuf = this.s_stringBuf.append(equipment.type).append(",");
			this.s_stringBuf = this.s_stringBuf.append(equipment.power).append(",");
			this.s_stringBuf = this.s_stringBuf.append(equipment.defense).append(",");
			this.s_stringBuf = this.s_stringBuf.append(equipment.value).append(",");
		}

		this.s_stringBuf = this.s_stringBuf.append(";");
		// Skills: id, type, capacity and rate per skill.
		count = this.curStage.playerSprite.skills.size();

		StatTemplate skill;
		for (int i = 0; i < count; ++i) {
			skill = (StatTemplate) this.curStage.playerSprite.skills.elementAt(i);
			this.s_stringBuf = this.s_stringBuf.append(skill.id).append(",");
			this.s_stringBuf = this.s_stringBuf.append(skill.type).append(",");
			this.s_stringBuf = this.s_stringBuf.append(skill.capacity).append(",");
			this.s_stringBuf = this.s_stringBuf.append(skill.rate).append(",");
		}

		this.s_stringBuf = this.s_stringBuf.append(";");
		// Flags are written as "true" or "false". Index 0 is store, index 13 is controlsEnabled, and the
		// rest are stage flags, 22 in all. loadSavedGame reads anything other than "false" as true.
		this.s_stringBuf.append(this.store).append(",");
		this.s_stringBuf.append(this.curStage.isTalkDone).append(",");
		this.s_stringBuf.append(this.curStage.isFirstVisit).append(",");
		this.s_stringBuf.append(this.curStage.isWaterSwitchOn).append(",");
		this.s_stringBuf.append(this.curStage.isDoorOpen).append(",");
		this.s_stringBuf.append(this.curStage.hasWolfKey).append(",");
		this.s_stringBuf.append(this.curStage.isFightWon).append(",");
		this.s_stringBuf.append(this.curStage.isQuestActive).append(",");
		this.s_stringBuf.append(this.curStage.isBackDoorLocked).append(",");
		this.s_stringBuf.append(this.curStage.isRewardGiven).append(",");
		this.s_stringBuf.append(this.curStage.isGateUnlocked).append(",");
		this.s_stringBuf.append(this.curStage.isNightTime).append(",");
		this.s_stringBuf.append(this.curStage.isBossAlive).append(",");
		this.s_stringBuf.append(this.controlsEnabled).append(",");
		this.s_stringBuf.append(this.curStage.isMapSwitched).append(",");
		this.s_stringBuf.append(this.curStage.isShopOpen).append(",");
		this.s_stringBuf.append(this.curStage.isItemTaken).append(",");
		this.s_stringBuf.append(this.curStage.isPlayerHidden).append(",");
		this.s_stringBuf.append(this.curStage.isEventTriggered).append(",");
		this.s_stringBuf.append(this.curStage.isCutsceneShown).append(",");
		this.s_stringBuf.append(this.curStage.isSpeaking).append(",");
		this.s_stringBuf.append(this.curStage.isCameraLocked).append(",");
		this.s_stringBuf = this.s_stringBuf.append(";");
		this.recordData = this.s_stringBuf.toString();
		if (this.rsHandler == null) {
			this.rsHandler = new SaveManager();
		}

		// Stored under the name in recordName, the same key that hasSave and loadSavedGame look up.
		this.rsHandler.save(this.recordName, this.recordData);
		// Handler and buffer are dropped after saving; the next save builds both again.
		this.rsHandler = null;
		this.s_stringBuf = null;
	}

	/**
	 * Counts how often ch appears in text; an empty text gives 0. E.g. "3,1,7,2," has 4 commas.
	 * text must not be null; loadSavedGame checks before calling.
	 */
	private static int countChar(String text, char ch) {
		if (text.equals("")) {
			return 0;
		} else {
			int found = 0;
			char[] chars = text.toCharArray();

			for (int i = 0; i < chars.length; ++i) {
				if (chars[i] == ch) {
					++found;
				}
			}

			return found;
		}
	}

	private int countCommas(String text) {
		return countChar(text, ',');
	}

	/**
	 * Sets the step size for the current stage; stages without a case, such as 0, keep the
	 * previous value.
	 */
	private void updateStepSize() {
		switch (this.curStage.stage) {
			case 10:
				this.index = SMALL_PAL;
				return;
			case 20:
				this.index = BIG_PAL;
				return;
			case 30:
				this.index = SMALL_PAL;
				return;
			case 40:
				this.index = SMALL_PAL;
				return;
			case 50:
				this.index = SMALL_PAL;
				return;
			case 70:
				this.index = BIG_PAL;
				return;
			case 80:
				this.index = SMALL_PAL;
				return;
			case 90:
				this.index = SMALL_PAL;
				return;
			case 100:
				this.index = BIG_PAL;
				return;
			case 110:
				this.index = BIG_PAL;
				return;
			case 120:
				this.index = BIG_PAL;
				return;
			case 130:
				this.index = BIG_PAL;
				return;
			case 140:
				this.index = BIG_PAL;
			default:
		}
	}

	/**
	 * Clears input state, controlsEnabled and the 21 stage flags for a new game.
	 */
	private void reset() {
		// Runs after loadMap in startNewGame, so it clears the flags on the newly built Stage;
		// store is left as it is.
		this.canOperate = false;
		this.init = false;
		this.controlsEnabled = false;
		this.curStage.isTalkDone = false;
		this.curStage.isFirstVisit = false;
		this.curStage.isWaterSwitchOn = false;
		this.curStage.isDoorOpen = false;
		this.curStage.hasWolfKey = false;
		this.curStage.isFightWon = false;
		this.curStage.isQuestActive = false;
		this.curStage.isBackDoorLocked = false;
		this.curStage.isRewardGiven = false;
		this.curStage.isGateUnlocked = false;
		this.curStage.isNightTime = false;
		this.curStage.isBossAlive = false;
		this.curStage.isMapSwitched = false;
		this.curStage.isShopOpen = false;
		this.curStage.isItemTaken = false;
		this.curStage.isPlayerHidden = false;
		this.curStage.isEventTriggered = false;
		this.curStage.isCutsceneShown = false;
		this.curStage.isSpeaking = false;
		this.curStage.isCameraLocked = false;
	}

	/**
	 * Draws the map view: refreshes the draw parameters from the current offsets, then tiles,
	 * stage sprites and the player on top. para2 and selectFrame are negated so the tiles shift
	 * left and up by that many pixels.
	 */
	private void drawWorld(Graphics graphics, int tick) {
		this.updateMapPosition();
		this.loadMapPattern(graphics, this.para0, this.para1, -this.para2, -this.selectFrame);
		this.paintSprites(graphics, tick);
		// While store is set, a still frame from yuwen2Frames stands in for the player.
		if (this.store) {
			this.curStage.yuwen2Frames.drawTile(graphics, 0, 32, 90);
		} else if (this.curStage.playerSprite != null) {
			this.curStage.playerSprite.draw(graphics, tick);
		}

	}

	/**
	 * Undoes the step that ran into a sprite and shows the standing frame; doEvent sets paraDir
	 * first, which adjustPosition reads.
	 */
	private void pushBack() {
		this.adjustPosition();
		this.curStage.playerSprite.frameIndex = 0;
	}

	/**
	 * Loads the shared menu sheets only when missing, so calls from onInit, startNewGame and
	 * loadSavedGame reload them only after enterTitle has dropped them.
	 */
	private void loadMiscImages() {
		if (this.menuButtonImage == null || this.boxRect == null) {
			try {
				this.menuButtonImage = Image.createImage("/res/tBAA/cotemenu.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.boxRect = new TileSet(this.menuButtonImage, 10, 1);
		}

		// Icon sheets are cut 2 by 1 and 1 by 2.
		if (this.menuIconImage == null || this.menuIconSheet == null) {
			try {
				this.menuIconImage = Image.createImage("/res/tubiao.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.menuIconSheet = new TileSet(this.menuIconImage, 2, 1);
		}

		if (this.menuIconImage2 == null || this.menuIconSheet2 == null) {
			try {
				this.menuIconImage2 = Image.createImage("/res/tubiao2.png");
			} catch (IOException e) {
				e.printStackTrace();
			}

			this.menuIconSheet2 = new TileSet(this.menuIconImage2, 1, 2);
		}

	}

	/**
	 * Leaves the game: stops the five timers started by startNewGame and loadSavedGame, then drops
	 * the stage and every image so memory can be reclaimed.
	 */
	public final void enterTitle() {
		super.stopTimer((Sprite) null, 10);
		super.stopTimer((Sprite) null, 11);
		super.stopTimer((Sprite) null, 12);
		super.stopTimer((Sprite) null, 15);
		super.stopTimer((Sprite) null, 20);
		if (this.curStage != null) {
			this.curStage = null;
		}
		// With the stage gone, s_state 0 keeps onKeyRelease from reaching curStage, now null.
		s_state = 0;

		// Fonts and menu images are dropped too; loadMiscImages reloads its three sheets on the
		// next game.
		this.smallFont = null;
		this.largeFont = null;
		this.itemCoins = null;
		this.mmenuImage1 = null;
		this.mmenuImage2 = null;
		this.mmenuImage3 = null;
		this.mmenuImage4 = null;
		this.mmenuSheet1 = null;
		this.mmenuSheet2 = null;
		this.mmenuSheet3 = null;
		this.mmenuSheet4 = null;
		this.menuImage1 = null;
		this.menuImage2 = null;
		this.buttonFrames = null;
		this.menuChoice = null;
		this.menuButtonImage = null;
		this.boxRect = null;
		this.menuIconImage = null;
		this.menuIconSheet = null;
		this.menuIconImage2 = null;
		this.menuIconSheet2 = null;
		System.gc();
	}

	/**
	 * When the app is hidden while the superclass state is 4, walking is stopped so event 20 stops
	 * stepping.
	 */
	public final void hideNotify() {
		super.hideNotify();
		if (super.state == 4) {
			this.stopWalking();
		}

	}

	public final void showNotify() {
		super.showNotify();
	}

	/**
	 * Clears the held direction and freezes the sprite on its first frame; nothing changes without
	 * a player sprite.
	 */
	private void stopWalking() {
		if (this.curStage.playerSprite != null) {
			this.curStage.playerSprite.frameCount = 1;
			this.curStage.playerSprite.frameIndex = 0;
			this.cursorRet = 0;
		}

	}

	/**
	 * Steps the player index pixels back against paraDir. For each direction it applies the
	 * matching move method's tests to the current position to choose between moving the player in
	 * the view and shifting the scroll offset; when none holds, e.g. up with s_yOffset and col
	 * both at most 11, nothing moves. No placement test is made.
	 */
	private void adjustPosition() {
		if (this.paraDir == 3) {
			this.row = this.curStage.playerSprite.posX - s_xOffset;
			this.col = this.curStage.playerSprite.posY - s_yOffset;
			if (this.col > 66) {
				this.col += this.index;
			} else if (s_yOffset > 11) {
				s_yOffset += this.index;
			} else if (this.col > 11) {
				this.col += this.index;
			}

			this.curStage.playerSprite.posY = s_yOffset + this.col;
		} else if (this.paraDir == 4) {
			this.row = this.curStage.playerSprite.posX - s_xOffset;
			this.col = this.curStage.playerSprite.posY - s_yOffset;
			if (this.col + 35 < 138) {
				this.col -= this.index;
			} else if (s_yOffset + 204 < this.curStage.mapInfo.colOffset * 22 - 11) {
				s_yOffset -= this.index;
			} else if (this.col + 35 < 204) {
				this.col -= this.index;
			}

			this.curStage.playerSprite.posY = s_yOffset + this.col;
		} else if (this.paraDir == 1) {
			this.row = this.curStage.playerSprite.posX - s_xOffset;
			this.col = this.curStage.playerSprite.posY - s_yOffset;
			if (this.row > 66) {
				this.row += this.index;
			} else if (s_xOffset > 11) {
				s_xOffset += this.index;
			} else if (this.row > 11) {
				this.row += this.index;
			}

			this.curStage.playerSprite.posX = s_xOffset + this.row;
		} else if (this.paraDir == 2) {
			this.row = this.curStage.playerSprite.posX - s_xOffset;
			this.col = this.curStage.playerSprite.posY - s_yOffset;
			if (this.row + 22 < 110) {
				this.row -= this.index;
			} else if (s_xOffset + 176 < this.curStage.mapInfo.rowOffset * 22 - 11) {
				s_xOffset -= this.index;
			} else if (this.row + 22 < 176) {
				this.row -= this.index;
			}

			this.curStage.playerSprite.posX = s_xOffset + this.row;
		}

	}
}
