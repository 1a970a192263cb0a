package unnamed;

import java.util.Vector;

// the flight recorder: the plane's place and frame each tick, played back in order
public final class Tracker {
	private Vector entries = new Vector();			// x, y, z and sprite frame for each tick
	private int next = 0;							// the next entry to play back

	// record the plane as it is now
	public final void record(PlaneModel plane) {
		int[] position = plane.position;
		// The values are copied now, so later moves do not change the entry.
		entries.addElement(new int[] {position[0], position[1], position[2], plane.sprite.frame});
	}

	// the next recorded entry, the last one again once all have been read
	public final int[] read() {
		// On an empty recorder this throws. Reads past the end return the last entry again.
		int[] entry = (int[]) entries.elementAt(Math.min(next, entries.size() - 1));
		next++;
		return entry;
	}

	// whether every entry has been played back
	public final boolean finished() {
		// This is true on an empty recorder.
		return next >= entries.size();
	}

	public final void release() {
		entries.removeAllElements();
		entries = null;
	}
}
