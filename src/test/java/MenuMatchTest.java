import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A quick match started from the menus on the running game with the phone's keys; its first
 * ball is then played frame by frame.
 */
public class MenuMatchTest {
    static MatchScreen m;

    static int num(String field) {
        return ((Number) Phone.get(m, field)).intValue();
    }

    static Object play() {
        return Phone.get(MBL_DEFAULT.canvas, "gameCanvas");
    }

    @Test
    public void aMatchFromTheMenusGoesFromTheTeamSheetToTheNextBall() {
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the play menu", () -> ((Integer) Phone.get(play(), "state")).intValue() == 0);
        // Quick Match, the sides, the match settings, the XI and BAT at the toss.
        int[] keys = {Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.FIRE, Phone.LEFT_SOFT, Phone.FIRE};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
        Phone.waitFor("the match", () -> (m = (MatchScreen) Phone.get(play(), "matchScreen")) != null);
        Phone.waitFor("the team sheet", () -> m.nextState == 0 && num("stage") == 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the loading and the batsman choice", () -> m.nextState == 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the card before the ball", () -> m.nextState == 4);
        // From the card on the test runs the frames itself with the keys MatchTest's user presses,
        // so the shot key lands on its frame however busy the machine is.
        Phone.stopCanvas();
        MatchTest.m = m;
        MatchTest.play(() -> m.nextState == 14);
        MatchTest.play(() -> m.nextState == 16);
        // Fire goes on from the cards, and picks the next batsman after a wicket.
        MatchTest.play(() -> m.nextState == 4);
        assertEquals(1, ((MatchEngine) Phone.get(m, "matchEngine")).getBalls(-1));
    }
}
