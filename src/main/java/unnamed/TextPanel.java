/*
 * Wraps a string into lines that fit a pixel width and draws the visible ones in a clipped,
 * vertically scrolled box. Layout is lazy: setWidth() only marks needsLayout, and the next draw()
 * sets lineHeight and calls layoutText(). layoutText() splits on '\n' and lets wrapLine() record
 * each line's start, count, width and alignment offset. scroll() keeps scrollY within 0 to
 * contentHeight, and draw() turns it into the range of lines to paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 可自动换行、滚动的文本面板
 */

public class TextPanel extends Sprite
{
	// =======================================================
	// Fields
	// =======================================================

	/**
	 * 每行最大字符数
	 */
	private static int maxCharsPerLine = 32;

	/**
	 * 字符串内容
	 */
	public String text;
	/**
	 * 字符串字体
	 */
	public Font font;

	public int color = 0;

	/**
	 * 标记——内容总高度
	 */
	public int contentHeight = 0;

	public int scrollY = 0;

	public int lineHeight;

	/**
	 * 记录各行数据【初始5行，满时加倍】
	 */
	public short[][] lines = new short[5][4];
	/**
	 * 记录行数
	 */
	public int lineCount = 0;

	/**
	 * 字符排列方式（0居左，1居中，2居右）
	 */
	public int align = 0;

	/**
	 * 标记：需要重新布局（由setWidth(int w)置位）
	 */
	public boolean needsLayout = true;

	/**
	 * 标记：高度随内容（由setHeight(int h)在h <= 0时置位）
	 */
	public boolean autoHeight;

	// =======================================================
	// Constructors
	// =======================================================

	public TextPanel(String text, Font font, int w, int h){
		super();

        this.text = text;
        this.font = (font == null) ? Font.getDefaultFont() : font;
        setWidth(w);
        setHeight(h);
	}

	// =======================================================
	// Methods
	// =======================================================

	/*
	 * draw(Graphics g, int layer)调用layoutText()
	 */
	public final void setWidth(int w)
	{
		this.width = w;
		this.needsLayout = true;
		this.setAnchor(this.anchor);
	}

	/*
	 * draw(Graphics g, int layer)调用layoutText()
	 */
	public final void setHeight(int h)
	{
		// A height of zero or less makes the box follow contentHeight, which is 0 before the first
		// layout. Every call resets scrollY to 0, including the call at the end of layoutText().
		this.autoHeight = (h <= 0);
		this.height = (h > 0) ? h : this.contentHeight;
		this.scrollY = 0;
		this.setAnchor(this.anchor);
	}

	public final void scroll(int dy)
	{
		this.scrollY += dy;

		if (this.scrollY > this.contentHeight)//clamp
		{
			this.scrollY = this.contentHeight;
		}

		if (this.scrollY < 0)
		{
			this.scrollY = 0;
		}
	}

	public final void setAlign(int align)
	{
		this.align = align;

		for (int i = this.lineCount; --i >= 0;)
		{
			// The centre offset is (width - line width)/2, so a 100 px line in a 226 px box starts
			// 63 px in.
			this.lines[i][3] = (align == 1) ? (short)((this.width - this.lines[i][2])/2) : (align == 2) ? (short)(this.width - this.lines[i][2]) : (short)0;
		}
	}

	public final void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}

	public final void layoutText()
	{
		// Shared by all instances and reset by each layout: a 226 px width with a 6 px 'A' gives
		// 38.
		TextPanel.maxCharsPerLine = this.width/this.font.charWidth('A') + 1;

		this.lineCount = 0;

		char[] chars;

		int nxl = this.text.indexOf('\n');
		int start = 0;

		int endIndex = (chars = this.text.toCharArray()).length;

		while (nxl != -1)/*字符串数组*/
		{
			this.wrapLine(chars, start, nxl);

			nxl = this.text.indexOf('\n', start = nxl + 1);
		}

		// Text after the last '\n' forms the final segment. A blank segment between two '\n' adds
		// no line and no height.
		if (start < endIndex)
		{ this.wrapLine(chars, start, endIndex); }

		this.contentHeight = this.lineCount * this.lineHeight;

		this.setAlign(this.align);
		this.setHeight(this.autoHeight ? 0 : this.height);
	}

	/** 字符串分行基本算法 */
	private void wrapLine(char[] ch, int start, int endIndex)
	{
		int w = this.width;
		int len;

		for (int i = start; i < endIndex; i = len){
			int low = i;
			int limit = endIndex > i + (w>>1) ? i + (w>>1) : endIndex;
			int high = (limit - i > TextPanel.maxCharsPerLine) ? i + TextPanel.maxCharsPerLine : limit;
			len = high;

			// 二分查找一行能放下的最多字符
			while (low < len && len <= high){
				int m;
				// Bisection keeps low as the longest length known to fit. With width 100, 12 px
				// characters and a cap of 9, 9 characters are too wide, then 4, 6, 7 and 8 fit,
				// ending at 8 characters (96 px).
				if ((m = this.font.charsWidth(ch, i, len - i)) < w){
					low = len;
					len = (len + high) >> 1;
					continue;
				}
				if (m <= w){
					break;
				}
				high = len;
				len = (low + high) >> 1;
			}

			int qty = 0;

			// When the break falls inside text, the line is cut after a space found in its last
			// third, and a space right at the break is skipped. qty -1 keeps that space out of the
			// stored count, and text without spaces breaks at the width.
			if (len < endIndex){
				if (ch[len] != ' '){
					int minBreak = len - (len - i)/3;

					for (int m = len - 1; m > minBreak; m--){
						if (ch[m] == ' '){
							len = m + 1;
							qty = -1;
							break;
						}
					}
				}else{
					len += 1;
					qty = -1;
				}
			}

			if (this.lineCount == this.lines.length){
				short[][] tmp = new short[this.lineCount * 2][4];
				System.arraycopy(this.lines, 0, tmp, 0, this.lineCount);
				this.lines = tmp;
			}

			int index = this.lineCount;
			this.lines[index][0] = (short)i;
			this.lines[index][1] = (short)(len - i + qty);
			//基本字符串内部配置设置
			//lines[index][0] : 起始字符位置
			//lines[index][1] : 字符数（不含行尾空格）
			//lines[index][2] : 字符串直接计算的宽度
			//lines[index][3] : 字符串排列所带来的偏移量【由setAlign(int)设置】[即：left right etc.]

			this.lines[this.lineCount][2] = (short)(this.font.charsWidth(ch, i, this.lines[index][1]));

			this.lineCount++;
		}
	}

	public void draw(Graphics g, int layer)
	{
		int ox = g.getClipX();
		int oy = g.getClipY();
		int ow = g.getClipWidth();
		int oh = g.getClipHeight();
		Font of = g.getFont();

		// lineHeight is set before layoutText() because contentHeight is computed from it.
		if (this.needsLayout){/*lineHeight的初始化：lineHeight=字体高度*/
			this.lineHeight = this.font.getHeight();

			this.layoutText();

			this.needsLayout = false;
		}

		g.clipRect(this.posX + this.offsetX, this.posY + this.offsetY, this.width, this.height);

		int iStart = this.scrollY/this.lineHeight;
		int iEnd = (this.scrollY + this.height + this.lineHeight - 1)/this.lineHeight;

		if (iEnd > this.lineCount)
		{
			iEnd = this.lineCount;
		}

		g.setColor(this.color);
		g.setFont(this.font);
		int ys = this.posY + this.offsetY - this.scrollY + iStart*this.lineHeight;
		char[] ch = this.text.toCharArray();

		for (int i = iStart; i < iEnd; i++)
		{
			g.drawChars(ch, this.lines[i][0], this.lines[i][1], this.posX + this.offsetX + this.lines[i][3], ys, Graphics.TOP | Graphics.LEFT);
			ys += this.lineHeight;
		}

		g.setFont(of);
		g.setClip(ox, oy, ow, oh);//还原
	}

}
