package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a drawable with frames and a screen position
public final class Sprite {
	/**
	 * This is static: one table for all sprites, kept until an entry is replaced.
	 */
	private static Hashtable animations = new Hashtable();	// registered animations by name
	public int posX;								// screen position
	public int posY;
	public byte frame;								// the frame drawn
	private Image[] frames;

	// register an animation that sprites of that name take their frames from
	public static void register(String name, int flags, int mode, FrameAnimation animation) {
		// flags and mode are not kept. A later register under the same name replaces the
		// animation.
		animations.put(name, animation);
	}

	// a sprite takes its frames from the animations registered under its name + "0" and + "1",
	// or else from its image, a row of square frames
	public Sprite(String name, String image, byte frame, boolean flag, int layer) {
		FrameAnimation first = (FrameAnimation) animations.get(name + "0");
		if (first != null) {
			// Registering name + "0" without name + "1" throws NullPointerException here.
			Image[] second = ((FrameAnimation) animations.get(name + "1")).images;
			frames = new Image[first.images.length + second.length];
			System.arraycopy(first.images, 0, frames, 0, first.images.length);
			System.arraycopy(second, 0, frames, first.images.length, second.length);
		} else {
			try {
				Image strip = Image.createImage("/" + image + ".png");
				// A 64 by 16 strip gives four 16 by 16 frames. A strip taller than wide gives 0
				// columns, and cut throws ArithmeticException.
				frames = FrameAnimation.cut(strip, strip.getWidth()/strip.getHeight(), 1);
			} catch (IOException e) {
				throw new IllegalArgumentException("no image " + image);
			}
		}
		this.frame = frame;
	}

	public final void setFrame(byte frame, boolean flag) {
		this.frame = frame;
	}

	public final void draw(Graphics g, byte mode) {
		// frame must index frames; it is not checked.
		g.drawImage(frames[frame], posX, posY, Graphics.TOP | Graphics.LEFT);
	}

	public final int width() {
		return frames[frame].getWidth();
	}

	public final int height() {
		return frames[frame].getHeight();
	}

	// whether the sprite overlaps the rectangle
	public final boolean overlaps(int x, int y, int w, int h) {
		// Rectangles that only touch at an edge do not overlap.
		return posX < x + w && x < posX + width() && posY < y + h && y < posY + height();
	}

	// the frames are still: nothing to advance
	public final void update() {
	}

	public final void release() {
		frames = null;
	}
}
