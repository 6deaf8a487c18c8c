/*
 * Title menu with six rows whose static selected index survives reloads. loadAssets caches the
 * images, choosing the menu sheet by whether a save exists, and makes the screen visible.
 * handleInput moves the cursor and passes the row to game.handleCommand. draw shows either the
 * menu or, while loading, an animated text. startLoading runs run on a new thread, which releases
 * the images, loads the save, hides the screen and switches to state 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleMenuScreen extends Sprite
    implements Runnable
{

    public TitleMenuScreen(GameScreen gameMidlet)
    {
        menuCount = 6;
        game = gameMidlet;
        visible = false;
        posX = 10;
        posY = 40;
        rowSpacing = 15;
    }

    public final void loadAssets()
    {
        // Only one of the two menu sheets is loaded, chosen by hasSave, and draw uses hasSave to
        // pick the same one.
        hasSave = game.hasSave();
        logoImage = ImageUtil.loadImage("tBAA/titlemenu1.png");
        if(hasSave)
        {
            menuImage = ImageUtil.loadImage("tBAA/titlemenu2.png");
            menuSprite = new TileSet(menuImage, 1, 6);
        } else
        {
            menuImage2 = ImageUtil.loadImage("tBAA/titlemenu22.png");
            menuSprite2 = new TileSet(menuImage2, 1, 6);
        }
        coteImage = ImageUtil.loadImage("tBAA/cotemenu.png");
        bgImage = ImageUtil.loadImage("tBAA/title.png");
        coteSprite = new TileSet(coteImage, 10, 1);
        visible = true;
    }

    public final void hide()
    {
        visible = false;
    }

    public final void releaseAssets()
    {
        menuSprite = null;
        menuSprite2 = null;
        coteSprite = null;
        // Removes the cache entries by path, including whichever menu sheet was not loaded.
        ImageUtil.removeImage("tBAA/title.png");
        ImageUtil.removeImage("tBAA/titlemenu1.png");
        ImageUtil.removeImage("tBAA/titlemenu2.png");
        ImageUtil.removeImage("tBAA/titlemenu22.png");
        ImageUtil.removeImage("tBAA/cotemenu.png");
    }

    public final void handleInput(int key)
    {
        if(!visible)
        {
            return;
        }
        key = game.keyState;
        // The 0x2000 bit makes the menu ignore the whole key state, while 0x4000 confirms the
        // current row without checking navigation.
        if((key & 0x2000) == 0)
        {
            if((key & 0x4000) == 0)
            {
                if((key & 2) != 0 || (key & 0x100000) != 0)
                {
                    // Wraps upward: from row 0 the cursor goes to menuCount - 1 = 5.
                    selected = selected > 0 ? selected - 1 : menuCount - 1;
                    return;
                }
                if((key & 0x40) != 0 || (key & 0x4000000) != 0)
                {
                    selected = (selected + 1) % menuCount;
                    return;
                }
                if((key & 0x100) == 0 && (key & 0x800000) == 0)
                    return;
            }
            game.handleCommand(selected);
        }
    }

    public final void draw(Graphics g, int t)
    {
        if(!visible)
            return;
        if(loading)
        {
            g.setColor(0);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.setColor(0xffffff);
            // Uses the old loadFrame to show one, two or three dots in turn. Resetting 999 to 3
            // keeps the counter small without breaking the cycle, since both are 0 modulo 3.
            switch(loadFrame++ % 3)
            {
            case 0:
                g.drawString("\u8BFB\u53D6\u4E2D.", GameScreen.screenWidth - 70, GameScreen.screenHeight - 20, 0);
                break;

            case 1:
                g.drawString("\u8BFB\u53D6\u4E2D..", GameScreen.screenWidth - 70, GameScreen.screenHeight - 20, 0);
                break;

            case 2:
                g.drawString("\u8BFB\u53D6\u4E2D...", GameScreen.screenWidth - 70, GameScreen.screenHeight - 20, 0);
                break;
            }
            if(loadFrame == 999)
                loadFrame = 3;
        } else
        {
            g.drawImage(bgImage, 0, 0, 0);
            g.drawImage(logoImage, posX, posY, 0);
            // Only the selected row's tile is drawn, at y = 40 + selected * 15; for example, row 3
            // is drawn at y 85.
            if(hasSave)
                menuSprite.drawTile(g, selected, posX, posY + selected * rowSpacing);
            else
                menuSprite2.drawTile(g, selected, posX, posY + selected * rowSpacing);
            // Tile 1 of the corner sheet sits at the bottom right corner.
            coteSprite.drawTile(g, 1, GameScreen.screenWidth - 12, GameScreen.screenHeight - 10);
        }
    }

    /**
     * Runs on the thread started by startLoading. State 4 is set last, after assets are released
     * and loadSavedGame returns.
     */
    public final void run()
    {
        releaseAssets();
        game.loadSavedGame();
        hide();
        // hide runs before loading is cleared, so draw returns early instead of reaching the menu
        // branch whose sprites releaseAssets just cleared.
        loading = false;
        game.setState(4);
    }

    public final void startLoading()
    {
        // Without hasSave nothing is started and loading stays false.
        if(game.hasSave())
        {
            loading = true;
            try
            {
                new Thread(this).start();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            // The dot cycle restarts from zero for each load.
            loadFrame = 0;
        } else
        {
            loading = false;
        }
    }

    public GameScreen game;
    public int menuCount;
    public Image logoImage;
    public Image menuImage;
    public Image menuImage2;
    public Image coteImage;
    public Image bgImage;
    public TileSet menuSprite;
    public TileSet menuSprite2;
    public TileSet coteSprite;
    public static int selected = 0;
    public int rowSpacing;
    public boolean loading;
    public int loadFrame;
    public boolean hasSave;
}
