/*
 * Shows two splash images one after the other, each centred on a white fill that covers the whole
 * screen, then frees them and hands control back to the game. The constructor loads both images,
 * and start makes the screen visible and rewinds both frame counters. Each draw call advances the
 * sequence by one step, so the pace follows the caller's repaint rate; onTick does no work.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 启动画面
 */
 
public final class LogoScreen extends Sprite
{
	// =======================================================
	// Fields
	// =======================================================

	public static int STATE_FIRST_LOGO = 0;
	public static int STATE_SECOND_LOGO = 1;

	/**
	 * Holds which image draw is showing; only start sets it back to STATE_FIRST_LOGO.
	 */
	private int state;

	public GameScreen game;

	public Image monternetImage;
	public Image treasureImage;
	/**
	 * Counts the draw calls that have shown each image. Calls 1 to 40 draw the first image and
	 * call 41 switches state. Calls 42 to 81 draw the second image, and call 82 releases both
	 * images and calls game.setState(2).
	 */
	public int firstFrames;
	public int secondFrames;

	// =======================================================
	// Constructors
	// =======================================================

	public LogoScreen(GameScreen g)
	{
		this.game = g;
		this.monternetImage = ImageUtil.loadImage("tBAA/monternet.png");
		this.treasureImage = ImageUtil.loadImage("tBAA/baibaoxiang.png");
	}

	// =======================================================
	// Methods
	// =======================================================

	public final void start()
	{
		this.visible = true;
		this.state = STATE_FIRST_LOGO;
		this.firstFrames = 0;
		this.secondFrames = 0;
	}

	private void release()
	{
		ImageUtil.removeImage("tBAA/monternet.png");
		ImageUtil.removeImage("tBAA/baibaoxiang.png");

		this.monternetImage = null;
		this.treasureImage = null;
	}

	public final void draw(Graphics g, int layer)
	{
		// Nothing is drawn until start sets visible.
		if (!this.visible)
		{ return; }
		if (this.state == STATE_FIRST_LOGO)
		{
			// Each logo stays for 40 draw calls, which is counted in frames, not in time.
			if (this.firstFrames < 40)
			{
				g.setColor(0x00FFFFFF);
				// The clip is set to the whole screen each time, so a clip left by earlier drawing
				// cannot cut off the white fill or the image.
				g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.drawImage(monternetImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

				this.firstFrames += 1;
			}
			else
			{
				// The frame that switches state draws nothing.
				this.state = STATE_SECOND_LOGO;
			}
		}
		else if (this.state == STATE_SECOND_LOGO)
		{
			if (this.secondFrames < 40)
			{
				g.setColor(0x00FFFFFF);
				g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
				g.drawImage(treasureImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
				this.secondFrames += 1;
			}
			else
			{
				// Images are released by the same paths they were loaded with before the game
				// moves to state 2.
				this.release();
				this.game.setState(2);
			}
		}
	}

	public final void onTick(int index, int now)
	{

	}

}
