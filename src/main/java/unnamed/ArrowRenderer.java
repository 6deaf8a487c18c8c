/*
 * Draws a filled triangle pointing up, down, left or right inside a box of cellWidth by cellHeight
 * pixels whose top-left corner is (x, y). The sizes are static, so changing them resizes every
 * arrow drawn afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArrowRenderer {
    public static int cellWidth = 10;
    public static int cellHeight = 10;
    public static void drawArrow(Graphics graphics, int direction, int x, int y) {
        int w = cellWidth;
        int h = cellHeight;
        // Directions outside 1 to 4 draw nothing. With the default 10 by 10 cell, "up" at (0,0)
        // has its tip at (5,0) and its base from (0,10) to (10,10).
        switch (direction) {
            case 1: // up
                graphics.fillTriangle(x + w / 2, y, x + w, y + h, x, y + h);
                break;
            case 2: // down
                graphics.fillTriangle(x, y, x + w, y, x + w / 2, y + h);
                break;
            case 3: // left
                graphics.fillTriangle(x, y + h / 2, x + w, y, x + w, y + h);
                break;
            case 4: // right
                graphics.fillTriangle(x, y, x + w, y + h / 2, x, y + h);
                break;
            default:
                break;
        }
    }
}
