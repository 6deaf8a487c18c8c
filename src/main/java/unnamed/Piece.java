package unnamed;

/**
 * The map of the current stage: the tile tables of every stage, the copy of the current one that
 * collision reads (cellGrid), and the tile origin used to draw it (cellCoords).
 *
 * Each table is [row][column] of 1-based tile numbers of its sheet, 22 px a tile. The tables are
 * written as text, one string a row, and turned into numbers once:
 * '.' ground (tile 1), '#' wall (tile 8), and the four cells that start a fight when the player
 * walks into them: 'E' tile 11 (hitElevenFlag), 'T' tile 10 (hitTenFlag), 'F' tile 15
 * (hitFifteenFlag) and 'S' tile 30, the stele of stages 110 to 140 (hitThirtyFlag).
 *
 * Blocking rule: the first row of each sheet holds the ground tiles, and every other tile is a wall
 * or obstacle. So pic1 (stages 10, 30, 40, 50, 90) and pic3 (70, 100 to 140) walk on 1..6 and are
 * blocked by 7..36, pic2 (20) walks on 1..7 and is blocked by 8..49, and pic4 (80) walks on 1..4
 * and is blocked by 5..12. Tiles 10, 11, 15 and 30 all block, which is what lets them set the hit
 * flags.
 */
public final class Piece {
	private static final int TILE = 22;
	private static final int BOX_WIDTH = 22;
	private static final int BOX_HEIGHT = 35;
	private static final int GROUND = 1;
	private static final int WALL = 8;

	/** Stages 10, 50 and 90 (pic1): the house, exit in the right wall. */
	public int[][] leftPatternTable;
	/** Stage 20 (pic2): the village, exits in the top and bottom walls. */
	public int[][] midPatternTable;
	/** Stage 30 (pic1): one screen wide; only its last few rows scroll vertically. */
	public int[][] topPatternTable;
	/** Stage 40 (pic1): one screen wide; only its last few rows scroll vertically. */
	public int[][] bottomPatternTable;
	/** Stage 70 (pic3). */
	public int[][] wallTable;
	/** Stage 80 (pic4, tiles 1..12 only, so fights 10 and 11 only). */
	public int[][] kickTable;
	/** Stage 100 (pic3): crossroads, a door in each wall. */
	public int[][] rightWallTable;
	/** Stage 110 (pic3). */
	public int[][] upperRightTable;
	/** Stage 120 (pic3). */
	public int[][] upperLeftTable;
	/** Stage 130 (pic3). */
	public int[][] lowerLeftTable;
	/** Stage 140 (pic3). */
	public int[][] lowerRightTable;
	/** Intro backdrop (stage 0), drawn with pic3 from the top left. */
	public int[][] tiles;

	/** Copy of the current stage's table, made by GameMidlet.loadMap; checkPlacement reads it. */
	public int[][] cellGrid;
	/**
	 * Set by setPosition: tile row, tile column, x remainder, y remainder, the order of
	 * loadMapPattern's arguments tileRow, tileCol, -offsetX, -offsetY.
	 */
	public int[] cellCoords;
	/** Width of the current table in tiles (columns), set by Stage. */
	public int rowOffset;
	/** Height of the current table in tiles (rows), set by Stage. */
	public int colOffset;

	/** Result of the last checkPlacement. */
	public boolean canPlace;
	/** The last checkPlacement was blocked by tile 11, 10, 15 or 30; read by triggerEncounter. */
	public boolean hitElevenFlag, hitTenFlag, hitFifteenFlag, hitThirtyFlag;

	public Piece() {
		// Stages 10, 50 and 90 (row r, column c). Starts r2-3 c4, r4-5 c17 and r2-3 c5; mother, bed
		// and doctor in c1-3; cellar door r2 c8; the exit r4-5 c19 stands in the right wall.
		this.leftPatternTable = parse(new String[] {
			"####################",
			"#..................#",
			"#..................#",
			"#...................",
			"#...................",
			"#...................",
			"#...................",
			"#..................#",
			"#..................#",
			"####################"
		});

		// Stage 20. Starts r6-7 c4, r6-7 c23, r8-9 c14, r1-2 c8, r17-18 c6; doors r5 c4, r7 c14, r5
		// c23; doctor r6-7 c28; spot r14-15 c3-4; north exit r0 c8-9 and south gate r19 c5-6.
		this.midPatternTable = parse(new String[] {
			"#######....###################",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"####....######################"
		});

		// Stage 30. Start r6-7 c4; Yang r6-7 c1; inner door r5 c5; exit r9 c3-4.
		this.topPatternTable = parse(new String[] {
			"########",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"##....##"
		});

		// Stage 40. Start r6-7 c4; Li r3-4 c1; exit r9 c3-4.
		this.bottomPatternTable = parse(new String[] {
			"########",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"##....##"
		});

		// Stage 70. Starts r24-25 c3 and r4-5 c14; door to 20 at r28 c3, door to 80 at r1 c14.
		this.wallTable = parse(new String[] {
			"####################",
			"#..................#",
			"#..................#",
			"#...TT.............#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#.........TT.......#",
			"#.........TT.......#",
			"#..................#",
			"#..................#",
			"#E.................#",
			"#E.................#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#.......EE.........#",
			"#.......EE.........#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#..............EE..#",
			"#..................#",
			"#..................#",
			"####################"
		});

		// Stage 80. Start r16-17 c16; monkey king r1-2 c1-2; exit r19 c16-17.
		this.kickTable = parse(new String[] {
			"####################",
			"#................T.#",
			"#................T.#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#...........TT.....#",
			"#...........TT.....#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#..................#",
			"#....EE............#",
			"#....EE............#",
			"#..................#",
			"#EE................#",
			"#..................#",
			"#..................#",
			"#..................#",
			"###############....#"
		});

		// Stage 100. Starts r2-3 c4, r1-2 c14, r27-28 c14, r14-15 c2, r13-14 c27; doors r0 c4 (to
		// 20), r0 c14 (110), r29 c14 (120), r14 c0 (130), r14 c29 (140).
		this.rightWallTable = parse(new String[] {
			"###...#######...##############",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#.....EE.............TT......#",
			"#.....EE.............TT......#",
			"#............................#",
			"#............................#",
			"#.........TT.................#",
			"#............................#",
			"#............................#",
			"..............................",
			"..............................",
			"..............................",
			"#............................#",
			"#............................#",
			"#.................FF.........#",
			"#............................#",
			"#............................#",
			"#.....FF.............EE......#",
			"#.....FF.............EE......#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#............................#",
			"#############...##############"
		});

		// Stage 110. Start r16-17 c9; exit r18-19 c9; stele r3 c7.
		this.upperRightTable = parse(new String[] {
			"################",
			"#..............#",
			"#..............#",
			"#......S.......#",
			"#..............#",
			"#..............#",
			"#..............#",
			"#..............#",
			"#..TT..........#",
			"#..TT..........#",
			"#..............#",
			"#..............#",
			"#..........FF..#",
			"#..........FF..#",
			"#..............#",
			"#..............#",
			"#..............#",
			"#..............#",
			"#..............#",
			"########...#####"
		});

		// Stage 120. Start r2-3 c9; exit r0 c9; stele r8 c3.
		this.upperLeftTable = parse(new String[] {
			"########...####",
			"#.............#",
			"#.............#",
			"#.............#",
			"#...........F.#",
			"#...........F.#",
			"#.....TT......#",
			"#.............#",
			"#..S..........#",
			"#.............#",
			"###############"
		});

		// Stage 130. Start r8-9 c17; exit r9 c19; stele r5 c3.
		this.lowerLeftTable = parse(new String[] {
			"####################",
			"#..................#",
			"#.........TT.......#",
			"#.........TT.......#",
			"#..................#",
			"#..S...............#",
			"#..................#",
			"#..................#",
			"#......FF...........",
			"#......FF...........",
			"#...................",
			"####################"
		});

		// Stage 140. Start r8-9 c2; exit r9 c0; stele r2 c6.
		this.lowerRightTable = parse(new String[] {
			"##########",
			"#........#",
			"#.....S..#",
			"#........#",
			"#........#",
			"#.FF.....#",
			"#........#",
			"#........#",
			".........#",
			".........#",
			".........#",
			"#........#",
			"#.....TT.#",
			"#.....TT.#",
			"#........#",
			"##########"
		});

		// Intro backdrop, one screen.
		this.tiles = parse(new String[] {
			"########",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"#......#",
			"########"
		});
	}

	/**
	 * Turns the scroll offsets (map pixels at the screen's top left) into the tile origin and the
	 * pixel remainders. loadMapPattern draws table[cellCoords[0] + r][cellCoords[1] + c] at
	 * (c * 22 - cellCoords[2], r * 22 - cellCoords[3]). The same array is refilled on every call.
	 */
	public final void setPosition(int xScroll, int yScroll) {
		if (this.cellCoords == null) {
			this.cellCoords = new int[4];
		}

		this.cellCoords[0] = yScroll / TILE;
		this.cellCoords[1] = xScroll / TILE;
		this.cellCoords[2] = xScroll % TILE;
		this.cellCoords[3] = yScroll % TILE;
	}

	/**
	 * Decides whether the player's 22x35 box, top left at map pixel (x, y), may stand there, and
	 * sets canPlace. Every cell the box covers is tested: a cell outside the table blocks, and so
	 * does a wall or obstacle tile of the stage's sheet. A blocking tile 11, 10, 15 or 30 also
	 * sets its hit flag. All four flags are cleared first.
	 */
	public final void checkPlacement(int stage, int x, int y) {
		this.hitElevenFlag = false;
		this.hitTenFlag = false;
		this.hitFifteenFlag = false;
		this.hitThirtyFlag = false;
		this.canPlace = true;
		int[][] grid = this.cellGrid;
		int lastGround = groundTiles(stage);
		int lastRow = cellOf(y + BOX_HEIGHT - 1);
		int lastCol = cellOf(x + BOX_WIDTH - 1);

		for (int r = cellOf(y); r <= lastRow; ++r) {
			for (int c = cellOf(x); c <= lastCol; ++c) {
				if (r < 0 || c < 0 || r >= grid.length || c >= grid[r].length) {
					this.canPlace = false;
					continue;
				}

				int tile = grid[r][c];
				if (tile >= 1 && tile <= lastGround) {
					continue;
				}

				this.canPlace = false;
				switch (tile) {
					case 11:
						this.hitElevenFlag = true;
						break;
					case 10:
						this.hitTenFlag = true;
						break;
					case 15:
						this.hitFifteenFlag = true;
						break;
					case 30:
						this.hitThirtyFlag = true;
				}
			}
		}
	}

	/**
	 * The highest ground tile of the stage's sheet, which is the sheet's width in tiles: pic2 is
	 * 7x7 (stage 20), pic4 is 4x3 (stage 80), pic1 and pic3 are 6x6.
	 */
	private static int groundTiles(int stage) {
		switch (stage) {
			case 20:
				return 7;
			case 80:
				return 4;
			default:
				return 6;
		}
	}

	/** The tile index of a map pixel, rounding down also for negative pixels. */
	private static int cellOf(int pixel) {
		if (pixel < 0) {
			return -1 - (-1 - pixel) / TILE;
		}

		return pixel / TILE;
	}

	/** Turns a table written one string a row into tile numbers. */
	private static int[][] parse(String[] rows) {
		int[][] table = new int[rows.length][];

		for (int r = 0; r < rows.length; ++r) {
			String row = rows[r];
			table[r] = new int[row.length()];

			for (int c = 0; c < row.length(); ++c) {
				table[r][c] = tileOf(row.charAt(c));
			}
		}

		return table;
	}

	private static int tileOf(char cell) {
		switch (cell) {
			case '#':
				return WALL;
			case 'E':
				return 11;
			case 'T':
				return 10;
			case 'F':
				return 15;
			case 'S':
				return 30;
			default:
				return GROUND;
		}
	}
}
