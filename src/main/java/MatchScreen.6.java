/*
 * Runs one cricket delivery as a small state machine. updateBall moves the ball each frame in
 * fixed-point units of hundredths of a pixel, reads the shot input, tests the ball against the
 * batsman's hit box and picks the next state. updateAfterBall lets that result play out and then
 * hands control on, and resetForNextBall puts every per-ball field back before the next delivery.
 * The state to run goes in nextState, and setting stage to -1 makes the next update method do its
 * one-off setup on its first frame. The paint methods read the same ball fields, so each frame
 * draws where the latest update left the ball.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen {
    private MatchState ball;
    private ImageLoader ballPosition;
    private Bowler ballAnimation;
    private PitchRenderer field;
    private Umpire crowd;
    private boolean hasPendingIntro = false;
    public static int currentMode = 1;
    private String statusText;
    /**
     * -1 means the current state has just been entered; updateBall and updateAfterBall do their
     * setup when they see it and then raise it to 0, which is why most assignments to nextState
     * here also reset it.
     */
    private byte stage = -1;
    static boolean inningsComplete;
    static boolean isInningsOver;
    static boolean ballOut;
    static boolean ballHeld;
    private static boolean isSoundOn;
    private MatchEngine matchEngine;
    private SpriteSheet spriteSheet;
    private SpriteSheet crowd2;
    private SpriteSheet batsmanSprite;
    private Player2 batsmanPose;
    private Player2 bowlerPose;
    private Player2 fieldSetting;
    private Batsman[] batsmen;
    private CameraState cameraTarget;
    private Runner[] runnerSprites;
    public static int ballCounter;
    private int currentFieldIndex = 0;
    private int aiFieldIndex = 0;
    private boolean isFirstInnings = true;
    /**
     * Number of the state to run next; this class sets 10, 11, 12, 16, 17, 18 and 20, and
     * previousState keeps the value it replaced whenever state 18 is entered.
     */
    public int nextState = -1;
    private int previousState = -1;
    private int previousState2 = -1;
    private Image ballImage;
    private Image ballShadow;
    private byte frameCounter;
    private int ballSpeed;
    /**
     * ballPosX and ballPosY are the ground position in hundredths of a pixel and ballVelZ is the
     * height above the ground in the same units, so dividing by 100 gives screen pixels.
     */
    private int ballPosX = 0;
    private int ballPosY = 0;
    private int ballVelZ = 0;
    private int ballVelX;
    private int ballVelY;
    /**
     * Per-frame change of the height ballVelZ; it is negated when the ball reaches the ground and
     * set from cameraOffsets after a hit.
     */
    private int accel;
    private int aimY;
    private int accuracyMeter;
    private int aimVelY;
    private int aimVelX;
    /**
     * Used as a whole-pixel x: the ball starts at 75 * 100 = 7500 and the bounce target is
     * measured from it.
     */
    private int ballsPerOver = 75;
    /**
     * Start y of the ball, 200 * 100 = 20000 in fixed point; minPower below is the start height,
     * 100 * 100 = 10000.
     */
    private int maxPower = 200;
    private int minPower = 100;
    private int shotCooldown = 10;
    private int shotWindow = 35;
    private int deliverySpeed;
    private int byeCount;
    private int batOffset;
    private int selectedDirection = -1;
    private int selectedForce = 10;
    private int framesTillCrease = 0;
    private boolean adjusted = false;
    private int defensiveMode = 1;
    private int attackingMode = 2;
    private int currentShotMode = defensiveMode;
    private boolean isReplay = false;
    private int drawX;
    private int drawY;
    private int ballIndex = 0;
    /**
     * Added to accel every frame while the batsman pose has bounce, which bends the height curve;
     * it is cleared at the first bounce, so it only acts before it.
     */
    private int ballSpawnZ = -500;
    /**
     * Frames counted since the delivery state began; the automatic shot and the camera view both
     * fire when it reaches set values.
     */
    private int ballSpawnX = 0;
    private int ballLaunchAngle = 45;
    private int batsmanXScaled;
    private int bounceCount = 0;
    private int edgeCount = 0;
    /**
     * Timing grades stored in bounceCount after a hit; 0 means the swing frame matched the table
     * exactly.
     */
    private int resultPerfect = 1;
    private int resultTooEarly = 2;
    private int resultEarly = 3;
    private int resultLate = 4;
    private boolean isFreeHit = false;
    private int resolveTimer = 0;
    private boolean caughtOut = false;
    private boolean edgeCaught = false;
    private boolean isBoundary = false;
    private boolean ballInAir = false;
    private boolean isBallInAir = false;
    private boolean freeHit = false;
    private int[] cameraAngles = Layout.stumpsArea;
    /**
     * Indexed by currentShotMode (0, 1 or 2) and copied into accel on a hit, so mode 2 gives the
     * hit ball twice the per-frame height change of mode 1, and mode 0 gives none.
     */
    private int[] cameraOffsets = {0, 50, 100};
    private int lastFieldIndex = -1;
    /**
     * Sixteen direction steps in order around a square of radius 2; lastFieldIndex picks one, and
     * adding or removing 1 modulo 16 turns a hit to the neighbouring direction.
     */
    private int[][] fielderOffsets = {{2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {-1, 2}, {-2, 2}, {-2, 1}, {-2, 0}, {-2, -1},
            {-2, -2}, {-1, -2}, {0, -2}, {1, -2}, {2, -2}, {2, -1}};
    private boolean isLeftHand;
    private boolean isDeliveryQueued;
    private int frameCounter2 = 0;
    /**
     * fieldLayoutA[side][shot mode][key column] gives a shot index; fieldLayoutB[side][shot index]
     * holds the animation to play at [0], the ideal animation frame at [1] and the fielderOffsets
     * direction at [2].
     */
    private int[][][] fieldLayoutA;
    private int[][][] fieldLayoutB;
    private boolean isInputLocked;
    private int ballFrames;
    private boolean isWaitingForInput;
    private boolean isNewOver;
    private boolean isBallBowled;
    private int ballsBowled;
    private boolean isInningsOver2;
    private boolean isTargetReached;
    private boolean isSuperOverPhase;
    private boolean isHelpShown;
    private boolean isCaught;
    private boolean closeCatchFlag;
    private boolean chasingFlag;
    private boolean catchTimerFlag;
    private boolean isFadeIn;
    private boolean isFadeOut;
    private boolean isPauseRequested;
    private boolean hasFifty;
    private boolean hasCentury;
    private boolean hasFiveWickets;
    private String commentary;
    private String activeTip;

    /**
     * Advances the delivered ball by one frame, takes the shot choice, and ends the state once the
     * ball is hit, stopped near the batsman or gone past him.
     */
    private void updateBall() {
        if (this.stage == -1) {
            this.ballSpawnX = 0;
            this.stage++;
        }
        // Checked before any motion, so on that frame the ball does not move; the current
        // nextState is kept in previousState and state 18 is entered.
        if (WorldCupCanvas.isPressed(64)) {
            this.previousState = this.nextState;
            this.stage = -1;
            this.nextState = 18;
            return;
        }
        // Plain Euler steps: position moves by velocity and height moves by accel, while
        // ballSpawnX counts the frame.
        this.ballPosX += this.ballVelX;
        this.ballPosY += this.ballVelY;
        this.ballVelZ += this.accel;
        this.ballSpawnX++;
        // ballSpawnZ starts at -500, so each frame before the bounce lowers accel by 500 and the
        // height rises less and less.
        if (this.batsmanPose.hasBounce()) {
            this.accel += this.ballSpawnZ;
        }
        // ball touches the ground: aim it towards the batsman and bounce
        if (this.ballVelZ <= 0) {
            // Target x of the bounce in fixed point; with ballVelX 0 and batOffset 0 it is 75 *
            // 100 = 7500, and each unit of batOffset adds 100 * 2 * (45 / 10 = 4) = 800.
            this.batsmanXScaled = this.ballsPerOver * 100 + this.ballVelX * this.deliverySpeed;
            this.batsmanXScaled += ((this.batOffset * 100) << 1) * (this.ballLaunchAngle / this.shotCooldown);
            // Each velocity is a span divided by byeCount: from aimY to the target in x, and from
            // accuracyMeter to 40 in y, so either span is covered in byeCount frames.
            this.ballVelX = ((this.batsmanXScaled - this.aimY * 100) / this.byeCount);
            this.ballVelY = ((40 - this.accuracyMeter) * 100 / this.byeCount);
            // Reversing accel and clamping the height to 0 makes the ball bounce instead of going
            // below the ground.
            this.accel = -this.accel;
            this.ballVelZ = 0;
            // A bouncing pose also halves the rebound and stops the extra per-frame change from
            // ballSpawnZ.
            if (this.batsmanPose.hasBounce()) {
                this.accel >>= 1;
                this.ballSpawnZ = 0;
            }
        }
        this.drawX = this.ballPosX / 100;
        // Height is drawn as an upward shift of two thirds of itself; at ballPosY 20000 and height
        // 10000 this gives 200 - (20000 / 100) / 3 = 200 - 66 = 134.
        this.drawY = this.ballPosY / 100 - ((2 * this.ballVelZ) / 100) / 3;
        this.ballPosition.update();
        this.ballAnimation.isFrameVisible();
        // In this branch the shot comes from the keys: three keys set the mode (2 for attacking,
        // 0, or 1 for defensive) and nine more choose column 0 to 8 of fieldLayoutA for the
        // current side and mode.
        if (this.isFirstInnings) {
            if (WorldCupCanvas.isPressed(2048)) {
                this.currentShotMode = this.attackingMode;
            }
            if (WorldCupCanvas.isPressed(4096)) {
                this.currentShotMode = 0;
            }
            if (WorldCupCanvas.isPressed(8192)) {
                this.currentShotMode = this.defensiveMode;
            }
            // Once a shot is chosen isReplay stays true for the rest of the delivery, so later key
            // presses cannot change it.
            if (!this.isReplay) {
                final byte side = this.ballPosition.side;
                if (WorldCupCanvas.isPressed(128)) {
                    if (this.currentShotMode == this.attackingMode) {
                        // For columns 0 and 2, a swinging, spinning or bouncing pose replaces the
                        // table value with shot 20 in attacking mode or 3 in defensive mode,
                        // depending on the bowler's hand; column 0 and column 2 use opposite
                        // hands.
                        if (this.bowlerPose.rightHanded && (this.batsmanPose.swinging || this.batsmanPose.spinning || this.batsmanPose.bouncing)) {
                            this.ballIndex = 20;
                            this.isReplay = true;
                        }
                        else {
                            this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][0];
                            this.isReplay = true;
                        }
                    }
                    else if (this.currentShotMode == this.defensiveMode) {
                        if (!this.bowlerPose.rightHanded && (this.batsmanPose.swinging || this.batsmanPose.spinning || this.batsmanPose.bouncing)) {
                            this.ballIndex = 3;
                            this.isReplay = true;
                        }
                        else {
                            this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][0];
                            this.isReplay = true;
                        }
                    }
                    else {
                        this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][0];
                        this.isReplay = true;
                    }
                }
                else if (WorldCupCanvas.isPressed(16384)) {
                    this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][1];
                    // A table result of shot 1 becomes shot 2 when accuracyMeter is above 122;
                    // column 7 does the same when the height is above 4000.
                    if (this.ballIndex == 1 && this.accuracyMeter > 122) {
                        this.ballIndex = 2;
                    }
                    this.isReplay = true;
                }
                else if (WorldCupCanvas.isPressed(256)) {
                    if (this.currentShotMode == this.attackingMode) {
                        if (!this.bowlerPose.rightHanded && (this.batsmanPose.swinging || this.batsmanPose.spinning || this.batsmanPose.bouncing)) {
                            this.ballIndex = 20;
                            this.isReplay = true;
                        }
                        else {
                            this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][2];
                            this.isReplay = true;
                        }
                    }
                    else if (this.currentShotMode == this.defensiveMode) {
                        if (this.bowlerPose.rightHanded && (this.batsmanPose.swinging || this.batsmanPose.spinning || this.batsmanPose.bouncing)) {
                            this.ballIndex = 3;
                            this.isReplay = true;
                        }
                        else {
                            this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][2];
                            this.isReplay = true;
                        }
                    }
                    else {
                        this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][2];
                        this.isReplay = true;
                    }
                }
                else if (WorldCupCanvas.isPressed(32768)) {
                    this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][3];
                    this.isReplay = true;
                }
                else if (WorldCupCanvas.isPressed(262144)) {
                    this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][4];
                    this.isReplay = true;
                }
                else if (WorldCupCanvas.isPressed(65536)) {
                    this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][5];
                    this.isReplay = true;
                }
                else if (WorldCupCanvas.isPressed(512)) {
                    this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][6];
                    this.isReplay = true;
                }
                else if (WorldCupCanvas.isPressed(131072)) {
                    this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][7];
                    if (this.ballIndex == 1 && this.ballVelZ > 4000) {
                        this.ballIndex = 2;
                    }
                    this.isReplay = true;
                }
                else if (WorldCupCanvas.isPressed(1024)) {
                    this.ballIndex = this.fieldLayoutA[side][this.currentShotMode][8];
                    this.isReplay = true;
                }
                // Whichever key chose the shot, its animation starts from the same table entry.
                if (this.isReplay) {
                    this.ballPosition.setAnimation(this.fieldLayoutB[this.ballPosition.side][this.ballIndex][0]);
                }
            }
        }
        else if (!this.isReplay && this.ballSpawnX == this.framesTillCrease - this.selectedForce) {
            this.ballIndex = this.selectedDirection;
            this.ballPosition.setAnimation(this.fieldLayoutB[this.ballPosition.side][this.ballIndex][0]);
            this.isReplay = true;
        }
        // Five frames before framesTillCrease the field view is picked from the bounce target in
        // whole pixels: below 80 gives view 1, then 3, 2, 6 and 7 for each further band of 20, and
        // 160 or more gives 5; a target of 7500 gives 75 and view 1.
        if (this.ballSpawnX == this.framesTillCrease - 5) {
            if (this.batsmanXScaled / 100 < 80) {
                this.field.setView(1);
            }
            else if (this.batsmanXScaled / 100 < 100) {
                this.field.setView(3);
            }
            else if (this.batsmanXScaled / 100 < 120) {
                this.field.setView(2);
            }
            else if (this.batsmanXScaled / 100 < 140) {
                this.field.setView(6);
            }
            else if (this.batsmanXScaled / 100 < 160) {
                this.field.setView(7);
            }
            else {
                this.field.setView(5);
            }
            // From here on the field updates every frame until resetForNextBall clears active.
            this.field.active = true;
        }
        if (this.field.active) {
            this.field.update();
        }
        this.crowd.updateSignal();
        // The contact tests run only while the ball's y is inside the band from 15 pixels above to
        // 30 pixels below the batsman sprite's y, both ends excluded.
        if (this.ballPosY / 100 < this.ballPosition.y + 30 && this.ballPosY / 100 > this.ballPosition.y - 15) {
            final int bowlerFrame = this.bowlerPose.skill;
            final ImageLoader ballPosition = this.ballPosition;
            final ImageLoader ballPosition2 = ballPosition;
            final int[] box = ballPosition2.animation.getBounds(ballPosition2.animationIndex);
            final int[] array = box;
            array[0] += ballPosition2.x;
            array[1] += ballPosition2.y;
            // The hit box is the frame's bounds moved to the sprite position and grown by n, half
            // on each side; skill 8 gives (8 - 5) << 2 = 12 plus the padding for currentMode.
            final int size = bowlerFrame - 5 << 2,
                    n = size + ballPosition2.hitPadding[currentMode];
            array[0] -= n >> 1;
            array[1] -= n >> 1;
            final int[] array2 = array;
            array2[2] += n;
            array2[3] += n;
            int[] hitBox = array2;
            // In the other branch the growth is a fixed 10 plus aiHitPadding, so skill plays no
            // part.
            if (!this.isFirstInnings) {
                final ImageLoader ballPosition3 = this.ballPosition;
                final int[] box2 = ballPosition3.animation.getBounds(ballPosition3.animationIndex);
                final int[] array3 = box2;
                array3[0] += ballPosition3.x;
                array3[1] += ballPosition3.y;
                final int n2 = 10 + ballPosition3.aiHitPadding[currentMode];
                array3[0] -= n2 >> 1;
                array3[1] -= n2 >> 1;
                final int[] array4 = array3;
                array4[2] += n2;
                array4[3] += n2;
                hitBox = array4;
            }
            // A hit needs a shot already chosen; a ball inside the top 5 pixels of the box also
            // sets isFreeHit.
            if (this.isReplay && GameUtil.inRect(this.drawX, this.drawY, hitBox[0], hitBox[1], hitBox[2], hitBox[3])) {
                if (GameUtil.inRect(this.drawX, this.drawY, hitBox[0], hitBox[1], hitBox[2], 5)) {
                    this.isFreeHit = true;
                }
                // The ideal frame from fieldLayoutB is compared with the frame the swing has
                // reached, and edgeCount keeps the difference.
                this.lastFieldIndex = this.fieldLayoutB[this.ballPosition.side][this.ballIndex][2];
                final int frame = this.ballPosition.animation.getFrame(this.ballPosition.animationIndex);
                this.edgeCount = this.fieldLayoutB[this.ballPosition.side][this.ballIndex][1] - frame;
                if (this.fieldLayoutB[this.ballPosition.side][this.ballIndex][1] == frame) {
                    WorldCupCanvas.vibrate(200);
                    this.bounceCount = 0;
                    this.accel = this.cameraOffsets[this.currentShotMode];
                }
                else if (this.fieldLayoutB[this.ballPosition.side][this.ballIndex][1] < frame) {
                    // Past the ideal frame the grade is 2, or 1 if the swing is still on frame 0
                    // or 1, and the direction turns back one step: adding 15 before the modulo
                    // keeps index 0 valid, giving 15 and offsets {2, -1}.
                    this.bounceCount = this.resultTooEarly;
                    if (frame < 2) {
                        this.bounceCount = this.resultPerfect;
                    }
                    this.accel = this.cameraOffsets[this.currentShotMode];
                    this.lastFieldIndex = (this.lastFieldIndex + 16 - 1) % 16;
                }
                else if (this.fieldLayoutB[this.ballPosition.side][this.ballIndex][1] > frame) {
                    // Before the ideal frame the grade is 4, or 3 on the last frame of the
                    // animation, and the direction turns forward one step, with 15 wrapping to 0.
                    this.bounceCount = this.resultLate;
                    if (frame > this.ballPosition.animation.getFrameCount(this.ballPosition.animationIndex) - 2) {
                        this.bounceCount = this.resultEarly;
                    }
                    this.accel = this.cameraOffsets[this.currentShotMode];
                    this.lastFieldIndex = (this.lastFieldIndex + 1) % 16;
                }
                // Each offset unit becomes 1000, so the hit ball moves 10 pixels per frame per
                // unit; direction {2, -1} gives velocities 2000 and -1000.
                this.ballVelX = this.fielderOffsets[this.lastFieldIndex][0] * 1000;
                this.ballVelY = this.fielderOffsets[this.lastFieldIndex][1] * 1000;
                this.resolveTimer = this.fieldLayoutB[this.ballPosition.side][this.ballIndex][1] - frame;
                this.nextState = 10;
                this.ballFrames = 30;
                // Shots 11 and 5 skip state 10 and go straight to state 12.
                if (this.ballIndex == 11 || this.ballIndex == 5) {
                    this.stage = -1;
                    this.nextState = 12;
                }
            }
            else if (GameUtil.inRect(this.drawX, this.drawY, this.ballPosition.x - 18, this.ballPosition.y - 30, 26, 30) && GameUtil.inRect(this.drawX, this.drawY, this.cameraAngles[0], this.cameraAngles[1] + 10, this.cameraAngles[2], this.cameraAngles[3]) && ((this.bowlerPose.rightHanded && this.aimY < this.ballPosition.x && this.batOffset < 0) || (!this.bowlerPose.rightHanded && this.aimY > this.ballPosition.x && this.batOffset > 0))) {
                // Ball inside the 26 by 30 box above the batsman and inside the stumps area
                // shifted down 10, having come from the side that matches the bowler's hand (aimY
                // and batOffset on that side): the ball is stopped and isBoundary marks the
                // result.
                this.ballVelX = 0;
                this.ballVelY = 0;
                this.accel = 0;
                this.stage = -1;
                this.isBoundary = true;
                this.stage = -1;
                this.nextState = 12;
            }
        }
        else if (this.ballPosY / 100 < this.ballPosition.y - 10 && GameUtil.inRect(this.drawX, this.drawY, this.cameraAngles[0], this.cameraAngles[1], this.cameraAngles[2], this.cameraAngles[3])) {
            // The ball is past the batsman and inside the stumps area; this test comes before the
            // body box, so a ball in both counts here.
            System.out.println("BOWLED");
            this.ballVelX = 0;
            this.ballVelY = 0;
            this.accel = 0;
            this.isBallInAir = true;
            this.stage = -1;
            this.stage = -1;
            this.nextState = 12;
        }
        else if (this.ballPosY / 100 < this.ballPosition.y - 10 && GameUtil.inRect(this.drawX, this.drawY, this.ballPosition.x - 13, this.ballPosition.y - 60, 26, 60)) {
            // Past the batsman inside the taller 26 by 60 box: state 12, but the ball keeps its
            // velocity.
            System.out.println("3333333333333333333");
            this.stage = -1;
            this.nextState = 12;
        }
        else if (this.ballPosY / 100 < this.ballPosition.y - 15) {
            // Anything else that gets 15 pixels beyond the batsman ends the delivery in state 11.
            System.out.println("44444444444444444444444444");
            this.stage = -1;
            this.nextState = 11;
        }
    }

    /**
     * Puts every per-ball field back to its start value and picks the state for the next ball;
     * frameCounter2 counts the calls.
     */
    private void resetForNextBall() {
        this.frameCounter2++;
        this.bounceCount = 0;
        // Start of the ball in fixed point: x 7500, y 20000 and height 10000, first drawn at (75,
        // 134).
        this.ballPosX = this.ballsPerOver * 100;
        this.ballPosY = this.maxPower * 100;
        this.ballVelZ = this.minPower * 100;
        this.aimVelY = 1;
        this.aimVelX = 1;
        this.deliverySpeed = this.shotWindow;
        // When the batting side changes, isLeftHand is resynced and a random AI field is chosen
        // with offset 4; placeBatsmen reads settings[index / 4][index % 4], so offsets 0, 4 and 8
        // select table rows 0, 1 and 2 as long as the random part stays below 4.
        if (this.isLeftHand != this.matchEngine.isPlayerBatting()) {
            this.isLeftHand = this.matchEngine.isPlayerBatting();
            this.aiFieldIndex = GameUtil.random(FieldTables.settings[1].length) + 4;
            System.out.println("````````````` 2 iAICurFieldSetting:" + this.aiFieldIndex);
        }
        // isDeliveryQueued is never cleared here, so this switch after more than 12 overs happens
        // only once.
        if (this.matchEngine.overCount > 12 && !this.isDeliveryQueued) {
            this.isDeliveryQueued = true;
            if (this.isLeftHand) {
                this.aiFieldIndex = GameUtil.random(FieldTables.settings[0].length);
            }
            else {
                this.aiFieldIndex = GameUtil.random(FieldTables.settings[2].length) + 8;
            }
            System.out.println("````````````` 3 iAICurFieldSetting:" + this.aiFieldIndex);
        }
        // Each ball starts in defensive mode with no shot chosen and no hit direction.
        this.currentShotMode = this.defensiveMode;
        this.isReplay = false;
        this.ballAnimation.updateFrame();
        this.lastFieldIndex = -1;
        this.cameraTarget.x = this.cameraTarget.startX;
        this.cameraTarget.y = this.cameraTarget.startY;
        for (int i = 0; i < this.runnerSprites.length; ++i) {
            this.runnerSprites[i].x = this.runnerSprites[i].startX;
            this.runnerSprites[i].y = this.runnerSprites[i].startY;
        }
        this.isFadeIn = false;
        isInningsOver = false;
        this.isWaitingForInput = false;
        this.isNewOver = false;
        this.isBallBowled = false;
        this.ballsBowled = 0;
        this.isInningsOver2 = false;
        this.isTargetReached = false;
        this.isSuperOverPhase = false;
        this.isHelpShown = true;
        this.isCaught = false;
        this.closeCatchFlag = false;
        this.isFreeHit = false;
        this.chasingFlag = false;
        this.isFadeOut = false;
        this.isPauseRequested = false;
        this.catchTimerFlag = true;
        // The following state is 4 when all three poses exist and 2 otherwise, but any milestone
        // flag sends it to state 20 first.
        if (this.bowlerPose != null && this.fieldSetting != null && this.batsmanPose != null) {
            this.stage = -1;
            this.previousState2 = 4;
        }
        else {
            this.stage = -1;
            this.previousState2 = 2;
        }
        if (!this.hasFifty && !this.hasCentury && !this.hasFiveWickets) {
            this.nextState = this.previousState2;
        }
        else {
            this.stage = -1;
            this.nextState = 20;
        }
        // freeHit is cleared unless the last ball set caughtOut, and set if it set edgeCaught;
        // both flags are cleared only after this has been worked out.
        if (!this.caughtOut) {
            this.freeHit = false;
        }
        if (this.edgeCaught) {
            this.freeHit = true;
        }
        this.caughtOut = false;
        this.edgeCaught = false;
        this.isBoundary = false;
        this.isBallInAir = false;
        this.ballInAir = false;
        this.ballSpawnX = 0;
        this.selectedDirection = -1;
        this.ballLaunchAngle = 45;
        this.crowd2.resetLayer(1);
        this.crowd2.resetLayer(0);
        this.crowd.setSignal(0);
        // The sprite side follows the bowler's hand: 0 for right-handed, 1 otherwise; the side
        // indexes both layout tables.
        if (this.bowlerPose != null) {
            if (this.bowlerPose.rightHanded) {
                this.ballPosition.setSide((byte) 0);
            }
            else {
                this.ballPosition.setSide((byte) 1);
            }
        }
        // Fielders are placed after aiFieldIndex has been settled above.
        this.placeBatsmen();
        this.field.active = false;
        this.adjusted = false;
        // Checked last, so a finished innings overrides both the milestone state and
        // previousState2.
        if (MatchScreen.inningsComplete) {
            System.out.println("Came in STATE_MATCH_RESULT");
            this.stage = -1;
            this.nextState = 17;
        }
        this.commentary = null;
        this.activeTip = null;
    }

    /**
     * Places each fielder from the chosen field setting; table entries are 1-based, hence the - 1,
     * and the first-innings flag picks between the AI and the current setting.
     */
    private void placeBatsmen() {
        for (int i = 0; i < this.batsmen.length; ++i) {
            int index;
            if (this.isFirstInnings) {
                index = FieldTables.settings[this.aiFieldIndex / 4][this.aiFieldIndex % 4][i] - 1;
            }
            else {
                index = FieldTables.settings[this.currentFieldIndex / 4][this.currentFieldIndex % 4][i] - 1;
            }
            // With no bowler pose the right-hand position tables are used.
            if (this.bowlerPose == null) {
                this.batsmen[i].setPosition(FieldTables.rightX[index], FieldTables.rightY[index]);
            }
            else if (this.bowlerPose.rightHanded) {
                this.batsmen[i].setPosition(FieldTables.rightX[index], FieldTables.rightY[index]);
            }
            else {
                this.batsmen[i].setPosition(FieldTables.leftX[index], FieldTables.leftY[index]);
            }
            placeBatsman(this.batsmen[i], 703, 356, 32);
        }
    }

    /**
     * Draws back to front: scoreboard, field and crowd when no intro is pending, batsman sprites,
     * then the ball.
     */
    private void paintPitchView(final Graphics graphics) {
        this.drawScoreboard(graphics);
        final int drawX = this.ballPosX / 100;
        final int drawY = this.ballPosY / 100 - ((2 * this.ballVelZ) / 100) / 3;
        if (!this.hasPendingIntro) {
            if (this.field.active) {
                this.field.draw(graphics);
            }
            else {
                this.field.drawIdle(graphics);
            }
            this.crowd.draw(graphics);
        }
        this.ballPosition.draw(graphics);
        this.drawBatsmanImage(graphics);
        // The shadow is drawn at the ground position and the ball at the height-shifted position;
        // anchor 3 is Graphics.HCENTER | VCENTER, so both are centred there.
        graphics.drawImage(this.ballShadow, this.ballPosX / 100, this.ballPosY / 100, 3);
        graphics.drawImage(this.ballImage, drawX, drawY, 3);
        this.ballAnimation.draw(graphics);
        final int[] bounds = this.ballPosition.animation.getBounds(this.ballPosition.animationIndex);
        bounds[0] += this.ballPosition.x;
        bounds[1] += this.ballPosition.y;
        this.drawBallMarker(graphics);
        this.drawOverlay(graphics);
    }

    /**
     * Same scene as paintPitchView with the blinking status line, plus the swing meter in the
     * first innings and the tip on top while an intro is pending.
     */
    private void paintStatusView(final Graphics graphics) {
        this.drawScoreboard(graphics);
        final int drawX = this.ballPosX / 100;
        final int drawY = this.ballPosY / 100 - ((2 * this.ballVelZ) / 100) / 3;
        if (!this.hasPendingIntro) {
            if (this.field.active) {
                this.field.draw(graphics);
            }
            else {
                this.field.drawIdle(graphics);
            }
            this.crowd.draw(graphics);
        }
        this.ballPosition.draw(graphics);
        this.drawBatsmanImage(graphics);
        graphics.drawImage(this.ballShadow, this.ballPosX / 100, this.ballPosY / 100, 3);
        graphics.drawImage(this.ballImage, drawX, drawY, 3);
        this.ballAnimation.draw(graphics);
        this.drawBallMarker(graphics);
        WorldCupCanvas.whiteFont.selectPage(0);
        if (this.isFirstInnings) {
            this.drawSwingMeter(graphics);
            // Shown on 3 of every 5 values of frameCounter, which makes the text blink.
            if (this.frameCounter % 5 < 3) {
                WorldCupCanvas.smallFont.drawText(graphics, this.statusText, 120, 320, 33);
            }
        }
        else if (this.frameCounter % 5 < 3) {
            WorldCupCanvas.smallFont.drawText(graphics, this.statusText, 120, 320, 33);
        }
        if (this.hasPendingIntro) {
            this.paintTip(graphics);
        }
    }

    /**
     * Lets the result of a ball play out, marks whether it ended outside set x limits, and moves
     * on after a key or a fixed time.
     */
    private void updateAfterBall() {
        // isInputLocked starts true so the crowd signal below is sent at most once per entry.
        if (this.stage == -1) {
            this.isInputLocked = true;
            this.ballFrames = 0;
            ++this.stage;
        }
        this.ballPosition.update();
        if (this.field.active) {
            this.field.update();
        }
        this.crowd.updateSignal();
        // With a right-handed bowler the ball counts as caughtOut below x 70, or beyond 140 when
        // also right of the batsman sprite; otherwise the limits are mirrored to below 100 (and
        // left of the sprite) or beyond 170; edgeCaught always prevents it.
        if (this.bowlerPose.rightHanded) {
            if ((this.ballPosX / 100 < 70 || (this.ballPosX / 100 > 140 && this.ballPosX / 100 > this.ballPosition.x)) && !this.edgeCaught) {
                this.caughtOut = true;
            }
        }
        else if ((this.ballPosX / 100 < 100 && this.ballPosX / 100 < this.ballPosition.x) || this.ballPosX / 100 > 170) {
            if (!this.edgeCaught) {
                this.caughtOut = true;
            }
        }
        if (this.caughtOut && this.isInputLocked) {
            this.isInputLocked = false;
            this.crowd.setSignal(1);
        }
        if (WorldCupCanvas.isPressed(64)) {
            this.previousState = this.nextState;
            this.stage = -1;
            this.nextState = 18;
            return;
        }
        // ballFrames is 1 on the first frame, so without a key the state lasts 16 frames before
        // the ballFrames > 15 test passes.
        this.ballFrames++;
        // The current nextState is kept in ballSpeed; with an intro pending the next ball is set
        // up at once, otherwise state 16 runs.
        if (WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144) || this.ballFrames > 15) {
            this.ballSpeed = this.nextState;
            this.ballsBowled = -1;
            if (this.hasPendingIntro) {
                this.resetForNextBall();
            }
            else {
                this.nextState = 16;
            }
            this.stage = -1;
        }
    }

    /**
     * Draws the frozen result scene with the HUD for the outcome.
     */
    private void paintResultView(final Graphics graphics) {
        this.drawScoreboard(graphics);
        if (!this.hasPendingIntro) {
            this.field.draw(graphics);
            this.crowd.draw(graphics);
        }
        this.ballAnimation.draw(graphics);
        this.ballPosition.draw(graphics);
        this.drawBatsmanImage(graphics);
        // caughtOut takes precedence, so the right-hand HUD shows only for edgeCaught without
        // caughtOut.
        if (this.caughtOut) {
            this.drawLeftHud(graphics);
        }
        else if (this.edgeCaught) {
            this.drawRightHud(graphics);
        }
        this.drawOverlay(graphics);
    }
}
