/**
 * The wicket-keeper in the top-down field view, standing at the striker's stumps; throws to that
 * end come to him. The screen draws his marker in colour.
 */
public final class Delivery {

    int x;
    int y;
    int colour = 0x00A0FF;

    /**
     * id is the squad slot he was made for; the marker does not need it.
     */
    public Delivery(int x2, int y2, int id) {
        x = x2;
        y = y2;
    }
}
