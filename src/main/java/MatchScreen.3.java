/*
 * Runs one match screen as a frame-driven state machine: each update() call advances the phase
 * held in nextState, with stage as a per-phase sub-step that is reset to -1 on most transitions.
 * The first call only loads the collision map and two images and builds the MatchEngine, then
 * returns. Later calls step through a tip screen (0), an eleven-frame staged resource load (1),
 * drawing players from the engine (2, 3), aiming and delivery (4 to 8), ball flight (10) and
 * several phases handed to helper methods, with state 18 as an in-game menu. update() returns
 * false only when the result screen is dismissed, or when handleMenuInput() returns false.
 */
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class MatchScreen
{
	private MatchState ball;
	private ImageLoader ballPosition;
	private Bowler ballAnimation;
	private PitchRenderer field;
	private Umpire crowd;
	private boolean offlineMode = false;
	public static int currentMode = 1;
	private String statusText;
	/**
	 * Sub-step within the current nextState: -1 means the phase's entry work has not run yet, and
	 * most transitions in update() put it back to -1.
	 */
	private byte stage = -1;
	/**
	 * Static, so it is shared by every instance: once the first update() call sets it, the
	 * one-time setup block is skipped for all instances.
	 */
	private static boolean initialized;
	static boolean isInningsOver;
	/**
	 * Read by state 17: true selects the winning result text, false the losing one.
	 */
	static boolean ballOut;
	static boolean ballHeld;
	private static boolean isSoundOn;
	private MatchEngine matchEngine;
	private SpriteSheet spriteSheet;
	private SpriteSheet crowd2;
	private SpriteSheet batsmanSprite;
	private Image batsmanImage;
	private Image backgroundImage;
	private Image batsmanUiImage;
	private Player2 batsmanPose;
	private Player2 bowlerPose;
	private Player2 fieldSetting;
	private Player2[] fieldersA;
	private Player2[] fieldersB;
	public static int ballCounter;
	/**
	 * Filled once from a resource by the first update() call, as a 24 by 46 table going by the
	 * loadMap arguments.
	 */
	public static int[][] collisionMap;
	private Image shotIconA;
	private Image shotIconB;
	private int ballX;
	private int pitchTvY;
	private int ballZ;
	private int ballDepth;
	private static Image loadingImage;
	private int aiFieldIndex = 0;
	private short[] achievementCounts;
	private boolean isFirstInnings = true;
	private boolean isFirstLoad = true;
	private boolean isHomeTeam = true;
	/**
	 * Current phase of update(), despite the name; -1 matches no case, so update() then only
	 * counts frames and returns true.
	 */
	public int nextState = -1;
	/**
	 * Holds the phase that was active when the menu state 18 was entered.
	 */
	private int previousState = -1;
	private Image backgroundImage3;
	private Image ballImage;
	private Image ballShadow;
	private Image groundImage;
	/**
	 * Kept in 0..99 by update(), so the byte never reaches its 127 limit; state 19 acts only on
	 * even values.
	 */
	private byte frameCounter;
	private int ballSpeed;
	private SpriteSheet ballSprite2;
	/**
	 * Used by state 0 as a screen phase (1 or 2 set on entry), not as a run total.
	 */
	private int scoreRuns = 0;
	private int oversBowled;
	private String[] bowlTips = {"Setting the field: Bowl to your field to get the best results.",
			"Line and Length: Bowl a good line and length to keep a check on the run-rate.",
			"Get Wickets: Bowling a good line & length will get you more wickets.",
			"Extras: Avoid bowling wides and gifting opponent\'s runs.",
			"Change Sides: Switch bowling side to change the angle of your deliveries."};
	private String currentTip;
	/**
	 * Reset to 0 on entering state 0; phase 1 of that state ends once it reaches fieldersA.length.
	 */
	private int loadIndex = 0;
	private SpriteSheet achievementSprites;
	private Image battingNetImage;
	private Vector ballLog;
	private int ballPosX = 0;
	private int ballPosY = 0;
	private int ballVelZ = 0;
	private int ballVelX;
	private int ballVelY;
	private int accel;
	private int aimY;
	/**
	 * Starts at 110 when loading begins and is clamped to 85..135 while the player aims in state
	 * 5.
	 */
	private int accuracyMeter;
	private int aimVelY;
	private int aimVelX;
	private int pitchX;
	private int pitchY;
	private int randomIndex;
	private int bowlingOffset;
	private int batOffset;
	/**
	 * Lower and upper bounds for batOffset, chosen per bowler in state 3.
	 */
	private int aimMinOffset = -5;
	private int aimMaxOffset = 5;
	/**
	 * Also selects the spriteSheet animation whose start frame sets batOffset in state 7.
	 */
	private int aimStep = 2;
	private boolean adjusted = false;
	private int defensiveMode = 1;
	private int attackingMode = 2;
	/**
	 * Shot mode is 0, defensiveMode (1) or attackingMode (2), switched by three input codes in
	 * states 7 and 8.
	 */
	private int currentShotMode = defensiveMode;
	private int drawX;
	private int drawY;
	/**
	 * Starts at 45; each entry to state 7 subtracts the current bowler's speed.
	 */
	private int ballLaunchAngle = 45;
	private int bounceCount = 0;
	private boolean edgeCaught = false;
	private boolean isDeliveryQueued;
	/**
	 * Built during loading stage 2, each indexed as [0 or 1][0..27].
	 */
	private int[][][] fieldLayoutB;
	private int[][][] fieldLayoutC;
	private int[][][] fieldLayoutD;
	/**
	 * Frame countdown used as a delay by states 5, 7, 8, 10 and 13.
	 */
	private int ballFrames;
	private String commentary;
	private String activeTip;
	/**
	 * Both flags are set together when input code 32 is pressed in the second innings with
	 * offlineMode off.
	 */
	private boolean exitRequested;
	private boolean exitConfirmed;
	private String playerName;
	/**
	 * Counted up by state 19 on even frames; once it passes 15 the screen moves to state 16.
	 */
	private byte achievementTimer;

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
			matchEngine = new MatchEngine(fieldersA, fieldersB, isHomeTeam, UiLayout.stepSizes[MatchSettings.overIndex], offlineMode);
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
					oversBowled = ballSprite2.getFrame(2);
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
						int tipIndex = GameUtil.randomInt(batTips.length);
						currentTip = batTips[tipIndex];
					}
					else
					{
						int tipIndex = GameUtil.randomInt(bowlTips.length);
						currentTip = bowlTips[tipIndex];
					}
					resetPitchFrame(0, 248);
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
						resetBall();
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
					if(offlineMode)
						battingNetImage = ImageLoader.load("/battingnet.png");
					ballPosition = new ImageLoader(130, 93, (byte)0);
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
						achievementCounts = new short[BaseConstants.stringEnd - BaseConstants.stringStart];
						String[] records = SaveData.readAll(SaveData.records);
						for(int i = 0; i < achievementCounts.length; i++)
							achievementCounts[i] = (short)Integer.parseInt(records[BaseConstants.stringStart + i]);
					}
					// The string table must be loaded before readString(3) can return the status
					// text.
					GameUtil.loadStringTable("/STR_ID.bin");
					statusText = GameUtil.readString(3);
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
					pitchTvY = 320 - WorldCupCanvas.whiteFont.getLineHeight() - shotIconB.getHeight();
					ballZ = UiLayout.slotRange[1] - UiLayout.slotRange[0];
					ballDepth = UiLayout.yBoundsB[1] - UiLayout.xBoundsA[0];
				}
				else if(stage == 10)
				{
					// Any exception from updateInnings() or resetBall() is swallowed so loading
					// still finishes; if updateInnings() throws, resetBall() is skipped.
					try
					{
						MatchEngine engine = matchEngine;
						matchEngine = engine;
						updateInnings();
						resetBall();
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
				// Players come from matchEngine.nextFielder() one per frame; a null result leaves
				// the field empty, so the same request is retried on the next frame.
				if(bowlerPose == null)
				{
					bowlerPose = matchEngine.nextFielder();
					if(bowlerPose != null)
					{
						// setupFielders() runs only once, when the first player is obtained.
						setupFielders();
						bowlerPose.setActive(true);
						if(fieldSetting != null)
							nextState = 3;
					}
				}
				else if(fieldSetting == null)
				{
					fieldSetting = matchEngine.nextFielder();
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
					if(bowlerPose.isRightHand())
						ballPosition.setStriker((byte)0);
					else
						ballPosition.setStriker((byte)1);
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
					if(batsmanPose.isFast())
					{
						if(batsmanPose.isLeftArm())
						{
							aimStep = 4;
							aimMinOffset = -2;
							aimMaxOffset = 5;
						}
						else if(batsmanPose.isSpin())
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
					else if(batsmanPose.isLeftArm())
					{
						aimStep = 3;
						aimMinOffset = -5;
						aimMaxOffset = 2;
					}
					else if(batsmanPose.isSpin())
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
					if(batsmanPose.isLarge())
						ballAnimation.setSide(1);
					else
						ballAnimation.setSide(0);
					if(batsmanPose.isFast())
						ballAnimation.setArm(0);
					else
						ballAnimation.setArm(1);
					ballAnimation.resetFlip(0);
					ballAnimation.updateFrame();
					if(batsmanPose.isLarge())
						field.setRange(70);
					else
						field.setRange(50);
					// Strike preparation and the striker message run only while getWickets() is
					// below 1 and getBallsLeft(-1) is positive.
					if(matchEngine.getWickets() < 1 && matchEngine.getBallsLeft(-1) > 0)
					{
						prepareStrike();
						if(bowlerPose.isRightHand())
						{
							System.out.println("Striker set to Right hand.");
							ballPosition.setStriker((byte)0);
						}
						else
						{
							System.out.println("Striker set to Left hand.");
							ballPosition.setStriker((byte)1);
						}
					}
					ballLog.removeAllElements();
					// Random index offset by 8: with a row of length 4 it lands in 8..11.
					if(matchEngine.isOverLimit())
						aiFieldIndex = GameUtil.randomInt(FieldTables.rows[2].length) + 8;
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
						int tipIndex = GameUtil.randomInt(batTips.length);
						activeTip = batTips[tipIndex];
					}
					else
					{
						int tipIndex = GameUtil.randomInt(bowlTips.length);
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
					if(!isFirstInnings && !offlineMode)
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
					initAiming();
				if(WorldCupCanvas.isPressed(64))
				{
					previousState = nextState;
					stage = -1;
					nextState = 18;
					break;
				}
				else if(WorldCupCanvas.isPressed(32) && !isFirstInnings && !offlineMode)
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
							randomIndex = GameUtil.randomInt(10);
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
				else if(WorldCupCanvas.isPressed(32) && !isFirstInnings && !offlineMode)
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
					spriteSheet.setFrame(aimStep);
				spriteSheet.setFrame(1);
				// && binds tighter than ||, so this reads as (second innings and select pressed)
				// or canSwing.
				if(!isFirstInnings && (WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) || canSwing)
				{
					// batOffset comes from the animation's start frame: 23 gives (23 - 17) / 2 =
					// 3, 10 gives -7 / 2 = -3 since Java division truncates toward zero; this
					// value is not clamped.
					int startFrame = spriteSheet.getStart(aimStep, spriteSheet.getLength(aimStep));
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
					updateBallFlight();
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
				field.refresh();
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
				// signal 2 first if edgeCaught is set.
				if(ballAnimation.atEndFrame())
				{
					if(edgeCaught)
						crowd.setSignal(2);
					nextState = 9;
				}
				break;
			}
			case 9:
				updateCatchPhase();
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
				if(field.isActive())
					field.refresh();
				crowd.updateSignal();
				// The countdown is not floored, so it goes negative; offline, a select press after
				// that resets the ball.
				ballFrames--;
				if(ballFrames < 0 && offlineMode && (WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)))
				{
					resetBall();
					stage = -1;
				}
				// Once the drawn point leaves the area checked by GameUtil.isInside, online play
				// moves to state 13; offline first-innings play sets a one-time comment based on
				// bounceCount.
				if(!GameUtil.isInside(drawX, drawY, 10, 10, 220, 300))
				{
					if(!offlineMode)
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
				updateBowling();
				break;
			case 12:
				updateDelivery();
				break;
			case 13:
			{
				// Entry to state 13 runs setupDelivery(), then the countdown runs down to 0.
				if(stage == -1)
					setupDelivery();
				if(ballFrames != 0)
					ballFrames--;
				break;
			}
			case 14:
				updateFrame();
				break;
			case 15:
				updateState();
				break;
			case 16:
				persistAchievements();
				break;
			case 17:
			{
				// Result screen: the text depends on ballOut, stage counts frames, and a select
				// press runs restoreState() and ends the screen by returning false.
				System.out.println("Coming loadStateMatchResult");
				if(ballOut)
				{
					playerName = "You Win";
				}
				else
				{
					playerName = "You Lose";
				}
				stage++;
				if(WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144))
				{
					restoreState();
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
}
