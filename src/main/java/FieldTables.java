/**
 * Field settings and fielding positions for the top-down field view. A position id (1-based) is
 * an index into the position tables plus one. World positions are for a right-handed striker
 * facing along +x from the stumps at (703, 356), with the off side at larger y; a left-hander's
 * field is the same mirrored about the pitch line y = 356. The diagram tables place the same
 * positions on a 0..200 picture with the striker at the top and a right-hander's off side on the
 * left.
 */
public final class FieldTables {

    /**
     * Three groups of four settings, each nine position ids, one per fielder: group 0 attacking
     * (close catchers), 1 balanced, 2 defensive (boundary riders).
     */
    static final int[][][] settings = {
        {
            {1, 2, 3, 4, 5, 6, 7, 8, 9},
            {1, 2, 18, 4, 5, 6, 17, 8, 9},
            {1, 2, 3, 4, 5, 6, 7, 17, 10},
            {1, 19, 2, 3, 4, 5, 6, 7, 9}
        },
        {
            {1, 3, 4, 5, 6, 7, 8, 9, 10},
            {2, 3, 4, 5, 6, 7, 8, 9, 12},
            {1, 3, 4, 5, 6, 7, 8, 15, 10},
            {3, 4, 5, 6, 7, 8, 9, 10, 13}
        },
        {
            {3, 4, 6, 7, 9, 10, 12, 13, 14},
            {4, 5, 7, 9, 10, 11, 13, 14, 15},
            {3, 6, 9, 10, 12, 13, 14, 15, 16},
            {5, 6, 9, 10, 11, 12, 14, 15, 20}
        }
    };
    static final String[] fieldNames = {"Attacking", "Balanced", "Defensive"};
    /**
     * First slip, gully, point, cover, mid-off, mid-on, mid-wicket, square leg, fine leg, third
     * man, deep point, deep cover, long off, long on, deep mid-wicket, deep square leg, short
     * leg, silly point, leg slip, cow corner.
     */
    static final int[] rightX = {684, 722, 762, 880, 1000, 1000, 870, 740, 420, 420, 760, 1000, 1330, 1330, 1000, 760, 745, 745, 684, 1180};
    static final int[] rightY = {392, 446, 500, 520, 430, 282, 200, 210, 220, 492, 610, 595, 450, 262, 120, 102, 320, 392, 322, 180};
    static final int[] leftX = rightX;
    static final int[] leftY = {320, 266, 212, 192, 282, 430, 512, 502, 492, 220, 102, 117, 262, 450, 592, 610, 392, 320, 390, 532};
    static final int[] fielderX = {90, 74, 59, 53, 79, 121, 145, 142, 139, 61, 27, 31, 73, 127, 168, 173, 110, 90, 110, 151};
    static final int[] fielderY = {85, 90, 96, 112, 128, 128, 110, 93, 49, 49, 95, 128, 173, 173, 128, 95, 93, 93, 85, 152};
}
