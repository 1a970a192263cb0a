package unnamed;

// integer trigonometry on angles in degrees, values scaled by 1000
public final class Trig {

	// the sine of the angle times 1000
	public static int sin(final int angle) {
		final double value = Math.sin(Math.toRadians(angle)) * 1000;
		// Halves round up: sin 30 gives 500 and sin 45 gives 707.
		return (int) Math.floor(value + 0.5);
	}

	// the cosine of the angle times 1000
	public static int cos(final int angle) {
		// cos 0 = sin 90 = 1000.
		return sin(angle + 90);
	}

	// turn the point about the centre by the angle in the x/z plane, y kept
	public static int[] rotate(final int[] centre, final int[] point, final int angle) {
		final int dx = point[0] - centre[0];
		final int dz = point[2] - centre[2];
		// Division truncates toward zero. Products overflow int once an offset passes about 2.1
		// million.
		return new int[] {centre[0] + (dx*cos(angle) - dz*sin(angle))/1000, point[1], centre[2] + (dx*sin(angle) + dz*cos(angle))/1000};
	}

	// whether the point lies within the radius of the centre on x and z
	public static boolean inRange(final int[] centre, final int radius, final int[] point, final int angle) {
		final int dx = point[0] - centre[0];
		final int dz = point[2] - centre[2];
		// The angle is unused and the radius is inclusive. Squares overflow past about 46340.
		return dx*dx + dz*dz <= radius*radius;
	}
}
