/*
 * Draws the match screen's overlay, HUD panels, batsman image, ball marker and swing meter onto a
 * MIDP Graphics context. Which parts appear depends on shared fields: nextState selects the
 * scoreboard, ground and meter elements, isFirstInnings selects the field layout and screen height
 * of the meters, and hasPendingIntro suppresses most drawing. Scores, overs and team names come
 * from matchEngine. Sprite frames come from spriteSheet and achievementSprites, so these and the
 * images must be assigned before any draw method runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen {

    public static int currentMode = 1;

    static boolean ballOut;

    static boolean ballHeld;

    static boolean isInningsOver;

    private SpriteSheet spriteSheet;

    private Image batsmanImage;

    private Bowler ballAnimation;

    private Player2 bowlerPose;

    public static int ballCounter;

    private int currentFieldIndex = 0;

    /**
     * Field layout drawn in the first innings; currentFieldIndex is drawn otherwise.
     */
    private int aiFieldIndex = 0;

    private boolean isFirstInnings = true;

    /**
     * Starts at -1. drawOverlay shows the scoreboard while below 8, a fixed frame instead of the
     * ground at 4, and the meters for 6 to 10.
     */
    public int nextState = -1;

    private Image groundImage;

    private byte frameCounter;

    private int bowlingOffset;

    private int rangeBase = 0;

    /**
     * Picks sprite frame 31 + aimStep - 2, so the initial 2 selects frame 31.
     */
    private int aimStep = 2;

    private int lengthValue;

    private int attackingMode = 2;

    private int currentShotMode = defensiveMode;

    public static Image background;

    private int bounceCount = 0;

    private int edgeCount = 0;

    /**
     * Indexed by bounceCount in drawSwingMeter, so bounceCount must stay within 0 to 4.
     */
    private String[] resultLabels = {"PERFECT", "TOO EARLY", "EARLY", "TOO LATE", "LATE"};

    private int resolveTimer = 0;

    private boolean freeHit = false;

    private void drawOverlay(Graphics g) {
        if (!hasPendingIntro) {
            if (nextState < 8) {
                spriteSheet.drawFrame(g, 0, 120, 0);
                WorldCupCanvas.smallFont.setStyle(0);
                spriteSheet.drawFrame(g, 30, 120, 0);
                int[] glowBox = spriteSheet.getFrameBounds(30);
                // Overs are whole sixes of the ball count plus the remainder; for example 27 balls
                // gives "Overs 4.3".
                WorldCupCanvas.smallFont.drawString(g, new StringBuffer("Overs ").append(matchEngine.getBalls(-1) / 6).append(".").append(matchEngine.getBalls(-1) % 6).toString(), glowBox[0] + 120, glowBox[1] + (glowBox[3] >> 1) - 1, 6);
                // In any innings other than 0, the target is innings-0 runs plus one; for example
                // 150 runs shows "Target 151".
                if (MatchEngine.getInnings() != 0) {
                    spriteSheet.drawFrame(g, 29, 120, 0);
                    glowBox = spriteSheet.getFrameBounds(29);
                    WorldCupCanvas.smallFont.drawString(g, new StringBuffer("Target ").append(matchEngine.getRuns(0) + 1).toString(), glowBox[0] + 120 + (glowBox[2] >> 1), glowBox[1] + (glowBox[3] >> 1) - 1, 3);
                } else {
                    spriteSheet.drawFrame(g, 29, 120, 0);
                    glowBox = spriteSheet.getFrameBounds(29);
                    WorldCupCanvas.smallFont.drawString(g, "1st Innings", glowBox[0] + 120 + (glowBox[2] >> 1), glowBox[1] + (glowBox[3] >> 1) - 1, 3);
                }
                WorldCupCanvas.smallFont.setStyle(1);
                spriteSheet.drawFrame(g, 28, 120, 0);
                glowBox = spriteSheet.getFrameBounds(28);
                WorldCupCanvas.smallFont.drawString(g, new StringBuffer(" ").append(matchEngine.getTeamName(-1)).append(": ").append(matchEngine.getRuns(-1)).append("/").append(matchEngine.getWickets(-1)).toString(), glowBox[0] + 120, glowBox[1], 20);
            }
            if (nextState == 4) {
                spriteSheet.drawFrame(g, 1, 120, 0);
            } else {
                // Anchor 3 centres the ground on (200, 70). The field placement therefore receives
                // the top-left corner; for example, a 100 by 60 image gives (150, 40).
                g.drawImage(groundImage, 200, 70, 3);
                if (isFirstInnings) {
                    drawFieldPlacement(g, 200 - (groundImage.getWidth() >> 1), 70 - (groundImage.getHeight() >> 1), groundImage.getWidth(), groundImage.getHeight(), aiFieldIndex);
                } else {
                    drawFieldPlacement(g, 200 - (groundImage.getWidth() >> 1), 70 - (groundImage.getHeight() >> 1), groundImage.getWidth(), groundImage.getHeight(), currentFieldIndex);
                }
            }
        }
        // Meters are drawn near y 120 in the first innings and near y 250 otherwise. In the later
        // case the aim frame appears only from state 7.
        if (nextState > 5 && nextState <= 10) {
            if (isFirstInnings) {
                spriteSheet.drawFrame(g, 31 + aimStep - 2, 30, 120);
                // Length frames step by two, so lengthValue 0, 1 and 2 select frames 17, 19 and
                // 21.
                spriteSheet.drawFrame(g, 17 + (lengthValue << 1), 30, 120);
            } else if (nextState > 6) {
                spriteSheet.drawFrame(g, 31 + aimStep - 2, 30, 250);
                spriteSheet.drawAnimation(g, aimStep, 30, 250);
            }
            if (isFirstInnings) {
                spriteSheet.drawFrame(g, 43 + bowlingOffset, 30, 120);
            } else {
                spriteSheet.drawAnimation(g, 0, 30, 250);
            }
            if (isFirstInnings) {
                spriteSheet.drawAnimation(g, 1, 30, 120);
            } else {
                spriteSheet.drawAnimation(g, 1, 30, 250);
            }
            if (nextState > 6) {
                WorldCupCanvas.smallFont.setStyle(0);
                if (isFirstInnings) {
                    WorldCupCanvas.smallFont.drawString(g, new StringBuffer().append("").append(rangeBase).append(" kmph").toString(), 5, 150, 20);
                } else {
                    WorldCupCanvas.smallFont.drawString(g, new StringBuffer().append("").append(rangeBase).append(" kmph").toString(), 5, 280, 20);
                }
            }
        }
        // Blinking "Free Hit" banner
        if (!hasPendingIntro && freeHit && frameCounter % 5 < 3) {
            WorldCupCanvas.smallFont.setStyle(0);
            // The panel is as wide as the padded text and ends at x 235. This repaints the
            // background under the banner before the text is drawn.
            GameUtil.drawPanel(g, new int[]{235 - WorldCupCanvas.smallFont.stringWidth(" Free Hit "), 49, WorldCupCanvas.smallFont.stringWidth(" Free Hit "), WorldCupCanvas.smallFont.getHeight() + 2}, background);
            WorldCupCanvas.smallFont.drawString(g, "Free Hit ", 235, 50, 24);
        }
    }

    private void drawLeftHud(Graphics g) {
        // The background panel is painted over the frame's bounds first, so the frame drawn next
        // sits on a fresh backdrop.
        GameUtil.drawPanel(g, achievementSprites.getFrameBounds(11), background);
        achievementSprites.drawFrame(g, 11, 0, 0);
    }

    private void drawRightHud(Graphics g) {
        GameUtil.drawPanel(g, achievementSprites.getFrameBounds(9), background);
        achievementSprites.drawFrame(g, 9, 0, 0);
    }

    private void drawBatsmanImage(Graphics g) {
        if (hasPendingIntro) {
            return;
        }
        // When the ball animation frame is wider than 120, the batsman is drawn mirrored
        // (transform 2) at x 70 instead of 170. Both use bottom-centre anchor 33.
        if (ballAnimation.getFrameWidth() > 120) {
            g.drawRegion(batsmanImage, 0, 0, batsmanImage.getWidth(), batsmanImage.getHeight(), 2, 70, 230, 33);
        } else {
            g.drawImage(batsmanImage, 170, 230, 33);
        }
    }

    private void drawBallMarker(Graphics g) {
        if (isFirstInnings) {
            // Only the first innings shows a marker: animation 7 for mode 0 and animation 6 for
            // attackingMode. Each call advances the animation one step before drawing it.
            if (currentShotMode == 0) {
                spriteSheet.advanceAnimation(7);
                spriteSheet.drawAnimation(g, 7, 22, 60);
            } else if (currentShotMode == attackingMode) {
                spriteSheet.advanceAnimation(6);
                spriteSheet.drawAnimation(g, 6, 22, 60);
            }
        }
    }

    private void drawBallPosition(Graphics g) {
        if (isFirstInnings) {
            // Frame 62 is offset 5 pixels to the left or right of ballPosition, depending on
            // facingLeft.
            if (bowlerPose.facingLeft) {
                spriteSheet.drawFrame(g, 62, ballPosition.x - 5, ballPosition.y);
            } else {
                spriteSheet.drawFrame(g, 62, ballPosition.x + 5, ballPosition.y);
            }
        }
    }

    private void drawSwingMeter(Graphics g) {
        int[] bigProgressBarBg = spriteSheet.getFrameBounds(55);
        int swingLimit = bigProgressBarBg[3] >> 1;
        // Scales resolveTimer by 8 and clamps it to half the height of frame 55. For example, with
        // height 40 the limit is 20, so 3 gives 24 and is clamped to 20, and -3 is clamped to -20.
        // Zero skips the division because it never exceeds the limit.
        edgeCount = resolveTimer << 3;
        if (Math.abs(edgeCount) > swingLimit) {
            edgeCount = (swingLimit * edgeCount) / Math.abs(edgeCount);
        }
        spriteSheet.drawFrame(g, 55, 225, 70);
        spriteSheet.drawFrame(g, 56, 225, 70);
        WorldCupCanvas.whiteFont.drawString(g, resultLabels[bounceCount], 210, 70, 10);
    }

    private MatchState matchState;
    private ImageLoader ballPosition;
    private boolean hasPendingIntro = false;
    /**
     * Supplies the overs, runs, wickets, innings and team name shown by drawOverlay.
     */
    private MatchEngine matchEngine;
    private SpriteSheet achievementSprites;

}
