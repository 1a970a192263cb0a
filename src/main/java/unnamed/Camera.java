package unnamed;

// the view on the board, centred on a world x and z
public final class Camera {
	private int[] centre = {0, 0};					// the world x and z at the screen's centre
	private int[] target = {0, 0};					// where the centre heads
	private int[] half;								// half the screen's width and height

	public Camera(BoardRenderer board, int halfWidth, int halfHeight) {
		half = new int[] {halfWidth, halfHeight};
	}

	// the world x (0) or z (1) at the screen's top-left corner
	public final int offset(int axis) {
		return centre[axis] - half[axis];
	}

	// centre on the position at once
	public final void follow(int[] position) {
		follow(position, true);
		centre = new int[] {target[0], target[1]};
	}

	// head for the position
	public final void follow(int[] position, boolean flag) {
		target = new int[] {position[0], position[2]};
	}

	// move a quarter of the way toward the target
	public final void update() {
		for (int axis = 0; axis < 2; axis++) centre[axis] += (target[axis] - centre[axis])/4;
	}

	public final void release() {
		centre = null;
		target = null;
		half = null;
	}
}
