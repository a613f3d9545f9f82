/*
 * Checks the data the screens depend on without driving the menus: string ids, the save store's
 * defaults and round trip, every squad file against its raw text, and how SpriteSheet steps a
 * one-shot and a looping animation. Most tests call the game's loaders directly; only the save
 * test starts the MIDlet, through Phone.start.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules the screens rest on: the string table, the save record, the squad files and the
 * sheet animations, read from the shipped data.
 */
public class SupportTest {

    @Test
    public void stringIdsAreLineNumbersAndEveryIdIsItsOwnObject() {
        GameUtil.loadStringTable("/STR_ID.bin");
        assertEquals("Play", GameUtil.getString(13));
        assertEquals("", GameUtil.getString(4));
        // the team name and its squad file hold the same text; the menus compare by reference
        assertEquals(GameUtil.getString(60), GameUtil.getString(75));
        // Equal text under two ids must still be two distinct String objects.
        assertNotSame(GameUtil.getString(60), GameUtil.getString(75));
    }

    @Test
    public void aFreshRecordHoldsTheDefaultsAndAWrittenRecordReadsBack() {
        Phone.start();
        // A store name that no other test here writes, so its first read gives the default record.
        String[] slots = SaveStore.read("SupportTest");
        assertEquals(BaseConstants.slotCount, slots.length);
        assertEquals("-1", slots[BaseConstants.reserveStart - 1]);
        assertEquals("0", slots[BaseConstants.reserveStart]);
        // A value containing ^ and an empty run count must come back unchanged from write followed
        // by read.
        slots[0] = "3^4^5";
        slots[BaseConstants.RUN_COUNT] = "";
        SaveStore.write("SupportTest", slots);
        assertArrayEquals(slots, SaveStore.read("SupportTest"));
    }

    @Test
    public void everySquadFileLoadsItsLinesAsPlayersReadyForAMatch() throws Exception {
        GameUtil.loadStringTable("/STR_ID.bin");
        // Squad file names are string ids 75 to 88, one per team.
        for (int team = 0; team < 14; team++) {
            String path = "/" + GameUtil.getString(75 + team) + ".bin";
            String[] lines = text(path).split("\n");
            Player2[] squad = GameUtil.loadPlayers(path);
            assertEquals(path, lines.length, squad.length);
            assertTrue(path, squad.length >= 11);
            int captains = 0;
            for (int i = 0; i < squad.length; i++) {
                // Each line is pipe-separated: name, four attribute numbers, batting hand, bowling
                // arm, and a bowling type code compared against OB, LB, M and FM.
                String[] f = lines[i].split("\\|");
                Player2 p = squad[i];
                assertEquals(f[0], p.name);
                assertArrayEquals(new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4])},
                        new int[] {p.battingAttribA, p.battingAttribB, p.bowlingAttribA, p.bowlingAttribB});
                assertArrayEquals(new boolean[] {f[5].equals("R"), f[6].equals("R"), f[7].equals("OB"), f[7].equals("LB"), f[7].equals("M"), f[7].equals("FM")},
                        new boolean[] {p.rightHanded, p.rightArm, p.offBreak, p.legBreak, p.med, p.fastMedium});
                // Loaded players must start with ballsFaced -1 and zero runs, balls, runs
                // conceded, wickets and dismissal.
                assertEquals(-1, p.ballsFaced);
                assertEquals(0, p.runs + p.balls + p.runsConceded + p.wicketsTaken + p.dismissal);
                // the computer bowls only slots 5..10 of the XI
                assertTrue(p.name, i < 5 || i > 10 || p.bowlingAttribA + p.bowlingAttribB > 0);
                captains += p.captain ? 1 : 0;
            }
            // Each squad must name exactly one captain.
            assertEquals(path, 1, captains);
        }
    }

    @Test
    public void aOneShotAnimationHoldsItsLastStepAndALoopingOneWraps() {
        SpriteSheet umpire = new SpriteSheet((Image) null, "/umpire.bin");
        umpire.load();
        int steps = umpire.getFrameCount(3);
        umpire.setFrame(3);
        assertEquals(0, umpire.getFrameValue(3));
        // Each of the first steps - 1 advances reports the animation as visible.
        for (int s = 1; s < steps; s++) {
            assertTrue(umpire.isFrameVisible(3));
        }
        assertEquals(3, umpire.getFrameValue(3));
        // Past its last step the one-shot animation reports not visible and keeps its index on the
        // last step, until setFrame restarts it at 0.
        assertFalse(umpire.isFrameVisible(3));
        assertEquals(steps - 1, umpire.getFrameIndex(3));
        umpire.setFrame(3);
        assertEquals(0, umpire.getFrameIndex(3));

        SpriteSheet hud = new SpriteSheet((Image) null, "/frame.bin");
        hud.load();
        assertTrue(hud.isFrameVisible(1));
        assertTrue(hud.isFrameVisible(1));
        assertEquals(35, hud.getFrameValue(1));
        assertTrue(hud.isFrameVisible(1));
        assertTrue(hud.isFrameVisible(1));
        // The looping animation keeps reporting visible, and after four advances its index has
        // wrapped to 0 instead of stopping.
        assertEquals(0, hud.getFrameIndex(1));
        assertEquals(34, hud.getFrameValue(1));
    }

    static String text(String path) throws Exception {
        InputStream in = SupportTest.class.getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            bytes.write(b);
        }
        // The raw file is decoded as UTF-8 to compare with what loadPlayers builds from it.
        return new String(bytes.toByteArray(), "UTF-8");
    }
}
