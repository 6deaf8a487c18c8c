/*
 * Gate is a collision sprite drawn at its map position minus GameMidlet's scroll offsets. Its tile
 * comes from the frames table when one is set, and otherwise from frameIndex directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Gate extends CollisionSprite {
			
	public Gate(String type, TileSet sprite) {
		
		super(sprite);
	
		//检查传送门名称，结果未被使用
		isGateName(type);
	}
	
	private static boolean isGateName(String name) {
		if (name.equals("酒店门") || name.equals("村子门") 
			|| name.equals("后山门")) return true;
		else return false;
	}
	
	public final void draw(Graphics g, int depth) {
		int n = frames == null ? frameIndex : frames[frameIndex];
		sprite.drawTile(g, n, 
				posX - GameMidlet.s_xOffset, posY - GameMidlet.s_yOffset);
	}
	
}
