package unnamed;

import javax.microedition.lcdui.Graphics;

// the plane: its place, heading and roll, and its flight over the board
public final class PlaneModel extends PlaneState {
	// a row per plane: image number, then the width and height of frames 0, 1 and 2
	public static int[][] planeData = {{0, 16, 16, 16, 16, 16, 16}};
	public int[][] positions;						// the model's points in the world
	public int[] headings;							// the heading at each point
	public int[][] anchor;							// points that follow the position
	public int[] mode;
	public int speed = 4;							// distance flown each tick
	private int[] angles = new int[3];				// angle about each axis: 1 the heading, 2 the roll
	private int[] travel = new int[3];				// distance flown in thousandths, not yet moved
	private byte shownFrame = -1;					// the frame that refresh set last

	public PlaneModel(AssetLoader loader, Sprite sprite) {
		// The sprite must be set before refresh, which sets its frame.
		this.sprite = sprite;
		position = new int[3];
		anchor = new int[][] {{0, 0, 0}};
		// Because shownFrame starts at -1, this first refresh always sets the sprite frame.
		refresh();
	}

	// the first anchor's distance from the position on an axis
	public final int anchorOffset(int axis) {
		return anchor[0][axis] - position[axis];
	}

	// move the position and the anchors
	public final void shift(int[] d) {
		for (int axis = 0; axis < 3; axis++) position[axis] += d[axis];
		// The position moves first, then the anchors. move alone leaves the position.
		move(d);
	}

	// move what follows the position
	public final void move(int[] d) {
		for (int index = 0; index < anchor.length; index++) for (int axis = 0; axis < 3; axis++) anchor[index][axis] += d[axis];
	}

	public final void setHeading(int axis, int angle) {
		// Normalise to 0 to 359: -6 becomes 354 and 366 becomes 6.
		angles[axis] = (angle % 360 + 360) % 360;
	}

	// the angle about an axis, 0 to 359
	public final int readAngle(int axis) {
		return angles[axis];
	}

	// the points and headings from the state, and the frame: level 0, rolled right 1, rolled left 2,
	// three more when heading left; the sprite is set only when that frame changes, so a frame
	// set from outside, as in replay, stays
	public final void refresh() {
		// positions is the anchor array itself, so later anchor moves show through it.
		positions = anchor;
		headings = new int[anchor.length];
		for (int index = 0; index < headings.length; index++) headings[index] = angles[1];
		int roll = angles[2];
		// Roll 70 at heading 180 gives 1 + 3 = 4. Rolls of 30 and 330 count as level, 180 as right
		// and 300 as left.
		byte frame = (byte) ((roll > 30 && roll <= 180 ? 1 : roll > 180 && roll < 330 ? 2 : 0) + (angles[1] > 90 && angles[1] < 270 ? 3 : 0));
		if (frame != shownFrame) sprite.setFrame(shownFrame = frame, false);
	}

	// one tick of flight: speed along the heading, kept inside the bounds
	public final void step() {
		int[] d = new int[3];
		// At heading 0 and speed 4 this adds 4000, which is 4 units. At heading 45, cos 707 gives
		// 2828: 2 units move and 828 is carried.
		travel[0] += speed*Trig.cos(angles[1]);
		travel[2] += speed*Trig.sin(angles[1]);
		for (int axis = 0; axis < 3; axis += 2) {
			// Division truncates toward zero, so negative remainders carry as well.
			d[axis] = travel[axis]/1000;
			travel[axis] -= d[axis]*1000;
		}
		// The step is clamped so the sprite stays inside bounds, then recomputed as a delta so the
		// anchors move the same.
		d[0] = Math.max(bounds[0], Math.min(bounds[0] + bounds[2] - sprite.width(), position[0] + d[0])) - position[0];
		d[2] = Math.max(bounds[1], Math.min(bounds[1] + bounds[3] - sprite.height(), position[2] + d[2])) - position[2];
		shift(d);
		refresh();
	}

	// the plane's world coordinate on an axis
	public final int coordinate(int axis) {
		// This reads the first anchor, not position.
		return positions[0][axis];
	}

	public final void draw(Graphics g, int camX, int camY) {
		// World x and z map to screen x and y; y is not drawn.
		sprite.posX = position[0] - camX;
		sprite.posY = position[2] - camY;
		sprite.draw(g, (byte) 0);
	}

	public final void release() {
		sprite.release();
		positions = null;
		headings = null;
		anchor = null;
		mode = null;
		super.release();
	}
}
