/*
 * A CollisionSprite subclass whose draw places the current animation frame from its TileSet at its
 * position minus the GameMidlet scroll offsets, turning map coordinates into screen coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 各种人物游戏角色
 */

public final class CharacterSprite extends CollisionSprite
{   
    public CharacterSprite(String name, TileSet sprites){
        super(sprites);
        
        isNpcName(name);
        
    }
	
    private static boolean isNpcName(String name)
    {

        final boolean isNpc;

        if (name.equals("宇文大娘") || name.equals("李师傅") || name.equals("杨大爷") || name.equals("小孩儿") || name.equals("乞丐") || name.equals("大夫"))
        {
            isNpc = true;
        }
        else{
            isNpc = false;
        }

        return isNpc;
    }

    /**
     * 绘制角色当前帧（相对地图滚动位置）
     * @param g
     * @param layer
     */
    public final void draw(Graphics g, int layer)
    {
        // With no frame sequence, frameIndex is itself the tile index; otherwise it indexes into
        // frames to pick the tile.
        int frame = (this.frames == null) ? this.frameIndex : this.frames[this.frameIndex];

        this.sprite.drawTile(g, frame, this.posX - GameMidlet.s_xOffset, this.posY - GameMidlet.s_yOffset);
    }

}
