/*
 * Shows a full-screen about page: a framed background, a centred title and the about text scrolled
 * inside the inherited TextPanel box. show() makes it visible and measures the title font. draw()
 * both paints and polls the canvas key bits, scrolling on every paint while up or down is held.
 * handleBack() hides the page on key bit 0x2000, and reloads the title menu assets when the game
 * state is 3.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏关于画面
 */

public final class AboutScreen extends TextPanel
{
	// =======================================================
	// Fields
	// =======================================================

	/**
	 * 游戏关于文本
	 */
	public static String aboutText = "名称：魔幻森林之幻兽传说\n" +
			"版本号：V1.0\n" +
			"发行商：\n" +
			"示例发行商\n" +
			"客服电话：\n" +
			"4000000000\n" +
			"客服邮箱：\n" +
			"service@publisher.example\n" +
			"网址：\n" +
			"http://www.publisher.example\n";


	public GameScreen game;

	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int charWidth;

	// =======================================================
	// Constructors
	// =======================================================

	public AboutScreen(GameScreen game)
	{
		/**
		 * 文本对象初始化
		 * 参数1：字符串内容
		 * 参数2：字体
		 * 参数3：绘图长度
		 * 参数4：绘图高度
		 */
		super(AboutScreen.aboutText , Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), GameScreen.screenWidth - 14, GameScreen.screenHeight - 36);

		// Offsets come from the width and height already set by super. On a 240x320 screen, the
		// 226x284 box centred at (120,166) has its top-left corner at (7,24).
		this.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		this.setPosition(GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 + 6);
		this.color = 0x00000000;

		this.game = game;

		this.visible = false;

	}

	// =======================================================
	// Methods
	// =======================================================

	public final void show()
	{
		this.visible = true;
		this.charWidth = this.font.charWidth('我');
	}

	private void hide()
	{
		this.visible = false;
	}

	public final void draw(Graphics g, int layer)
	{
		if (this.visible)
		{
			// The clip is reset to the full screen because TextPanel.draw restores whatever clip
			// it found, so the tile drawn after the text is not confined to the box.
			g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

			g.setColor(30 << 16);
			g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

			g.setColor((221 << 16) | (188 << 8) | (122));
			g.fillRect(2, 2, GameScreen.screenWidth - 5, GameScreen.screenHeight - 5);

			g.setColor((129 << 16) | (89 << 8) | (5));
			g.setFont(this.font);
			// The title is seven full-width characters, so with a 12 px charWidth on a 240 px
			// screen it starts at x = (240-84)/2 = 78.
			g.drawString("游　戏　关　于", (GameScreen.screenWidth - 7 * this.charWidth) / 2, 4, 0);

			super.draw(g, layer);

			this.game.titleMenu.coteSprite.drawTile(g, 2, 2, GameScreen.screenHeight - 10);

			// 上方向键或数字键2
			if ((this.game.keyState & 0x2) != 0 || (this.game.keyState & 0x100000) != 0)//up
			{
				// scroll stops at 0 as well; this test keeps the key from calling it there.
				if (this.scrollY > 0)
				{
					super.scroll(-10);
				}
			}
			// 下方向键或数字键8
			else if ((this.game.keyState & 0x40) != 0 || (this.game.keyState & 0x4000000) != 0)//down
			{
				// screenHeight - 36 is the box height, so scrolling continues only while unseen
				// lines remain; with contentHeight 200 and height 164 it moves in 10 px steps
				// until scrollY reaches 40.
				if (this.scrollY + GameScreen.screenHeight - 36 < this.contentHeight)
				{
					super.scroll(+10);
				}
			}
		}
	}

	public final void handleBack(int keyCode)
	{
		if (!this.visible)
		{ return; }

		// 左软键
		if ((this.game.keyState & 0x2000) != 0)
		{
			this.hide();
			if(this.game.state == 3)
			{
				this.game.titleMenu.loadAssets();
			}
		}
	}

}
