package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// the resource manager: images, animations, maps and text rows from the jar
public final class AssetLoader {
	/**
	 * The meaning of values other than 0 and 1 is decided by the code that reads this field.
	 */
	public static int planeMode = 0;				// 0 takes the plane's frames from PlaneModel.planeData, 1 from planeTable
	public static int planeIndex = 0;				// the row of planeData
	public static int planeId = 0;					// the plane
	public static int tableRow = 0;					// the row of planeTable
	public static int[][][] planeTable = {{{16, 16, 16, 16}}};	// [plane][row]: four frame sizes
	public static int levelId = 1;					// the level played
	public static int gameMode = 0;
	private static Random generator = new Random();
	public Hashtable atlas = new Hashtable();		// frames loaded, by image name
	Canvas screen;									// the screen the game is drawn on

	// a number from 0 to n - 1
	public static int random(int n) {
		// n must be positive, or Random.nextInt throws IllegalArgumentException.
		return generator.nextInt(n);
	}

	public static void release(int[][] data) {
		clear(data);
	}

	// drop the rows
	public static void clear(Object[] data) {
		if (data != null) for (int index = 0; index < data.length; index++) data[index] = null;
	}

	// zero the bytes
	public static void clear(byte[] data) {
		if (data != null) for (int index = 0; index < data.length; index++) data[index] = 0;
	}

	public final int getWidth() {
		return screen.getWidth();
	}

	public final int getHeight() {
		return screen.getHeight();
	}

	// cut the frames of the given sizes at the given places from an image and pack them as
	// width, height and pixels each; the atlas keeps them for the next load
	public final byte[] loadFrames(String name, String suffix, Hashtable atlas, byte[] ids, int[][] sizes, int[][] places) {
		// The cache key is name plus suffix alone, so a later call with other ids, sizes or places
		// gets the frames of the first call.
		byte[] frames = (byte[]) atlas.get(name + suffix);
		if (frames != null) return frames;
		Image image = loadImage(name + suffix);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int index = 0; index < ids.length; index++) {
				// Each id indexes both sizes and places, so it must be a valid row of both.
				int[] size = sizes[ids[index]];
				// For a 16 by 16 frame this is 256 pixels, packed as 2 + 2 + 256*4 = 1028 bytes.
				int[] pixels = new int[size[0]*size[1]];
				image.getRGB(pixels, 0, size[0], places[ids[index]][0], places[ids[index]][1], size[0], size[1]);
				out.writeShort(size[0]);
				out.writeShort(size[1]);
				for (int pixel = 0; pixel < pixels.length; pixel++) out.writeInt(pixels[pixel]);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
		frames = bytes.toByteArray();
		atlas.put(name + suffix, frames);
		return frames;
	}

	// an image cut into a grid of frames
	public final FrameAnimation loadAnim(String name, int columns, int rows) {
		return new FrameAnimation(FrameAnimation.cut(loadImage(name), columns, rows));
	}

	// a tile map: rows of tile numbers
	public final byte[][] loadMap(String name) {
		Vector rows = readRows(name);
		byte[][] map = new byte[rows.size()][];
		for (int row = 0; row < map.length; row++) {
			String[] cells = (String[]) rows.elementAt(row);
			map[row] = new byte[cells.length];
			// A cell that is not a number throws NumberFormatException. The cast keeps the low 8
			// bits, so 200 becomes -56.
			for (int col = 0; col < cells.length; col++) map[row][col] = (byte) Integer.parseInt(cells[col]);
		}
		return map;
	}

	public final Image loadImage(String name) {
		try {
			// Names are taken from the jar root, and ".png" is added.
			return Image.createImage("/" + name + ".png");
		} catch (IOException e) {
			throw new IllegalArgumentException("no image " + name);
		}
	}

	// the lines of a text file, each split into its words; empty lines are left out
	public final Vector readRows(String name) {
		InputStream in = getClass().getResourceAsStream("/" + name + ".txt");
		if (in == null) throw new IllegalArgumentException("no file " + name);
		Vector rows = new Vector();
		Vector words = new Vector();
		StringBuffer word = new StringBuffer();
		try {
			// The loop only ends on -1, after the last row has been flushed.
			for (int c = in.read(); ; c = in.read()) {
				// Any character up to a space separates words, including tabs and '\r'. This lets
				// lines ending in CR LF split the same way.
				if (c > ' ') word.append((char) c);
				else if (word.length() > 0) {
					words.addElement(word.toString());
					word.setLength(0);
				}
				// This runs after the word flush, so a word ending at the line or file end joins
				// its row. A blank line adds no row.
				if ((c == '\n' || c == -1) && words.size() > 0) {
					String[] row = new String[words.size()];
					words.copyInto(row);
					rows.addElement(row);
					words.removeAllElements();
				}
				if (c == -1) break;
			}
			in.close();
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
		return rows;
	}
}
