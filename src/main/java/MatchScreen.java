/*
 * Holds the state of one cricket match screen and draws its backdrop. A constructor loads the
 * shared images and the string table, fills the two squads and sets the first nextState.
 * startMatch redirects play to state 18 and keeps the interrupted state in previousState.
 * updateInnings either builds a fresh set of fielder, delivery, keeper and runner objects for the
 * next innings from FieldTables, or settles the end-of-match flags ballOut, ballHeld and
 * isSuperOver. The package-visible static fields are shared by every instance, so each constructor
 * resets initialized and ballHeld rather than relying on their defaults.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen {

    // --- Game Data & Models ---
    private MatchState ball;
    private Fielder ballPosition;
    private Bowler ballAnimation;
    private PitchRenderer field;
    private Umpire crowd;
    /**
     * Set to true only by the squad-loading constructor; drawScoreboard then layers
     * battingNetImage over the backdrop.
     */
    /**
     * When true, the painters skip the field backdrop, the crowd, the FIELD button, the player
     * cards, the ball log and the No Ball banner.
     */
    /**
     * When true, the pause menu offers BATSMAN TYPE and BOWLER TYPE entries in place of SIMULATE
     * INNING and SCORECARD.
     */
    private boolean hasPendingIntro = false;
    public static int modeIndex = 1;
    private String statusText;
    /**
     * Reset to -1 by both constructors and by startMatch whenever the screen is entered or
     * redirected.
     */
    /**
     * Sub-step within the current nextState: -1 means the phase's entry work has not run yet, and
     * most transitions in update() put it back to -1.
     */
    /**
     * -1 makes paintIntro, paintPlayerCard and drawAim return at once; chooseDeliveryTarget
     * increments it after choosing a target.
     */
    /**
     * -1 means the current phase has not run its one-time setup; each phase resets it to -1 when
     * it hands over to the next state.
     */
    /**
     * -1 means the current state has just been entered; updateBall and updateAfterBall do their
     * setup when they see it and then raise it to 0, which is why most assignments to nextState
     * here also reset it.
     */
    /**
     * -1 means the current screen's one-time setup has not run yet; each update method does that
     * setup and then increments it, so the setup runs once per ball.
     */
    /**
     * -1 means the current screen has not been set up yet. Update methods do their setup while it
     * is -1 and then increment it, and paint methods return early until then.
     */
    private byte stage = -1;
    /**
     * Static, so it is shared by every instance: once the first update() call sets it, the
     * one-time setup block is skipped for all instances.
     */
    /**
     * Until this is true, paint() only clears the screen and draws the loading screen, whatever
     * nextState holds.
     */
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
    /**
     * Read by state 17: true selects the winning result text, false the losing one.
     */
    /**
     * Set only when an innings has finished after the first innings. When true, the user's side is
     * shown as the winner; ballHeld marks a drawn result, and isSuperOver marks a tie settled as a
     * super over.
     */
    static boolean ballOut;
    static boolean ballHeld;
    /**
     * isSuperOver is set to true only when a knockout tie is settled on the two teams' ratings.
     */
    private static boolean isKnockout, isSuperOver;
    // --- Core Engines ---
    /**
     * Supplies the overs, runs, wickets, innings and team name shown by drawOverlay.
     */
    private MatchEngine matchEngine;
    private SpriteSheet spriteSheet;
    private SpriteSheet crowd2, batsmanSprite;
    private Image  batsmanImage, backgroundImage, batsmanUiImage;
    private Player2  batsmanPose, bowlerPose, fieldSetting;
    private Player2[]  fieldersA, fieldersB, fieldersAll;
    /**
     * Fielders that can chase the ball; selectNearestFielder needs at least one entry, because it
     * dereferences the one it picks.
     */
    private Batsman[]  batsmen;
    /**
     * The fielder currently chasing or throwing; launchBall clears it and selectNearestFielder
     * sets it again.
     */
    private Batsman currentBatsman;
    /**
     * Point that updateFrame steps toward wicket 1; in the catch phase a throw counts as arriving
     * when the ball gets within ballSpeedLimit of it.
     */
    private Keeper  cameraTarget;
    /**
     * Dropped at the ball's position after launch, and used as the throw target when the ball goes
     * to (703, 356).
     */
    private Delivery  ballMarker;
    private Runner[]  runnerSprites;
    /**
     * animTick and ballCounter index both the string table (from entry 60 on, giving the two side
     * labels) and UiLayout.dropIntervals, which decides a tied match.
     */
    public static int animTick;
    public static int ballCounter;
    /**
     * Filled once from a resource by the first update() call, as a 24 by 46 table going by the
     * loadMap arguments.
     */
    /**
     * Tile grid indexed [y / 34][x / 34]; tiles 0 and 14 count as off the field.
     */
    public static int[][] collisionMap;
    private Image shotIconA, shotIconB;
    private int ballX, ballY, ballZ, ballDepth;
    private static Image loadingImage;
    public static Image background;
    private static Image backgroundImage2;
    public static SpriteSheet menuSprites;
    /**
     * The applied field setting. The picker opens on this row, and the confirmed picker row is
     * copied back into it.
     */
    private int currentFieldIndex = 0;
    /**
     * Field layout drawn in the first innings; currentFieldIndex is drawn otherwise.
     */
    private int aiFieldIndex = 0;
    /**
     * Stored records, as the code uses them: slot 3 is the fewest balls faced for a fifty, slot 4
     * the fewest for a hundred (0 means no record yet), slot 5 counts five-wicket hauls, slot 10
     * is the highest score, and slots 11 and 12 are the best bowling as wickets and then runs
     * conceded.
     */
    /**
     * Per-achievement totals. Index 0 counts centuries, 1 fifties and 5 five-wicket hauls, while
     * entries 6 and 7 get one added when saved, depending on isBattingFirst and isTie.
     */
    private short[] achievementCounts;
    private boolean isFirstInnings = true;
    private boolean isFirstLoad = true;
    private boolean isHomeTeam = true;
    /**
     * Constructors set this to 0 or 1, and startMatch sets it to 18 after copying the old value
     * into previousState.
     */
    /**
     * Starts at -1. drawOverlay shows the scoreboard while below 8, a fixed frame instead of the
     * ground at 4, and the meters for 6 to 10.
     */
    /**
     * Current phase of update(), despite the name; -1 matches no case, so update() then only
     * counts frames and returns true.
     */
    /**
     * Selects the painter in paint(), and also decides whether the soft keys and FIELD button are
     * drawn.
     */
    /**
     * Code handed to the caller for the next phase; saved into previousState before a pause and
     * into ballSpeed before switching to 16.
     */
    /**
     * Screen id read by the owner of this object. 16 is set after a delivery and 18 after key 64;
     * restoreState puts the saved value back.
     */
    /**
     * Screen requested when leaving this one. It is set to 16 after a simulated inning and to
     * previousState2 when the achievement screen closes.
     */
	public int	nextState = -1;
    /**
     * Holds the phase that was active when the menu state 18 was entered.
     */
    /**
     * Screen the pause menu was opened over. It is used to repaint the backdrop and to choose the
     * menu contents and allowed actions, with 4 being the special case.
     */
	private int	previousState = -1;
	private int	previousState2 = -1;
	private Image	backgroundImage3, ballShadow, groundImage;
    private Image ballImage;
    /**
     * Kept in 0..99 by update(), so the byte never reaches its 127 limit; state 19 acts only on
     * even values.
     */
    /**
     * Drives blinking: every "% 5 < 3" test shows text on three of each five counter values. On
     * the team sheet, names are revealed only on even values.
     */
    private byte frameCounter;
    private int ballSpeed;

    private SpriteSheet ballSprite2;
    /**
     * Used by state 0 as a screen phase (1 or 2 set on entry), not as a run total.
     */
    /**
     * Picks the intro page: 1 is the team sheets, 2 is the conditions and tips page, and any other
     * value draws only the title background.
     */
    private int scoreRuns = 0;
    private int wicketsFallen = 0;
    /**
     * Used in paintIntro as the vertical gap between team-sheet rows.
     */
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
    /**
     * Reset to 0 on entering state 0; phase 1 of that state ends once it reaches fieldersA.length.
     */
    /**
     * Number of team-sheet names shown so far; paintIntro raises it until it reaches
     * fieldersA.length.
     */
    private int loadIndex = 0;
    private SpriteSheet achievementSprites;
    private Image battingNetImage;
    /**
     * Holds one String per ball; drawBallLog casts each element to String.
     */
    private Vector ballLog;
    /**
     * Ball position and velocity fields are fixed point scaled by 100, so ballPosY = maxPower *
     * 100 = 20000 stands for 200.
     */
    /**
     * ballPosX and ballPosY are the ground position in hundredths of a pixel and ballVelZ is the
     * height above the ground in the same units, so dividing by 100 gives screen pixels.
     */
    /**
     * Ball motion is kept in hundredths of a pixel. ballPosX and ballPosY are the ground position,
     * ballVelZ is the height, and accel is the per-frame change to that height.
     */
    private int ballPosX = 0, ballPosY = 0, ballVelZ = 0;
    /**
     * accel:
     * Per-frame change of the height ballVelZ; it is negated when the ball reaches the ground and
     * set from cameraOffsets after a hit.
     *
     * aimY:
     * With accuracyMeter, this is the screen position of the aim sprite, which is drawn only in
     * the second innings. In the first innings, chooseDeliveryTarget copies pitchX and pitchY into
     * these two fields.
     *
     * accuracyMeter:
     * Starts at 110 when loading begins and is clamped to 85..135 while the player aims in state
     * 5.
     *
     * ballsPerOver:
     * Used as a whole-pixel x: the ball starts at 75 * 100 = 7500 and the bounce target is
     * measured from it.
     */
    private int ballVelX, ballVelY, accel, aimY, accuracyMeter, aimVelY, aimVelX, pitchX, pitchY, ballsPerOver = 75;
    /**
     * Start y of the ball, 200 * 100 = 20000 in fixed point; minPower below is the start height,
     * 100 * 100 = 10000.
     */
    private int maxPower = 200;
    private int minPower = 100;
    /**
     * chooseDeliveryTarget sets this to 5 for a left-handed bowler and 7 otherwise.
     */
    private int shotCooldown = 10;
    private int shotWindow = 35;
    /**
     * These two arrays are the same arrays as UiLayout.heightPair and UiLayout.widthPair. Element
     * 0 is copied as the target width and element 1 as the height.
     */
    private int[] shotDirectionsA = UiLayout.heightPair;
    private int[] shotDirectionsB = UiLayout.widthPair;
    /**
     * Each of the three literal placement tables has 16 entries summing to 100, one value for each
     * of the 16 ring steps in fielderOffsets.
     */
    /**
     * A 4x4 grid of percentage weights in row-major order. The rows sum to 18+45+25+12=100, so a
     * weighted pick over 0..99 always lands in a cell. This grid is used for bowlers who are
     * neither off-break nor leg-break.
     */
    private int[] fieldPlacementA = {2, 7, 7, 2, 3, 25, 15, 2, 1, 15, 8, 1, 0, 6, 6, 0};
    /**
     * Off-break weights; the rows sum to 13+48+33+6=100.
     */
    private int[] fieldPlacementB = {2, 6, 4, 1, 5, 28, 14, 1, 5, 25, 3, 0, 0, 5, 1, 0};
    /**
     * Leg-break weights; the rows sum to 11+51+34+4=100.
     */
    private int[] fieldPlacementC = {1, 4, 4, 2, 1, 12, 30, 8, 1, 8, 20, 5, 0, 2, 2, 0};
    /**
     * Target rectangle stored as {x, y, width, height}. It is the same array as
     * UiLayout.frameRectG, so chooseDeliveryTarget's writes can be seen through UiLayout as well.
     */
    private int[] fieldPlacementD = UiLayout.frameRectG;
    /**
     * Points at one of the tables rather than a copy, so mirrorPlacement changes the table itself.
     */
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
    // Aiming values
    /**
     * Lower and upper bounds for batOffset, chosen per bowler in state 3.
     *
     * aimStep:
     * Picks sprite frame 31 + aimStep - 2, so the initial 2 selects frame 31.
     *
     * Also selects the spriteSheet animation whose start frame sets batOffset in state 7.
     */
    private int aimMinOffset = -5, aimMaxOffset = 5, aimStep = 2, lengthValue;

    private int selectedShot = 0;
    private int selectedDirection = -1;
    private int selectedForce = 10;
    private int framesTillCrease = 0;

    private int[] batsmanBox = UiLayout.frameRectH;
    private boolean adjusted = false;
    /**
     * spinOffsets is indexed by currentMode and added to a cell's percentage; with the default
     * mode 1 it adds 0.
     */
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
    /**
     * Shot mode is 0, defensiveMode (1) or attackingMode (2), switched by three input codes in
     * states 7 and 8.
     */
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
    /**
     * Starts at 45; each entry to state 7 subtracts the current bowler's speed.
     */
    private int ballLaunchAngle = 45;
    private int batsmanXScaled;

    private int bounceCount = 0;
    private int edgeCount = 0;
    private int catchCount = 0;
    /**
     * Timing grades stored in bounceCount after a hit; 0 means the swing frame matched the table
     * exactly.
     */
    private int resultTooEarly = 1;
    private int resultEarly = 2;
    private int resultTooLate = 3;
    private int resultLate = 4;
    /**
     * Indexed by bounceCount in drawSwingMeter, so bounceCount must stay within 0 to 4.
     */
    private String[] resultLabels = {"PERFECT", "TOO EARLY", "EARLY", "TOO LATE", "LATE"};
    private boolean isTopEdge = false;
    private int resolveTimer = 0;
    private boolean isWide = false;
    /**
     * While true, and with no pending intro, paintPitch blinks a "No Ball" banner.
     */
    private boolean isNoBall = false;
    private boolean isLbw = false;
    private boolean ballInAir = false;
    private boolean isBowled = false;
    private boolean freeHit = false;
    private int[] cameraAngles = UiLayout.frameRectI;
    /**
     * Indexed by currentShotMode (0, 1 or 2) and copied into accel on a hit, so mode 2 gives the
     * hit ball twice the per-frame height change of mode 1, and mode 0 gives none.
     */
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
    /**
     * Sixteen direction steps in order around a square of radius 2; lastFieldIndex picks one, and
     * adding or removing 1 modulo 16 turns a hit to the neighbouring direction.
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
    /**
     * The tip panel in paintPlayerCard is drawn only when this is a multiple of 6.
     */
    private int frameCounter2 = 0;

    /**
     * Second layout lists the same ids as the first with each group of three reversed, for example
     * 0,1,3 becomes 3,1,0.
     */
    /**
     * fieldLayoutA[side][shot mode][key column] gives a shot index; fieldLayoutB[side][shot index]
     * holds the animation to play at [0], the ideal animation frame at [1] and the fielderOffsets
     * direction at [2].
     */
    private int[][][] fieldLayoutA = {
            {{0, 1, 3, 4, 5, 6, 7, 8, 9}, {10, 11, 12, 13, 14, 15, 16, 17, 18}, {19, 1, 21, 22, 23, 24, 25, 26, 27}},
            {{3, 1, 0, 6, 5, 4, 9, 8, 7}, {12, 11, 10, 15, 14, 13, 18, 17, 16}, {21, 1, 19, 24, 23, 22, 27, 26, 25}}
    };
    /**
     * Built during loading stage 2, each indexed as [0 or 1][0..27].
     */
    private int[][][] fieldLayoutB;
    /**
     * Indexed [selectedIndex][ballIndex], giving a list of shot direction codes from which
     * launchBall picks one at random.
     */
    private int[][][] fieldLayoutC;
    /**
     * Indexed [selectedIndex][ballIndex], giving base speed at [0] and lift at [1].
     */
    private int[][][] fieldLayoutD;

    private boolean isInputLocked;
    private int targetRuns;
    private int targetBalls;
    private int overLimit;
    private int ballsLeft;
    private boolean isSwinging;
    private boolean isShotPlayed;
    private boolean isBallHit;
    /**
     * Frame countdown used as a delay by states 5, 7, 8, 10 and 13.
     */
    private int ballFrames;
    /**
     * Its parity decides which end each runner heads for; it grows by one each time both runners
     * finish a forward run.
     */
    /**
     * Runs made off the ball, forced to 4 or 6 for boundaries. It is -1 right after a delivery
     * finishes, and the ball log and result screen treat -1 as no runs.
     */
    private int ballRuns;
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
    private boolean isSix;
    private String scoreText;
    private String oversText;
    private String targetText;
    private String runRateText;
    private String batsmanText;
    private String bowlerText;
    private String resultText;
    private String summaryText;
    private byte menuIndex;
    private boolean hasFifty;
    private boolean hasCentury;
    private boolean hasExtra;
    private boolean hasFiveWickets;
    private boolean hasSix;
    private boolean hasCatch;
    private boolean isFour;
    private String messageTitle;
    private String messageBody;
    private static String[] menuItems;
    private byte pauseIndex;
    private boolean isPauseMenu;
    private boolean isConfirmExit;
    private boolean isHelpShown;
    private boolean isResultShown;
    private static String[] teamNames;
    private static String[] playerNames;
    private static String[] bowlerNames;
    /**
     * Open pause sub-screen: 0 settings, 1 bowler type, 2 batsman hand, 3 main-menu confirmation,
     * 4 exit confirmation, and -1 for none.
     */
    private int lastSpeedIndex;
    /**
     * 16 entries, each with three id sequences of different lengths, so readers must use each
     * inner array's own length rather than a fixed count.
     *
     * fielderRoutes is indexed [cell 0..15][length column 0..2] and gives candidate shot directions;
     * fieldLayoutB is indexed [stance][direction], and element 1 is the shot's timing.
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
    private String activeTip;
    /**
     * Both flags are set together when input code 32 is pressed in the second innings with
     * offlineMode off.
     */
    /**
     * True while the field-setting picker is open.
     */
    private boolean exitRequested;
    /**
     * Whether the field picker may be changed, which is true only when previousState lies in 4..7.
     */
    private boolean exitConfirmed;
    /**
     * Counted up by state 19 on even frames; once it passes 15 the screen moves to state 16.
     */
    /**
     * Badges in paintBadges are drawn only while this is below 25.
     */
    private byte achievementTimer;
    private int cameraX;
    private int cameraY;
    private boolean isRunning;
    private boolean isTurningBack;
    private boolean catchTimerFlag;
    /**
     * When this is 3 and nextState is 16, paint() leaves out the soft-key bar.
     */
    /**
     * Which result screen is showing: 0 is the wicket card (or the catch-contact frame), 1 is the
     * runs card, 2 is the over summary (shown with isGameStarted), and 3 is the match summary.
     */
    private byte currentBatsmanState;
    private boolean isCaught;
    private boolean runnersArrived;
    private boolean isRunOut;
    private boolean closeCatchFlag;
    private boolean chasingFlag;
    private boolean isFadeIn;
    private boolean isFadeOut;
    private boolean isPauseRequested;
    /**
     * Reach radius: a fielder within twice this value takes the ball, and a throw within once this
     * value has arrived.
     */
    private int ballSpeedLimit = 10;
    private boolean isGameStarted;
    private String batsmanName;
    private String dismissalText;
    private String bowlerName;
    private String battingRuns;
    private String strikeRateText;
    private String ballsFaced;
    private boolean isFirstBall;
    /**
     * Set when an inning is simulated, and cleared each time the pause menu initialises.
     */
    private boolean isDeadBall;
    private String userTeamName;
    private String cpuTeamName;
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
    private String achievementText;
    private Image achievementImage;

    /**
     * Uses squads supplied by the caller; tickInterval and tickCount become the static animTick
     * and ballCounter, which later index UiLayout.teamRatings when the match is settled.
     */
    public MatchScreen(Player2[] players, Player2[] opponentPlayers, int tickInterval, int tickCount, boolean isHome, boolean batsmanSide) {
        int[] offsetTable = {11, 1, 2, 8, 7, 5, 8, 7, 5, 10, 7, 3, 9, 7, 4, 8, 7, 6, 11, 1, 1, 9, 7, 3, 8, 7, 6};
        isInputLocked = false;
        overLimit = 20;
        ballRuns = 0;
        isSix = false;
        int[] fielderIds = {-1, -1, -1, -1};
        isFour = false;
        messageTitle = null;
        messageBody = null;
        lastSpeedIndex = -1;
        initialized = false;

        // Both backdrop images are static, so constructing a new screen replaces the ones any
        // earlier instance loaded.
        background = ImageLoader.load("/patch.png");
        backgroundImage2 = ImageLoader.load("/whitepatch.png");

        stage = -1;
        fieldersA = players;
        isKnockout = batsmanSide;
        fieldersB = opponentPlayers;
        animTick = tickInterval;
        ballCounter = tickCount;
        this.isHomeTeam = isHome;
        hasPendingIntro = false;
        ballHeld = false;
        // The string table must be loaded before readString is called on the next line.
        GameUtil.loadStringTable("/STR_ID.bin");
        statusText = GameUtil.getString(3);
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
        ballRuns = 0;
        isSix = false;
        int[] fielderIds = {-1, -1, -1, -1};
        isFour = false;
        messageTitle = null;
        messageBody = null;
        lastSpeedIndex = -1;
        initialized = false;
        ballHeld = false;
        loadingImage = ImageLoader.load("/loading.png");
        background = ImageLoader.load("/patch.png");
        backgroundImage2 = ImageLoader.load("/whitepatch.png");
        stage = -1;
        fieldersA = new Player2[11];
        fieldersB = new Player2[11];
        // Equal values here make both teamRatings lookups in updateInnings hit the same entry.
        animTick = 14;
        ballCounter = 14;
        isKnockout = false;
        GameUtil.loadStringTable("/STR_ID.bin");

        // File name is built as "/" + string 75 + ".bin", so the string table must already be
        // loaded.
        fieldersAll = GameUtil.loadPlayers("/" + GameUtil.getString(75) + ".bin");
        statusText = GameUtil.getString(3);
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
        hasFifty = false;
        hasCentury = false;
        hasExtra = false;
        hasFiveWickets = false;
        hasSix = false;
        hasCatch = false;
        if (!this.matchEngine.isOver()) {
            inningsComplete = true;
        } else {
            inningsComplete = false;
        }
        if (!inningsComplete) {
            // In mode 1 the pitch, bowler and keeper sprites are cleared and given new images
            // before play, and the runner image is reloaded.
            if ( MatchEngine.mode == 1 ) {
                this.ballPosition.animation.release();
                ballAnimation.sprite.release();
                this.field.sprite.release();
                batsmanImage = null;
                this.ballPosition.animation.setImage( ImageLoader.load( "/batsman.png" ) );
                ballAnimation.reloadImage();
                this.field.sprite.setImage( ImageLoader.load( "/wicketkeeper.png" ) );
                batsmanImage = ImageLoader.load( "/runner.png" );
            }
            currentFieldIndex = 0;
            // The random value is later split as aiFieldIndex / 4 and aiFieldIndex % 4; for
            // example, 6 selects FieldTables.settings[1][2].
            aiFieldIndex = GameUtil.random(FieldTables.settings[0].length);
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
                    if (fieldersA[index].isHuman) {
                        ballMarker = new Delivery(703, 356, index++);
                    }
                    // Table entries are 1-based positions, so the 1 is subtracted before indexing
                    // posX and posY; an entry of 5 places the object at posX[4], posY[4].
                    int fieldIndex = (FieldTables.settings[aiFieldIndex / 4][aiFieldIndex % 4][i]) - 1;
                    batsmen[i] = new Batsman(FieldTables.rightX[fieldIndex], FieldTables.rightY[fieldIndex], index++);
                } else {
                    if (fieldersB[index].isHuman) {
                        ballMarker = new Delivery(703, 356, index++);
                    }
                    int fieldIndex = (FieldTables.settings[currentFieldIndex / 4][currentFieldIndex % 4][i]) - 1;
                    batsmen[i] = new Batsman(FieldTables.rightX[fieldIndex], FieldTables.rightY[fieldIndex], index++);
                }
            }
            // Runs only when no human was found during the loop, and checks one more slot after
            // the nine fielders.
            if (ballMarker == null) {
                if (isFirstInnings) {
                    if (fieldersA[index].isHuman) {
                        ballMarker = new Delivery(703, 356, index++);
                    } else {
                        // A non-human slot gets id index + 2 and index is not advanced. For
                        // example, with no human at all, index is 9 here, so the Delivery gets id
                        // 11.
                        ballMarker = new Delivery(703, 356, index + 2);
                    }
                } else {
                    if (fieldersB[index].isHuman) {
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
                runnerSprites[i] = new Runner(Positions.homeX[i], Positions.homeY[i], index++);
            }
        } else {
            // All three flags are cleared first, so any side value other than 1 or 0 leaves them
            // false.
            ballOut = false;
            ballHeld = false;
            isSuperOver = false;
            if (this.matchEngine.getResult() == 1) {
                ballOut = true;
            } else if (this.matchEngine.getResult() == 0) {
                if (isKnockout) {
                    ballHeld = false;
                    isSuperOver = true;
                    // In a knockout, the result depends on comparing the two
                    // teamRatings entries. For example, the standalone constructor sets both
                    // indices to 14, so the entries are equal and ballOut stays false.
                    if (UiLayout.dropIntervals[animTick] > UiLayout.dropIntervals[ballCounter]) {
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
     * crowd2 image. Requires batsmanPose to be non-null while isBowled is true, because its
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
        // While isBowled is true, cell 0 or cell 1 is drawn depending on whether the batsman is
        // the user; otherwise frame 8 is drawn, all at the same point (120, 83).
        if (isBowled) {
            if (batsmanPose.isUser) {
                crowd2.drawAnimation(g, 0, 120, 83);
            } else {
                crowd2.drawAnimation(g, 1, 120, 83);
            }
        } else {
            crowd2.drawFrame(g, 8, 120, 83);
        }
    }

    /*
     * Draws the match screen's overlay, HUD panels, batsman image, ball marker and swing meter onto a
     * MIDP Graphics context. Which parts appear depends on shared fields: nextState selects the
     * scoreboard, ground and meter elements, isFirstInnings selects the field layout and screen height
     * of the meters, and hasPendingIntro suppresses most drawing. Scores, overs and team names come
     * from matchEngine. Sprite frames come from spriteSheet and achievementSprites, so these and the
     * images must be assigned before any draw method runs.
     */

    private void drawOverlay(Graphics g) {
        if (!hasPendingIntro) {
            if (nextState < 8) {
                spriteSheet.drawFrame(g, 0, 120, 0);
                WorldCupCanvas.smallFont.selectPage(0);
                spriteSheet.drawFrame(g, 30, 120, 0);
                int[] glowBox = spriteSheet.getFrameRect(30);
                // Overs are whole sixes of the ball count plus the remainder; for example 27 balls
                // gives "Overs 4.3".
                WorldCupCanvas.smallFont.drawText(g, new StringBuffer("Overs ").append(matchEngine.getBalls(-1) / 6).append(".").append(matchEngine.getBalls(-1) % 6).toString(), glowBox[0] + 120, glowBox[1] + (glowBox[3] >> 1) - 1, 6);
                // In any innings other than 0, the target is innings-0 runs plus one; for example
                // 150 runs shows "Target 151".
                if (MatchEngine.getCurrentInnings() != 0) {
                    spriteSheet.drawFrame(g, 29, 120, 0);
                    glowBox = spriteSheet.getFrameRect(29);
                    WorldCupCanvas.smallFont.drawText(g, new StringBuffer("Target ").append(matchEngine.getRuns(0) + 1).toString(), glowBox[0] + 120 + (glowBox[2] >> 1), glowBox[1] + (glowBox[3] >> 1) - 1, 3);
                } else {
                    spriteSheet.drawFrame(g, 29, 120, 0);
                    glowBox = spriteSheet.getFrameRect(29);
                    WorldCupCanvas.smallFont.drawText(g, "1st Innings", glowBox[0] + 120 + (glowBox[2] >> 1), glowBox[1] + (glowBox[3] >> 1) - 1, 3);
                }
                WorldCupCanvas.smallFont.selectPage(1);
                spriteSheet.drawFrame(g, 28, 120, 0);
                glowBox = spriteSheet.getFrameRect(28);
                WorldCupCanvas.smallFont.drawText(g, new StringBuffer(" ").append(matchEngine.getTeamName(-1)).append(": ").append(matchEngine.getRuns(-1)).append("/").append(matchEngine.getWickets(-1)).toString(), glowBox[0] + 120, glowBox[1], 20);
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
                WorldCupCanvas.smallFont.selectPage(0);
                if (isFirstInnings) {
                    WorldCupCanvas.smallFont.drawText(g, new StringBuffer().append("").append(rangeBase).append(" kmph").toString(), 5, 150, 20);
                } else {
                    WorldCupCanvas.smallFont.drawText(g, new StringBuffer().append("").append(rangeBase).append(" kmph").toString(), 5, 280, 20);
                }
            }
        }
        // Blinking "Free Hit" banner
        if (!hasPendingIntro && freeHit && frameCounter % 5 < 3) {
            WorldCupCanvas.smallFont.selectPage(0);
            // The panel is as wide as the padded text and ends at x 235. This repaints the
            // background under the banner before the text is drawn.
            GameUtil.drawPatch(g, new int[]{235 - WorldCupCanvas.smallFont.getTextWidth(" Free Hit "), 49, WorldCupCanvas.smallFont.getTextWidth(" Free Hit "), WorldCupCanvas.smallFont.getLineHeight() + 2}, background);
            WorldCupCanvas.smallFont.drawText(g, "Free Hit ", 235, 50, 24);
        }
    }

    private void drawLeftHud(Graphics g) {
        // The background panel is painted over the frame's bounds first, so the frame drawn next
        // sits on a fresh backdrop.
        GameUtil.drawPatch(g, achievementSprites.getFrameRect(11), background);
        achievementSprites.drawFrame(g, 11, 0, 0);
    }

    private void drawRightHud(Graphics g) {
        GameUtil.drawPatch(g, achievementSprites.getFrameRect(9), background);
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
                spriteSheet.isFrameVisible(7);
                spriteSheet.drawAnimation(g, 7, 22, 60);
            } else if (currentShotMode == attackingMode) {
                spriteSheet.isFrameVisible(6);
                spriteSheet.drawAnimation(g, 6, 22, 60);
            }
        }
    }

    private void drawBallPosition(Graphics g) {
        if (isFirstInnings) {
            // Frame 62 is offset 5 pixels to the left or right of ballPosition, depending on
            // facingLeft.
            if (!bowlerPose.rightHanded) {
                spriteSheet.drawFrame(g, 62, ballPosition.x - 5, ballPosition.y);
            } else {
                spriteSheet.drawFrame(g, 62, ballPosition.x + 5, ballPosition.y);
            }
        }
    }

    private void drawSwingMeter(Graphics g) {
        int[] bigProgressBarBg = spriteSheet.getFrameRect(55);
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
        WorldCupCanvas.whiteFont.drawText(g, resultLabels[bounceCount], 210, 70, 10);
    }

    /*
     * Runs one match screen as a frame-driven state machine: each update() call advances the phase
     * held in nextState, with stage as a per-phase sub-step that is reset to -1 on most transitions.
     * The first call only loads the collision map and two images and builds the MatchEngine, then
     * returns. Later calls step through a tip screen (0), an eleven-frame staged resource load (1),
     * drawing players from the engine (2, 3), aiming and delivery (4 to 8), ball flight (10) and
     * several phases handed to helper methods, with state 18 as an in-game menu. update() returns
     * false only when the result screen is dismissed, or when handleMenuInput() returns false.
     */

	/**
	 * Advances the screen by one frame; returns true while it should keep running.
	 */
	public final boolean update()
	{
		// The setup call returns straight away, so no phase runs on the same frame; the engine is
		// built with whatever fieldersA and fieldersB hold at this moment.
		if(!initialized)
		{
			collisionMap = GameUtil.loadMap("/mapdatacollision.bin", 24, 46, true);
			shotIconA = ImageLoader.load("/small_map.png");
			ImageLoader.load("/fv_pitch.png");
			// The engine's step size is the UiLayout.stepSizes entry picked by
			// MatchSettings.overIndex.
			matchEngine = new MatchEngine(fieldersA, fieldersB, isHomeTeam, UiLayout.stepSizes[GameCanvas.overIndex], hasPendingIntro);
			initialized = true;
			return true;
		}
		// Incrementing before the modulo keeps the byte cycling 0..99.
		frameCounter++;
		frameCounter %= 100;
		switch(nextState)
		{
			case 0:
			{
				// Entry work for state 0; it runs once because stage becomes 0 at the end of this
				// block.
				if(stage == -1)
				{
					loadIndex = 0;
					ballSprite2 = null;
					// Any earlier sheet is dropped before the new one is loaded, so only one copy
					// is held.
					ballSprite2 = new SpriteSheet("/player_selection.png", "/player_selection.bin");
					ballSprite2.load();
					oversBowled = ballSprite2.getFrameHeight(2);
					oversBowled += 2;
					batsmanUiImage = null;
					batsmanUiImage = ImageLoader.load("/newbatsman_UI.png");
					// The first visit starts at phase 1, which waits for a key or for loadIndex to
					// reach fieldersA.length; later visits start at phase 2, which waits for a
					// key.
					if(isFirstLoad)
						scoreRuns = 1;
					else
						scoreRuns = 2;
					if(isFirstInnings)
					{
						int tipIndex = GameUtil.random(batTips.length);
						currentTip = batTips[tipIndex];
					}
					else
					{
						int tipIndex = GameUtil.random(bowlTips.length);
						currentTip = bowlTips[tipIndex];
					}
					setCameraPosition(0, 248);
					stage++;
				}
				// Each phase ends the frame with break, so one key press advances only one phase.
				if(scoreRuns == 0)
				{
					if(WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))
						scoreRuns = 1;
					break;
				}
				if(scoreRuns == 1)
				{
					if(loadIndex >= fieldersA.length || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))
						scoreRuns = 2;
					break;
				}
				// On the first load this moves to state 1 with stage still 0 from the entry block,
				// so loading starts at its stage 0; later visits call resetBall() instead and
				// leave nextState unchanged here.
				if(WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))
				{
					if(isFirstLoad)
					{
						isFirstLoad = false;
						loadingImage = ImageLoader.load("/loading.png");
						nextState = 1;
					}
					else
						resetForNextBall();
					// The selection sheet is released on both paths once a key is taken.
					ballSprite2.release();
					ballSprite2 = null;
				}
				break;
			}
			case 1:
			{
				// State 1 does one stage of loading per frame; stages with no branch (such as 1,
				// 5, 8 and 9) still use up a frame.
				if(stage == 0)
				{
					frameCounter = 0;
					aimY = 117;
					accuracyMeter = 110;
				}
				else if(stage == 2)
				{
					if(hasPendingIntro)
						battingNetImage = ImageLoader.load("/battingnet.png");
					ballPosition = new Fielder(130, 93, (byte)0);
					achievementSprites = new SpriteSheet("/ingamemasseges.png", "/ingamemasseges.bin");
					achievementSprites.load();
					spriteSheet = new SpriteSheet("/frame.png", "/frame.bin");
					spriteSheet.load();
					crowd2 = new SpriteSheet("/wicket.png", "/wicket.bin");
					crowd2.load();
					backgroundImage3 = ImageLoader.load("/pitch.png");
					ballImage = ImageLoader.load("/ball.png");
					ballShadow = ImageLoader.load("/ballShadow.png");
					batsmanImage = ImageLoader.load("/runner.png");
					ballAnimation = new Bowler(120, 242, (byte)0);
					crowd = new Umpire(120, 270);
					field = new PitchRenderer(120, 50);
					// Fixed table of three numbers for each of 28 rows on two sides.
					fieldLayoutB = new int[2][28][3];
					fieldLayoutB[0][0][0] = 10;
					fieldLayoutB[0][0][1] = 6;
					fieldLayoutB[0][0][2] = 9;
					fieldLayoutB[1][0][0] = 37;
					fieldLayoutB[1][0][1] = 6;
					fieldLayoutB[1][0][2] = 14;
					fieldLayoutB[0][1][0] = 54;
					fieldLayoutB[0][1][1] = 6;
					fieldLayoutB[0][1][2] = 12;
					fieldLayoutB[1][1][0] = 55;
					fieldLayoutB[1][1][1] = 6;
					fieldLayoutB[1][1][2] = 12;
					fieldLayoutB[0][2][0] = 12;
					fieldLayoutB[0][2][1] = 8;
					fieldLayoutB[0][2][2] = 12;
					fieldLayoutB[1][2][0] = 39;
					fieldLayoutB[1][2][1] = 8;
					fieldLayoutB[1][2][2] = 12;
					fieldLayoutB[0][3][0] = 13;
					fieldLayoutB[0][3][1] = 5;
					fieldLayoutB[0][3][2] = 14;
					fieldLayoutB[1][3][0] = 40;
					fieldLayoutB[1][3][1] = 5;
					fieldLayoutB[1][3][2] = 9;
					fieldLayoutB[0][4][0] = 56;
					fieldLayoutB[0][4][1] = 5;
					fieldLayoutB[0][4][2] = 6;
					fieldLayoutB[1][4][0] = 57;
					fieldLayoutB[1][4][1] = 5;
					fieldLayoutB[1][4][2] = 2;
					fieldLayoutB[0][5][0] = 3;
					fieldLayoutB[0][5][1] = 8;
					fieldLayoutB[0][5][2] = 4;
					fieldLayoutB[1][5][0] = 30;
					fieldLayoutB[1][5][1] = 8;
					fieldLayoutB[1][5][2] = 4;
					fieldLayoutB[0][6][0] = 4;
					fieldLayoutB[0][6][1] = 5;
					fieldLayoutB[0][6][2] = 2;
					fieldLayoutB[1][6][0] = 31;
					fieldLayoutB[1][6][1] = 5;
					fieldLayoutB[1][6][2] = 6;
					fieldLayoutB[0][7][0] = 8;
					fieldLayoutB[0][7][1] = 5;
					fieldLayoutB[0][7][2] = 7;
					fieldLayoutB[1][7][0] = 35;
					fieldLayoutB[1][7][1] = 5;
					fieldLayoutB[1][7][2] = 1;
					fieldLayoutB[0][8][0] = 7;
					fieldLayoutB[0][8][1] = 6;
					fieldLayoutB[0][8][2] = 5;
					fieldLayoutB[1][8][0] = 34;
					fieldLayoutB[1][8][1] = 6;
					fieldLayoutB[1][8][2] = 3;
					fieldLayoutB[0][9][0] = 9;
					fieldLayoutB[0][9][1] = 5;
					fieldLayoutB[0][9][2] = 3;
					fieldLayoutB[1][9][0] = 36;
					fieldLayoutB[1][9][1] = 5;
					fieldLayoutB[1][9][2] = 5;
					fieldLayoutB[0][10][0] = 21;
					fieldLayoutB[0][10][1] = 6;
					fieldLayoutB[0][10][2] = 8;
					fieldLayoutB[1][10][0] = 48;
					fieldLayoutB[1][10][1] = 6;
					fieldLayoutB[1][10][2] = 0;
					fieldLayoutB[0][11][0] = 26;
					fieldLayoutB[0][11][1] = 7;
					fieldLayoutB[0][11][2] = 4;
					fieldLayoutB[1][11][0] = 53;
					fieldLayoutB[1][11][1] = 7;
					fieldLayoutB[1][11][2] = 4;
					fieldLayoutB[0][12][0] = 23;
					fieldLayoutB[0][12][1] = 7;
					fieldLayoutB[0][12][2] = 15;
					fieldLayoutB[1][12][0] = 50;
					fieldLayoutB[1][12][1] = 7;
					fieldLayoutB[1][12][2] = 9;
					fieldLayoutB[0][13][0] = 6;
					fieldLayoutB[0][13][1] = 5;
					fieldLayoutB[0][13][2] = 7;
					fieldLayoutB[1][13][0] = 33;
					fieldLayoutB[1][13][1] = 5;
					fieldLayoutB[1][13][2] = 1;
					fieldLayoutB[0][14][0] = 5;
					fieldLayoutB[0][14][1] = 5;
					fieldLayoutB[0][14][2] = 5;
					fieldLayoutB[1][14][0] = 32;
					fieldLayoutB[1][14][1] = 5;
					fieldLayoutB[1][14][2] = 3;
					fieldLayoutB[0][15][0] = 18;
					fieldLayoutB[0][15][1] = 5;
					fieldLayoutB[0][15][2] = 0;
					fieldLayoutB[1][15][0] = 45;
					fieldLayoutB[1][15][1] = 5;
					fieldLayoutB[1][15][2] = 8;
					fieldLayoutB[0][16][0] = 16;
					fieldLayoutB[0][16][1] = 6;
					fieldLayoutB[0][16][2] = 6;
					fieldLayoutB[1][16][0] = 43;
					fieldLayoutB[1][16][1] = 6;
					fieldLayoutB[1][16][2] = 2;
					fieldLayoutB[0][17][0] = 22;
					fieldLayoutB[0][17][1] = 5;
					fieldLayoutB[0][17][2] = 4;
					fieldLayoutB[1][17][0] = 49;
					fieldLayoutB[1][17][1] = 5;
					fieldLayoutB[1][17][2] = 4;
					fieldLayoutB[0][18][0] = 17;
					fieldLayoutB[0][18][1] = 5;
					fieldLayoutB[0][18][2] = 2;
					fieldLayoutB[1][18][0] = 44;
					fieldLayoutB[1][18][1] = 5;
					fieldLayoutB[1][18][2] = 6;
					fieldLayoutB[0][19][0] = 19;
					fieldLayoutB[0][19][1] = 10;
					fieldLayoutB[0][19][2] = 9;
					fieldLayoutB[1][19][0] = 46;
					fieldLayoutB[1][19][1] = 10;
					fieldLayoutB[1][19][2] = 15;
					fieldLayoutB[0][20][0] = 25;
					fieldLayoutB[0][20][1] = 6;
					fieldLayoutB[0][20][2] = 10;
					fieldLayoutB[1][20][0] = 52;
					fieldLayoutB[1][20][1] = 6;
					fieldLayoutB[1][20][2] = 14;
					fieldLayoutB[0][21][0] = 20;
					fieldLayoutB[0][21][1] = 7;
					fieldLayoutB[0][21][2] = 14;
					fieldLayoutB[1][21][0] = 47;
					fieldLayoutB[1][21][1] = 7;
					fieldLayoutB[1][21][2] = 10;
					fieldLayoutB[0][22][0] = 14;
					fieldLayoutB[0][22][1] = 7;
					fieldLayoutB[0][22][2] = 7;
					fieldLayoutB[1][22][0] = 41;
					fieldLayoutB[1][22][1] = 7;
					fieldLayoutB[1][22][2] = 1;
					fieldLayoutB[0][23][0] = 15;
					fieldLayoutB[0][23][1] = 7;
					fieldLayoutB[0][23][2] = 5;
					fieldLayoutB[1][23][0] = 42;
					fieldLayoutB[1][23][1] = 7;
					fieldLayoutB[1][23][2] = 3;
					fieldLayoutB[0][24][0] = 11;
					fieldLayoutB[0][24][1] = 6;
					fieldLayoutB[0][24][2] = 15;
					fieldLayoutB[1][24][0] = 38;
					fieldLayoutB[1][24][1] = 6;
					fieldLayoutB[1][24][2] = 9;
					fieldLayoutB[0][25][0] = 0;
					fieldLayoutB[0][25][1] = 10;
					fieldLayoutB[0][25][2] = 6;
					fieldLayoutB[1][25][0] = 27;
					fieldLayoutB[1][25][1] = 10;
					fieldLayoutB[1][25][2] = 2;
					fieldLayoutB[0][26][0] = 2;
					fieldLayoutB[0][26][1] = 10;
					fieldLayoutB[0][26][2] = 5;
					fieldLayoutB[1][26][0] = 29;
					fieldLayoutB[1][26][1] = 10;
					fieldLayoutB[1][26][2] = 3;
					fieldLayoutB[0][27][0] = 1;
					fieldLayoutB[0][27][1] = 10;
					fieldLayoutB[0][27][2] = 2;
					fieldLayoutB[1][27][0] = 28;
					fieldLayoutB[1][27][1] = 10;
					fieldLayoutB[1][27][2] = 6;
					// Jagged table: each row holds one or two numbers.
					fieldLayoutC = new int[2][28][];
					fieldLayoutC[0][0] = new int[]{25};
					fieldLayoutC[0][1] = new int[]{31};
					fieldLayoutC[0][2] = new int[]{31};
					fieldLayoutC[0][3] = new int[]{0, 1};
					fieldLayoutC[0][4] = new int[]{17, 16};
					fieldLayoutC[0][5] = new int[]{10};
					fieldLayoutC[0][6] = new int[]{7, 8};
					fieldLayoutC[0][7] = new int[]{15, 14};
					fieldLayoutC[0][8] = new int[]{10, 11};
					fieldLayoutC[0][9] = new int[]{8, 9};
					fieldLayoutC[0][10] = new int[]{23, 24};
					fieldLayoutC[0][11] = new int[]{10};
					fieldLayoutC[0][12] = new int[]{1, 2};
					fieldLayoutC[0][13] = new int[]{17, 18};
					fieldLayoutC[0][14] = new int[]{10, 11};
					fieldLayoutC[0][15] = new int[]{3, 4};
					fieldLayoutC[0][16] = new int[]{14, 15};
					fieldLayoutC[0][17] = new int[]{10, 11};
					fieldLayoutC[0][18] = new int[]{8, 9};
					fieldLayoutC[0][19] = new int[]{25};
					fieldLayoutC[0][20] = new int[]{25, 26};
					fieldLayoutC[0][21] = new int[]{29, 30};
					fieldLayoutC[0][22] = new int[]{17, 18};
					fieldLayoutC[0][23] = new int[]{10, 11};
					fieldLayoutC[0][24] = new int[]{1};
					fieldLayoutC[0][25] = new int[]{14, 15};
					fieldLayoutC[0][26] = new int[]{10, 11};
					fieldLayoutC[0][27] = new int[]{7};
					fieldLayoutC[1][0] = new int[]{1};
					fieldLayoutC[1][1] = new int[]{31};
					fieldLayoutC[1][2] = new int[]{31};
					fieldLayoutC[1][3] = new int[]{25};
					fieldLayoutC[1][4] = new int[]{6, 7};
					fieldLayoutC[1][5] = new int[]{10};
					fieldLayoutC[1][6] = new int[]{16, 17};
					fieldLayoutC[1][7] = new int[]{8, 9};
					fieldLayoutC[1][8] = new int[]{10, 11};
					fieldLayoutC[1][9] = new int[]{13, 14};
					fieldLayoutC[1][10] = new int[]{3};
					fieldLayoutC[1][11] = new int[]{10};
					fieldLayoutC[1][12] = new int[]{23, 24};
					fieldLayoutC[1][13] = new int[]{6, 7};
					fieldLayoutC[1][14] = new int[]{10, 11};
					fieldLayoutC[1][15] = new int[]{23, 24};
					fieldLayoutC[1][16] = new int[]{7};
					fieldLayoutC[1][17] = new int[]{10, 11};
					fieldLayoutC[1][18] = new int[]{13, 14};
					fieldLayoutC[1][19] = new int[]{2};
					fieldLayoutC[1][20] = new int[]{1, 0};
					fieldLayoutC[1][21] = new int[]{26};
					fieldLayoutC[1][22] = new int[]{6, 7};
					fieldLayoutC[1][23] = new int[]{10, 11};
					fieldLayoutC[1][24] = new int[]{24};
					fieldLayoutC[1][25] = new int[]{8, 9};
					fieldLayoutC[1][26] = new int[]{9, 10};
					fieldLayoutC[1][27] = new int[]{14};
					// Pairs per row; rows 1, 2, 5 and 11 hold {-1, -1} on both sides, unlike every
					// other row.
					fieldLayoutD = new int[2][28][];
					fieldLayoutD[0][0] = new int[]{10, 2};
					fieldLayoutD[0][1] = new int[]{-1, -1};
					fieldLayoutD[0][2] = new int[]{-1, -1};
					fieldLayoutD[0][3] = new int[]{7, 4};
					fieldLayoutD[0][4] = new int[]{7, 4};
					fieldLayoutD[0][5] = new int[]{-1, -1};
					fieldLayoutD[0][6] = new int[]{7, 4};
					fieldLayoutD[0][7] = new int[]{7, 4};
					fieldLayoutD[0][8] = new int[]{7, 4};
					fieldLayoutD[0][9] = new int[]{7, 4};
					fieldLayoutD[0][10] = new int[]{13, 3};
					fieldLayoutD[0][11] = new int[]{-1, -1};
					fieldLayoutD[0][12] = new int[]{9, 4};
					fieldLayoutD[0][13] = new int[]{12, 3};
					fieldLayoutD[0][14] = new int[]{13, 4};
					fieldLayoutD[0][15] = new int[]{14, 2};
					fieldLayoutD[0][16] = new int[]{12, 6};
					fieldLayoutD[0][17] = new int[]{13, 6};
					fieldLayoutD[0][18] = new int[]{13, 4};
					fieldLayoutD[0][19] = new int[]{13, 3};
					fieldLayoutD[0][20] = new int[]{10, 15};
					fieldLayoutD[0][21] = new int[]{6, 17};
					fieldLayoutD[0][22] = new int[]{11, 19};
					fieldLayoutD[0][23] = new int[]{11, 19};
					fieldLayoutD[0][24] = new int[]{9, 16};
					fieldLayoutD[0][25] = new int[]{12, 19};
					fieldLayoutD[0][26] = new int[]{11, 20};
					fieldLayoutD[0][27] = new int[]{12, 19};
					fieldLayoutD[1][0] = new int[]{10, 2};
					fieldLayoutD[1][1] = new int[]{-1, -1};
					fieldLayoutD[1][2] = new int[]{-1, -1};
					fieldLayoutD[1][3] = new int[]{8, 5};
					fieldLayoutD[1][4] = new int[]{7, 4};
					fieldLayoutD[1][5] = new int[]{-1, -1};
					fieldLayoutD[1][6] = new int[]{7, 4};
					fieldLayoutD[1][7] = new int[]{7, 4};
					fieldLayoutD[1][8] = new int[]{7, 4};
					fieldLayoutD[1][9] = new int[]{7, 4};
					fieldLayoutD[1][10] = new int[]{12, 3};
					fieldLayoutD[1][11] = new int[]{-1, -1};
					fieldLayoutD[1][12] = new int[]{11, 3};
					fieldLayoutD[1][13] = new int[]{11, 3};
					fieldLayoutD[1][14] = new int[]{12, 6};
					fieldLayoutD[1][15] = new int[]{14, 2};
					fieldLayoutD[1][16] = new int[]{12, 6};
					fieldLayoutD[1][17] = new int[]{13, 6};
					fieldLayoutD[1][18] = new int[]{12, 5};
					fieldLayoutD[1][19] = new int[]{11, 3};
					fieldLayoutD[1][20] = new int[]{6, 13};
					fieldLayoutD[1][21] = new int[]{9, 19};
					fieldLayoutD[1][22] = new int[]{12, 19};
					fieldLayoutD[1][23] = new int[]{12, 19};
					fieldLayoutD[1][24] = new int[]{11, 19};
					fieldLayoutD[1][25] = new int[]{12, 19};
					fieldLayoutD[1][26] = new int[]{12, 20};
					fieldLayoutD[1][27] = new int[]{12, 19};
					ImageLoader.load("/patch.png");
					// Created here and emptied each time state 3 takes a new bowler.
					ballLog = new Vector();
				}
				else if(stage == 3)
				{
					groundImage = ImageLoader.load("/ground.png");
					backgroundImage = ImageLoader.load("/46BG.png");
				}
				else if(stage == 4)
				{
					// Achievement counts are loaded only when MatchEngine.getLoadState() is
					// negative; each record in the stringStart..stringEnd slice is parsed as an
					// int and cast to short, so a non-numeric record throws NumberFormatException
					// and values outside the short range are truncated.
					if(MatchEngine.getLoadState() < 0)
					{
						achievementCounts = new short[BaseConstants.STATS_END - BaseConstants.STATS_START];
						String[] records = SaveStore.read(SaveStore.storeName);
						for(int i = 0; i < achievementCounts.length; i++)
							achievementCounts[i] = (short)Integer.parseInt(records[BaseConstants.STATS_START + i]);
					}
					// The string table must be loaded before readString(3) can return the status
					// text.
					GameUtil.loadStringTable("/STR_ID.bin");
					statusText = GameUtil.getString(3);
				}
				else if(stage == 5);
				else if(stage == 6)
					ball = new MatchState();
				else if(stage == 7)
				{
					shotIconB = ImageLoader.load("/pitch_tv.png");
					// Centres the image across a width of 240: an image 100 wide gives (240 - 100)
					// >> 1 = 70.
					ballX = (240 - shotIconB.getWidth()) >> 1;
					// Places the image so its bottom sits one white-font line above 320.
					ballY = 320 - WorldCupCanvas.whiteFont.getLineHeight() - shotIconB.getHeight();
					ballZ = UiLayout.slotRange[1] - UiLayout.slotRange[0];
					ballDepth = UiLayout.yBoundsB[1] - UiLayout.xBoundsA[0];
				}
				else if(stage == 10)
				{
					// Any exception from updateInnings() or resetBall() is swallowed so loading
					// still finishes; if updateInnings() throws, resetBall() is skipped.
					try
					{
						updateInnings();
						resetForNextBall();
					}
					catch(Exception e)
					{
					}
				}
				// After stage 10 runs stage becomes 11, which ends loading: initialized is set,
				// the loading image is dropped and the screen moves to state 2.
				stage++;
				if(!(stage != 11))
				{
					stage = -1;
					initialized = true;
					loadingImage = null;
					nextState = 2;
				}
				break;
			}
			case 2:
			{
				// Players come from matchEngine.nextBatsman() one per frame; a null result leaves
				// the field empty, so the same request is retried on the next frame.
				if(bowlerPose == null)
				{
					bowlerPose = matchEngine.nextBatsman();
					if(bowlerPose != null)
					{
						// setupFielders() runs only once, when the first player is obtained.
						placeBatsmen();
						bowlerPose.setActive(true);
						if(fieldSetting != null)
							nextState = 3;
					}
				}
				else if(fieldSetting == null)
				{
					fieldSetting = matchEngine.nextBatsman();
					if(fieldSetting != null)
					{
						fieldSetting.setActive(false);
						nextState = 3;
					}
				}
				else
				{
					fieldSetting.setActive(false);
					nextState = 3;
				}
				// The striker side follows bowlerPose's handedness on every frame of state 2.
				if(bowlerPose != null)
				{
					if(bowlerPose.rightHanded)
						ballPosition.setSide((byte)0);
					else
						ballPosition.setSide((byte)1);
				}
				break;
			}
			case 3:
			{
				// A new batsmanPose is fetched only when none is held; a null from nextBowler()
				// keeps the screen in state 3 to retry next frame.
				if(batsmanPose == null)
				{
					batsmanPose = matchEngine.nextBowler();
					if(batsmanPose == null)
						break;
					// Aim profile per bowler: fast left-arm gives step 4 and range -2..5, fast
					// spin gives step 3 and range -5..2, and non-fast swaps those two; every other
					// case gives step 2 and range -3..3.
					if(batsmanPose.rightArm)
					{
						if(batsmanPose.offBreak)
						{
							aimStep = 4;
							aimMinOffset = -2;
							aimMaxOffset = 5;
						}
						else if(batsmanPose.legBreak)
						{
							aimStep = 3;
							aimMinOffset = -5;
							aimMaxOffset = 2;
						}
						else
						{
							aimStep = 2;
							aimMinOffset = -3;
							aimMaxOffset = 3;
						}
					}
					else if(batsmanPose.offBreak)
					{
						aimStep = 3;
						aimMinOffset = -5;
						aimMaxOffset = 2;
					}
					else if(batsmanPose.legBreak)
					{
						aimStep = 4;
						aimMinOffset = -2;
						aimMaxOffset = 5;
					}
					else
					{
						aimStep = 2;
						aimMinOffset = -3;
						aimMaxOffset = 3;
					}
					// isLarge() picks the animation side here and the field range below (70 or
					// 50); isFast() picks the arm.
					if(batsmanPose.isSpinner())
						ballAnimation.setSide(1);
					else
						ballAnimation.setSide(0);
					if(batsmanPose.rightArm)
						ballAnimation.setArm(0);
					else
						ballAnimation.setArm(1);
					ballAnimation.resetFlip(0);
					ballAnimation.updateFrame();
					if(batsmanPose.isSpinner())
						field.setRange(70);
					else
						field.setRange(50);
					// Strike preparation and the striker message run only while getWickets() is
					// below 1 and getBallsLeft(-1) is positive.
					if(matchEngine.getBallsInOver() < 1 && matchEngine.getBallsLeft(-1) > 0)
					{
						swapBatsmen();
						if(bowlerPose.rightHanded)
						{
							System.out.println("Striker set to Right hand.");
							ballPosition.setSide((byte)0);
						}
						else
						{
							System.out.println("Striker set to Left hand.");
							ballPosition.setSide((byte)1);
						}
					}
					ballLog.removeAllElements();
					// Random index offset by 8: with a row of length 4 it lands in 8..11.
					if(matchEngine.isOverLimit())
						aiFieldIndex = GameUtil.random(FieldTables.settings[2].length) + 8;
					isDeliveryQueued = false;
				}
				// Reached whether or not a new bowler was fetched this frame, so an existing
				// batsmanPose goes straight on to state 4.
				nextState = 4;
				stage = -1;
				break;
			}
			case 4:
			{
				if(stage == -1)
				{
					// Entry work for state 4: pick a tip for the current innings and load the flag
					// sheet; stage becomes 0 so this runs once.
					if(isFirstInnings)
					{
						int tipIndex = GameUtil.random(batTips.length);
						activeTip = batTips[tipIndex];
					}
					else
					{
						int tipIndex = GameUtil.random(bowlTips.length);
						activeTip = bowlTips[tipIndex];
					}
					stage++;
					batsmanSprite = new SpriteSheet("/uiflag.png", "/uiflag.bin");
					batsmanSprite.load();
				}
				// Input code 64 opens the menu from this phase; code 32 exits only in the second
				// innings with offlineMode off, and otherwise just ends the frame.
				if(WorldCupCanvas.isPressed(64))
				{
					previousState = nextState;
					stage = -1;
					nextState = 18;
					break;
				}
				else if(WorldCupCanvas.isPressed(32))
				{
					if(!isFirstInnings && !hasPendingIntro)
					{
						exitRequested = true;
						exitConfirmed = true;
						previousState = nextState;
						stage = -1;
						nextState = 18;
					}
					break;
				}
				if(WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))
				{
					nextState = 5;
					stage = -1;
				}
				break;
			}
			case 5:
			{
				// Entry to state 5 runs initAiming(); the menu and exit checks below match those
				// of state 4.
				if(stage == -1)
					chooseDeliveryTarget();
				if(WorldCupCanvas.isPressed(64))
				{
					previousState = nextState;
					stage = -1;
					nextState = 18;
					break;
				}
				else if(WorldCupCanvas.isPressed(32) && !isFirstInnings && !hasPendingIntro)
				{
					exitRequested = true;
					exitConfirmed = true;
					previousState = nextState;
					stage = -1;
					nextState = 18;
					break;
				}
				// Second innings: the player steers. The select check comes first but does not
				// stop this frame's movement.
				if(!isFirstInnings)
				{
					if(WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))
						nextState = 6;
					// Velocities persist: once a direction is pressed the aim keeps moving that
					// way until the opposite input, because nothing here sets them back to 0.
					accuracyMeter += aimVelX;
					aimY += aimVelY;
					if(WorldCupCanvas.isHeld(4) || WorldCupCanvas.isPressed(16384))
						aimVelX = -1;
					if(WorldCupCanvas.isHeld(8) || WorldCupCanvas.isPressed(131072))
						aimVelX = 1;
					if(WorldCupCanvas.isHeld(1) || WorldCupCanvas.isPressed(32768))
						aimVelY = -1;
					if(WorldCupCanvas.isHeld(2) || WorldCupCanvas.isPressed(65536))
						aimVelY = 1;
					if(accuracyMeter <= 85)
						accuracyMeter = 85;
					if(accuracyMeter >= 135)
						accuracyMeter = 135;
					// the allowed aim range narrows as the meter rises
					int aimInset = (accuracyMeter - 85) * 75 / 4 / 50;
					// Integer maths: at meter 85 the inset is 0 (range 80..155); at 110 it is
					// 25*75/4/50 = 9 (89..146); at 135 it is 18 (98..137).
					int minAim = 80 + aimInset;
					int maxAim = 155 - aimInset;
					if(aimY <= minAim)
						aimY = minAim;
					if(aimY >= maxAim)
						aimY = maxAim;
				}
				else
				{
					// First innings: once the countdown is done and the aim matches pitchX and
					// pitchY, a random offset from 0 to 9 is chosen and the delivery starts.
					if(ballFrames > 0)
						ballFrames--;
					if(ballFrames <= 0 && aimY == pitchX && accuracyMeter == pitchY)
					{
						if(isFirstInnings)
						{
							randomIndex = GameUtil.random(10);
							bowlingOffset = randomIndex;
						}
						stage = -1;
						nextState = 6;
					}
				}
				ballPosition.update();
				break;
			}
			case 6:
				prepareDelivery();
				break;
			case 7:
			{
				// Entry to state 7: a 50-frame delay before the first-innings swing is allowed.
				if(stage == -1)
				{
					ballFrames = 50;
					ballLaunchAngle -= batsmanPose.getSpeed();
					stage++;
				}
				// First innings: held inputs 1 and 2 set the position, and three pressed inputs
				// pick the shot mode.
				if(isFirstInnings)
				{
					if(WorldCupCanvas.isHeld(1))
						ballPosition.setPosition(0);
					if(WorldCupCanvas.isHeld(2))
						ballPosition.setPosition(1);
					if(WorldCupCanvas.isPressed(2048))
						currentShotMode = attackingMode;
					if(WorldCupCanvas.isPressed(4096))
						currentShotMode = 0;
					if(WorldCupCanvas.isPressed(8192))
						currentShotMode = defensiveMode;
				}
				if(WorldCupCanvas.isPressed(64))
				{
					previousState = nextState;
					stage = -1;
					nextState = 18;
					break;
				}
				else if(WorldCupCanvas.isPressed(32) && !isFirstInnings && !hasPendingIntro)
				{
					exitRequested = true;
					exitConfirmed = true;
					previousState = nextState;
					stage = -1;
					nextState = 18;
					break;
				}
				// In the first innings the swing fires on its own once the 50-frame delay runs
				// out.
				boolean canSwing = false;
				if(ballFrames > 0)
					ballFrames--;
				// Second innings: the player nudges batOffset one step per press, clamped to the
				// bowler's range from state 3.
				if(!isFirstInnings)
				{
					if(WorldCupCanvas.isPressed(1))
						batOffset--;
					else if(WorldCupCanvas.isPressed(2))
						batOffset++;
					if(batOffset < aimMinOffset)
						batOffset = aimMinOffset;
					if(batOffset > aimMaxOffset)
						batOffset = aimMaxOffset;
				}
				else if(ballFrames <= 0)
					canSwing = true;
				ballPosition.update();
				crowd.updateSignal();
				if(!isFirstInnings)
					spriteSheet.isFrameVisible(aimStep);
				spriteSheet.isFrameVisible(1);
				// && binds tighter than ||, so this reads as (second innings and select pressed)
				// or canSwing.
				if(!isFirstInnings && (WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) || canSwing)
				{
					// batOffset comes from the animation's start frame: 23 gives (23 - 17) / 2 =
					// 3, 10 gives -7 / 2 = -3 since Java division truncates toward zero; this
					// value is not clamped.
					int startFrame = spriteSheet.getFrameValue(aimStep);
					if(!isFirstInnings)
						batOffset = (startFrame - 17) / 2;
					field.setLevel(0);
					stage = -1;
					nextState = 8;
				}
				break;
			}
			case 8:
			{
				// Entry to state 8 runs updateBallFlight(); while ballFrames is positive only the
				// input checks run.
				if(stage == -1)
					chooseShot();
				if(WorldCupCanvas.isPressed(2048))
					currentShotMode = attackingMode;
				if(WorldCupCanvas.isPressed(4096))
					currentShotMode = 0;
				if(WorldCupCanvas.isPressed(8192))
					currentShotMode = defensiveMode;
				if(WorldCupCanvas.isPressed(64))
				{
					previousState = nextState;
					stage = -1;
					nextState = 18;
					break;
				}
				if(ballFrames > 0)
				{
					ballFrames--;
					break;
				}
				ballPosition.update();
				ballAnimation.isFrameVisible();
				field.update();
				crowd.updateSignal();
				if(isFirstInnings)
				{
					if(WorldCupCanvas.isHeld(1))
						ballPosition.setPosition(0);
					if(WorldCupCanvas.isHeld(2))
						ballPosition.setPosition(1);
				}
				else if(adjusted)
				{
					if(aimY < ballPosition.getPosition())
						ballPosition.setDirection(0);
					else
						ballPosition.setDirection(1);
					adjusted = false;
				}
				// When the bowler animation ends the screen moves to state 9, showing umpire
				// signal 2 first if isNoBall is set.
				if(ballAnimation.atEndFrame())
				{
					if(isNoBall)
						crowd.setSignal(2);
					nextState = 9;
				}
				break;
			}
			case 9:
				updateBall();
				break;
			case 10:
			{
				if(WorldCupCanvas.isPressed(64))
				{
					previousState = nextState;
					stage = -1;
					nextState = 18;
					break;
				}
				// Positions are in hundredths of a pixel and ballVelZ serves as height: ballPosY
				// 15000 with ballVelZ 3000 draws at 150 - 2*3000/100/3 = 130.
				ballPosX += ballVelX;
				ballPosY += ballVelY;
				ballVelZ += accel;
				drawX = ballPosX / 100;
				drawY = ballPosY / 100 - 2 * ballVelZ / 100 / 3;
				ballPosition.update();
				if(field.active)
					field.update();
				crowd.updateSignal();
				// The countdown is not floored, so it goes negative; offline, a select press after
				// that resets the ball.
				ballFrames--;
				if(ballFrames < 0 && hasPendingIntro && (WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)))
				{
					resetForNextBall();
					stage = -1;
				}
				// Once the drawn point leaves the area checked by GameUtil.isInside, online play
				// moves to state 13; offline first-innings play sets a one-time comment based on
				// bounceCount.
				if(!GameUtil.inRect(drawX, drawY, 10, 10, 220, 300))
				{
					if(!hasPendingIntro)
						nextState = 13;
					else if(isFirstInnings && commentary == null)
					{
						if(bounceCount == 0)
							commentary = "Great timing";
						else
							commentary = "Time the ball better to achieve the best results.";
					}
					stage = -1;
				}
				break;
			}
			case 11:
				updateAfterBall();
				break;
			case 12:
				updateDelivery();
				break;
			case 13:
			{
				// Entry to state 13 runs setupDelivery(), then the countdown runs down to 0.
				if(stage == -1)
					launchBall();
				if(ballFrames != 0)
					ballFrames--;
				break;
			}
			case 14:
				updateFrame();
				break;
			case 15:
				updateCatchPhase();
				break;
			case 16:
				updateState();
				break;
			case 17:
			{
				// Result screen: the text depends on ballOut, stage counts frames, and a select
				// press runs restoreState() and ends the screen by returning false.
				System.out.println("Coming loadStateMatchResult");
				if(ballOut)
				{
					resultText = "You Win";
				}
				else
				{
					resultText = "You Lose";
				}
				stage++;
				if(WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))
				{
					restoreState();
					persistAchievements();
					return false;
				}
				break;
			}
			case 18:
				// The menu's own return value becomes update()'s result.
				return handleMenuInput();
			case 19:
			{
				// Acts on every other frame: stops the ball while isOutsideView() is false, and
				// with achievementTimer starting at 0 it moves to state 16 on the seventeenth even
				// frame, storing the current state (19) in ballSpeed.
				if(frameCounter % 2 == 0)
				{
					if(!isOutsideView())
					{
						ball.stop();
					}
					if(achievementTimer > 15)
					{
						ballSpeed = nextState;
						stage = -1;
						nextState = 16;
					}
					else
						achievementTimer++;
				}
				break;
			}
			case 20:
				updateAchievement();
				break;
		}
		// Every other path, including states with no case, keeps the screen running.
		return true;
	}

    /*
     * Draws every screen of a cricket match on a 240x320 canvas and picks where the next delivery
     * lands. paint() shows only the loading screen until the static initialized flag is set. After
     * that it dispatches on nextState to one painter per screen and adds the soft-key bar on most of
     * them. The painters share one set of state: stage (-1 blanks several screens), frameCounter
     * (blinking text), hasPendingIntro (hides backdrop, crowd and cards) and isFirstInnings (batting
     * or bowling wording and sprites). chooseDeliveryTarget() fills pitchX/pitchY from a weighted 4x4
     * grid and advances stage, and paintFieldView()/drawAim() later draw from those values.
     */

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
            GameUtil.drawLoading (graphics, stage, loadingImage, background);
            graphics.setColor (0, 0, 0);
            return;
        }
        switch (nextState) {
            case 16: // '\020'
                paintBallResult (graphics);
                break;

            case 18: // '\022'
                paintMenu (graphics);
                break;

            case 15: // '\017'
                paintCatchPhase (graphics);
                break;

            case 12: // '\f'
                paintDelivery (graphics);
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
                paintStatusView (graphics);
                break;

            case 11: // '\013'
                paintResultView (graphics);
                break;

            case 9: // '\t'
                paintPitchView (graphics);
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
                paintBallResult (graphics);
                break;

            case 18: // '\022'
                paintMenu (graphics);
                break;

            case 15: // '\017'
                paintCatchPhase (graphics);
                break;

            case 12: // '\f'
                paintDelivery (graphics);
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
                paintStatusView (graphics);
                break;

            case 11: // '\013'
                paintResultView (graphics);
                break;

            case 9: // '\t'
                paintPitchView (graphics);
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

        if (!hasPendingIntro && isNoBall && frameCounter % 5 < 3) {
            WorldCupCanvas.smallFont.selectPage (0);
            GameUtil.drawPatch (graphics, new int[] {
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
            if (!isTurningBack && isRunning)
                s = "Press 2 to Cancel Run";
            else
                s = "Press 8 to Run";
            GameUtil.drawPatch (graphics, new int[] {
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
        GameUtil.clearScreen (graphics);

        if (scoreRuns == 1) {
            GameUtil.drawPatch (graphics, ballSprite2.getFrameRect (15), background);
            ballSprite2.drawFrame (graphics, 15, 0, 0);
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
                ballSprite2.drawFrame (graphics, 1, 0, y);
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

            GameUtil.drawPatch (graphics, new int[] {0, 200, 240, 80}, background);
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
        GameUtil.drawLoading (graphics, stage, loadingImage, background);
        WorldCupCanvas.whiteFont.selectPage (1);

    }

    /**
     * Returns without drawing when both bowlerPose and fieldSetting are set. Otherwise the
     * batting screen is drawn only in the first innings with no pending intro.
     */
    private void paintWaitBatting (Graphics graphics) {
        if (bowlerPose != null && fieldSetting != null) {
            return;
        }
        if (isFirstInnings && !hasPendingIntro) {
            graphics.setColor (0, 0, 0);
            graphics.fillRect (0, 0, 240, 320);
            drawScoreboard (graphics);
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
            drawScoreboard (graphics);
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
        drawScoreboard(graphics);
        if ( !hasPendingIntro)
        {
            field.draw (graphics);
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
        if ( !hasPendingIntro && matchEngine.getBallsInOver () < 1) {
            graphics.drawImage (batsmanUiImage, 88, 225, Graphics.TOP | Graphics.RIGHT);
            batsmanSprite.drawFrame (graphics, 15, 200, 248);
            // The bowler card uses ballCounter in the first innings and animTick in the second;
            // the batsman card below uses the opposite choice.
            if (isFirstInnings)
                batsmanSprite.drawFrame (graphics, 0 + ballCounter, 201, 251);
            else
                batsmanSprite.drawFrame (graphics, 0 + animTick, 201, 251);
            WorldCupCanvas.smallFont.selectPage (1);
            WorldCupCanvas.smallFont.drawText (graphics, "" + batsmanPose.name.trim (), 44, 237, 33);
            String s1 = batsmanPose.rightArm ? "RH " : "LH ";
            // Only the first matching flag is used, in the order off-break, leg-break, medium,
            // fast-medium; with none set the style is "Fast".
            if (batsmanPose.offBreak)
                s1 += "Off Break";
            else if (batsmanPose.legBreak)
                s1 += "Leg Break";
            else if (batsmanPose.med)
                s1 += "Med";
            else if (batsmanPose.fastMedium)
                s1 += "Fast Med";
            else
                s1 += "Fast";

            WorldCupCanvas.smallFont.selectPage (0);
            WorldCupCanvas.smallFont.drawText (graphics, "" + s1, 44, 250, 33);
            // The single attribute shown is the sum of power and accuracy.
            s1 = "Attribute: " + (batsmanPose.bowlingAttribA + batsmanPose.bowlingAttribB);
            WorldCupCanvas.smallFont.drawText (graphics, "" + s1, 44, 265, 33);
        }

        // The batsman card is drawn only in the first innings, so the isFirstInnings test inside
        // it always takes its first branch.
        if ( !hasPendingIntro && isFirstInnings) {
            WorldCupCanvas.smallFont.selectPage (1);
            graphics.drawImage (batsmanUiImage, 152, 40, 0);
            WorldCupCanvas.smallFont.drawText (graphics, "" + bowlerPose.name.trim (), 196, 52, 33);
            batsmanSprite.drawFrame (graphics, 14, 35, 65);
            if (isFirstInnings)
                batsmanSprite.drawFrame (graphics, 0 + animTick, 36, 68);
            else
                batsmanSprite.drawFrame (graphics, 0 + ballCounter, 36, 68);
            WorldCupCanvas.smallFont.selectPage (0);
            // A batsman with no balls faced shows hand and attribute. This branch also keeps the
            // strike-rate division below from running with ballsFaced = 0.
            if (bowlerPose.ballsFaced < 1) {
                String s2 = bowlerPose.rightHanded ? "Right Hand Bat" : "Left Hand Bat";
                WorldCupCanvas.smallFont.drawText (graphics, "" + s2, 196, 65, 33);
                s2 = "Attribute: " + (bowlerPose.battingAttribA + bowlerPose.battingAttribB);
                WorldCupCanvas.smallFont.drawText (graphics, "" + s2, 196, 80, 33);
            } else {
                int k[] = null;
                if (bowlerPose != null) {
                    k = new int[] {bowlerPose.runs, bowlerPose.ballsFaced};
                }
                String s2 = "" + k[0] + " (" + k[1] + ")";
                WorldCupCanvas.smallFont.drawText (graphics, "Runs: " + s2, 196, 65, 33);
                // The integer quotient of runs*100 over balls, then "." and its first decimal.
                // For example, 15 runs off 10 balls gives "150.0" and 7 off 6 gives "116.6".
                s2 = "" + k[0] * 100 / k[1] + "." + k[0] * 100 % k[1] * 10 / k[1];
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
        GameUtil.drawPatch (graphics, new int[] {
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
            GameUtil.drawPatch (graphics, new int[] {0, 200, 240, 80}, background);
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
        int j = size + ( 6  - matchEngine.getBallsInOver() ) > 6 ? 32 : 54;
        j += 11;
        
        byte row = 0;
                
        WorldCupCanvas.smallFont.selectPage (1);
        // Starts at size - 2 - wicketsFallen, so 2 + wicketsFallen entries are shown. For example,
        // with no wickets and size 4, entries 2 and 3 are drawn and six empty cells follow.
        // Negative indices are skipped when the log is shorter.
        for (int k = size - 8 + ( 6 - matchEngine.getBallsInOver()); k < size; k++) {
            if (k <= -1)
                continue;
            String s = (String) ballLog.elementAt (k);
            spriteSheet.drawFrame (graphics, 40, row * 22 + j, 309);
            WorldCupCanvas.smallFont.drawText (graphics, s, row * 22 + j, 309, 3);
            row++;
        }
        for (int k = size; k < size + ( 6 - matchEngine.getBallsInOver()); k++) {
            spriteSheet.drawFrame (graphics, 3, row * 22 + j, 309);
            row++;
        }
    }

    /**
     * Sets the bowler's cooldown, and in the first innings picks a random landing point (pitchX,
     * pitchY). It then sets the ball frame for the current phase and advances stage.
     */
    private void chooseDeliveryTarget () {
        if (!batsmanPose.rightArm) {
            shotCooldown = 5;
        } else {
            shotCooldown = 7;
        }

        if (isFirstInnings) {
            // Uses one size pair when the ball is on the batsman's leg side of the centre line (x
            // < 120 for a right-hander, x > 120 for a left-hander), and the other pair otherwise.
            if (bowlerPose.rightHanded && (ballAnimation.getFrameWidth () < 120) || !bowlerPose.rightHanded && (ballAnimation.getFrameWidth () > 120)) {
                fieldPlacementD[2] = shotDirectionsA [0];
                fieldPlacementD[3] = shotDirectionsA [1];
            } else {
                fieldPlacementD[2] = shotDirectionsB [0];
                fieldPlacementD[3] = shotDirectionsB [1];
            }
            // Offsets the rectangle toward the batsman's side. For example, with width 80, a
            // right-hander gets x = 120-50 = 70 (spanning 70..150) and a left-hander gets x =
            // 120-30 = 90 (spanning 90..170).
            if (bowlerPose.rightHanded) {
                fieldPlacementD[0] = 120 - (fieldPlacementD[2] * 5) / 8;
            } else {
                fieldPlacementD[0] = 120 - (fieldPlacementD[2] * 3) / 8;
            }
            fieldPlacementD[1] = ballPosition.y;
            // Only the shape of the weights depends on the bowler type; the rectangle is the same
            // for all bowlers.
            if (batsmanPose.offBreak) {
                activeFieldPlacement = fieldPlacementB;
            } else if (batsmanPose.legBreak) {
                activeFieldPlacement = fieldPlacementC;
            } else {
                activeFieldPlacement = fieldPlacementA;
            }
            // For a left-handed batsman the chosen table is mirrored in place, and mirrored back
            // once the cell is picked.
            if (!bowlerPose.rightHanded) {
                mirrorPlacement (activeFieldPlacement);
            }

            /* Pick a cell of the 4x4 placement grid weighted by its percentage, then a random point inside it */
            int j = GameUtil.random (100);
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
                        pitchX = k2 + GameUtil.random (i3);
                        pitchY = l2 + GameUtil.random (j3);
                        break label2;
                    }
                }

            }
            if (!bowlerPose.rightHanded) {
                mirrorPlacement (activeFieldPlacement);
            }
        }
        // Phase 0 uses frame 24 and any other phase uses 51.
        if (ballPosition.side == 0)
            ballPosition.setAnimation (24);
        else
            ballPosition.setAnimation (51);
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
        drawScoreboard (graphics);
        if ( !hasPendingIntro)
        {
            field.draw (graphics);
            crowd.draw (graphics);
        }
        ballPosition.draw ( graphics);
        ballAnimation.draw ( graphics);
        drawBatsmanImage ( graphics);
        drawAim ( graphics);
        spriteSheet.isFrameVisible (5);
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
            spriteSheet.drawFrame (graphics, 5, aimY, accuracyMeter);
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

    /*
     * Runs the per-frame logic and drawing for one ball of a cricket match. prepareDelivery reads keys
     * and, once a ball is released, turns the length setting into fixed-point ball velocities and
     * frame counts, then hands off through nextState 7. When the first innings is over, chooseShot
     * maps the aim point onto a 4x4 grid around the batsman to pick a shot direction and timing. The
     * paint methods draw the same layers in slightly different orders per phase. State is shared
     * through fields: stage (-1 means the phase still needs its setup), nextState and previousState
     * for screen changes, and isFirstInnings, which switches between automatic delivery and key-driven
     * bowling.
     */

	private void prepareDelivery() {
		if (stage == -1) {
			ballFrames = 0;
			stage++;
		}

		// Key 64 leaves for state 18 and keeps the current state in previousState, so that state
		// can return here.
		if (WorldCupCanvas.isPressed(64)) {
			previousState = nextState;
			stage = -1;
			nextState = 18;
			return;
		}

		// The exit path through key 32 only works after the first innings and with no intro
		// pending; it sets both exit flags before switching.
		if (WorldCupCanvas.isPressed(32) && !isFirstInnings
				&& !hasPendingIntro) {
			exitConfirmed = true;
			exitRequested = true;
			previousState = nextState;
			stage = -1;
			nextState = 18;
			return;
		}

		if (isFirstInnings) {
			if (WorldCupCanvas.isPressed(2048))
				currentShotMode = attackingMode;
			if (WorldCupCanvas.isPressed(4096))
				currentShotMode = 0;
			if (WorldCupCanvas.isPressed(8192))
				currentShotMode = defensiveMode;
		}
		// Left and right keys move the length setting one step per press, clamped to 0..10.
		if (!isFirstInnings) {
			if (WorldCupCanvas.isPressed(8))
				bowlingOffset--;
			else if (WorldCupCanvas.isPressed(4))
				bowlingOffset++;
			if (bowlingOffset < 0)
				bowlingOffset = 0;
			if (bowlingOffset > 10)
				bowlingOffset = 10;
		}
		ballPosition.update();
		if (!isFirstInnings)
			spriteSheet.isFrameVisible(0);
		spriteSheet.isFrameVisible(1);
		// In the first innings the delivery fires on the first call, so no release key is needed.
		boolean autoDeliver;
		if (!isFirstInnings)
			autoDeliver = false;
		else
			autoDeliver = true;

		if (ballFrames > 0)
			ballFrames--;

		if (!(!isFirstInnings && WorldCupCanvas.isPressed(16))
				&& !WorldCupCanvas.isPressed(262144) && !autoDeliver)
			;
		else {
			// The length setting is read from the aiming sprite's current frame data, minus 43,
			// which replaces the value set by the keys.
			if (!isFirstInnings)
				bowlingOffset = spriteSheet.getFrameValue(0) - 43;
			int triangle;
			// Speed falls linearly with the length setting: for a spinner 34 - 8 * 5 / 10 = 30
			// frames at setting 5; otherwise 28 - 7 * 5 / 10 = 25.
			if (batsmanPose.isSpinner()) {
				deliverySpeed = fastSpeedRange[0];
				triangle = fastSpeedRange[0] - fastSpeedRange[1];
				deliverySpeed -= triangle * bowlingOffset / 10;
			} else {
				deliverySpeed = runRateA[0];
				triangle = runRateA[0] - runRateA[1];
				deliverySpeed -= triangle * bowlingOffset / 10;
			}
			if (batsmanPose.isFast)
				activeSpeedRange = speedRangeB;
			else if (batsmanPose.fastMedium)
				activeSpeedRange = speedRangeC;
			else if (batsmanPose.med)
				activeSpeedRange = seamRange;
			else
				activeSpeedRange = speedRangeE;
			rangeSpan = activeSpeedRange[1] - activeSpeedRange[0];
			// For a fast bowler {120, 150}: setting 5 gives rangeBase 120 + 30 * 5 / 10 = 135.
			rangeBase = activeSpeedRange[0] + rangeSpan * bowlingOffset / 10;
			// Only the maximum setting carries a 20 percent chance of setting isNoBall.
			if (bowlingOffset >= 10) {
				int chance = GameUtil.random(100);
				if (chance < 20)
					isNoBall = true;
			}
			ballAnimation.startAnimation();
			ballsPerOver = ballAnimation.getFrameWidth();
			ballPosX = ballsPerOver * 100;
			ballPosY = maxPower * 100;
			ballVelZ = 100 * minPower;
			// Splits the flight into frames before and after the aim row, scaled by how far
			// accuracyMeter is from 200: speed 25 and meter 120 give 25 * 80 / 160 = 12 frames to
			// pitch and byeCount 13 after it.
			ballDistance = deliverySpeed * (maxPower - accuracyMeter)
					/ (maxPower - 40);
			byeCount = deliverySpeed - ballDistance;
			// Velocities divide the remaining distance by those 12 frames, e.g. Y step (120 - 200)
			// * 100 / 12 = -666 per frame.
			ballVelX = 100 * (aimY - ballsPerOver) / ballDistance;
			ballVelY = (accuracyMeter - maxPower) * 100 / ballDistance;
			accel = (0 - minPower) * 100 / ballDistance;
			ballLaunchAngle = 45 - bowlingOffset * slowFactor / 10;
			// A spinner uses a steeper angle drop and constant acceleration 1; ballSpawnZ then
			// divides the height by the triangular number n(n-1)/2, so that stepped speeds sum to
			// it over n frames.
			if (batsmanPose.isSpinner()) {
				ballLaunchAngle = 45 - bowlingOffset * fastFactor / 10;
				accel = 1;
				ballSpawnZ = (0 - minPower) * 100
						/ (ballDistance * (ballDistance - 1) / 2);
			}
			if (isFirstInnings) {
				int span = Math.abs(aimMaxOffset - aimMinOffset + 1);
				// The loop finds the smallest triangular number at or above a random draw, which
				// makes small rollCount values less likely than large ones.
				int branch = GameUtil.random(span * (span + 1) / 2);
				int rollCount = 0;
				for (int total = 0; total < branch; total += rollCount)
					rollCount++;

				if (aimY < 120)
					lengthValue = aimMinOffset + span - rollCount + 1;
				else
					lengthValue = aimMinOffset + rollCount - 1;
				// lengthValue is overwritten here, so the value passed on as batOffset is a random
				// offset of at most span from aimMinOffset.
				lengthValue = GameUtil.random(span) + aimMinOffset;
				batOffset = lengthValue;
			}
			// Ends the phase: setup is re-armed, the marker countdown starts at 40 and the next
			// state is 7.
			stage = -1;
			ballFrames = 40;
			nextState = 7;
		}
	}

	private void paintBowlingView(Graphics graphics) {
		drawScoreboard(graphics);
		if (!hasPendingIntro) {
			field.draw(graphics);
			crowd.draw(graphics);
		}
		ballPosition.draw(graphics);
		ballAnimation.draw(graphics);
		drawBatsmanImage(graphics);
		drawBallMarker(graphics);
		// In the first innings the view stops after the marker; the aiming frame and overlay
		// appear only when the player bowls.
		if (isFirstInnings)
			return;
		if (!isFirstInnings)
			spriteSheet.drawFrame(graphics, 5, aimY, accuracyMeter);
		drawOverlay(graphics);
	}

	private void paintBattingView(Graphics graphics) {
		drawScoreboard(graphics);
		if (!hasPendingIntro) {
			field.draw(graphics);
			crowd.draw(graphics);
		}
		ballPosition.draw(graphics);
		ballAnimation.draw(graphics);
		drawBatsmanImage(graphics);
		drawOverlay(graphics);
		drawBallMarker(graphics);
		drawBallPosition(graphics);
		// The pitch marker shows only in the first innings once ballFrames drops below 40: steady
		// under 15, otherwise blinking on 3 of every 5 frames.
		if (ballFrames >= 40 || !isFirstInnings) {
			return;
		}
		if (ballFrames < 15) {
			spriteSheet.drawFrame(graphics, 57, aimY, accuracyMeter);
			return;
		}
		if (frameCounter % 5 < 3)
			spriteSheet.drawFrame(graphics, 57, aimY, accuracyMeter);
	}

	private void chooseShot() {
		if (!isFirstInnings) {
			// batsmanBox is the array taken from GameData.defaultBatsmanBox, so these writes
			// change that shared array.
			batsmanBox[2] = shotDirectionsA[0];
			batsmanBox[3] = shotDirectionsA[1];
			boolean firstAttempt = true;
			while (true) {
				// On a retry the box moves one stepWidth toward aimY, and the batsman's animation
				// and facing are set to walk that way.
				if (adjusted) {
					int ballX = ballPosition.x;
					if (!firstAttempt) {
						if (aimY < ballPosition.x)
							ballX -= ballPosition.stepWidth;
						else
							ballX += ballPosition.stepWidth;
					}
					ballPosition.moveOffset = ballPosition.stepWidth;
					if (ballPosition.side == 0)
						ballPosition.setAnimation(62);
					else
						ballPosition.setAnimation(63);
					if (aimY < ballPosition.x)
						ballPosition.facingRight = false;
					else
						ballPosition.facingRight = true;
					// For isLeftHanded the box starts 6/8 of its width left of the batsman;
					// otherwise 2/8.
					if (!bowlerPose.rightHanded)
						batsmanBox[0] = ballX - batsmanBox[2] * 6 / 8;
					else
						batsmanBox[0] = ballX - (batsmanBox[2] << 1) / 8;
				} else if (!bowlerPose.rightHanded)
					batsmanBox[0] = ballPosition.x - batsmanBox[2] * 6 / 8;
				else
					batsmanBox[0] = ballPosition.x - (batsmanBox[2] << 1) / 8;
				batsmanBox[1] = ballPosition.y - 15;
				int[] shift;
				if (batsmanPose.offBreak)
					shift = fieldShiftB;
				else if (batsmanPose.legBreak)
					shift = fieldShiftC;
				else
					shift = fieldShiftA;
				// applyFieldShift is only applied when bowlerPose is not left-handed.
				if (bowlerPose.rightHanded)
					mirrorPlacement(shift);
				// find the 4x4 cell of the batsman box the ball is aimed at
				search: for (int row = 0; row < 4; row++)
					for (int col = 0; col < 4; col++) {
						int cellX = batsmanBox[0] + col * (batsmanBox[2] >> 2);
						int cellY = batsmanBox[1] + row * (batsmanBox[3] >> 2);
						int cellW = batsmanBox[2] >> 2;
						int cellH = batsmanBox[3] >> 2;
						if (!GameUtil.inRect(aimY, accuracyMeter, cellX,
								cellY, cellW, cellH))
							continue;
						// Cells are numbered row * 4 + col; that number indexes both the shift
						// table and fielderRoutes.
						int cell = (row << 2) + col;
						selectedShot = shift[cell];
						selectedShot += spinOffsets[modeIndex];
						if (selectedShot < 0)
							selectedShot = 0;
						// The length column follows the sign of batOffset: negative 0, zero 1,
						// positive 2.
						int bowlingTypeOffset = 1;
						if (batOffset > 0)
							bowlingTypeOffset = 2;
						if (batOffset < 0)
							bowlingTypeOffset = 0;
						int[] shots = fielderRoutes[cell][bowlingTypeOffset];
						int selectB = GameUtil.random(100);
						// The cell's percentage is the chance of picking one of the other two
						// columns at random, e.g. fieldShiftA cell 2 gives 15 percent.
						if (selectB < selectedShot) {
							Vector list = new Vector();
							for (int i = 0; i < 3; i++)
								if (i != bowlingTypeOffset)
									list.addElement(new Integer(i));
							int playerAttackB = GameUtil.random(list.size());
							int bat = ((Integer) list.elementAt(playerAttackB))
									.intValue();
							shots = fielderRoutes[cell][bat];
						}
						int[] bowlingBig = { 25, 60, 15 };
						GameUtil.random(100);
						// Draws again until the direction suits the bowler type: no 19 or 12 for
						// pace and no 20 for a spinner, and on the retry no -1.
						do {
							selectedDirection = shots[GameUtil
									.random(shots.length)];
						} while ((batsmanPose.isFast
								|| batsmanPose.fastMedium
								|| batsmanPose.med)
								&& (selectedDirection == 19 || selectedDirection == 12)
								|| batsmanPose.isSpinner()
								&& selectedDirection == 20
								|| !firstAttempt && selectedDirection == -1);
						break search;
					}
				if (bowlerPose.rightHanded)
					mirrorPlacement(shift);
				// A shot is accepted when a direction is set, or on the retry; otherwise the loop
				// moves the batsman and runs once more.
				if (selectedDirection != -1 || !firstAttempt) {
					if (selectedDirection == -1 && !firstAttempt)
						selectedDirection = 1;
					if (selectedDirection == -1)
						selectedDirection = 1;
					if (selectedDirection == 19
							&& (batsmanPose.isFast
									|| batsmanPose.fastMedium || batsmanPose.med))
						selectedDirection = 20;
					selectedForce = fieldLayoutB[ballPosition.side][selectedDirection][1];
					System.out.println("iBatsmanAIShotSelection:::"
							+ selectedDirection + "iBatsmanAITiming"
							+ selectedForce);
					int playerTimingB = bowlerPose.skill;
					int playerForceB = GameUtil.random(5);
					// The higher bowlerPose.skill, the less often the timing moves one step either
					// way.
					if (playerForceB >= playerTimingB) {
						int adjust = GameUtil.random(2);
						if (adjust == 1)
							selectedForce++;
						else
							selectedForce--;
					}
					// Frames after pitching come from scaling byeCount: meter 120, byeCount 13
					// gives (-25) * 13 / (-80) = 4, so framesTillCrease is 12 + 4 = 16.
					int travelFrames = (95 - accuracyMeter) * byeCount
							/ (40 - accuracyMeter);
					framesTillCrease = ballDistance + travelFrames;
					System.out.println("iBatsmanAIShotSelection"
							+ selectedDirection + "iBatsmanAITiming"
							+ selectedForce
							+ "iBallingFramesTillBatsmanCrease"
							+ framesTillCrease);
					break;
				}
				// no shot found: move the batsman and try once more
				adjusted = true;
				firstAttempt = false;
			}
		} else {
			int travelFrames = (95 - accuracyMeter) * byeCount
					/ (40 - accuracyMeter);
			framesTillCrease = ballDistance + travelFrames;
		}
		// Stores the aim X in the same ×100 fixed point as the ball fields, then moves on to the
		// next stage.
		batsmanXScaled = aimY * 100;
		ballFrames = 0;
		stage++;
	}

	private void paintDeliveryFrame(Graphics graphics) {
		// Nothing is drawn until prepareDelivery has run the setup for this phase.
		if (stage == -1)
			return;
		drawScoreboard(graphics);
		if (isFirstInnings) {
			if (frameCounter % 5 < 3)
				spriteSheet.drawFrame(graphics, 57, aimY, accuracyMeter);
		} else if (!isFirstInnings)
			spriteSheet.drawFrame(graphics, 5, aimY, accuracyMeter);
		if (!hasPendingIntro) {
			// This phase draws the field with drawBackground instead of drawScene.
			field.draw(graphics);
			crowd.draw(graphics);
		}
		ballPosition.draw(graphics);
		drawBatsmanImage(graphics);
		ballAnimation.draw(graphics);
		drawBallMarker(graphics);
		drawOverlay(graphics);
	}

    /*
     * Runs one cricket delivery as a small state machine. updateBall moves the ball each frame in
     * fixed-point units of hundredths of a pixel, reads the shot input, tests the ball against the
     * batsman's hit box and picks the next state. updateAfterBall lets that result play out and then
     * hands control on, and resetForNextBall puts every per-ball field back before the next delivery.
     * The state to run goes in nextState, and setting stage to -1 makes the next update method do its
     * one-off setup on its first frame. The paint methods read the same ball fields, so each frame
     * draws where the latest update left the ball.
     */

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
        if (this.batsmanPose.isSpinner()) {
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
            if (this.batsmanPose.isSpinner()) {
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
            final Fielder ballPosition2 = this.ballPosition;
            final int[] array = ballPosition2.animation.getBounds(ballPosition2.animationIndex);
            array[0] += ballPosition2.x;
            array[1] += ballPosition2.y;
            // The hit box is the frame's bounds moved to the sprite position and grown by n, half
            // on each side; skill 8 gives (8 - 5) << 2 = 12 plus the padding for currentMode.
            final int size = bowlerFrame - 5 << 2,
                    n = size + ballPosition2.hitPadding[modeIndex];
            array[0] -= n >> 1;
            array[1] -= n >> 1;
            array[2] += n;
            array[3] += n;
            int[] hitBox = array;
            // In the other branch the growth is a fixed 10 plus aiHitPadding, so skill plays no
            // part.
            if (!this.isFirstInnings) {
                final Fielder ballPosition3 = this.ballPosition;
                final int[] array3 = ballPosition3.animation.getBounds(ballPosition3.animationIndex);
                array3[0] += ballPosition3.x;
                array3[1] += ballPosition3.y;
                final int n2 = 10 + ballPosition3.aiHitPadding[modeIndex];
                array3[0] -= n2 >> 1;
                array3[1] -= n2 >> 1;
                array3[2] += n2;
                array3[3] += n2;
                hitBox = array3;
            }
            // A hit needs a shot already chosen; a ball inside the top 5 pixels of the box also
            // sets isTopEdge.
            if (this.isReplay && GameUtil.inRect(this.drawX, this.drawY, hitBox[0], hitBox[1], hitBox[2], hitBox[3])) {
                if (GameUtil.inRect(this.drawX, this.drawY, hitBox[0], hitBox[1], hitBox[2], 5)) {
                    this.isTopEdge = true;
                }
                // The ideal frame from fieldLayoutB is compared with the frame the swing has
                // reached, and edgeCount keeps the difference.
                this.lastFieldIndex = this.fieldLayoutB[this.ballPosition.side][this.ballIndex][2];
                final int frame = this.ballPosition.animation.getFrameIndex(this.ballPosition.animationIndex);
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
                    this.bounceCount = this.resultEarly;
                    if (frame < 2) {
                        this.bounceCount = this.resultTooEarly;
                    }
                    this.accel = this.cameraOffsets[this.currentShotMode];
                    this.lastFieldIndex = (this.lastFieldIndex + 16 - 1) % 16;
                }
                else if (this.fieldLayoutB[this.ballPosition.side][this.ballIndex][1] > frame) {
                    // Before the ideal frame the grade is 4, or 3 on the last frame of the
                    // animation, and the direction turns forward one step, with 15 wrapping to 0.
                    this.bounceCount = this.resultLate;
                    if (frame > this.ballPosition.animation.getFrameCount(this.ballPosition.animationIndex) - 2) {
                        this.bounceCount = this.resultTooLate;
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
                // and batOffset on that side): the ball is stopped and isLbw marks the
                // result.
                this.ballVelX = 0;
                this.ballVelY = 0;
                this.accel = 0;
                this.stage = -1;
                this.isLbw = true;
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
            this.isBowled = true;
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
        this.isSix = false;
        this.isFour = false;
        this.isCaught = false;
        this.ballRuns = 0;
        this.runnersArrived = false;
        this.isRunning = false;
        this.isTurningBack = false;
        this.isHelpShown = true;
        this.isRunOut = false;
        this.closeCatchFlag = false;
        this.isTopEdge = false;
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
        // freeHit is cleared unless the last ball set isWide, and set if it set isNoBall;
        // both flags are cleared only after this has been worked out.
        if (!this.isWide) {
            this.freeHit = false;
        }
        if (this.isNoBall) {
            this.freeHit = true;
        }
        this.isWide = false;
        this.isNoBall = false;
        this.isLbw = false;
        this.isBowled = false;
        this.ballInAir = false;
        this.ballSpawnX = 0;
        this.selectedDirection = -1;
        this.ballLaunchAngle = 45;
        this.crowd2.setFrame(1);
        this.crowd2.setFrame(0);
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
            isInRange(this.batsmen[i], 703, 356, 32);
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
            this.paintCommentary(graphics);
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
        // With a right-handed bowler isWide is set below x 70, or beyond 140 when
        // also right of the batsman sprite; otherwise the limits are mirrored to below 100 (and
        // left of the sprite) or beyond 170; isNoBall always prevents it.
        if (this.bowlerPose.rightHanded) {
            if ((this.ballPosX / 100 < 70 || (this.ballPosX / 100 > 140 && this.ballPosX / 100 > this.ballPosition.x)) && !this.isNoBall) {
                this.isWide = true;
            }
        }
        else if ((this.ballPosX / 100 < 100 && this.ballPosX / 100 < this.ballPosition.x) || this.ballPosX / 100 > 170) {
            if (!this.isNoBall) {
                this.isWide = true;
            }
        }
        if (this.isWide && this.isInputLocked) {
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
            this.ballRuns = -1;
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
        // isWide takes precedence, so the right-hand HUD shows only for isNoBall without
        // isWide.
        if (this.isWide) {
            this.drawLeftHud(graphics);
        }
        else if (this.isNoBall) {
            this.drawRightHud(graphics);
        }
        this.drawOverlay(graphics);
    }

    /*
     * Runs the fielding part of a delivery. launchBall turns a shot-table entry into ball direction
     * and speed, and selectNearestFielder picks the fielder who chases it. updateFrame then advances
     * ball, fielders, runners and camera until the ball is stopped, caught or leaves the field, and
     * updateCatchPhase throws it back to one end. Progress is signalled through nextState codes (14,
     * 15, 16, 18, 19) and stage, where -1 makes every paint method draw nothing. Runner and chase
     * flags are shared by both update methods, and most per-frame work runs only on even frameCounter
     * values.
     */

	private void launchBall() {
		// The ball always starts from home position 0, and the camera is centred on it at one
		// fifth scale.
		ball.x = Positions.homeX[0];
		ball.y = Positions.homeY[0];
		ball.z = ballVelZ / 250;
		setCameraPosition(ball.x / 5 - 120, ball.y / 5 - 160);
		ballFrames = 10;
		int shotIndex = GameUtil.random(fieldLayoutC[ballPosition.side][ballIndex].length);
		int speed = fieldLayoutD[ballPosition.side][ballIndex][0];
		int lift = fieldLayoutD[ballPosition.side][ballIndex][1];
		// Speeds of 4 or less are never reduced, while lift always loses a random amount of up to
		// half.
		int reduction = GameUtil.random(speed >> 1);
		if (speed > 4)
			speed -= reduction;
		lift -= GameUtil.random(lift >> 1);
		if (isTopEdge) {
			speed = GameUtil.random(5);
			lift = GameUtil.random(10) + 5;
		} else if (resolveTimer == 0) {
			if (currentShotMode == attackingMode) {
				speed += GameUtil.random(3);
				lift += GameUtil.random(5);
			} else if (currentShotMode == 0) {
				speed += GameUtil.random(2);
			} else {
				speed += GameUtil.random(5);
			}
		}
		// sign of the resolve timer shifts the shot direction by one step
		int shift = resolveTimer;
		if (shift != 0)
			shift /= Math.abs(shift);
		int direction = fieldLayoutC[ballPosition.side][ballIndex][shotIndex] + shift;
		ball.speedX = speed;
		ball.speedY = speed;
		ball.lift = lift;
		ball.friction = 2;
		ball.bounced = false;
		ball.willPitch = false;
		ball.stopped = false;
		System.out.println("In FV Ball ********** iDir:" + direction);
		// Codes above 20 drop by two, so 23 to 30 reach cases 21 to 28, while 21 and 22 fold onto
		// 19 and 20; negative codes or codes above 30 hit default and leave the ball without
		// direction.
		if (direction > 20)
			direction -= 2;
		switch (direction) {
			case 0:
				ball.dirX = 0;
				ball.dirY = -3;
				break;

			case 1:
				ball.dirX = 1;
				ball.dirY = -3;
				break;

			case 2:
				ball.dirX = 2;
				ball.dirY = -3;
				ball.speedX -= ball.speedX / 6;
				ball.speedY -= ball.speedY / 8;
				break;

			case 3:
				ball.dirX = 2;
				ball.dirY = -2;
				ball.speedX += ball.speedX / 8;
				ball.speedY += ball.speedY / 8;
				break;

			case 4:
				ball.dirX = 3;
				ball.dirY = -2;
				break;

			case 5:
				ball.dirX = 3;
				ball.dirY = -1;
				// Integer division trims the bonus; for example speedX 9 plus 9/8 gives 10, and
				// speedY 9 plus 9/2 gives 13.
				ball.speedX += ball.speedX / 8;
				ball.speedY += ball.speedY / 2;
				break;

			case 6:
				ball.dirX = 3;
				ball.dirY = -1;
				ball.speedX += ball.speedX / 3;
				ball.speedY += ball.speedY / 8;
				break;

			case 7:
				ball.dirX = 3;
				ball.dirY = -1;
				ball.speedX += ball.speedX / 6;
				ball.speedY -= ball.speedY / 2;
				ball.friction = 6;
				break;

			case 8:
				ball.dirX = 3;
				ball.dirY = 0;
				ball.speedX += ball.speedX / 3;
				break;

			case 9:
				ball.dirX = 3;
				ball.dirY = 1;
				ball.speedX += ball.speedX / 6;
				ball.speedY -= ball.speedY / 2;
				ball.friction = 6;
				break;

			case 10:
				ball.dirX = 3;
				ball.dirY = 1;
				ball.speedX += ball.speedX / 5;
				ball.speedY += ball.speedY / 6;
				break;

			case 11:
				ball.dirX = 3;
				ball.dirY = 2;
				ball.speedX += ball.speedX / 8;
				ball.speedY -= ball.speedY / 4;
				ball.friction = 3;
				break;

			case 12:
				ball.dirX = 3;
				ball.dirY = 2;
				ball.speedY -= ball.speedY / 8;
				ball.friction = 3;
				break;

			case 13:
				ball.dirX = 2;
				ball.dirY = 2;
				ball.speedX += ball.speedX / 6;
				ball.speedY += ball.speedY / 6;
				break;

			case 14:
				ball.dirX = 2;
				ball.dirY = 3;
				ball.speedX -= ball.speedX / 8;
				ball.speedY -= ball.speedY / 8;
				break;

			case 15:
				ball.dirX = 1;
				ball.dirY = 3;
				break;

			case 16:
				ball.dirX = 0;
				ball.dirY = 3;
				ball.speedX += ball.speedX / 8;
				ball.speedY += ball.speedY / 8;
				break;

			case 17:
				ball.dirX = -1;
				ball.dirY = 3;
				break;

			case 18:
				ball.dirX = -2;
				ball.dirY = 3;
				ball.speedX -= ball.speedX >> 3;
				ball.speedY -= ball.speedY >> 3;
				break;

			case 19:
				ball.dirX = -2;
				ball.dirY = 2;
				ball.speedX += ball.speedX / 8;
				ball.speedY += ball.speedY / 8;
				break;

			case 20:
				ball.dirX = -2;
				ball.dirY = 2;
				ball.speedX += ball.speedX / 4;
				break;

			case 21:
				ball.dirX = -3;
				ball.dirY = 1;
				ball.speedY += ball.speedY / 4;
				break;

			case 22:
				ball.dirX = -3;
				ball.dirY = 1;
				ball.speedX += ball.speedX / 8;
				ball.speedY -= ball.speedY / 4;
				break;

			case 23:
				ball.dirX = -3;
				ball.dirY = 0;
				ball.speedX += ball.speedX / 6;
				break;

			case 24:
				ball.dirX = -3;
				ball.dirY = -1;
				ball.speedX += ball.speedX / 8;
				break;

			case 25:
				ball.dirX = -3;
				ball.dirY = -2;
				break;

			case 26:
				ball.dirX = -2;
				ball.dirY = -2;
				ball.speedX += ball.speedX / 6;
				ball.speedY += ball.speedY / 6;
				break;

			case 27:
				ball.dirX = -2;
				ball.dirY = -3;
				ball.speedX -= ball.speedX / 8;
				ball.speedY -= ball.speedY / 8;
				break;

			case 28:
				ball.dirX = -1;
				ball.dirY = -3;
				break;

			default:
				ball.dirX = 0;
				ball.dirY = 0;
				break;
		}
		ball.remainingLift = ball.lift;
		ball.tick = 0;
		ball.launch();
		// Cleared so that selectNearestFielder always picks afresh from the new target.
		currentBatsman = null;
		selectNearestFielder();
		// Three updates move the ball clear of the bat before the marker is placed at its
		// position.
		ball.update();
		ball.update();
		ball.update();
		isInRange(ballMarker, ball.x, ball.y, 0);
		nextState = 14;
		stage++;
		// This overrides the 10 set above, so the hint shows for 8 frames.
		ballFrames = 8;
	}

	/**
	 * Chases the pitch point while the ball is still due to land, otherwise the point where it
	 * will stop. Every fielder is nudged toward the ball, and the closest by Chebyshev distance
	 * gets the target. The strict comparison means a tie keeps the lower index.
	 */
	private void selectNearestFielder() {
		int targetX;
		int targetY;
		if (ball.willPitch && !ball.bounced) {
			targetX = ball.pitchX;
			targetY = ball.pitchY;
		} else {
			targetX = ball.stopX;
			targetY = ball.stopY;
		}
		int nearest = 2000;
		for (int i5 = 0; i5 < batsmen.length; i5++) {
			int distance = chebyshevDistance(targetX, targetY, batsmen[i5].x, batsmen[i5].y);
			isInRange(batsmen[i5], ball.x, ball.y, 32);
			if (nearest > distance) {
				nearest = distance;
				currentBatsman = batsmen[i5];
			}
		}
		currentBatsman.setTarget(targetX, targetY);
		isInRange(currentBatsman, targetX, targetY, 0);
	}

	private void paintField(Graphics graphics) {
		if (stage == -1)
			return;
		paintPitch(graphics);
		// The status bar is drawn in screen space first, then the world is shifted by the camera
		// and restored afterwards.
		graphics.translate(-cameraX, -cameraY);
		WorldCupCanvas.smallFont.selectPage(1);
		ball.draw(graphics);
		for (int i5 = 0; i5 < batsmen.length; i5++)
			batsmen[i5].draw(graphics);

		graphics.translate(cameraX, cameraY);
	}

	/**
	 * Returns the larger axis gap; for example (0,0) to (3,-7) gives 7.
	 */
	private static int chebyshevDistance(int x1, int y1, int x2, int y2) {
		if (Math.abs(x2 - x1) > Math.abs(y2 - y1))
			return Math.abs(x2 - x1);
		else
			return Math.abs(y2 - y1);
	}

	private void updateFrame() {
		// Key 64 pauses: the current state is kept in previousState and the caller is sent to
		// state 18.
		if (WorldCupCanvas.isPressed(64)) {
			previousState = nextState;
			stage = -1;
			nextState = 18;
			return;
		}
		if (isRunning) {
			if (isFirstInnings && !isTurningBack && WorldCupCanvas.isPressed(16384)) {
				isTurningBack = true;
				if (ballRuns % 2 == 0) {
				}
			} else if (isFirstInnings && WorldCupCanvas.isPressed(131072)) {
				isTurningBack = false;
				if (ballRuns % 2 != 0) {
				}
			}
		} else if (isFirstInnings && WorldCupCanvas.isPressed(131072) || (!isFirstInnings && isHelpShown))
			isRunning = true;
		if (ballFrames > 0)
			ballFrames--;
		if (frameCounter % 2 != 0)
			return;
		if (isRunning) {
			if (ballRuns % 2 == 0) {
				if (isTurningBack) {
					// Each runner's moveTo is called before the && test, so both runners step
					// every frame; arrival is only true when both are in place.
					runnersArrived = runnerSprites[0].moveTo(Positions.homeX[0], Positions.homeY[0]);
					runnersArrived = runnerSprites[1].moveTo(Positions.homeX[1], Positions.homeY[1]) && runnersArrived;
				} else {
					runnersArrived = runnerSprites[0].moveTo(Positions.awayX[1], Positions.awayY[1]);
					runnersArrived = runnerSprites[1].moveTo(Positions.awayX[0], Positions.awayY[0]) && runnersArrived;
				}
				if (runnersArrived && !isTurningBack) {
				}
			} else if (isTurningBack) {
				runnersArrived = runnerSprites[0].moveTo(Positions.awayX[1], Positions.awayY[1]);
				runnersArrived = runnerSprites[1].moveTo(Positions.awayX[0], Positions.awayY[0]) && runnersArrived;
			} else {
				runnersArrived = runnerSprites[0].moveTo(Positions.homeX[0], Positions.homeY[0]);
				runnersArrived = runnerSprites[1].moveTo(Positions.homeX[1], Positions.homeY[1]) && runnersArrived;
			}
			// A completed forward run adds one to ballRuns; a turn back (isTurningBack) does
			// not.
			if (runnersArrived) {
				if (!isTurningBack)
					ballRuns++;
				isRunning = false;
				isTurningBack = false;
				runnersArrived = false;
			}
		}
		boolean flag1 = ball.bounced;
		if (!chasingFlag)
			ball.update();
		for (int i5 = 0; i5 < batsmen.length; i5++) {
			if (chasingFlag && batsmen[i5] == currentBatsman) {
				// A fielder reaching a ball that has not bounced and is at least 5 high is a catch
				// (state 16); any other reach goes to the throw phase (state 15).
				if (!ball.bounced && ball.z >= 5 && !isNoBall && !freeHit) {
					WorldCupCanvas.vibrate(200);
					isHelpShown = false;
					isRunning = false;
					isCaught = true;
					stage = -1;
					ballSpeed = nextState;
					nextState = 16;
					return;
				}
				stage = -1;
				isInRange(ballMarker, ball.x, ball.y, 0);
				nextState = 15;
				return;
			}
		}

		if (!chasingFlag) {
			// Once the ball bounces, the target switches from the pitch point to the stop point,
			// so the fielder is chosen again.
			if (flag1 != ball.bounced)
				selectNearestFielder();
			int i6 = chebyshevDistance(ball.x, ball.y, currentBatsman.x, currentBatsman.y);
			// With ballSpeedLimit 10, a fielder within 20 units of the ball, while it is 25 or
			// lower, reaches it.
			if (!isFirstInnings && (ballSpeedLimit << 1) >= i6 && ball.z <= 25)
				isHelpShown = false;
			if (((ballSpeedLimit << 1) >= i6) && (ball.z <= 25)) {
				System.out.println("/////////////////////// Coming 1");
				if (!ball.bounced && ball.z >= 5) {
					if (!isInRange(currentBatsman, ball.x, ball.y, 24))
						isInRange(currentBatsman, ballMarker.x, ballMarker.y, 24);
					catchTimerFlag = false;
				} else {
					if (!isInRange(currentBatsman, ball.x, ball.y, 8))
						isInRange(currentBatsman, ballMarker.x, ballMarker.y, 8);
				}
				chasingFlag = true;
			} else {
				chasingFlag = false;
			}
			// outside the tile map, or on an empty/boundary tile, the ball has left the field
			if (ball.x >= 0 && ball.x <= 1564 ? ((ball.y >= 0) && (ball.y <= 816) ? ((collisionMap[ball.y / 34][ball.x / 34] == 0) || (collisionMap[ball.y / 34][ball.x / 34] == 14)) : true) : true) {
				isInRange(currentBatsman, ball.x, ball.y, 32);
				isInningsOver = true;
				// Whether the ball bounced before leaving decides which of the two flags is set
				// before state 19.
				if (ball.bounced) {
					WorldCupCanvas.vibrate(200);
					WorldCupCanvas.playSound(1);
					isFour = true;
				} else {
					WorldCupCanvas.vibrate(200);
					WorldCupCanvas.playSound(1);
					isSix = true;
				}
				achievementTimer = 0;
				nextState = 19;
			} else if (!chasingFlag) {
				if (ball.bounced) {
					// Set only when the fielder is exactly 5 off the stop point on both axes; it
					// is not cleared here, so after that the fielder chases the ball itself.
					if (Math.abs(ball.stopX - currentBatsman.x) == 5 && Math.abs(ball.stopY - currentBatsman.y) == 5)
						closeCatchFlag = true;
					if (closeCatchFlag) {
						currentBatsman.moveTowards(ball.x, ball.y);
						isInRange(currentBatsman, ball.x, ball.y, 0);
					} else {
						currentBatsman.moveTowards(ball.stopX, ball.stopY);
						isInRange(currentBatsman, ball.stopX, ball.stopY, 0);
					}
				} else {
					currentBatsman.moveTowards(ball.pitchX, ball.pitchY);
					isInRange(currentBatsman, ball.pitchX, ball.pitchY, 0);
				}
			}
		} else {
			currentBatsman.moveTowards(ball.x, ball.y);
		}
		int destX = Positions.wicketX[1];
		int destY = Positions.wicketY[1];
		if (cameraTarget.x + cameraTarget.stepX < destX)
			cameraTarget.x += cameraTarget.stepX;
		else if (cameraTarget.x - cameraTarget.stepX > destX)
			cameraTarget.x -= cameraTarget.stepX;
		else
			cameraTarget.x = destX;
		if (cameraTarget.y + cameraTarget.stepY < destY)
			cameraTarget.y += cameraTarget.stepY;
		else if (cameraTarget.y - cameraTarget.stepY > destY)
			cameraTarget.y -= cameraTarget.stepY;
		else
			cameraTarget.y = destY;
		int k6 = Math.abs(cameraTarget.x - destX);
		int l6 = Math.abs(cameraTarget.y - destY);
		// The longer axis moves at full speed, and the other in proportion plus one so it never
		// stalls; for a gap of 100 by 40 at speed 8 the steps are 8 and 4. Equal gaps, including
		// zero, leave the steps unchanged and avoid dividing by zero.
		if (k6 > l6) {
			cameraTarget.stepX = cameraTarget.speed;
			cameraTarget.stepY = l6 * cameraTarget.speed / k6;
			cameraTarget.stepY++;
		} else if (k6 < l6) {
			cameraTarget.stepX = k6 * cameraTarget.speed / l6;
			cameraTarget.stepY = cameraTarget.speed;
			cameraTarget.stepX++;
		}
		boolean flag3 = (cameraTarget.x == destX) && (cameraTarget.y == destY);
		if (flag3)
			directionMask(cameraTarget.x, cameraTarget.y, 703, 356);
	}

	private void paintOverlay(Graphics graphics) {
		if (stage == -1)
			return;
		GameUtil.clearScreen(graphics);
		paintPitch(graphics);
		if (isFirstInnings && ballFrames > 0)
			drawSwingMeter(graphics);
	}

	private void setCameraPosition(int camX, int camY) {
		// Horizontal position is clamped to 0 to 73, so the 240-wide view stays inside 313; for
		// example 90 becomes 73.
		if (camX >= 0 && (camX + 240) <= 313)
			cameraX = camX;
		else if (camX < 0)
			cameraX = 0;
		else if ((camX + 240) > 313)
			cameraX = 73;
		if (camY >= 0 && (camY + 320) <= 163)
			cameraY = camY;
		else if (camY < 0)
			cameraY = 0;
		else if ((camY + 320) > 163)
			cameraY = -157;
	}

	private void updateCatchPhase() {
		// Entering with stage -1 marks this phase as ready, so paintCatchPhase starts drawing.
		if (stage == -1)
			stage++;
		if (WorldCupCanvas.isPressed(64)) {
			previousState = nextState;
			stage = -1;
			nextState = 18;
			return;
		}
		if (!isFadeOut) {
			// The throw goes to whichever is nearer the ball: the point (703, 356) or wicket 1.
			// The isFadeOut latch makes this choice only once.
			isPauseRequested = chebyshevDistance(ball.x, ball.y, 703, 356) < chebyshevDistance(ball.x, ball.y, Positions.wicketX[1], Positions.wicketY[1]);
			if (isPauseRequested)
				isInRange(currentBatsman, 703, 356, 16);
			else
				isInRange(currentBatsman, Positions.wicketX[1], Positions.wicketY[1], 16);
			isFadeOut = true;
		}
		if (isRunning) {
			if (isFirstInnings && !isTurningBack && WorldCupCanvas.isPressed(16384)) {
				isTurningBack = true;
				if (ballRuns % 2 == 0) {
				}
			} else if (isFirstInnings && WorldCupCanvas.isPressed(131072)) {
				isTurningBack = false;
				if (ballRuns % 2 != 0) {
				}
			}
		} else if (isFirstInnings && WorldCupCanvas.isPressed(131072) || (!isFirstInnings && isHelpShown))
			isRunning = true;
		if (frameCounter % 2 != 0)
			return;
		if (isRunning) {
			if (ballRuns % 2 == 0) {
				if (isTurningBack) {
					runnersArrived = runnerSprites[0].moveTo(Positions.homeX[0], Positions.homeY[0]);
					runnersArrived = runnerSprites[1].moveTo(Positions.homeX[1], Positions.homeY[1]) && runnersArrived;
				} else {
					runnersArrived = runnerSprites[0].moveTo(Positions.awayX[1], Positions.awayY[1]);
					runnersArrived = runnerSprites[1].moveTo(Positions.awayX[0], Positions.awayY[0]) && runnersArrived;
				}
				if (runnersArrived && !isTurningBack) {
				}
			} else if (isTurningBack) {
				runnersArrived = runnerSprites[0].moveTo(Positions.awayX[1], Positions.awayY[1]);
				runnersArrived = runnerSprites[1].moveTo(Positions.awayX[0], Positions.awayY[0]) && runnersArrived;
			} else {
				runnersArrived = runnerSprites[0].moveTo(Positions.homeX[0], Positions.homeY[0]);
				runnersArrived = runnerSprites[1].moveTo(Positions.homeX[1], Positions.homeY[1]) && runnersArrived;
			}
			if (runnersArrived) {
				if (!isTurningBack)
					ballRuns++;
				isRunning = false;
				isTurningBack = false;
				runnersArrived = false;
			}
		}
		if (isFadeOut) {
			// While isFadeOut holds, the throw is reissued from the ball's current position on
			// every even frame.
			for (int i5 = 0; i5 < batsmen.length; i5++)
				if (batsmen[i5] == currentBatsman) {
					isFadeIn = true;
					chasingFlag = false;
					catchTimerFlag = true;
					int ai1[] = {
							0, 30, 4, 24
					};
					if (isPauseRequested)
						ball.throwTo(703, 356, -ai1[1]);
					else
						ball.throwTo(Positions.wicketX[1], Positions.wicketY[1], -ai1[1]);
				}

		}
		if (isFadeIn)
			ball.update();
		setCameraPosition(ball.x / 5 - 120, ball.y / 5 - 160);
		// The (703, 356) throw is measured against ballMarker and the wicket throw against
		// cameraTarget.
		boolean flag1 = isPauseRequested ? ballSpeedLimit >= chebyshevDistance(ball.x, ball.y, ballMarker.x, ballMarker.y) : ballSpeedLimit >= chebyshevDistance(ball.x, ball.y, cameraTarget.x, cameraTarget.y);
		if (flag1) {
			catchTimerFlag = false;
			// If the runners are still mid-run when the throw arrives, a runner is out; the
			// parity of ballRuns and isTurningBack decide which one is reported.
			if (isRunning) {
				isRunOut = true;
				WorldCupCanvas.vibrate(200);
				if (ballRuns % 2 == 0 && !isTurningBack)
					System.out.println("NON STRIKER OUT");
				else
					System.out.println("STRIKER OUT");
			}
			stage = -1;
			ballSpeed = nextState;
			nextState = 16;
		}
	}

	private void paintCatchPhase(Graphics graphics) {
		if (stage == -1)
			return;
		GameUtil.clearScreen(graphics);
		paintPitch(graphics);
	}

	private void updateDismissalInfo(Player2 batsman, Player2 bowler) {
		// The strings are only rebuilt after a ball, catch or one of the two boundary-type flags;
		// otherwise they keep earlier values.
		if (isCaught || isRunOut || isLbw || isBowled) {
			batsmanName = batsman.name.trim();
			String s1 = "";
			// Codes 4 and 5 both read Caught; any code outside 0 to 5 leaves the text empty.
			if (batsman.dismissal == 5)
				s1 = "Caught";
			else if (batsman.dismissal == 4)
				s1 = "Caught";
			else if (batsman.dismissal == 1)
				s1 = "Bowled";
			else if (batsman.dismissal == 2)
				s1 = "LBW";
			else if (batsman.dismissal == 3)
				s1 = "Run Out";
			else if (batsman.dismissal == 0)
				s1 = s1 + "not out";
			dismissalText = s1;
			bowlerName = bowler.name.trim();
			short balls = batsman.ballsFaced;
			short runs = batsman.runs;
			battingRuns = "" + runs;
			ballsFaced = "" + balls;
			// Zero balls would divide by zero. Otherwise the rate is integer-truncated: 37 runs
			// off 24 balls gives 3700 / 24 = 154.
			if (balls == 0)
				strikeRateText = "S/R 0";
			else
				strikeRateText = "S/R " + (runs * 100 / balls);
			if (!isFirstInnings) {
				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				achievementCounts[2] = (short) (achievementCounts[2] + 1);
			}
		}
	}

	private void unloadResultScreen() {
		// A dead ball or a busy engine keeps resources loaded and marks the next ball as first;
		// only otherwise are they freed, with batsmanPose also dropped in mode 6.
		if (isDeadBall) {
			isFirstBall = true;
		} else if (matchEngine.isInningsFinished()) {
			isFirstBall = true;
		} else {
			if (matchEngine.getBallsInOver() == 6)
				batsmanPose = null;
			resetForNextBall();
		}
		System.out.println("unLoadStateResultScreen bLoadingStep:" + stage);
		isGameStarted = false;
	}

    /*
     * Drives the screens that follow each delivery in a cricket match: the ball-flight animation, the
     * per-ball result card, the over summary and the match summary. updateDelivery moves the ball for
     * up to eight frames and then hands over, either to continueMatch or by setting nextState to 16.
     * updateState then does the one-off scoring for the ball: it tells MatchEngine what happened,
     * works out any dismissal, updates milestone records and picks which result screen to show. After
     * that it moves between the result screens on key presses. The paint methods only read the flags
     * and strings that these update steps leave behind, so each update must run before the matching
     * paint.
     */

    /**
     * Runs once per frame on the result screens. The stage == -1 block scores the ball once, and
     * the key handling below then moves on to the next screen or the next ball.
     */
    private void updateState()
    {
        // The first call only sets up the innings and resets the flags; no ball is scored.
        if (isFirstBall)
        {
            updateInnings();
            resetForNextBall();
            if (!inningsComplete)
            {
                nextState = 0;
            }
            stage = -1;
            isFirstBall = false;
            isDeadBall = false;
            if (isGameStarted)
            { this.matchEngine.updateOverSummary(); }
            return;
        }
        else
        {
            if (stage == -1)
            {
                hasFifty = false;
                hasCentury = false;
                hasExtra = false;
                hasFiveWickets = false;
                hasSix = false;
                hasCatch = false;
                // Side labels for the match summary; paintBallResult uses isHomeTeam to put them
                // in batting order.
                userTeamName = GameUtil.getString(60+animTick);
                cpuTeamName = GameUtil.getString(60+ballCounter);
                // A dead ball skips all scoring and goes straight to the match summary.
                if(isDeadBall)
                {
                    currentBatsmanState = 3;
                }
                else
                {
                    // isWide or isNoBall charges one extra to batsmanPose instead of counting
                    // a legal ball.
                    if (isWide || isNoBall)
                    {
                        this.matchEngine.addExtras(batsmanPose, 1);
                    }
                    else
                    {
                        this.matchEngine.addBall(bowlerPose, batsmanPose);
                    }
                    // These outcomes cancel the boundary and in-air dismissals, so the wicket
                    // branches below cannot fire for them.
                    if (isNoBall || freeHit)
                    {
                        isLbw = false;
                        isBowled = false;
                        MatchEngine.applyNoBall(bowlerPose);
                    }
                    // Boundary flags override the run count: isSix scores 6 and
                    // isFour scores 4. Runs are only credited when the batter was not also out
                    // through isCaught.
                    if (isSix)
                    {
                        ballRuns = 6;
                    }
                    else if (isFour)
                    {
                        ballRuns = 4;
                    }
                    if (ballRuns > 0 && !isCaught)
                    {
                        matchEngine.addRuns(bowlerPose, batsmanPose, ballRuns);
                    }
                    // In the first innings bowlerPose is the batter on strike and fieldSetting the
                    // one off strike. Only the first milestone found sets a flag, so a fifty for
                    // the striker hides anything the other batter reached on the same ball.
                    if (isFirstInnings)
                    {
                        if ( bowlerPose != null && bowlerPose.hasReachedFifty())
                        {
                            System.out.println("strikcer 50");
                            hasFifty = true;
                        }
                        else if ( bowlerPose != null && bowlerPose.hasReachedHundred())
                        {
                            System.out.println("strikcer 100");
                            hasCentury = true;
                        }
                        else if ( fieldSetting != null && fieldSetting.hasReachedFifty())
                        {
                            System.out.println("non strikcer 50");
                            hasFifty = true;
                        }
                        else if ( fieldSetting != null && fieldSetting.hasReachedHundred())
                        {
                            System.out.println("non strikcer 100");
                            hasCentury = true;
                        }
                    }
                    else
                    {
                        // Tested before recordWicket adds this ball's wicket, so 4 means this ball
                        // may give a fifth. The check after finishBall confirms it.
                        if ((batsmanPose.wicketsTaken)== 4)
                        {
                            hasFiveWickets = true;
                        }
                    }
                    if (isFirstInnings)
                    {
                        if ( bowlerPose == null )
                        {
                            hasFifty = false;
                            hasCentury = false;
                        }
                        else
                        {
                                // Fastest-milestone records: a stored 0 counts as no record. For
                                // example, if slot 3 holds 40 and the striker reached fifty in 35
                                // balls, 35 replaces it and hasExtra is set.
                                if (hasFifty)
                                {
                                    int a = (Integer.parseInt(achievementCounts[3] + ""));
                                    if (a==0 || a > bowlerPose.ballsFaced)
                                    {
                                        hasExtra = true;
                                        achievementCounts[3] = bowlerPose.ballsFaced;
                                    }
                                }
                                else if (hasCentury)
                                {
                                    int a = (Integer.parseInt(achievementCounts[4] + ""));
                                     if (a==0 || a > bowlerPose.ballsFaced)
                                    {
                                        hasExtra = true;
                                        achievementCounts[4] = bowlerPose.ballsFaced;
                                    }
                                }
                            // Integer.parseInt of the short plus "" just widens the stored short
                            // to an int. This keeps the highest individual score.
                            int a = (Integer.parseInt(achievementCounts[10] + ""));
                            if (a < bowlerPose.runs)
                            {
                                achievementCounts[10] = bowlerPose.runs;
                            }
                        }
                    }
                    // Each wicket branch records the dismissal in MatchEngine (the byte is the
                    // dismissal kind), clears the dismissed Player2's active flag, passes it to
                    // dismissBatsman and nulls its field. With odd runs the batters crossed, so
                    // swapBatsmen runs first and the player who started on strike, now in
                    // fieldSetting, is the one removed.
                    if (isCaught)
                    {
                        matchEngine.recordWicket(bowlerPose, batsmanPose, (byte)4);
                        String str = (new StringBuffer()).append(bowlerPose.name.trim()).append(" caught").toString();
                        if (ballRuns % 2 != 0)
                        {
                            swapBatsmen();
                            updateDismissalInfo(fieldSetting, batsmanPose);
                            fieldSetting.active = false;
                            fieldSetting = null;
                        }
                        else
                        {
                            bowlerPose.active = false;
                            updateDismissalInfo(bowlerPose, batsmanPose);
                            bowlerPose = null;
                        }
                    }
                    else if (isRunOut)
                    {
                        // Which batter goes depends on the run parity and isPauseRequested. With
                        // even runs the ends are swapped before removal; with odd runs they are
                        // not. For example, even runs with isPauseRequested removes the player who
                        // was off strike.
                        if (ballRuns % 2 == 0)
                        {
                            if (isPauseRequested)
                            {
                                matchEngine.recordWicket(fieldSetting, batsmanPose, (byte)3);
                                swapBatsmen();
                                bowlerPose.active = false;
                                updateDismissalInfo(bowlerPose, batsmanPose);
                                bowlerPose = null;
                            }
                            else
                            {
                                matchEngine.recordWicket(bowlerPose, batsmanPose, (byte)3);
                                swapBatsmen();
                                fieldSetting.active = false;
                                updateDismissalInfo(fieldSetting, batsmanPose);
                                fieldSetting = null;
                            }
                        }
                        else if (isPauseRequested)
                        {
                            matchEngine.recordWicket(bowlerPose, batsmanPose, (byte)3);
                            bowlerPose.active = false;
                            updateDismissalInfo(bowlerPose, batsmanPose);
                            bowlerPose = null;
                        }
                        else
                        {
                            matchEngine.recordWicket(fieldSetting, batsmanPose, (byte)3);
                            fieldSetting.active = false;
                            updateDismissalInfo(fieldSetting, batsmanPose);
                            fieldSetting = null;
                        }
                    }
                    else if (isLbw)
                    {
                        matchEngine.recordWicket(bowlerPose, batsmanPose, (byte)2);
                        bowlerPose.active = false;
                        updateDismissalInfo(bowlerPose, batsmanPose);
                        bowlerPose = null;
                    }
                    else if (isBowled)
                    {
                        matchEngine.recordWicket(bowlerPose, batsmanPose, (byte)1);
                        bowlerPose.active = false;
                        updateDismissalInfo(bowlerPose, batsmanPose);
                        bowlerPose = null;
                    }
                    // Cleared here and set again below only when the over summary is due.
                    isGameStarted = false;
                    // Batters cross on an odd number of runs when nobody was out. For example, 3
                    // runs swaps the ends, 2 runs does not. The wicket branches above handle their
                    // own swaps.
                    if (!isCaught && !isLbw && !isBowled && !isRunOut && ballRuns % 2 != 0 && ballRuns > 0)
                    {
                        swapBatsmen();
                    }
                    matchEngine.finishBall();
                    if (!isFirstInnings)
                    {
                        // Confirms that the fifth wicket really fell on this ball, then counts the
                        // haul.
                        if (hasFiveWickets && batsmanPose.wicketsTaken != 5)
                        {
                            hasFiveWickets = false;
                        }
                        if (hasFiveWickets)
                        {
                            achievementCounts[5]++;
                        }
                        // Best bowling: more wickets wins, and on equal wickets fewer runs
                        // conceded wins.
                        int z = Integer.parseInt(achievementCounts[11]+ "");
                        int b =Integer.parseInt(achievementCounts[12] +"");
                        if ( batsmanPose.wicketsTaken > z ||
                        batsmanPose.wicketsTaken== z && b > batsmanPose.runsConceded)
                        {
                            achievementCounts[11] = batsmanPose.wicketsTaken;
                            achievementCounts[12] = batsmanPose.runsConceded;
                        }
                    }
                    // "W" marks a wicket ball in the over log
                    if (!isCaught && !isRunOut && !isLbw && !isBowled)
                    {
                            // An extra adds one run to the logged value, so 2 runs off such a ball
                            // logs "3", and -1 logs "1".
                            if ((isWide || isNoBall))
                            {
                                ballLog.addElement(ballRuns > -1 ? ballRuns+1+""   : "1");
                            }
                            else
                            ballLog.addElement(ballRuns > -1 ? ballRuns+""   : "0");
                    }
                    else
                    {
                        ballLog.addElement("W");
                    }
                    // Picks the first result screen: the wicket card, the runs card, the over
                    // summary when six balls are done, the match summary when the innings is over,
                    // or otherwise straight on to the next ball.
                    if (ballInAir || isCaught || isRunOut || isLbw || isBowled)
                    {
                        currentBatsmanState = 0;
                    }
                    else
                    if (((!isInningsOver)) && ballRuns > -1)
                    {
                        currentBatsmanState = 1;
                    }
                    else if(matchEngine.getBallsInOver() == 6)
                    {
                        isGameStarted = true;
                        currentBatsmanState = 2;
                    }
                    else
                    if (matchEngine.isInningsFinished())
                    {
                        currentBatsmanState = 3;
                    }
                    else
                    {
                        unloadResultScreen();
                    }
                }
                // Decides the result once the chasing innings ends. getResult 1 means the user's
                // side won. On 0, a tie, a knockout is settled by comparing the two
                // sides' dropIntervals entries and shown as a super-over win; otherwise the match
                // is a draw.
                if (MatchEngine.getCurrentInnings()>0 && matchEngine.isInningsFinished())
                {
                    ballOut = false;
                    ballHeld = false;
                    isSuperOver = false;
                    if (matchEngine.getResult() == 1)
                    {
                         ballOut = true;
                    }
                    else if (matchEngine.getResult() == 0)
                    {
                        if (isKnockout)
                        {
                            isSuperOver = true;
                            ballHeld = false;
                            if( UiLayout.dropIntervals[animTick] > UiLayout.dropIntervals [ballCounter])
                            {
                                ballOut = true;
                            }
                            else
                            {
                                ballOut = false;
                            }
                        }
                        else
                        {
                            ballHeld = true;
                        }
                    }
                    else
                    {
                        ballOut = false;
                    }
                }
                // Leaves stage at 0, so the scoring block above cannot run again for this ball.
                stage++;
            }
            // Key 64 saves the current screen id and switches to 18, unless the match summary is
            // showing. restoreState later returns to the saved id.
            if ((currentBatsmanState != 3) && WorldCupCanvas.isPressed(64))
            {
                previousState = nextState;
                stage = -1;
                nextState = 18;


                return;
            }
            else if (WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(0x40000))
            {
                // On a later screen, continue: an over summary leads to the match summary or the
                // next ball, a finished over leads to its summary, and a finished innings leads to
                // the match summary.
                if(currentBatsmanState > 0)
                {
                    if (isGameStarted)
                    {
                        if (matchEngine.isInningsFinished())
                        {
                            isGameStarted = false;
                            currentBatsmanState = 3;
                        }
                        else
                        {
                            unloadResultScreen();
                        }
                    }
                    else if(matchEngine.getBallsInOver() == 6 && currentBatsmanState < 2)
                    {
                        currentBatsmanState = 2;
                        isGameStarted = true;
                    }
                    else if( matchEngine.isInningsFinished() && currentBatsmanState < 3)
                    {
                        isGameStarted = false;
                        currentBatsmanState = 3;
                    }
                    else
                    {
                        unloadResultScreen();
                    }
                }
                else if (((!isRunOut) && (!isCaught) && (!isLbw)) && (!isBowled) && (!isInningsOver) &&currentBatsmanState < 1 && ballRuns > -1)
                {

                    currentBatsmanState = 1;
                }
                else if (((isCaught || isRunOut || isLbw) || isBowled) || (matchEngine.getBallsInOver() == 6))
                {
                    isGameStarted = true;

                    currentBatsmanState = 2;
                }
                else if (matchEngine.isInningsFinished())
                {
                    isGameStarted = false;
                    currentBatsmanState = 3;
                }
                else
                {
                    unloadResultScreen();
                }
            }
            // Refreshes the over summary every frame while it is showing.
            if (!isFirstBall)
            if (isGameStarted)
            {this.matchEngine.updateOverSummary();}
        }
    }

    /**
     * Draws whichever screen updateState chose. Nothing is drawn before the scoring pass has run.
     */
    private void paintBallResult(Graphics g)
    {
        if (stage == -1)
        {
            return;
        }
        GameUtil.clearScreen(g);
        if (isGameStarted)
        {
            drawScoreboard(g);
            this.matchEngine.paintOverSummary(g);
        }
        else if (currentBatsmanState == 0)
        {
            paintStage(g, ballSpeed);
            // Wicket card: batter, score, how out and balls faced. The "b bowler" line is left out
            // when the dismissal was a run out (isRunOut).
            if ((isCaught) || (isRunOut) || (isLbw) || (
                isBowled))
            {
                GameUtil.drawPatch(g, achievementSprites.getFrameRect(7), background);
                achievementSprites.drawFrame(g, 7, 0, 0);
                GameUtil.drawPatch(g, UiLayout.frameRectJ, background);
                GameUtil.drawPatch(g, UiLayout.frameRectK, background);
                WorldCupCanvas.whiteFont.selectPage(1);
                WorldCupCanvas.whiteFont.drawText(g,batsmanName, 35, 170, 20);
                WorldCupCanvas.whiteFont.drawText(g,battingRuns, 205, 170, 24);
                WorldCupCanvas.smallFont.selectPage(0);
                WorldCupCanvas.smallFont.drawText(g,dismissalText, 35, 185, 20);
                if (!isRunOut)
                {
                    WorldCupCanvas.smallFont.drawText(g, (new StringBuffer()).append("b ").append(bowlerName).toString(), 205, 185, 24);
                }
                WorldCupCanvas.smallFont.drawText(g,(new StringBuffer()).append("Balls Faced: ").append(ballsFaced).toString(), 35, 200, 20);
                WorldCupCanvas.smallFont.drawText(g,strikeRateText, 205, 200, 24);
            }
            else
            {
                GameUtil.drawPatch(g, achievementSprites.getFrameRect(8), background);
                achievementSprites.drawFrame(g, 8, 0, 0);
            }
        }
        else if (currentBatsmanState == 1)
        {
            paintStage(g, ballSpeed);
            // Runs card: 0 uses frame 10, and 1 to 3 use frames 0 to 2. Boundaries (4 or 6) draw
            // no extra frame here.
            if (this.ballRuns == 0)
            {
                GameUtil.drawPatch(g, achievementSprites.getFrameRect(10), background);
                achievementSprites.drawFrame(g, 10, 0, 0);
            }
            else if (this.ballRuns == 1)
            {
                GameUtil.drawPatch(g, achievementSprites.getFrameRect(0), background);
                achievementSprites.drawFrame(g, 0, 0, 0);
            }
            else if (this.ballRuns == 2)
            {
                GameUtil.drawPatch(g, achievementSprites.getFrameRect(1), background);
                achievementSprites.drawFrame(g, 1, 0, 0);
            }
            else if (this.ballRuns == 3)
            {
                GameUtil.drawPatch(g, achievementSprites.getFrameRect(2), background);
                achievementSprites.drawFrame(g, 2, 0, 0);
            }
        }
        else if (currentBatsmanState == 3)
        {
            GameUtil.clearScreen(g);
            GameUtil.drawPatch(g, Innings.assets.getFrameRect(17), background);
            Innings.assets.drawFrame(g,17, 0, 0);

            WorldCupCanvas.whiteFont.selectPage(0);
            WorldCupCanvas.whiteFont.drawText(g,"Match Summary", 10, 86, 6);

            Innings.assets.drawFrame(g, 1, 0, 115);

            Innings.assets.drawFrame(g, 1, 0, 115+40);
            // isHomeTeam decides which label sits on the first-innings row at y 115 and which on
            // the second at y 155.
            if(isHomeTeam)
                WorldCupCanvas.whiteFont.drawText(g,userTeamName, 20, 115, 20);
            else
                WorldCupCanvas.whiteFont.drawText(g,cpuTeamName, 20, 115, 20);

            if(!isHomeTeam)
                WorldCupCanvas.whiteFont.drawText(g,userTeamName, 20, 115+40, 20);
            else
                WorldCupCanvas.whiteFont.drawText(g,cpuTeamName, 20, 115+40, 20);


            WorldCupCanvas.smallFont.drawText(g,matchEngine.getRuns(0) +"/"+ matchEngine.getWickets(0), 120, 115, 17);
            // Overs are balls/6 "." balls%6, so 47 balls shows "7.5 Overs".
            WorldCupCanvas.smallFont.drawText(g,"in " + (matchEngine.getBalls(0)/6) +"."+ matchEngine.getBalls(0)%6 +" Overs", 180, 115, 17);
            if (MatchEngine.getCurrentInnings()!=0)
            {
                WorldCupCanvas.whiteFont.selectPage(1);
                WorldCupCanvas.smallFont.drawText(g,matchEngine.getRuns(1) +"/"+ matchEngine.getWickets(1), 120, 115+40, 17);
                WorldCupCanvas.smallFont.drawText(g,"in " + (matchEngine.getBalls(1)/6) +"."+ matchEngine.getBalls(1)%6 +" Overs", 180, 115+40, 17);
                // Result line. A runs win is the first-innings total minus the second, for example
                // 180 - 150 gives "WON BY 30 RUNS". A wickets win is 10 minus the chasing side's
                // wickets, for example 4 down gives 6 wickets.
                if ( isKnockout && isSuperOver )
                {
                    if (ballOut)
                    {
                        WorldCupCanvas.whiteFont.drawText(g,userTeamName + " WON IN SUPER OVERS ", 120, 115+75, 3);
                    }
                    else
                    {
                        WorldCupCanvas.whiteFont.drawText(g,cpuTeamName + " WON IN SUPER OVERS ", 120, 115+75, 3);
                    }
                }
                else if (ballHeld)
                {
                    WorldCupCanvas.whiteFont.drawText(g, "MATCH DRAW", 120, 115+75, 3);
                }
                else if(ballOut)
                {
                    if(isHomeTeam)
                    WorldCupCanvas.whiteFont.drawText(g,userTeamName + " WON BY " + (matchEngine.getRuns(0) - matchEngine.getRuns(1)) + " RUNS", 120, 115+75, 3);
                    else
                    WorldCupCanvas.whiteFont.drawText(g,userTeamName + " WON BY " + (10-matchEngine.getWickets(1)) + " WICKETS", 120, 115+75, 3);
                }
                else
                {
                    if(isHomeTeam)
                    WorldCupCanvas.whiteFont.drawText(g,cpuTeamName + " WON BY " + (10 -matchEngine.getWickets(1)) + " WICKETS", 120, 115+75, 3);
                    else
                    WorldCupCanvas.whiteFont.drawText(g,cpuTeamName + " WON BY " + (matchEngine.getRuns(0) - matchEngine.getRuns(1)) + " RUNS", 120, 115+75, 3);
                }
            }
            else
            {
               WorldCupCanvas.smallFont.drawText(g,"Yet to bat", 180, 115+40, 17);
            }
            if (isFirstBall)
            {
                WorldCupCanvas.smallFont.drawText(g, "Loading...", 120, 320-17, 3);
            }
            else if (frameCounter%5<3)
            {
                WorldCupCanvas.smallFont.drawText(g, statusText, 120, 320-17, 3);
            }
        }
        WorldCupCanvas.smallFont.selectPage(0);
        // Clears a box centred on x 120 behind the prompt, 5 px wider on each side. For example, a
        // text width of 60 gives x 85 and width 70. Anchor 33 is the Graphics BOTTOM|HCENTER pair.
        if (currentBatsmanState < 3 && frameCounter%5<3)
        {
            GameUtil.drawPatch(g, new int[] {
                120 - (WorldCupCanvas.smallFont.getTextWidth(statusText) >> 1)-5, 320 - WorldCupCanvas.smallFont.getLineHeight() - 2, WorldCupCanvas.smallFont.getTextWidth(statusText)+10, WorldCupCanvas.smallFont.getLineHeight()+2
            }, background);

            WorldCupCanvas.smallFont.drawText(g, statusText, 123, 319, 33);
        }
    }

    /**
     * Swaps the two batters' ends and their references. Both bowlerPose and fieldSetting must be
     * non-null when this is called.
     */
    private void swapBatsmen()
    {
        bowlerPose.swapEnds();
        fieldSetting.swapEnds();
        Player2 tmp = bowlerPose;
        bowlerPose = fieldSetting;
        fieldSetting = tmp;
    }

    /**
     * Animates the ball after the shot, up to 8 frames. It then finishes the delivery, or, when a
     * dismissal is showing, waits for the umpire signal to end.
     */
    private void updateDelivery() {
        if (stage == -1) {
            ballVelX = 0;
            ballVelY = 1333;
            // Makes the height drop to zero in about three frames. For example, ballVelZ 900 gives
            // accel -300.
            accel = (0-ballVelZ)/3;

            ballFrames = 0;

            // On contact with the fielder, the fielder's target is set to the path point at the
            // current position, and ballInAir is set so the result goes to the first screen.
            if (field.hasContact()) {
                PitchRenderer pitch = field;
                int targetX = pitch.path.xAt(pitch.position, pitch.path.segmentAt(pitch.position));
                int targetY = pitch.path.yAt(pitch.position, pitch.path.segmentAt(pitch.position));
                pitch.targetX = targetX;
                pitch.targetY = targetY;
                field.setState(4);
                ballInAir = true;
            }
            // An in-air dismissal slides the ball 1 px per frame sideways along the ground.
            if (isBowled) {
                ballVelZ = 0;
                ballVelX = 100;
                ballVelY = 0;
                accel = 0;

            }
            if ((isNoBall || freeHit)) {
                isCaught = false;
                isLbw = false;
                isBowled = false;
            } 
            // Dismissal: pick commentary by innings, play the left- or right-handed dismissal
            // animation chosen by bowlerPose, and start umpire signal 3.
            if (isLbw || isBowled) {
                if (isFirstInnings)
                    commentary = "Concentrate on your shot selection and timing.";
                else
                    commentary = "Well bowled";

                if (!bowlerPose.rightHanded){
                    ballPosition.setAnimation(60);
                }else{
                    ballPosition.setAnimation(61);
                }

                crowd.setSignal(3);
                ballAnimation.startAnimation();
            }
            stage++;
        }
        if (ballFrames < 8) {
            ballPosX += ballVelX;
            ballPosY += ballVelY;
            ballVelZ += accel;
            // Halving the forward speed each frame sums to about 2650 hundredths, so the ball
            // travels roughly 26 px in total: 1333, 666, 333 and so on.
            ballVelY >>= 1;
            if (ballVelZ < 0) {
                ballVelZ = 0;
                accel = 0;
            }
            ballFrames++;
        }
        drawX = ballPosX / 100;
        // Raises the drawn ball above its shadow by two-thirds of the height. For example,
        // ballVelZ 900 lifts it 6 px.
        drawY = ballPosY / 100 - ((2 * ballVelZ) / 100) / 3;
        field.update();
        ballPosition.update();
        if (batsmanPose.isUser){
            crowd2.isFrameVisible(0);
        }else{
            crowd2.isFrameVisible(1);
        }
        
        // True once signal 3 has finished playing; the phone vibrates for 200 ms at that point.
        boolean endInnings = crowd.signal == 3 && (!crowd.updateSignal());
        if (endInnings) {
            WorldCupCanvas.vibrate(200);
        }

        // Without a dismissal the delivery ends after 8 frames; with one it ends only when the
        // signal finishes. The current nextState is kept in ballSpeed so the result screen can
        // repaint this state behind its cards.
        if ((endInnings || (!isBowled && !isLbw && ballFrames >= 8))) {
            stage = -1;
            ballRuns = -1;
            ballSpeed = nextState;
            if (hasPendingIntro) {
                resetForNextBall();
            } else {
                nextState = 16;
            }
            stage = -1;
        }
    }

    /**
     * Draw order gives depth: an in-air ball is drawn before the players so it sits behind them,
     * and any other ball is drawn after them. The shadow stays at the ground position.
     */
    private void paintDelivery(Graphics g) {
        drawScoreboard(g);
        if (!hasPendingIntro) {
            field.draw(g);
            crowd.draw(g);
        }
        if (isBowled) {
            g.drawImage(ballShadow, ( ballPosX / 100), ( ballPosY / 100), 3);
            g.drawImage(ballImage, drawX, drawY, 3);
        }
        ballPosition.draw(g);
        drawBatsmanImage(g);
        if (isLbw || isBowled) {
            ballAnimation.drawAnimation(g);
        } else {
            ballAnimation.draw(g);
        }
        if (!isBowled) {
            g.drawImage(ballShadow, ( ballPosX / 100), ( ballPosY / 100), 3);

            g.drawImage(ballImage, drawX, drawY, 3);
        }
        if (isWide) {
            drawLeftHud(g);
        } else if (isNoBall) {
            drawRightHud(g);
        }
        drawOverlay(g);
        if (hasPendingIntro) {
            paintCommentary(g);
        }
    }

     /**
      * Shown only on frames where frameCounter2 is a multiple of 4. The strip from y 200 to 280 is
      * cleared first and the text is wrapped to 225 px.
      */
     private void paintCommentary(Graphics g) {
        if ((commentary != null) && ((frameCounter2 % 4) == 0)) {
            GameUtil.drawPatch(g, new int[] { 0, 200, 240,  80 }, background);
            WorldCupCanvas.smallFont.selectPage(0);
            WorldCupCanvas.smallFont.drawWrappedText(g, commentary, 120, 240, 3, 225);

            WorldCupCanvas.smallFont.drawText(g, statusText, 120, 320, 33);
        }
    }

     /**
      * Returns to the screen id saved when key 64 switched to 18.
      */
     private void restoreState()
     {
        nextState = previousState;
     }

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
                        batsmanPose.rightArm = true;

                        switch (currentBowlerState) {
                            case 0:
                                batsmanPose.isFast = true;
                                batsmanPose.offBreak = false;
                                batsmanPose.legBreak = false;
                                break;
                            case 1:
                                batsmanPose.offBreak = true;
                                batsmanPose.isFast = false;
                                batsmanPose.legBreak = false;
                                break;
                            case 2:
                                batsmanPose.legBreak = true;
                                batsmanPose.isFast = false;
                                batsmanPose.offBreak = false;
                                break;
                        }

                        placeBatsmen();

                        // Aim range depends on the chosen bowler type
                        if (batsmanPose.rightArm) {
                            if (batsmanPose.offBreak) {
                                aimStep = 4;
                                aimMinOffset = -2;
                                aimMaxOffset = 5;
                            } else if (batsmanPose.legBreak) {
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
                            if (batsmanPose.offBreak) {
                                System.out.println("robin4");
                                aimStep = 3;
                                aimMinOffset = -5;
                                aimMaxOffset = 2;
                            } else if (batsmanPose.legBreak) {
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
                            ballAnimation.setSide(1);
                        } else {
                            ballAnimation.setSide(0);
                        }

                        if (batsmanPose.rightArm) {
                            ballAnimation.setArm(0);
                        } else {
                            ballAnimation.setArm(1);
                        }

                        // The bowler animation is rewound to frame 0 and reset so the new style
                        // takes effect from the start of a run-up.
                        ballAnimation.resetFlip(0);
                        ballAnimation.updateFrame();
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
                            bowlerPose.rightHanded = false;
                            ballPosition.setSide((byte) 1);
                            placeBatsmen();
                        } else {
                            bowlerPose.rightHanded = true;
                            ballPosition.setSide((byte) 0);
                            placeBatsmen();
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
                    placeBatsmen();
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
                    ballAnimation.toggleFlip();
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
                    paintStage(graphics, previousState);
                    GameUtil.drawPatch(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);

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
                    paintStage(graphics, previousState);
                    GameUtil.drawPatch(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);
                    drawMenuList(graphics, bowlerTypes, currentBowlerState, menuSprites);
                    WorldCupCanvas.drawSoftKeys(graphics, "Select", "Back");
                    return;

                case 2:
                    // HAND TYPE SELECTION
                    paintStage(graphics, previousState);
                    GameUtil.drawPatch(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);
                    drawMenuList(graphics, batsmanHands, currentBowlerState, menuSprites);
                    WorldCupCanvas.drawSoftKeys(graphics, "Select", "Back");
                    return;

                case 3:
                    // BACK TO MAIN MENU CONFIRMATION
                    paintStage(graphics, previousState);
                    GameUtil.drawPatch(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);
                    // An 80-pixel band from y 120 is centred on y 160, where the question text is
                    // drawn.
                    GameUtil.drawPatch(graphics, new int[]{0, 120, 240, 80}, background);

                    WorldCupCanvas.smallFont.selectPage(0);
                    WorldCupCanvas.whiteFont.drawWrappedText(graphics, "Your progress will be lost.Are you sure?", 120, 160, 3, 225);
                    WorldCupCanvas.drawSoftKeys(graphics, "Select", "Back");
                    return;

                case 4:
                    // EXIT CONFIRMATION
                    paintStage(graphics, previousState);
                    GameUtil.drawPatch(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);
                    GameUtil.drawPatch(graphics, new int[]{0, 120, 240, 80}, background);

                    WorldCupCanvas.smallFont.selectPage(0);
                    WorldCupCanvas.smallFont.drawWrappedText(graphics, "Are you sure You want to Exit ?", 120, 160, 3, 225);
                    WorldCupCanvas.drawSoftKeys(graphics, "Select", "Back");
                    return;

                default:
                    return;
            }
        }

        if (isLeftHanded) {
            paintStage(graphics, previousState);
            GameUtil.drawPatch(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);
            matchEngine.paintScorecard(graphics);
            WorldCupCanvas.drawSoftKeys(graphics, "", "Back");
            return;
        }

        if (exitRequested) {
            paintStage(graphics, previousState);
            GameUtil.drawPatch(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);

            if (exitConfirmed) {
                // The editable picker centres both the ground centre sprite and the
                // field-placement area on the bounds of sprite frame 58.
                int[] rect = spriteSheet.getFrameRect(58);
                GameUtil.drawPatch(graphics, rect, background);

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
        paintStage(graphics, previousState);
        GameUtil.drawPatch(graphics, new int[]{0, 0, 240, 320}, backgroundImage2);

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
        for (int i = 0; i < FieldTables.settings[fieldConfigIndex / 4][fieldConfigIndex % 4].length; i++) {
            int fielderId = FieldTables.settings[fieldConfigIndex / 4][fieldConfigIndex % 4][i] - 1;
            int translatedX = 0;
            int translatedY = 0;

            // Table positions are on a 0..200 scale
            int tableX = FieldTables.fielderX[fielderId] * fieldWidth / 200;
            int tableY = FieldTables.fielderY[fielderId] * fieldHeight / 200;

            // Mirror X for a left-handed batsman
            if (bowlerPose != null && !bowlerPose.rightHanded) {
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
        String[] records = SaveStore.read(SaveStore.storeName);

        for (int i = 0; i < achievementCounts.length; i++) {
            if (i == 6 && ballOut) {
                records[BaseConstants.STATS_START + i] = "" + (achievementCounts[i] + 1);
            } else if (i == 7 && !ballOut && !ballHeld) {
                records[BaseConstants.STATS_START + i] = "" + (achievementCounts[i] + 1);
            } else {
                records[BaseConstants.STATS_START + i] = "" + achievementCounts[i];
            }
        }

        SaveStore.write(SaveStore.storeName, records);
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
        field.draw(graphics);
        ballPosition.draw(graphics);
        ballAnimation.draw(graphics);
        crowd.draw(graphics);

        drawBatsmanImage(graphics);
        drawBallTrail(graphics);

        // Draw match result bar
        GameUtil.drawPatch(graphics, new int[]{0, 150, 240, 20}, background);

        WorldCupCanvas.whiteFont.selectPage(1);

        // A tie replaces resultText with "Match Tie". Otherwise the resultText set before this
        // screen is drawn.
        if (ballHeld) {
            resultText = "Match Tie";
            WorldCupCanvas.whiteFont.drawText(graphics, resultText, 120, 160, 3);
        }

        if (!ballHeld) {
            WorldCupCanvas.whiteFont.drawText(graphics, resultText, 120, 160, 3);
        }

        // Blinking bottom instruction text
        if (frameCounter % 5 < 3) {
            // The backing panel is the text width plus 5 pixels on each side and one line tall,
            // sitting on the bottom edge at y 320.
            GameUtil.drawPatch(graphics, new int[]{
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
     * isSix and badge frame 3 when isFour. Each badge sits over backgroundImage
     * centred on the midpoint of that frame's bounds.
     */
    private void paintBadges(Graphics graphics) {
        if (stage == -1) {
            return;
        }

        paintPitch(graphics);

        if (achievementTimer < 25) {
            int[] rect;
            int midX;
            int midY;

            if (isSix) {
                rect = achievementSprites.getFrameRect(4);
                midX = rect[0] + (rect[2] >> 1);
                midY = rect[1] + (rect[3] >> 1);

                graphics.drawImage(backgroundImage, midX, midY, 3);
                achievementSprites.drawFrame(graphics, 4, 0, 0);
            }

            if (isFour) {
                rect = achievementSprites.getFrameRect(3);
                midX = rect[0] + (rect[2] >> 1);
                midY = rect[1] + (rect[3] >> 1);

                graphics.drawImage(backgroundImage, midX, midY, 3);
                achievementSprites.drawFrame(graphics, 3, 0, 0);
            }
        }
    }

    /**
     * Returns true when ball.x or ball.y leaves the inclusive box 0..1564 by 0..816. For example,
     * ball.x 1565 gives true.
     */
    private boolean isOutsideView() {
        if ((ball.x >= 0 && ball.x <= 1564) && (ball.y >= 0 && ball.y <= 816)) {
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

        field.draw(graphics);
        ballPosition.draw(graphics);
        ballAnimation.draw(graphics);
        crowd.draw(graphics);

        drawBatsmanImage(graphics);
        drawBallTrail(graphics);

        WorldCupCanvas.whiteFont.selectPage(1);

        if (hasCentury) {
            GameUtil.drawPatch(graphics, achievementSprites.getFrameRect(16), background);
        } else if (hasFifty) {
            GameUtil.drawPatch(graphics, achievementSprites.getFrameRect(15), background);
        } else if (hasFiveWickets) {
            GameUtil.drawPatch(graphics, achievementSprites.getFrameRect(15), background);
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
        GameUtil.drawPatch(graphics, new int[]{60, 200, 120, 60}, background);
        graphics.drawImage(achievementImage, 120, 230, 3);

        Object unused = null;
        String pressText = "Press 5 To Continue";

        // The prompt blinks in 3 of every 5 frameCounter values on a panel padded 5 pixels on each
        // side at the bottom edge.
        if (frameCounter % 5 < 3) {
            GameUtil.drawPatch(graphics, new int[]{
                    120 - WorldCupCanvas.smallFont.getTextWidth(pressText) / 2 - 5,
                    320 - WorldCupCanvas.smallFont.getLineHeight(),
                    WorldCupCanvas.smallFont.getTextWidth(pressText) + 10,
                    WorldCupCanvas.smallFont.getLineHeight()
            }, background);

            WorldCupCanvas.smallFont.drawText(graphics, pressText, 120, 320, 33);
        }
    }

    /**
     * Draws the ball where the last update left it: the shadow on the ground position and the
     * ball raised by its height, both centred (anchor 3).
     */
    private void drawBallTrail(Graphics graphics) {
        graphics.drawImage(ballShadow, ballPosX / 100, ballPosY / 100, 3);
        graphics.drawImage(ballImage, drawX, drawY, 3);
    }
}
