/**
 * The fielder who goes to the far stumps (Positions.wicketX/Y[1]) in the top-down field view to
 * take throws at that end. The screen moves him with stepX and stepY, which it works out from
 * speed, and puts him back on startX, startY for every ball.
 */
public final class Keeper {

    int x;
    int y;
    int colour = 0x00A0FF;
    int startX;
    int startY;
    int stepX;
    int stepY;
    /** World units a step on the longer axis. */
    int speed = 8;

    /**
     * id is the squad slot he was made for; the marker does not need it.
     */
    public Keeper(int x2, int y2, int id) {
        x = x2;
        y = y2;
        startX = x2;
        startY = y2;
        stepX = speed;
        stepY = speed;
    }
}
