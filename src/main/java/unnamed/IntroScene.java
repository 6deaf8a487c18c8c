/*
 * Intro scene that clears the screen to black, paints the current stage's tile map from a shared
 * sheet, and in stage 1 draws two character animations moving right plus a color-cycling arrow.
 * show loads the stage 1 images and starts timer 0 at 250 ms and timer 1 at 50 ms. onTick advances
 * the animation and the colors. hide drops the images, resets the counters and stops the timers.
 * The key check in handleInput only acts in stage 1, while the 50-tick end in onTick holds for
 * every stage.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro drawn over the map. It hides itself after 50 slow ticks or on the 0x4000 key bit, then
 * starts one-shot timer 13.
 */
public final class IntroScene extends Sprite
{

    public IntroScene(GameMidlet gameMidlet)
    {
        game = gameMidlet;
        visible = false;
    }

    /**
     * Alarm 0 fires every 250 ms, so the scene lasts about 12.5 s. Each tick flips the two-frame
     * animation and moves it right 2 px, 100 px in total.
     */
    public final void onTick(int alarmId, int t)
    {
        if(alarmId == 0)
        {
            if(tickCount < 50)
            {
                tickCount++;
                frameIndex++;
                frameIndex = frameIndex % 2;
                offsetY2 += 2;
            } else
            {
                hide();
                game.startOneShotTimer(null, 13, 200);
            }
        } else
        if(alarmId == 1)
        {
            // Timer 1 runs every 50 ms, so the arrow jumps between y 190 and y 193 twenty times a
            // second. Each channel steps by a different amount modulo 255; for example colorR 252
            // becomes 255 % 255 = 0.
            flashing = !flashing;
            colorR += 3;
            colorG += 4;
            colorB += 5;
            colorR = colorR % 255;
            colorG = colorG % 255;
            colorB = colorB % 255;
        }
    }

    public final void show()
    {
        visible = true;
        // The character images are loaded only for stage 1, which is also the only stage whose
        // draw branch uses them.
        if(stage == 1)
        {
            try
            {
                yelangImage = Image.createImage("/res/yelang.png");
                yuwenImage = Image.createImage("/res/yuwen3.png");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            yelangAnim = new TileSet(yelangImage, 3, 1);
            yuwenAnim = new TileSet(yuwenImage, 1, 2);
        }
        game.startTimer(this, 0, 250);
        game.startTimer(this, 1, 50);
    }

    private void hide()
    {
        visible = false;
        yelangImage = null;
        yuwenImage = null;
        yelangAnim = null;
        yuwenAnim = null;
        frameIndex = 0;
        tickCount = 0;
        // Also drops the game's map sheet, so the next paintMap call loads pic3.png again.
        game.mmenuImage3 = null;
        game.mmenuSheet3 = null;
        offsetY2 = 0;
        game.stopTimer(this, 0);
        game.stopTimer(this, 1);
        game.stopTimer(this, 2);
    }

    public final void draw(Graphics g, int t)
    {
        if(!visible)
        {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        paintMap(g);
        if(stage == 1)
            if(frameIndex == 0)
            {
                // offsetY2 is passed as the x coordinate, so both figures slide right; the second
                // one is drawn 48 px to the right of the first and 2 px lower.
                yuwenAnim.drawTile(g, 0, offsetY2, 98);
                yelangAnim.drawTile(g, 1, offsetY2 + 48, 100);
            } else
            if(frameIndex == 1)
            {
                yuwenAnim.drawTile(g, 1, offsetY2, 98);
                yelangAnim.drawTile(g, 2, offsetY2 + 48, 100);
            }
        if(flashing)
        {
            g.setColor(colorR, colorG, colorB);
            ArrowRenderer.drawArrow(g, 2, 160, 190);
        } else
        {
            g.setColor(colorR, colorG, colorB);
            ArrowRenderer.drawArrow(g, 2, 160, 193);
        }
    }

    public final void handleInput(int keys)
    {
        if(!visible)
        {
            return;
        }
        // Acts on the game's live keyState rather than on the passed value.
        keys = game.keyState;
        if(stage == 1)
            if((keys & 0x4000) != 0)
            {
                hide();
                game.startOneShotTimer(null, 13, 200);
            }
    }

    private void paintMap(Graphics g)
    {
        if(game.mmenuImage3 == null)
        {
            try
            {
                game.mmenuImage3 = Image.createImage("/res/maps/pic3.png");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            game.mmenuSheet3 = new TileSet(game.mmenuImage3, 6, 6);
        }
        // Each map cell is 22 px square. The column count comes from row 0, and stored tile
        // numbers are one-based, so tile 1 draws sheet tile 0 at (c * 22, r * 22).
        int row = game.curStage.mapInfo.tiles.length;
        for(int r = 0; r < row; r++)
        {
            int column = game.curStage.mapInfo.tiles[0].length;
            for(int c = 0; c < column; c++)
                game.mmenuSheet3.drawTile(g, game.curStage.mapInfo.tiles[r][c] - 1, c * 22, r * 22);

        }

    }

    public GameMidlet game;
    public int tickCount;
    public int frameIndex;
    public int stage;
    public Image yuwenImage;
    public Image yelangImage;
    public TileSet yuwenAnim;
    public TileSet yelangAnim;
    public int offsetY2;
    public boolean flashing;
    public int colorR;
    public int colorG;
    public int colorB;
}
