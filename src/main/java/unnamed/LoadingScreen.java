/*
 * Loading screen that fills ten black bands while timer 1 adds step to progress every 80 ms. On
 * the next draw after the fill it shows a short text, hides itself, clears game.cursorRet and sets
 * GameMidlet.s_state to 1. show resets progress and loaded and restarts the timer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Sprite
{

    public LoadingScreen(GameMidlet gameMidlet)
    {
        loaded = false;
        // With step 2 and a band height of 210 / 10 = 21, progress reaches 22 after 11 ticks,
        // about 0.9 s.
        step = 2;
        barWidth = 176;
        barHeight = 210;
        game = gameMidlet;
        visible = false;
    }

    public final void onTick(int alarmId, int tick)
    {
        switch(alarmId)
        {
        default:
            break;

        case 1:
            if(!loaded)
                progress += step;
            break;
        }
    }

    public final void show()
    {
        visible = true;
        progress = 0;
        loaded = false;
        game.startTimer(this, 1, 80);
    }

    public final void draw(Graphics g, int t)
    {
        if(!visible)
            return;
        if(!loaded)
        {
            g.setColor(0);
            paintBar(g);
        } else
        {
            g.setColor(0xffffff);
            // Drawn for one frame only, because the same call hides the screen and sets
            // s_state to 1.
            g.drawString("\u52a0\u8f7d\u4e2d\u2026", GameScreen.screenWidth - 80, GameScreen.screenHeight - 20, 0);
            visible = false;
            game.cursorRet = 0;
            loaded = false;
            GameMidlet.s_state = 1;
        }
    }

    // Fills ten horizontal bands, each growing by the current progress
    private void paintBar(Graphics g)
    {
        for(int m = 0; m < 10; m++)
            if(progress <= barHeight / 10)
                g.fillRect(0, m * barHeight / 10, barWidth, progress);
            else
                g.fillRect(0, m * barHeight / 10, barWidth, barHeight / 10);

        // Clamps progress to the band height and stops the timer, so the next draw takes the text
        // branch.
        if(progress >= barHeight / 10 && !loaded)
        {
            progress = barHeight / 10;
            loaded = true;
            game.stopTimer(this, 1);
        }
    }

    public GameMidlet game;
    private int progress;
    public boolean loaded;
    private int step;
    private int barWidth;
    private int barHeight;
}
