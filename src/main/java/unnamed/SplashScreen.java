/*
 * Splash screen whose run method initializes the title menu, help, about, background music and
 * game in that order. It raises loadProgress by 15 before each step and sets it to 100 at the end.
 * draw shows the logo and a bar whose filled width chases loadProgress by 4 px per frame. When
 * both values reach 100, draw releases the logo, switches to state 3 and applies the music
 * setting. The lock on this object keeps draw from using logo while releaseLogo clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Sprite
    implements Runnable
{

    public SplashScreen(GameScreen gameMidlet)
    {
        game = gameMidlet;
        logo = ImageUtil.loadImage("tBAA/logo.png");
    }

    private void releaseLogo()
    {
        synchronized(this)
        {
            ImageUtil.removeImage("tBAA/logo.png");
            logo = null;
        }
    }

    public final void run()
    {
        loadProgress += 15;
        game.initTitleMenu();
        loadProgress += 15;
        game.initHelp();
        loadProgress += 15;
        game.initAbout();
        loadProgress += 15;
        game.playBgMusic();
        loadProgress += 15;
        game.onInit();
        loadProgress = 100;
        try
        {
            Thread.sleep(1000L);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void draw(Graphics g, int t)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        synchronized(this)
        {
            if(logo != null)
                g.drawImage(logo, 0, 0, 20);
        }
        // Steps of 4 can pass a partial value, for example 76 past 75, and then wait. Since 100 is
        // a multiple of 4, the bar lands on it exactly.
        if(displayedProgress < loadProgress)
            displayedProgress += 4;
        else
        if(displayedProgress == 100 && loadProgress == 100)
        {
            releaseLogo();
            game.setState(3);
            game.setMusic(game.musicOn);
        }
        g.setColor(0x7f6347);
        g.fillRect((GameScreen.screenWidth - 102) / 2, GameScreen.screenHeight - 69, 102, 5);
        g.setColor(0xff0000);
        g.fillRect((GameScreen.screenWidth - 100) / 2, GameScreen.screenHeight - 68, displayedProgress, 3);
    }

    public GameScreen game;
    public Image logo;
    public int loadProgress;
    public int displayedProgress;
}
