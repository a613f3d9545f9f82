import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless mode inside the test JVM (each test class gets its
 * own JVM) and presses the phone's keys on the game canvas.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** Starts the MIDlet once and waits for the sound prompt. */
    static void start() {
        if (MBL_DEFAULT.canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "MBL_DEFAULT"});
        }
        waitFor("the sound prompt", () -> canvasState() == 1 && (Integer) get(WorldCupCanvas.class, "stepCounter") == 0);
    }

    /** Starts the game and goes through the prompt and the splash to the main menu. */
    static void toMainMenu() {
        start();
        press(RIGHT_SOFT);
        waitFor("the splash", () -> (Boolean) get(MBL_DEFAULT.canvas, "ready"));
        press(FIRE);
        waitFor("the main menu", () -> canvasState() == 2);
    }

    /**
     * Stops the canvas thread, so a test can run a screen itself, frame by frame, with frame().
     */
    static void stopCanvas() {
        MBL_DEFAULT.canvas.stop();
        sleep(400);
    }

    /** Offscreen 240x320 screen the frame() calls paint on. */
    static Graphics screen;

    /**
     * Sets the key bits for the next frame a test runs itself: newly pressed (isPressed) and held
     * (isHeld).
     */
    static void keys(int keyBits) {
        if (screen == null) {
            screen = Image.createImage(240, 320).getGraphics();
        }
        set(WorldCupCanvas.class, "pressedKeys", new Integer(keyBits));
        set(WorldCupCanvas.class, "keyMask", new Integer(keyBits));
    }

    /** One frame of the match: update, then paint; returns update's result. */
    static boolean frame(MatchScreen match, int keyBits) {
        keys(keyBits);
        boolean running = match.update();
        match.paint(screen);
        return running;
    }

    static boolean frame(GameCanvas setup, int keyBits) {
        keys(keyBits);
        boolean running = setup.update();
        setup.render(screen);
        return running;
    }

    static boolean frame(WorldCupScreen cup, int keyBits) {
        keys(keyBits);
        boolean running = cup.update();
        cup.render(screen);
        return running;
    }

    static int canvasState() {
        return (Integer) get(WorldCupCanvas.class, "state");
    }

    /** Holds the key for a few frames so the canvas sees it go down, then lets it go. */
    static void press(int keyCode) {
        MBL_DEFAULT.canvas.keyPressed(keyCode);
        sleep(300);
        MBL_DEFAULT.canvas.keyReleased(keyCode);
        sleep(300);
    }

    static void hold(int keyCode, long millis) {
        MBL_DEFAULT.canvas.keyPressed(keyCode);
        sleep(millis);
        MBL_DEFAULT.canvas.keyReleased(keyCode);
        sleep(300);
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    /** Reads a field, static when target is a Class, by name along the class chain. */
    static Object get(Object target, String name) {
        try {
            Class type = target instanceof Class ? (Class) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Class type = target instanceof Class ? (Class) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
