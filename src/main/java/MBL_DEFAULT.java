import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the game canvas and ends it when the player exits.
 */
public final class MBL_DEFAULT extends MIDlet {

    public static MBL_DEFAULT instance;
    public static Display display;
    public static WorldCupCanvas canvas;

    public MBL_DEFAULT() {
        instance = this;
    }

    protected final void startApp() {
        display = Display.getDisplay(this);
        if (canvas == null) {
            canvas = new WorldCupCanvas();
            display.setCurrent(canvas);
            canvas.start();
        } else {
            display.setCurrent(canvas);
        }
    }

    /**
     * The canvas pauses itself through hideNotify.
     */
    protected final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        canvas.stop();
        WorldCupCanvas.stopSound();
        notifyDestroyed();
    }
}
