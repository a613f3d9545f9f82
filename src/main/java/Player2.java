/**
 * One cricketer: the attributes read from the squad file and the figures of the match being
 * played.
 */
public final class Player2 {

    public String name;
    public int battingAttribA;
    public int battingAttribB;
    public int bowlingAttribA;
    public int bowlingAttribB;
    /** Timing of the computer's shots, 0 to 10, from the batting attributes. */
    public int skill;
    public boolean rightHanded;
    public boolean rightArm;
    public boolean offBreak;
    public boolean legBreak;
    public boolean med;
    public boolean fastMedium;
    public boolean isFast;
    public boolean captain;
    public boolean exhausted;
    /** On strike. */
    public boolean active;
    public boolean swinging;
    public boolean spinning;
    public boolean bouncing;
    public boolean isHuman;
    public boolean isUser;
    public short runs;
    /** -1 until the player comes in to bat. */
    public short ballsFaced = -1;
    /** Legal balls bowled. */
    public short balls;
    public short runsConceded;
    public short wicketsTaken;
    /** 0 not out, 1 bowled, 2 LBW, 3 run out, 4 and 5 caught. */
    public byte dismissal;
    private String id;
    /** Set once a milestone has been reported, so it is reported on one ball only. */
    private boolean fiftyReported;
    private boolean hundredReported;

    /**
     * Reads one squad line: name|batA|batB|bowlA|bowlB|bat R/L|arm R/L|style|captain.
     */
    public Player2(String id, String line) {
        this.id = id;
        String[] field = new String[9];
        int start = 0;
        for (int i = 0; i < field.length; i++) {
            int end = line.indexOf('|', start);
            if (end < 0) {
                end = line.length();
            }
            field[i] = line.substring(start, end).trim();
            start = end + 1;
        }
        name = field[0];
        battingAttribA = Integer.parseInt(field[1]);
        battingAttribB = Integer.parseInt(field[2]);
        bowlingAttribA = Integer.parseInt(field[3]);
        bowlingAttribB = Integer.parseInt(field[4]);
        rightHanded = field[5].equals("R");
        rightArm = field[6].equals("R");
        isFast = field[7].equals("F");
        fastMedium = field[7].equals("FM");
        med = field[7].equals("M");
        offBreak = field[7].equals("OB");
        legBreak = field[7].equals("LB");
        captain = field[8].equals("1");
        skill = (battingAttribA + battingAttribB) / 10;
        spinning = isSpinner();
        swinging = med || fastMedium;
        bouncing = isFast;
    }

    public final Object getId() {
        return id;
    }

    /**
     * Called when the player comes in to bat.
     */
    public final void resetState() {
        ballsFaced = 0;
        runs = 0;
        fiftyReported = false;
        hundredReported = false;
        dismissal = 0;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The batters crossed: the one on strike is now off strike and the other way round.
     */
    public final void swapEnds() {
        active = !active;
    }

    public final boolean hasReachedFifty() {
        if (runs >= 50 && !fiftyReported) {
            fiftyReported = true;
            return true;
        }
        return false;
    }

    public final boolean hasReachedHundred() {
        if (runs >= 100 && !hundredReported) {
            hundredReported = true;
            return true;
        }
        return false;
    }

    public final boolean isSpinner() {
        return offBreak || legBreak;
    }

    /**
     * Pace of the bowler: 3 fast, 2 fast medium, 1 medium, 0 spin.
     */
    public final int getSpeed() {
        return isFast ? 3 : fastMedium ? 2 : med ? 1 : 0;
    }
}
