import javax.microedition.lcdui.Graphics;

/**
 * The wicket-keeper in the pitch view, drawn from /wicketkeeper.png and /wicketkeeper.bin.
 * Animation 0 is his crouch, 1, 2, 3, 5, 6 and 7 the moves to collect a ball passing the crease
 * at different x (chosen by setView), and 4 the ball held. While active he follows the path of
 * the chosen move, one step a frame.
 */
public final class PitchRenderer {

    /** Steps from the crouch to the collecting point: rising, then the move across. */
    private static final int RISE_STEPS = 3;
    private static final int MOVE_STEPS = 5;
    /**
     * The x at which each move collects the ball; setView is given 1 for a ball passing below x
     * 80, 3 below 100, 2 below 120, 6 below 140, 7 below 160 and 5 beyond. Entry 4 is the held
     * ball, which is not a move.
     */
    private static final int[] reachX = {120, 70, 110, 90, 120, 170, 130, 150};

    SpriteSheet sprite;
    /** Set by the caller while a ball is coming through; cleared for every new ball. */
    boolean active;
    BallPaths2 path;
    /** Steps taken along path. */
    int position;
    int targetX;
    int targetY;
    private int homeX;
    private int homeY;
    private int x;
    private int y;
    private int state;
    private int level;

    public PitchRenderer(int x2, int y2) {
        sprite = new SpriteSheet("/wicketkeeper.png", "/wicketkeeper.bin");
        sprite.load();
        homeX = x2;
        homeY = y2;
        x = x2;
        y = y2;
    }

    /**
     * How far back he stands, as the y of his mark: up at the stumps for spin, further back for
     * pace.
     */
    public final void setRange(int range) {
        homeY = range;
        x = homeX;
        y = homeY;
    }

    /**
     * Restarts the stance animation (0, the crouch) he holds while no ball is coming.
     */
    public final void setLevel(int level2) {
        level = level2;
        sprite.setFrame(level);
    }

    public final void update() {
        if (active && path != null) {
            if (state != 4 && position < RISE_STEPS + MOVE_STEPS) {
                position++;
                int seg = path.segmentAt(position);
                x = path.xAt(position, seg);
                y = path.yAt(position, seg);
            }
            sprite.isFrameVisible(state);
        } else {
            sprite.isFrameVisible(level);
        }
    }

    /**
     * Starts move view from his mark.
     */
    public final void setView(int view) {
        state = view;
        sprite.setFrame(view);
        int tx = reachX[view];
        path = new BallPaths2(new int[] {homeX, homeX + (tx - homeX) / 4, tx}, new int[] {homeY, homeY - 3, homeY - 2}, new int[] {RISE_STEPS, MOVE_STEPS});
        position = 0;
        x = homeX;
        y = homeY;
    }

    /**
     * True once the move has reached its collecting point.
     */
    public final boolean hasContact() {
        return active && path != null && position >= RISE_STEPS + MOVE_STEPS;
    }

    /**
     * Plays animation s (4: ball held) at targetX, targetY.
     */
    public final void setState(int s) {
        state = s;
        sprite.setFrame(s);
        x = targetX;
        y = targetY;
    }

    public final void draw(Graphics g) {
        if (active) {
            sprite.drawAnimation(g, state, x, y);
        } else {
            drawIdle(g);
        }
    }

    public final void drawIdle(Graphics g) {
        sprite.drawAnimation(g, level, homeX, homeY);
    }
}
