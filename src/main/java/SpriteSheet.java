import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image cut into frames by a .bin description, plus animations that step through those
 * frames. A frame has a source rectangle and a draw offset from the point it is drawn at; an
 * animation is a list of frame indices with a current step and a loop flag.
 */
public final class SpriteSheet {

    private String imagePath;
    private String dataPath;
    private Image image;
    /** Per frame: source x, source y, width, height, offset x, offset y. */
    private short[][] frames;
    private int[][] animations;
    private boolean[] looping;
    private int[] steps;

    public SpriteSheet(String imagePath, String dataPath) {
        this.imagePath = imagePath;
        this.dataPath = dataPath;
    }

    public SpriteSheet(Image image, String dataPath) {
        this.image = image;
        this.dataPath = dataPath;
    }

    public final void load() {
        if (imagePath != null) {
            image = ImageLoader.load(imagePath);
        }
        try {
            DataInputStream in = new DataInputStream(SpriteSheet.class.getResourceAsStream(dataPath));
            frames = new short[in.readUnsignedShort()][6];
            for (int f = 0; f < frames.length; f++) {
                for (int k = 0; k < 6; k++) {
                    frames[f][k] = in.readShort();
                }
            }
            int count = in.readUnsignedShort();
            animations = new int[count][];
            looping = new boolean[count];
            steps = new int[count];
            for (int a = 0; a < count; a++) {
                looping[a] = in.readUnsignedByte() != 0;
                animations[a] = new int[in.readUnsignedShort()];
                for (int s = 0; s < animations[a].length; s++) {
                    animations[a][s] = in.readUnsignedShort();
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("Sheet not loaded: " + dataPath + " " + e);
        }
    }

    /**
     * Drops the image only; the frame data stays, so setImage can bring the sheet back.
     */
    public final void release() {
        image = null;
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void drawFrame(Graphics g, int frame, int x, int y) {
        short[] f = frames[frame];
        g.drawRegion(image, f[0], f[1], f[2], f[3], 0, x + f[4], y + f[5], Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The screen rectangle {x, y, width, height} the frame covers when drawn at (0, 0).
     */
    public final int[] getFrameRect(int frame) {
        short[] f = frames[frame];
        return new int[] {f[4], f[5], f[2], f[3]};
    }

    public final int getFrameHeight(int frame) {
        return frames[frame][3];
    }

    public final void setFrame(int anim) {
        steps[anim] = 0;
    }

    /**
     * Moves the animation on one step. Returns false once a one-shot animation stands on its last
     * step; a looping animation starts again and always returns true.
     */
    public final boolean isFrameVisible(int anim) {
        if (steps[anim] + 1 < animations[anim].length) {
            steps[anim]++;
            return true;
        }
        if (looping[anim]) {
            steps[anim] = 0;
            return true;
        }
        return false;
    }

    public final void drawAnimation(Graphics g, int anim, int x, int y) {
        drawFrame(g, getFrameValue(anim), x, y);
    }

    public final int getFrameValue(int anim) {
        return animations[anim][steps[anim]];
    }

    public final int getFrameIndex(int anim) {
        return steps[anim];
    }

    public final int getFrameCount(int anim) {
        return animations[anim].length;
    }

    public final int[] getBounds(int anim) {
        return getFrameRect(getFrameValue(anim));
    }
}
