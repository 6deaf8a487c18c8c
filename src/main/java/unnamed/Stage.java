/*
 * Builds the scene for one stage id and keeps its story flags and sprites. setStage first drops
 * all doors. It then loads the stage's pattern table from mapInfo to refresh the map offsets and
 * creates any missing player and NPC sprites on first use. Those sprites share TileSets cut from
 * PNG images. Each sprite is then placed, and its visible and active state is set from flags such
 * as isMapSwitched, isFightWon, isBackDoorLocked, hasWolfKey, isGateUnlocked and isNightTime, so
 * those flags must be set before setStage runs. selectTiles separately picks one eight-int row of
 * tileMaps for a stage id.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Stage implements DialogueScript {
	/**
	 * Set by the constructor and by setStage. setStage acts on 0, 10 through 50, and 70 through
	 * 140 in steps of 10.
	 */
	public int stage;
	/**
	 * Of these flags, setStage reads isMapSwitched, isNightTime, isGateUnlocked, isFightWon,
	 * isBackDoorLocked and hasWolfKey. None of the flags are written anywhere in this class.
	 */
	public boolean  isMapSwitched, isNightTime;
	public boolean  isGateUnlocked, isQuestActive, isFirstVisit;
	public boolean  isEventTriggered, isBossAlive, isFightWon, isDoorOpen, isBackDoorLocked;
	public boolean  isTalkDone, isCameraLocked, isCutsceneShown;
	public boolean  isPlayerHidden, isWaterSwitchOn, hasWolfKey;
	public boolean  isShopOpen, isItemTaken, isRewardGiven;
	public boolean  isSpeaking;

	/**
	 * Source of the per-stage pattern tables. loadCollision and getTileMap also write its
	 * rowOffset and colOffset.
	 */
	public Piece mapInfo;

	public PlayerStats playerSprite;
	/**
	 * Each character sprite is created once, the first time a stage needs it, and is kept across
	 * stages. setStage only repositions it and sets its flags on each visit.
	 */
	public CharacterSprite villageWomanSprite, yangSprite, liShiSprite, yangDaxiaSprite, daFuSprite;
	public Gate wineDoorSprite, wineDoorSprite2, wineDoorSprite3;
	/**
	 * Holds five new Gates after ensureBackDoors or ensureBackDoorsB and is null after clearDoors.
	 * Indexes 0 to 4 are used.
	 */
	public Gate[] backDoorSprites;
	public Monster monsterSprite;
	public Image yuwenImage, yuwen2Image, cunminImage, yuwenMaImage, houImage, doorImage, door2Image, door3Image;
	public TileSet yuwenFrames, yuwen2Frames;
	public TileSet cunminFrames, yuwenMaFrames, houFrames;
	public TileSet doorFrames, door2Frames, door3Frames;
	/**
	 * Refers to the chosen tileMaps row itself, not a copy, so writing through it changes
	 * tileMaps.
	 */
	public int[] currentTile;
	public int[][] tileMaps;

    public Stage(int stageId) {
		// Fourteen rows of eight ints. Entries not assigned below stay 0, and selectTiles maps
		// stage ids onto these rows.
		tileMaps = new int[14][];

		tileMaps[0] = new int[8];
		tileMaps[0][6] = 88; tileMaps[0][7] = 44;

		tileMaps[1] = new int[8];
		tileMaps[1][6] = 88; tileMaps[1][7] = 132;

		tileMaps[2] = new int[8];
		tileMaps[2][6] = 88; tileMaps[2][7] = 132;

		tileMaps[3] = new int[8];
		tileMaps[3][6] = 88; tileMaps[3][7] = 132;

		tileMaps[4] = new int[8];
		tileMaps[4][0] = 11; tileMaps[4][4] = 242; tileMaps[4][6] = 132; tileMaps[4][7] = 88;

		tileMaps[5] = new int[8];
		tileMaps[5][6] = 110; tileMaps[5][7] = 88;

		tileMaps[6] = new int[8];
		tileMaps[6][1] = 20; tileMaps[6][5] = 440; tileMaps[6][6] = 66; tileMaps[6][7] = 88;

		tileMaps[7] = new int[8];
		tileMaps[7][0] = 11; tileMaps[7][1] = 9; tileMaps[7][4] = 242; tileMaps[7][5] = 198;
		tileMaps[7][6] = 110; tileMaps[7][7] = 154;

		tileMaps[8] = new int[8];
		tileMaps[8][6] = 88; tileMaps[8][7] = 44;

		tileMaps[9] = new int[8];
		tileMaps[9][6] = 88; tileMaps[9][7] = 44;

		tileMaps[10] = new int[8];
		tileMaps[10][0] = 7; tileMaps[10][1] = 9; tileMaps[10][4] = 154; tileMaps[10][5] = 198;
		tileMaps[10][6] = 44; tileMaps[10][7] = 154;

		tileMaps[11] = new int[8];
		tileMaps[11][0] = 6; tileMaps[11][1] = 1; tileMaps[11][4] = 132; tileMaps[11][5] = 22;
		tileMaps[11][6] = 66; tileMaps[11][7] = 22;

		tileMaps[12] = new int[8];
		tileMaps[12][0] = 11; tileMaps[12][1] = 2; tileMaps[12][4] = 242; tileMaps[12][5] = 44;
		tileMaps[12][6] = 132; tileMaps[12][7] = 132;

		tileMaps[13] = new int[8];
		tileMaps[13][0] = 1; tileMaps[13][1] = 6; tileMaps[13][4] = 22; tileMaps[13][5] = 132;
		tileMaps[13][6] = 22; tileMaps[13][7] = 44;

		// The constructor only stores the id and builds mapInfo. No sprite exists until setStage
		// runs.
		mapInfo = new Piece();

		stage = stageId;

	}

	public final void setStage(int stageId) {
		stage = stageId;

		// The doors are dropped first so that none from the previous stage remain. A stage that
		// doesn't build a door leaves that field null, so readers must check for null.
		clearDoors();

		switch (stage) {
		case 10 :
			// The returned table is discarded. The call is made for its side effect of setting
			// mapInfo.rowOffset and colOffset.
			loadCollision(stageId);
			ensureYuwen2();
			ensurePlayer();

			playerSprite.frames = new int[] {0,1,2};
			playerSprite.frameCount = 1;
			playerSprite.visible = true;

			ensureCunmin();
			villageWomanSprite.frames = new int[1];
			villageWomanSprite.frameCount = 1;
			villageWomanSprite.posX = 34;
			villageWomanSprite.posY = 54;
			villageWomanSprite.setBox(0,0,22,35);
			villageWomanSprite.visible = true;

			ensureWineDoor();
			wineDoorSprite.frames = new int[1];
			wineDoorSprite.frameCount = 1;
			wineDoorSprite.posX = 420;
			wineDoorSprite.posY = 88;
			wineDoorSprite.setBox(0,0,22,44);
			wineDoorSprite.visible = false;

			ensureBackDoors();
			// setBackDoor turns tile (8,2) into position (176,44). The door starts hidden.
			setBackDoor(0,8,2,false);

			break;
		case 20 :
			loadCollision(stageId);

			ensurePlayer();
			playerSprite.frames = new int[] {0,1,2};
			playerSprite.frameCount = 1;
			playerSprite.visible = true;

			ensureDaFu();
			daFuSprite.frames = new int[] {4};
			daFuSprite.frameCount = 1;
			daFuSprite.posX = 616;
			daFuSprite.posY = 132;
			daFuSprite.setBox(0,0,22,35);
			// Dafu is shown here only until isMapSwitched is set, while stage 50 shows him only
			// after it.
			if (isMapSwitched) {
				daFuSprite.visible = false;
				daFuSprite.active = false;
			} else {
				daFuSprite.visible = true;
				daFuSprite.active = true;
			}

			ensureBackDoors();
			setBackDoor(0,4,5,false);
			setBackDoor(1,14,7,false);
			setBackDoor(2,23,5,false);
			// Door 3 is placed by hand at (68,310), a position that isn't a multiple of 22, so
			// setBackDoor can't produce it.
			backDoorSprites[3].frames = new int[1];
			backDoorSprites[3].frameCount = 1;
			backDoorSprites[3].posX = 68;
			backDoorSprites[3].posY = 310;
			backDoorSprites[3].setBox(0,0,22,22);
			backDoorSprites[3].visible = false;
			// This door becomes active only after the fight is won and while the back door is not
			// locked.
			if (isFightWon && ! isBackDoorLocked) {
				backDoorSprites[3].active = true;
			} else {
				backDoorSprites[3].active = false;
			}

			ensureWineDoor2();
			wineDoorSprite2.frames = new int[1];
			wineDoorSprite2.frameCount = 1;
			wineDoorSprite2.posX = 176;
			wineDoorSprite2.posY = 0;
			wineDoorSprite2.setBox(0,0,44,22);
			wineDoorSprite2.visible = false;

			ensureWineDoor3();
			wineDoorSprite3.frames = new int[1];
			wineDoorSprite3.frameCount = 1;
			wineDoorSprite3.posX = 110;
			wineDoorSprite3.posY = 418;
			wineDoorSprite3.setBox(0,0,44,22);
			wineDoorSprite3.visible = false;

			break;
		case 30 :

			loadCollision(stageId);

			ensurePlayer();
			playerSprite.frames = new int[] {9,10,11};
			playerSprite.frameCount = 1;
			playerSprite.visible = true;

			ensureYangDaxia();
			yangDaxiaSprite.frames = new int[] {1};
			yangDaxiaSprite.frameCount = 1;
			yangDaxiaSprite.posX = 22;
			yangDaxiaSprite.posY = 132;
			yangDaxiaSprite.setBox(0,0,22,35);
			yangDaxiaSprite.visible = true;

			ensureWineDoor2();
			wineDoorSprite2.frames = new int[1];
			wineDoorSprite2.frameCount = 1;
			wineDoorSprite2.posX = 66;
			wineDoorSprite2.posY = 198;
			wineDoorSprite2.setBox(0,0,44,22);
			wineDoorSprite2.visible = false;

			ensureBackDoors();
			setBackDoor(0,5,5,false);
			// The back door is active only with the wolf key and while it is not locked.
			if (hasWolfKey && ! isBackDoorLocked) {
				backDoorSprites[0].active = true;
			} else {
				backDoorSprites[0].active = false;
			}

			break;
		case 40	:

			loadCollision(stageId);

			ensurePlayer();
			playerSprite.frames = new int[] {9,10,11};
			playerSprite.frameCount = 1;
			playerSprite.visible = true;

			ensureLiShi();
			liShiSprite.frames = new int[] {3};
			liShiSprite.frameCount = 1;
			liShiSprite.posX = 22;
			liShiSprite.posY = 66;
			liShiSprite.setBox(0,0,22,35);
			liShiSprite.visible = true;
			ensureWineDoor2();
			wineDoorSprite2.frames = new int[1];
			wineDoorSprite2.frameCount = 1;
			wineDoorSprite2.posX = 66;
			wineDoorSprite2.posY = 198;
			wineDoorSprite2.setBox(0,0,44,22);
			wineDoorSprite2.visible = false;
			break;

		case 50 :

			loadCollision(stageId);

			ensurePlayer();
			playerSprite.frames = new int[] {3,4,5};
			playerSprite.frameCount = 1;
			playerSprite.visible = true;

			ensureYangSprite();
			yangSprite.frames = new int[1];
			yangSprite.frameCount = 1;
			yangSprite.posX = 32;
			yangSprite.posY = 86;
			yangSprite.setBox(0,0,35,22);
			yangSprite.visible = true;
			// yangSprite stays active until the gate is unlocked.
			if (isGateUnlocked) {
				yangSprite.active = false;
			} else {
				yangSprite.active = true;
			}

			ensureWineDoor2();
			wineDoorSprite2.frames = new int[1];
			wineDoorSprite2.frameCount = 1;
			wineDoorSprite2.posX = 22;
			wineDoorSprite2.posY = 82;
			wineDoorSprite2.setBox(0,0,44,22);
			wineDoorSprite2.visible = false;
			// The door turns inactive only when both flags are set; either one alone leaves it
			// active.
			if (isGateUnlocked && isMapSwitched) {
				wineDoorSprite2.active = false;
			} else {
				wineDoorSprite2.active = true;
			}

			ensureDaFu();
			daFuSprite.frames = new int[] {4};
			daFuSprite.frameCount = 1;
			daFuSprite.posX = 44;
			daFuSprite.posY = 53;
			daFuSprite.setBox(0,0,22,35);
			// This is the reverse of stage 20: Dafu appears here only after isMapSwitched is set.
			if (isMapSwitched) {
				daFuSprite.visible = true;
				daFuSprite.active = true;
			} else {
				daFuSprite.visible = false;
				daFuSprite.active = false;
			}

			ensureWineDoor();
			wineDoorSprite.frames = new int[1];
			wineDoorSprite.frameCount = 1;
			wineDoorSprite.posX = 420;
			wineDoorSprite.posY = 88;
			wineDoorSprite.setBox(0,0,22,44);
			wineDoorSprite.visible = false;

			break;
		case 70 :
			loadCollision(stageId);
			ensurePlayer();
			playerSprite.frames = new int[] {9,10,11};
			playerSprite.frameCount = 1;
			playerSprite.visible = true;
			// Builds the same five Gates that ensureBackDoors would.
			ensureBackDoorsB();
			setBackDoor(0,3,28,false);
			setBackDoor(1,14,1,false);
			break;
		case 80 :
			loadCollision(stageId);

			ensurePlayer();
			// Writing through CollisionSprite variables compiles because both PlayerStats and
			// Monster are assignable to that type.
			CollisionSprite spike = playerSprite;
			spike.frames = new int[] {0,1,2};
			spike.frameCount = 1;
			spike.visible = true;

			ensureWineDoor2();
			wineDoorSprite2.frames = new int[1];
			wineDoorSprite2.frameCount = 1;
			wineDoorSprite2.posX = 352;
			wineDoorSprite2.posY = 418;
			wineDoorSprite2.setBox(0,0,44,22);
			wineDoorSprite2.visible = false;

			// The monster is built once with a fixed kind, so its hp and other stats carry over
			// between visits to this stage.
			ensureMonster();
			CollisionSprite wolfSpike = monsterSprite;
			wolfSpike.frames = new int[] {0,1,2};
			wolfSpike.frameCount = 3;
			wolfSpike.posX = 22;
			wolfSpike.posY = 22;
			// Once he is beaten (isNightTime) the monster is neither drawn nor active.
			if (isNightTime) {
				wolfSpike.visible = false;
				wolfSpike.active = false;
			} else {
				wolfSpike.visible = true;
				wolfSpike.active = true;
			}
			break;
		case 100 :
			loadCollision(stageId);
			ensurePlayer();
			playerSprite.frames = new int[] {0,1,2};
			playerSprite.frameCount = 1;
			// Only stages 100 to 140 set the player's box here.
			playerSprite.setBox(0,0,22,35);
			playerSprite.visible = true;
			ensureBackDoors();
			setBackDoor(0,4,0,false);
			setBackDoor(1,14,0,false);
			setBackDoor(2,14,29,false);
			setBackDoor(3,0,14,false);
			setBackDoor(4,29,14,false);
			break;
		case 110 :
			loadCollision(stageId);
			ensurePlayer();
			playerSprite.frames = new int[] {9,10,11};
			playerSprite.frameCount = 1;
			playerSprite.setBox(0,0,22,35);
			playerSprite.visible = true;
			ensureBackDoors();
			// Door 0 is placed by hand at (198,414); 414 isn't a multiple of 22.
			backDoorSprites[0].frames = new int[1];
			backDoorSprites[0].frameCount = 1;
			backDoorSprites[0].posX = 198;
			backDoorSprites[0].posY = 414;
			backDoorSprites[0].setBox(0,0,22,22);
			backDoorSprites[0].visible = false;
			break;
		case 120 :
			loadCollision(stageId);
			ensurePlayer();
			playerSprite.frames = new int[] {0,1,2};
			playerSprite.frameCount = 1;
			playerSprite.setBox(0,0,22,35);
			playerSprite.visible = true;
			ensureBackDoors();
			setBackDoor(0,9,0,false);
			break;
		case 130 :
			loadCollision(stageId);
			ensurePlayer();
			playerSprite.frames = new int[] {3,4,5};
			playerSprite.frameCount = 1;
			playerSprite.setBox(0,0,22,35);
			playerSprite.visible = true;
			ensureBackDoors();
			setBackDoor(0,19,9,false);
			break;
		case 140 :
			loadCollision(stageId);
			ensurePlayer();
			playerSprite.frames = new int[] {6,7,8};
			playerSprite.frameCount = 1;
			playerSprite.setBox(0,0,22,35);
			playerSprite.visible = true;
			ensureBackDoors();
			setBackDoor(0,0,9,false);
			break;
		// Ids 90, 0 and any unlisted id load no table and build nothing. Sprites from earlier
		// stages stay as they were, but the doors stay null after clearDoors.
		case 90 :
			break;
		case 0 :
			break;
		}
	}

	/**
	 * Returns null for an id with no table and then leaves the offsets untouched.
	 */
	private int[][] loadCollision(int stageId) {
		int[][] collisionTable = null;
		switch (stageId) {
		case 10 :
			collisionTable = mapInfo.leftPatternTable;
			break;
		case 20 :
			collisionTable = mapInfo.midPatternTable;
			break;
		case 30 :
			collisionTable = mapInfo.topPatternTable;
			break;
		case 40	:
			collisionTable = mapInfo.bottomPatternTable;
			break;
		case 50 :
			collisionTable = mapInfo.leftPatternTable;
			break;
		case 70 :
			collisionTable = mapInfo.wallTable;
			break;
		case 80 :
			collisionTable = mapInfo.kickTable;
			break;
		case 90 :
			collisionTable = mapInfo.leftPatternTable;
			break;
		case 100 :
			collisionTable = mapInfo.rightWallTable;
			break;
		case 110 :
			collisionTable = mapInfo.upperRightTable;
			break;
		case 120 :
			collisionTable = mapInfo.upperLeftTable;
			break;
		case 130 :
			collisionTable = mapInfo.lowerLeftTable;
			break;
		case 140 :
			collisionTable = mapInfo.lowerRightTable;
			break;
		}
		if (collisionTable != null) {
			// rowOffset receives the length of the first row and colOffset the number of rows. A
			// table with zero rows would throw ArrayIndexOutOfBoundsException here.
			mapInfo.rowOffset = collisionTable[0].length;
			mapInfo.colOffset = collisionTable.length;
		}
		return collisionTable;
	}

	/**
	 * Uses the same id-to-table mapping as loadCollision and also writes the offsets, so calling
	 * it for another stage changes the offsets of the loaded map.
	 */
	public final int[][] getTileMap(int stageId) {
		int[][] collisionTable = null;
		switch (stageId) {
		case 10 :
			collisionTable = mapInfo.leftPatternTable;
			break;
		case 20 :
			collisionTable = mapInfo.midPatternTable;
			break;
		case 30 :
			collisionTable = mapInfo.topPatternTable;
			break;
		case 40	:
			collisionTable = mapInfo.bottomPatternTable;
			break;
		case 50 :
			collisionTable = mapInfo.leftPatternTable;
			break;
		case 70 :
			collisionTable = mapInfo.wallTable;
			break;
		case 80 :
			collisionTable = mapInfo.kickTable;
			break;
		case 90 :
			collisionTable = mapInfo.leftPatternTable;
			break;
		case 100 :
			collisionTable = mapInfo.rightWallTable;
			break;
		case 110 :
			collisionTable = mapInfo.upperRightTable;
			break;
		case 120 :
			collisionTable = mapInfo.upperLeftTable;
			break;
		case 130 :
			collisionTable = mapInfo.lowerLeftTable;
			break;
		case 140 :
			collisionTable = mapInfo.lowerRightTable;
			break;
		}
		if (collisionTable != null) {
			mapInfo.rowOffset = collisionTable[0].length;
			mapInfo.colOffset = collisionTable.length;
		}
		return collisionTable;
	}

	/**
	 * The player is built once and reused by every stage, and each stage resets its frames and
	 * visibility.
	 */
	private void ensurePlayer() {
		if (playerSprite == null) {
			if (yuwenFrames == null) {
				yuwenImage = ImageUtil.loadImage("yuwen.png");
				yuwenFrames = new TileSet(yuwenImage,3,4);
				// After this point only the TileSet holds the image; clearing the field drops this
				// class's own reference.
				yuwenImage = null;
			}
			playerSprite = new PlayerStats(yuwenFrames);
		}
	}

	/**
	 * Loads yuwen2Frames only once; no sprite is built here.
	 */
	private void ensureYuwen2() {
		if (yuwen2Frames == null) {
			yuwen2Image = ImageUtil.loadImage("yuwen2.png");
			yuwen2Frames = new TileSet(yuwen2Image,1,1);
			yuwen2Image = null;
		}
	}

	/**
	 * villageWomanSprite, liShiSprite, yangDaxiaSprite and daFuSprite share cunminFrames, which is
	 * loaded by whichever of their ensure methods runs first.
	 */
	private void ensureCunmin() {
		if (villageWomanSprite == null) {
			if (cunminFrames == null) {
				cunminImage = ImageUtil.loadImage("cunmin.png");
				cunminFrames = new TileSet(cunminImage,6,1);
				cunminImage = null;
			}
			villageWomanSprite = new CharacterSprite("宇文大娘",cunminFrames);
		}
	}

	private void ensureYangSprite() {
		if (yangSprite == null) {
			if (yuwenMaFrames == null) {
				yuwenMaImage = ImageUtil.loadImage("yuwenma2.png");
				yuwenMaFrames = new TileSet(yuwenMaImage,1,1);
				yuwenMaImage = null;
			}
			yangSprite = new CharacterSprite("宇文大娘",yuwenMaFrames);
		}
	}

	private void ensureLiShi() {
		if (liShiSprite == null) {
			if (cunminFrames == null) {
				cunminImage = ImageUtil.loadImage("cunmin.png");
				cunminFrames = new TileSet(cunminImage,6,1);
				cunminImage = null;
			}
			liShiSprite = new CharacterSprite("李师傅",cunminFrames);
		}
	}

	private void ensureYangDaxia() {
		if (yangDaxiaSprite == null) {
			if (cunminFrames == null) {
				cunminImage = ImageUtil.loadImage("cunmin.png");
				cunminFrames = new TileSet(cunminImage,6,1);
				cunminImage = null;
			}
			yangDaxiaSprite = new CharacterSprite("杨大爷",cunminFrames);
		}
	}

	private void ensureDaFu() {
		if (daFuSprite == null) {
			if (cunminFrames == null) {
				cunminImage = ImageUtil.loadImage("cunmin.png");
				cunminFrames = new TileSet(cunminImage,6,1);
				cunminImage = null;
			}
			daFuSprite = new CharacterSprite("大夫",cunminFrames);
		}
	}

	private void ensureMonster() {
		if (monsterSprite == null) {
			if (houFrames == null) {

				houImage = ImageUtil.loadImage("hou.png");
				houFrames = new TileSet(houImage,3,1);
				houImage = null;
			}
			monsterSprite = new Monster("猿猴王",houFrames);
		}
	}

	private void ensureWineDoor() {
		// The sheet loads only while doorFrames is null, but a new Gate is made on every call.
		// setStage needs that new Gate after clearDoors has nulled the field.
		if (wineDoorSprite == null && doorFrames == null) {
			doorImage = ImageUtil.loadImage("door.png");
			doorFrames = new TileSet(doorImage,1,1);
			doorImage = null;
		}
		wineDoorSprite = new Gate("酒店门",doorFrames);
	}

	private void ensureBackDoors() {
		// A fresh array of five Gates is built on every call. All five share door2Frames, which is
		// loaded only the first time.
		if (backDoorSprites == null && door2Frames == null) {
			door2Image = ImageUtil.loadImage("door2.png");
			door2Frames = new TileSet(door2Image,1,1);
			door2Image = null;
		}
		backDoorSprites = new Gate[5];
		for (int i = 0; i < 5; i++) {
			backDoorSprites[i] = new Gate("后山门",door2Frames);
		}
	}

	private void ensureBackDoorsB() {
		if (backDoorSprites == null && door2Frames == null) {
			door2Image = ImageUtil.loadImage("door2.png");
			door2Frames = new TileSet(door2Image,1,1);
			door2Image = null;
		}
		backDoorSprites = new Gate[5];
		for (int i = 0; i < 5; i++) {
			backDoorSprites[i] = new Gate("后山门",door2Frames);
		}
	}

	private void ensureWineDoor2() {
		// wineDoorSprite2 and wineDoorSprite3 share door3Frames, so whichever of them is built
		// first loads the image.
		if (wineDoorSprite2 == null && door3Frames == null) {
			door3Image = ImageUtil.loadImage("door3.png");
			door3Frames = new TileSet(door3Image,1,1);
			door3Image = null;
		}
		wineDoorSprite2 = new Gate("酒店门",door3Frames);
	}

	private void ensureWineDoor3() {
		if (wineDoorSprite3 == null && door3Frames == null) {
			door3Image = ImageUtil.loadImage("door3.png");
			door3Frames = new TileSet(door3Image,1,1);
			door3Image = null;
		}
		wineDoorSprite3 = new Gate("酒店门",door3Frames);
	}

	public final void selectTiles(int stageId) {
		// An id without a row below leaves this zeroed array on the first call, or the previously
		// selected row on later calls.
		if (currentTile == null) {
			currentTile = new int[8];
		}
		switch (stageId) {
		case 10:
			currentTile = tileMaps[0];
			break;
		case 20:
			currentTile = tileMaps[1];
			break;
		case 30:
			// The mapping skips around: stage 30 takes row 3, 40 takes row 2, and row 5 belongs to
			// no id.
			currentTile = tileMaps[3];
			break;
		case 40:
			currentTile = tileMaps[2];
			break;
		case 50:
			currentTile = tileMaps[4];
			break;
		case 70:
			currentTile = tileMaps[6];
			break;
		case 80:
			currentTile = tileMaps[7];
			break;
		case 90:
			currentTile = tileMaps[8];
			break;
		case 100:
			currentTile = tileMaps[9];
			break;
		case 110:
			currentTile = tileMaps[10];
			break;
		case 120:
			currentTile = tileMaps[11];
			break;
		case 130:
			currentTile = tileMaps[12];
			break;
		case 140:
			currentTile = tileMaps[13];
			break;
		}
	}

	/**
	 * Converts tile coordinates to a position by multiplying by 22, so tile (14,7) becomes
	 * (308,154). The active flag is left as it was.
	 */
	private void setBackDoor(int index, int tileX, int tileY, boolean visible) {
		backDoorSprites[index].frames = new int[1];
		backDoorSprites[index].frameCount = 1;
		backDoorSprites[index].posX = tileX * 22;
		backDoorSprites[index].posY = tileY * 22;
		backDoorSprites[index].setBox(0,0,22,22);
		backDoorSprites[index].visible = visible;
	}

	/**
	 * Nulling these fields forces the next ensure call to build new Gates.
	 */
	private void clearDoors() {
		wineDoorSprite = null;
		backDoorSprites = null;
		wineDoorSprite2 = null;
		wineDoorSprite3 = null;
	}
}
