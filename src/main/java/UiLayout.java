/**
 * Shared layout and tuning constants; pairs are {min, max} ranges or alternatives.
 */
public final class UiLayout implements BaseConstants {
    static final int[] stepSizes = new int[] {5, 10, 15, 20};
    static final int[] xBoundsA = new int[] {731, 857};
    static final int[] xBoundsB = new int[] {362, 407};
    static final int[] xBoundsC = new int[] {840, 900};
    static final int[] yBoundsA = new int[] {390, 412};
    static final int[] yBoundsB = new int[] {710, 879};
    static final int[] yBoundsC = new int[] {369, 400};
    static final int[] slotRange = new int[] {20, 136};
    static final int[] sizeRange = new int[] {10, 25};
    /**
     * Built by a static method while the class is initialized; the local arrays inside it do
     * not affect the result.
     */
    static final int[][] transitionTable = buildTransitionTable();
    /**
     * Fourteen intervals, one per level index; an index from 14 up is out of range.
     */
    static final int[] dropIntervals = new int[] {83, 74, 65, 75, 70, 65, 60, 60, 45, 35, 40, 25, 25, 25};
    /**
     * Each row sums to 100, so the two values act as percentage weights; the last row always picks
     * the first option.
     */
    static final int[][] probabilityTable = new int[][] {
        new int[] {50, 50},
        new int[] {55, 45},
        new int[] {60, 40},
        new int[] {65, 35},
        new int[] {70, 30},
        new int[] {75, 25},
        new int[] {80, 20},
        new int[] {85, 15},
        new int[] {90, 10},
        new int[] {100, 0}
    };
    /**
     * Twenty-one pairs of distinct values from 0 to 6, every unordered pair exactly once.
     */
    static final int[][] pairTable = new int[][] {
        new int[] {
            6, 2
        },
        new int[] {
            3, 5
        },
        new int[] {
            0, 4
        },
        new int[] {
            6, 1
        },
        new int[] {
            0, 2
        },
        new int[] {
            3, 1
        },
        new int[] {
            5, 4
        },
        new int[] {
            3, 6
        },
        new int[] {
            5, 1
        },
        new int[] {
            2, 4
        },
        new int[] {
            3, 0
        },
        new int[] {
            5, 6
        },
        new int[] {
            2, 1
        },
        new int[] {
            3, 4
        },
        new int[] {
            5, 2
        },
        new int[] {
            0, 6
        },
        new int[] {
            1, 4
        },
        new int[] {
            0, 5
        },
        new int[] {
            2, 3
        },
        new int[] {
            0, 1
        },
        new int[] {
            6, 4
        }
    };
    static final int[] heightPair = new int[] {55, 60};
    static final int[] widthPair = new int[] {50, 55};
    /**
     * Four values read as x, y, width, height.
     */
    static final int[] frameRectA = new int[] {80, 85, 55, 60};
    static final int[] frameRectB = new int[] {105, 85, 55, 60};
    static final int[] frameRectC = new int[] {77, 82, 50, 55};
    static final int[] frameRectD = new int[] {90, 82, 50, 55};
    static final int[] frameRectE = new int[] {77, 82, 50, 55};
    static final int[] frameRectF = new int[] {90, 82, 50, 55};
    static final int[] frameRectG = new int[] {0, 0, 55, 60};
    static final int[] frameRectH = new int[] {0, 0, 56, 60};
    static final int[] frameRectI = new int[] {113, 54, 16, 30};
    static final int[] frameRectJ = new int[] {30, 170, 180, 45};
    static final int[] frameRectK = new int[] {30, 185, 180, 15};
    /**
     * Field-view start of the fielder who goes to the far stumps after the delivery, in world
     * units: where the bowler's follow-through leaves him, just off the stumps. Throws to the far
     * stumps count as taken only within MatchScreen.ballSpeedLimit (10) of him, and he walks there
     * only while the ball is loose, so he starts within that reach.
     */
    static final int[] keeperX = new int[] {879};
    static final int[] keeperY = new int[] {364};

    static int[][] buildTransitionTable() {
        int[] xOffsets = new int[] {0, -240, -230};
        int[] widthSteps = new int[] {5, 10, 15, 20};
        // Two rows of seven, each a permutation of distinct indices, together covering 0 to 13
        // once.
        return new int[][] {
            new int[] {
                1, 7, 5, 6, 9, 12, 13
            },
            new int[] {
                0, 3, 2, 4, 8, 11, 10
            }
        };
    }
}
