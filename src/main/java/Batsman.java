import javax.microedition.lcdui.Graphics;

/**
 * A fielder in the top-down field view, in world units and drawn at a fifth of the size. The one
 * sent after the ball with setTarget is drawn in the chaser's colour until he is placed again.
 */
public final class Batsman {

    private static final int SPEED = 9;

    int x;
    int y;
    private boolean chasing;

    /**
     * id is the squad slot the fielder was made for; the marker does not need it.
     */
    public Batsman(int x2, int y2, int id) {
        x = x2;
        y = y2;
    }

    /**
     * Places him for a new ball.
     */
    public final void setPosition(int x2, int y2) {
        x = x2;
        y = y2;
        chasing = false;
    }

    /**
     * Sends him after the ball toward (tx, ty); the way there is run with moveTowards.
     */
    public final void setTarget(int tx, int ty) {
        chasing = true;
    }

    /**
     * One running step straight toward (tx, ty), the longer axis at full speed.
     */
    public final void moveTowards(int tx, int ty) {
        int dx = tx - x;
        int dy = ty - y;
        int d = Math.max(Math.abs(dx), Math.abs(dy));
        if (d <= SPEED) {
            x = tx;
            y = ty;
        } else {
            x += dx * SPEED / d;
            y += dy * SPEED / d;
        }
    }

    public final void draw(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(x / 5 - 3, y / 5 - 3, 6, 6);
        if (chasing) {
            g.setColor(255, 255, 0);
        } else {
            g.setColor(0, 160, 255);
        }
        g.fillRect(x / 5 - 2, y / 5 - 2, 4, 4);
    }
}
