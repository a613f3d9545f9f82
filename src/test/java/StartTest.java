/*
 * Checks the first screens of the MIDlet: the logo at canvas state 0, the sound prompt whose two
 * soft keys turn sound on and off, the splash's frame rate, and that leaving the splash adds one
 * to the saved run count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The start of the program: logo, sound prompt and splash, in one MIDlet run.
 */
public class StartTest {

    @Test
    public void logoThenSoundPromptThenSplashStoresTheRunCount() {
        // Started here rather than through Phone.start so the logo can be seen before the prompt.
        if (MBL_DEFAULT.canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "MBL_DEFAULT"});
        }
        Phone.waitFor("the logo", () -> Phone.canvasState() == 0 && Phone.get(MBL_DEFAULT.canvas, "logoImage") != null);
        Phone.start();
        assertEquals("Enable Sound?", Phone.get(MBL_DEFAULT.canvas, "titleText"));

        Phone.press(Phone.LEFT_SOFT);
        assertTrue(WorldCupCanvas.soundOn);
        Phone.set(MBL_DEFAULT.canvas, "introPending", Boolean.TRUE);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(WorldCupCanvas.soundOn);
        // The splash counts its frames, and a frame lasts 125 ms.
        int frames = (Integer) Phone.get(MBL_DEFAULT.canvas, "frameCounter");
        Phone.sleep(2000);
        frames = (Integer) Phone.get(MBL_DEFAULT.canvas, "frameCounter") - frames;
        // At 125 ms a frame, 2 s holds 16 frames; the bound of 20 leaves room for timing slack.
        assertTrue(frames + " frames in 2 s", frames <= 20);

        String before = SaveStore.read(SaveStore.storeName)[BaseConstants.RUN_COUNT];
        Phone.waitFor("the splash", () -> (Boolean) Phone.get(MBL_DEFAULT.canvas, "ready"));
        Phone.press('5');
        Phone.waitFor("the main menu", () -> Phone.canvasState() == 2);
        assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(SaveStore.read(SaveStore.storeName)[BaseConstants.RUN_COUNT]));
    }
}
