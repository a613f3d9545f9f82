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
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MatchScreen {
	private MatchState ball;
	private Fielder ballPosition;
	private Bowler ballAnimation;
	private PitchRenderer field;
	private Umpire crowd;
	private boolean hasPendingIntro = false;
	public static int currentMode = 1;
	/**
	 * -1 means the current phase has not run its one-time setup; each phase resets it to -1 when
	 * it hands over to the next state.
	 */
	private byte stage = -1;
	static boolean isInningsOver, ballHeld;
	private SpriteSheet spriteSheet;
	private SpriteSheet batsmanSprite;
	private Player2 batsmanPose, bowlerPose;
	public static int ballCounter;
	private boolean isFirstInnings = true;
	public int nextState = -1;
	private int previousState = -1;
	private byte frameCounter;
	/**
	 * Ball position and velocity fields are fixed point scaled by 100, so ballPosY = maxPower *
	 * 100 = 20000 stands for 200.
	 */
	private int ballPosX = 0, ballPosY = 0, ballVelZ = 0, ballVelX, ballVelY,
			accel, aimY, accuracyMeter, ballsPerOver = 75, maxPower = 200,
			minPower = 100, shotDirectionsA[] = GameData.heightPair,
			bowlingOffset, deliverySpeed, ballDistance, byeCount,
			runRateA[] = { 28, 21 }, fastSpeedRange[] = { 34, 26 },
			activeSpeedRange[] = { 70, 150 }, speedRangeB[] = { 120, 150 },
			speedRangeC[] = { 110, 140 }, seamRange[] = { 90, 120 },
			speedRangeE[] = { 70, 110 },
			rangeSpan = activeSpeedRange[0] - activeSpeedRange[1],
			rangeBase = 0, fastFactor = 15, slowFactor = 8, batOffset,
			aimMinOffset = -5, aimMaxOffset = 5, lengthValue,
			selectedShot = 0, selectedDirection = -1, selectedForce = 10,
			framesTillCrease = 0,
			batsmanBox[] = GameData.defaultBatsmanBox, ballLaunchAngle = 45,
			batsmanXScaled;
	private boolean exitConfirmed, exitRequested, edgeCaught = false;
	/**
	 * spinOffsets is indexed by currentMode and added to a cell's percentage; with the default
	 * mode 1 it adds 0.
	 */
	private int spinOffsets[] = { 10, 0, -10 },
			fieldShiftA[] = { 0, 5, 15, 5, 0, 5, 5, 0, 0, 15, 5, 0, 10, 5,
					5, 0 },
			fieldShiftB[] = { 5, 10, 15, 0, 5, 10, 5, 0, 5, 15, 5, 0, 5,
					10, 5, 0 },
			fieldShiftC[] = { 0, 10, 15, 5, 0, 10, 5, 0, 0, 10, 10, 5, 0,
					10, 5, 0 },
			defensiveMode = 1, attackingMode = 2,
			currentShotMode = defensiveMode;
	/**
	 * fieldRules is indexed [cell 0..15][length column 0..2] and gives candidate shot directions;
	 * fieldLayoutB is indexed [stance][direction], and element 1 is the shot's timing.
	 */
	private int[][][] fieldRules, fieldLayoutB;
	private int ballFrames, ballSpawnZ = -500;
	private boolean adjusted = false;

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
			spriteSheet.updateFrame(0);
		spriteSheet.updateFrame(1);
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
				bowlingOffset = spriteSheet.getFrameData(0,
						spriteSheet.getFrameIndex(0)) - 43;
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
			else if (batsmanPose.isFastMedium)
				activeSpeedRange = speedRangeC;
			else if (batsmanPose.isMediumPace)
				activeSpeedRange = seamRange;
			else
				activeSpeedRange = speedRangeE;
			rangeSpan = activeSpeedRange[1] - activeSpeedRange[0];
			// For a fast bowler {120, 150}: setting 5 gives rangeBase 120 + 30 * 5 / 10 = 135.
			rangeBase = activeSpeedRange[0] + rangeSpan * bowlingOffset / 10;
			// Only the maximum setting carries a 20 percent chance of setting edgeCaught.
			if (bowlingOffset >= 10) {
				int chance = GameUtils.random(100);
				if (chance < 20)
					edgeCaught = true;
			}
			ballAnimation.startRunUp();
			ballsPerOver = ballAnimation.getReleaseX();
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
				int branch = GameUtils.random(span * (span + 1) / 2);
				int rollCount = 0;
				for (int total = 0; total < branch; total += rollCount)
					rollCount++;

				if (aimY < 120)
					lengthValue = aimMinOffset + span - rollCount + 1;
				else
					lengthValue = aimMinOffset + rollCount - 1;
				// lengthValue is overwritten here, so the value passed on as batOffset is a random
				// offset of at most span from aimMinOffset.
				lengthValue = GameUtils.random(span) + aimMinOffset;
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
			field.drawScene(graphics);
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
			field.drawScene(graphics);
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
			spriteSheet.drawImage(graphics, 57, aimY, accuracyMeter);
			return;
		}
		if (frameCounter % 5 < 3)
			spriteSheet.drawImage(graphics, 57, aimY, accuracyMeter);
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
					if (ballPosition.stance == 0)
						ballPosition.setAnimation(62);
					else
						ballPosition.setAnimation(63);
					if (aimY < ballPosition.x)
						ballPosition.facingRight = false;
					else
						ballPosition.facingRight = true;
					// For isLeftHanded the box starts 6/8 of its width left of the batsman;
					// otherwise 2/8.
					if (bowlerPose.isLeftHanded)
						batsmanBox[0] = ballX - batsmanBox[2] * 6 / 8;
					else
						batsmanBox[0] = ballX - (batsmanBox[2] << 1) / 8;
				} else if (bowlerPose.isLeftHanded)
					batsmanBox[0] = ballPosition.x - batsmanBox[2] * 6 / 8;
				else
					batsmanBox[0] = ballPosition.x - (batsmanBox[2] << 1) / 8;
				batsmanBox[1] = ballPosition.y - 15;
				int[] shift;
				if (batsmanPose.isAggressive)
					shift = fieldShiftB;
				else if (batsmanPose.isDefensive)
					shift = fieldShiftC;
				else
					shift = fieldShiftA;
				// applyFieldShift is only applied when bowlerPose is not left-handed.
				if (!bowlerPose.isLeftHanded)
					applyFieldShift(shift);
				// find the 4x4 cell of the batsman box the ball is aimed at
				search: for (int row = 0; row < 4; row++)
					for (int col = 0; col < 4; col++) {
						int cellX = batsmanBox[0] + col * (batsmanBox[2] >> 2);
						int cellY = batsmanBox[1] + row * (batsmanBox[3] >> 2);
						int cellW = batsmanBox[2] >> 2;
						int cellH = batsmanBox[3] >> 2;
						if (!GameUtils.isInside(aimY, accuracyMeter, cellX,
								cellY, cellW, cellH))
							continue;
						// Cells are numbered row * 4 + col; that number indexes both the shift
						// table and fieldRules.
						int cell = (row << 2) + col;
						selectedShot = shift[cell];
						selectedShot += spinOffsets[currentMode];
						if (selectedShot < 0)
							selectedShot = 0;
						// The length column follows the sign of batOffset: negative 0, zero 1,
						// positive 2.
						int bowlingTypeOffset = 1;
						if (batOffset > 0)
							bowlingTypeOffset = 2;
						if (batOffset < 0)
							bowlingTypeOffset = 0;
						int[] shots = fieldRules[cell][bowlingTypeOffset];
						int selectB = GameUtils.random(100);
						// The cell's percentage is the chance of picking one of the other two
						// columns at random, e.g. fieldShiftA cell 2 gives 15 percent.
						if (selectB < selectedShot) {
							Vector list = new Vector();
							for (int i = 0; i < 3; i++)
								if (i != bowlingTypeOffset)
									list.addElement(new Integer(i));
							int playerAttackB = GameUtils.random(list.size());
							int bat = ((Integer) list.elementAt(playerAttackB))
									.intValue();
							shots = fieldRules[cell][bat];
						}
						int[] bowlingBig = { 25, 60, 15 };
						GameUtils.random(100);
						// Draws again until the direction suits the bowler type: no 19 or 12 for
						// pace and no 20 for a spinner, and on the retry no -1.
						do {
							selectedDirection = shots[GameUtils
									.random(shots.length)];
						} while ((batsmanPose.isFast
								|| batsmanPose.isFastMedium
								|| batsmanPose.isMediumPace)
								&& (selectedDirection == 19 || selectedDirection == 12)
								|| batsmanPose.isSpinner()
								&& selectedDirection == 20
								|| !firstAttempt && selectedDirection == -1);
						break search;
					}
				// A shot is accepted when a direction is set, or on the retry; otherwise the loop
				// moves the batsman and runs once more.
				if (selectedDirection != -1 || !firstAttempt) {
					if (selectedDirection == -1 && !firstAttempt)
						selectedDirection = 1;
					if (selectedDirection == -1)
						selectedDirection = 1;
					if (selectedDirection == 19
							&& (batsmanPose.isFast
									|| batsmanPose.isFastMedium || batsmanPose.isMediumPace))
						selectedDirection = 20;
					selectedForce = fieldLayoutB[ballPosition.stance][selectedDirection][1];
					System.out.println("iBatsmanAIShotSelection:::"
							+ selectedDirection + "iBatsmanAITiming"
							+ selectedForce);
					int playerTimingB = bowlerPose.skill;
					int playerForceB = GameUtils.random(5);
					// The higher bowlerPose.skill, the less often the timing moves one step either
					// way.
					if (playerForceB >= playerTimingB) {
						int adjust = GameUtils.random(2);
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
				spriteSheet.drawImage(graphics, 57, aimY, accuracyMeter);
		} else if (!isFirstInnings)
			spriteSheet.drawFrame(graphics, 5, aimY, accuracyMeter);
		if (!hasPendingIntro) {
			// This phase draws the field with drawBackground instead of drawScene.
			field.drawBackground(graphics);
			crowd.draw(graphics);
		}
		ballPosition.draw(graphics);
		drawBatsmanImage(graphics);
		ballAnimation.draw(graphics);
		drawBallMarker(graphics);
		drawOverlay(graphics);
	}
}
