/*
 * Runs the fielding part of a delivery. launchBall turns a shot-table entry into ball direction
 * and speed, and selectNearestFielder picks the fielder who chases it. updateFrame then advances
 * ball, fielders, runners and camera until the ball is stopped, caught or leaves the field, and
 * updateCatchPhase throws it back to one end. Progress is signalled through nextState codes (14,
 * 15, 16, 18, 19) and stage, where -1 makes every paint method draw nothing. Runner and chase
 * flags are shared by both update methods, and most per-frame work runs only on even frameCounter
 * values.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen {
	private MatchState ball;

	private ImageLoader ballPosition;

	private Bowler ballAnimation;

	private PitchRenderer field;

	public static int currentMode = 0x1;

	private Umpire crowd;

	private String statusText;

	private byte stage = -1;

	static boolean isInningsOver;

	static boolean ballOut;

	static boolean ballHeld;

	private MatchEngine matchEngine;

	private SpriteSheet crowd2;

	private SpriteSheet batsmanSprite;

	private Image batsmanImage;

	private Player2 batsmanPose;

	/**
	 * Fielders that can chase the ball; selectNearestFielder needs at least one entry, because it
	 * dereferences the one it picks.
	 */
	private Batsman batsmen[];

	/**
	 * The fielder currently chasing or throwing; launchBall clears it and selectNearestFielder
	 * sets it again.
	 */
	private Batsman currentBatsman;

	/**
	 * Point that updateFrame steps toward wicket 1; in the catch phase a throw counts as arriving
	 * when the ball gets within ballSpeedLimit of it.
	 */
	private Tracker cameraTarget;

	/**
	 * Dropped at the ball's position after launch, and used as the throw target when the ball goes
	 * to (703, 356).
	 */
	private Delivery ballMarker;

	private Runner runnerSprites[];

	public static int ballCounter;

	/**
	 * Tile grid indexed [y / 34][x / 34]; tiles 0 and 14 count as off the field.
	 */
	public static int collisionMap[][];

	private short achievementCounts[];

	private boolean isFirstInnings = true;

	/**
	 * Code handed to the caller for the next phase; saved into previousState before a pause and
	 * into ballSpeed before switching to 16.
	 */
	public int nextState = -1;

	private int previousState = -1;

	/**
	 * Per-frame logic in both update methods runs only when this is even; it is not advanced in
	 * this class.
	 */
	private byte frameCounter;

	/**
	 * The shown code only ever stores the nextState value left behind when a catch or throw
	 * switches to 16.
	 */
	private int ballSpeed;

	private int ballVelZ = 0;

	private int attackingMode = 2;

	private int currentShotMode = defensiveMode;

	private int ballIndex = 0;

	private boolean isFreeHit = false;

	private int resolveTimer = 0;

	private boolean edgeCaught = false;

	private boolean isBoundary = false;

	private boolean isBallInAir = false;

	private boolean freeHit = false;

	/**
	 * Indexed [selectedIndex][ballIndex], giving a list of shot direction codes from which
	 * launchBall picks one at random.
	 */
	private int fieldLayoutC[][][];

	/**
	 * Indexed [selectedIndex][ballIndex], giving base speed at [0] and lift at [1].
	 */
	private int fieldLayoutD[][][];

	private int cameraX;

	private int cameraY;

	private int ballFrames;

	private boolean isWaitingForInput;

	private boolean isNewOver;

	private boolean isBallBowled;

	/**
	 * Reach radius: a fielder within twice this value takes the ball, and a throw within once this
	 * value has arrived.
	 */
	private int ballSpeedLimit;

	/**
	 * Its parity decides which end each runner heads for; it grows by one each time both runners
	 * finish a forward run.
	 */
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

	private boolean isGameStarted;

	private String batsmanName;

	private String dismissalText;

	private String bowlerName;

	private String battingRuns;

	private String strikeRateText;

	private String ballsFaced;

	private boolean isFirstBall;

	private boolean isDeadBall;

	private byte achievementTimer;

	private void launchBall() {
		// The ball always starts from home position 0, and the camera is centred on it at one
		// fifth scale.
		ball.x = Positions.homeX[0];
		ball.y = Positions.homeY[0];
		ball.z = ballVelZ / 250;
		setCameraPosition(ball.x / 5 - 120, ball.y / 5 - 160);
		ballFrames = 10;
		int shotIndex = Utils.random(fieldLayoutC[ballPosition.selectedIndex][ballIndex].length);
		int speed = fieldLayoutD[ballPosition.selectedIndex][ballIndex][0];
		int lift = fieldLayoutD[ballPosition.selectedIndex][ballIndex][1];
		// Speeds of 4 or less are never reduced, while lift always loses a random amount of up to
		// half.
		int reduction = Utils.random(speed >> 1);
		if (speed > 4)
			speed -= reduction;
		lift -= Utils.random(lift >> 1);
		if (isFreeHit) {
			speed = Utils.random(5);
			lift = Utils.random(10) + 5;
		} else if (resolveTimer == 0) {
			if (currentShotMode == attackingMode) {
				speed += Utils.random(3);
				lift += Utils.random(5);
			} else if (currentShotMode == 0) {
				speed += Utils.random(2);
			} else {
				speed += Utils.random(5);
			}
		}
		// sign of the resolve timer shifts the shot direction by one step
		int shift = resolveTimer;
		if (shift != 0)
			shift /= Math.abs(shift);
		int direction = fieldLayoutC[ballPosition.selectedIndex][ballIndex][shotIndex] + shift;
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
		moveMarker(ballMarker, ball.x, ball.y, 0);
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
			moveFielder(batsmen[i5], ball.x, ball.y, 32);
			if (nearest > distance) {
				nearest = distance;
				currentBatsman = batsmen[i5];
			}
		}
		currentBatsman.setTarget(targetX, targetY);
		moveFielder(currentBatsman, targetX, targetY, 0);
	}

	private void paintField(Graphics graphics) {
		if (stage == -1)
			return;
		paintStatusBar(graphics);
		// The status bar is drawn in screen space first, then the world is shifted by the camera
		// and restored afterwards.
		graphics.translate(-cameraX, -cameraY);
		Game.smallFont.selectPage(1);
		ball.paint(graphics);
		for (int i5 = 0; i5 < batsmen.length; i5++)
			batsmen[i5].paint(graphics);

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
		if (Game.isPressed(64)) {
			previousState = nextState;
			stage = -1;
			nextState = 18;
			return;
		}
		if (isTargetReached) {
			if (isFirstInnings && !isSuperOverPhase && Game.isPressed(16384)) {
				isSuperOverPhase = true;
				if (ballsBowled % 2 == 0) {
				}
			} else if (isFirstInnings && Game.isPressed(131072)) {
				isSuperOverPhase = false;
				if (ballsBowled % 2 != 0) {
				}
			}
		} else if (isFirstInnings && Game.isPressed(131072) || (!isFirstInnings && isHelpShown))
			isTargetReached = true;
		if (ballFrames > 0)
			ballFrames--;
		if (frameCounter % 2 != 0)
			return;
		if (isTargetReached) {
			if (ballsBowled % 2 == 0) {
				if (isSuperOverPhase) {
					// Each runner's moveTo is called before the && test, so both runners step
					// every frame; arrival is only true when both are in place.
					isInningsOver2 = runnerSprites[0].moveTo(Positions.homeX[0], Positions.homeY[0]);
					isInningsOver2 = runnerSprites[1].moveTo(Positions.homeX[1], Positions.homeY[1]) && isInningsOver2;
				} else {
					isInningsOver2 = runnerSprites[0].moveTo(Positions.awayX[1], Positions.awayY[1]);
					isInningsOver2 = runnerSprites[1].moveTo(Positions.awayX[0], Positions.awayY[0]) && isInningsOver2;
				}
				if (isInningsOver2 && !isSuperOverPhase) {
				}
			} else if (isSuperOverPhase) {
				isInningsOver2 = runnerSprites[0].moveTo(Positions.awayX[1], Positions.awayY[1]);
				isInningsOver2 = runnerSprites[1].moveTo(Positions.awayX[0], Positions.awayY[0]) && isInningsOver2;
			} else {
				isInningsOver2 = runnerSprites[0].moveTo(Positions.homeX[0], Positions.homeY[0]);
				isInningsOver2 = runnerSprites[1].moveTo(Positions.homeX[1], Positions.homeY[1]) && isInningsOver2;
			}
			// A completed forward run counts a ball, but a turn back during isSuperOverPhase does
			// not.
			if (isInningsOver2) {
				if (!isSuperOverPhase)
					ballsBowled++;
				isTargetReached = false;
				isSuperOverPhase = false;
				isInningsOver2 = false;
			}
		}
		boolean flag1 = ball.bounced;
		if (!chasingFlag)
			ball.update();
		for (int i5 = 0; i5 < batsmen.length; i5++) {
			if (chasingFlag && batsmen[i5] == currentBatsman) {
				// A fielder reaching a ball that has not bounced and is at least 5 high is a catch
				// (state 16); any other reach goes to the throw phase (state 15).
				if (!ball.bounced && ball.z >= 5 && !edgeCaught && !freeHit) {
					Game.vibrate(200);
					isHelpShown = false;
					isTargetReached = false;
					isBallBowled = true;
					stage = -1;
					ballSpeed = nextState;
					nextState = 16;
					return;
				}
				stage = -1;
				moveMarker(ballMarker, ball.x, ball.y, 0);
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
					if (!moveFielder(currentBatsman, ball.x, ball.y, 24))
						moveFielder(currentBatsman, ballMarker.x, ballMarker.y, 24);
					catchTimerFlag = false;
				} else {
					if (!moveFielder(currentBatsman, ball.x, ball.y, 8))
						moveFielder(currentBatsman, ballMarker.x, ballMarker.y, 8);
				}
				chasingFlag = true;
			} else {
				chasingFlag = false;
			}
			// outside the tile map, or on an empty/boundary tile, the ball has left the field
			if (ball.x >= 0 && ball.x <= 1564 ? ((ball.y >= 0) && (ball.y <= 816) ? ((collisionMap[ball.y / 34][ball.x / 34] == 0) || (collisionMap[ball.y / 34][ball.x / 34] == 14)) : true) : true) {
				moveFielder(currentBatsman, ball.x, ball.y, 32);
				isInningsOver = true;
				// Whether the ball bounced before leaving decides which of the two flags is set
				// before state 19.
				if (ball.bounced) {
					Game.vibrate(200);
					Game.playSound(1);
					isNewOver = true;
				} else {
					Game.vibrate(200);
					Game.playSound(1);
					isWaitingForInput = true;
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
						moveFielder(currentBatsman, ball.x, ball.y, 0);
					} else {
						currentBatsman.moveTowards(ball.stopX, ball.stopY);
						moveFielder(currentBatsman, ball.stopX, ball.stopY, 0);
					}
				} else {
					currentBatsman.moveTowards(ball.pitchX, ball.pitchY);
					moveFielder(currentBatsman, ball.pitchX, ball.pitchY, 0);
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
			angleBetween(cameraTarget.x, cameraTarget.y, 703, 356);
	}

	private void paintOverlay(Graphics graphics) {
		if (stage == -1)
			return;
		Utils.paintBackdrop(graphics);
		paintStatusBar(graphics);
		if (isFirstInnings && ballFrames > 0)
			paintHint(graphics);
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
		if (Game.isPressed(64)) {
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
				moveFielder(currentBatsman, 703, 356, 16);
			else
				moveFielder(currentBatsman, Positions.wicketX[1], Positions.wicketY[1], 16);
			isFadeOut = true;
		}
		if (isTargetReached) {
			if (isFirstInnings && !isSuperOverPhase && Game.isPressed(16384)) {
				isSuperOverPhase = true;
				if (ballsBowled % 2 == 0) {
				}
			} else if (isFirstInnings && Game.isPressed(131072)) {
				isSuperOverPhase = false;
				if (ballsBowled % 2 != 0) {
				}
			}
		} else if (isFirstInnings && Game.isPressed(131072) || (!isFirstInnings && isHelpShown))
			isTargetReached = true;
		if (frameCounter % 2 != 0)
			return;
		if (isTargetReached) {
			if (ballsBowled % 2 == 0) {
				if (isSuperOverPhase) {
					isInningsOver2 = runnerSprites[0].moveTo(Positions.homeX[0], Positions.homeY[0]);
					isInningsOver2 = runnerSprites[1].moveTo(Positions.homeX[1], Positions.homeY[1]) && isInningsOver2;
				} else {
					isInningsOver2 = runnerSprites[0].moveTo(Positions.awayX[1], Positions.awayY[1]);
					isInningsOver2 = runnerSprites[1].moveTo(Positions.awayX[0], Positions.awayY[0]) && isInningsOver2;
				}
				if (isInningsOver2 && !isSuperOverPhase) {
				}
			} else if (isSuperOverPhase) {
				isInningsOver2 = runnerSprites[0].moveTo(Positions.awayX[1], Positions.awayY[1]);
				isInningsOver2 = runnerSprites[1].moveTo(Positions.awayX[0], Positions.awayY[0]) && isInningsOver2;
			} else {
				isInningsOver2 = runnerSprites[0].moveTo(Positions.homeX[0], Positions.homeY[0]);
				isInningsOver2 = runnerSprites[1].moveTo(Positions.homeX[1], Positions.homeY[1]) && isInningsOver2;
			}
			if (isInningsOver2) {
				if (!isSuperOverPhase)
					ballsBowled++;
				isTargetReached = false;
				isSuperOverPhase = false;
				isInningsOver2 = false;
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
			// If the runners are still mid-run when the throw arrives, a runner is out; ball
			// parity and isSuperOverPhase decide which one is reported.
			if (isTargetReached) {
				isCaught = true;
				Game.vibrate(200);
				if (ballsBowled % 2 == 0 && !isSuperOverPhase)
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
		Utils.paintBackdrop(graphics);
		paintStatusBar(graphics);
	}

	private void updateDismissalInfo(Player2 batsman, Player2 bowler) {
		// The strings are only rebuilt after a ball, catch or one of the two boundary-type flags;
		// otherwise they keep earlier values.
		if (isBallBowled || isCaught || isBoundary || isBallInAir) {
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
			short balls = batsman.balls;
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
		} else if (matchEngine.isBusy()) {
			isFirstBall = true;
		} else {
			if (matchEngine.getMode() == 6)
				batsmanPose = null;
			freeResources();
		}
		System.out.println("unLoadStateResultScreen bLoadingStep:" + stage);
		isGameStarted = false;
	}
}
