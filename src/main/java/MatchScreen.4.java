/*
 * Draws every screen of a cricket match on a 240x320 canvas and picks where the next delivery
 * lands. paint() shows only the loading screen until the static initialized flag is set. After
 * that it dispatches on nextState to one painter per screen and adds the soft-key bar on most of
 * them. The painters share one set of state: stage (-1 blanks several screens), frameCounter
 * (blinking text), hasPendingIntro (hides backdrop, crowd and cards) and isFirstInnings (batting
 * or bowling wording and sprites). chooseDeliveryTarget() fills pitchX/pitchY from a weighted 4x4
 * grid and advances stage, and paintFieldView()/drawAim() later draw from those values.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen {
    private MatchState ball;
    private ImageLoader ballPosition;
    private Bowler ballAnimation;
    private PitchRenderer field;
    private Umpire crowd;
    /**
     * When true, the painters skip the field backdrop, the crowd, the FIELD button, the player
     * cards, the ball log and the No Ball banner.
     */
    private boolean hasPendingIntro = false;
    public static int currentMode = 1;
    private String statusText;
    /**
     * -1 makes paintIntro, paintPlayerCard and drawAim return at once; chooseDeliveryTarget
     * increments it after choosing a target.
     */
    private byte stage = -1;
    /**
     * Until this is true, paint() only clears the screen and draws the loading screen, whatever
     * nextState holds.
     */
    private static boolean initialized;
    static boolean isAnimating;
    static boolean needsRedraw;
    static boolean isSelected;
    private static boolean isSoundOn;
    private MatchEngine matchEngine;
    private SpriteSheet spriteSheet;
    private SpriteSheet crowd2;
    private SpriteSheet batsmanSprite;
    private Image batsmanImage;
    private Image backgroundImage;
    private Image batsmanUiImage;
    private Player2 bowlerPose;
    private Player2 batsmanPose;
    private Player2 fieldSetting;
    private Player2[] fieldersA;
    private Player2[] fieldersB;
    private Batsman[] batsmen;
    private CameraTarget cameraTarget;
    private Delivery ballMarker;
    private Runner[] runnerSprites;
    public static int animTick;
    public static int ballCounter;
    private Image shotIconA;
    private Image shotIconB;
    private int ballX;
    private int ballY;
    private int ballZ;
    private int ballDepth;
    private static Image loadingImage;
    public static Image background;
    private boolean isFirstInnings = true;
    /**
     * Selects the painter in paint(), and also decides whether the soft keys and FIELD button are
     * drawn.
     */
    public int nextState = -1;
    /**
     * Drives blinking: every "% 5 < 3" test shows text on three of each five counter values. On
     * the team sheet, names are revealed only on even values.
     */
    private byte frameCounter;
    private SpriteSheet ballSprite2;
    /**
     * Picks the intro page: 1 is the team sheets, 2 is the conditions and tips page, and any other
     * value draws only the title background.
     */
    private int scoreRuns = 0;
    /**
     * Used in paintIntro as the vertical gap between team-sheet rows.
     */
    private int oversBowled;
    private String currentTip;
    /**
     * Number of team-sheet names shown so far; paintIntro raises it until it reaches
     * fieldersA.length.
     */
    private int loadIndex = 0;
    /**
     * Holds one String per ball; drawBallLog casts each element to String.
     */
    private Vector ballLog;
    /**
     * With accuracyMeter, this is the screen position of the aim sprite, which is drawn only in
     * the second innings. In the first innings, chooseDeliveryTarget copies pitchX and pitchY into
     * these two fields.
     */
    private int aimY;
    private int accuracyMeter;
    private int pitchX;
    private int pitchY;
    /**
     * chooseDeliveryTarget sets this to 5 for a left-handed bowler and 7 otherwise.
     */
    private int shotCooldown = 10;
    /**
     * These two arrays are the same arrays as UiLayout.heightPair and UiLayout.widthPair. Element
     * 0 is copied as the target width and element 1 as the height.
     */
    private int[] shotDirectionsA = UiLayout.heightPair;
    private int[] shotDirectionsB = UiLayout.widthPair;
    /**
     * A 4x4 grid of percentage weights in row-major order. The rows sum to 18+45+25+12=100, so a
     * weighted pick over 0..99 always lands in a cell. This grid is used for bowlers who are
     * neither off-break nor leg-break.
     */
    private int[] fieldPlacementA = {
        2, 7, 7, 2,
        3, 25, 15, 2,
        1, 15, 8, 1,
        0, 6, 6, 0
    };
    /**
     * Off-break weights; the rows sum to 13+48+33+6=100.
     */
    private int[] fieldPlacementB = {
        2, 6, 4, 1,
        5, 28, 14, 1,
        5, 25, 3, 0,
        0, 5, 1, 0
    };
    /**
     * Leg-break weights; the rows sum to 11+51+34+4=100.
     */
    private int[] fieldPlacementC = {
        1, 4, 4, 2,
        1, 12, 30, 8,
        1, 8, 20, 5,
        0, 2, 2, 0
    };
    /**
     * Target rectangle stored as {x, y, width, height}. It is the same array as
     * UiLayout.frameRectG, so chooseDeliveryTarget's writes can be seen through UiLayout as well.
     */
    private int[] fieldPlacementD = UiLayout.frameRectG;
    /**
     * Points at one of the tables rather than a copy, so mirrorPlacement changes the table itself.
     */
    private int[] activeFieldPlacement = fieldPlacementA;
    /**
     * While true, and with no pending intro, paintPitch blinks a "No Ball" banner.
     */
    private boolean edgeCaught = false;
    /**
     * The tip panel in paintPlayerCard is drawn only when this is a multiple of 6.
     */
    private int frameCounter2 = 0;
    private int cameraX;
    private int cameraY;
    private int ballFrames;
    private boolean isTargetReached;
    private boolean isSuperOverPhase;
    private boolean catchTimerFlag;
    /**
     * When this is 3 and nextState is 16, paint() leaves out the soft-key bar.
     */
    private byte currentBatsmanState;
    private String activeTip;

    /* Bit mask of the direction from (x1, y1) to (x2, y2): 1/2 vertical, 4/8 horizontal, 0 if neither dominates */
    private static int directionMask (int x1, int y1, int x2, int y2) {
        // A vertical bit is set only when 9/5 of the signed vertical offset beats the horizontal
        // distance, and the same test decides the horizontal bit. Between those ratios both bits
        // are set. For example, (0,0)->(10,2) gives 18 > 2, so mask 8 (right), while
        // (0,0)->(10,10) gives 18 > 10 on both axes, so 2|8 = 10.
        int mask = 0;
        int absY = Math.abs (y2 - y1);
        int absX = Math.abs (x2 - x1);
        // Integer division truncates here. For offsets like (1,1), 9/5 = 1, which is not greater
        // than 1, so tiny moves yield mask 0.
        if ( ( (9 * (y2 - y1)) / 5 > absX))
            mask = 2;
        else if ( ( (9 * (y2 - y1)) / 5 < absX * -1))
            mask = 1;
        if ( ( (9 * (x2 - x1)) / 5 > absY))
            mask |= 8;
        else if ( ( (9 * (x2 - x1)) / 5 < absY * -1))
            mask |= 4;
        return mask;
    }

    /**
     * Returns true for every mask directionMask can produce except 0. It is false only when the
     * two points coincide or are so close that truncation clears both bits. The result depends on
     * the direction test alone.
     */
    private static boolean isInRange (Batsman batsman, int x, int y, int range) {
        switch (directionMask (batsman.x, batsman.y, x, y)) {
            case 6:
            case 1:
            case 5:
            case 9:
            case 4:
            case 8:
            case 2:
            case 10:
                return true;
            default:
                return false;
        }
    }

    /**
     * Same test as the Batsman overload, applied to the delivery's x and y.
     */
    private static boolean isInRange (Delivery delivery, int x, int y, int range) {
        switch (directionMask (delivery.x, delivery.y, x, y)) {
            case 6:
            case 1:
            case 5:
            case 9:
            case 4:
            case 8:
            case 2:
            case 10:
                return true;
            default:
                return false;
        }
    }

    public final void paint (Graphics graphics) {
        // Before loading finishes, only a black clear and the staged loading screen are drawn;
        // returning early keeps the state painters from touching data that is not yet loaded.
        if (!initialized) {
            graphics.setColor (0);
            graphics.fillRect (0, 0, 240, 320);
            graphics.setColor (255, 255, 255);
            ScreenPainter.drawLoadingScreen (graphics, stage, loadingImage, background);
            graphics.setColor (0, 0, 0);
            return;
        }
        switch (nextState) {
            case 16: // '\020'
                paintState (graphics);
                break;

            case 18: // '\022'
                paintMenu (graphics);
                break;

            case 15: // '\017'
                paintScene (graphics);
                break;

            case 12: // '\f'
                paintScene2 (graphics);
                break;

            case 17: // '\021'
                paintMatch (graphics);
                break;

            case 19: // '\023'
                paintBadges (graphics);
                break;

            case 20: // '\024'
                paintAchievement (graphics);
                break;

            case 1: // '\001'
                paintSplash (graphics);
                break;

            case 0: // '\0'
                paintIntro (graphics);
                break;

            case 14: // '\016'
                paintOverlay (graphics);
                break;

            case 13: // '\r'
                paintField (graphics);
                break;

            case 2: // '\002'
                paintWaitBatting (graphics);
                break;

            case 3: // '\003'
                paintWaitBowling (graphics);
                break;

            case 4: // '\004'
                paintPlayerCard (graphics);
                break;

            case 8: // '\b'
                paintDeliveryFrame (graphics);
                break;

            case 7: // '\007'
                paintBattingView (graphics);
                break;

            case 6: // '\006'
                paintBowlingView (graphics);
                break;

            case 5: // '\005'
                paintFieldView (graphics);
                break;

            case 10: // '\n'
                paintScores (graphics);
                break;

            case 11: // '\013'
                paintResult (graphics);
                break;

            case 9: // '\t'
                paintHelp (graphics);
                break;
        }
        // The soft-key bar is left off the waiting screens (2, 3), intro and splash (0, 1), states
        // 17 and 18, and state 16 while currentBatsmanState is 3.
        if (nextState != 2 && nextState != 3 && nextState != 0 && nextState != 1 && nextState != 18 && nextState != 17 && (nextState != 16 || currentBatsmanState != 3)) {
            // States 4-7 in the second innings also get the boxed FIELD label at the bottom left,
            // unless an intro is pending. Both branches draw the same "IGM" soft key.
            if (nextState >= 4 && nextState < 8 && !isFirstInnings) {
                if (!hasPendingIntro) {
                    graphics.setColor (162, 56, 27);
                    graphics.fillRect (3, 317 - WorldCupCanvas.smallFont.getLineHeight (), WorldCupCanvas.smallFont.getTextWidth (" FIELD "), WorldCupCanvas.smallFont.getLineHeight ());
                    graphics.setColor (0);
                    graphics.drawRect (3, 317 - WorldCupCanvas.smallFont.getLineHeight (), WorldCupCanvas.smallFont.getTextWidth (" FIELD "), WorldCupCanvas.smallFont.getLineHeight ());
                    graphics.drawRect (4, 317 - WorldCupCanvas.smallFont.getLineHeight () + 1, WorldCupCanvas.smallFont.getTextWidth (" FIELD ") - 2, WorldCupCanvas.smallFont.getLineHeight () - 2);
                    WorldCupCanvas.smallFont.selectPage (0);
                    WorldCupCanvas.smallFont.drawText (graphics, " FIELD", 4, 317, 36);
                }
                WorldCupCanvas.drawSoftKeys (graphics, "", "IGM");
                return;
            } else {
                WorldCupCanvas.drawSoftKeys (graphics, "", "IGM");
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Uses the same state-to-painter mapping as paint(), but for a given state, with no loading
     * check and no soft keys or FIELD label.
     */
    private void paintStage (Graphics graphics, int i) {
        switch (i) {
            case 16: // '\020'
                paintState (graphics);
                break;

            case 18: // '\022'
                paintMenu (graphics);
                break;

            case 15: // '\017'
                paintScene (graphics);
                break;

            case 12: // '\f'
                paintScene2 (graphics);
                break;

            case 17: // '\021'
                paintMatch (graphics);
                break;

            case 19: // '\023'
                paintBadges (graphics);
                break;

            case 20: // '\024'
                paintAchievement (graphics);
                break;

            case 1: // '\001'
                paintSplash (graphics);
                break;

            case 0: // '\0'
                paintIntro (graphics);
                break;

            case 14: // '\016'
                paintOverlay (graphics);
                break;

            case 13: // '\r'
                paintField (graphics);
                break;

            case 2: // '\002'
                paintWaitBatting (graphics);
                break;

            case 3: // '\003'
                paintWaitBowling (graphics);
                break;

            case 4: // '\004'
                paintPlayerCard (graphics);
                break;

            case 8: // '\b'
                paintDeliveryFrame (graphics);
                break;

            case 7: // '\007'
                paintBattingView (graphics);
                break;

            case 6: // '\006'
                paintBowlingView (graphics);
                break;

            case 5: // '\005'
                paintFieldView (graphics);
                break;

            case 10: // '\n'
                paintScores (graphics);
                break;

            case 11: // '\013'
                paintResult (graphics);
                break;

            case 9: // '\t'
                paintHelp (graphics);
                break;
        }
    }

    /**
     * Draws the scrolling pitch view. World objects are drawn in a translated space, then the
     * banners in screen space, then a mini panel of runner progress at (ballX, ballY).
     */
    private void paintPitch (Graphics graphics) {
        graphics.setColor (72, 81, 58);
        graphics.fillRect (0, 0, 240, 320);
        graphics.drawImage (shotIconA, -cameraX, -cameraY, 0);
        // Translating by the negative camera offset lets every world object use its own
        // coordinates. The matching translate below must run before any screen-space text.
        graphics.translate (-cameraX, -cameraY);

        // The ball is drawn only while catchTimerFlag is set; the batsmen are always drawn on top
        // of it.
        if (catchTimerFlag)
            ball.draw (graphics);
        for (int i = 0; i < batsmen.length; i++)
            batsmen[i].draw (graphics);

        /* Markers are drawn at a fifth of world scale: a black square with the marker colour inside */
        graphics.setColor (0, 0, 0);
        graphics.fillRect (ballMarker.x / 5 - 3, ballMarker.y / 5 - 3, 6, 6);
        graphics.setColor (ballMarker.colour);
        graphics.fillRect (ballMarker.x / 5 - 2, ballMarker.y / 5 - 2, 4, 4);
        for (int i = 0; i < runnerSprites.length; i++) {
            Runner runner = runnerSprites[i];
            graphics.setColor (0, 0, 0);
            graphics.fillRect (runner.x / 5 - 3, runner.y / 5 - 3, 6, 6);
            graphics.setColor (runner.colour);
            graphics.fillRect (runner.x / 5 - 2, runner.y / 5 - 2, 4, 4);
        }
        graphics.setColor (0, 0, 0);
        graphics.fillRect (cameraTarget.x / 5 - 3, cameraTarget.y / 5 - 3, 6, 6);
        graphics.setColor (cameraTarget.colour);
        graphics.fillRect (cameraTarget.x / 5 - 2, cameraTarget.y / 5 - 2, 4, 4);
        // Undoes the camera translation so the banners below are placed in fixed screen
        // coordinates.
        graphics.translate (cameraX, cameraY);

        if (!hasPendingIntro && edgeCaught && frameCounter % 5 < 3) {
            WorldCupCanvas.smallFont.selectPage (0);
            ScreenPainter.drawPanel (graphics, new int[] {
                235 - WorldCupCanvas.smallFont.getTextWidth (" No Ball "), 50, WorldCupCanvas.smallFont.getTextWidth (" No Ball "),
                WorldCupCanvas.smallFont.getLineHeight()
            }, background);
            WorldCupCanvas.smallFont.drawText (graphics, "No Ball ", 235, 50, 24);
        }
        // The run prompt appears only in the first innings and never in states 16 or 18. It offers
        // cancelling when a target has been reached outside the super-over phase, and running
        // otherwise.
        if (isFirstInnings && frameCounter % 5 < 3 && nextState != 16 && nextState != 18) {
            String s;
            if (!isSuperOverPhase && isTargetReached)
                s = "Press 2 to Cancel Run";
            else
                s = "Press 8 to Run";
            ScreenPainter.drawPanel (graphics, new int[] {
                120 - WorldCupCanvas.smallFont.getTextWidth (s) / 2 - 5, 320 - WorldCupCanvas.smallFont.getLineHeight(),
                WorldCupCanvas.smallFont.getTextWidth (s) + 10, WorldCupCanvas.smallFont.getLineHeight()
            }, background);
            WorldCupCanvas.smallFont.drawText (graphics, s, 120, 320, 33);
        }
        // From here on, coordinates are relative to the mini panel's corner, and shotIconB is its
        // background.
        graphics.translate (ballX, ballY);
        graphics.drawImage (shotIconB, 0, 0, 0);


        graphics.setColor (0, 0, 0);
        // Scales the runner's distance from the bound into panel pixels. For example, ballZ=40, a
        // distance of 500 and ballDepth=1000 give a marker 20 px right of slotRange[0]. ballDepth
        // must be non-zero or the division throws.
        int progress = ballZ * (runnerSprites[0].x - UiLayout.xBoundsA[0]) / ballDepth;
        /* Progress markers of the two runners */
        graphics.setColor (0, 0, 0);
        graphics.fillRect (UiLayout.slotRange[0] + progress - 2, UiLayout.sizeRange[0] - 2, 4, 4);
        // The second runner is measured back from the other bound and drawn leftwards from
        // slotRange[1].
        progress = ballZ * (UiLayout.xBoundsA[1] - runnerSprites[1].x) / ballDepth;
        graphics.setColor (0, 0, 0);
        graphics.fillRect (UiLayout.slotRange[1] - progress - 2, UiLayout.sizeRange[1] - 2, 4, 4);
        graphics.translate (-ballX, -ballY);
    }

    /**
     * Pre-match pages chosen by scoreRuns. Nothing is drawn while stage is -1.
     */
    private void paintIntro (Graphics graphics) {
        if (stage == -1) {
            return;
        }
        ScreenPainter.drawTitleBackground (graphics);

        if (scoreRuns == 1) {
            ScreenPainter.drawPanel (graphics, ballSprite2.getCellRect (15), background);
            ballSprite2.drawCell (graphics, 15, 0, 0);
            WorldCupCanvas.whiteFont.selectPage (0);
            WorldCupCanvas.whiteFont.drawText (graphics, "Team Sheets", 10, 25, 6);
            // Reveals one more name on every even frame until all of fieldersA is shown, so the
            // sheet fills in row by row.
            if (loadIndex < fieldersA.length && frameCounter % 2 == 0)
            loadIndex++;
            WorldCupCanvas.whiteFont.selectPage (1);
            WorldCupCanvas.whiteFont.drawText (graphics, matchEngine.homeTeamName, 55, 40, 17);
            WorldCupCanvas.whiteFont.drawText (graphics, matchEngine.awayTeamName, 180, 40, 17);

            WorldCupCanvas.smallFont.selectPage (1);
			
			byte xPosPlayerTeamSheet1 = 55;
			int xPosPlayerTeamSheet2 = 180;

            // The first row sits one gap below 40. With oversBowled = 20, rows fall at 60, 80, 100
            // and so on.
            int y = 40;
            for (int i = 0; i < fieldersA.length; i++) {
                y += oversBowled;
                ballSprite2.drawCell (graphics, 1, 0, y);
                WorldCupCanvas.smallFont.selectPage (0);
                // Both teams share the same row index, which assumes fieldersB holds at least as
                // many entries as fieldersA.
                if (i < loadIndex) {
                    WorldCupCanvas.smallFont.drawText (graphics, fieldersA[i].name.trim (), xPosPlayerTeamSheet1, y, 17);
                    WorldCupCanvas.smallFont.drawText (graphics, fieldersB[i].name.trim (), xPosPlayerTeamSheet2, y, 17);
                }
            }
            WorldCupCanvas.smallFont.selectPage (0);

            if (frameCounter % 5 < 3) {
                WorldCupCanvas.smallFont.drawText (graphics, statusText, 120, 304, 3);
            }
        } else if (scoreRuns == 2) {
            // Conditions page: the image and three fixed weather lines at the top right, then a
            // tips panel with currentTip wrapped to 225 px.
            graphics.drawImage (batsmanUiImage, 240 - 5, 5, Graphics.TOP | Graphics.RIGHT);
        
            WorldCupCanvas.smallFont.selectPage (1);
            WorldCupCanvas.smallFont.drawText (graphics, "Day : Sunny", 240 - 49, 12 + 5, Graphics.BOTTOM | Graphics.HCENTER);
            WorldCupCanvas.smallFont.selectPage (0);
            WorldCupCanvas.smallFont.drawText (graphics, "Temp : 39 c", 240 - 49, 12 + 20, Graphics.BOTTOM | Graphics.HCENTER);
            WorldCupCanvas.smallFont.drawText (graphics, "Humidity : 78%", 240 - 49, 24 + 20, Graphics.BOTTOM | Graphics.HCENTER);

            ScreenPainter.drawPanel (graphics, new int[] {0, 200, 240, 80}, background);
            WorldCupCanvas.whiteFont.selectPage (1);
            WorldCupCanvas.whiteFont.drawText (graphics, "TIPS", 120, 200 + 5, 17);
            WorldCupCanvas.smallFont.selectPage (0);
            System.out.println ("strCurHelp:" + currentTip);
            WorldCupCanvas.smallFont.drawWrappedText (graphics, currentTip, 120, 240, 3, 240 - 15);

            WorldCupCanvas.smallFont.selectPage (0);
            if (frameCounter % 5 < 3) {
                WorldCupCanvas.smallFont.drawText (graphics, " Press 5 to Skip ", 120, 304, 3);
            }
        }
    }

    /**
     * Redraws the loading screen for the current stage, except when stage is 0.
     */
    private void paintSplash (Graphics graphics) {
        if (stage == 0) {
            return;
        }
        ScreenPainter.drawLoadingScreen (graphics, stage, loadingImage, background);
        WorldCupCanvas.whiteFont.selectPage (1);

    }

    /**
     * Returns without drawing when both batsmanPose and fieldSetting are set. Otherwise the
     * batting screen is drawn only in the first innings with no pending intro.
     */
    private void paintWaitBatting (Graphics graphics) {
        if (batsmanPose != null && fieldSetting != null) {
            return;
        }
        if (isFirstInnings && !hasPendingIntro) {
            graphics.setColor (0, 0, 0);
            graphics.fillRect (0, 0, 240, 320);
            drawBackground (graphics);
            matchEngine.drawBattingScreen ( graphics);
        }
    }

    /**
     * Mirror of paintWaitBatting for the bowling screen, but without the early return on loaded
     * players.
     */
    private void paintWaitBowling (Graphics graphics) {
        if (!isFirstInnings && !hasPendingIntro) {
            graphics.setColor (0, 0, 0);
            graphics.fillRect (0, 0, 240, 320);
            drawBackground (graphics);
            matchEngine.drawBowlingScreen (graphics);
        }
    }

    /**
     * Pre-delivery card screen. Drawn layers run backdrop, players, overlay, bowler and batsman
     * cards, ball log, the blinking start prompt, then an occasional tip.
     */
    private void paintPlayerCard (Graphics graphics) {
        if (stage == -1) {
            return;
        }
        drawBackground(graphics);
        if ( !hasPendingIntro)
        {
            field.drawBackdrop (graphics);
            crowd.draw (graphics);
        }
        ballPosition.draw ( graphics);
        ballAnimation.draw ( graphics);
        drawBatsmanImage ( graphics);

        if ( !hasPendingIntro) {
            graphics.setColor (162, 56, 27);
            graphics.fillRect (3, 317 - WorldCupCanvas.smallFont.getLineHeight (), WorldCupCanvas.smallFont.getTextWidth (" FIELD "), WorldCupCanvas.smallFont.getLineHeight ());
            graphics.setColor (0);
            graphics.drawRect (3, 317 - WorldCupCanvas.smallFont.getLineHeight (), WorldCupCanvas.smallFont.getTextWidth (" FIELD "), WorldCupCanvas.smallFont.getLineHeight ());
            graphics.drawRect (4, 317 - WorldCupCanvas.smallFont.getLineHeight () + 1, WorldCupCanvas.smallFont.getTextWidth (" FIELD ") - 2, WorldCupCanvas.smallFont.getLineHeight () - 2);
            WorldCupCanvas.smallFont.selectPage (0);
            WorldCupCanvas.smallFont.drawText (graphics, " FIELD", 4, 317, 36);
        }
        WorldCupCanvas.drawSoftKeys (graphics, "", "IGM");

        drawOverlay (graphics);

        // The bowler card is shown only before any wicket has fallen.
        if ( !hasPendingIntro && matchEngine.wicketsFallen () < 1) {
            graphics.drawImage (batsmanUiImage, 88, 225, Graphics.TOP | Graphics.RIGHT);
            batsmanSprite.drawCell (graphics, 15, 200, 248);
            // The bowler card uses ballCounter in the first innings and animTick in the second;
            // the batsman card below uses the opposite choice.
            if (isFirstInnings)
                batsmanSprite.drawCell (graphics, 0 + ballCounter, 201, 251);
            else
                batsmanSprite.drawCell (graphics, 0 + animTick, 201, 251);
            WorldCupCanvas.smallFont.selectPage (1);
            WorldCupCanvas.smallFont.drawText (graphics, "" + bowlerPose.name.trim (), 44, 237, 33);
            String s1 = bowlerPose.rightHandBowl ? "RH " : "LH ";
            // Only the first matching flag is used, in the order off-break, leg-break, medium,
            // fast-medium; with none set the style is "Fast".
            if (bowlerPose.offBreak)
                s1 += "Off Break";
            else if (bowlerPose.legBreak)
                s1 += "Leg Break";
            else if (bowlerPose.medium)
                s1 += "Med";
            else if (bowlerPose.fastMedium)
                s1 += "Fast Med";
            else
                s1 += "Fast";

            WorldCupCanvas.smallFont.selectPage (0);
            WorldCupCanvas.smallFont.drawText (graphics, "" + s1, 44, 250, 33);
            // The single attribute shown is the sum of power and accuracy.
            s1 = "Attribute: " + (bowlerPose.bowlingPower + bowlerPose.bowlingAccuracy);
            WorldCupCanvas.smallFont.drawText (graphics, "" + s1, 44, 265, 33);
        }

        // The batsman card is drawn only in the first innings, so the isFirstInnings test inside
        // it always takes its first branch.
        if ( !hasPendingIntro && isFirstInnings) {
            WorldCupCanvas.smallFont.selectPage (1);
            graphics.drawImage (batsmanUiImage, 152, 40, 0);
            WorldCupCanvas.smallFont.drawText (graphics, "" + batsmanPose.name.trim (), 196, 52, 33);
            batsmanSprite.drawCell (graphics, 14, 35, 65);
            if (isFirstInnings)
                batsmanSprite.drawCell (graphics, 0 + animTick, 36, 68);
            else
                batsmanSprite.drawCell (graphics, 0 + ballCounter, 36, 68);
            WorldCupCanvas.smallFont.selectPage (0);
            // A batsman with no balls faced shows hand and attribute. This branch also keeps the
            // strike-rate division below from running with ballsFaced = 0.
            if (batsmanPose.ballsFaced < 1) {
                String s2 = batsmanPose.rightHandBat ? "Right Hand Bat" : "Left Hand Bat";
                WorldCupCanvas.smallFont.drawText (graphics, "" + s2, 196, 65, 33);
                s2 = "Attribute: " + (batsmanPose.battingPower + batsmanPose.battingTiming);
                WorldCupCanvas.smallFont.drawText (graphics, "" + s2, 196, 80, 33);
            } else {
                int k[] = null;
                if (batsmanPose != null) {
                    k = new int[] {batsmanPose.runs, batsmanPose.ballsFaced};
                }
                String s2 = "" + k[0] + " (" + k[1] + ")";
                WorldCupCanvas.smallFont.drawText (graphics, "Runs: " + s2, 196, 65, 33);
                // The integer quotient of runs*100 over balls, then "." and that product's
                // remainder. For example, 15 runs off 10 balls gives "150.0".
                s2 = "" + k[0] * 100 / k[1] + "." + k[0] * 100 % k[1];
                WorldCupCanvas.smallFont.drawText (graphics, "S/R: " + s2, 196, 80, 33);
            }
        }
        if ( !hasPendingIntro) {
            drawBallLog (graphics);
        }

        WorldCupCanvas.smallFont.selectPage (0);
        String s1;
        if (isFirstInnings)
            s1 = "Press 5 When Ready To Bat";
        else
            s1 = "Press 5 To Start Bowling";
        WorldCupCanvas.smallFont.getTextWidth (s1);
        // The band is always drawn, but the text on it blinks, so the band stays visible between
        // blinks.
        ScreenPainter.drawPanel (graphics, new int[] {
            0, 160 - (WorldCupCanvas.smallFont.getLineHeight () >> 1), 240,
            WorldCupCanvas.smallFont.getLineHeight()
        }, background);
        if (frameCounter % 5 < 3) {
            if (isFirstInnings)
                WorldCupCanvas.smallFont.drawText (graphics, "Press 5 When Ready To Bat", 120, 160, 3);
            else
                WorldCupCanvas.smallFont.drawText (graphics, "Press 5 To Start Bowling", 120, 160, 3);
        }
        // State 16 gets the card but never the tip panel.
        if (nextState == 16)
            return;
        if (activeTip != null && frameCounter2 % 6 == 0) {
            ScreenPainter.drawPanel (graphics, new int[] {0, 200, 240, 80}, background);
            WorldCupCanvas.whiteFont.selectPage (1);
            WorldCupCanvas.whiteFont.drawText (graphics, "TIPS", 120, 200 + 5, 17);
            WorldCupCanvas.smallFont.selectPage (0);
            WorldCupCanvas.smallFont.drawWrappedText (graphics, activeTip, 120, 240, 3, 240 - 15);
        }
    }

    /**
     * Draws up to eight 22 px cells along y=309. The last few logged balls come first, followed by
     * one empty cell per wicket still standing (6 - wicketsFallen).
     */
    private void drawBallLog (Graphics graphics) {
        int size = ballLog.size ();
        // Shifts the row right by 22 px when the counts are small. For example, with no wickets
        // and an empty log, 0+6 is not above 6, so j = 54+11 = 65. With four logged balls, j =
        // 32+11 = 43.
        int j = size + ( 6  - matchEngine.wicketsFallen() ) > 6 ? 32 : 54;
        j += 11;
        
        byte row = 0;
                
        WorldCupCanvas.smallFont.selectPage (1);
        // Starts at size - 2 - wicketsFallen, so 2 + wicketsFallen entries are shown. For example,
        // with no wickets and size 4, entries 2 and 3 are drawn and six empty cells follow.
        // Negative indices are skipped when the log is shorter.
        for (int k = size - 8 + ( 6 - matchEngine.wicketsFallen()); k < size; k++) {
            if (k <= -1)
                continue;
            String s = (String) ballLog.elementAt (k);
            spriteSheet.drawCell (graphics, 40, row * 22 + j, 309);
            WorldCupCanvas.smallFont.drawText (graphics, s, row * 22 + j, 309, 3);
            row++;
        }
        for (int k = size; k < size + ( 6 - matchEngine.wicketsFallen()); k++) {
            spriteSheet.drawCell (graphics, 3, row * 22 + j, 309);
            row++;
        }
    }

    /**
     * Sets the bowler's cooldown, and in the first innings picks a random landing point (pitchX,
     * pitchY). It then sets the ball frame for the current phase and advances stage.
     */
    private void chooseDeliveryTarget () {
        if (bowlerPose.isLeftHanded ()) {
            shotCooldown = 5;
        } else {
            shotCooldown = 7;
        }

        if (isFirstInnings) {
            // Uses one size pair when the ball is on the batsman's leg side of the centre line (x
            // < 120 for a right-hander, x > 120 for a left-hander), and the other pair otherwise.
            if (batsmanPose.rightHandBat && (ballAnimation.getX () < 120) || !batsmanPose.rightHandBat && (ballAnimation.getX () > 120)) {
                fieldPlacementD[2] = shotDirectionsA [0];
                fieldPlacementD[3] = shotDirectionsA [1];
            } else {
                fieldPlacementD[2] = shotDirectionsB [0];
                fieldPlacementD[3] = shotDirectionsB [1];
            }
            // Offsets the rectangle toward the batsman's side. For example, with width 80, a
            // right-hander gets x = 120-50 = 70 (spanning 70..150) and a left-hander gets x =
            // 120-30 = 90 (spanning 90..170).
            if (batsmanPose.rightHandBat) {
                fieldPlacementD[0] = 120 - (fieldPlacementD[2] * 5) / 8;
            } else {
                fieldPlacementD[0] = 120 - (fieldPlacementD[2] * 3) / 8;
            }
            fieldPlacementD[1] = ballPosition.y;
            // Only the shape of the weights depends on the bowler type; the rectangle is the same
            // for all bowlers.
            if (bowlerPose.offBreak) {
                activeFieldPlacement = fieldPlacementB;
            } else if (bowlerPose.legBreak) {
                activeFieldPlacement = fieldPlacementC;
            } else {
                activeFieldPlacement = fieldPlacementA;
            }
            // For a left-handed batsman the chosen table is mirrored in place. It stays mirrored
            // until the next call to mirrorPlacement on it.
            if (!batsmanPose.rightHandBat) {
                mirrorPlacement (activeFieldPlacement);
            }

            /* Pick a cell of the 4x4 placement grid weighted by its percentage, then a random point inside it */
            int j = ScreenPainter.randomInt (100);
            // Running sum of weights over the row-major cells; the first cell where j falls below
            // the sum wins. For example, in table A with j = 20 the sums go 2, 9, 16, 18, 21, so
            // the pick is row 1, column 0.
            int k = 0;
            label2:
            for (int i1 = 0; i1 < 4; i1++) {
                for (int k1 = 0; k1 < 4; k1++) {
                    k += activeFieldPlacement[(i1 << 2) + k1];
                    if (j < k) {
                        // Each cell is a quarter of the rectangle's width and height; the shifts
                        // by 2 drop any remainder.
                        int k2 = fieldPlacementD[0] + (k1 * (fieldPlacementD[2] >> 2));
                        int l2 = fieldPlacementD[1] + (i1 * (fieldPlacementD[3] >> 2));
                        int i3 = fieldPlacementD[2] >> 2;
                        int j3 = fieldPlacementD[3] >> 2;
                        // Adds a random offset inside the chosen cell, so points spread across it
                        // rather than stacking on its corner.
                        pitchX = k2 + ScreenPainter.randomInt (i3);
                        pitchY = l2 + ScreenPainter.randomInt (j3);
                        break label2;
                    }
                }

            }
        }
        // Phase 0 uses frame 24 and any other phase uses 51.
        if (ballPosition.phase == 0)
            ballPosition.setFrame (24);
        else
            ballPosition.setFrame (51);
        // Only the first innings copies the target into the aim fields; in the second innings they
        // are left as they are.
        if (isFirstInnings) {
            aimY = pitchX;
            accuracyMeter = pitchY;
        }
        ballFrames = 0;

        // Advancing stage moves the delivery on, so this method should run once per ball.
        stage++;
    }

    /**
     * Layers the field view back to front: background, backdrop and crowd (unless an intro is
     * pending), the two players, the batsman, the aim, overlay, the ball marker and the ball.
     */
    private void paintFieldView (Graphics graphics) {
        drawBackground (graphics);
        if ( !hasPendingIntro)
        {
            field.drawBackdrop (graphics);
            crowd.draw (graphics);
        }
        ballPosition.draw ( graphics);
        ballAnimation.draw ( graphics);
        drawBatsmanImage ( graphics);
        drawAim ( graphics);
        spriteSheet.drawFrame (5);
        drawOverlay (graphics);
        drawBallMarker (graphics);
        drawBallPosition (graphics);
    }

    /**
     * The aim sprite is drawn only in the second innings and never while stage is -1.
     */
    private void drawAim (Graphics graphics) {
        if (stage == -1) {
            return;
        }
        if (!isFirstInnings) {
            spriteSheet.drawSprite (graphics, 5, aimY, accuracyMeter);
        }
    }

    /**
     * Reverses each 4-cell row in place by swapping columns 0 and 3, then 1 and 2. For example,
     * {3,25,15,2} becomes {2,15,25,3}. Applying it twice restores the table.
     */
    private static void mirrorPlacement (int[] placementA) {
        for (int j = 0; j < 4; j++) {
            for (int k = 0; k < 2; k++) {
                int i = placementA[(j << 2) + k];
                placementA[(j << 2) + k] = placementA[(j << 2) + (4 - k - 1)];
                placementA[(j << 2) + (4 - k - 1)] = i;
            }
        }
    }
}
