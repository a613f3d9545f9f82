import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The Play menu (GameCanvas): a one-off match and practice, set up through the real menus, played
 * to their end and back to the main menu; and Back on each setup screen.
 */
public class PlayMenuTest {

    static GameCanvas setup() {
        return (GameCanvas) Phone.get(MBL_DEFAULT.canvas, "gameCanvas");
    }

    static int state() {
        return (Integer) Phone.get(setup(), "state");
    }

    static MatchScreen match() {
        return (MatchScreen) Phone.get(setup(), "matchScreen");
    }

    static Object engine() {
        return Phone.get(match(), "matchEngine");
    }

    static void keys(int... codes) {
        for (int code : codes) {
            Phone.press(code);
        }
    }

    /** Main menu Play, then waits for the modes list. */
    @Before
    public void openPlayMenu() {
        if (MBL_DEFAULT.canvas == null) {
            Phone.toMainMenu();
        }
        Phone.waitFor("the main menu", () -> Phone.canvasState() == 2);
        keys(Phone.FIRE);
        Phone.waitFor("the modes", () -> state() == 0 && GameCanvas.step == 0);
    }

    /** Presses FIRE (at most 15 times) until the condition holds. */
    static void fireUntil(String what, Phone.Condition condition) {
        for (int i = 0; !condition.holds(); i++) {
            assertTrue("never reached " + what, i < 15);
            keys(Phone.FIRE);
        }
    }

    /** Moves the pause menu's highlight down to the entry and selects it. */
    static void choose(String entry) {
        for (int i = 0; ((String[]) Phone.get(match(), "commentaryLines"))[(Byte) Phone.get(match(), "currentBowlerState")] != entry; i++) {
            assertTrue("no " + entry, i < 8);
            keys(Phone.DOWN);
        }
        keys(Phone.FIRE);
    }

    /** Goes on to the ball screen (match state 4), opens the pause menu there and simulates the innings. */
    static void simulateInning() {
        fireUntil("the ball screen", () -> match().nextState == 4);
        keys(Phone.RIGHT_SOFT);
        choose("SIMULATE INNING");
    }

    static String names(Player2[] players) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 11; i++) {
            text.append(players[i].name).append(',');
        }
        return text.toString();
    }

    /** Plays both innings by simulation, checks the five-over limit, and leaves the result to the main menu. */
    static void playToResult() {
        assertEquals(5, (int) (Integer) Phone.get(engine(), "overs"));
        simulateInning();
        simulateInning();
        assertTrue(((MatchEngine) engine()).getBalls(0) <= 30 && ((MatchEngine) engine()).getBalls(1) <= 30);
        fireUntil("the result", () -> match().nextState == 17);
        fireUntil("the main menu", () -> Phone.canvasState() == 2);
    }

    @Test
    public void quickMatchBatsFirstWithTheChosenSidesXiDifficultyAndFiveOvers() {
        // Quick Match; home two to the right (pushes away from 1 to 0), away one to the right: 2 and 1.
        keys(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.FIRE);
        assertEquals(1, state());
        // Second difficulty; overs stay at the first value, 5.
        keys(Phone.RIGHT, Phone.DOWN, Phone.FIRE);
        assertEquals(3, state());
        // Pick the first row, go to the last reserve, swap.
        keys(Phone.FIRE);
        Phone.hold(Phone.DOWN, 2500);
        keys(Phone.FIRE, Phone.LEFT_SOFT);
        assertEquals(4, state());
        keys(Phone.FIRE);
        Phone.waitFor("the match", () -> Phone.get(match(), "matchEngine") != null);

        Player2[] home = GameUtil.loadPlayers("/" + GameUtil.getString(77) + ".bin");
        Player2 reserve = home[home.length - 1];
        home[home.length - 1] = home[0];
        home[0] = reserve;
        assertEquals(names(home), names((Player2[]) Phone.get(match(), "fieldersA")));
        assertEquals(names(GameUtil.loadPlayers("/" + GameUtil.getString(76) + ".bin")), names((Player2[]) Phone.get(match(), "fieldersB")));
        assertEquals(2, MatchScreen.animTick);
        assertEquals(1, MatchScreen.ballCounter);
        assertEquals(1, MatchScreen.modeIndex);
        assertEquals(Boolean.TRUE, Phone.get(engine(), "userBatsFirst"));
        playToResult();
    }

    @Test
    public void quickMatchBowlFirst() {
        keys(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the match", () -> Phone.get(match(), "matchEngine") != null);
        assertEquals(Boolean.FALSE, Phone.get(engine(), "userBatsFirst"));
        fireUntil("the ball screen", () -> match().nextState == 4);
        assertEquals(Boolean.FALSE, Phone.get(match(), "isFirstInnings"));
        playToResult();
    }

    @Test
    public void hidingAQuickMatchOrAWrongWidthSendsItToThePauseMenu() {
        keys(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.LEFT_SOFT, Phone.FIRE);
        fireUntil("the ball screen", () -> match().nextState == 4);
        MBL_DEFAULT.canvas.hideNotify();
        Phone.sleep(500);
        assertEquals(18, match().nextState);
        MBL_DEFAULT.canvas.showNotify();
        choose("RESUME");
        assertEquals(4, match().nextState);
        MBL_DEFAULT.canvas.sizeChanged(320, 240);
        assertEquals(Boolean.TRUE, Phone.get(MBL_DEFAULT.canvas, "wrongSize"));
        assertEquals(18, match().nextState);
        MBL_DEFAULT.canvas.sizeChanged(240, 320);
        assertEquals(Boolean.FALSE, Phone.get(MBL_DEFAULT.canvas, "wrongSize"));
        choose("MAIN MENU");
        keys(Phone.FIRE);
        Phone.waitFor("the main menu", () -> Phone.canvasState() == 2);
    }

    @Test
    public void practiceBatAndBowlOfferBatsmanAndBowlerTypeAndLeaveToTheMainMenu() {
        for (int bowl = 0; bowl < 2; bowl++) {
            if (bowl == 1) {
                openPlayMenu();
            }
            keys(Phone.UP, Phone.FIRE);
            assertEquals(3, GameCanvas.mode);
            if (bowl == 1) {
                keys(Phone.DOWN);
            }
            keys(Phone.FIRE);
            fireUntil("the ball screen", () -> match().nextState == 4);
            assertEquals(Boolean.valueOf(bowl == 0), Phone.get(engine(), "userBatsFirst"));
            assertEquals(Boolean.TRUE, Phone.get(engine(), "practice"));
            keys(Phone.RIGHT_SOFT);
            choose("BATSMAN TYPE");
            keys(Phone.FIRE);
            assertFalse(((Player2) Phone.get(match(), "bowlerPose")).rightHanded);
            choose("BOWLER TYPE");
            keys(Phone.DOWN, Phone.FIRE);
            Player2 bowler = (Player2) Phone.get(match(), "batsmanPose");
            assertTrue(bowler.offBreak && !bowler.isFast && !bowler.legBreak);
            choose("MAIN MENU");
            keys(Phone.FIRE);
            Phone.waitFor("the main menu", () -> Phone.canvasState() == 2);
        }
    }

    @Test
    public void backOnEachSetupScreen() {
        int[][] steps = {
            {Phone.UP, Phone.FIRE, 4}, {Phone.RIGHT_SOFT, 0}, // practice choice -> modes
            {Phone.FIRE, 2}, {Phone.RIGHT_SOFT, 0}, // sides -> modes
            {Phone.FIRE, Phone.FIRE, Phone.FIRE, 1}, {Phone.RIGHT_SOFT, 2}, // settings -> sides
            {Phone.FIRE, Phone.FIRE, Phone.FIRE, 3}, {Phone.RIGHT_SOFT, 1}, // pick your XI -> settings
            {Phone.FIRE, Phone.LEFT_SOFT, 4}, {Phone.RIGHT_SOFT, 3}, // toss -> pick your XI
            {Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, Phone.RIGHT_SOFT, 0}};
        for (int[] step : steps) {
            for (int i = 0; i < step.length - 1; i++) {
                keys(step[i]);
            }
            assertEquals(step[step.length - 1], state());
        }
        keys(Phone.RIGHT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.canvasState() == 2);
    }
}
