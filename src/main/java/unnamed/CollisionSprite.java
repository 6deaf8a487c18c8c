/*
 * Sprite that draws frames from a TileSet and tests hit boxes against other CollisionSprite
 * objects. Each box row is {x, y, width, height}, placed relative to posX/posY plus the tile set's
 * offsetX/offsetY. collidesWith first checks the target's active flag and then the first box of
 * both sides. Only when pixelPerfect is set does it go on to test every pair from altBoxes, or
 * from boxes where altBoxes is null. nextFrame and draw share frameIndex, which draw maps through
 * frames when that array is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CollisionSprite extends Sprite
{

    public CollisionSprite()
    {
    }

    public CollisionSprite(TileSet sprite)
    {
        this.sprite = sprite;
        width = this.sprite.frameWidth;
        height = this.sprite.frameHeight;
        // Starts with one box that covers the whole frame; setBox can shrink or move it later.
        boxes = (new int[][] {
            {
                0, 0, width, height
            }
        });
        frameCount = this.sprite.tileCount;
        active = true;
    }

    public final boolean collidesWith(CollisionSprite target, boolean pixelPerfect)
    {
        if(!target.active)
            return false;
        if(pixelPerfect)
        {
            if(!collidesWith(target, false))
                return false;
            // The fine test may use a different box set than the coarse test, which always uses
            // boxes[0].
            int myBoxes[][] = altBoxes != null ? altBoxes : boxes;
            int itsBoxes[][] = target.altBoxes != null ? target.altBoxes : target.boxes;
            return anyBoxOverlap(posX + sprite.offsetX, posY + sprite.offsetY, myBoxes, target.posX + target.sprite.offsetX, target.posY + target.sprite.offsetY, itsBoxes);
        }
        if(ImageUtil.overlaps(posX + sprite.offsetX + boxes[0][0], posY + sprite.offsetY + boxes[0][1], boxes[0][2], boxes[0][3], target.posX + target.sprite.offsetX + target.boxes[0][0], target.posY + target.sprite.offsetY + target.boxes[0][1], target.boxes[0][2], target.boxes[0][3]))
            return true;
        else
            return false;
    }

    private static final boolean anyBoxOverlap(int myX, int myY, int myBoxes[][], int itsX, int itsY, int itsBoxes[][])
    {
        // Returns on the first overlapping pair, so with m and n boxes it makes at most m * n
        // overlap calls; an empty array on either side gives false.
        for(int m = myBoxes.length; --m >= 0;)
        {
            for(int n = itsBoxes.length; --n >= 0;)
                if(ImageUtil.overlaps(myX + myBoxes[m][0], myY + myBoxes[m][1], myBoxes[m][2], myBoxes[m][3], itsX + itsBoxes[n][0], itsY + itsBoxes[n][1], itsBoxes[n][2], itsBoxes[n][3]))
                    return true;

        }

        return false;
    }

    public final void setBox(int x, int y, int w, int h)
    {
        boxes[0][0] = x;
        boxes[0][1] = y;
        boxes[0][2] = w;
        boxes[0][3] = h;
    }

    public final void nextFrame()
    {
        frameIndex++;
        // Wraps to 0, so with frameCount 3 the index runs 0, 1, 2, 0.
        if(frameIndex >= frameCount)
            frameIndex = 0;
    }

    public final void setAnchor(int anchor)
    {
        sprite.setAnchor(anchor);
    }

    public void draw(Graphics g, int y)
    {
        int frameIndex;
        if(frames == null)
            frameIndex = this.frameIndex;
        else
            frameIndex = frames[this.frameIndex];
        sprite.drawTile(g, frameIndex, posX, posY);
    }

    public boolean active;
    public int boxes[][];
    public int frames[];
    public TileSet sprite;
    public int altBoxes[][];
    public int frameCount;
    public int frameIndex;

}
