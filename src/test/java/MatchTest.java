/*
 * Plays matches on a real MatchScreen by calling Phone.frame once per frame. The keys for each
 * frame come from keys(), which looks at the state the screen will run next. The screen's private
 * fields are read by name through get, num and flag. Before a test plays, start must be called: it
 * resets every shared static, meaning the squads, the seeded dice, the user's own Random, shot,
 * lead, pace, run and the seen and painted sets. play presses keys until a condition holds or the
 * match is left, and fails after 20000 frames. The tests cover batting, bowling, fielding, the
 * menus, results and saved figures.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays quick matches on a MatchScreen the test runs itself, frame by frame, pressing the keys a
 * user presses. The dice (GameUtil.random) are seeded, so every run plays the same balls.
 */
public class MatchTest {
    /**
     * Bit masks passed as keyBits to Phone.frame; the shot tables below also use bare masks such
     * as 128 and 32768.
     */
    static final int FIRE = 16, LEFT = 1, RIGHT = 2, DOWN = 8, MENU = 64, FIELD = 32, KEY2 = 16384, KEY5 = 262144, KEY8 = 131072;
    static MatchScreen m;
    /** The user's side and the computer's. */
    static Player2[] a, b;
    /**
     * Seeded like the dice but kept apart from them, so the user's random choices repeat and do
     * not draw numbers from the match's own dice.
     */
    static Random user;
    /** The shot key (0 for none) and whether to run, for the balls the user faces. */
    static int shot = KEY5;
    static boolean run;
    /** Frames before the ball's time at the crease when the user plays the shot. */
    static int lead = 8;
    /** The pace meter value the user releases at (0 to 10), or -1 for at once. */
    static int pace = -1;
    /** The states the match has been updated in and painted in. */
    static TreeSet<Integer> seen = new TreeSet<Integer>(), painted = new TreeSet<Integer>();

    @BeforeClass
    public static void phone() {
        Phone.toMainMenu();
        Phone.stopCanvas();
        MatchScreen.menuSprites = new SpriteSheet("/menu.png", "/menu.bin");
        MatchScreen.menuSprites.load();
    }

    /** Builds a five-over quick match of the first two sides and plays its first frame. */
    static MatchEngine start(boolean userBats, long seed) {
        return start(userBats, seed, false);
    }

    static MatchEngine start(boolean userBats, long seed, boolean knockout) {
        a = squad(75);
        b = squad(76);
        Phone.set(GameUtil.class, "random", new Random(seed));
        user = new Random(seed);
        // overIndex is static, so it is set again for each match rather than kept from an earlier
        // test.
        GameCanvas.overIndex = 0;
        m = new MatchScreen(a, b, 0, 1, userBats, knockout);
        // One frame with no keys plays the screen's first frame; the user's settings are reset
        // after it, before the test presses anything.
        Phone.frame(m, 0);
        shot = KEY5;
        lead = 8;
        pace = -1;
        run = false;
        seen.clear();
        painted.clear();
        return (MatchEngine) get("matchEngine");
    }

    static Player2[] squad(int id) {
        Player2[] all = GameUtil.loadPlayers("/" + GameUtil.getString(id) + ".bin");
        Player2[] xi = new Player2[11];
        // Only the first eleven players of the squad file make the side.
        System.arraycopy(all, 0, xi, 0, 11);
        return xi;
    }

    static Object get(String field) {
        return Phone.get(m, field);
    }

    static int num(String field) {
        return ((Number) get(field)).intValue();
    }

    static boolean flag(String field) {
        return ((Boolean) get(field)).booleanValue();
    }

    /**
     * The keys of a user who goes on from every card, bowls with fire on each meter, plays the shot
     * key lead frames before the ball is due at the crease, and presses 8 to run when run is set.
     */
    static int keys() {
        switch (m.nextState) {
            case 3:
                // A bowler may not bowl two overs running: the user moves down to the next one.
                return num("frameCounter") % 2 == 0 ? DOWN : FIRE;
            case 6:
                // The pace meter rises a step a frame from 0 to 10 and falls back.
                return pace < 0 || (((SpriteSheet) get("spriteSheet")).getFrameIndex(0) + 1) % 20 == pace ? FIRE : 0;
            case 9:
                // The shot goes when framesTillCrease minus ballSpawnX equals lead, so lead 8
                // plays eight frames early and lead 12 plays four frames earlier still.
                return num("framesTillCrease") - num("ballSpawnX") == lead ? shot : 0;
            case 14:
                return run ? KEY8 : 0;
            case 16:
                // A stage of -1 is waited out with no key; any other stage is passed with fire.
                return num("stage") == -1 ? 0 : FIRE;
            case 10: case 11: case 12: case 13: case 15: case 19:
                // States that play out by themselves get no key.
                return 0;
            default:
                return FIRE;
        }
    }

    /** Plays frames with the user's keys until done holds; true while the match runs. */
    static boolean play(Phone.Condition done) {
        // The cap of 20000 frames turns a state that never moves on into a failure naming that
        // state.
        for (int i = 0; i < 20000; i++) {
            if (done.holds()) {
                return true;
            }
            // A false from press means the match has been left; play returns false, and that ends
            // the while loops in the tests.
            if (!press(keys())) {
                return false;
            }
        }
        throw new AssertionError("stuck in state " + m.nextState);
    }

    /** Moves down the pause menu to the entry and takes it. */
    static void choose(String entry) {
        press(0);
        // The labels come from commentaryLines and the cursor from currentBowlerState; DOWN moves
        // one row a frame until the label under the cursor is the entry.
        while (!((String[]) get("commentaryLines"))[num("currentBowlerState")].equals(entry)) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** One frame with these keys; false once the match is left. */
    static boolean press(int keyBits) {
        seen.add(m.nextState);
        // Phone.frame returns false once the screen has been left.
        boolean running = Phone.frame(m, keyBits);
        painted.add(m.nextState);
        return running;
    }

    @Test
    public void aWholeMatchRunsEveryStateThroughItsOwnUpdateAndPaint() {
        start(true, 5);
        play(() -> m.nextState == 4);
        press(MENU);
        assertEquals(18, m.nextState);
        press(FIRE);
        assertEquals("RESUME goes back", 4, m.nextState);
        // A batter on fifty gets the award after his next ball.
        ((Player2) get("bowlerPose")).runs = 50;
        play(() -> m.nextState == 20);
        int[] shots = {0, 128, KEY2, 256, 32768, KEY5, 65536, 512, KEY8, 1024};
        // Each time the match waits in state 4, the user draws a new shot and a run choice from
        // user and fires; the loop ends when the match is left.
        while (play(() -> m.nextState == 4)) {
            shot = shots[user.nextInt(shots.length)];
            run = user.nextInt(3) == 0;
            press(FIRE);
        }
        for (int s = 0; s <= 20; s++) {
            assertTrue("update in state " + s, seen.contains(s));
            assertTrue("paint in state " + s, painted.contains(s));
        }
    }

    @Test
    public void theUserChoosesTheBatsmanTimesTheShotAndRunsOrHolds() {
        MatchEngine e = start(true, 2);
        play(() -> m.nextState == 2);
        // From the batting list two DOWN presses and FIRE choose the third player, a[2].
        press(DOWN);
        press(DOWN);
        press(FIRE);
        play(() -> m.nextState == 4);
        // He may come in at either end, so either the striker or the other batter can be him.
        assertTrue("the third in the order came in", get("bowlerPose") == a[2] || get("fieldSetting") == a[2]);
        Player2 striker = (Player2) get("bowlerPose");
        Runner[] runners = (Runner[]) get("runnerSprites");

        play(() -> m.nextState == 10);
        // bounceCount indexes resultLabels with the timing of the last shot; a lead of 8 frames
        // reads PERFECT.
        assertEquals("PERFECT", ((String[]) get("resultLabels"))[num("bounceCount")]);
        play(() -> m.nextState == 15);
        // With run false the striker's runner is still on the striker's crease, home[0].
        assertEquals("he holds his ground", Positions.homeX[0], runners[0].x);
        play(() -> m.nextState == 4);
        assertEquals(0, e.getRuns(-1));

        // From here on the user runs, and on this seed the next ball brings 2 runs to both the
        // striker and the total.
        run = true;
        play(() -> m.nextState == 10);
        play(() -> m.nextState == 4);
        assertEquals(2, striker.runs);
        assertEquals(2, e.getRuns(-1));
        assertEquals(0, e.getWickets(-1));

        lead = 12;
        play(() -> m.nextState == 10);
        assertEquals("played too soon", "EARLY", ((String[]) get("resultLabels"))[num("bounceCount")]);
    }

    @Test
    public void theUserChoosesTheBowlerAimsAndReleases() {
        start(false, 3);
        // Players who do not bowl are left out of the list, and the cursor steps over two in a row.
        a[1].bowlingAttribA = a[1].bowlingAttribB = a[2].bowlingAttribA = a[2].bowlingAttribB = 0;
        play(() -> m.nextState == 3);
        press(DOWN);
        press(FIRE);
        // In this test batsmanPose holds the bowler the user has chosen.
        assertSame("the bowler the user moved to", a[3], get("batsmanPose"));
        play(() -> m.nextState == 5);
        press(0);
        // One frame with no keys shows the aim marker before its first position is read.
        int aim = num("aimY");
        // The marker keeps moving the way it was last sent.
        press(LEFT);
        for (int i = 0; i < 30; i++) {
            press(0);
        }
        assertTrue(num("aimY") < aim - 15);
        // The aim is taken as x from aimY and y from accuracyMeter, and at the end of the test
        // these are compared with the point where the ball pitches.
        int x = num("aimY"), y = num("accuracyMeter");
        press(FIRE);
        for (int i = 0; i < 20; i++) {
            press(0);
        }
        assertEquals("the meter runs until fire", 6, m.nextState);
        press(FIRE);
        assertEquals(7, m.nextState);
        play(() -> m.nextState == 9);
        // The ball has pitched once ballVelZ is no longer above 0.
        while (num("ballVelZ") > 0) {
            press(0);
        }
        // The ball's position is divided by 100 to bring it to the aim's units, and both axes must
        // fall within 8.
        assertTrue("it pitches where he aimed", Math.abs(num("ballPosX") / 100 - x) < 8 && Math.abs(num("ballPosY") / 100 - y) < 8);
    }

    @Test
    public void everyBallAimsAndPlaysFromTheSameWeightTables() {
        for (int userBats = 0; userBats < 2; userBats++) {
            // The first pass has the user bowling and the second has the user batting, each with
            // seed 12.
            start(userBats == 1, 12);
            // The tables are mirrored for a left-hander when the computer bowls, and for a
            // right-hander when it bats.
            for (Player2 p : userBats == 1 ? a : b) {
                p.rightHanded = userBats == 0;
            }
            String tables = tables();
            for (int ball = 0; ball < 3; ball++) {
                play(() -> m.nextState == 4);
                press(FIRE);
                play(() -> m.nextState == 16);
                // The string of every table must match the snapshot after each of three balls, so
                // any change made in place is caught.
                assertEquals(tables, tables());
            }
        }
    }

    static String tables() {
        String all = "";
        for (String t : new String[] {"fieldPlacementA", "fieldPlacementB", "fieldPlacementC", "fieldShiftA", "fieldShiftB", "fieldShiftC"}) {
            all += Arrays.toString((int[]) get(t));
        }
        return all;
    }

    @Test
    public void hitBallsAreFieldedAndThrownBackToTheStumps() {
        MatchEngine e = start(true, 8);
        run = true;
        // Plays the first six legal balls, stopping at state 15, where a fielder has the ball, or
        // at state 4.
        while (e.getBalls(-1) < 6) {
            play(() -> m.nextState == 15 || m.nextState == 4);
            if (m.nextState == 15) {
                MatchState ball = (MatchState) get("ball");
                Batsman fielder = (Batsman) get("currentBatsman");
                // The check is within 20 on both axes, which is the larger of the x and y gaps.
                assertTrue("a fielder has reached the ball", Math.max(Math.abs(ball.x - fielder.x), Math.abs(ball.y - fielder.y)) <= 20);
                play(() -> m.nextState != 15);
                assertEquals(16, m.nextState);
                // The nearer set of stumps by x, with y checked against the shared pitch line.
                int end = Math.min(Math.abs(ball.x - Positions.wicketX[0]), Math.abs(ball.x - Positions.wicketX[1]));
                assertTrue("thrown in to the stumps", end <= 10 && Math.abs(ball.y - Positions.wicketY[0]) <= 10);
            }
            // Leaves state 4 so that the next play waits for the next ball.
            play(() -> m.nextState != 4);
        }
    }

    @Test
    public void everyKindOfBallLandsOnTheScorecard() {
        TreeSet<String> kinds = new TreeSet<String>();
        int[] shots = {0, 128, KEY2, 256, 32768, KEY5, 65536, 512, KEY8, 1024};
        // Up to six games, alternating which side bats, with seeds 8 down to 3, stopping early
        // once all nine kinds have been seen.
        for (int game = 0; game < 6 && kinds.size() < 9; game++) {
            MatchEngine e = start(game % 2 == 0, 8 - game);
            while (play(() -> m.nextState == 16 || m.nextState == 4)) {
                if (m.nextState == 4) {
                    shot = shots[user.nextInt(shots.length)];
                    run = user.nextInt(3) == 0;
                    // Pace 0 or 10 makes the user release at the bottom or the top of the meter.
                    pace = user.nextInt(2) * 10;
                    press(FIRE);
                    continue;
                }
                Player2 striker = (Player2) get("bowlerPose"), other = (Player2) get("fieldSetting");
                int runs = e.getRuns(-1), balls = e.getBalls(-1), wickets = e.getWickets(-1);
                // The flags are read in state 16, before the frame that scores the ball.
                boolean extra = flag("isWide") || flag("isNoBall"), caught = flag("isCaught");
                int bat = flag("isSix") ? 6 : flag("isFour") ? 4 : Math.max(0, num("ballRuns"));
                byte out = caught ? 4 : flag("isRunOut") ? 3 : flag("isLbw") ? 2 : flag("isBowled") ? 1 : (byte) 0;
                kinds.add(flag("isWide") ? "wide" : flag("isNoBall") ? "no-ball" : out > 0 ? "out " + out : bat == 4 || bat == 6 ? "" + bat : "runs");
                // This single frame in state 16 applies the ball to the engine.
                press(0);
                assertEquals(balls + (extra ? 0 : 1), e.getBalls(-1));
                // An extra adds no ball and one run, and a catch adds no bat runs: a wide with no
                // runs adds 1 run and 0 balls, and a four adds 4 runs and 1 ball.
                assertEquals(runs + (extra ? 1 : 0) + (caught ? 0 : bat), e.getRuns(-1));
                assertEquals(wickets + (out > 0 ? 1 : 0), e.getWickets(-1));
                // A run out may fall on the other batter rather than the striker.
                assertTrue(out == 0 || striker.dismissal == out || out == 3 && other.dismissal == 3);
                play(() -> m.nextState != 16);
            }
        }
        // The TreeSet prints its kinds in sorted order.
        assertEquals("[4, 6, no-ball, out 1, out 2, out 3, out 4, runs, wide]", kinds.toString());
    }

    @Test
    public void anOverEndsWithItsSummaryAndTheNextIsBowledFromTheOtherEnd() {
        MatchEngine e = start(true, 3);
        // Waits for state 16 after the sixth legal ball, with isGameStarted set.
        play(() -> e.getBalls(-1) == 6 && m.nextState == 16 && flag("isGameStarted"));
        assertEquals(6, e.getBallsInOver());
        Player2 bowler = (Player2) get("batsmanPose"), other = (Player2) get("fieldSetting");
        play(() -> m.nextState == 4);
        assertEquals(0, e.getBallsInOver());
        assertEquals(1, e.overCount);
        assertNotSame(bowler, get("batsmanPose"));
        // fieldSetting held the other batter; at the new over he is in bowlerPose, the striker.
        assertSame("the batters changed ends", other, get("bowlerPose"));
    }

    @Test
    public void thePauseMenuEntriesDoWhatTheySay() {
        MatchEngine e = start(false, 4);
        play(() -> m.nextState == 4);
        // FIELD opens the field choice, two RIGHT presses move to field 2, and FIRE sets it and
        // returns to state 4.
        press(FIELD);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        assertEquals(4, m.nextState);
        assertEquals(2, num("currentFieldIndex"));
        // Spots in settings are counted from 1; the first fielder must stand at that spot's x,
        // taken from the table for the striker's hand.
        int spot = FieldTables.settings[0][2][0] - 1;
        Batsman fielder = ((Batsman[]) get("batsmen"))[0];
        boolean right = ((Player2) get("bowlerPose")).rightHanded;
        assertEquals("the new field is set", right ? FieldTables.rightX[spot] : FieldTables.leftX[spot], fielder.x);

        boolean sound = WorldCupCanvas.soundOn, vibration = WorldCupCanvas.vibrateOn;
        press(MENU);
        choose("SETTINGS");
        press(FIRE);
        press(DOWN);
        press(FIRE);
        // Both the sound flag and the vibration flag must have flipped.
        assertTrue(sound != WorldCupCanvas.soundOn && vibration != WorldCupCanvas.vibrateOn);
        press(MENU);
        choose("SCORECARD");
        assertTrue(e.isScorecardOpen());
        press(MENU);
        press(0);
        assertFalse(flag("isLeftHanded"));
        choose("SIMULATE INNING");
        assertTrue(e.isInningsFinished());
        play(() -> m.nextState == 0);
        // The innings counter is static on MatchEngine, and 1 is the second innings.
        assertEquals("the second innings begins", 1, MatchEngine.getCurrentInnings());

        play(() -> m.nextState == 4);
        press(MENU);
        choose("EXIT");
        // stopped is cleared first so the next check sees EXIT set it.
        Phone.set(MBL_DEFAULT.canvas, "stopped", Boolean.FALSE);
        press(FIRE);
        assertTrue("the game is closed", (Boolean) Phone.get(MBL_DEFAULT.canvas, "stopped"));
        press(MENU);
        choose("MAIN MENU");
        // A press that returns false shows the screen has been left.
        assertFalse("back to the main menu", press(FIRE));
    }

    @Test
    public void theSecondInningsChasesTheFirstTotal() {
        MatchEngine e = start(true, 6);
        play(() -> m.nextState == 4);
        press(MENU);
        choose("SIMULATE INNING");
        play(() -> m.nextState == 4);
        assertEquals(1, MatchEngine.getCurrentInnings());
        assertFalse("the user bowls now", flag("isFirstInnings"));
        int before = 0;
        while (play(() -> m.nextState == 4)) {
            // before keeps the chase total from the last state 4, the one before the final ball.
            before = e.getRuns(1);
            press(FIRE);
        }
        assertTrue("the chase was on until the last ball", before <= e.getRuns(0));
        assertTrue(e.getRuns(1) > e.getRuns(0) || e.getWickets(1) == 10 || e.getBalls(1) == 30);
        // The user bowled the second innings, so the user wins only when the first total beats the
        // chase.
        assertEquals("You Win".equals(get("resultText")), e.getRuns(0) > e.getRuns(1));
    }

    @Test
    public void equalTotalsDrawAQuickMatchAndGoToTheSuperOverInAKnockout() {
        for (int knockout = 0; knockout < 2; knockout++) {
            MatchEngine e = start(false, 7, knockout == 1);
            for (int innings = 0; innings < 2; innings++) {
                play(() -> m.nextState == 4);
                press(MENU);
                choose("SIMULATE INNING");
            }
            Innings chase = ((Innings[]) Phone.get(e, "innings"))[1];
            // The chase runs are set to the first total less the chase extras, so the two totals
            // come out equal.
            chase.runs = (short) (e.getRuns(0) - chase.extras);
            // A condition that never holds plays until the match is left.
            assertFalse(play(() -> false));
            assertEquals(knockout == 0, MatchScreen.ballHeld);
            assertEquals(knockout == 1 && UiLayout.dropIntervals[0] > UiLayout.dropIntervals[1], MatchScreen.ballOut);
        }
    }

    static int stat(int i) {
        // Reads the saved figure in slot STATS_START + i.
        return Integer.parseInt(SaveStore.read(SaveStore.storeName)[BaseConstants.STATS_START + i]);
    }

    @Test
    public void theFinishedMatchAddsItsFiguresToTheScoresOnce() {
        // The figures are read first, so the checks only count this match on top of whatever
        // earlier tests saved.
        int taken = stat(2), won = stat(6), lost = stat(7);
        MatchEngine e = start(false, 9);
        play(() -> MatchEngine.getCurrentInnings() == 1 && m.nextState == 4);
        int wickets = e.getWickets(0);
        press(MENU);
        choose("SIMULATE INNING");
        // State 17 is reached before anything is written, as the next assert checks.
        play(() -> m.nextState == 17);
        assertEquals("nothing is written before the end", taken, stat(2));
        // Fire leaves the match, and the figures are added to the save at that point.
        assertFalse(press(FIRE));
        boolean userWon = e.getRuns(1) > e.getRuns(0);
        assertEquals(taken + wickets, stat(2));
        assertEquals(won + (userWon ? 1 : 0), stat(6));
        assertEquals(lost + (userWon ? 0 : 1), stat(7));
    }
}
