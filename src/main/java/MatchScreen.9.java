/*
 * Drives the in-match screens of a cricket game drawn on a 240x320 MIDP canvas: the pause menu
 * with its settings, bowler type, batsman hand, main-menu and exit sub-screens, a field-setting
 * picker, the match result view, a badge overlay and an achievement award screen. Each screen is
 * an update method paired with a paint method, and they share state. The field stage starts at -1,
 * so the update method builds its data on the first call and then increments stage, while the
 * paint method draws nothing until that has happened. In the pause menu, lastSpeedIndex selects an
 * open sub-screen, isLeftHanded marks the scorecard view and exitRequested the field picker.
 * currentBowlerState is the highlighted row, and every one of these lists reuses it. A screen is
 * left through restoreState or by setting nextState, and achievement totals are written to the
 * record store by persistAchievements.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen {

    // --- Game Data & Models ---
    private BallPaths2 ballTrail;
    private ImageLoader ballPosition;
    private Bowler ballAnimation;
    private PitchRenderer field;
    private Umpire crowd;

    /**
     * When true, the pause menu offers BATSMAN TYPE and BOWLER TYPE entries in place of SIMULATE
     * INNING and SCORECARD.
     */
    private boolean hasPendingIntro = false;
    /**
     * Checked by isOutsideView against the range 0..1564.
     */
    public static int viewX = 1;
    private String statusText;
    /**
     * -1 means the current screen has not been set up yet. Update methods do their setup while it
     * is -1 and then increment it, and paint methods return early until then.
     */
    private byte stage = -1;

    static boolean isFastMode;
    static boolean isBattingFirst;
    static boolean isTie;
    private static boolean isPaused;

    // --- Core Engines ---
    private MatchEngine matchEngine;
    private SpriteSheet spriteSheet;
    private Image backgroundImage;

    private Player2 batsmanPose;
    private Player2 bowlerPose;
    private Player2 fieldSetting;
    private Player2[] fieldersA;
    private Player2[] fieldersB;

    public static int primaryValue;
    public static int secondaryValue;
    public static Image background;
    private static Image backgroundImage2;
    public static SpriteSheet menuSprites;

    /**
     * The applied field setting. The picker opens on this row, and the confirmed picker row is
     * copied back into it.
     */
    private int currentFieldIndex = 0;
    /**
     * Per-achievement totals. Index 0 counts centuries, 1 fifties and 5 five-wicket hauls, while
     * entries 6 and 7 get one added when saved, depending on isBattingFirst and isTie.
     */
    private short[] achievementCounts;
    private boolean isFirstInnings = true;
    /**
     * Screen requested when leaving this one. It is set to 16 after a simulated inning and to
     * previousState2 when the achievement screen closes.
     */
    public int nextState = -1;
    /**
     * Screen the pause menu was opened over. It is used to repaint the backdrop and to choose the
     * menu contents and allowed actions, with 4 being the special case.
     */
    private int previousState = -1;
    private int previousState2 = -1;

    private Image groundImage;
    private byte frameCounter;
    private int ballSpeed;
    private SpriteSheet achievementSprites;

    // Aiming values
    private int aimMinOffset = -5;
    private int aimMaxOffset = 5;
    private int aimStep = 2;

    private boolean isLeftHand;
    private boolean isWaitingForInput;
    private boolean isNewOver;
    private boolean hasFifty;
    private boolean hasCentury;
    private boolean hasExtra;
    private boolean hasFiveWickets;

    // Pause menu entries and sub-menu option lists
    private static String[] commentaryLines;
    private static String[] settingsOptions;
    private static String[] bowlerTypes;
    private static String[] batsmanHands;

    /**
     * Highlighted row shared by every list in the pause menu and by the field picker. It is reset
     * to 0 when a sub-list opens.
     */
    private byte currentBowlerState;
    /**
     * True while the scorecard opened from the pause menu is showing.
     */
    private boolean isLeftHanded;
    /**
     * True while the field-setting picker is open.
     */
    private boolean exitRequested;
    /**
     * Whether the field picker may be changed, which is true only when previousState lies in 4..7.
     */
    private boolean exitConfirmed;
    /**
     * Set when an inning is simulated, and cleared each time the pause menu initialises.
     */
    private boolean isDeadBall;

    /**
     * Open pause sub-screen: 0 settings, 1 bowler type, 2 batsman hand, 3 main-menu confirmation,
     * 4 exit confirmation, and -1 for none.
     */
    private int lastSpeedIndex;


    private String resultText;
    /**
     * Badges in paintBadges are drawn only while this is below 25.
     */
    private byte achievementTimer;
    private String achievementText;
    private Image achievementImage;

    /**
     * Handles one frame of pause-menu input. It returns false only when the player confirms going
     * back to the main menu, and every other path returns true. The first call builds the option
     * lists. After that, input goes first to an open sub-screen, then to the scorecard, then to
     * the field picker, and otherwise to the top-level list.
     */
    private boolean handleMenuInput() {
        if (stage == -1) {
            // While the field picker is open, initialisation keeps the existing lists and only
            // resets the flags below.
            if (!exitRequested) {
                settingsOptions = new String[]{"SOUND", "VIBRATION"};
                bowlerTypes = new String[]{"FAST", "OFF SPIN", "LEG SPIN"};
                batsmanHands = new String[]{"LEFT HAND", "RIGHT HAND"};

                // Menu contents depend on hasPendingIntro and on the innings, and the second
                // innings adds CHANGE BOWLING SIDE.
                if (hasPendingIntro) {
                    if (isFirstInnings) {
                        commentaryLines = new String[]{"RESUME", "BATSMAN TYPE", "BOWLER TYPE", "SETTINGS", "MAIN MENU", "EXIT"};
                    } else {
                        commentaryLines = new String[]{"RESUME", "BATSMAN TYPE", "BOWLER TYPE", "CHANGE BOWLING SIDE", "SETTINGS", "MAIN MENU", "EXIT"};
                    }
                } else {
                    if (isFirstInnings) {
                        commentaryLines = new String[]{"RESUME", "SIMULATE INNING", "SCORECARD", "SETTINGS", "MAIN MENU", "EXIT"};
                    } else {
                        commentaryLines = new String[]{"RESUME", "SIMULATE INNING", "CHANGE BOWLING SIDE", "SCORECARD", "SETTINGS", "MAIN MENU", "EXIT"};
                    }
                }

                // Unless the menu was opened over screen 4, the short four-entry list replaces
                // whichever list was chosen above.
                if (previousState != 4) {
                    commentaryLines = new String[]{"RESUME", "SETTINGS", "MAIN MENU", "EXIT"};
                }
            }

            // Every opening of the menu starts on the first row with no scorecard showing.
            currentBowlerState = 0;
            isLeftHanded = false;
            isDeadBall = false;
            stage++;
        }

        if (lastSpeedIndex != -1) {
            switch (lastSpeedIndex) {
                case 0:
                    // SOUND/VIBRATION SETTINGS
                    if (WorldCupCanvas.isPressed(4) || WorldCupCanvas.isPressed(16384)) {
                        // Moving up wraps without going negative, because length-1 is added before
                        // the modulo. With 2 options, row 0 becomes (0+2-1)%2 = 1.
                        currentBowlerState = (byte) ((currentBowlerState + settingsOptions.length - 1) % settingsOptions.length);
                    } else if (WorldCupCanvas.isPressed(8) || WorldCupCanvas.isPressed(131072)) {
                        currentBowlerState = (byte) ((currentBowlerState + 1) % settingsOptions.length);
                    } else if ((WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))) {
                        // Row 0 toggles sound and row 1 toggles vibration. Turning sound on plays
                        // sound 2 and turning vibration on vibrates for 200, both as immediate
                        // feedback.
                        if (currentBowlerState == 0) {
                            WorldCupCanvas.soundOn = !WorldCupCanvas.soundOn;
                            if (WorldCupCanvas.soundOn) {
                                WorldCupCanvas.playSound(2);
                            } else {
                                WorldCupCanvas.stopSound();
                            }
                        } else {
                            WorldCupCanvas.vibrateOn = !WorldCupCanvas.vibrateOn;
                            if (WorldCupCanvas.vibrateOn) {
                                WorldCupCanvas.vibrate(200);
                            }
                        }
                    } else if (WorldCupCanvas.isPressed(64)) {
                        // This key closes the sub-screen without changing anything, and the next
                        // frame shows the top-level list again.
                        lastSpeedIndex = -1;
                    }
                    break;

                case 1:
                    // BOWLER TYPE SELECTION
                    if (WorldCupCanvas.isPressed(4) || WorldCupCanvas.isPressed(16384)) {
                        currentBowlerState = (byte) ((currentBowlerState + bowlerTypes.length - 1) % bowlerTypes.length);
                    } else if (WorldCupCanvas.isPressed(8) || WorldCupCanvas.isPressed(131072)) {
                        currentBowlerState = (byte) ((currentBowlerState + 1) % bowlerTypes.length);
                    } else if ((WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))) {
                        // Confirming closes the list, marks the choice as manual and sets exactly
                        // one of the three type flags from the highlighted row: 0 fast, 1 off
                        // spin, 2 leg spin.
                        lastSpeedIndex = -1;
                        batsmanPose.manualSelection = true;

                        switch (currentBowlerState) {
                            case 0:
                                batsmanPose.isFast = true;
                                batsmanPose.isOffSpin = false;
                                batsmanPose.isLegSpin = false;
                                break;
                            case 1:
                                batsmanPose.isOffSpin = true;
                                batsmanPose.isFast = false;
                                batsmanPose.isLegSpin = false;
                                break;
                            case 2:
                                batsmanPose.isLegSpin = true;
                                batsmanPose.isFast = false;
                                batsmanPose.isOffSpin = false;
                                break;
                        }

                        updateBatsmanPose();

                        // Aim range depends on the chosen bowler type
                        if (batsmanPose.manualSelection) {
                            if (batsmanPose.isOffSpin) {
                                aimStep = 4;
                                aimMinOffset = -2;
                                aimMaxOffset = 5;
                            } else if (batsmanPose.isLegSpin) {
                                System.out.println("robin2");
                                aimStep = 3;
                                aimMinOffset = -5;
                                aimMaxOffset = 2;
                            } else {
                                System.out.println("robin3");
                                aimStep = 2;
                                aimMinOffset = -3;
                                aimMaxOffset = 3;
                            }
                        } else {
                            if (batsmanPose.isOffSpin) {
                                System.out.println("robin4");
                                aimStep = 3;
                                aimMinOffset = -5;
                                aimMaxOffset = 2;
                            } else if (batsmanPose.isLegSpin) {
                                System.out.println("robin5");
                                aimStep = 4;
                                aimMinOffset = -2;
                                aimMaxOffset = 5;
                            } else {
                                System.out.println("robin6");
                                aimStep = 2;
                                aimMinOffset = -3;
                                aimMaxOffset = 3;
                            }
                        }

                        // Spinners get bowling style 1 and fast bowlers style 0.
                        if (batsmanPose.isSpinner()) {
                            ballAnimation.setBowlingStyle(1);
                        } else {
                            ballAnimation.setBowlingStyle(0);
                        }

                        if (batsmanPose.manualSelection) {
                            ballAnimation.setDeliveryMode(0);
                        } else {
                            ballAnimation.setDeliveryMode(1);
                        }

                        // The bowler animation is rewound to frame 0 and reset so the new style
                        // takes effect from the start of a run-up.
                        ballAnimation.setFrame(0);
                        ballAnimation.reset();
                    } else if (WorldCupCanvas.isPressed(64)) {
                        lastSpeedIndex = -1;
                    }
                    break;

                case 2:
                    // HAND TYPE SELECTION
                    if (WorldCupCanvas.isPressed(4) || WorldCupCanvas.isPressed(16384)) {
                        currentBowlerState = (byte) ((currentBowlerState + batsmanHands.length - 1) % batsmanHands.length);
                    } else if (WorldCupCanvas.isPressed(8) || WorldCupCanvas.isPressed(131072)) {
                        currentBowlerState = (byte) ((currentBowlerState + 1) % batsmanHands.length);
                    } else if ((WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))) {
                        lastSpeedIndex = -1;

                        // Row 0 (LEFT HAND) clears bowlerPose.isRightHanded and sets handedness 1,
                        // and row 1 does the reverse. drawFieldPlacement mirrors its markers from
                        // this flag.
                        if (currentBowlerState == 0) {
                            bowlerPose.isRightHanded = false;
                            ballPosition.setHandedness((byte) 1);
                            updateBatsmanPose();
                        } else {
                            bowlerPose.isRightHanded = true;
                            ballPosition.setHandedness((byte) 0);
                            updateBatsmanPose();
                        }
                    } else if (WorldCupCanvas.isPressed(64)) {
                        lastSpeedIndex = -1;
                    }
                    break;

                case 3:
                    // BACK TO MAIN MENU CONFIRMATION
                    if (WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
                        GameCanvas.step = -1;
                        return false;
                    } else if (WorldCupCanvas.isPressed(64)) {
                        lastSpeedIndex = -1;
                    } else {
                        return true;
                    }
                    break;

                case 4:
                    // EXIT CONFIRMATION
                    if (WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
                        // Confirming exit ends the application through destroyApp(true).
                        MBL_DEFAULT.instance.destroyApp(true);
                    } else if (WorldCupCanvas.isPressed(64)) {
                        lastSpeedIndex = -1;
                    }
                    break;

                default:
                    break;
            }
            // An open sub-screen consumes the whole frame, so the top-level list never sees the
            // same key press.
            return true;
        }

        // While the scorecard is open, input belongs to the match engine. Once isScorecardOpen
        // reports false, the flag is cleared and the list returns on the next frame.
        if (isLeftHanded) {
            if (matchEngine.isScorecardOpen()) {
                return true;
            }
            isLeftHanded = false;
            return true;
        }

        // In the field picker these keys cycle through 12 layouts, or 4 when isLeftHand is set.
        // Moving up from row 0 gives (0+12-1)%12 = 11. Confirming has an effect only when
        // exitConfirmed is true: it copies the row into currentFieldIndex, leaves the menu and
        // applies the setting.
        if (exitRequested) {
            if (WorldCupCanvas.isPressed(64)) {
                restoreState();
                exitRequested = false;
            } else if (WorldCupCanvas.isPressed(1) || WorldCupCanvas.isPressed(32768)) {
                if (isLeftHand) {
                    currentBowlerState = (byte) ((currentBowlerState + 4 - 1) % 4);
                } else {
                    currentBowlerState = (byte) ((currentBowlerState + 12 - 1) % 12);
                }
            } else if (WorldCupCanvas.isPressed(2) || WorldCupCanvas.isPressed(65536)) {
                if (isLeftHand) {
                    currentBowlerState = (byte) ((currentBowlerState + 1) % 4);
                } else {
                    currentBowlerState = (byte) ((currentBowlerState + 1) % 12);
                }
            } else if ((WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))) {
                if (exitConfirmed) {
                    currentFieldIndex = currentBowlerState;
                    restoreState();
                    applyFieldSetting();
                    exitRequested = false;
                    currentBowlerState = 0;
                }
            }
            return true;
        }

        // Top-level list navigation wraps the same way as the sub-lists.
        if (WorldCupCanvas.isPressed(4) || WorldCupCanvas.isPressed(16384)) {
            currentBowlerState = (byte) ((currentBowlerState + commentaryLines.length - 1) % commentaryLines.length);
        } else if (WorldCupCanvas.isPressed(8) || WorldCupCanvas.isPressed(131072)) {
            currentBowlerState = (byte) ((currentBowlerState + 1) % commentaryLines.length);
        } else if ((WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))) {
            // Entries are dispatched by their label text, so each action works in every list
            // variant whatever its position.
            if (commentaryLines[currentBowlerState] == "RESUME") {
                restoreState();
            } else if (commentaryLines[currentBowlerState] == "SIMULATE INNING") {
                // The state the menu was opened over is kept in ballSpeed before the engine
                // simulates the inning. nextState 16 then takes over, and stage returns to -1 so
                // the menu rebuilds on its next opening.
                ballSpeed = previousState;
                isDeadBall = true;
                matchEngine.simulateInning();
                nextState = 16;
                stage = -1;
            } else if (commentaryLines[currentBowlerState] == "CHANGE BOWLING SIDE") {
                restoreState();
                // The side is switched only when the menu was opened over screen 4, although the
                // menu closes in every case.
                if (previousState == 4) {
                    ballAnimation.switchBowlingSide();
                }
            } else if (commentaryLines[currentBowlerState] == "SCORECARD") {
                matchEngine.openScorecard();
                isLeftHanded = true;
            } else if (commentaryLines[currentBowlerState] == "Field Settings") {
                // The picker opens on the applied setting. It becomes editable only for
                // previousState 4..7, so 5 gives true and 8 gives false.
                currentBowlerState = (byte) currentFieldIndex;
                exitConfirmed = !(previousState < 4 || previousState >= 8);
                exitRequested = true;
            } else if (commentaryLines[currentBowlerState] == "MAIN MENU") {
                // MAIN MENU and EXIT open confirmation screens that keep the highlight, since
                // those screens draw no list.
                lastSpeedIndex = 3;
            } else if (commentaryLines[currentBowlerState] == "SETTINGS") {
                // The list sub-screens start on their first row.
                currentBowlerState = 0;
                lastSpeedIndex = 0;
            } else if (commentaryLines[currentBowlerState] == "BOWLER TYPE") {
                currentBowlerState = 0;
                lastSpeedIndex = 1;
            } else if (commentaryLines[currentBowlerState] == "BATSMAN TYPE") {
                currentBowlerState = 0;
                lastSpeedIndex = 2;
            } else if (commentaryLines[currentBowlerState] == "EXIT") {
                lastSpeedIndex = 4;
            }
        } else if (WorldCupCanvas.isPressed(64)) {
            // The close key on the top-level list resumes play.
            restoreState();
        }

        return true;
    }

    /**
     * Draws whichever screen handleMenuInput left active, in the same priority: sub-screen,
     * scorecard, field picker, then the top-level list. Each one first repaints the backdrop of
     * previousState and covers the whole 240x320 area with the backgroundImage2 panel.
     */
    private void paintMenu(Graphics graphics) {
        if (stage == -1) {
            return;
        }


        if (lastSpeedIndex != -1) {
            switch (lastSpeedIndex) {
                case 0:
                    // SOUND/VIBRATION SETTINGS
                    drawBackdrop(graphics, previousState);
                    GameUtil.fillPanel(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);

                    // The ON/OFF labels go into a copy so settingsOptions keeps its base entries,
                    // which the input code uses for its length.
                    String[] labels = new String[settingsOptions.length];
                    System.arraycopy(settingsOptions, 0, labels, 0, settingsOptions.length);

                    if (WorldCupCanvas.soundOn) {
                        labels[0] = "SOUND ON";
                    } else {
                        labels[0] = "SOUND OFF";
                    }

                    if (WorldCupCanvas.vibrateOn) {
                        labels[1] = "VIBRATION ON";
                    } else {
                        labels[1] = "VIBRATION OFF";
                    }

                    drawMenuList(graphics, labels, currentBowlerState, menuSprites);
                    WorldCupCanvas.drawSoftKeys(graphics, "Select", "Back");
                    return;

                case 1:
                    // BOWLER TYPE SELECTION
                    drawBackdrop(graphics, previousState);
                    GameUtil.fillPanel(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);
                    drawMenuList(graphics, bowlerTypes, currentBowlerState, menuSprites);
                    WorldCupCanvas.drawSoftKeys(graphics, "Select", "Back");
                    return;

                case 2:
                    // HAND TYPE SELECTION
                    drawBackdrop(graphics, previousState);
                    GameUtil.fillPanel(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);
                    drawMenuList(graphics, batsmanHands, currentBowlerState, menuSprites);
                    WorldCupCanvas.drawSoftKeys(graphics, "Select", "Back");
                    return;

                case 3:
                    // BACK TO MAIN MENU CONFIRMATION
                    drawBackdrop(graphics, previousState);
                    GameUtil.fillPanel(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);
                    // An 80-pixel band from y 120 is centred on y 160, where the question text is
                    // drawn.
                    GameUtil.fillPanel(graphics, new int[]{0, 120, 240, 80}, background);

                    WorldCupCanvas.smallFont.selectPage(0);
                    WorldCupCanvas.whiteFont.drawText(graphics, "Your progress will be lost.Are you sure?", 120, 160, 3, 225);
                    WorldCupCanvas.drawSoftKeys(graphics, "Select", "Back");
                    return;

                case 4:
                    // EXIT CONFIRMATION
                    drawBackdrop(graphics, previousState);
                    GameUtil.fillPanel(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);
                    GameUtil.fillPanel(graphics, new int[]{0, 120, 240, 80}, background);

                    WorldCupCanvas.smallFont.selectPage(0);
                    WorldCupCanvas.smallFont.drawText(graphics, "Are you sure You want to Exit ?", 120, 160, 3, 225);
                    WorldCupCanvas.drawSoftKeys(graphics, "Select", "Back");
                    return;

                default:
                    return;
            }
        }

        if (isLeftHanded) {
            drawBackdrop(graphics, previousState);
            GameUtil.fillPanel(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);
            matchEngine.paintScorecard(graphics);
            WorldCupCanvas.drawSoftKeys(graphics, "", "Back");
            return;
        }

        if (exitRequested) {
            drawBackdrop(graphics, previousState);
            GameUtil.fillPanel(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);

            if (exitConfirmed) {
                // The editable picker centres both the ground centre sprite and the
                // field-placement area on the bounds of sprite frame 58.
                int[] rect = spriteSheet.getFrameBounds(58);
                GameUtil.fillPanel(graphics, rect, background);

                // Draw ground frame
                spriteSheet.drawFrame(graphics, 58, 0, 0);

                // Draw ground centre
                spriteSheet.drawFrame(graphics, 59, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));

                // Draw field placement
                drawFieldPlacement(graphics,
                        rect[0] + (rect[2] >> 1) - (groundImage.getWidth() >> 1),
                        rect[1] + (rect[3] >> 1) - (groundImage.getHeight() >> 1),
                        groundImage.getWidth(),
                        groundImage.getHeight(),
                        currentBowlerState);

                WorldCupCanvas.drawSoftKeys(graphics, "Select", "Back");

                WorldCupCanvas.smallFont.selectPage(0);
                // The label splits the row into a layout name and a variant: row 6 shows
                // fieldNames[1] followed by " 3".
                WorldCupCanvas.smallFont.drawText(graphics, FieldTables.fieldNames[currentBowlerState / 4] + " " + (currentBowlerState % 4 + 1), 120, 100, 3);

                // Sprite frames 16 and 15 are drawn on either side of the label at x 60 and x 180.
                menuSprites.drawFrame(graphics, 16, 60, 100);
                menuSprites.drawFrame(graphics, 15, 180, 100);
            } else {
                WorldCupCanvas.smallFont.selectPage(0);

                // This blink test shows the text in 3 of every 5 values of frameCounter.
                if (frameCounter % 5 < 3) {
                    WorldCupCanvas.smallFont.drawText(graphics, "Change Field Setting Before Bowler Runs", 120, 20, 33);
                }

                WorldCupCanvas.drawSoftKeys(graphics, "", "Back");
            }

            return;
        }

        // MAIN MENU OPTIONS
        drawBackdrop(graphics, previousState);
        GameUtil.fillPanel(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);

        drawMenuList(graphics, commentaryLines, currentBowlerState, menuSprites);
        WorldCupCanvas.drawSoftKeys(graphics, "Select", "Back");
    }

    /**
     * Renders a menu list centered vertically on the screen
     */
    private static void drawMenuList(Graphics graphics, String[] options, int selectedIndex, SpriteSheet sprites) {
        // Each row is the font line height plus 20, and the block is centred on y 160. With line
        // height 12 and 4 options, itemHeight is 32 and startY is 160-(128>>1) = 96, giving rows
        // at 96, 128, 160 and 192. Multiplication binds before the shift.
        int itemHeight = 20 + WorldCupCanvas.whiteFont.getLineHeight();
        int startY = 160 - (itemHeight * options.length >> 1); // Calculate center offset

        for (int i = 0; i < options.length; i++) {
            // The selected row uses font page 1 over sprite frame 2, and the other rows use page 0
            // over frame 1.
            if (i == selectedIndex) {
                WorldCupCanvas.whiteFont.selectPage(1);
                sprites.drawFrame(graphics, 2, 120, startY);
            } else {
                WorldCupCanvas.whiteFont.selectPage(0);
                sprites.drawFrame(graphics, 1, 120, startY);
            }

            WorldCupCanvas.whiteFont.drawText(graphics, options[i], 120, startY, 3);
            startY += itemHeight; // Increment Y for next item
        }
    }

    /**
     * Draws the fielder markers of a field setting, scaled to the given area
     */
    private void drawFieldPlacement(Graphics graphics, int startX, int startY, int fieldWidth, int fieldHeight, int fieldConfigIndex) {
        int effectiveX;

        graphics.setColor(16773120); // Set marker color
        // The area shrinks by 2 before the table positions are scaled into it.
        fieldWidth -= 2;
        fieldHeight -= 2;

        // The layout is picked by index/4 and index%4, the same split the picker label uses. Its
        // entries are 1-based fielder ids, hence the -1.
        for (int i = 0; i < FieldTables.fieldLayouts[fieldConfigIndex / 4][fieldConfigIndex % 4].length; i++) {
            int fielderId = FieldTables.fieldLayouts[fieldConfigIndex / 4][fieldConfigIndex % 4][i] - 1;
            int translatedX = 0;
            int translatedY = 0;

            // Table positions are on a 0..200 scale
            int tableX = FieldTables.fielderX[fielderId] * fieldWidth / 200;
            int tableY = FieldTables.fielderY[fielderId] * fieldHeight / 200;

            // Mirror X for a left-handed batsman
            if (bowlerPose != null && !bowlerPose.isRightHanded) {
                effectiveX = startX + (fieldWidth - tableX);
            } else {
                effectiveX = startX + tableX;
            }

            // Draw a 4x4 marker
            graphics.fillRect(effectiveX - 2, startY + tableY - 2, 4, 4);
        }
    }

    /**
     * Loads the stored record strings, writes each achievement count as decimal text at
     * achievementSlot+i and saves them back. Slot 6 gets one extra when batting first, and slot 7
     * gets one extra when batting second without a tie, so the finished match is counted without
     * changing achievementCounts itself. The loaded array must hold at least achievementSlot plus
     * the number of counts.
     */
    private void persistAchievements() {
        String[] records = GameRecords.load(GameRecords.recordKey);

        for (int i = 0; i < achievementCounts.length; i++) {
            if (i == 6 && isBattingFirst) {
                records[BaseConstants.achievementSlot + i] = "" + (achievementCounts[i] + 1);
            } else if (i == 7 && !isBattingFirst && !isTie) {
                records[BaseConstants.achievementSlot + i] = "" + (achievementCounts[i] + 1);
            } else {
                records[BaseConstants.achievementSlot + i] = "" + achievementCounts[i];
            }
        }

        GameRecords.save(GameRecords.recordKey, records);
    }

    /**
     * Repaints the match scene, which is scoreboard, pitch, models, batsman and ball trail, and
     * then the result bar and a blinking status line.
     */
    private void paintMatch(Graphics graphics) {
        if (stage == -1) {
            return;
        }

        drawScoreboard(graphics);

        // Draw entity models
        field.drawPitch(graphics);
        ballPosition.draw(graphics);
        ballAnimation.draw(graphics);
        crowd.draw(graphics);

        drawBatsmanImage(graphics);
        drawBallTrail(graphics);

        // Draw match result bar
        GameUtil.fillPanel(graphics, new int[]{0, 150, 240, 20}, background);

        WorldCupCanvas.whiteFont.selectPage(1);

        // A tie replaces resultText with "Match Tie". Otherwise the resultText set before this
        // screen is drawn.
        if (isTie) {
            resultText = "Match Tie";
            WorldCupCanvas.whiteFont.drawText(graphics, resultText, 120, 160, 3);
        }

        if (!isTie) {
            WorldCupCanvas.whiteFont.drawText(graphics, resultText, 120, 160, 3);
        }

        // Blinking bottom instruction text
        if (frameCounter % 5 < 3) {
            // The backing panel is the text width plus 5 pixels on each side and one line tall,
            // sitting on the bottom edge at y 320.
            GameUtil.fillPanel(graphics, new int[]{
                    120 - WorldCupCanvas.smallFont.getTextWidth(statusText) / 2 - 5,
                    320 - WorldCupCanvas.smallFont.getLineHeight(),
                    WorldCupCanvas.smallFont.getTextWidth(statusText) + 10,
                    WorldCupCanvas.smallFont.getLineHeight()
            }, background);

            WorldCupCanvas.smallFont.drawText(graphics, statusText, 120, 320, 33);
        }
    }

    /**
     * Draws the batting HUD and then, while achievementTimer is below 25, badge frame 4 when
     * isWaitingForInput and badge frame 3 when isNewOver. Each badge sits over backgroundImage
     * centred on the midpoint of that frame's bounds.
     */
    private void paintBadges(Graphics graphics) {
        if (stage == -1) {
            return;
        }

        drawBattingHud(graphics);

        if (achievementTimer < 25) {
            int[] rect;
            int midX;
            int midY;

            if (isWaitingForInput) {
                rect = achievementSprites.getFrameBounds(4);
                midX = rect[0] + (rect[2] >> 1);
                midY = rect[1] + (rect[3] >> 1);

                graphics.drawImage(backgroundImage, midX, midY, 3);
                achievementSprites.drawFrame(graphics, 4, 0, 0);
            }

            if (isNewOver) {
                rect = achievementSprites.getFrameBounds(3);
                midX = rect[0] + (rect[2] >> 1);
                midY = rect[1] + (rect[3] >> 1);

                graphics.drawImage(backgroundImage, midX, midY, 3);
                achievementSprites.drawFrame(graphics, 3, 0, 0);
            }
        }
    }

    /**
     * Returns true when viewX or viewY leaves the inclusive box 0..1564 by 0..816. For example,
     * viewX 1565 gives true.
     */
    private boolean isOutsideView() {
        if ((MatchScreen.viewX >= 0 && MatchScreen.viewX <= 1564) && (MatchScreen.viewY >= 0 && MatchScreen.viewY <= 816)) {
            return false;
        }

        return true;
    }

    /**
     * Dropping both references stops paintAchievement from drawing and releases the shield image.
     */
    private void clearAchievement() {
        achievementImage = null;
        achievementText = null;
    }

    /**
     * Builds the award on the first call, checking fifty first, then century, then five wickets.
     * The fifty and century counts are raised after the message is built, so the message shows the
     * new total: a stored count of 2 produces text with 3. With hasExtra the message names the
     * fastest fifty or century instead of a count. The five-wicket text shows the stored count
     * unchanged. With nothing to show, the screen returns to previousState2 at once.
     */
    private void updateAchievement() {
        if (stage == -1 || achievementText == null) {
            System.out.println("Coming loadStateAchievement");
            System.out.println("Came loadStateAchievement");

            achievementImage = ImageLoader.load("/shield.png");
            achievementText = null;

            int parsed;

            if (hasFifty) {
                parsed = Integer.parseInt("" + achievementCounts[1]);

                if (hasExtra) {
                    achievementText = "You have Scored Fastest Fifty";
                } else {
                    achievementText = "You have Scored " + (parsed + 1) + "Fifty";
                }

                achievementCounts[1] += 1;
            } else if (hasCentury) {
                parsed = Integer.parseInt("" + achievementCounts[0]);

                if (hasExtra) {
                    achievementText = "You have Scored Fastest Century";
                } else {
                    achievementText = "You have Scored " + (parsed + 1) + "Century";
                }

                achievementCounts[0] += 1;
            } else if (hasFiveWickets) {
                parsed = Integer.parseInt("" + achievementCounts[5]);
                achievementText = parsed + " Times you have taken 5 Wicket";
            }

            // Setup is finished, so paintAchievement may now draw.
            stage += 1;

            // Nothing to show: return to the previous state
            if (achievementText == null) {
                clearAchievement();
                stage = -1;
                nextState = previousState2;
            }
        }

        // These keys close the award and return to previousState2. The check also runs in the
        // frame the award was built.
        if (WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
            clearAchievement();
            stage = -1;
            nextState = previousState2;
        }
    }

    /**
     * Repaints the match scene and then the award. A century uses sprite frame 16 and a fifty
     * frame 15. Five wickets uses the frame-15 panel with "5 Wickets" text and the "Well Bowled"
     * caption, while the other awards get "Well Played".
     */
    private void paintAchievement(Graphics graphics) {
        System.out.println("paintStateAchievement bLoadingStep:" + stage);

        if (stage == -1 || achievementText == null) {
            return;
        }

        drawScoreboard(graphics);

        field.drawPitch(graphics);
        ballPosition.draw(graphics);
        ballAnimation.draw(graphics);
        crowd.draw(graphics);

        drawBatsmanImage(graphics);
        drawBallTrail(graphics);

        WorldCupCanvas.whiteFont.selectPage(1);

        if (hasCentury) {
            GameUtil.fillPanel(graphics, achievementSprites.getFrameBounds(16), background);
        } else if (hasFifty) {
            GameUtil.fillPanel(graphics, achievementSprites.getFrameBounds(15), background);
        } else if (hasFiveWickets) {
            GameUtil.fillPanel(graphics, achievementSprites.getFrameBounds(15), background);
        }

        if (hasCentury) {
            achievementSprites.drawFrame(graphics, 16, 0, 0);
        } else if (hasFifty) {
            achievementSprites.drawFrame(graphics, 15, 0, 0);
        } else if (hasFiveWickets) {
            WorldCupCanvas.smallFont.drawText(graphics, "5 Wickets", 120, 130, 33);
        }

        if (hasFiveWickets) {
            WorldCupCanvas.smallFont.drawText(graphics, "Well Bowled", 120, 145, 33);
        } else {
            WorldCupCanvas.smallFont.drawText(graphics, "Well Played", 120, 145, 33);
        }

        // The 120x60 panel from (60,200) has its centre at (120,230), where the shield image is
        // drawn centred.
        GameUtil.fillPanel(graphics, new int[]{60, 200, 120, 60}, background);
        graphics.drawImage(achievementImage, 120, 230, 3);

        Object unused = null;
        String pressText = "Press 5 To Continue";

        // The prompt blinks in 3 of every 5 frameCounter values on a panel padded 5 pixels on each
        // side at the bottom edge.
        if (frameCounter % 5 < 3) {
            GameUtil.fillPanel(graphics, new int[]{
                    120 - WorldCupCanvas.smallFont.getTextWidth(pressText) / 2 - 5,
                    320 - WorldCupCanvas.smallFont.getLineHeight(),
                    WorldCupCanvas.smallFont.getTextWidth(pressText) + 10,
                    WorldCupCanvas.smallFont.getLineHeight()
            }, background);

            WorldCupCanvas.smallFont.drawText(graphics, pressText, 120, 320, 33);
        }
    }
}
