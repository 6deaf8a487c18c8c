/*
 * HelpScreen is a scrollable help panel built on TextPanel with the small system font. It stays
 * hidden until show. draw paints the frame, a centred title, the text and a corner tile, then
 * scrolls 10 pixels per frame while certain owner.keyState bits are held. handleKey closes the
 * panel on another keyState bit.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends TextPanel {

	// 游戏帮助的内容
	public static String helpText
		= "\n" + "在一个偏僻的小山村里，宇文术学从小喜爱武艺。经过李师傅的传授，他的武艺增长很快。"+
			"有一天，宇文术学的娘亲宇文大娘病倒了。为了给娘亲治病，他去后山山洞找还魂草。" +
			"祸不单行，由于最近的一次地震，附近山区中上古时代帝禹封印上古魔兽的封印移位，上古魔兽解封，随之附近山林里的野兽更加凶残，整个村庄笼罩在危险之中。"+"宇文为了整个山区百姓的安宁，毅然踏上收服上古魔兽的路途。"+"\n" +
			" " + "\n" +
			"游戏玩法：" + "\n" +
			
			"在游戏过程中，碰撞途中的山石、花草会碰到野兽，而魔兽是被封印到禁地石碑之中的。"+
			"宇文在与野兽或魔兽打斗的过程中，可以选择物理攻击或魔法攻击，"+
			"可以到物品栏补充体力和魔力，也可以选择逃跑。当宇文逃跑时不会丢弃已得的物品，"+"不会减少已得的经验值。"+
			 "\n" + " " + "\n" +
			"按键说明：" + "\n" +
			
			"上或键2：" + "向上走或选择向上" + "\n" +
			"下或键8：" + "向下走或选择向下" + "\n" +
			"左或键4：" + "向左走或选择向左" + "\n" +
			"右或键6：" + "向右走或选择向右" + "\n" +
			"确定或键5：" + "确定" + "\n" + 
			"左软键：" + "返回或属性或对话的前一屏或对话的前一句" + "\n" +
			"右软键：" + "确定或菜单或对话的后一屏或对话的结束";

	// 显示字体
	public Font font;
	
	// 字符的宽度
	public int charWidth;
	
	// 父容器
	public GameScreen owner;

	public HelpScreen(GameScreen gs)  {
		
		// With the 176 by 204 screen the text area is 162 by 168.
		super(helpText, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL), GameScreen.screenWidth - 14, GameScreen.screenHeight - 36);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		// The panel is centred at (88, 108), which is 6 pixels below the screen centre, leaving
		// room for the title.
		setPosition(GameScreen.screenWidth / 2, 
				GameScreen.screenHeight / 2 + 6);
		color = 0;
		
		owner = gs;
		visible = false;
	}
	
	public final void show() {
		visible = true;
		// The width of one wide character is measured each time the panel is shown, and draw uses
		// it to centre the seven-character title.
		charWidth = font.charWidth('我');
	}
	
	private void hide() { 
		visible = false; 
	}
	
	// 画帮助画面
	public final void draw(Graphics g, int tick) {
		
		if (!visible) return;
		
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		g.setColor(0x1E0000);
		g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		
		g.setColor(0xDDBC7A);
		g.fillRect(2, 2, GameScreen.screenWidth - 5, 
				GameScreen.screenHeight - 5);
		
		g.setColor(0x815905);
		g.setFont(font);
		// If that character is 12 pixels wide, the title starts at x = (176 - 84) / 2 = 46.
		g.drawString("游　戏　帮　助", (GameScreen.screenWidth 
				- 7 * charWidth) / 2, 4, 0);
		
		super.draw(g, tick);
		// 画角
		owner.titleMenu.coteSprite.drawTile(g, 2, 2, GameScreen.screenHeight - 10);
		if ((owner.keyState & 2) != 0    ||
			(owner.keyState & 0x100000) != 0) {
			// Scrolling up stops at 0. Scrolling down continues while scrollY + 168 is less than
			// contentHeight, so with 400 pixels of content it stops at scrollY 240.
			if (scrollY > 0) {
				super.scroll(-10);
			}
		} else if (((owner.keyState & 0x40) != 0 ||
				(owner.keyState & 0x4000000) != 0 ) && 
				scrollY + GameScreen.screenHeight - 36 < contentHeight) {
			super.scroll(10);
		}
	}
	
	public final void handleKey(int keyCode) {
		
		if (!visible) return;
		
		// The keyCode argument is not read here; the decision rests on the owner's held-key
		// bitmask.
		if ((owner.keyState & 0x2000) != 0) {
			hide();
			// Returning to the menu state reloads the title menu's assets so the menu can draw again.
			if (owner.state == 3) {
				this.owner.titleMenu.loadAssets();
			}
		}
	}
	
}
