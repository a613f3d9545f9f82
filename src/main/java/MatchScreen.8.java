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
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchScreen {
    private MatchState ball;

    private ImageLoader ballPosition;
    private Bowler ballAnimation;
    private PitchRenderer field;
    private Umpire crowd;
    private boolean hasPendingIntro = false;
    public static int bowlingHistory = 1;

    private String statusText;

    /**
     * -1 means the current screen's one-time setup has not run yet; each update method does that
     * setup and then increments it, so the setup runs once per ball.
     */
    private byte stage = -1;
    static boolean inningsComplete;
    static boolean isInningsOver;
    /**
     * Set only when an innings has finished after the first innings. When true, the labelG side is
     * shown as the winner; ballHeld marks a drawn result, and isSoundOn marks a tie settled as a
     * super over.
     */
    static boolean ballOut;
    static boolean ballHeld;
    private static boolean isUserBatting;
    private static boolean isSoundOn;

    private MatchEngine matchEngine;

    private SpriteSheet crowd2;
    private SpriteSheet batsmanSprite;
    private Image backgroundImage;
    private Image batsmanUiImage;
    private Player2 batsmanPose;
    private Player2 bowlerPose;
    private Player2 fieldSetting;
    private Batsman[] batsmen;
    private Batsman currentBatsman;
    /**
     * animTick and ballCounter index both the string table (from entry 60 on, giving the two side
     * labels) and UiLayout.dropIntervals, which decides a tied match.
     */
    public static int animTick;
    public static int ballCounter;
    public static Image background;
    /**
     * Stored records, as the code uses them: slot 3 is the fewest balls faced for a fifty, slot 4
     * the fewest for a hundred (0 means no record yet), slot 5 counts five-wicket hauls, slot 10
     * is the highest score, and slots 11 and 12 are the best bowling as wickets and then runs
     * conceded.
     */
    private short[] achievementCounts;
    private boolean isFirstInnings = true;
    private boolean isHomeTeam = true;

    /**
     * Screen id read by the owner of this object. 16 is set after a delivery and 18 after key 64;
     * restoreState puts the saved value back.
     */
    public int nextState = -1;
    private int previousState = -1;

    private Image ballImage;
    private Image ballShadow;
    private byte frameCounter;
    private int ballSpeed;
    private SpriteSheet achievementSprites;
    private Vector ballLog;
    /**
     * Ball motion is kept in hundredths of a pixel. ballPosX and ballPosY are the ground position,
     * ballVelZ is the height, and accel is the per-frame change to that height.
     */
    private int ballPosX = 0;
    private int ballPosY = 0;
    private int ballVelZ = 0;
    private int ballVelX;  
    private int ballVelY;
    private int accel;
    private int drawX;
    private int drawY;
    private boolean caughtOut = false;
    private boolean edgeCaught = false;
    private boolean isBoundary = false;
    private boolean ballInAir = false;
    private boolean isBallInAir = false;
    private boolean freeHit = false;
    private int frameCounter2 = 0;
    private int ballFrames;
    private boolean isWaitingForInput;
    private boolean isNewOver;
    private boolean isBallBowled;
    /**
     * Runs made off the ball, forced to 4 or 6 for boundaries. It is -1 right after a delivery
     * finishes, and the ball log and result screen treat -1 as no runs.
     */
    private int ballsBowled;
    private boolean isCaught;
    private boolean isPauseRequested;
    private boolean isGameStarted;
    private String batsmanName;
    private String dismissalText;
    private String bowlerName;
    private String battingRuns;
    private String labelE;
    private String ballsFaced;
    private String labelG;
    private String labelH;
    private boolean hasFifty;
    private boolean hasCentury;
    private boolean hasExtra;
    private boolean hasFiveWickets;
    private boolean hasSix;
    private boolean hasCatch;
    /**
     * Which result screen is showing: 0 is the wicket card (or the catch-contact frame), 1 is the
     * runs card, 2 is the over summary (shown with isGameStarted), and 3 is the match summary.
     */
    private byte currentBatsmanState;
    private boolean isFirstBall;
    private String commentary;
    private boolean isDeadBall;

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
            continueMatch();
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
                labelG = GameUtil.getString(60+animTick);
                labelH = GameUtil.getString(60+ballCounter);
                // A dead ball skips all scoring and goes straight to the match summary.
                if(isDeadBall)
                {
                    currentBatsmanState = 3;
                }
                else
                {
                    // caughtOut or edgeCaught charges one extra to batsmanPose instead of counting
                    // a legal ball.
                    if (caughtOut || edgeCaught)
                    {
                        this.matchEngine.addExtras(batsmanPose, 1);
                    }
                    else
                    {
                        this.matchEngine.addBall(bowlerPose, batsmanPose);
                    }
                    // These outcomes cancel the boundary and in-air dismissals, so the wicket
                    // branches below cannot fire for them.
                    if (edgeCaught || freeHit)
                    {
                        isBoundary = false;
                        isBallInAir = false;
                        MatchEngine.applyNoBall(bowlerPose);
                    }
                    // Boundary flags override the run count: isWaitingForInput scores 6 and
                    // isNewOver scores 4. Runs are only credited when the batter was not also out
                    // through isBallBowled.
                    if (isWaitingForInput)
                    {
                        ballsBowled = 6;
                    }
                    else if (isNewOver)
                    {
                        ballsBowled = 4;
                    }
                    if (ballsBowled > 0 && !isBallBowled)
                    {
                        matchEngine.addRuns(bowlerPose, batsmanPose, ballsBowled);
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
                        if ((batsmanPose.wickets)== 4)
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
                    if (isBallBowled)
                    {
                        matchEngine.recordWicket(bowlerPose, batsmanPose, (byte)4);
                        String str = (new StringBuffer()).append(bowlerPose.name.trim()).append(" caught").toString();
                        if (ballsBowled % 2 != 0)
                        {
                            swapBatsmen();
                            dismissBatsman(fieldSetting, batsmanPose);
                            fieldSetting.active = false;
                            fieldSetting = null;
                        }
                        else
                        {
                            bowlerPose.active = false;
                            dismissBatsman(bowlerPose, batsmanPose);
                            bowlerPose = null;
                        }
                    }
                    else if (isCaught)
                    {
                        // Which batter goes depends on the run parity and isPauseRequested. With
                        // even runs the ends are swapped before removal; with odd runs they are
                        // not. For example, even runs with isPauseRequested removes the player who
                        // was off strike.
                        if (ballsBowled % 2 == 0)
                        {
                            if (isPauseRequested)
                            {
                                matchEngine.recordWicket(fieldSetting, batsmanPose, (byte)3);
                                swapBatsmen();
                                bowlerPose.active = false;
                                dismissBatsman(bowlerPose, batsmanPose);
                                bowlerPose = null;
                            }
                            else
                            {
                                matchEngine.recordWicket(bowlerPose, batsmanPose, (byte)3);
                                swapBatsmen();
                                fieldSetting.active = false;
                                dismissBatsman(fieldSetting, batsmanPose);
                                fieldSetting = null;
                            }
                        }
                        else if (isPauseRequested)
                        {
                            matchEngine.recordWicket(bowlerPose, batsmanPose, (byte)3);
                            bowlerPose.active = false;
                            dismissBatsman(bowlerPose, batsmanPose);
                            bowlerPose = null;
                        }
                        else
                        {
                            matchEngine.recordWicket(fieldSetting, batsmanPose, (byte)3);
                            fieldSetting.active = false;
                            dismissBatsman(fieldSetting, batsmanPose);
                            fieldSetting = null;
                        }
                    }
                    else if (isBoundary)
                    {
                        matchEngine.recordWicket(bowlerPose, batsmanPose, (byte)2);
                        bowlerPose.active = false;
                        dismissBatsman(bowlerPose, batsmanPose);
                        bowlerPose = null;
                    }
                    else if (isBallInAir)
                    {
                        matchEngine.recordWicket(bowlerPose, batsmanPose, (byte)1);
                        bowlerPose.active = false;
                        dismissBatsman(bowlerPose, batsmanPose);
                        bowlerPose = null;
                    }
                    // Cleared here and set again below only when the over summary is due.
                    isGameStarted = false;
                    // Batters cross on an odd number of runs when nobody was out. For example, 3
                    // runs swaps the ends, 2 runs does not. The wicket branches above handle their
                    // own swaps.
                    if (!isBallBowled && !isBoundary && !isBallInAir && !isCaught && ballsBowled % 2 != 0 && ballsBowled > 0)
                    {
                        swapBatsmen();
                    }
                    matchEngine.finishBall();
                    if (!isFirstInnings)
                    {
                        // Confirms that the fifth wicket really fell on this ball, then counts the
                        // haul.
                        if (hasFiveWickets && batsmanPose.wickets != 5)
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
                        if ( batsmanPose.wickets > z ||
                        batsmanPose.wickets== z && b > batsmanPose.runsConceded)
                        {
                            achievementCounts[11] = batsmanPose.wickets;
                            achievementCounts[12] = batsmanPose.runsConceded;
                        }
                    }
                    // "W" marks a wicket ball in the over log
                    if (!isBallBowled && !isCaught && !isBoundary && !isBallInAir)
                    {
                            // An extra adds one run to the logged value, so 2 runs off such a ball
                            // logs "3", and -1 logs "1".
                            if ((caughtOut || edgeCaught))
                            {
                                ballLog.addElement(ballsBowled > -1 ? ballsBowled+1+""   : "1");
                            }
                            else
                            ballLog.addElement(ballsBowled > -1 ? ballsBowled+""   : "0");
                    }
                    else
                    {
                        ballLog.addElement("W");
                    }
                    // Picks the first result screen: the wicket card, the runs card, the over
                    // summary when six balls are done, the match summary when the innings is over,
                    // or otherwise straight on to the next ball.
                    if (ballInAir || isBallBowled || isCaught || isBoundary || isBallInAir)
                    {
                        currentBatsmanState = 0;
                    }
                    else
                    if (((!isInningsOver)) && ballsBowled > -1)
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
                        nextBall();
                    }
                }
                // Decides the result once the chasing innings ends. getResult 1 means the labelG
                // side won. On 0, a tie, the user-batting case is settled by comparing the two
                // sides' dropIntervals entries and shown as a super-over win; otherwise the match
                // is a draw.
                if (MatchEngine.getCurrentInnings()>0 && matchEngine.isInningsFinished())
                {
                    ballOut = false;
                    ballHeld = false;
                    isSoundOn = false;
                    if (matchEngine.getResult() == 1)
                    {
                         ballOut = true;
                    }
                    else if (matchEngine.getResult() == 0)
                    {
                        if (isUserBatting)
                        {
                            isSoundOn = true;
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
                            nextBall();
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
                        nextBall();
                    }
                }
                else if (((!isCaught) && (!isBallBowled) && (!isBoundary)) && (!isBallInAir) && (!isInningsOver) &&currentBatsmanState < 1 && ballsBowled > -1)
                {

                    currentBatsmanState = 1;
                }
                else if (((isBallBowled || isCaught || isBoundary) || isBallInAir) || (matchEngine.getBallsInOver() == 6))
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
                    nextBall();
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
        GameUtil.beginPaint(g);
        if (isGameStarted)
        {
            paintBackground(g);
            this.matchEngine.paintOverSummary(g);
        }
        else if (currentBatsmanState == 0)
        {
            paintState(g, ballSpeed);
            // Wicket card: batter, score, how out and balls faced. The "b bowler" line is left out
            // when the dismissal was isCaught.
            if ((isBallBowled) || (isCaught) || (isBoundary) || (
                isBallInAir))
            {
                GameUtil.fillArea(g, achievementSprites.getFrameBounds(7), background);
                achievementSprites.drawFrame(g, 7, 0, 0);
                GameUtil.fillArea(g, UiLayout.frameRectJ, background);
                GameUtil.fillArea(g, UiLayout.frameRectK, background);
                WorldCupCanvas.whiteFont.selectPage(1);
                WorldCupCanvas.whiteFont.drawText(g,batsmanName, 35, 170, 20);
                WorldCupCanvas.whiteFont.drawText(g,battingRuns, 205, 170, 24);
                WorldCupCanvas.smallFont.selectPage(0);
                WorldCupCanvas.smallFont.drawText(g,dismissalText, 35, 185, 20);
                if (!isCaught)
                {
                    WorldCupCanvas.smallFont.drawText(g, (new StringBuffer()).append("b ").append(bowlerName).toString(), 205, 185, 24);
                }
                WorldCupCanvas.smallFont.drawText(g,(new StringBuffer()).append("Balls Faced: ").append(ballsFaced).toString(), 35, 200, 20);
                WorldCupCanvas.smallFont.drawText(g,labelE, 205, 200, 24);
            }
            else
            {
                GameUtil.fillArea(g, achievementSprites.getFrameBounds(8), background);
                achievementSprites.drawFrame(g, 8, 0, 0);
            }
        }
        else if (currentBatsmanState == 1)
        {
            paintState(g, ballSpeed);
            // Runs card: 0 uses frame 10, and 1 to 3 use frames 0 to 2. Boundaries (4 or 6) draw
            // no extra frame here.
            if (this.ballsBowled == 0)
            {
                GameUtil.fillArea(g, achievementSprites.getFrameBounds(10), background);
                achievementSprites.drawFrame(g, 10, 0, 0);
            }
            else if (this.ballsBowled == 1)
            {
                GameUtil.fillArea(g, achievementSprites.getFrameBounds(0), background);
                achievementSprites.drawFrame(g, 0, 0, 0);
            }
            else if (this.ballsBowled == 2)
            {
                GameUtil.fillArea(g, achievementSprites.getFrameBounds(1), background);
                achievementSprites.drawFrame(g, 1, 0, 0);
            }
            else if (this.ballsBowled == 3)
            {
                GameUtil.fillArea(g, achievementSprites.getFrameBounds(2), background);
                achievementSprites.drawFrame(g, 2, 0, 0);
            }
        }
        else if (currentBatsmanState == 3)
        {
            GameUtil.paintPanelBackground(g);
            GameUtil.fillArea(g, Innings.assets.getFrameBounds(17), background);
            Innings.assets.drawFrame(g,17, 0, 0);

            WorldCupCanvas.whiteFont.selectPage(0);
            WorldCupCanvas.whiteFont.drawText(g,"Match Summary", 10, 86, 6);

            Innings.assets.drawFrame(g, 1, 0, 115);

            Innings.assets.drawFrame(g, 1, 0, 115+40);
            // isHomeTeam decides which label sits on the first-innings row at y 115 and which on
            // the second at y 155.
            if(isHomeTeam)
                WorldCupCanvas.whiteFont.drawText(g,labelG, 20, 115, 20);
            else
                WorldCupCanvas.whiteFont.drawText(g,labelH, 20, 115, 20);

            if(!isHomeTeam)
                WorldCupCanvas.whiteFont.drawText(g,labelG, 20, 115+40, 20);
            else
                WorldCupCanvas.whiteFont.drawText(g,labelH, 20, 115+40, 20);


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
                if ( isUserBatting && isSoundOn )
                {
                    if (ballOut)
                    {
                        WorldCupCanvas.whiteFont.drawText(g,labelG + " WON IN SUPER OVERS ", 120, 115+75, 3);
                    }
                    else
                    {
                        WorldCupCanvas.whiteFont.drawText(g,labelH + " WON IN SUPER OVERS ", 120, 115+75, 3);
                    }
                }
                else if (ballHeld)
                {
                    WorldCupCanvas.whiteFont.drawText(g, "MATCH DRAW", 120, 115+75, 3);
                }
                else if(ballOut)
                {
                    if(isHomeTeam)
                    WorldCupCanvas.whiteFont.drawText(g,labelG + " WON BY " + (matchEngine.getRuns(0) - matchEngine.getRuns(1)) + " RUNS", 120, 115+75, 3);
                    else
                    WorldCupCanvas.whiteFont.drawText(g,labelG + " WON BY " + (10-matchEngine.getWickets(1)) + " WICKETS", 120, 115+75, 3);
                }
                else
                {
                    if(isHomeTeam)
                    WorldCupCanvas.whiteFont.drawText(g,labelH + " WON BY " + (10 -matchEngine.getWickets(1)) + " WICKETS", 120, 115+75, 3);
                    else
                    WorldCupCanvas.whiteFont.drawText(g,labelH + " WON BY " + (matchEngine.getRuns(0) - matchEngine.getRuns(1)) + " RUNS", 120, 115+75, 3);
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
            GameUtil.fillArea(g, new int[] {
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
            if (isBallInAir) {
                ballVelZ = 0;
                ballVelX = 100;
                ballVelY = 0;
                accel = 0;

            }
            if ((edgeCaught || freeHit)) {
                isBallBowled = false;
                isBoundary = false;
                isBallInAir = false;
            } 
            // Dismissal: pick commentary by innings, play the left- or right-handed dismissal
            // animation chosen by bowlerPose, and start umpire signal 3.
            if (isBoundary || isBallInAir) {
                if (isFirstInnings)
                    commentary = "Concentrate on your shot selection and timing.";
                else
                    commentary = "Well bowled";

                if (bowlerPose.leftHanded){
                    ballPosition.setAnimation(60);
                }else{
                    ballPosition.setAnimation(61);
                }

                crowd.setSignal(3);
                ballAnimation.playDismissal();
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
        if (batsmanPose.flipped){
            crowd2.setSequence(0);
        }else{
            crowd2.setSequence(1);
        }
        
        // True once signal 3 has finished playing; the phone vibrates for 200 ms at that point.
        boolean endInnings = crowd.signal == 3 && (!crowd.updateSignal());
        if (endInnings) {
            WorldCupCanvas.vibrate(200);
        }

        // Without a dismissal the delivery ends after 8 frames; with one it ends only when the
        // signal finishes. The current nextState is kept in ballSpeed so the result screen can
        // repaint this state behind its cards.
        if ((endInnings || (!isBallInAir && !isBoundary && ballFrames >= 8))) {
            stage = -1;
            ballsBowled = -1;
            ballSpeed = nextState;
            if (hasPendingIntro) {
                continueMatch();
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
        paintBackground(g);
        if (!hasPendingIntro) {
            field.paint(g);
            crowd.draw(g);
        }
        if (isBallInAir) {
            g.drawImage(ballShadow, ( ballPosX / 100), ( ballPosY / 100), 3);
            g.drawImage(ballImage, drawX, drawY, 3);
        }
        ballPosition.paint(g);
        drawBatsmanImage(g);
        if (isBoundary || isBallInAir) {
            ballAnimation.paintDismissed(g);
        } else {
            ballAnimation.paint(g);
        }
        if (!isBallInAir) {
            g.drawImage(ballShadow, ( ballPosX / 100), ( ballPosY / 100), 3);

            g.drawImage(ballImage, drawX, drawY, 3);
        }
        if (caughtOut) {
            paintCaughtOutOverlay(g);
        } else if (edgeCaught) {
            paintEdgeCaughtOverlay(g);
        }
        paintHud(g);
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
            GameUtil.fillArea(g, new int[] { 0, 200, 240,  80 }, background);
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
}
