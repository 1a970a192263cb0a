package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a set of frames drawn one at a time at a screen position
public final class FrameAnimation {
	Image[] images;									// the frames
	public int frame = 0;							// the frame drawn
	public int frameWidth;							// the size of a frame
	public int frameHeight;
	private int posX;
	private int posY;

	public FrameAnimation(Image[] images) {
		this.images = images;
		// The first frame sets the size for all frames, so the array must hold at least one image.
		frameWidth = images[0].getWidth();
		frameHeight = images[0].getHeight();
	}

	// cut an image into a grid of frames, row by row
	static Image[] cut(Image image, int columns, int rows) {
		// Integer division drops leftover pixels. A 100 pixel width in 3 columns gives 33 each,
		// and 1 pixel goes unused.
		int width = image.getWidth()/columns;
		int height = image.getHeight()/rows;
		Image[] frames = new Image[columns*rows];
		// With 4 columns, index 5 is column 1, row 1.
		for (int index = 0; index < frames.length; index++) frames[index] = Image.createImage(image, (index % columns)*width, (index / columns)*height, width, height, javax.microedition.lcdui.game.Sprite.TRANS_NONE);
		return frames;
	}

	// an animation from frames as loadFrames packs them: width, height, then the pixels of each
	public static FrameAnimation fromFrames(byte[] frames, int columns, int rows) {
		Vector images = new Vector();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(frames));
		try {
			// The loop stops at the end of the array. A truncated last frame throws EOFException,
			// which surfaces as IllegalArgumentException.
			while (in.available() > 0) {
				// readShort is signed, so sizes above 32767 read back negative.
				int width = in.readShort();
				int height = in.readShort();
				int[] pixels = new int[width*height];
				for (int index = 0; index < pixels.length; index++) pixels[index] = in.readInt();
				// Each packed frame is cut again into a grid. The cells of all frames are joined
				// in order.
				Image[] cells = cut(Image.createRGBImage(pixels, width, height, true), columns, rows);
				for (int index = 0; index < cells.length; index++) images.addElement(cells[index]);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		}
		Image[] result = new Image[images.size()];
		images.copyInto(result);
		return new FrameAnimation(result);
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final void setFrame(int frame) {
		this.frame = frame;
	}

	public final void draw(Graphics g) {
		// frame must index images; setFrame does not check it.
		g.drawImage(images[frame], posX, posY, Graphics.TOP | Graphics.LEFT);
	}

	public final void release() {
		images = null;
	}
}
