/*
 * Holds the state of one cricket match screen and draws its backdrop. A constructor loads the
 * shared images and the string table, fills the two squads and sets the first nextState.
 * startMatch redirects play to state 18 and keeps the interrupted state in previousState.
 * updateInnings either builds a fresh set of fielder, delivery, keeper and runner objects for the
 * next innings from FieldTables, or settles the end-of-match flags ballOut, ballHeld and
 * isSoundOn. The package-visible static fields are shared by every instance, so each constructor
 * resets initialized and ballHeld rather than relying on their defaults.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen {

    private MatchState ball;
    private ImageLoader loader;
    private Bowler ballAnimation;
    private PitchRenderer field;
    private Umpire crowd;
    /**
     * Set to true only by the squad-loading constructor; drawScoreboard then layers
     * battingNetImage over the backdrop.
     */
    private boolean hasPendingIntro = false;
    public static int currentMode = 1;
    private String statusText;
    /**
     * Reset to -1 by both constructors and by startMatch whenever the screen is entered or
     * redirected.
     */
    private byte stage = -1;
    private static boolean initialized;
    /**
     * Written by updateInnings on every call, from the result of matchEngine.isOver().
     */
    static boolean inningsComplete;
    static boolean isInningsOver;
    /**
     * End-of-match flags set only in the completed branch of updateInnings; ballHeld is also
     * cleared by both constructors.
     */
    static boolean ballOut;
    static boolean ballHeld;
    /**
     * isSoundOn is set to true only when side 0 is resolved while the user is batting.
     */
    private static boolean isUserBatting, isSoundOn;
    private MatchEngine matchEngine;
    private SpriteSheet spriteSheet;
    private SpriteSheet crowd2, batsmanSprite;
    private Image  runnerImage, backgroundImage, batsmanUiImage;
    private Player2  batsmanPose, bowlerPose, fieldSetting;
    private Player2[]  fieldersA, fieldersB, fieldersAll;
    private Batsman[]  batsmen;
    private Batsman currentBatsman;
    private Keeper  cameraTarget;
    private Delivery  ballMarker;
    private Runner[]  runnerSprites;
    public static int animTick;
    public static int ballCounter;
    public static int[][] scoreTable;
    private Image shotIconA, shotIconB;
    private int ballX, ballY, ballZ, ballDepth;
    private static Image loadingImage;
    public static Image background;
    private static Image backgroundImage2;
    public static SpriteSheet menuSprites;
    private int currentFieldIndex = 0;
    private int aiFieldIndex = 0;
    private short[] achievementCounts;
    private boolean isFirstInnings = true;
    private boolean isFirstLoad = true;
    private boolean isHomeTeam = true;
	/**
	 * Constructors set this to 0 or 1, and startMatch sets it to 18 after copying the old value
	 * into previousState.
	 */
	public int	nextState = -1;
	private int	previousState = -1;
	private int	previousState2 = -1;
	private Image	backgroundImage3, ballShadow, groundImage;
    private Image ballImage;
    private byte frameCounter;
    private int ballSpeed;

    private SpriteSheet ballSprite2;
    private int scoreRuns = 0;
    private int wicketsFallen = 0;
    private int oversBowled;

    //tips displayed on screen
    private String[] batTips = {
            "Play Safe: Use Defensive shots to minimize the risk factor",
            "Big Shots: Use Aggressive shots to score more runs but at a risk",
            "Field Positions: Keep the opponent's field settings in mind while picking your shots.",
            "Timing: Monitor the bowler's speed to help timing the shots.",
            "Tip: Shot directions & force depend on your timing.Time your shots well!",
            "Tip: Player attributes affect their cricketing skills.",
            "Tip: Good batting attributes improve the batsman's timing and connection."
    };
    private String[] bowlTips = {
            "Setting the field: Bowl to your field to get the best results.",
            "Line and Length: Bowl a good line and length to keep a check on the run-rate.",
            "Get Wickets: Bowling a good line & length will get you more wickets.",
            "Extras: Avoid bowling wides and gifting opponent's runs.",
            "Change Sides: Switch bowling side to change the angle of your deliveries."
    };
    private String currentTip;
    private int loadIndex = 0;
    private SpriteSheet achievementSprites;
    private Image battingNetImage;
    private Vector ballLog;
    private int ballPosX = 0, ballPosY = 0, ballVelZ = 0;
    private int ballVelX, ballVelY, accel, aimY, accuracyMeter, aimVelY, aimVelX, pitchX, pitchY, ballsPerOver = 75;
    private int maxPower = 200;
    private int minPower = 100;
    private int shotCooldown = 10;
    private int shotWindow = 35;
    private int[] shotDirectionsA = UiLayout.shotDirectionsA;
    private int[] shotDirectionsB = UiLayout.shotDirectionsB;
    /**
     * Each of the three literal placement tables has 16 entries summing to 100, one value for each
     * of the 16 ring steps in fielderOffsets.
     */
    private int[] fieldPlacementA = {2, 7, 7, 2, 3, 25, 15, 2, 1, 15, 8, 1, 0, 6, 6, 0};
    private int[] fieldPlacementB = {2, 6, 4, 1, 5, 28, 14, 1, 5, 25, 3, 0, 0, 5, 1, 0};
    private int[] fieldPlacementC = {1, 4, 4, 2, 1, 12, 30, 8, 1, 8, 20, 5, 0, 2, 2, 0};
    private int[] fieldPlacementD = UiLayout.fieldPlacement;
    private int[] activeFieldPlacement = fieldPlacementA;
    private int randomIndex;
    private int bowlingOffset;
    private int deliverySpeed;
    private int ballDistance;
    private int byeCount;
    private int[] runRateA = {28, 21};
    private int[] fastSpeedRange = {34, 26};
    private int[] activeSpeedRange = {70, 150};
    private int[] speedRangeB = {120, 150};
    private int[] speedRangeC = {110, 140};
    private int[] seamRange = {90, 120};
    private int[] speedRangeE = {70, 110};
    /**
     * Computed once at field initialisation as 70 - 150 = -80; later changes to activeSpeedRange
     * do not update it.
     */
    private int rangeSpan = activeSpeedRange[0] - activeSpeedRange[1];
    private int[] spinRange = {34, 21};
    private int rangeBase = 0;
    private int slowFactor = 8;
    private int fastFactor = 15;
    private int batOffset;
    private int aimMinOffset = -5, aimMaxOffset = 5, aimStep = 2, lengthValue;

    private int selectedShot = 0;
    private int selectedDirection = -1;
    private int selectedForce = 10;
    private int framesTillCrease = 0;

    private int[] batsmanBox = UiLayout.batsmanBox;
    private boolean adjusted = false;
    private int[] spinOffsets = {10, 0, -10};
    /**
     * Shift tables have 16 entries each, the same length as the placement tables.
     */
    private int[] fieldShiftA = {0, 5, 15, 5, 0, 5, 5, 0, 0, 15, 5, 0, 10, 5, 5, 0};
    private int[] fieldShiftB = {5, 10, 15, 0, 5, 10, 5, 0, 5, 15, 5, 0, 5, 10, 5, 0};
    private int[] fieldShiftC = {0, 10, 15, 5, 0, 10, 5, 0, 0, 10, 10, 5, 0, 10, 5, 0};
    private int pendingShotType = 0;
    private int defensiveMode = 1;
    private int attackingMode = 2;
    private int currentShotMode = defensiveMode;

    private boolean isReplay = false;

    private int drawX;
    private int drawY;
    private int ballIndex = 0;
    private int ballSpawnZ = -500;
    private int ballSpawnX = 0;
    private int ballLaunchAngle = 45;
    private int batsmanXScaled;

    private int bounceCount = 0;
    private int edgeCount = 0;
    private int catchCount = 0;
    private int resultPerfect = 1;
    private int resultTooEarly = 2;
    private int resultEarly = 3;
    private int resultLate = 4;
    private String[] resultLabels = {"PERFECT", "TOO EARLY", "EARLY", "TOO LATE", "LATE"};
    private boolean isFreeHit = false;
    private int resolveTimer = 0;
    private boolean caughtOut = false;
    private boolean edgeCaught = false;
    private boolean isBoundary = false;
    private boolean ballInAir = false;
    private boolean isBallInAir = false;
    private boolean freeHit = false;
    private int[] cameraAngles = UiLayout.cameraAngles;
    private int[] cameraOffsets = {0, 50, 100};
    private int[] fieldXA = {80, 80, 80};
    private int[] fieldXB = {80, 80, 80};
    private int[] fieldXC = {80, 80, 80};
    private int[] fieldYA = {80, 80, 80};
    private int[] fieldYB = {80, 80, 80};
    private int[] fieldYC = {80, 80, 80};
    private int lastFieldIndex = -1;

    /**
     * Unit steps around the edge of a 5x5 square, radius 2, in ring order: x stays at 2 while y
     * climbs, then y stays at 2 while x falls, and so on back toward the start.
     */
    private int[][] fielderOffsets = {
            {2, 0},  // 0
            {2, 1},  // 1
            {2, 2},  // 2
            {1, 2},  // 3
            {0, 2},  // 4
            {-1, 2},  // 5
            {-2, 2},  // 6
            {-2, 1},  // 7
            {-2, 0},  // 8
            {-2, -1},  // 9
            {-2, -2},  // 10
            {-1, -2},  // 11
            {0, -2},  // 12
            {1, -2},  // 13
            {2, -2},  // 14
            {2, -1}   // 15
    };

    private boolean isLeftHand;
    private boolean isDeliveryQueued;
    private int frameCounter2 = 0;

    /**
     * Second layout lists the same ids as the first with each group of three reversed, for example
     * 0,1,3 becomes 3,1,0.
     */
    private int[][][] fieldLayoutA = {
            {{0, 1, 3, 4, 5, 6, 7, 8, 9}, {10, 11, 12, 13, 14, 15, 16, 17, 18}, {19, 1, 21, 22, 23, 24, 25, 26, 27}},
            {{3, 1, 0, 6, 5, 4, 9, 8, 7}, {12, 11, 10, 15, 14, 13, 18, 17, 16}, {21, 1, 19, 24, 23, 22, 27, 26, 25}}
    };
    private int[][][] fieldLayoutB;
    private int[][][] fieldLayoutC;
    private int[][][] fieldLayoutD;

    private boolean isInputLocked;
    private int targetRuns;
    private int targetBalls;
    private int overLimit;
    private int ballsLeft;
    private boolean isSwinging;
    private boolean isShotPlayed;
    private boolean isBallHit;
    private int ballFrames;
    private int ballsBowled;
    private boolean showFourBanner;
    private boolean showSixBanner;
    private boolean showOutBanner;
    private boolean showWideBanner;
    private boolean showNoBallBanner;
    private boolean showOverBanner;
    private boolean showWinBanner;
    private boolean showLoseBanner;
    private boolean showTieBanner;
    private boolean showFiftyBanner;
    private boolean showCenturyBanner;
    private boolean isWaitingForInput;
    private String scoreText;
    private String oversText;
    private String targetText;
    private String runRateText;
    private String batsmanText;
    private String bowlerText;
    private String resultText;
    private String summaryText;
    private boolean fourShown;
    private boolean sixShown;
    private boolean outShown;
    private boolean wideShown;
    private boolean noBallShown;
    private boolean overShown;
    private byte menuIndex;
    private boolean isNewOver;
    private String messageTitle;
    private String messageBody;
    private static String[] menuItems;
    private byte pauseIndex;
    private boolean isPauseMenu;
    private boolean isConfirmExit;
    private boolean isHelpShown;
    private boolean isResultShown;
    private int selectedFielder;
    private static String[] teamNames;
    private static String[] playerNames;
    private static String[] bowlerNames;
    /**
     * 16 entries, each with three id sequences of different lengths, so readers must use each
     * inner array's own length rather than a fixed count.
     */
    private int[][][] fielderRoutes = {
            {{13, 22, 7, -1}, {13, 22, 7, -1}, {13, 22, 7, -1}},
            {{13, 22, 4, 8, 7, 11, 16, 17, 25}, {13, 22, 4, 8, 7, 11, 16, 17, 25},
                    {13, 22, 4, 8, 7, 11, 16, 17, 25}},
            {{17, 11, 7, 21, 27, 26, 21, 18}, {17, 11, 7, 21, 27, 26, 21, 18}, {17, 11, 7, 21, 27, 26, 21, 18}},
            {{12, 18, 27, 19, -1}, {12, 18, 27, 19, -1}, {12, 18, 27, 19, -1}},
            {{19, 0, -1}, {19, 13, 4, 0}, {19, 13, 7, 21, 0}},
            {{13, 22, 19, 0, 4, 7, 12, 21}, {16, 25, 13, 22, 0, 19, 12, 11, 7, 21, 4},
                    {16, 25, 17, 26, 12, 19, 18, 27, 11, 7, 4, 21}},
            {{17, 26, 16, 25, 12, 19, 18, 27, 21}, {18, 27, 17, 26, 12, 19, 11, 21, 8}, {18, 27, 12, 11, 21, 19, 9}},
            {{-1, 6, 19, 12, 27, 9}, {-1, 9, 9, 12}, {-1, 9, 6, 12}},
            {{19, 0, 7}, {10, 19, 4, 0, 16, 13, 7}, {10, 19, 4, 0, 16, 13, 7}},
            {{10, 19, 0, 4}, {14, 7, 4, 16, 25, 13, 22, 0, 19, 12, 5}, {14, 4, 6, 17, 26, 12, 19, 18, 27, 11}},
            {{14, 6, 17, 26, 16, 25, 12, 19, 18, 27}, {6, 14, 18, 27, 17, 26, 12, 19, 3}, {6, 12, 9, 18, 3}},
            {{6, 5, 12, 3}, {12, 24, 15, 6, -1}, {24, 15, 12, 6, -1}},
            {{10, -1}, {10, 4, 0, 20, -1}, {10, 0, 4, 3, 14, 20}},
            {{10, 13, 0, 3, 4, 14, 20}, {15, 24, 13, 0, 10, 19, 14, 4, 6, 20}, {15, 24, 20, -1}},
            {{19, 5, 6, 24, 15}, {19, 6, 24, 15, -1}, {24, 15, -1}},
            {{6, 24, 15, -1}, {24, 15, 6, -1}, {24, 15, 6, -1}}
    };
    private String commentary;
    private byte commentaryType;
    private String popupText;
    private Image popupImage;

    /**
     * Uses squads supplied by the caller; tickInterval and tickCount become the static animTick
     * and ballCounter, which later index UiLayout.teamRatings when the match is settled.
     */
    public MatchScreen(Player2[] players, Player2[] opponentPlayers, int tickInterval, int tickCount, boolean isHome, boolean batsmanSide) {
        int[] offsetTable = {11, 1, 2, 8, 7, 5, 8, 7, 5, 10, 7, 3, 9, 7, 4, 8, 7, 6, 11, 1, 1, 9, 7, 3, 8, 7, 6};
        isInputLocked = false;
        overLimit = 20;
        ballFrames = 10;
        ballsBowled = 0;
        isWaitingForInput = false;
        int[] fielderIds = {-1, -1, -1, -1};
        isNewOver = false;
        messageTitle = null;
        messageBody = null;
        selectedFielder = -1;
        initialized = false;

        // Both backdrop images are static, so constructing a new screen replaces the ones any
        // earlier instance loaded.
        background = ImageLoader.loadImage("/patch.png");
        backgroundImage2 = ImageLoader.loadImage("/whitepatch.png");

        stage = -1;
        fieldersA = players;
        isUserBatting = batsmanSide;
        fieldersB = opponentPlayers;
        animTick = tickInterval;
        ballCounter = tickCount;
        this.isHomeTeam = isHome;
        hasPendingIntro = false;
        ballHeld = false;
        // The string table must be loaded before readString is called on the next line.
        GameUtil.loadStringTable("/STR_ID.bin");
        statusText = GameUtil.readString(3);
        nextState = 0;
    }

    /**
     * Builds a standalone screen with no caller-supplied squads: it loads the loading image as
     * well, reads a player file whose name is looked up in the string table, and starts at state 1
     * with the intro pending.
     */
    public MatchScreen(boolean isHome) {
        int[] offsetTable = {11, 1, 2, 8, 7, 5, 8, 7, 5, 10, 7, 3, 9, 7, 4, 8, 7, 6, 11, 1, 1, 9, 7, 3, 8, 7, 6};
        isInputLocked = false;
        overLimit = 20;
        ballFrames = 10;
        ballsBowled = 0;
        isWaitingForInput = false;
        int[] fielderIds = {-1, -1, -1, -1};
        isNewOver = false;
        messageTitle = null;
        messageBody = null;
        selectedFielder = -1;
        initialized = false;
        ballHeld = false;
        loadingImage = ImageLoader.loadImage("/loading.png");
        background = ImageLoader.loadImage("/patch.png");
        backgroundImage2 = ImageLoader.loadImage("/whitepatch.png");
        stage = -1;
        fieldersA = new Player2[11];
        fieldersB = new Player2[11];
        // Equal values here make both teamRatings lookups in updateInnings hit the same entry.
        animTick = 14;
        ballCounter = 14;
        isUserBatting = false;
        GameUtil.loadStringTable("/STR_ID.bin");

        // File name is built as "/" + string 75 + ".bin", so the string table must already be
        // loaded.
        fieldersAll = GameUtil.loadPlayers("/" + GameUtil.readString(75) + ".bin");
        statusText = GameUtil.readString(3);
        // Copies the first 11 loaded players into both squads; each pair of slots holds the same
        // Player2 reference, so a change made through fieldersA is visible through fieldersB.
        for (int i = 0; i < fieldersA.length; i++) {
            fieldersA[i] = fieldersAll[i];
            fieldersB[i] = fieldersAll[i];
        }
        // Only the two 11-player squads are kept; the full loaded array is dropped once they are
        // filled.
        fieldersAll = null;
        this.isHomeTeam = isHome;
        hasPendingIntro = true;
        nextState = 1;
    }

    /**
     * Stops sound on every call, even when the state is left unchanged.
     */
    public final void startMatch() {
        WorldCupCanvas.stopSound();
        // States 0, 1 and 18 are left alone; skipping 18 keeps a second call from overwriting
        // previousState with 18 and losing the state to return to.
        if (nextState == 0 || nextState == 1 || nextState == 18) {
            return;
        }
        this.previousState = this.nextState;
        this.stage = -1;
        this.nextState = 18;
    }

    /**
     * Always returns true. The branch taken depends on matchEngine.isOver(): one branch rebuilds
     * the on-field objects for a new innings, the other only sets the static end-of-match flags.
     * Both branches first clear the shown flags.
     */
    private boolean updateInnings() {
        // Clearing these lets each banner appear again in the coming innings.
        fourShown = false;
        sixShown = false;
        outShown = false;
        wideShown = false;
        noBallShown = false;
        overShown = false;
        if (!this.matchEngine.isOver()) {
            inningsComplete = true;
        } else {
            inningsComplete = false;
        }
        if (!inningsComplete) {
            // In mode 1 the pitch, bowler and keeper sprites are cleared and given new images
            // before play, and the runner image is reloaded.
            if ( MatchEngine.mode == 1 ) {
                this.loader.pitch.clear();
                ballAnimation.sprite.clear();
                this.field.sprite.clear();
                runnerImage = null;
                this.loader.pitch.setImage( ImageLoader.loadImage( "/batsman.png" ) );
                ballAnimation.reloadImage();
                this.field.sprite.setImage( ImageLoader.loadImage( "/wicketkeeper.png" ) );
                runnerImage = ImageLoader.loadImage( "/runner.png" );
            }
            currentFieldIndex = 0;
            // The random value is later split as aiFieldIndex / 4 and aiFieldIndex % 4; for
            // example, 6 selects FieldTables.settings[1][2].
            aiFieldIndex = GameUtil.randomInt(FieldTables.settings[0].length);
            System.out.println("````````````` 1 iAICurFieldSetting:" + aiFieldIndex);
            isLeftHand = true;
            isDeliveryQueued = false;
            bowlerPose = null;
            fieldSetting = null;
            batsmanPose = null;
            // The returned flag picks the squad and setting for the whole build loop: true uses
            // fieldersA with the random aiFieldIndex, false uses fieldersB with currentFieldIndex,
            // which was reset to 0 just above.
            isFirstInnings = this.matchEngine.chooseSide(-1);
            batsmen = new Batsman[9];
            int index = 0;
            ballMarker = null;
            // index serves both as the id given to each new object and as the squad slot that is
            // checked for a human player. For example, if slot 0 is human, the Delivery gets id 0,
            // the first Batsman gets id 1, and the next pass checks slot 2.
            for (int i = 0; i < batsmen.length; i++) {
                if (isFirstInnings) {
                    Player2 player;
                    if ((player = fieldersA[index]).isHuman) {
                        ballMarker = new Delivery(703, 356, index++);
                    }
                    // Table entries are 1-based positions, so the 1 is subtracted before indexing
                    // posX and posY; an entry of 5 places the object at posX[4], posY[4].
                    int fieldIndex = (FieldTables.settings[aiFieldIndex / 4][aiFieldIndex % 4][i]) - 1;
                    batsmen[i] = new Batsman(FieldTables.posX[fieldIndex], FieldTables.posY[fieldIndex], index++);
                } else {
                    Player2 player;
                    if ((player = fieldersB[index]).isHuman) {
                        ballMarker = new Delivery(703, 356, index++);
                    }
                    int fieldIndex = (FieldTables.settings[currentFieldIndex / 4][currentFieldIndex % 4][i]) - 1;
                    batsmen[i] = new Batsman(FieldTables.posX[fieldIndex], FieldTables.posY[fieldIndex], index++);
                }
            }
            // Runs only when no human was found during the loop, and checks one more slot after
            // the nine fielders.
            if (ballMarker == null) {
                if (isFirstInnings) {
                    Player2 player;
                    if ((player = fieldersA[index]).isHuman) {
                        ballMarker = new Delivery(703, 356, index++);
                    } else {
                        // A non-human slot gets id index + 2 and index is not advanced. For
                        // example, with no human at all, index is 9 here, so the Delivery gets id
                        // 11.
                        ballMarker = new Delivery(703, 356, index + 2);
                    }
                } else {
                    Player2 player;
                    if ((player = fieldersB[index]).isHuman) {
                        ballMarker = new Delivery(703, 356, index++);
                    } else {
                        ballMarker = new Delivery(703, 356, index + 2);
                    }
                }
            }
            // The keeper takes UiLayout's first keeper position and the current index without
            // advancing it; the two runners then take ids counting up from that same index.
            cameraTarget = new Keeper(UiLayout.keeperX[0], UiLayout.keeperY[0], index);
            runnerSprites = new Runner[2];
            for (int i = 0; i < runnerSprites.length; i++) {
                runnerSprites[i] = new Runner(UiLayout.runnerX[i], UiLayout.runnerY[i], index++);
            }
        } else {
            // All three flags are cleared first, so any side value other than 1 or 0 leaves them
            // false.
            ballOut = false;
            ballHeld = false;
            isSoundOn = false;
            if (this.matchEngine.getSide() == 1) {
                ballOut = true;
            } else if (this.matchEngine.getSide() == 0) {
                if (isUserBatting) {
                    ballHeld = false;
                    isSoundOn = true;
                    // When the user is batting, the result depends on comparing the two
                    // teamRatings entries. For example, the standalone constructor sets both
                    // indices to 14, so the entries are equal and ballOut stays false.
                    if (UiLayout.teamRatings[animTick] > UiLayout.teamRatings[ballCounter]) {
                        ballOut = true;
                    } else {
                        ballOut = false;
                    }
                } else {
                    // When the user is not batting on side 0, ballHeld is the only flag set.
                    ballHeld = true;
                }
            } else {
                ballOut = false;
            }
        }
        return true;
    }

    /**
     * Draws the backdrop as a left half plus its mirror image, then the optional net, then one
     * crowd2 image. Requires batsmanPose to be non-null while isBallInAir is true, because its
     * isUser flag is read; updateInnings sets batsmanPose to null.
     */
    private void drawScoreboard(Graphics g) {
        g.drawImage(backgroundImage3, 0, 0, 0);
        // Transform 2 mirrors the image, and anchor 24 (TOP | RIGHT) puts its right edge at x =
        // 240, so the two copies meet in the middle of a 240-pixel-wide area.
        g.drawRegion(backgroundImage3, 0, 0, backgroundImage3.getWidth(), backgroundImage3.getHeight(), 2, 240, 0, 24); //mirrored
        if (hasPendingIntro) {
            g.drawImage(battingNetImage, 0, 0, 0);
            g.drawImage(battingNetImage, 0, 0, 24);
            g.drawRegion(battingNetImage, 0, 0, battingNetImage.getWidth(), battingNetImage.getHeight(), 2, 240, 0, 24); //mirrored
        }
        // While isBallInAir is true, cell 0 or cell 1 is drawn depending on whether the batsman is
        // the user; otherwise frame 8 is drawn, all at the same point (120, 83).
        if (isBallInAir) {
            Player2 mover;
            if ((mover = batsmanPose).isUser) {
                crowd2.drawCell(g, 0, 120, 83);
            } else {
                crowd2.drawCell(g, 1, 120, 83);
            }
        } else {
            crowd2.drawFrame(g, 8, 120, 83);
        }
    }
}
