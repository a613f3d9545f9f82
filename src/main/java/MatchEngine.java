import javax.microedition.lcdui.Graphics;

/**
 * Score keeping for one match of two innings. Each innings is an Innings object, which picks the
 * batters and bowlers and draws the cards; the engine counts balls, runs, extras, wickets and
 * overs, decides when an innings is over and gives the result.
 */
public final class MatchEngine {

    /**
     * 1 when the sprite images have been freed and must be loaded again before the next innings;
     * the engine frees none, so it stays 0.
     */
    static int mode;
    private static int loadState;
    private static int currentInnings;
    /**
     * True when the delivery being scored is a wide or a no-ball (addExtras), false after addBall.
     */
    private static boolean extraBall;
    String homeTeamName;
    String awayTeamName;
    /** Completed overs of the current innings. */
    int overCount;
    private Player2[] userSquad;
    private Player2[] cpuSquad;
    private boolean userBatsFirst;
    private int overs;
    private int maxOversPerBowler;
    private boolean practice;
    private Innings[] innings = new Innings[2];
    private int started;
    private int ballsInOver;
    private boolean finished;
    private Player2 bowler;
    private int cardPage;
    private boolean scorecardOpen;

    /**
     * The two squads are the user's and the computer's; overs is the length of each innings.
     */
    public MatchEngine(Player2[] userSquad2, Player2[] cpuSquad2, boolean userBatsFirst2, int overs2, boolean practice2) {
        userSquad = userSquad2;
        cpuSquad = cpuSquad2;
        userBatsFirst = userBatsFirst2;
        overs = overs2;
        practice = practice2;
        // Six bowlers share the overs, so a fifth of them each always covers the innings.
        maxOversPerBowler = overs / 5;
        if (maxOversPerBowler < 1) {
            maxOversPerBowler = 1;
        }
        homeTeamName = GameUtil.getString(60 + MatchScreen.animTick);
        awayTeamName = GameUtil.getString(60 + MatchScreen.ballCounter);
        mode = 0;
        // A counted match loads and keeps the record counters; practice does not.
        loadState = practice ? 0 : -1;
        currentInnings = 0;
        extraBall = false;
    }

    public static int getLoadState() {
        return loadState;
    }

    public static int getCurrentInnings() {
        return currentInnings;
    }

    /**
     * True when another innings is to be started: before the first one and once the first one is
     * over. False once the second innings has started, so after it the match is decided.
     */
    public final boolean isOver() {
        return started < 2 && (started == 0 || finished);
    }

    /**
     * Starts innings side (-1 for the next one) and returns whether the user bats in it.
     */
    public final boolean chooseSide(int side) {
        int i = side < 0 ? started : side;
        boolean userBatting = (i == 0) == userBatsFirst;
        innings[i] = new Innings(userSquad, cpuSquad, userBatting, practice);
        innings[i].setOverLimit(overs);
        currentInnings = i;
        started = i + 1;
        ballsInOver = 0;
        overCount = 0;
        finished = false;
        bowler = null;
        cardPage = 0;
        return userBatting;
    }

    public final boolean isPlayerBatting() {
        return innings[currentInnings].isBatting();
    }

    /**
     * 1 when the user's side made more runs, 0 for equal totals, -1 when the user's side made
     * fewer.
     */
    public final int getResult() {
        int user = userBatsFirst ? getRuns(0) : getRuns(1);
        int other = userBatsFirst ? getRuns(1) : getRuns(0);
        if (user > other) {
            return 1;
        }
        if (user == other) {
            return 0;
        }
        return -1;
    }

    /**
     * Legal balls of innings inn; -1 means the current innings.
     */
    public final int getBalls(int inn) {
        Innings in = get(inn);
        return in == null ? 0 : in.balls;
    }

    /**
     * Team total of innings inn, extras included; -1 means the current innings.
     */
    public final int getRuns(int inn) {
        Innings in = get(inn);
        return in == null ? 0 : in.runs + in.extras;
    }

    public final int getWickets(int inn) {
        Innings in = get(inn);
        return in == null ? 0 : in.wickets;
    }

    /**
     * Legal balls of the over in progress; it stays 6 after the last ball of an over until the
     * next bowler is taken.
     */
    public final int getBallsInOver() {
        return ballsInOver;
    }

    public final int getBallsLeft(int inn) {
        return overs * 6 - getBalls(inn);
    }

    /**
     * True in the last quarter of the overs.
     */
    public final boolean isOverLimit() {
        return overCount >= overs - overs / 4;
    }

    /**
     * The next batter, or null while the user is still choosing.
     */
    public final Player2 nextBatsman() {
        return innings[currentInnings].nextBatsman();
    }

    /**
     * The bowler of the next over, or null while the user is still choosing.
     */
    public final Player2 nextBowler() {
        Player2 p = innings[currentInnings].nextBowler(maxOversPerBowler);
        if (p != null) {
            bowler = p;
            ballsInOver = 0;
        }
        return p;
    }

    public final void drawBattingScreen(Graphics g) {
        innings[currentInnings].drawBatsmanSelect(g);
    }

    public final void drawBowlingScreen(Graphics g) {
        innings[currentInnings].drawBowlerSelect(g, maxOversPerBowler);
    }

    /**
     * Name of the side batting in innings inn; -1 means the current innings.
     */
    public final String getTeamName(int inn) {
        int i = inn < 0 ? currentInnings : inn;
        return (i == 0) == userBatsFirst ? homeTeamName : awayTeamName;
    }

    /**
     * A legal delivery.
     */
    public final void addBall(Player2 striker, Player2 bowler2) {
        Innings in = innings[currentInnings];
        striker.ballsFaced++;
        bowler2.balls++;
        in.balls++;
        ballsInOver++;
        overCount = in.balls / 6;
        bowler = bowler2;
        extraBall = false;
    }

    /**
     * A wide or a no-ball: n runs to the extras and against the bowler, and no legal ball.
     */
    public final void addExtras(Player2 bowler2, int n) {
        innings[currentInnings].extras += n;
        bowler2.runsConceded += n;
        bowler = bowler2;
        extraBall = true;
    }

    /**
     * The striker of a no-ball or a free hit. A no-ball is not a legal delivery but it is still a
     * ball faced, so it is counted here; a free hit was already counted by addBall.
     */
    public static void applyNoBall(Player2 striker) {
        if (extraBall) {
            striker.ballsFaced++;
        }
    }

    public final void addRuns(Player2 striker, Player2 bowler2, int runs) {
        striker.runs += runs;
        bowler2.runsConceded += runs;
        innings[currentInnings].runs += runs;
    }

    /**
     * kind is the dismissal code: 1 bowled, 2 LBW, 3 run out, 4 caught. A run out is not
     * credited to the bowler.
     */
    public final void recordWicket(Player2 out, Player2 bowler2, byte kind) {
        out.dismissal = kind;
        innings[currentInnings].wickets++;
        if (kind != 3) {
            bowler2.wicketsTaken++;
        }
    }

    /**
     * Closes the delivery: the innings ends when ten wickets are down, the overs are bowled, or
     * the side batting second has passed the first total.
     */
    public final void finishBall() {
        Innings in = innings[currentInnings];
        if (in.wickets >= 10 || in.isOverComplete(overs) || (currentInnings == 1 && getRuns(1) > getRuns(0))) {
            finished = true;
        }
        if (ballsInOver == 6) {
            cardPage = 0;
        }
    }

    public final boolean isInningsFinished() {
        return finished;
    }

    /**
     * Left/right (or 4/6) turns between the batting and the bowling card.
     */
    public final void updateOverSummary() {
        if (WorldCupCanvas.isPressed(1) || WorldCupCanvas.isPressed(32768) || WorldCupCanvas.isPressed(2) || WorldCupCanvas.isPressed(65536)) {
            cardPage = 1 - cardPage;
        }
    }

    public final void paintOverSummary(Graphics g) {
        paintCard(g);
    }

    public final void openScorecard() {
        cardPage = 0;
        scorecardOpen = true;
    }

    /**
     * Takes the keys while the scorecard shows: left/right turn the card, the right soft key
     * closes it. Returns false once it is closed.
     */
    public final boolean isScorecardOpen() {
        if (WorldCupCanvas.isPressed(64)) {
            scorecardOpen = false;
        } else {
            updateOverSummary();
        }
        return scorecardOpen;
    }

    public final void paintScorecard(Graphics g) {
        paintCard(g);
    }

    /**
     * Plays out the rest of the current innings without input. Each ball is drawn from the
     * striker's batting attributes against the bowler's bowling attributes and scored through the
     * same calls as a played ball.
     */
    public final void simulateInning() {
        if (finished) {
            return;
        }
        boolean userBatting = innings[currentInnings].isBatting();
        Player2[] batting = userBatting ? userSquad : cpuSquad;
        Player2[] fielding = userBatting ? cpuSquad : userSquad;
        Player2 striker = null;
        Player2 other = null;
        // The batters at the crease have come in and are not out; the one on strike is active.
        for (int i = 0; i < batting.length; i++) {
            if (batting[i].ballsFaced > -1 && batting[i].dismissal == 0) {
                if (striker == null) {
                    striker = batting[i];
                } else {
                    other = batting[i];
                }
            }
        }
        if (striker == null) {
            striker = nextIn(batting, null);
        }
        if (other == null) {
            other = nextIn(batting, striker);
        }
        if (other.active) {
            Player2 t = striker;
            striker = other;
            other = t;
        }
        if (bowler == null || ballsInOver == 6) {
            bowler = nextSimBowler(fielding);
            ballsInOver = 0;
        }
        while (!finished) {
            int bat = striker.battingAttribA + striker.battingAttribB;
            int bowl = bowler.bowlingAttribA + bowler.bowlingAttribB;
            // share is the batter's part of the two ratings in percent, 50 for an even contest.
            int share = bat + bowl == 0 ? 50 : bat * 100 / (bat + bowl);
            if (GameUtil.random(100) < 4) {
                addExtras(bowler, 1);
            } else {
                addBall(striker, bowler);
                if (GameUtil.random(100) < 1 + (100 - share) / 10) {
                    int k = GameUtil.random(10);
                    byte kind = k < 3 ? (byte) 1 : k < 5 ? (byte) 2 : k < 9 ? (byte) 4 : (byte) 3;
                    recordWicket(striker, bowler, kind);
                    striker.active = false;
                    if (innings[currentInnings].wickets < 10) {
                        striker = nextIn(batting, other);
                        striker.active = true;
                    }
                } else {
                    int q = GameUtil.random(100) + (share - 50) / 2;
                    int runs = q < 30 ? 0 : q < 62 ? 1 : q < 76 ? 2 : q < 79 ? 3 : q < 92 ? 4 : 6;
                    if (runs > 0) {
                        addRuns(striker, bowler, runs);
                    }
                    if (runs % 2 != 0) {
                        Player2 t = striker;
                        striker = other;
                        other = t;
                        striker.swapEnds();
                        other.swapEnds();
                    }
                }
            }
            finishBall();
            if (ballsInOver == 6 && !finished) {
                Player2 t = striker;
                striker = other;
                other = t;
                striker.swapEnds();
                other.swapEnds();
                bowler = nextSimBowler(fielding);
                ballsInOver = 0;
            }
        }
    }

    private Innings get(int inn) {
        return innings[inn < 0 ? currentInnings : inn];
    }

    private void paintCard(Graphics g) {
        if (cardPage == 0) {
            innings[currentInnings].drawBattingCard(g);
        } else {
            innings[currentInnings].drawBowlingCard(g);
        }
    }

    /**
     * The first batter in the order who has not come in yet, other than skip.
     */
    private static Player2 nextIn(Player2[] batting, Player2 skip) {
        for (int i = 0; i < batting.length; i++) {
            if (batting[i].ballsFaced < 0 && batting[i] != skip) {
                batting[i].resetState();
                return batting[i];
            }
        }
        return null;
    }

    /**
     * Of the last six players, the one with the fewest balls bowled who did not bowl the last
     * over.
     */
    private Player2 nextSimBowler(Player2[] fielding) {
        Player2 best = null;
        for (int i = fielding.length - 6; i < fielding.length; i++) {
            if (fielding[i] != bowler && (best == null || fielding[i].balls < best.balls)) {
                best = fielding[i];
            }
        }
        return best;
    }
}
