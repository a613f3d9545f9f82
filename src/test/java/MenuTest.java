/*
 * Drives the main menu with Phone's key presses on one shared MIDlet and checks each screen by
 * reading the canvas's private fields and by painting it offscreen with shot. Every test goes
 * through open, which backs out to the main menu, moves the highlight to the item, presses FIRE
 * and checks the canvas state it lands in. Before each pass open also installs the font metrics
 * from the shipped bin files, since the painted text heights and the scrolling depend on them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Each main-menu item opened with the phone's keys, in one MIDlet run; Exit ends it, so it runs
 * last (name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void toMainMenu() {
        Phone.toMainMenu();
    }

    @Test
    public void aboutScrollsItsText() {
        open(4, 6);
        // Holding DOWN for a second must move the text, three more seconds must bring the offset
        // to within 160 of helpHeight, and holding UP then takes the offset below zero.
        Phone.hold(Phone.DOWN, 1000);
        assertTrue(scroll() > 0);
        Phone.hold(Phone.DOWN, 3000);
        assertTrue((Integer) Phone.get(MBL_DEFAULT.canvas, "helpHeight") - scroll() <= 160);
        Phone.hold(Phone.UP, 3000);
        assertTrue(scroll() < 0);
    }

    @Test
    public void helpShowsTheThreeControlPagesAndTheGameModesAndScrolls() {
        open(3, 4);
        Phone.press(Phone.FIRE);
        int[] heights = new int[4];
        // Three RIGHT presses walk control pages 0, 1 and 2 and wrap back to 0, recording each
        // page's painted text height.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, ((Byte) Phone.get(MBL_DEFAULT.canvas, "helpPage")).intValue());
            heights[page] = textHeight();
            Phone.press(Phone.RIGHT);
        }
        assertEquals(0, ((Byte) Phone.get(MBL_DEFAULT.canvas, "helpPage")).intValue());
        Phone.press(Phone.RIGHT);
        Phone.hold(Phone.DOWN, 1000);
        assertTrue(scroll() > 0);
        // RIGHT_SOFT leaves the pages, then DOWN and FIRE open the next help entry, whose height
        // is the fourth sample.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        heights[3] = textHeight();
        Phone.hold(Phone.DOWN, 1000);
        assertTrue(scroll() > 0);
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                assertTrue(heights[i] > 0 && heights[i] != heights[j]);
            }
        }
    }

    @Test
    public void scoresShowTheTwelveLinesOfTheSavedRecord() {
        String[] saved = SaveStore.read(SaveStore.storeName);
        // Slots STATS_START up to STATS_END get their own index as text, so every line differs,
        // and the canvas must load exactly the written array.
        for (int i = BaseConstants.STATS_START; i < BaseConstants.STATS_END; i++) {
            saved[i] = "" + i;
        }
        SaveStore.write(SaveStore.storeName, saved);
        open(2, 13);
        assertArrayEquals(saved, (String[]) Phone.get(MBL_DEFAULT.canvas, "statValues"));
        // each line starts with a glyph at x 50, one line height below the one before
        int[] px = shot();
        int h = WorldCupCanvas.smallFont.getLineHeight();
        for (int line = 0; line <= 12; line++) {
            assertEquals("line " + line, line < 12, px[(66 + line * h + h / 2) * 240 + 51] == 0xFFFFFFFE);
        }
    }

    @Test
    public void settingsToggleSoundAndVibrate() {
        open(1, 5);
        boolean sound = WorldCupCanvas.soundOn;
        boolean vibrate = WorldCupCanvas.vibrateOn;
        Phone.press(Phone.RIGHT);
        assertEquals(!sound, WorldCupCanvas.soundOn);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        assertEquals(!vibrate, WorldCupCanvas.vibrateOn);
        assertEquals(!sound, WorldCupCanvas.soundOn);
    }

    @Test
    public void yesOnTheExitPromptEndsTheMidletAndNoGoesBack() {
        open(5, 7);
        // RIGHT_SOFT on the prompt (state 7) must return to the main menu, state 2; after
        // reopening, LEFT_SOFT ends the MIDlet.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, Phone.canvasState());
        open(5, 7);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != MBL_DEFAULT.instance);
    }

    /** Opens main-menu item (0 Play, 1 Settings, 2 Scores, 3 Help, 4 About, 5 Exit). */
    static void open(int item, int state) {
        for (int i = 0; i < 2 && Phone.canvasState() != 2; i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.waitFor("the main menu", () -> Phone.canvasState() == 2 && (Integer) Phone.get(WorldCupCanvas.class, "stepCounter") == 0);
        metrics(WorldCupCanvas.whiteFont, "/whitefont.bin");
        metrics(WorldCupCanvas.smallFont, "/smallFont.bin");
        // DOWN is pressed until menuIndex equals item; from index 0, item 3 takes three presses.
        while ((Integer) Phone.get(WorldCupCanvas.class, "menuIndex") != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(state, Phone.canvasState());
        shot();
    }

    static int scroll() {
        return (Integer) Phone.get(MBL_DEFAULT.canvas, "scrollOffset");
    }

    static int textHeight() {
        shot();
        return (Integer) Phone.get(MBL_DEFAULT.canvas, "helpHeight");
    }

    /** Paints the screen on a 240x320 image in this thread, so a fault in paint fails the test. */
    static int[] shot() {
        Image image = Image.createImage(240, 320);
        MBL_DEFAULT.canvas.paint(image.getGraphics());
        int[] px = new int[240 * 320];
        // getRGB fills px row by row, so pixel (x, y) sits at index y * 240 + x.
        image.getRGB(px, 0, 240, 0, 0, 240, 320);
        return px;
    }

    /**
     * The headless run finds no font metrics (BitmapFont asks String's class loader); this gives
     * the fonts the shipped ones, as the window run has them.
     */
    static void metrics(BitmapFont font, String path) {
        int[][] glyphs = new int[256][4];
        try {
            InputStream in = MenuTest.class.getResourceAsStream(path);
            // Byte i goes to glyph i >> 2, entry i & 3: byte 9 lands in glyph 2, entry 1, and 1024
            // bytes fill all 256 glyphs.
            for (int i = 0; i < 1024; i++) {
                glyphs[i >> 2][i & 3] = in.read();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Phone.set(font, "glyphMetrics", glyphs);
        // The line height is taken from entry 3 of glyph 'A', index 65.
        Phone.set(font, "lineHeight", new Byte((byte) glyphs['A'][3]));
    }
}
