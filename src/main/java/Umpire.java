/*
 * Draws the umpire sprite at a fixed spot, with setSignal choosing the sprite frame. updateSignal,
 * called repeatedly, returns whether that frame is still visible and switches a non-zero signal
 * back to 0 once it is not.
 */
import javax.microedition.lcdui.Graphics;

public final class Umpire {

    int signal;
    private int x = 120;
    private int y = 270;
    private SpriteSheet sprite = new SpriteSheet("/umpire.png", "/umpire.bin");

    public Umpire(int x2, int y2) {
        sprite.load();
        int y3 = 270;
        x = 120;
        y = y3;
        setSignal(0);
    }

    public final void setSignal(int signal2) {
        signal = signal2;
        sprite.setFrame(signal);
    }

    public final boolean updateSignal() {
        boolean complete = sprite.isFrameVisible(signal);
        if (!complete && signal != 0) {
            setSignal(0);
        }
        return complete;
    }

    public final void draw(Graphics g2) {
        sprite.drawAnimation(g2, signal, x, y);
    }
}
