/*
 * Shows one bowler sprite at a fixed spot and picks its pose from one of eight table rows chosen
 * by side, arm and flip. setArm and setSide only store values, so updateFrame must run before they
 * show. startAnimation switches drawing to a separate animation index.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bowler {

    private int side = 0;
    private int flip = 0;
    private int arm;
    private int frame;
    private int x;
    private int y;
    /**
     * Each row is {sprite frame, end value, width}: atEndFrame compares the sprite's value for the
     * pose with the second entry, and getFrameWidth returns the third.
     */
    private int[][] frameTable = {
        {0, 14, 75}, {1, 14, 152}, {2, 14, 150}, {3, 14, 75}, {4, 16, 90}, {5, 16, 177}, {6, 18, 150}, {7, 18, 75}
    };
    SpriteSheet sprite;
    private boolean animating = false;
    private int animFrame;

    public Bowler(int x2, int y2, byte cpuMode) {
        System.gc();
        x = 120;
        y = 242;
        arm = 0;
        Image temp = ImageLoader.load("/bowler.png");
        sprite = new SpriteSheet(temp, "/bowler.bin");
        sprite.load();
        int y3 = 242;
        x = 120;
        y = y3;
    }

    public final void reloadImage() {
        Image temp = ImageLoader.load("/bowler.png");
        sprite.setImage(temp);
    }

    public final void setArm(int arm2) {
        arm = arm2;
    }

    public final void setSide(int side2) {
        side = side2;
    }

    public final void toggleFlip() {
        flip = 1 - flip;
        updateFrame();
    }

    public final void resetFlip(int value) {
        flip = 0;
    }

    public final int getFrameWidth() {
        return frameTable[frame][2];
    }

    public final boolean atEndFrame() {
        if (sprite.getFrameValue(frame) == frameTable[frame][1]) {
            return true;
        }
        return false;
    }

    public final void updateFrame() {
        // Packs side, arm and flip into a row index, which spans 0 to 7 when each is 0 or 1; side
        // 1, arm 0, flip 1 gives 4 + 0 + 1 = 5, so row {5, 16, 177} and sprite frame 5. It also
        // stops any running animation.
        frame = (side << 2) + (arm << 1) + flip;
        sprite.setFrame(frameTable[frame][0]);
        animating = false;
    }

    public final void startAnimation() {
        // The animation index lies 9 past the pose index, and draw uses it until updateFrame runs
        // again.
        animFrame = frame + 9;
        animating = true;
    }

    public final boolean isFrameVisible() {
        return sprite.isFrameVisible(frame);
    }

    public final void draw(Graphics g2) {
        if (animating) {
            sprite.drawAnimation(g2, animFrame, x, y);
        } else {
            sprite.drawAnimation(g2, frame, x, y);
        }
    }

    public final void drawAnimation(Graphics g2) {
        sprite.drawAnimation(g2, animFrame, x, y);
    }
}
