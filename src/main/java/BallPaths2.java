/**
 * A path of straight segments between points, each segment taking a number of steps. A position
 * counts steps from the start of the path; the point at a position is interpolated on its segment.
 */
public final class BallPaths2 {

    private int[] pointX;
    private int[] pointY;
    /** Steps of each segment. */
    private int[] length;
    /** Position at which each segment starts. */
    private int[] start;

    /**
     * xs and ys hold one point more than steps has segments.
     */
    public BallPaths2(int[] xs, int[] ys, int[] steps) {
        pointX = xs;
        pointY = ys;
        length = steps;
        start = new int[steps.length];
        for (int i = 1; i < steps.length; i++) {
            start[i] = start[i - 1] + steps[i - 1];
        }
    }

    /**
     * The segment the position lies on; positions past the end lie on the last one.
     */
    public final int segmentAt(int pos) {
        int seg = 0;
        while (seg < start.length - 1 && pos >= start[seg + 1]) {
            seg++;
        }
        return seg;
    }

    public final int xAt(int pos, int seg) {
        return pointX[seg] + (pointX[seg + 1] - pointX[seg]) * along(pos, seg) / length[seg];
    }

    public final int yAt(int pos, int seg) {
        return pointY[seg] + (pointY[seg + 1] - pointY[seg]) * along(pos, seg) / length[seg];
    }

    /**
     * Steps taken on the segment, from 0 to its length.
     */
    private int along(int pos, int seg) {
        int s = pos - start[seg];
        if (s < 0) {
            return 0;
        }
        return s > length[seg] ? length[seg] : s;
    }
}
