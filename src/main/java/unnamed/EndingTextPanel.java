/*
 * Paints the ending screen: a full-screen fill with a darker panel inset from it, then the ending
 * text laid out by TextPanel in a box 10 pixels smaller than the screen each way.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Ending text shown by paintEnding, centred on the screen (anchor 3), drawn in white.
 */
public final class EndingTextPanel extends TextPanel {
   public EndingTextPanel(final GameMidlet game) {
      super(game.endingText, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            GameScreen.screenWidth - 10, GameScreen.screenHeight - 10);
      this.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
      this.setPosition(GameScreen.screenWidth / 2, GameScreen.screenHeight / 2);
      this.color = 16777215;
   }

   /**
    * The background is painted first so super.draw puts the text over it; the panel starts at 2
    * and is screenWidth - 5 wide, leaving 2 pixels of border on the left and 3 on the right.
    */
   public final void draw(Graphics graphics, int tick) {
      graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      graphics.setColor(12048351);
      graphics.drawRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
      graphics.setColor(3105631);
      graphics.drawRect(2, 2, GameScreen.screenWidth - 5, GameScreen.screenHeight - 5);
      graphics.fillRect(2, 2, GameScreen.screenWidth - 5, GameScreen.screenHeight - 5);
      graphics.setColor(16777215);
      super.draw(graphics, tick);
   }
}
