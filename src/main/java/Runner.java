/**
 * One of the two batsmen running between the wickets in the top-down field view, in world units.
 * The screen draws the marker and puts him back on startX, startY for every ball.
 */
public final class Runner {

    private static final int SPEED = 8;

    int x;
    int y;
    int colour = 0xFF3030;
    int startX;
    int startY;

    /**
     * id is the squad slot he was made for; the marker does not need it.
     */
    public Runner(int x2, int y2, int id) {
        x = x2;
        y = y2;
        startX = x2;
        startY = y2;
    }

    /**
     * One running step straight toward (tx, ty); true once he is there.
     */
    public final boolean moveTo(int tx, int ty) {
        int dx = tx - x;
        int dy = ty - y;
        int d = Math.max(Math.abs(dx), Math.abs(dy));
        if (d <= SPEED) {
            x = tx;
            y = ty;
            return true;
        }
        x += dx * SPEED / d;
        y += dy * SPEED / d;
        return false;
    }
}
