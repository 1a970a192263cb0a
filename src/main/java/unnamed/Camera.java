package unnamed;

// the view on the board, centred on a world x and z
public final class Camera {
	private int[] centre = {0, 0};					// the world x and z at the screen's centre
	private int[] target = {0, 0};					// where the centre heads
	private int[] half;								// half the screen's width and height
	private BoardRenderer board;					// the board whose map bounds hold the view

	public Camera(BoardRenderer board, int halfWidth, int halfHeight) {
		this.board = board;
		half = new int[] {halfWidth, halfHeight};
	}

	// the world x (0) or z (1) at the screen's top-left corner
	public final int offset(int axis) {
		return centre[axis] - half[axis];
	}

	// centre on the position at once
	public final void follow(int[] position) {
		follow(position, true);
		// Unlike the two-argument follow, this jumps without easing.
		centre = new int[] {target[0], target[1]};
	}

	// head for the position, kept half a screen inside the map bounds
	public final void follow(int[] position, boolean flag) {
		target = new int[] {position[0], position[2]};
		// Clamp the target. With bounds x -88, width 1280 and half 88, the target x stays in 0 to
		// 1104. On a map narrower than the screen, max wins and the target sits at the low bound
		// plus half.
		for (int axis = 0; axis < 2; axis++) target[axis] = Math.max(board.mapBounds[axis] + half[axis], Math.min(board.mapBounds[axis] + board.mapBounds[axis + 2] - half[axis], target[axis]));
	}

	// move a quarter of the way toward the target, rounded up so that the centre reaches it
	public final void update() {
		// A distance of 5 moves (5+3)/4 = 2, 1 moves 1 and -1 moves (-1-3)/4 = -1, so the centre
		// never stops short.
		for (int axis = 0; axis < 2; axis++) centre[axis] += (target[axis] - centre[axis] + 3*Integer.signum(target[axis] - centre[axis]))/4;
	}

	public final void release() {
		centre = null;
		target = null;
		half = null;
		board = null;
	}
}
