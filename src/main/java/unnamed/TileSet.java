/*
 * Holds equal-sized tiles cut from one or more images and draws one tile by index. addRegion()
 * checks a region, appends its image with a flag saying whether the whole image is one tile, and
 * appends each tile's source x, y and image index in row-major order, growing the arrays as
 * needed. drawTile() draws whole-image tiles directly and clips other tiles out of their image;
 * both paths are placed by the shared anchor offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 由多种图像组成的图像组类
 */
 
public final class TileSet
{

	// images[imageCount] : 存放每个配置于该 TileSet 的图像（按添加的先后顺序）
	// fullFrame[imageCount] : fullFrame[i] 表示 images[i] 是否整幅即为一个瓦片（无需分割）
	// srcX[tileCount] : 各瓦片在所属图像中的起始横坐标
	// srcY[tileCount] : 各瓦片在所属图像中的起始纵坐标
	// imageIndex[tileCount] : 各瓦片所属图像的索引
	
	
	public Image[] images = new Image[2];
	public boolean[] fullFrame = new boolean[2];

	/** 下一次添加图像时存放的索引，即已添加的图像数，只增不减 */
	public int imageCount;
	/** 瓦片绘图宽度 */
	public int frameWidth;
	
	/** 瓦片绘图高度 */
	public int frameHeight;
	
	/** srcX[tileCount] : 各瓦片在所属图像中的起始横坐标 */
	public int[] srcX;

	/** srcY[tileCount] : 各瓦片在所属图像中的起始纵坐标 */
	public int[] srcY;
	
	/** imageIndex : 各瓦片所属图像的索引【images的索引】 */
	public int[] imageIndex;
	
	public int tileCount = 0;
	
	/** 绘图锚点 */
	public int anchor = Graphics.TOP | Graphics.LEFT;
	
	/** 锚点偏移X */
	public int offsetX = 0;
	
	/** 锚点偏移Y */
	public int offsetY = 0;
	
	public TileSet()
	{ }

	/**
	 * width and height are column and row counts: a 128x64 image split 4 by 2 gives 32x32 tiles
	 * numbered 0 to 7 row by row.
	 */
	public TileSet(Image texture, int width, int height)
	{
		this.addTiles(texture, width, height);
	}

	private void addTiles(Image texture, int width, int height)
	{
		int tw = texture.getWidth();
		int th = texture.getHeight();
		this.addRegion(texture, 0, 0, tw, th, tw/width, th/height);
	}
	
	private void addRegion(Image texture, int x, int y, int width, int height, int tileWidth, int tileHeight)
	{
		// Throws IllegalArgumentException for a region outside the image, a size that is not a
		// multiple of the tile size, or a tile size unlike the tiles already added. A 130 px wide
		// image split into 4 columns gives 32 px tiles, and 130 % 32 is 2, so it throws.
		int iw = texture.getWidth();
		int ih = texture.getHeight();

                //判别方法：区域须在图像内、能被瓦片尺寸整除，且瓦片尺寸与已有的一致
		if ((x < 0) || (y < 0) || (width <= 0) || (height <= 0) || (x + width > iw) || (y + height > ih) || (tileWidth <= 0) || (tileHeight <= 0) || (width % tileWidth != 0) || (height % tileHeight != 0)
		|| (this.frameWidth > 0 && tileWidth != this.frameWidth) || (this.frameHeight > 0 && tileHeight != this.frameHeight))
		{ throw new IllegalArgumentException(); }
		
		if (this.imageCount >= this.images.length)
		{
			Image[] itmp = new Image[this.images.length * 2];
			boolean[] btmp = new boolean[itmp.length];

			System.arraycopy(this.images, 0, itmp, 0, this.images.length);
			System.arraycopy(this.fullFrame, 0, btmp, 0, this.fullFrame.length);

			this.images = itmp;
			this.fullFrame = btmp;
		}

		this.images[this.imageCount] = texture;
		// imageCount is incremented here, so the tiles recorded below store imageCount - 1 as
		// their image.
		this.fullFrame[this.imageCount++] = (width == tileWidth) && (height == tileHeight);

		this.frameWidth = tileWidth;
		this.frameHeight = tileHeight;

		int cntx = width / tileWidth;
		int cnty = height / tileHeight;
                
                //如果需要就扩张数组空间
		int need = this.tileCount + cntx * cnty;
		// Tile arrays start at exactly need, or double from their current length until need fits:
		// 5 stored tiles plus 8 new ones in arrays of length 5 gives length 20.
		int currentLength = (this.srcX != null) ? this.srcX.length : need;

		while (currentLength < need)
                {
                    currentLength <<= 1;
                }

		if ((this.srcX == null) || (currentLength > this.srcX.length))
		{
                    int[] tmp = new int[currentLength];
                    if (this.srcX != null)
                    {
                        System.arraycopy(this.srcX, 0, tmp, 0, this.tileCount);
                    }
                    this.srcX = tmp;
			
                    tmp = new int[currentLength];
                    if (this.srcY != null)
                    {
                        System.arraycopy(this.srcY, 0, tmp, 0, this.tileCount);
                    }
                    this.srcY = tmp;
			
                    tmp = new int[currentLength];
                    if (this.imageIndex != null)
                    {
                        System.arraycopy(this.imageIndex, 0, tmp, 0, this.tileCount);
                    }
                    this.imageIndex = tmp;
		}

                //按行依次记录各瓦片
		for (int i = 0; i < cnty; i++)
		{
                    for (int j = 0; j < cntx; j++)
                    {
                        this.srcX[this.tileCount] = x + tileWidth * j;
                        this.srcY[this.tileCount] = y + tileHeight * i;
                        this.imageIndex[this.tileCount] = this.imageCount - 1;
                        this.tileCount++;
                    }
		}
                
		// The frame size may have just been set, so the anchor offsets are recomputed.
		this.setAnchor(this.anchor);
	}

	/**
	 * 设置Tile的绘图锚点
	 * <br/>
	 * @param anchor 同Graphics的锚点
	 */
	public final void setAnchor(int anchor)
	{
		this.anchor = anchor;
		this.offsetX = 0;
		this.offsetY = 0;

		if ((anchor & Graphics.HCENTER) != 0)
		{
			this.offsetX = -(this.frameWidth >> 1);
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			this.offsetX = -this.frameWidth;
		}

		if ((anchor & Graphics.VCENTER) != 0)
		{
			this.offsetY = -(this.frameHeight >> 1);
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			this.offsetY = -this.frameHeight;
		}
	}

	/**
	 * 绘制Tile
	 * @param g
	 * @param tileIndex
	 * @param x
	 * @param y
	 */
	public final void drawTile(Graphics g, int tileIndex, int x, int y)
	{
            // For a whole-image tile, drawImage applies the anchor itself.
            if (this.fullFrame[this.imageIndex[tileIndex]])
            {
                g.drawImage(this.images[this.imageIndex[tileIndex]], x, y, this.anchor);
            }else{
                int ox = g.getClipX();
                int oy = g.getClipY();
                int ow = g.getClipWidth();
                int oh = g.getClipHeight();

                // Otherwise the clip is narrowed to the tile rectangle and the full image is
                // shifted so the tile lands in it. A tile at source (32,0) drawn at (10,20) with a
                // top-left anchor puts the image at (-22,20), and the previous clip is then
                // restored.
                g.clipRect(x + this.offsetX, y + this.offsetY, this.frameWidth, this.frameHeight);
                g.drawImage(this.images[this.imageIndex[tileIndex]], x + this.offsetX - this.srcX[tileIndex], y + this.offsetY - this.srcY[tileIndex], Graphics.TOP | Graphics.LEFT);
                g.setClip(ox, oy, ow, oh);
            }
	}
        
}
