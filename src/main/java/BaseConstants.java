/**
 * Slot layout of the one saved record: the group World Cup save, then the knockout save, then the
 * run count and the counters of the Scores screen. Slots before reserveStart default to "-1", the
 * rest to "0".
 */
public interface BaseConstants {
    /** Team records of the group World Cup run from slot 6 up to here, seven per group. */
    static final int fixturesSlot = 20;
    /** Knockout teams, knockout results and the knockout fixture row of the group World Cup. */
    static final int knockoutSlot = 21;
    /** First slot of the knockout World Cup save; "-1" there means no save. */
    static final int squadStart = 24;
    static final int bracketStatusSlot = 28;
    static final int reserveStart = 29;
    /** Thirteen counters shown on the Scores screen, in its order. */
    static final int STATS_START = 29;
    static final int STATS_END = 42;
    static final int RUN_COUNT = 42;
    static final int slotCount = 43;
}
