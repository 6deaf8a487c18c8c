/*
 * Shows text in a box at the bottom of the screen, cut into pages of linesPerPage lines of
 * charsPerLine characters, and pages through it on key presses. Mode 1 pages one string in text;
 * mode 2 pages the strings in items one after another, keeping a page count per item in
 * pageCounts. open() reads mode, so it must be set first; it computes pages and starts timer 0,
 * whose onTick refreshes atPageEnd and atEnd. handleKey reads those flags to decide when to move
 * to the next item or close, and most closing paths go through reset(), which stops the timer and
 * returns control to the host.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedTextBox extends Sprite {
	public int textX;
	public int textY;
	public int originX;
	public int originY;
	/**
	 * With the constructor's 3 lines of 10 characters a page holds 30 characters, and text is cut
	 * at fixed counts, not at words.
	 */
	public int linesPerPage;
	public int charsPerLine;
	public String text;
	public String[] items;
	/**
	 * Set by onTick when pageIndex is on the last page of the text or current item.
	 */
	public boolean atPageEnd;
	/**
	 * Mode 2 only: true when the last item's last page is showing.
	 */
	public boolean atEnd;
	/**
	 * In mode 2 this holds the current item's page count, recomputed on every draw.
	 */
	public int pageCount;
	public int pageIndex;
	/**
	 * Lines on the last page, from computeLines(); draw uses it for the short final page.
	 */
	public int linesOnPage;
	public int lineIndex;
	/**
	 * Mode 2 page counts, one per entry of items.
	 */
	public int[] pageCounts;
	public int itemIndex;
	/**
	 * 0 after reset, 1 for one string, 2 for the item list; draw and paintArrows switch it to 1
	 * briefly and restore 2.
	 */
	public int mode;
	public boolean defaultLayout;
	public GameMidlet host;

	public PagedTextBox(GameMidlet host) {
		this.visible = false;
		this.linesPerPage = 3;
		this.charsPerLine = 10;
		this.host = host;
		this.resetOrigin();
	}

	/**
	 * Only timer 0, the one open() starts, is handled; reaching the last page also refreshes
	 * linesOnPage.
	 */
	public final void onTick(int id, int i) {
		if (id == 0) {
			if (this.mode == 1) {
				if (this.pageIndex == this.pageCount - 1) {
					this.atPageEnd = true;
					this.computeLines();
				} else {
					this.atPageEnd = false;
				}
			} else if (this.mode == 2) {
				if (this.pageIndex == this.pageCounts[this.itemIndex] - 1) {
					this.atPageEnd = true;
					this.computeLines();
				} else {
					this.atPageEnd = false;
				}

				// atEnd needs both the last item and that item's last page.
				if (this.itemIndex == this.pageCounts.length - 1 && this.atPageEnd) {
					this.atEnd = true;
				} else {
					this.atEnd = false;
				}
			}

		}
	}

	public final void open() {
		this.visible = true;
		this.computePages();
		// onTick runs off this timer until reset() stops it.
		this.host.startTimer(this, 0, 50);
	}

	/**
	 * Clears paging state so the next open() starts on page 0; nulling pageCounts lets
	 * computePages allocate an array sized for the next items.
	 */
	private void reset() {
		this.visible = false;
		this.pageIndex = 0;
		this.lineIndex = 0;
		this.itemIndex = 0;
		this.mode = 0;
		this.pageCount = 0;
		this.linesOnPage = 0;
		this.text = "";
		this.items = null;
		this.pageCounts = null;
		this.atEnd = false;
		this.atPageEnd = false;
		this.defaultLayout = true;
		this.host.stopTimer(this, 0);
	}

	public final void draw(Graphics g, int i) {
		if (this.visible) {
			// In stage 0 the whole screen is blanked first, so only the box shows.
			if (this.host.curStage.stage == 0) {
				g.setColor(0);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			}

			this.paintFrame(g);
			// 16777215 is 0xFFFFFF, so text is drawn in white.
			g.setColor(16777215);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			if (this.mode == 1) {
				if (this.pageIndex == this.pageCount - 1) {
					// Example with 47 characters: pageCount 2 and linesOnPage 2, so page 1 draws
					// text[30..40) at textY and the tail text[40..47) at textY + 18.
					for (this.lineIndex = 0; this.lineIndex < this.linesOnPage; ++this.lineIndex) {
						if (this.lineIndex == this.linesOnPage - 1) {
							// The last line ends at text.length() because it may be shorter than
							// charsPerLine.
							g.drawString(this.text.substring(
									(this.pageIndex * this.linesPerPage + this.lineIndex) * this.charsPerLine,
									this.text.length()), this.textX, this.textY + 18 * this.lineIndex, 0);
						} else {
							g.drawString(this.text.substring(
									(this.pageIndex * this.linesPerPage + this.lineIndex) * this.charsPerLine,
									(this.pageIndex * this.linesPerPage + this.lineIndex + 1) * this.charsPerLine),
									this.textX, this.textY + 18 * this.lineIndex, 0);
						}
					}
				} else {
					// Every line on a page before the last is exactly charsPerLine long.
					for (this.lineIndex = 0; this.lineIndex < this.linesPerPage; ++this.lineIndex) {
						g.drawString(this.text.substring(
								(this.pageIndex * this.linesPerPage + this.lineIndex) * this.charsPerLine,
								(this.pageIndex * this.linesPerPage + this.lineIndex + 1) * this.charsPerLine),
								this.textX, this.textY + 18 * this.lineIndex, 0);
					}
				}
			} else if (this.mode == 2) {
				// Paginate the current item as if it were a single text
				this.text = this.items[this.itemIndex];
				// computePages and computeLines read mode, text and pageCount, so mode is set to 1
				// to page this one item, then restored.
				this.mode = 1;
				this.computePages();
				this.computeLines();
				this.mode = 2;
				if (this.pageIndex == this.pageCount - 1) {
					for (this.lineIndex = 0; this.lineIndex < this.linesOnPage; ++this.lineIndex) {
						if (this.lineIndex == this.linesOnPage - 1) {
							g.drawString(this.text.substring(
									(this.pageIndex * this.linesPerPage + this.lineIndex) * this.charsPerLine,
									this.text.length()), this.textX, this.textY + 18 * this.lineIndex, 0);
						} else {
							g.drawString(this.text.substring(
									(this.pageIndex * this.linesPerPage + this.lineIndex) * this.charsPerLine,
									(this.pageIndex * this.linesPerPage + this.lineIndex + 1) * this.charsPerLine),
									this.textX, this.textY + 18 * this.lineIndex, 0);
						}
					}
				} else {
					for (this.lineIndex = 0; this.lineIndex < this.linesPerPage; ++this.lineIndex) {
						g.drawString(this.text.substring(
								(this.pageIndex * this.linesPerPage + this.lineIndex) * this.charsPerLine,
								(this.pageIndex * this.linesPerPage + this.lineIndex + 1) * this.charsPerLine),
								this.textX, this.textY + 18 * this.lineIndex, 0);
					}
				}
			}

			// Arrows are painted after the text so they sit on top of it.
			this.paintArrows(g);
		}
	}

	/**
	 * Reads the host's keyState bits: 8192 steps back, 16384 steps forward.
	 */
	public final void handleKey(int keycode) {
		if (this.visible) {
			int keyState = this.host.keyState;
			if (this.mode == 1) {
				if ((keyState & 8192) != 0) {
					if (this.pageCount > 1 && this.pageIndex != 0) {
						--this.pageIndex;
					}
				} else if ((keyState & 16384) != 0) {
					// Forward never moves past the last page; a one-page text stays on page 0.
					if (this.pageCount == 1) {
						this.pageIndex = 0;
					} else if (this.pageIndex < this.pageCount - 1) {
						++this.pageIndex;
					}

					// atPageEnd comes from the last tick, before this press moved pageIndex, so
					// the press that reaches the last page only shows it and the next forward
					// press closes.
					if (this.atPageEnd) {
						// Stage 0 hands over to the intro scene, a stage with all four event flags
						// goes to host state 3 without reset, and any other returns to state 1
						// with the map.
						if (this.host.curStage.stage == 0) {
							this.reset();
							GameMidlet.s_state = 6;
							this.host.introScene.stage = 1;
							this.host.introScene.show();
						} else if (this.host.curStage.isEventTriggered && this.host.curStage.isCutsceneShown && this.host.curStage.isSpeaking
								&& this.host.curStage.isCameraLocked) {
							this.host.setState(3);
						} else {
							this.reset();
							GameMidlet.s_state = 1;
							this.host.curStage.playerSprite.frameCount = 1;
							this.host.cursorRet = 0;
							this.host.bMap = true;
							this.host.selectRet = 1;
						}
					}
				}
			} else if (this.mode == 2) {
				// Back in mode 2 jumps to the previous item's first page, not the previous page.
				if ((keyState & 8192) != 0) {
					if (this.itemIndex != 0) {
						--this.itemIndex;
						this.pageIndex = 0;
					}
				} else if ((keyState & 16384) != 0) {
					// pageCount here is the current item's, set by the last draw.
					if (this.pageCount == 1) {
						this.pageIndex = 0;
					} else if (this.pageIndex < this.pageCount - 1) {
						++this.pageIndex;
					}

					// Moves to the next item only from a page end the tick has seen; on the last
					// item atEnd handles the press instead.
					if (this.atPageEnd && this.itemIndex < this.pageCounts.length - 1) {
						++this.itemIndex;
						this.pageIndex = 0;
					}

					if (this.atEnd) {
						this.reset();
						GameMidlet.s_state = 1;
						this.host.store = false;
						this.host.curStage.playerSprite.visible = true;
						this.host.curStage.playerSprite.frameCount = 1;
						this.host.cursorRet = 0;
						this.host.bMap = true;
						this.host.selectRet = 1;
						// Stage 20 with a map switch loads map 50 and puts the player at 110, 44
						// from zeroed offsets.
						if (this.host.curStage.isMapSwitched && this.host.curStage.stage == 20) {
							this.host.loadMap(50);
							this.host.para0 = 0;
							this.host.para1 = 0;
							this.host.para2 = 0;
							this.host.selectFrame = 0;
							GameMidlet.s_xOffset = 0;
							GameMidlet.s_yOffset = 0;
							this.host.curStage.playerSprite.posX = GameMidlet.s_xOffset + 110;
							this.host.curStage.playerSprite.posY = GameMidlet.s_yOffset + 44;
							this.host.curStage.daFuSprite.visible = true;
							this.host.curStage.daFuSprite.active = true;
						}
					}
				}
			}

		}
	}

	/**
	 * Page counts use ceiling division: 31 characters at 30 per page give 31 / 30 + 1 = 2 pages,
	 * while exactly 30 give 1.
	 */
	private void computePages() {
		int length;
		if (this.mode == 1) {
			// A null text gives 0 pages.
			if (this.text == null) {
				this.pageCount = 0;
				return;
			}

			length = this.text.length();
			if (length % (this.charsPerLine * this.linesPerPage) == 0) {
				this.pageCount = length / (this.charsPerLine * this.linesPerPage);
			} else {
				this.pageCount = length / (this.charsPerLine * this.linesPerPage) + 1;
			}
		} else if (this.mode == 2) {
			// A null list is replaced by one empty item and the method returns before pageCounts
			// is set.
			if (this.items == null) {
				this.items = new String[] { "" };
				return;
			}

			// An existing array is kept; reset() nulls it so a new list gets a fresh one.
			if (this.pageCounts == null) {
				this.pageCounts = new int[this.items.length];
			}

			for (int i = 0; i < this.items.length; ++i) {
				length = this.items[i].length();
				if (length % (this.charsPerLine * this.linesPerPage) == 0) {
					this.pageCounts[i] = length / (this.charsPerLine * this.linesPerPage);
				} else {
					this.pageCounts[i] = length / (this.charsPerLine * this.linesPerPage) + 1;
				}
			}
		}

	}

	// Number of lines on the last page
	private void computeLines() {
		// For more than one page the full pages are subtracted first: 47 characters, 2 pages, 47 -
		// 30 = 17 left, 17 % 10 != 0, so 2 lines; with pageCount 0 linesOnPage keeps its old
		// value.
		int remaining;
		if (this.pageCount == 1) {
			remaining = this.text.length();
			if (remaining % this.charsPerLine == 0) {
				this.linesOnPage = remaining / this.charsPerLine;
			} else {
				this.linesOnPage = remaining / this.charsPerLine + 1;
			}
		} else if (this.pageCount > 1) {
			remaining = this.text.length() - (this.pageCount - 1) * this.linesPerPage * this.charsPerLine;
			if (remaining % this.charsPerLine == 0) {
				this.linesOnPage = remaining / this.charsPerLine;
			} else {
				this.linesOnPage = remaining / this.charsPerLine + 1;
			}
		}

	}

	/**
	 * Text is inset 8 right and 5 down from the origin; clearing defaultLayout makes paintFrame
	 * blank the screen and draw the box at y 72, which does not follow the origin.
	 */
	public final void setOrigin(int ox, int oy) {
		this.originX = ox;
		this.originY = oy;
		this.textX = ox + 8;
		this.textY = oy + 5;
		this.defaultLayout = false;
	}

	public final void resetOrigin() {
		this.originX = 0;
		this.originY = 134;
		this.textX = this.originX + 8;
		this.textY = this.originY + 5;
		this.defaultLayout = true;
	}

	private void paintArrows(Graphics g) {
		// In mode 1, type 2 at the left appears when an earlier page exists, and the right corner
		// shows type 3 while later pages remain and type 1 otherwise.
		if (this.mode == 1) {
			if (this.pageCount == 1) {
				ArrowRenderer.drawArrow(g, 1, GameScreen.screenWidth - 11, GameScreen.screenHeight - 10);
			} else if (this.pageIndex == 0) {
				ArrowRenderer.drawArrow(g, 3, GameScreen.screenWidth - 11, GameScreen.screenHeight - 10);
			} else if (this.pageIndex == this.pageCount - 1) {
				ArrowRenderer.drawArrow(g, 2, 2, GameScreen.screenHeight - 10);
				ArrowRenderer.drawArrow(g, 1, GameScreen.screenWidth - 11, GameScreen.screenHeight - 10);
			} else {
				ArrowRenderer.drawArrow(g, 2, 2, GameScreen.screenHeight - 10);
				ArrowRenderer.drawArrow(g, 3, GameScreen.screenWidth - 11, GameScreen.screenHeight - 10);
			}
		} else if (this.mode == 2) {
			// On the last item the left arrow is always drawn and the right shows type 3 only
			// while pages remain; on earlier items the right shows type 3 and the left is omitted
			// only on item 0.
			if (this.itemIndex == this.pageCounts.length - 1) {
				// Re-pages the current item the same way draw does, so pageCount matches it.
				this.text = this.items[this.itemIndex];
				this.mode = 1;
				this.computePages();
				this.computeLines();
				this.mode = 2;
				if (this.pageCount == 1) {
					ArrowRenderer.drawArrow(g, 2, 2, GameScreen.screenHeight - 10);
					ArrowRenderer.drawArrow(g, 1, GameScreen.screenWidth - 11, GameScreen.screenHeight - 10);
				} else if (this.pageIndex == this.pageCount - 1) {
					ArrowRenderer.drawArrow(g, 2, 2, GameScreen.screenHeight - 10);
					ArrowRenderer.drawArrow(g, 1, GameScreen.screenWidth - 11, GameScreen.screenHeight - 10);
				} else {
					ArrowRenderer.drawArrow(g, 2, 2, GameScreen.screenHeight - 10);
					ArrowRenderer.drawArrow(g, 3, GameScreen.screenWidth - 11, GameScreen.screenHeight - 10);
				}
			} else {
				this.text = this.items[this.itemIndex];
				this.mode = 1;
				this.computePages();
				this.computeLines();
				this.mode = 2;
				if (this.itemIndex == 0) {
					ArrowRenderer.drawArrow(g, 3, GameScreen.screenWidth - 11, GameScreen.screenHeight - 10);
				} else {
					ArrowRenderer.drawArrow(g, 2, 2, GameScreen.screenHeight - 10);
					ArrowRenderer.drawArrow(g, 3, GameScreen.screenWidth - 11, GameScreen.screenHeight - 10);
				}
			}
		}

	}

	/**
	 * Three inset fills leave a 1-pixel outer band, a 2-pixel inner band and a black interior 64
	 * high; the default box fills the bottom 70 pixels, the other layout blanks the screen and
	 * spans y 72 to 142.
	 */
	private void paintFrame(Graphics g) {
		if (this.defaultLayout) {
			g.setColor(7825698);
			g.fillRect(0, GameScreen.screenHeight - 70, GameScreen.screenWidth, 70);
			g.setColor(12757044);
			g.fillRect(1, GameScreen.screenHeight - 70 + 1, GameScreen.screenWidth - 2, 68);
			g.setColor(0);
			g.fillRect(3, GameScreen.screenHeight - 70 + 3, GameScreen.screenWidth - 6, 64);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			g.setColor(7825698);
			g.fillRect(0, 72, GameScreen.screenWidth, 70);
			g.setColor(12757044);
			g.fillRect(1, 73, GameScreen.screenWidth - 2, 68);
			g.setColor(0);
			g.fillRect(3, 75, GameScreen.screenWidth - 6, 64);
		}

	}
}
