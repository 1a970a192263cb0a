package unnamed;

import javax.microedition.lcdui.Graphics;

// something placed on the board: a position, the bounds it keeps to and its sprite
public class PlaneState {
	public int[] position;							// x, y and z
	public int[] bounds;							// x, z, width and height
	public Sprite sprite;

	// draw a small mark at the screen position
	public final void drawPoint(Graphics g, int x, int y) {
		g.setColor(0xff0000);
		// A 3 by 3 square centred on x, y.
		g.fillRect(x - 1, y - 1, 3, 3);
	}

	// drop the references
	public void release() {
		// Subclasses release their own fields, then call this.
		position = null;
		bounds = null;
		sprite = null;
	}
}
