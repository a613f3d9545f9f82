/*
 * Checks MatchEngine's scoring by calling it directly, with no screen. Each test builds a
 * five-over engine from the two squads MatchTest loads. It then feeds in balls, runs, extras and
 * wickets and reads the counts back. Phone.start runs once before every test. The static fields a
 * and b are reassigned on each call to engine(), so a test always reads the squads of the last
 * engine it built.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scoring rules of MatchEngine: legal balls and extras, overs, the end of an innings, the
 * result, and a simulated innings.
 */
public class EngineTest {
    static Player2[] a, b;

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    /** A five-over match in which the user bats first, with the first innings begun. */
    static MatchEngine engine() {
        a = MatchTest.squad(75);
        b = MatchTest.squad(76);
        MatchEngine e = new MatchEngine(a, b, true, 5, false);
        // After this call the first innings has begun, and each later chooseSide(-1) starts the
        // next innings, as the tests below rely on.
        e.chooseSide(-1);
        return e;
    }

    @Test
    public void aLegalBallCountsAndAnExtraOnlyAddsARun() {
        MatchEngine e = engine();
        Player2 bowler = e.nextBowler();
        a[0].resetState();
        e.addBall(a[0], bowler);
        e.addRuns(a[0], bowler, 4);
        // The extra counts toward the bowler and the total but not as a ball: 4 off the bat plus 1
        // extra gives 5 conceded and 5 in the total, while balls stays at 1.
        e.addExtras(bowler, 1);
        assertEquals(1, e.getBalls(-1));
        assertEquals(1, e.getBallsInOver());
        assertEquals(1, a[0].ballsFaced);
        assertEquals(1, bowler.balls);
        assertEquals(4, a[0].runs);
        assertEquals(5, bowler.runsConceded);
        assertEquals("runs and extras", 5, e.getRuns(-1));
    }

    @Test
    public void sixLegalBallsMakeAnOverAndTheNextBowlerStartsAfresh() {
        MatchEngine e = engine();
        Player2 bowler = e.nextBowler();
        for (int i = 0; i < 6; i++) {
            // Every legal ball follows an extra, so the over holds twelve deliveries but counts
            // six; 30 balls in five overs less 6 leaves 24.
            e.addExtras(bowler, 1);
            e.addBall(a[0], bowler);
            e.finishBall();
        }
        assertEquals(6, e.getBallsInOver());
        assertEquals(1, e.overCount);
        assertEquals(24, e.getBallsLeft(-1));
        e.nextBowler();
        assertEquals(0, e.getBallsInOver());
    }

    @Test
    public void anInningsEndsAllOutOrWithItsOversOrWhenTheChasePassesTheTotal() {
        MatchEngine e = engine();
        Player2 bowler = e.nextBowler();
        for (int i = 0; i < 10; i++) {
            assertFalse(e.isInningsFinished());
            e.addBall(a[i], bowler);
            // Each wicket falls to a fresh batter, a[0] to a[9], and the tenth one ends the
            // innings.
            e.recordWicket(a[i], bowler, (byte) 1);
            e.finishBall();
        }
        assertTrue("all out", e.isInningsFinished());

        e = engine();
        bowler = e.nextBowler();
        // Thirty sixes off thirty legal balls make 180 in the five overs, which sets a target of
        // 181.
        for (int i = 0; i < 30; i++) {
            assertFalse(e.isInningsFinished());
            e.addBall(a[0], bowler);
            e.addRuns(a[0], bowler, 6);
            e.finishBall();
        }
        assertTrue("the overs are bowled", e.isInningsFinished());
        assertTrue(e.isOver());
        e.chooseSide(-1);
        // Any player of the side that batted first can be passed as the bowler here; 180 only
        // levels the total, and the one further run passes it.
        bowler = a[10];
        e.addRuns(b[0], bowler, 180);
        e.finishBall();
        assertFalse("level is not past", e.isInningsFinished());
        e.addRuns(b[0], bowler, 1);
        e.finishBall();
        assertTrue("the target is passed", e.isInningsFinished());
        assertFalse("no third innings", e.isOver());
    }

    @Test
    public void theResultComesFromTheTotalsWhicheverSideBattedFirst() {
        for (int first = 0; first < 2; first++) {
            MatchEngine e = new MatchEngine(MatchTest.squad(75), MatchTest.squad(76), first == 0, 5, false);
            // Phone.get reads the engine's private innings array, so the totals can be set without
            // playing any balls.
            Innings[] innings = (Innings[]) Phone.get(e, "innings");
            e.chooseSide(-1);
            e.chooseSide(-1);
            innings[0].runs = 100;
            innings[1].runs = 99;
            // A total is runs plus extras: 99 + 1 levels 100 for a result of 0, and 99 + 2 passes
            // it, for a sign that depends on which side batted second.
            innings[1].extras = 1;
            assertEquals(0, e.getResult());
            innings[1].extras = 2;
            assertEquals("the side batting second made more", first == 0 ? -1 : 1, e.getResult());
        }
    }

    @Test
    public void aSimulatedInningsIsScoredBallByBallToItsEnd() {
        // Seeding the shared dice makes the simulated innings play the same balls on every run.
        Phone.set(GameUtil.class, "random", new java.util.Random(3));
        MatchEngine e = engine();
        e.simulateInning();
        assertTrue(e.isInningsFinished());
        assertTrue(e.getBalls(0) == 30 || e.getWickets(0) == 10);
        // The sum starts from the innings extras, so the runs of the eleven batters plus the
        // extras must equal the engine's total.
        int runs = ((Innings[]) Phone.get(e, "innings"))[0].extras, balls = 0, out = 0;
        for (int i = 0; i < 11; i++) {
            runs += a[i].runs;
            balls += b[i].balls;
            out += a[i].dismissal > 0 ? 1 : 0;
        }
        assertEquals(e.getRuns(0), runs);
        assertEquals(e.getBalls(0), balls);
        assertEquals(e.getWickets(0), out);
    }
}
