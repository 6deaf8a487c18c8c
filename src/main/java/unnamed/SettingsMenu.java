/*
 * Drives an in-game settings panel with a five-item main page and sub-pages for the music switch,
 * saving and a saving animation, all selected by the private page field. show loads the main-page
 * images, makes the panel visible and calls game.startTimer for slot 0, and each slot-0 onTick
 * flips enabled so the selected sub-page row alternates between two sprite sheets. close releases
 * the images and stops that slot. handleKey reads the game's key-state bits to move between pages,
 * draw renders the current page, and a save runs game.startSave on a separate thread whose run
 * returns the panel to the main page.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsMenu extends Sprite implements Runnable {

    /**
     * posX and posY sit 8 and 6 pixels left of and above the corner of the 81 by 91 frame that
     * drawFrame centres. Example: a 176-wide screen puts the frame at x 47 and posX at 39, so page
     * 0 content at contentX 18 starts at 57.
     */
    public SettingsMenu(GameMidlet game) {
        this.game = game;
        this.visible = false;
        posX = (GameScreen.screenWidth - 81) / 2 - 8;
        posY = (GameScreen.screenHeight - 91) / 2 - 6;
        rowHeight = 15;
    }

    public GameMidlet game;
    public Image menuBackground;
    public Image menuImage;
    public Image musicImage1;
    public Image musicImage2;
    public Image recordImage1;
    public Image recordImage2;
    public TileSet menuCursor;
    public TileSet musicSprite1;
    public TileSet musicSprite2;
    public TileSet recordSprite1;
    public TileSet recordSprite2;
    /**
     * Main-page cursor, 0 to itemCount - 1; it picks both the menuCursor tile and the row offset
     * selectedItem * rowHeight.
     */
    public int selectedItem = 0;
    /**
     * Matches the five rows menuCursor is built with in show and the cases 0 to 4 in
     * activateSelected.
     */
    public int itemCount = 5;
    /**
     * Selected row on the music page, 0 or 1; applyMusicOption turns music on for 0 and off for 1.
     */
    public int musicOption = 0;
    /**
     * Selected row on the save page: 0 starts a save, 1 only returns to the main page.
     */
    public int recordOption = 0;
    /**
     * On pages 1 and 2 it decides whether the selected row is drawn from the first or the second
     * sprite sheet.
     */
    public boolean enabled;
    public int contentX;
    public int contentY;
    public int rowHeight;
    public int animTick;
    /**
     * 0 main page, 1 music, 2 save, 3 saving animation; written by the key handler and by the save
     * thread.
     */
    private int page;

    /**
     * Only slot 0, the one passed to startTimer in show, has any effect; other slots are ignored.
     */
    @Override
    public final void onTick(int slot, int tickCount) {
        switch (slot) {
            case 0:
            {
                enabled = !enabled;
            }
            break;
        }
    }

    /**
     * Resets the cursor and the page to 0 on every call, so the panel never reopens on a sub-page.
     * An image that fails to load only prints its stack trace.
     */
    public final void show() {
        selectedItem = 0;
        musicOption = MusicOptionScreen.selected;
        try {
            menuBackground = Image.createImage("/res/tBAA/secmenu1.png");
            menuImage = Image.createImage("/res/tBAA/secmenu2.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        menuCursor = new TileSet(menuImage, 1, 5);
        visible = true;
        page = 0;
        game.startTimer(this, 0, 300);
    }

    /**
     * Dropping every image and TileSet lets them be collected while the panel is hidden; draw
     * reloads the sub-page images because it tests them for null.
     */
    private void close() {
        visible = false;
        menuBackground = null;
        menuImage = null;
        musicImage1 = null;
        musicImage2 = null;
        recordImage1 = null;
        recordImage2 = null;
        menuCursor = null;
        musicSprite1 = null;
        musicSprite2 = null;
        recordSprite1 = null;
        recordSprite2 = null;
        game.stopTimer(this, 0);
    }

    public final void draw(Graphics g, int frameOffset) {
        // Nothing is drawn while hidden, so a draw after close never touches the released images.
        if (!visible) return;

        drawFrame(g);
        // Draws the menu image, then overlays tile selectedItem of menuCursor on that row;
        // example: item 2 lands rowHeight * 2 = 30 pixels below the menu's top.
        if (page == 0) {
            contentX = 18;
            contentY = 14;
            // Draw menu background
            g.drawImage(menuBackground, posX + contentX, posY + contentY, 0);
            // Draw highlighted item
            menuCursor.drawTile(g, selectedItem, posX + contentX, posY + contentY + selectedItem * rowHeight);
            // Draw arrows
            ArrowRenderer.drawArrow(g, 2, 2, GameScreen.screenHeight - 10);
            ArrowRenderer.drawArrow(g, 1, GameScreen.screenWidth - 12, GameScreen.screenHeight - 10);
        } else if (page == 1) {
            // 音乐开关子菜单
            contentX = 24;
            contentY = 40;
            // 懒加载音乐选项图片
            if (musicImage1 == null) {
                // Runs only on the first draw of this page after show or close, since close sets
                // these fields back to null.
                try {
                    musicImage1 = Image.createImage("/res/tBAA/music1.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                musicSprite1 = new TileSet(musicImage1, 1, 2);
            }
            if (musicImage2 == null) {
                try {
                    musicImage2 = Image.createImage("/res/tBAA/music2.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                musicSprite2 = new TileSet(musicImage2, 1, 2);
            }
            // Draw music options
            if (musicOption == 0) {
                // Only the selected row alternates between sheets on each tick; the other row
                // always uses the first sheet.
                if (enabled) {
                    musicSprite1.drawTile(g, 0, posX + contentX, posY + contentY);
                } else {
                    musicSprite2.drawTile(g, 0, posX + contentX, posY + contentY);
                }
                musicSprite1.drawTile(g, 1, posX + contentX, posY + contentY + rowHeight);
            } else if (musicOption == 1) {
                musicSprite1.drawTile(g, 0, posX + contentX, posY + contentY);
                if (enabled) {
                    musicSprite1.drawTile(g, 1, posX + contentX, posY + contentY + rowHeight);
                } else {
                    musicSprite2.drawTile(g, 1, posX + contentX, posY + contentY + rowHeight);
                }
            }
            // Draw arrows
            ArrowRenderer.drawArrow(g, 2, 2, GameScreen.screenHeight - 10);
            ArrowRenderer.drawArrow(g, 1, GameScreen.screenWidth - 12, GameScreen.screenHeight - 10);
        } else if (page == 2) {
            // 记录保存子菜单
            contentX = 24;
            contentY = 40;
            // 懒加载记录选项图片
            if (recordImage1 == null) {
                try {
                    recordImage1 = Image.createImage("/res/tBAA/record1.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recordSprite1 = new TileSet(recordImage1, 1, 2);
            }
            if (recordImage2 == null) {
                try {
                    recordImage2 = Image.createImage("/res/tBAA/record2.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recordSprite2 = new TileSet(recordImage2, 1, 2);
            }
            // Draw record options
            if (recordOption == 0) {
                if (enabled) {
                    recordSprite1.drawTile(g, 0, posX + contentX, posY + contentY);
                } else {
                    recordSprite2.drawTile(g, 0, posX + contentX, posY + contentY);
                }
                recordSprite1.drawTile(g, 1, posX + contentX, posY + contentY + rowHeight);
            } else if (recordOption == 1) {
                recordSprite1.drawTile(g, 0, posX + contentX, posY + contentY);
                if (enabled) {
                    recordSprite1.drawTile(g, 1, posX + contentX, posY + contentY + rowHeight);
                } else {
                    recordSprite2.drawTile(g, 1, posX + contentX, posY + contentY + rowHeight);
                }
            }
            // Draw arrows
            ArrowRenderer.drawArrow(g, 2, 2, GameScreen.screenHeight - 10);
            ArrowRenderer.drawArrow(g, 1, GameScreen.screenWidth - 12, GameScreen.screenHeight - 10);
        } else if (page == 3) {
            // "保存中..." 动画
            g.setColor(0x000000);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.setColor(0xFFFFFF);
            // The remainder picks one, two or three dots, so each draw advances the dots by one.
            switch (animTick++ % 3) {
                case 0:
                    g.drawString("保存中.", GameScreen.screenWidth - 70, GameScreen.screenHeight - 20, 0);
                    break;
                case 1:
                    g.drawString("保存中..", GameScreen.screenWidth - 70, GameScreen.screenHeight - 20, 0);
                    break;
                case 2:
                    g.drawString("保存中...", GameScreen.screenWidth - 70, GameScreen.screenHeight - 20, 0);
                    break;
            }
            // Wrapping to 3 bounds the counter without breaking the cycle: 998 drew three dots,
            // and 3 % 3 = 0 draws one dot next, as 999 would have.
            if (animTick == 999) {
                animTick = 3;
            }
        }
    }

    public final void handleKey(int keyCode) {
        if (!visible) return;
        // Branches are tested in a fixed order, so when several bits are set only the first match
        // runs. Up wraps item 0 to itemCount - 1 = 4, and down uses modulo so item 4 goes to 0.
        // Page 3 has no branch, so keys do nothing during a save.
        int lastKey = game.keyState;
        if (page == 0) {
            // 主菜单导航
            if ((lastKey & 0x2000) != 0) {
                close();
                GameMidlet.s_state = 1;
            } else if ((lastKey & 0x4000) != 0) {
                activateSelected();
            } else if ((lastKey & 2) != 0 || (lastKey & 0x100000) != 0) {
                // Move up
                selectedItem = (selectedItem > 0) ? selectedItem - 1 : itemCount - 1;
            } else if ((lastKey & 0x40) != 0 || (lastKey & 0x4000000) != 0) {
                // Move down
                selectedItem = (selectedItem + 1) % itemCount;
            } else if ((lastKey & 0x100) != 0 || (lastKey & 0x800000) != 0) {
                activateSelected();
            }
        } else if (page == 1) {
            // 音乐开关子菜单导航
            if ((lastKey & 0x2000) != 0) {
                // Back on a sub-page returns to the main page without applying the highlighted
                // row.
                page = 0;
            } else if ((lastKey & 0x4000) != 0) {
                applyMusicOption();
            } else if ((lastKey & 2) != 0 || (lastKey & 0x100000) != 0) {
                musicOption = (musicOption > 0) ? musicOption - 1 : 1;
            } else if ((lastKey & 0x40) != 0 || (lastKey & 0x4000000) != 0) {
                musicOption = (musicOption + 1) % 2;
            } else if ((lastKey & 0x100) != 0 || (lastKey & 0x800000) != 0) {
                applyMusicOption();
            }
        } else if (page == 2) {
            // 记录保存子菜单导航
            if ((lastKey & 0x2000) != 0) {
                page = 0;
            } else if ((lastKey & 0x4000) != 0) {
                startSave();
            } else if ((lastKey & 2) != 0 || (lastKey & 0x100000) != 0) {
                recordOption = (recordOption > 0) ? recordOption - 1 : 1;
            } else if ((lastKey & 0x40) != 0 || (lastKey & 0x4000000) != 0) {
                recordOption = (recordOption + 1) % 2;
            } else if ((lastKey & 0x100) != 0 || (lastKey & 0x800000) != 0) {
                startSave();
            }
        }
    }

    /**
     * Item 0 acts like the back key; items 2 and 3 open sub-pages while the panel stays visible,
     * and item 4 leaves for the title.
     */
    private void activateSelected() {
        if (selectedItem == 0) {
            close();
            GameMidlet.s_state = 1;
        } else if (selectedItem == 1) {
            game.curStage = null;
            game.startNewGame();
        } else if (selectedItem == 2) {
            // 记录保存 -> sub-page 2
            page = 2;
        } else if (selectedItem == 3) {
            // Set musicOption to current state
            if (game.musicOn) {
                // Opens the music page on row 1 when game.musicOn is true and on row 0 otherwise.
                musicOption = 1;
            } else {
                musicOption = 0;
            }
            // 音乐开关 -> sub-page 1
            page = 1;
        } else if (selectedItem == 4) {
            returnToTitle();
        }
    }

    private void applyMusicOption() {
        // Returns to the main page whichever row is applied, before MusicOptionScreen's static
        // fields and game.setMusic are updated.
        page = 0;
        if (musicOption == 0) {
            // 开启音乐
            MusicOptionScreen.selected = 1;
            MusicOptionScreen.lastState = 1;
            game.setMusic(true);
        } else if (musicOption == 1) {
            // 关闭音乐
            MusicOptionScreen.selected = 0;
            MusicOptionScreen.lastState = 0;
            game.setMusic(false);
        }
    }

    private void startSave() {
        // Resetting page first makes row 1 end on the main page; row 0 then overrides it with page
        // 3.
        page = 0;
        if (recordOption == 0) {
            // Show saving animation, before the thread can end it
            animTick = 0;
            page = 3;
            // Start save in a new thread
            try {
                new Thread(this).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (recordOption == 1) {
            recordOption = 0;
        }
    }

    /**
     * Runs on the save thread. Setting page back to 0 when startSave returns is what ends the
     * saving animation.
     */
    @Override
    public final void run() {
        // Background save thread
        game.startSave();
        page = 0;
    }

    /**
     * Fills the 81 by 91 panel centred on screen, then a 77 by 87 rectangle inset by 2 pixels,
     * leaving a 2-pixel border in the first colour. Example: a 176 by 208 screen gives the outer
     * box at (47, 58) and the inner at (49, 60).
     */
    private static void drawFrame(Graphics g) {
        g.setColor(0x7F6347);
        g.fillRect((GameScreen.screenWidth - 81) / 2, (GameScreen.screenHeight - 91) / 2, 81, 91);
        g.setColor(0xF0CFA0);
        g.fillRect((GameScreen.screenWidth - 81) / 2 + 2, (GameScreen.screenHeight - 91) / 2 + 2, 77, 87);
    }

    /**
     * close runs first, so the timer slot is stopped and the images released before the title is
     * entered; the title cursor is then reset to 0 and the game state set to 3.
     */
    private void returnToTitle() {
        close();
        game.enterTitle();
        TitleMenuScreen.selected = 0;
        game.setState(3);
    }
}
