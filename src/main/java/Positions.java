/**
 * Fixed points of the top-down field view, in world units. The pitch lies along y = 356 with the
 * striker's stumps at x 703 and the far stumps at x 885; the creases are at x 731 and 857.
 * Runner 0 (the striker) rests at home[0] and runs to away[1], runner 1 rests at home[1] and runs
 * to away[0], each on his own side of the pitch line. A shot starts from home[0].
 */
public final class Positions {

    static final int[] homeX = {731, 857};
    static final int[] homeY = {352, 360};
    static final int[] awayX = {709, 879};
    static final int[] awayY = {360, 352};
    static final int[] wicketX = {703, 885};
    static final int[] wicketY = {356, 356};
}
