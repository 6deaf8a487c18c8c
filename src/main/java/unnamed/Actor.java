/*
 * Actor is the shared base for characters with combat stats such as hp, mp, attack and defense.
 * isAlive works the liveness flag out again from hp on each call. draw picks a tile and places it
 * according to the static GameMidlet.s_state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor extends CollisionSprite {
	
	public boolean alive;
	public String  name;
	public int unusedMaxHp;
	public int hp;
	public int baseMp;
	public int baseHp;
	public int maxHp;
	public int speed;
	public int mp;
	public int exp;
	public int level;
	public int attack;		// 攻击值
	public int defense;		// 防御值
	
	public Actor(TileSet sprite) {
		super(sprite);
	}

	public boolean isAlive() {
		// Zero and negative hp both count as dead, so the flag always follows hp however hp was
		// changed.
		if (hp <= 0) alive = false;
		else alive = true;
		return alive;
	}
	
	public final void draw(Graphics g, int tick) {
		if (GameMidlet.s_state == 1 ||
			GameMidlet.s_state == 2 || 
			GameMidlet.s_state == 5) {
			// When a frames table exists, frameIndex indexes into it; otherwise frameIndex is the
			// tile number itself.
			int n = frames == null ? frameIndex : frames[frameIndex];
			sprite.drawTile(g, n, 
					posX - GameMidlet.s_xOffset, posY - GameMidlet.s_yOffset);
		}
		// In state 3 the scroll offsets are not applied, so posX and posY are used as screen
		// coordinates.
		if (GameMidlet.s_state == 3) {
			int n = frames == null ? frameIndex : frames[frameIndex];
			sprite.drawTile(g, n, posX, posY);
		}
	}
	
}
