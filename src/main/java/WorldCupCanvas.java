/*
 * Runs the game's front end on a full-screen canvas. A worker thread started by start() loops
 * about eight times a second: it turns key events into one-frame press bits, advances a numeric
 * state machine, then repaints synchronously. The states cover the logo, the sound prompt and
 * splash, the main menu, help, settings, a text page, the exit prompt, stats and the match
 * screens. The key callbacks only set and clear bits in keyMask; run derives presses from it, and
 * isPressed and isHeld are static so other screens read the same input. Most states load their
 * resources on their first frame, marked by stepCounter being -1, and paint draws nothing for
 * those states until that load has run.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import javax.microedition.lcdui.Canvas;

public final class WorldCupCanvas extends Canvas implements Runnable {
   public static BitmapFont whiteFont;
   public static String leftSoftKey;
   public static String rightSoftKey;
   public static String confirmText;
   public static BitmapFont smallFont;
   private Thread gameThread;
   private GameCanvas gameCanvas;
   private WorldCupScreen worldCupScreen;
   private MatchScreen currentScreen;
   /**
    * Current screen number, read by both run and paint: 0 logo, 1 sound prompt then splash, 2 main
    * menu, 4 help, 5 settings, 6 text page titled by the roster item, 7 exit prompt, 8 match, 10
    * and 11 hosted screens, 13 stats.
    */
   private static int state = -1;
   /**
    * -1 means the current state has not loaded its resources yet; the state's first frame loads
    * them and increments this to 0. Every return to the menu resets it, so menu resources released
    * on entering a match are loaded again.
    */
   private static int stepCounter = -1;
   /**
    * Checked only at the top of the loop, so stop() lets the frame in progress finish.
    */
   private static boolean stopped = false;
   /**
    * Time at which the previous sleep was scheduled to end; each frame's delay is measured from
    * it.
    */
   private static long lastFrameTime = System.currentTimeMillis();
   private boolean wrongSize;
   private String warningText;
   private static SpriteSheet softKeys;
   /**
    * keyMask as it was at the start of the previous frame.
    */
   private static int prevKeys;
   /**
    * Action bits from keyToAction for keys currently held; the key callbacks set and clear them
    * while run reads them.
    */
   private static int keyMask;
   /**
    * Keys that went down since the previous frame; valid for one frame only.
    */
   private static int pressedKeys;
   private Image logoImage;
   private int logoDuration;
   /**
    * Counts frames from the logo onward and is never reset here, so the logo timeout and the
    * splash blink share one running count.
    */
   private int frameCounter = 0;
   private String titleText;
   /**
    * True while the sound on/off prompt is showing; either soft key answers it and clears it.
    */
   private boolean introPending = true;
   private Image splashImage;
   private Image soundImage;
   private Image titleImage;
   /**
    * Set by paint once the splash has been drawn, so run cannot leave the splash before it has
    * appeared.
    */
   private boolean ready = false;
   private String loadingText;
   private static String introLeftKey;
   private static String introRightKey;
   /**
    * Run count read from the save store plus one; written back when the splash is left.
    */
   private int savedSlot;
   private static String[] menuItems;
   /**
    * Selected row, shared by the main menu, the help chooser (0 controls, 1 game modes) and
    * settings (0 sound, 1 vibrate); help and settings reset it to 0 on entry.
    */
   private static int menuIndex = 0;
   private String playItem;
   private String settingsItem;
   private String helpItem;
   private String rosterItem;
   private String scoresItem;
   private String exitItem;
   private SpriteSheet menuSprites;
   private Image menuBackground;
   private Image patchImage;
   private Image whitePatch;
   private SpriteSheet arrowSprites;
   private String modesHelp;
   private String controlsHelp;
   private String battingHelp;
   private String bowlingHelp;
   private String[] modeTexts;
   /**
    * False shows the help chooser, true shows the chosen help text.
    */
   private boolean detailView;
   /**
    * Pixels scrolled into help or text-page content; -10 is the top, and scrolling up stops once
    * it drops below 0.
    */
   private int scrollOffset;
   private byte helpPage;
   /**
    * Full height of the last drawn text, written by paint and read by run to stop scrolling at the
    * end.
    */
   private int helpHeight;
   private int helpPageCount;
   private int scrollBase;
   public static boolean soundOn = false;
   public static boolean vibrateOn = false;
   private String helpBody;
   private int textY;
   private static int textLineHeight;
   private String[] statValues;
   private static Player currentPlayer;
   private static String[] soundFiles;
   private static int playingIndex;
   /**
    * Makes hideNotify act only once until showNotify clears it.
    */
   private boolean paused;

   static {
      Font.getDefaultFont();
      textLineHeight = 0;
      currentPlayer = null;
      // Indexes used by playSound: 0 plays on entering the main menu, 2 when sound is switched on
      // in settings. Each file's extension selects its MIME type.
      soundFiles = new String[]{"intro.mid", "crowd.amr", "shot.amr"};
      playingIndex = -1;
   }

   /**
    * Loads the shared white font and the soft key sheet before any state runs, because
    * drawSoftKeys and the wrong-size warning use them from every state; then takes the whole
    * screen.
    */
   public WorldCupCanvas() {
      this.detailView = false;
      this.scrollBase = 100;
      this.textY = 320;
      whiteFont = new BitmapFont("/whitefont.png", "/whitefont.bin", (byte)4, (byte)2, (byte)1);
      // Adds a recoloured page to the white font; the call's result is only printed to the
      // console.
      System.out.println(new StringBuffer().append("LoadFont:").append(whiteFont.addRecoloredPage(new int[]{-2, -5460820}, new int[]{-2301883, -7631571})).toString());
      softKeys = new SpriteSheet("/softkey.png", "/softkey.bin");
      softKeys.load();
      this.setFullScreenMode(true);
   }

   /**
    * Starts the frame loop at the logo state on a new thread; run keeps going until stop() is
    * called.
    */
   public final void start() {
      stopped = false;
      state = 0;
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   /**
    * Only raises the flag; the thread exits at its next loop check and its reference is dropped.
    */
   public final void stop() {
      stopped = true;
      this.gameThread = null;
   }

   /**
    * Each pass derives presses, advances the current state once, paints synchronously, then sleeps
    * so that passes start about 125 ms apart.
    */
   public final void run() {
      while(!stopped) {
         // Edge detection. pressedKeys keeps only the bits that are down now but were not down last
         // frame, so isPressed fires once per press. Example: prevKeys 0b0100 and keyMask 0b0110
         // give pressedKeys 0b0010.
         pressedKeys = ~prevKeys & keyMask;
         // This must come after pressedKeys is computed; doing it first would make every press look
         // already seen.
         prevKeys = keyMask;
         WorldCupCanvas canvas = this;
         // A transition made here is painted in this same frame. Because it also sets stepCounter
         // to -1, most new states draw nothing until their load runs on the next pass.
         switch(state) {
         case 0:
            // The logo loads once; logoDuration 20 at 125 ms a frame keeps it up for roughly 2.5
            // seconds.
            if (stepCounter == -1) {
               canvas.logoImage = ImageLoader.load("/synLogo.png");
               canvas.logoDuration = 20;
               ++stepCounter;
            }

            // frameCounter starts at 0 and is checked before it is incremented, so it first
            // exceeds 20 on the 22nd pass; the image is then dropped and the sound prompt follows.
            if (canvas.frameCounter > canvas.logoDuration) {
               canvas.logoImage = null;
               stepCounter = -1;
               state = 1;
            }

            ++canvas.frameCounter;
            break;
         case 1:
            if (stepCounter == -1) {
               // Loads the string table and every image and label the prompt and splash need. The
               // stored run count must be a decimal integer string, or parseInt throws.
               GameUtil.loadStringTable("/STR_ID.bin");
               canvas.splashImage = ImageLoader.load("/splash.png");
               canvas.titleImage = ImageLoader.load("/title.png");
               canvas.soundImage = ImageLoader.load("/sound.png");
               canvas.loadingText = GameUtil.getString(3);
               canvas.introPending = true;
               canvas.titleText = GameUtil.getString(6);
               canvas.savedSlot = Integer.parseInt(SaveStore.read(SaveStore.storeName)[BaseConstants.RUN_COUNT]);
               ++canvas.savedSlot;
               canvas.patchImage = ImageLoader.load("/patch.png");
               leftSoftKey = GameUtil.getString(20);
               rightSoftKey = GameUtil.getString(21);
               confirmText = GameUtil.getString(27);
               introLeftKey = GameUtil.getString(1);
               introRightKey = GameUtil.getString(2);
               ++stepCounter;
            }

            // The left soft key (32) answers the prompt with sound on and the right soft key (64)
            // with sound off; once the prompt is answered, later soft key presses do nothing here.
            if (isPressed(32)) {
               if (canvas.introPending) {
                  soundOn = true;
                  canvas.introPending = false;
               }
            } else if (isPressed(64) && canvas.introPending) {
               soundOn = false;
               canvas.introPending = false;
            }

            if (!canvas.introPending) {
               // The splash is left only on 16 or 262144 and only after paint has set ready.
               // Leaving drops the splash images, stores the incremented run count and opens the
               // main menu.
               if ((isPressed(16) || isPressed(262144)) && canvas.ready) {
                  canvas.splashImage = null;
                  canvas.titleImage = null;
                  canvas.soundImage = null;
                  canvas.loadingText = null;
                  canvas.titleText = null;
                  String[] saved;
                  (saved = SaveStore.read(SaveStore.storeName))[BaseConstants.RUN_COUNT] = new StringBuffer().append("").append(canvas.savedSlot).toString();
                  SaveStore.write(SaveStore.storeName, saved);
                  stepCounter = -1;
                  state = 2;
               }

               // Drives the blink of the loading text in paint.
               ++canvas.frameCounter;
            }
            break;
         case 2:
            if (stepCounter == -1) {
               // Menu load: the second font, the menu labels, sprite sheets and backgrounds, then
               // the menu tune, which plays only if sound was switched on at the prompt.
               smallFont = new BitmapFont("/smallFont.png", "/smallFont.bin", (byte)3, (byte)2, (byte)1);
               smallFont.addRecoloredPage(new int[]{-2}, new int[]{-16777216});
               GameUtil.loadStringTable("/STR_ID.bin");
               canvas.playItem = GameUtil.getString(13);
               canvas.settingsItem = GameUtil.getString(17);
               canvas.helpItem = GameUtil.getString(14);
               canvas.rosterItem = GameUtil.getString(18);
               canvas.exitItem = GameUtil.getString(19);
               canvas.scoresItem = GameUtil.getString(15);
               canvas.arrowSprites = new SpriteSheet("/player_selection.png", "/player_selection.bin");
               canvas.arrowSprites.load();
               // Row order of the main menu. The selection below compares entries by reference
               // with the fields they came from, so this array must hold those same String
               // objects.
               menuItems = new String[]{canvas.playItem, canvas.settingsItem, canvas.scoresItem, canvas.helpItem, canvas.rosterItem, canvas.exitItem};
               canvas.menuSprites = new SpriteSheet("/menu.png", "/menu.bin");
               canvas.menuSprites.load();
               canvas.menuBackground = ImageLoader.load("/splash.png");
               ImageLoader.load("/arrow_patch.png");
               playSound(0);
               // patchImage and whitePatch are never cleared by a match, so they are loaded only
               // if missing.
               if (canvas.patchImage == null) {
                  canvas.patchImage = ImageLoader.load("/patch.png");
               }

               if (canvas.whitePatch == null) {
                  canvas.whitePatch = ImageLoader.load("/whitepatch.png");
               }

               ++stepCounter;
            }

            if (isPressed(4) || isPressed(16384)) {
               // Moves up with wrap-around: with 6 items, index 0 becomes (0 + 6 - 1) % 6 = 5.
               menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
            } else if (isPressed(8) || isPressed(131072)) {
               // Moves down with wrap-around: index 5 becomes (5 + 1) % 6 = 0.
               menuIndex = (menuIndex + 1) % menuItems.length;
            } else if (isPressed(32) || isPressed(16) || isPressed(262144)) {
               // Starting a match builds the GameCanvas, releases the menu labels and sheets and
               // stops the tune; state 2 reloads all of them through stepCounter -1 when the match
               // ends.
               if (menuItems[menuIndex] == canvas.playItem) {
                  state = 8;
                  canvas.gameCanvas = new GameCanvas();
                  canvas.playItem = null;
                  canvas.settingsItem = null;
                  canvas.helpItem = null;
                  canvas.rosterItem = null;
                  canvas.exitItem = null;
                  menuItems = null;
                  canvas.menuSprites.release();
                  canvas.menuSprites = null;
                  canvas.arrowSprites.release();
                  canvas.arrowSprites = null;
                  canvas.menuBackground = null;
                  stopSound();
                  stepCounter = -1;
               } else if (menuItems[menuIndex] == canvas.helpItem) {
                  stepCounter = -1;
                  state = 4;
               } else if (menuItems[menuIndex] == canvas.settingsItem) {
                  stepCounter = -1;
                  state = 5;
               } else if (menuItems[menuIndex] == canvas.scoresItem) {
                  stepCounter = -1;
                  state = 13;
               } else if (menuItems[menuIndex] == canvas.rosterItem) {
                  stepCounter = -1;
                  state = 6;
               } else if (menuItems[menuIndex] == canvas.exitItem) {
                  // The exit prompt draws over the menu background and reuses its resources, so
                  // stepCounter is left as it is.
                  state = 7;
               }
            }
            break;
         case 4:
            // In detail view the right soft key returns to the chooser and held up or down scrolls
            // 10 pixels a frame. Left and right page through the three controls pages only when
            // the controls entry (menuIndex 0) was chosen.
            if (canvas.detailView) {
               if (isPressed(64)) {
                  canvas.detailView = false;
                  canvas.scrollOffset = -10;
                  canvas.scrollBase = 100;
               } else if (isHeld(4) || isHeld(16384)) {
                  // Scrolling up stops once scrollOffset is below 0, so from -10 at the top
                  // nothing moves.
                  if (canvas.scrollOffset >= 0) {
                     canvas.scrollOffset -= 10;
                     canvas.scrollBase += 20;
                  }
               } else if (isHeld(8) || isHeld(131072)) {
                  // Scrolling down continues while more than 141 pixels of text lie below the
                  // offset; helpHeight comes from the previous paint.
                  if (canvas.helpHeight - canvas.scrollOffset > 141) {
                     canvas.scrollOffset += 10;
                     canvas.scrollBase -= 10;
                  }
               } else if (menuIndex == 0 && (isPressed(1) || isPressed(32768))) {
                  canvas.scrollOffset = -10;
                  // Goes to the previous page with wrap-around: adding 3 - 1 keeps the value
                  // non-negative, so with helpPageCount 3, page 0 becomes (0 + 2) % 3 = 2.
                  canvas.helpPage = (byte)((canvas.helpPage + 3 - 1) % canvas.helpPageCount);
               } else if (menuIndex == 0 && (isPressed(2) || isPressed(65536))) {
                  canvas.scrollOffset = -10;
                  canvas.scrollBase = 100;
                  canvas.helpPage = (byte)((canvas.helpPage + 1) % canvas.helpPageCount);
               }
            } else {
               // Loads the help strings once per visit; this also resets menuIndex and the page to
               // 0.
               if (stepCounter == -1) {
                  canvas.loadHelpTexts();
               }

               if (isPressed(4) || isPressed(16384)) {
                  // With two entries, up and down both flip menuIndex between 0 and 1.
                  menuIndex = 1 - menuIndex;
               } else if (!isPressed(8) && !isPressed(131072)) {
                  // Back frees the help strings and returns to the menu; the break skips the
                  // select check below.
                  if (isPressed(64)) {
                     stepCounter = -1;
                     canvas.modesHelp = null;
                     canvas.controlsHelp = null;
                     canvas.battingHelp = null;
                     canvas.bowlingHelp = null;
                     state = 2;
                     canvas.detailView = false;
                     break;
                  }

                  if (isPressed(32) || isPressed(16) || isPressed(262144)) {
                     canvas.detailView = true;
                  }
               } else {
                  menuIndex = 1 - menuIndex;
               }
            }
            break;
         case 5:
            if (stepCounter == -1) {
               menuIndex = 0;
               ++stepCounter;
            }

            // Up or down flips between the sound row and the vibrate row.
            if (isPressed(4) || isPressed(8)) {
               menuIndex = (menuIndex + 1) % 2;
            } else if (isPressed(1) || isPressed(32768) || isPressed(2) || isPressed(65536)) {
               if (menuIndex == 0) {
                  if (soundOn = !soundOn) {
                     playSound(2);
                  } else {
                     stopSound();
                  }
               } else if (vibrateOn = !vibrateOn) {
                  vibrate(100);
               }
            }

            // Back is checked separately, so it also works on a frame in which a setting changed.
            if (isPressed(64)) {
               stepCounter = -1;
               state = 2;
            }
            break;
         case 6:
            if (stepCounter == -1) {
               // Loads the text page; rosterItem is read again here because starting a match sets
               // it to null.
               canvas.loadRulesText();
            }

            if (isPressed(64)) {
               stepCounter = -1;
               canvas.helpBody = null;
               state = 2;
            } else if (isHeld(4) || isHeld(16384)) {
               // This page scrolls 20 pixels a frame, and its 160 limit matches the 160-pixel clip
               // height used to draw it.
               if (canvas.scrollOffset >= 0) {
                  canvas.scrollOffset -= 20;
               }
            } else if ((isHeld(8) || isHeld(131072)) && canvas.helpHeight - canvas.scrollOffset > 160) {
               canvas.scrollOffset += 20;
            }
            break;
         case 7:
            // The left soft key (YES) closes the application through destroyApp(true) on
            // MBL_DEFAULT.instance; the right soft key (NO) goes back to the menu.
            if (isPressed(32)) {
               MBL_DEFAULT.instance.destroyApp(true);
            } else if (isPressed(64)) {
               stepCounter = -1;
               state = 2;
            }
            break;
         case 8:
            // The match runs until its update returns false. Result 1 or 2 builds a WorldCupScreen
            // from GameCanvas's static mode and home index, with the flag false or true
            // respectively; any other result returns to the menu.
            if (!canvas.gameCanvas.update()) {
               if (canvas.gameCanvas.result == 1) {
                  state = 11;
                  System.out.println(new StringBuffer().append("WorldCup.GM_WC:").append(2).toString());
                  canvas.worldCupScreen = new WorldCupScreen(GameCanvas.mode, GameCanvas.homeIndex, false);
               } else if (canvas.gameCanvas.result == 2) {
                  state = 11;
                  System.out.println(new StringBuffer().append("WorldCup.GM_WC:").append(2).toString());
                  canvas.worldCupScreen = new WorldCupScreen(GameCanvas.mode, GameCanvas.homeIndex, true);
               } else {
                  stepCounter = -1;
                  state = 2;
               }

               // Dropping the reference in every branch lets the finished match be collected.
               canvas.gameCanvas = null;
            }
            break;
         case 10:
            // A hosted screen runs until its update returns false, then the menu reloads.
            if (!canvas.currentScreen.update()) {
               canvas.currentScreen = null;
               stepCounter = -1;
               state = 2;
            }
            break;
         case 11:
            if (!canvas.worldCupScreen.update()) {
               canvas.worldCupScreen = null;
               stepCounter = -1;
               state = 2;
            }
            break;
         case 13:
            if (stepCounter == -1) {
               // Stats are read from the save store once on entry and released on back.
               canvas.statValues = SaveStore.read(SaveStore.storeName);
               ++stepCounter;
            }

            if (isPressed(64)) {
               stepCounter = -1;
               canvas.statValues = null;
               state = 2;
            }
         }

         // serviceRepaints blocks until paint has finished, so each frame is drawn from the state
         // just computed before the thread sleeps and the next update starts.
         this.repaint();
         this.serviceRepaints();

         try {
            long now = System.currentTimeMillis();
            // The next pass starts 125 ms after the previous scheduled start. Example: last
            // scheduled 1000, now 1060, delay 65, next 1125. A frame that overran by 200 ms gives
            // a negative delay, which is raised to the 10 ms floor.
            long delay = 125L - (now - lastFrameTime);
            if (delay < 10L) {
               delay = 10L;
            }
            lastFrameTime = now + delay;

            Thread.sleep(delay);
         } catch (Exception e) {
            System.out.println("Error in cGame canvas Run");
         }
      }

   }

   /**
    * Layout is drawn for a 240-pixel-wide screen. Any other width sets the warning and pauses
    * through hideNotify; a return to 240 resumes through showNotify.
    */
   public final void sizeChanged(int width, int height) {
      this.setFullScreenMode(true);
      if (width != 240) {
         this.wrongSize = true;
         this.warningText = "Please switch to Portrait View";
         this.hideNotify();
      } else {
         this.wrongSize = false;
         this.showNotify();
      }

   }

   /**
    * Presses and repeats set the mapped bit and releases clear it; unmapped keys map to 0 and
    * change nothing.
    */
   public final void keyPressed(int keyCode) {
      keyMask |= keyToAction(keyCode);
      keyToAction(keyCode);
   }

   public final void keyRepeated(int keyCode) {
      keyMask |= keyToAction(keyCode);
   }

   public final void keyReleased(int keyCode) {
      keyMask &= ~keyToAction(keyCode);
   }

   /**
    * Maps a key code to one action bit. Negative codes give the soft, direction and fire bits: -6
    * gives 32 and -7 gives 64, used as left and right soft keys, and -1 and -2 give 4 and 8, used
    * as up and down. Digits, * and # map by character code, and several letters in both cases
    * share a digit's bit, for example 'T' and 't' with '2' (16384).
    */
   private static int keyToAction(int keyCode) {
      int action;
      switch(keyCode) {
      case -7:
         action = 64;
         break;
      case -6:
         action = 32;
         break;
      case -5:
         action = 16;
         break;
      case -4:
         action = 2;
         break;
      case -3:
         action = 1;
         break;
      case -2:
         action = 8;
         break;
      case -1:
         action = 4;
         break;
      case 35:
         action = 8192;
         break;
      case 42:
         action = 4096;
         break;
      case 48:
         action = 2048;
         break;
      case 49:
         action = 128;
         break;
      case 50:
         action = 16384;
         break;
      case 51:
         action = 256;
         break;
      case 52:
         action = 32768;
         break;
      case 53:
         action = 262144;
         break;
      case 54:
         action = 65536;
         break;
      case 55:
         action = 512;
         break;
      case 56:
         action = 131072;
         break;
      case 57:
         action = 1024;
         break;
      case 66:
      case 98:
         action = 131072;
         break;
      case 70:
      case 102:
         action = 32768;
         break;
      case 71:
      case 103:
         action = 262144;
         break;
      case 72:
      case 104:
         action = 65536;
         break;
      case 77:
      case 109:
         action = 2048;
         break;
      case 78:
      case 110:
         action = 1024;
         break;
      case 82:
      case 114:
         action = 128;
         break;
      case 84:
      case 116:
         action = 16384;
         break;
      case 86:
      case 118:
         action = 512;
         break;
      case 89:
      case 121:
         action = 256;
         break;
      default:
         action = 0;
      }

      // Unmapped keys: fall back to the device's soft key names
      if (action == 0 && MBL_DEFAULT.canvas.getKeyName(keyCode).toUpperCase().indexOf("SOFT") >= 0) {
         // Names containing 1 or L give the left soft bit 32. The 2 or R test runs afterwards, so
         // a name matching both ends up as 64. Names are taken from MBL_DEFAULT.canvas.
         if (MBL_DEFAULT.canvas.getKeyName(keyCode).toUpperCase().indexOf("1") >= 0) {
            action = 32;
         } else if (MBL_DEFAULT.canvas.getKeyName(keyCode).toUpperCase().indexOf("L") >= 0) {
            action = 32;
         }

         if (MBL_DEFAULT.canvas.getKeyName(keyCode).toUpperCase().indexOf("2") >= 0) {
            action = 64;
         } else if (MBL_DEFAULT.canvas.getKeyName(keyCode).toUpperCase().indexOf("R") >= 0) {
            action = 64;
         }
      }

      return action;
   }

   /**
    * True only on the frame the key went down. Every bit of action must be set, which for the
    * single-bit codes used here means that one key.
    */
   public static boolean isPressed(int action) {
      return (pressedKeys & action) == action;
   }

   /**
    * True on every frame the key stays down; used for continuous scrolling.
    */
   public static boolean isHeld(int action) {
      return (keyMask & action) == action;
   }

   /**
    * Draws the warning when the width is wrong, otherwise the current state. The drawImage anchors
    * 3, 33 and 36 are centre, bottom centre and bottom left.
    */
   public final void paint(Graphics graphics) {
      WorldCupCanvas canvas = this;
      if (canvas.wrongSize) {
         graphics.setColor(255, 255, 255);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         graphics.setColor(83, 83, 83);
         graphics.fillRect(0, (this.getHeight() >> 1) - 20, this.getWidth(), 40);
         whiteFont.selectPage(1);
         whiteFont.drawText(graphics, canvas.warningText, 160, 120, 3);
      } else {
         switch(state) {
         case 0:
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 240, 320);
            // The logo is shown while frameCounter is 0 to 19; the screen stays white for the last
            // frames before the state changes.
            if (canvas.frameCounter < canvas.logoDuration) {
               graphics.drawImage(canvas.logoImage, 120, 160, 3);
            }

            return;
         case 1:
            // Nothing is drawn until run has loaded this state's images.
            if (stepCounter == -1) {
               return;
            }

            if (canvas.introPending) {
               graphics.setColor(255, 255, 255);
               graphics.fillRect(0, 0, 240, 320);
               // The strip behind the prompt is centred on y 160: it starts half a line plus 5
               // above it and is a line plus 10 tall. The sound icon sits bottom-anchored above
               // it.
               GameUtil.drawPatch(graphics, new int[]{0, 160 - whiteFont.getLineHeight() / 2 - 5, 240, whiteFont.getLineHeight() + 10}, canvas.patchImage);
               graphics.drawImage(canvas.soundImage, 120, 160 - whiteFont.getLineHeight() - 10, 33);
               whiteFont.selectPage(0);
               whiteFont.drawText(graphics, canvas.titleText, 120, 160, 3);
               drawSoftKeys(graphics, introLeftKey, introRightKey);
            } else {
               graphics.drawImage(canvas.splashImage, 120, 160, 3);
               graphics.drawImage(canvas.titleImage, 0, 320, 36);
               // Marks the splash as shown, which lets run leave it; the check below is therefore
               // always true.
               canvas.ready = true;
               if (canvas.ready) {
                  whiteFont.selectPage(0);
                  // Blinks the loading text: it is drawn while frameCounter % 12 is 0 to 5 and
                  // hidden for 6 to 11, about 0.75 s each. Frame 15 gives 3, so it is drawn.
                  if (canvas.frameCounter % 12 < 6) {
                     // The patch is the text width plus 10 pixels, centred on x 120 and
                     // bottom-aligned with the text.
                     GameUtil.drawPatch(graphics, new int[]{120 - whiteFont.getTextWidth(canvas.loadingText) / 2 - 5, 320 - whiteFont.getLineHeight(), whiteFont.getTextWidth(canvas.loadingText) + 10, whiteFont.getLineHeight()}, canvas.patchImage);
                     whiteFont.drawText(graphics, canvas.loadingText, 120, 320, 33);
                  }
               }
            }

            return;
         case 2:
            if (stepCounter == -1) {
               return;
            }

            canvas.drawBackground(graphics);
            canvas.menuSprites.drawFrame(graphics, 0, 0, 0);
            whiteFont.selectPage(0);
            whiteFont.drawText(graphics, "MAIN MENU", 10, 25, 6);
            drawMenu(graphics, menuItems, menuIndex, canvas.menuSprites);
            drawSoftKeys(graphics, leftSoftKey, "");
            return;
         case 4:
            if (stepCounter == -1) {
               return;
            }

            canvas.drawBackground(graphics);
            whiteFont.selectPage(0);
            if (!canvas.detailView) {
               drawSoftKeys(graphics, leftSoftKey, rightSoftKey);
            } else {
               drawSoftKeys(graphics, "", rightSoftKey);
            }

            if (canvas.detailView) {
               GameUtil.drawPatch(graphics, canvas.menuSprites.getFrameRect(12), canvas.patchImage);
               canvas.menuSprites.drawFrame(graphics, 12, 0, 0);
               // Shows the up arrow once the text is scrolled past the top. Neither arrow is drawn
               // on the first controls page.
               if (canvas.scrollOffset >= 0 && (canvas.helpPage > 0 || menuIndex == 1)) {
                  canvas.arrowSprites.drawFrame(graphics, 14, 120, 300);
                  System.out.println(new StringBuffer().append("paint up arrow...bMovement : ").append(canvas.scrollOffset).toString());
               }

               if (canvas.helpHeight - canvas.scrollOffset > 141 && (canvas.helpPage > 0 || menuIndex == 1)) {
                  canvas.arrowSprites.drawFrame(graphics, 11, 120, 300);
               }

               if (menuIndex == 1) {
                  whiteFont.drawText(graphics, "Game Modes", 120, 30, 3);
                  // Stores the text height for run's scroll limit.
                  canvas.helpHeight = canvas.drawWrappedText(graphics, canvas.modesHelp, 0, 100, 240, 165, canvas.scrollOffset);
               } else {
                  canvas.menuSprites.drawFrame(graphics, 16, 30, 30);
                  canvas.menuSprites.drawFrame(graphics, 15, 210, 30);
                  canvas.menuSprites.drawFrame(graphics, 16, 30, 30);
                  canvas.menuSprites.drawFrame(graphics, 15, 210, 30);
                  if (canvas.helpPage == 0) {
                     whiteFont.drawText(graphics, "Menu Controls", 120, 30, 3);
                     // The first controls page is drawn with scroll 0, so it never scrolls even if
                     // scrollOffset changes.
                     canvas.helpHeight = canvas.drawWrappedText(graphics, canvas.controlsHelp, 0, 100, 240, 165, 0);
                  } else if (canvas.helpPage == 1) {
                     whiteFont.drawText(graphics, "Batting Controls", 120, 30, 3);
                     graphics.setClip(0, 100, 240, 165);
                     canvas.helpHeight = canvas.drawWrappedText(graphics, canvas.battingHelp, 0, 100, 240, 165, canvas.scrollOffset);
                  } else if (canvas.helpPage == 2) {
                     whiteFont.drawText(graphics, "Bowling Controls", 120, 30, 3);
                     graphics.setClip(0, 100, 240, 165);
                     canvas.helpHeight = canvas.drawWrappedText(graphics, canvas.bowlingHelp, 0, 100, 240, 165, canvas.scrollOffset);
                  }
               }
            } else {
               canvas.menuSprites.drawFrame(graphics, 0, 0, 0);
               GameUtil.drawPatch(graphics, canvas.menuSprites.getFrameRect(11), canvas.patchImage);
               canvas.menuSprites.drawFrame(graphics, 11, 0, 0);
               whiteFont.drawText(graphics, "HELP", 10, 25, 6);
               // Frame 14 marks the chosen entry and frame 13 the other.
               if (menuIndex == 0) {
                  canvas.menuSprites.drawFrame(graphics, 14, 120, 150);
               } else {
                  canvas.menuSprites.drawFrame(graphics, 13, 120, 150);
               }

               if (menuIndex == 1) {
                  canvas.menuSprites.drawFrame(graphics, 14, 120, 190);
               } else {
                  canvas.menuSprites.drawFrame(graphics, 13, 120, 190);
               }

               whiteFont.selectPage(0);
               whiteFont.drawText(graphics, "CONTROLS", 120, 150, 3);
               whiteFont.selectPage(0);
               whiteFont.drawText(graphics, "GAME MODES", 120, 190, 3);
               whiteFont.selectPage(0);
            }

            return;
         case 5:
            if (stepCounter == -1) {
               return;
            }

            canvas.drawBackground(graphics);
            canvas.menuSprites.drawFrame(graphics, 0, 0, 0);
            GameUtil.drawPatch(graphics, canvas.menuSprites.getFrameRect(3), canvas.patchImage);
            canvas.menuSprites.drawFrame(graphics, 3, 0, 0);
            whiteFont.drawText(graphics, "Settings", 10, 25, 6);
            whiteFont.selectPage(0);
            whiteFont.drawText(graphics, "Sound", 120, 126, 3);
            whiteFont.selectPage(0);
            whiteFont.drawText(graphics, "Vibrate", 120, 190, 3);
            // The selected row gets frame 4, with frames 16 and 15 drawn at x 70 and 170 on either
            // side.
            if (menuIndex == 0) {
               canvas.menuSprites.drawFrame(graphics, 4, 120, 160);
               canvas.menuSprites.drawFrame(graphics, 16, 70, 160);
               canvas.menuSprites.drawFrame(graphics, 15, 170, 160);
            } else {
               canvas.menuSprites.drawFrame(graphics, 4, 120, 220);
               canvas.menuSprites.drawFrame(graphics, 16, 70, 220);
               canvas.menuSprites.drawFrame(graphics, 15, 170, 220);
            }

            smallFont.selectPage(0);
            if (soundOn) {
               smallFont.drawText(graphics, "On", 120, 160, 3);
            } else {
               smallFont.drawText(graphics, "Off", 120, 160, 3);
            }

            if (vibrateOn) {
               smallFont.drawText(graphics, "On", 120, 220, 3);
            } else {
               smallFont.drawText(graphics, "Off", 120, 220, 3);
            }

            whiteFont.selectPage(0);
            drawSoftKeys(graphics, "", rightSoftKey);
            return;
         case 6:
            if (stepCounter == -1) {
               return;
            }

            canvas.drawBackground(graphics);
            GameUtil.drawPatch(graphics, canvas.menuSprites.getFrameRect(12), canvas.patchImage);
            canvas.menuSprites.drawFrame(graphics, 12, 0, 0);
            whiteFont.selectPage(0);
            whiteFont.drawText(graphics, canvas.rosterItem, 120, 30, 3);
            drawSoftKeys(graphics, "", rightSoftKey);
            // Uses a 160-pixel clip height, the same limit run uses to stop scrolling this page.
            canvas.helpHeight = canvas.drawWrappedText(graphics, canvas.helpBody, 0, 100, 240, 160, canvas.scrollOffset);
            if (canvas.scrollOffset >= 0) {
               canvas.arrowSprites.drawFrame(graphics, 14, 120, 300);
            }

            if (canvas.helpHeight - canvas.scrollOffset > 160) {
               canvas.arrowSprites.drawFrame(graphics, 11, 120, 300);
            }

            return;
         case 7:
            canvas.drawBackground(graphics);
            GameUtil.drawPatch(graphics, new int[]{0, 120, 240, 80}, canvas.patchImage);
            whiteFont.selectPage(1);
            // Wraps the question at 210 pixels, centred on the patch band from y 120 to 200.
            whiteFont.drawWrappedText(graphics, "Are you sure you want to Exit ?", 120, 160, 3, 210);
            drawSoftKeys(graphics, "YES", "NO");
            return;
         case 8:
            canvas.gameCanvas.render(graphics);
            return;
         case 10:
            canvas.currentScreen.paint(graphics);
            return;
         case 11:
            canvas.worldCupScreen.render(graphics);
            return;
         case 13:
            canvas.drawStats(graphics);
         }

      }
   }

   /**
    * Rows start at y 98 and are 20 pixels plus one font line apart; with a 14-pixel line the six
    * rows sit at 98, 132, 166, 200, 234 and 268. The selected row uses frame 2 and font page 1,
    * the others frame 1 and page 0.
    */
   public static void drawMenu(Graphics graphics, String[] items, int selected, SpriteSheet sprites) {
      int step = 20 + whiteFont.getLineHeight();
      int y = 98;

      for(int index = 0; index < items.length; y += step) {
         if (index == selected) {
            whiteFont.selectPage(1);
            sprites.drawFrame(graphics, 2, 120, y);
         } else {
            whiteFont.selectPage(0);
            sprites.drawFrame(graphics, 1, 120, y);
         }

         whiteFont.drawText(graphics, items[index], 120, y, 3);
         ++index;
      }

   }

   /**
    * Draws only an icon for a recognised label, compared ignoring case: Yes or Select (frame 3),
    * Next (1) and IGM (2) at the bottom left, and No (4), Back (0) and IGM (2) at the bottom
    * right. Any other label draws nothing, and the label text itself is never drawn.
    */
   public static void drawSoftKeys(Graphics graphics, String left, String right) {
      if (left != null && left != "" && left != " ") {
         if (left.equalsIgnoreCase("Yes") || left.equalsIgnoreCase("Select")) {
            softKeys.drawFrame(graphics, 3, 3, 317);
         } else if (left.equalsIgnoreCase("Next")) {
            softKeys.drawFrame(graphics, 1, 3, 317);
         } else if (left.equalsIgnoreCase("IGM")) {
            softKeys.drawFrame(graphics, 2, 3, 317);
         }
      }

      if (right != null && right != "" && right != " ") {
         if (right.equalsIgnoreCase("No")) {
            softKeys.drawFrame(graphics, 4, 237, 317);
         } else if (right.equalsIgnoreCase("Back")) {
            softKeys.drawFrame(graphics, 0, 237, 317);
         } else if (right.equalsIgnoreCase("IGM")) {
            softKeys.drawFrame(graphics, 2, 237, 317);
         }
      }

   }

   /**
    * Draws the splash background and the white patch over the whole 240 by 320 screen.
    */
   private void drawBackground(Graphics graphics) {
      graphics.drawImage(this.menuBackground, 0, 0, 0);
      GameUtil.drawPatch(graphics, new int[]{0, 0, 240, 320}, this.whitePatch);
   }

   /**
    * Loads the four help bodies (strings 31 to 34) and strings 90 to 97 into modeTexts, then
    * resets to the top of page 0 of 3. Incrementing stepCounter makes this run once per visit.
    */
   private void loadHelpTexts() {
      this.modeTexts = new String[8];
      GameUtil.loadStringTable("/STR_ID.bin");
      this.modesHelp = GameUtil.getString(31);
      this.controlsHelp = GameUtil.getString(32);
      this.battingHelp = GameUtil.getString(33);
      this.bowlingHelp = GameUtil.getString(34);

      for(int index = 0; index < this.modeTexts.length; ++index) {
         this.modeTexts[index] = GameUtil.getString(index + 90);
      }

      this.scrollOffset = -10;
      menuIndex = 0;
      this.helpPage = 0;
      this.helpPageCount = 3;
      ImageLoader.load("/instruction.png");
      ++stepCounter;
      this.detailView = false;
   }

   /**
    * Reloads the page title and body (string 29), starts at the top, and increments stepCounter so
    * this runs once per visit.
    */
   private void loadRulesText() {
      GameUtil.loadStringTable("/STR_ID.bin");
      this.rosterItem = GameUtil.getString(18);
      GameUtil.getString(0);
      this.helpBody = GameUtil.getString(29);

      try {
         MBL_DEFAULT.instance.getAppProperty("MIDlet-Version");
      } catch (Exception ignored) {
      }

      this.scrollOffset = -10;
      ++stepCounter;
   }

   // Text markup: "\n\n" starts a blank line, "\h\h" draws the following line in the heading font
   private int drawWrappedText(Graphics graphics, String text, int x, int y, int width, int height, int scroll) {
      // A backslash followed by n adds a gap of one font line minus 8. A backslash followed by h
      // draws the next run in the white font as a heading. Other text runs to the next backslash
      // and is wrapped at 165 pixels in the small font, centred on x 120. Example: in
      // \hTitle\nBody, Title is a heading, then the gap, then Body in plain text.
      whiteFont.selectPage(1);
      smallFont.selectPage(0);
      // The clip top and the first line are fixed at y 100 whatever y is passed; only height and
      // scroll change placement.
      graphics.setClip(0, 100, 240, height);
      // A larger scroll starts the text higher, and the clip hides whatever lies above the box.
      this.textY = 100 - scroll;
      int newlineMarks = 0;
      int headingMarks = 0;
      int heading = 0;

      for(int index = 0; index < text.length(); ++index) {
         heading = 0;
         String line = "";
         if (text.charAt(index) == '\\') {
            ++newlineMarks;
            ++headingMarks;
         } else {
            if (text.charAt(index) == 'n') {
               ++newlineMarks;
            }

            if (text.charAt(index) == 'h') {
               ++headingMarks;
            }

            if (newlineMarks == 2) {
               newlineMarks = 0;
               headingMarks = 0;
               this.textY += whiteFont.getLineHeight() - 8;
            } else {
               if (headingMarks == 2) {
                  newlineMarks = 0;
                  headingMarks = 0;
                  heading = 1;
                  // Skips the h so the heading text begins after the marker.
                  ++index;
               }

               while(index < text.length() && text.charAt(index) != '\\') {
                  line = new StringBuffer().append(line).append(text.charAt(index)).toString();
                  ++index;
               }

               // Height is measured with the small font even for headings, and textY advances by
               // that height after each run.
               textLineHeight = smallFont.measureWrappedHeight(line, 165);
               if (heading != 0) {
                  whiteFont.drawWrappedText(graphics, line, 120, this.textY, 17, 165);
               } else {
                  smallFont.drawWrappedText(graphics, line, 120, this.textY, 17, 165);
               }

               this.textY += textLineHeight;
               // Steps back so the loop's increment lands on the backslash that ended the run,
               // letting it count toward the next marker.
               --index;
            }
         }
      }

      graphics.setClip(0, 0, 240, 320);
      // Returns the full text height whatever the scroll: with scroll -10, textY starts at 110,
      // and if it ends at 410 the result is 410 - 100 - 10 = 300.
      return this.textY - 100 + scroll;
   }

   /**
    * Draws one labelled row per save slot from STATS_START up to STATS_END - 2. The Best Bowling
    * row also reads the following slot for the part after the slash, which is why the loop stops
    * one slot short.
    */
   private void drawStats(Graphics graphics) {
      if (stepCounter != -1) {
         this.drawBackground(graphics);
         GameUtil.drawPatch(graphics, this.arrowSprites.getFrameRect(18), this.patchImage);
         this.menuSprites.drawFrame(graphics, 12, 0, 0);
         whiteFont.selectPage(0);
         whiteFont.drawText(graphics, this.scoresItem, 120, 25, 3);
         int offsetY = 0;
         String line = "";
         smallFont.selectPage(0);

         for(int slot = BaseConstants.STATS_START; slot < BaseConstants.STATS_END - 1; ++slot) {
            if (slot == BaseConstants.STATS_START) {
               line = new StringBuffer().append("100 Scored: ").append(this.statValues[slot]).append(" Times").toString();
            } else if (slot == BaseConstants.STATS_START + 1) {
               line = new StringBuffer().append("50 Scored: ").append(this.statValues[slot]).append(" Times").toString();
            } else if (slot == BaseConstants.STATS_START + 2) {
               line = new StringBuffer().append("Total Wickets Taken: ").append(this.statValues[slot]).toString();
            } else if (slot == BaseConstants.STATS_START + 3) {
               line = new StringBuffer().append("Fastest 50 in: ").append(this.statValues[slot]).append(" Balls").toString();
            } else if (slot == BaseConstants.STATS_START + 4) {
               line = new StringBuffer().append("Fastest 100 in: ").append(this.statValues[slot]).append(" Balls").toString();
            } else if (slot == BaseConstants.STATS_START + 5) {
               line = new StringBuffer().append("5 Wkts Taken: ").append(this.statValues[slot]).append(" Times").toString();
            } else if (slot == BaseConstants.STATS_START + 6) {
               line = new StringBuffer().append("Matches Won: ").append(this.statValues[slot]).toString();
            } else if (slot == BaseConstants.STATS_START + 7) {
               line = new StringBuffer().append("Matches Lost: ").append(this.statValues[slot]).toString();
            } else if (slot == BaseConstants.STATS_START + 8) {
               line = new StringBuffer().append("KO Tournaments Won: ").append(this.statValues[slot]).toString();
            } else if (slot == BaseConstants.STATS_START + 9) {
               line = new StringBuffer().append("World Cups Won: ").append(this.statValues[slot]).toString();
            } else if (slot == BaseConstants.STATS_START + 10) {
               line = new StringBuffer().append("Highest Runs: ").append(this.statValues[slot]).toString();
            } else if (slot == BaseConstants.STATS_START + 11) {
               line = new StringBuffer().append("Best Bowling: ").append(this.statValues[slot]).append("/").append(this.statValues[slot + 1]).toString();
            }

            smallFont.drawText(graphics, line, 50, offsetY + 66, 20);
            // Row spacing is a line plus an eighth of a line: with a 16-pixel line, rows start at
            // y 66 and are 18 pixels apart.
            offsetY += smallFont.getLineHeight() + (smallFont.getLineHeight() >> 3);
         }

         drawSoftKeys(graphics, "", rightSoftKey);
      }
   }

   /**
    * Does nothing when sound is off or the index is negative. Otherwise it stops the current
    * player, opens the file from the jar root, picks the MIME type from the extension and starts a
    * new player. A missing resource leaves no player, and any failure ends in stopSound.
    */
   public static void playSound(int index) {
      if (soundOn) {
         if (index < 0) {
            return;
         }

         stopSound();

         try {
            InputStream stream;
            if ((stream = "".getClass().getResourceAsStream(new StringBuffer().append("/").append(soundFiles[index]).toString())) != null) {
               String file = soundFiles[index];
               String type = null;
               if (file.endsWith("wav")) {
                  type = "audio/x-wav";
               } else if (file.endsWith("jts")) {
                  type = "audio/x-tone-seq";
               } else if (file.endsWith("mid")) {
                  type = "audio/midi";
               } else if (file.endsWith("amr")) {
                  type = "audio/amr";
               } else if (file.endsWith("qcp")) {
                  type = "audio/vnd.qcelp";
               } else {
                  System.out.println(new StringBuffer().append("Cannot guess content type from URL: ").append(file).toString());
               }

               currentPlayer = Manager.createPlayer(stream, type);
            }

            if (currentPlayer != null) {
               currentPlayer.start();
               // Records which sound was started last.
               playingIndex = index;
            }
         } catch (Exception e) {
            stopSound();
         }

      }
   }

   /**
    * State 0 is Player.CLOSED, so a closed player is not stopped again. The reference is cleared
    * in every case, so the next playSound starts fresh.
    */
   public static void stopSound() {
      if (currentPlayer != null && currentPlayer.getState() != 0) {
         try {
            currentPlayer.stop();
            currentPlayer.close();
            currentPlayer = null;
         } catch (Exception e) {
            currentPlayer = null;
         }
      }

      currentPlayer = null;
   }

   /**
    * Duration is in milliseconds; nothing happens while vibration is off.
    */
   public static void vibrate(int duration) {
      if (vibrateOn) {
         MBL_DEFAULT.display.vibrate(duration);
      }

   }

   /**
    * Runs when the canvas is hidden or its width is wrong. The paused flag makes repeated calls
    * act once; the active match screen for states 8, 10 or 11 is called, and any sound is stopped.
    */
   public final void hideNotify() {
      if (this.paused) {
         return;
      }

      this.paused = true;
      if (state == 8) {
         this.gameCanvas.stopMatch();
      } else if (state == 10) {
         this.currentScreen.startMatch();
      } else if (state == 11) {
         this.worldCupScreen.stopMatch();
      }

      stopSound();
   }

   /**
    * On the menu, stepCounter -1 makes the next frame reload the menu and replay its tune; in
    * state 10 the hosted screen's nextState is set to 18. Clearing paused lets the next hide act
    * again.
    */
   public final void showNotify() {
      if (state == 2) {
         stepCounter = -1;
      } else if (state == 10) {
         this.currentScreen.nextState = 18;
      }

      this.paused = false;
   }
}
