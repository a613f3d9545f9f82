/*
 * Checks WorldCupScreen's tournaments by driving the real menus, then stepping the screen itself.
 * The menu helpers are play, setup, newCup and newWorldCup; take then halts the canvas and hands
 * back its worldCupScreen. From there key, until, next and match feed it frames with key bits and
 * read its private fields through Phone.get. The tournament tables are static fields of
 * WorldCupScreen, so each assertion reads them right after the step that should have changed them.
 * Persistence is checked through SaveStore and through a second screen built from the save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The two tournaments of WorldCupScreen: the Knockout Cup (mode 1) and the group World Cup (mode
 * 2), their save, resume and new game. The tests enter them through the Play menu, then stop the
 * canvas and run the screen frame by frame. A match is finished through its pause menu's SIMULATE
 * INNING; where a test needs a given result, it sets ballOut/ballHeld on the match's result
 * screen (state 17), after the match has set them and before the key that ends it.
 */
public class WorldCupTest {
    /**
     * Values of the screen's iState field that the tests wait for or assert.
     */
    static final int MENU = 0, HOME = 1, PICK = 2, GAME = 5, STANDINGS = 6, VS = 7, WINNER = 8, FIXTURES = 10;
    /**
     * Result wanted from match: LOSE leaves ballOut and ballHeld false, WIN sets ballOut and TIE
     * sets ballHeld.
     */
    static final int LOSE = 0, WIN = 1, TIE = 2;

    @Test
    public void knockoutCupFourWinsMakeTheUserChampion() {
        // Scores counter 8 is read before and after the cup, so the test proves a won cup adds
        // exactly one to it.
        int before = Integer.parseInt(scores(8));
        WorldCupScreen cup = newCup(1, 3, false);
        until(cup, HOME);
        // Each of the four rows holds the round's opponent id in column 0 and the result in column
        // 1, with -1 for unplayed.
        int[][] rounds = WorldCupScreen.iTournamentStatus;
        assertEquals(4, rounds.length);
        for (int r = 0; r < 4; r++) {
            assertEquals(-1, rounds[r][1]);
            for (int s = 0; s <= r; s++) {
                // When s equals r the opponent is compared with the user's team 3; otherwise it is
                // compared with an earlier round's opponent. Together these checks prove four
                // distinct opponents, none of them the user's side.
                assertTrue(rounds[r][0] != (s == r ? 3 : rounds[s][0]));
            }
        }
        for (int r = 0; r < 4; r++) {
            next(cup);
            assertEquals(rounds[r][0], ((Integer) Phone.get(WorldCupScreen.class, "iAITeamID")).intValue());
            match(cup, WIN);
            // A won round stores 2; the lost-semi test shows a loss stores 3.
            assertEquals(2, rounds[r][1]);
            assertEquals(r < 3 ? HOME : WINNER, state(cup));
        }
        assertTrue((Boolean) Phone.get(cup, "bKnockOutDone"));
        key(cup, 0);
        // After the champion screen is passed, a frame with bit 64 must return false, which the
        // tests use to mark that the screen has closed.
        assertFalse(Phone.frame(cup, 64));
        assertEquals("" + (before + 1), scores(8));
    }

    @Test
    public void worldCupGroupsThenTopFourToQuarterSemiAndFinal() {
        // This World Cup counter lives in the save at STATS_START + 9 and is read straight from
        // the store, not from the scores screen.
        int before = Integer.parseInt(SaveStore.read(SaveStore.storeName)[BaseConstants.STATS_START + 9]);
        WorldCupScreen cup = newCup(2, 3, false);
        until(cup, MENU);
        for (int game = 0; game < 6; game++) {
            next(cup);
            int away = ((Integer) Phone.get(WorldCupScreen.class, "iAITeamID")).intValue();
            // group(3) gives the user's group, so each of the six opponents must be one of the
            // other six teams in it.
            assertTrue(group(away) == group(3) && away != 3);
            match(cup, WIN);
            assertEquals(MENU, state(cup));
        }
        next(cup);
        int[][] rows = WorldCupScreen.iFixtures;
        int[][][] teams = WorldCupScreen.iTeamStatus;
        for (int g = 0; g < 2; g++) {
            int wins = 0;
            for (int t = 0; t < 7; t++) {
                // Column 1 counts games played: seven teams, so six each.
                assertEquals(6, teams[g][t][1]);
                wins += teams[g][t][2];
            }
            // A 7-team round robin has 7·6/2 = 21 games, so 21 wins per group means every group
            // game had a winner.
            assertEquals(21, wins);
        }
        for (int i = 0; i < 42; i++) {
            // Rows 0 to 41 are the 42 group fixtures; column 2 is the winner, which must be one of
            // the two sides.
            assertTrue(rows[i][2] == rows[i][0] || rows[i][2] == rows[i][1]);
        }
        // Quarter-final i: rank i of group A against rank 3 - i of group B.
        assertTopFour(0, new int[] {rows[42][0], rows[43][0], rows[44][0], rows[45][0]});
        // Reading group B's column from row 45 down to row 42 lists its ranks 0 to 3.
        assertTopFour(1, new int[] {rows[45][1], rows[44][1], rows[43][1], rows[42][1]});
        match(cup, WIN);
        // Fixtures scrolled to the knockout rows, and the Standings pages up to the knockout one.
        key(cup, 8);
        key(cup, 16);
        assertEquals(FIXTURES, state(cup));
        for (int i = 0; i < 50; i++) {
            // Holding bit 8 for 50 frames, rather than pressing it once, scrolls the fixtures list
            // down to its knockout rows.
            Phone.frame(cup, 8);
        }
        key(cup, 64);
        key(cup, 8);
        key(cup, 8);
        key(cup, 16);
        assertEquals(STANDINGS, state(cup));
        // Three items here means the standings reach the knockout page.
        assertEquals(3, ((Integer) Phone.get(cup, "iFixturesItemCount")).intValue());
        key(cup, 2);
        key(cup, 2);
        key(cup, 64);

        // Leave in the knockout stage and come back: the knockout tables are read from the save.
        key(cup, 4);
        assertFalse(Phone.frame(cup, 16));
        // The third argument true resumes from the save, so every table below comes from the store
        // and not from the old screen.
        cup = new WorldCupScreen(2, 0, true);
        until(cup, MENU);
        // Twenty-one is the group-stage index reached after all group fixtures, and 22 follows one
        // played quarter-final.
        assertEquals(22, ((Integer) Phone.get(WorldCupScreen.class, "iCurMatch")).intValue());
        for (int round = 0; round < 2; round++) {
            next(cup);
            rows = WorldCupScreen.iFixtures;
            // Round 0 reads quarter rows 42 to 45 and appends semis at 46 and 47; round 1 reads
            // semis 46 and 47 and appends the final at 48.
            int first = round == 0 ? 42 : 46, n = round == 0 ? 4 : 2, at = first + n;
            assertEquals(at + n / 2, rows.length);
            for (int i = 0; i < n / 2; i++) {
                assertEquals(rows[first + i][2], rows[at + i][0]);
                // Pairing runs outside-in: semi 46 takes the winners of quarters 42 and 45, and
                // semi 47 the winners of 43 and 44.
                assertEquals(rows[first + n - 1 - i][2], rows[at + i][1]);
            }
            match(cup, WIN);
        }
        assertEquals(WINNER, state(cup));
        assertTrue((Boolean) Phone.get(cup, "bKnockOutDone"));
        assertEquals("" + (before + 1), SaveStore.read(SaveStore.storeName)[BaseConstants.STATS_START + 9]);
    }

    @Test
    public void leavingSavesAndPlayOffersResumeOrNewGame() throws Exception {
        stopped();
        SaveStore.read(SaveStore.storeName);
        // Removing the store gives the save-and-resume checks a clean start.
        RecordStore.deleteRecordStore(SaveStore.storeName);
        // Difficulty is stepped up once here, so the modeIndex of 1 checked after resume proves
        // difficulty was saved.
        WorldCupScreen cup = newCup(2, 3, true);
        until(cup, MENU);
        next(cup);
        match(cup, WIN);
        int played = ((Integer) Phone.get(WorldCupScreen.class, "iCurMatch")).intValue();
        String rows = Arrays.deepToString(WorldCupScreen.iFixtures);
        String teams = Arrays.deepToString(WorldCupScreen.iTeamStatus);
        key(cup, 4);
        // Bit 4 opens the exit and bit 16 confirms it; the screen must then close.
        assertFalse(Phone.frame(cup, 16));

        // Resetting modeIndex first ensures its restored value comes from the save.
        GameCanvas.modeIndex = 0;
        play(2);
        setup(10);
        // FIRE on the first item of the resume prompt resumes the saved cup.
        Phone.press(Phone.FIRE);
        cup = take();
        until(cup, MENU);
        assertEquals(3, ((Integer) Phone.get(WorldCupScreen.class, "iPlayerTeamID")).intValue());
        assertEquals(1, GameCanvas.modeIndex);
        assertEquals(played, ((Integer) Phone.get(WorldCupScreen.class, "iCurMatch")).intValue());
        assertEquals(rows, Arrays.deepToString(WorldCupScreen.iFixtures));
        assertEquals(teams, Arrays.deepToString(WorldCupScreen.iTeamStatus));
        next(cup);
        key(cup, 16);
        assertEquals(PICK, state(cup));
        // A team's squad file is named by string 75 plus its team id, so team 3 uses string 78.
        Player2[] squad = GameUtil.loadPlayers("/" + GameUtil.getString(75 + 3) + ".bin");
        assertEquals(squad[0].name, ((Player2[]) Phone.get(WorldCupScreen.class, "iSquad"))[0].name);

        newWorldCup();
        // With no RIGHT presses this picks team 0; the default difficulty follows.
        Phone.press(Phone.FIRE);
        setup(1);
        Phone.press(Phone.FIRE);
        cup = take();
        until(cup, MENU);
        assertEquals(0, ((Integer) Phone.get(WorldCupScreen.class, "iCurMatch")).intValue());
        // A new game starts with fixture 0 unplayed: its winner is -1.
        assertEquals(-1, WorldCupScreen.iFixtures[0][2]);

        cup = newCup(1, 5, false);
        until(cup, HOME);
        next(cup);
        match(cup, WIN);
        String bracket = Arrays.deepToString(WorldCupScreen.iTournamentStatus);
        // Leaving from the cup home after one win lets the knockout bracket be resumed below.
        assertFalse(Phone.frame(cup, 64));
        play(1);
        setup(10);
        Phone.press(Phone.FIRE);
        cup = take();
        until(cup, HOME);
        assertEquals(5, ((Integer) Phone.get(WorldCupScreen.class, "iPlayerTeamID")).intValue());
        assertEquals(bracket, Arrays.deepToString(WorldCupScreen.iTournamentStatus));
        next(cup);
        match(cup, LOSE);
        assertEquals(WINNER, state(cup));
        // Round 1 was the first unplayed round after the resume, so the loss lands in row 1 as 3.
        assertEquals(3, WorldCupScreen.iTournamentStatus[1][1]);
        assertFalse((Boolean) Phone.get(cup, "bKnockOutDone"));

        // A World Cup New Game keeps the Knockout Cup's save.
        String knockout = Arrays.toString(Arrays.copyOfRange(SaveStore.read(SaveStore.storeName), BaseConstants.squadStart, BaseConstants.reserveStart));
        // The knockout part of the save must hold real data, or keeping it unchanged would prove
        // nothing.
        assertFalse(knockout.startsWith("[-1"));
        cup = newCup(2, 3, false);
        until(cup, MENU);
        key(cup, 4);
        assertFalse(Phone.frame(cup, 16));
        newWorldCup();
        assertEquals(knockout, Arrays.toString(Arrays.copyOfRange(SaveStore.read(SaveStore.storeName), BaseConstants.squadStart, BaseConstants.reserveStart)));
    }

    @Test
    public void simulatedGamesGoToTheStrongerSideUnlessTheRollIsAnUpset() throws Exception {
        stopped();
        Method simulate = WorldCupScreen.class.getDeclaredMethod("simulateGroupMatch", int.class);
        simulate.setAccessible(true);
        // The loop runs only for the two extremes 0 and 99, which fix the simulated outcome.
        for (int roll = 0; roll < 100; roll += 99) {
            WorldCupScreen cup = new WorldCupScreen(2, 0, false);
            until(cup, MENU);
            final int value = roll;
            // Every nextInt from GameUtil.random now returns the roll, whatever its bound, until
            // the default Random is put back.
            Phone.set(GameUtil.class, "random", new Random() {
                public int nextInt(int n) {
                    return value;
                }
            });
            for (int r = 0; r < 21; r++) {
                // simulateGroupMatch reads iCurMatch as the fixture index, so indexes 0 to 20 run
                // each group's whole round robin.
                Phone.set(WorldCupScreen.class, "iCurMatch", new Integer(r));
                simulate.invoke(null, new Integer(0));
                simulate.invoke(null, new Integer(1));
            }
            Phone.set(GameUtil.class, "random", new Random());
            for (int i = 0; i < 42; i++) {
                int[] row = WorldCupScreen.iFixtures[i];
                boolean homeStronger = UiLayout.dropIntervals[row[0]] >= UiLayout.dropIntervals[row[1]];
                // A roll of 0 is under every upset chance (25% or more for these sides), 99 under none.
                assertEquals(homeStronger == (roll == 99) ? row[0] : row[1], row[2]);
            }
        }
    }

    @Test
    public void lostLastGroupGameStillDrawsTheQuarterFinalsAndALostSemiFinalEndsTheCup() {
        // Team 8 plays its group with a tie first, three wins, then a loss.
        WorldCupScreen cup = newCup(2, 8, false);
        until(cup, MENU);
        for (int game = 0; game < 6; game++) {
            next(cup);
            match(cup, game == 0 ? TIE : game == 5 ? LOSE : WIN);
        }
        int[][][] teams = WorldCupScreen.iTeamStatus;
        // Column 4 of team 8's row counts ties, one here; team 8 is read from group 1, slot 4.
        assertEquals(1, teams[1][4][4]);
        assertEquals(21, ((Integer) Phone.get(WorldCupScreen.class, "iCurMatch")).intValue());
        // The last group fixture's winner is team 10.
        assertEquals(10, WorldCupScreen.iFixtures[41][2]);
        assertEquals(MENU, state(cup));
        next(cup);
        match(cup, WIN);
        next(cup);
        // The winners are taken after the quarter-final and before the semi, so only the semi's
        // row may change afterwards.
        int[] drawn = winners();
        // iKnockOutMatch is used as the fixture row of the user's semi-final.
        int semi = ((Integer) Phone.get(cup, "iKnockOutMatch")).intValue();
        int away = ((Integer) Phone.get(WorldCupScreen.class, "iAITeamID")).intValue();
        match(cup, LOSE);
        assertEquals(WINNER, state(cup));
        assertFalse((Boolean) Phone.get(cup, "bKnockOutDone"));
        for (int i = 0; i < drawn.length; i++) {
            // Only the semi's row changes, to the AI side that won; all other rows keep their
            // snapshot values.
            assertEquals(i == semi ? away : drawn[i], WorldCupScreen.iFixtures[i][2]);
        }
    }

    static int group(int team) {
        // transitionTable rows list each group's seven teams; any team not in row 1 counts as
        // group 0.
        return has(UiLayout.transitionTable[1], team) ? 1 : 0;
    }

    static boolean has(int[] teams, int team) {
        for (int i = 0; i < teams.length; i++) {
            if (teams[i] == team) {
                return true;
            }
        }
        return false;
    }

    /**
     * The team must appear in its group's table, or the open loop runs past the end of the row.
     */
    static int points(int team) {
        int[][] teams = WorldCupScreen.iTeamStatus[group(team)];
        for (int t = 0; ; t++) {
            if (teams[t][0] == team) {
                // Points are 3 per win plus 1 per tie: 4 wins and 1 tie give 13.
                return teams[t][2] * 3 + teams[t][4];
            }
        }
    }

    /** `ranked` are four teams of group `g` in order of points, and no other team of the group has more than the fourth. */
    static void assertTopFour(int g, int[] ranked) {
        for (int k = 0; k < 4; k++) {
            assertEquals(g, group(ranked[k]));
            // Equal points are accepted, so ties in the table may appear in either order.
            assertTrue(k == 0 || points(ranked[k]) <= points(ranked[k - 1]));
        }
        for (int t = 0; t < 7; t++) {
            int team = UiLayout.transitionTable[g][t];
            assertTrue(has(ranked, team) || points(team) <= points(ranked[3]));
        }
    }

    static int[] winners() {
        // A copy of column 2 for every fixture row, so later changes can be compared with it.
        int[] won = new int[WorldCupScreen.iFixtures.length];
        for (int i = 0; i < won.length; i++) {
            won[i] = WorldCupScreen.iFixtures[i][2];
        }
        return won;
    }

    /** Restarts the game loop as a new MIDlet start would (statics aside) and goes to the main menu. */
    static void restart() {
        // A running canvas is halted, its keys cleared and restarted; without a canvas only the
        // menu reset below runs.
        if (MBL_DEFAULT.canvas != null) {
            Phone.stopCanvas();
            Phone.keys(0);
            MBL_DEFAULT.canvas.start();
        }
        // Both menu cursors go back to the first item, so the fixed press counts in the helpers
        // hit the items they intend.
        GameCanvas.homeIndex = 0;
        Phone.set(WorldCupCanvas.class, "menuIndex", new Integer(0));
        Phone.toMainMenu();
    }

    static void stopped() {
        // A missing canvas is started first, because stopCanvas and the later state reads need
        // one.
        if (MBL_DEFAULT.canvas == null) {
            Phone.start();
        }
        // With the loop halted, only frames the test sends move the screen.
        Phone.stopCanvas();
    }

    /** Play, then the menu item: 1 Knockout Cup, 2 World Cup. */
    static void play(int item) {
        restart();
        Phone.press(Phone.FIRE);
        setup(0);
        for (int i = 0; i < item; i++) {
            // The mode list starts on item 0, so item DOWN presses land on it.
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /** Play, World Cup, then New Game and yes on the resume prompt: the save is wiped and the team pick opens. */
    static void newWorldCup() {
        play(2);
        setup(10);
        // DOWN moves off Resume to New Game, and the two FIREs pick it and answer yes.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        setup(9);
        // The first slot of a wiped save reads "-1".
        assertEquals("-1", SaveStore.read(SaveStore.storeName)[0]);
    }

    /** Waits for the Play menu's screen `state` (0 modes, 1 settings, 9 team, 10 resume or new game). */
    static void setup(int state) {
        // The wait polls the gameCanvas state until it matches, with the message naming the state
        // for a failure.
        Phone.waitFor("play menu state " + state, () -> (Integer) Phone.get(Phone.get(MBL_DEFAULT.canvas, "gameCanvas"), "state") == state);
    }

    /** Starts a tournament from the Play menu with team `team`, one step up the difficulty if `harder`. */
    static WorldCupScreen newCup(int item, int team, boolean harder) {
        play(item);
        setup(9);
        for (int i = 0; i < team; i++) {
            // Teams are picked by stepping right from team 0, so the team id is the number of
            // presses.
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        setup(1);
        if (harder) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        return take();
    }

    static WorldCupScreen take() {
        // State 11 is the canvas state that hosts the cup screen.
        Phone.waitFor("the cup screen", () -> Phone.canvasState() == 11);
        // The canvas is halted before its screen is handed back, so nothing else advances the cup.
        Phone.stopCanvas();
        return (WorldCupScreen) Phone.get(MBL_DEFAULT.canvas, "worldCupScreen");
    }

    static String scores(int counter) {
        restart();
        // Two DOWNs from the first main menu item, which restart sets, reach the scores entry.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the scores", () -> Phone.get(MBL_DEFAULT.canvas, "statValues") != null);
        // Counters start at STATS_START in the statValues list.
        return ((String[]) Phone.get(MBL_DEFAULT.canvas, "statValues"))[BaseConstants.STATS_START + counter];
    }

    static int state(WorldCupScreen cup) {
        return ((Integer) Phone.get(cup, "iState")).intValue();
    }

    static void key(WorldCupScreen cup, int bits) {
        // A held-bits frame followed by an empty one, unlike the held scroll in the group-stage
        // test.
        Phone.frame(cup, bits);
        Phone.frame(cup, 0);
    }

    static void until(WorldCupScreen cup, int wanted) {
        // The wait also needs iInternalState to differ from -1, so a screen still on its way into
        // the wanted state is not taken as ready.
        for (int i = 0; state(cup) != wanted || (Integer) Phone.get(cup, "iInternalState") == -1; i++) {
            // Gives up after 50 frames and names the state the screen is stuck in.
            assertTrue("state " + state(cup), i < 50);
            Phone.frame(cup, 0);
        }
    }

    /** From the hub or the tournament home to the VS screen of the next match. */
    static void next(WorldCupScreen cup) {
        key(cup, 16);
        assertEquals(VS, state(cup));
    }

    /** From the VS screen: pick your XI, toss, then the match, simulated to its result. */
    static void match(WorldCupScreen cup, int result) {
        key(cup, 16);
        key(cup, 32);
        key(cup, 16);
        key(cup, 16);
        // The loop runs while the match holds GAME, with a 5000-frame cap so a stuck match fails.
        for (int i = 0; state(cup) == GAME; i++) {
            assertTrue(i < 5000);
            MatchScreen m = (MatchScreen) Phone.get(cup, "matchScreen");
            int at = m == null ? -1 : ((Integer) Phone.get(m, "nextState")).intValue();
            // At match state 4 the key is 64; at other states it is 16.
            int k = at == 4 ? 64 : 16;
            if (at == 18) {
                String[] lines = (String[]) Phone.get(m, "commentaryLines");
                // The pause menu's selected line is read at currentBowlerState: 16 picks it if it
                // is SIMULATE INNING, 8 moves on otherwise, and nothing is sent while no lines
                // exist.
                k = lines == null ? 0 : "SIMULATE INNING".equals(lines[((Number) Phone.get(m, "currentBowlerState")).intValue()]) ? 16 : 8;
            } else if (at == 17) {
                MatchScreen.ballOut = result == WIN;
                // The flags are set at the result screen, after the match sets them and before the
                // key that ends it, so the chosen result wins.
                MatchScreen.ballHeld = result == TIE;
            }
            // Keys go only on even frames, so each odd empty frame separates one press from the
            // next.
            Phone.frame(cup, i % 2 == 0 ? k : 0);
        }
    }
}
