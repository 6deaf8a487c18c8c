/*
 * Two-row music option screen drawn over the title menu's background and corner tiles. show loads
 * two two-tile sheets, clears the game's keyState and starts timer 0 at 500 ms. Each tick of that
 * timer toggles musicOn, so the selected row blinks between the two sheets. Confirming a row
 * switches the game's music and leaves, while the 0x2000 bit leaves without switching it. Both
 * paths hide the screen, set game.state to 3 and reload the title menu assets. selected and
 * lastState are static, so they survive a new instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MusicOptionScreen extends Sprite
{

    public MusicOptionScreen(GameScreen game)
    {
        optionCount = 2;
        this.game = game;
        visible = false;
        posX = 10;
        posY = 70;
        spacing = 15;
    }

    public final void onTick(int alarmId, int tick)
    {
        switch(alarmId)
        {
        case 0:
            musicOn = !musicOn;
            break;
        }
    }

    private void hide()
    {
        visible = false;
        musicOnImage = null;
        musicOffImage = null;
        musicOnSprite = null;
        musicOffSprite = null;
        game.stopTimer(this, 0);
    }

    public final void show()
    {
        try
        {
            musicOnImage = Image.createImage("/res/tBAA/music1.png");
            musicOffImage = Image.createImage("/res/tBAA/music2.png");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        musicOnSprite = new TileSet(musicOnImage, 1, 2);
        musicOffSprite = new TileSet(musicOffImage, 1, 2);
        visible = true;
        game.keyState = 0;
        game.startTimer(this, 0, 500);
    }

    public final void draw(Graphics g, int tick)
    {
        if(!visible)
            return;
        g.drawImage(game.titleMenu.bgImage, 0, 0, 0);
        // musicOn only picks the sheet for the selected row here; the other row always comes from
        // musicOnSprite.
        if(selected == 0)
        {
            if(musicOn)
                musicOnSprite.drawTile(g, 0, posX, posY);
            else
                musicOffSprite.drawTile(g, 0, posX, posY);
            musicOnSprite.drawTile(g, 1, posX, posY + spacing);
        } else
        if(selected == 1)
        {
            musicOnSprite.drawTile(g, 0, posX, posY);
            if(musicOn)
                musicOnSprite.drawTile(g, 1, posX, posY + spacing);
            else
                musicOffSprite.drawTile(g, 1, posX, posY + spacing);
        }
        game.titleMenu.coteSprite.drawTile(g, 1, GameScreen.screenWidth - 12, GameScreen.screenHeight - 10);
        game.titleMenu.coteSprite.drawTile(g, 2, 2, GameScreen.screenHeight - 10);
    }

    public final void handleInput(int key)
    {
        if(!visible)
        {
            return;
        }
        key = game.keyState;
        if((key & 0x2000) != 0)
        {
            restoreSelection();
            return;
        }
        // With the 0x4000 bit set, navigation is skipped and the row is confirmed at once.
        if((key & 0x4000) == 0)
        {
            if((key & 2) != 0 || (key & 0x100000) != 0)
            {
                // Wraps upward, so from row 0 the cursor goes to optionCount - 1 = 1.
                selected = selected > 0 ? selected - 1 : optionCount - 1;
                return;
            }
            if((key & 0x40) != 0 || (key & 0x4000000) != 0)
            {
                selected = (selected + 1) % optionCount;
                return;
            }
            if((key & 0x100) == 0 && (key & 0x800000) == 0)
                return;
        }
        activate();
    }

    private void activate()
    {
        // After a choice the cursor moves to the other row. lastState records 1 after music is
        // turned on and 0 after it is turned off.
        if(selected == 0)
        {
            lastState = 1;
            game.setMusic(true);
            selected = 1;
        } else
        if(selected == 1)
        {
            lastState = 0;
            game.setMusic(false);
            selected = 0;
        }
        hide();
        game.state = 3;
        game.titleMenu.loadAssets();
    }

    private void restoreSelection()
    {
        // Puts the cursor back where the last choice left it. For example, after turning music on
        // and moving to row 0, backing out returns the cursor to row 1.
        if(lastState == 1)
            selected = 1;
        else
        if(lastState == 0)
            selected = 0;
        hide();
        game.state = 3;
        game.titleMenu.loadAssets();
    }

    public GameScreen game;
    public int optionCount;
    public static int selected = 0;
    public Image musicOnImage;
    public Image musicOffImage;
    public TileSet musicOnSprite;
    public TileSet musicOffSprite;
    public int spacing;
    public boolean musicOn;
    public static int lastState = 0;

}
