/*
 * Tracks one side's innings: the batting and fielding line-ups, the score totals, and the menus
 * that choose the next batsman and bowler. nextBatsman and nextBowler are polled and return null
 * until a player is chosen, sharing the cursor fields selection, current and lastIndex with
 * drawBatsmanSelect and drawBowlerSelect, which render that cursor. When the computer chooses, the
 * player comes back on the first call instead. The score fields are public and this class never
 * changes them after construction; the two card methods only read them along with each player's
 * counters. One sprite sheet, loaded by the first constructor call, serves every instance.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Innings {

    /**
     * The side now batting; nextBatsman swaps each chosen batter into the slot being filled, so
     * the card lists batters in the order they were picked.
     */
    private Player2[] batters;
    /**
     * The fielding side; current and lastBowler index into this array during bowler picks.
     */
    private Player2[] bowlers;
    /**
     * Runs without extras; drawBattingCard adds extras to them for the total and for the run rate.
     */
    public short runs = 0;
    public short overLimit = 0;
    public short wickets = 0;
    public short extras = 0;
    /**
     * Balls bowled in the innings, shown as overs by balls / 6 and balls % 6, so 20 prints as 3.2.
     */
    public short balls = 0;
    /**
     * True when the first constructor argument is batting; the computer then chooses bowlers while
     * the user chooses batsmen.
     */
    private boolean userBatting;
    /**
     * When true, the computer makes both the batsman and the bowler choice.
     */
    private boolean autoPlay;
    /**
     * True until nextBatsman's first pick, which takes the first entry with dismissal code 0
     * instead of the second.
     */
    private boolean firstPick;
    /**
     * Lowest index the cursor can reach, or -1 when no pick is under way; the first call of a pick
     * sets it and a finished pick clears it.
     */
    private int selection;
    /**
     * Highest index the cursor can reach, set to the array's last index whenever a pick begins.
     */
    private int lastIndex;
    /**
     * Cursor index in the open menu; on the computer's path it is the index returned.
     */
    private int current;
    /**
     * Index of the previous over's bowler, -1 before the first; the computer skips it and the
     * user's confirm is refused for it, so nobody bowls two overs running.
     */
    private int lastBowler = -1;
    /**
     * Row pitch in pixels, recomputed at the start of each draw method as frame 2's height plus a
     * 2-pixel gap.
     */
    private int rowHeight;
    /**
     * Shared by all innings; only a constructor that finds it null loads it.
     */
    public static SpriteSheet assets = null;

    /**
     * Copies the arrays so that batters always holds the batting side: the first argument bats
     * when toBat is true and bowls otherwise. Only the arrays are new and the Player2 objects are
     * the caller's, so counter changes on them show everywhere, while swaps made here reorder only
     * this innings.
     */
    public Innings(Player2[] batters, Player2[] bowlers, boolean toBat, boolean cpuMode) {
        userBatting = toBat;
        autoPlay = cpuMode;
        firstPick = true;
        selection = -1;
        lastIndex = -1;
        if (userBatting) {
            this.batters = new Player2[batters.length];
            for (int i = 0; i < batters.length; i++) {
                this.batters[i] = batters[i];
            }
            this.bowlers = new Player2[bowlers.length];
            for (int j = 0; j < bowlers.length; j++) {
                this.bowlers[j] = bowlers[j];
            }
        } else {
            this.batters = new Player2[bowlers.length];
            for (int k = 0; k < bowlers.length; k++) {
                this.batters[k] = bowlers[k];
            }
            this.bowlers = new Player2[batters.length];
            for (int l = 0; l < batters.length; l++) {
                this.bowlers[l] = batters[l];
            }
        }
        if (assets == null) {
            assets = new SpriteSheet("/player_selection.png", "/player_selection.bin");
            assets.load();
        }
    }

    public final void setOverLimit(int t) {
        overLimit = (short) t;
    }

    /**
     * Draws one row per batter from y 40 down, then a line of overs and extras and a line of run
     * rate and total. Frame 2 marks a batter still in (code 0 and ballsFaced above -1), frame 3 a
     * dismissed one, and frame 1 one whose ballsFaced is -1 or lower; only batters who have come
     * in get the score and status columns.
     */
    public final void drawBattingCard(Graphics g2) {
        rowHeight = assets.getFrameHeight(2) + 2;
        int y = 40;
        GameUtil.drawPatch(g2, assets.getFrameRect(8), MatchScreen.background);
        assets.drawFrame(g2, 8, 0, 0);
        for (int i = 0; i < batters.length; i++) {
            WorldCupCanvas.smallFont.selectPage(0);
            if (batters[i].dismissal == 0 && batters[i].ballsFaced > -1) {
                WorldCupCanvas.smallFont.selectPage(1);
                assets.drawFrame(g2, 2, 0, y);
            } else if (batters[i].ballsFaced > -1) {
                WorldCupCanvas.smallFont.selectPage(1);
                assets.drawFrame(g2, 3, 0, y);
            } else {
                assets.drawFrame(g2, 1, 0, y);
            }
            // A captain's name gets a trailing asterisk.
            if (batters[i].captain) {
                WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append(batters[i].name.trim()).append("*").toString(), 8, y, 20);
            } else {
                WorldCupCanvas.smallFont.drawText(g2, batters[i].name.trim(), 8, y, 20);
            }
            if (batters[i].ballsFaced > -1) {
                WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(batters[i].runs).append("(").append(batters[i].ballsFaced).append(")").toString(), 210, y, 17);
                String score = "";
                // Codes 4 and 5 both print Caught, 1 Bowled, 2 LBW, 3 Run Out and 0 not out; any
                // other code leaves the status blank.
                if (batters[i].dismissal == 5) {
                    score = "Caught";
                } else if (batters[i].dismissal == 4) {
                    score = "Caught";
                } else if (batters[i].dismissal == 1) {
                    score = "Bowled";
                } else if (batters[i].dismissal == 2) {
                    score = "LBW";
                } else if (batters[i].dismissal == 3) {
                    score = "Run Out";
                } else if (batters[i].dismissal == 0) {
                    score = new StringBuffer().append(score).append("not out").toString();
                }
                WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(score).toString(), 105, y, 20);
            }
            y += rowHeight;
        }
        WorldCupCanvas.smallFont.selectPage(0);
        int y2 = y + (WorldCupCanvas.smallFont.getLineHeight() + 4);
        WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("Overs: ").append(balls / 6).append(".").append(balls % 6).toString(), 8, y2, 36);
        WorldCupCanvas.smallFont.drawText(g2, "Extra:", 150, y2, 36);
        WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(extras).toString(), 210, y2, 33);
        int y3 = y2 + (WorldCupCanvas.smallFont.getLineHeight() + 4);
        // With no balls bowled the rate shows as a dash, which also keeps the division below away
        // from zero.
        if (balls == 0) {
            WorldCupCanvas.smallFont.drawText(g2, "CRR: -", 8, y3, 36);
        } else {
            // Run rate is (runs + extras) * 6 / balls with two decimals from integer math; 25 runs
            // in 20 balls gives 150 / 20 = 7 and (10 * 100) / 20 = 50, so "7.50". A remainder
            // under a tenth gets a leading zero, so 7.05 prints as "7.05".
            WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("CRR: ").append((((runs + extras) * 6) / balls)).append((((runs + extras) * 6) % balls) * 100 / balls < 10 ? ".0" : ".").append((((((runs + extras) * 6) % balls) * 100) / balls)).toString(), 8, y3, 36);
        }
        WorldCupCanvas.smallFont.drawText(g2, "Total:", 150, y3, 36);
        // The total is runs plus extras over wickets, so 118 runs, 7 extras and 3 wickets print as
        // 125/3.
        WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(runs + extras).append("/").append(wickets).toString(), 210, y3, 33);
    }

    /**
     * Lists below a header row only bowlers who have bowled a ball or conceded a run, so unused
     * bowlers take no row and later ones move up; the Extras line sits one empty row below the
     * last listed bowler.
     */
    public final void drawBowlingCard(Graphics g2) {
        rowHeight = assets.getFrameHeight(2) + 2;
        int y = 0;
        GameUtil.drawPatch(g2, assets.getFrameRect(8), MatchScreen.background);
        assets.drawFrame(g2, 8, 0, 0);
        int y2 = 40 + WorldCupCanvas.smallFont.getLineHeight();
        assets.drawFrame(g2, 1, 0, y2);
        WorldCupCanvas.smallFont.drawText(g2, "Overs", 110, y2, 17);
        WorldCupCanvas.smallFont.drawText(g2, "Runs", 160, y2, 17);
        WorldCupCanvas.smallFont.drawText(g2, "Wicket", 210, y2, 17);
        int y3 = y2 + rowHeight;
        for (int i = 0; i < batters.length; i++) {
            if (bowlers[i].balls > 0 || bowlers[i].runsConceded > 0) {
                assets.drawFrame(g2, 1, 0, y3);
                WorldCupCanvas.smallFont.selectPage(0);
                WorldCupCanvas.smallFont.drawText(g2, bowlers[i].name.trim(), 8, y3, 20);
                WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(bowlers[i].balls / 6).append(".").append(bowlers[i].balls % 6).toString(), 110, y3, 17);
                WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(bowlers[i].runsConceded).toString(), 160, y3, 17);
                WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(bowlers[i].wicketsTaken).toString(), 210, y3, 17);
                y3 += rowHeight;
            }
        }
        int y4 = y3 + rowHeight;
        WorldCupCanvas.smallFont.selectPage(0);
        assets.drawFrame(g2, 3, 0, y4);
        WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("Extras: ").append(extras).toString(), 8, y4, 20);
    }

    /**
     * Returns the next batsman once chosen, or null while the user is still choosing. The first
     * call of a pick fixes the slot to fill; the computer takes that slot's batter at once, while
     * the user moves a cursor over the slot and every later index and confirms.
     */
    public final Player2 nextBatsman() {
        // The first pick takes the first entry with dismissal code 0; later picks take the second
        // such entry, so codes 1, 0, 0, 0 bring the count to 2 at index 2, and index 2 becomes the
        // slot.
        if (selection == -1) {
            int countBatting = 0;
            for (int i = 0; i < batters.length; i++) {
                if (firstPick && batters[i].dismissal == 0) {
                    selection = i;
                    firstPick = false;
                    break;
                }
                if (batters[i].dismissal == 0) {
                    countBatting++;
                }
                if (countBatting == 2) {
                    selection = i;
                    break;
                }
            }
            lastIndex = batters.length - 1;
            current = selection;
        }
        if (!userBatting || autoPlay) {
            current = selection;
            // Clearing selection makes the next call start a fresh pick.
            selection = -1;
            batters[current].resetState();
            return batters[current];
        } else if (WorldCupCanvas.isPressed(1) || WorldCupCanvas.isPressed(32768) || WorldCupCanvas.isPressed(2) || WorldCupCanvas.isPressed(65536)) {
            return null;
        } else {
            // Moves wrap within selection..lastIndex, so stepping down from the slot lands on the
            // last batter and indices before the slot are never offered.
            if (WorldCupCanvas.isHeld(4) || WorldCupCanvas.isHeld(16384)) {
                current--;
                if (current < selection) {
                    current = lastIndex;
                }
            } else if (WorldCupCanvas.isHeld(8) || WorldCupCanvas.isHeld(131072)) {
                current++;
                if (current > lastIndex) {
                    current = selection;
                }
            } else if (WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
                // The swap puts the chosen batter at the slot index and moves the slot's former
                // occupant to the cursor's old place.
                if (current != selection) {
                    Player2 temp = batters[current];
                    batters[current] = batters[selection];
                    batters[selection] = temp;
                    current = selection;
                }
                selection = -1;
                batters[current].resetState();
                return batters[current];
            }
            return null;
        }
    }

    /**
     * Rows before the slot being filled show score and status as on the card; the slot and later
     * rows show only names, the cursor row adding handedness and the sum of its two batting
     * attributes. Frame 2 marks the cursor row, 4 a batter who has faced and is not out, 3 a
     * dismissed one and 1 one who has not batted. With selection at -1 no row counts as before it.
     */
    public final void drawBatsmanSelect(Graphics g2) {
        rowHeight = assets.getFrameHeight(2) + 2;
        int y = 0;
        GameUtil.drawPatch(g2, assets.getFrameRect(0), MatchScreen.background);
        assets.drawFrame(g2, 0, 0, 0);
        WorldCupCanvas.whiteFont.selectPage(0);
        WorldCupCanvas.whiteFont.drawText(g2, "Select Batsman", 10, 25, 6);
        WorldCupCanvas.whiteFont.drawText(g2, "Name", 8, 40, 20);
        WorldCupCanvas.whiteFont.drawText(g2, "Status", 120, 40, 17);
        WorldCupCanvas.whiteFont.drawText(g2, "Runs", 232, 40, 24);
        WorldCupCanvas.smallFont.selectPage(1);
        assets.drawFrame(g2, 14, 120, 269);
        assets.drawFrame(g2, 11, 120, 269);
        int y2 = 40 + rowHeight;
        for (int i = 0; i < batters.length; i++) {
            if (i == current) {
                WorldCupCanvas.smallFont.selectPage(1);
                assets.drawFrame(g2, 2, 0, y2);
            } else if (batters[i].ballsFaced > -1) {
                if (batters[i].dismissal == 0) {
                    WorldCupCanvas.smallFont.selectPage(1);
                    assets.drawFrame(g2, 4, 0, y2);
                } else {
                    WorldCupCanvas.smallFont.selectPage(1);
                    assets.drawFrame(g2, 3, 0, y2);
                }
            } else {
                WorldCupCanvas.smallFont.selectPage(0);
                assets.drawFrame(g2, 1, 0, y2);
            }
            if (i < selection) {
                WorldCupCanvas.smallFont.drawText(g2, batters[i].name.trim(), 8, y2, 20);
                WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(batters[i].runs).append("(").append(batters[i].ballsFaced).append(")").toString(), 210, y2, 17);
                String score = "";
                if (batters[i].dismissal == 5) {
                    score = "Caught";
                } else if (batters[i].dismissal == 4) {
                    score = "Caught";
                } else if (batters[i].dismissal == 1) {
                    score = "Bowled";
                } else if (batters[i].dismissal == 2) {
                    score = "LBW";
                } else if (batters[i].dismissal == 3) {
                    score = "Run Out";
                } else if (batters[i].dismissal == 0) {
                    score = new StringBuffer().append(score).append("not out").toString();
                }
                WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(score).toString(), 120, y2, 17);
            } else {
                WorldCupCanvas.smallFont.drawText(g2, batters[i].name.trim(), 8, y2, 20);
                if (i == current) {
                    String str = batters[current].rightHanded ? "Right Handed" : "Left Handed";
                    WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(str).toString(), 120, y2, 17);
                    WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(new StringBuffer().append("Attrib: ").append(batters[current].battingAttribA + batters[current].battingAttribB).toString()).toString(), 210, y2, 24);
                }
            }
            y2 += rowHeight;
        }
        WorldCupCanvas.smallFont.selectPage(0);
        WorldCupCanvas.smallFont.drawText(g2, "Press 5 To Select", 120, 304, 3);
    }

    /**
     * Returns the chosen bowler or null, polled like nextBatsman; iMaxOvrPerBowler caps a bowler's
     * overs for the user's choice only. A pick starts with the cursor on the first usable bowler,
     * one not exhausted whose two bowling attributes sum above zero; at least one must exist,
     * since the search wraps and stops only on a usable one.
     */
    public final Player2 nextBowler(int iMaxOvrPerBowler) {
        if (selection == -1) {
            selection = 0;
            lastIndex = bowlers.length - 1;
            current = selection;
            // The start position steps over every exhausted or zero-attribute bowler.
            while (bowlers[current].exhausted || bowlers[current].bowlingAttribA + bowlers[current].bowlingAttribB == 0) {
                current++;
                if (current > lastIndex) {
                    current = selection;
                }
            }
        }
        if (userBatting || autoPlay) {
            // The computer picks from the last six players, never the previous bowler.
            current = lastBowler;
            // Steps down with wrap from lastBowler: with 11 bowlers and lastBowler -1, current
            // becomes -2, wraps to 10 and 10 is taken; next over it starts at 10 and takes 9
            // unless 9 is exhausted. Only exhaustion and lastBowler are checked here, not the over
            // cap or attributes, and one such bowler must exist among those six for the loop to
            // end.
            while (true) {
                if (current != lastBowler && current >= bowlers.length - 6 && !bowlers[current].exhausted) {
                    break;
                }
                current--;
                if (current < 0) {
                    current = bowlers.length - 1;
                }
            }
            lastBowler = current;
            selection = -1;
            return bowlers[current];
        } else if (WorldCupCanvas.isPressed(1) || WorldCupCanvas.isPressed(32768) || WorldCupCanvas.isPressed(2) || WorldCupCanvas.isPressed(65536)) {
            return null;
        } else {
            // Each move skips the unusable bowlers, which the list leaves out.
            if (WorldCupCanvas.isPressed(4) || WorldCupCanvas.isPressed(16384)) {
                // Since selection is 0 here, moves wrap over the whole array.
                current--;
                if (current < selection) {
                    current = lastIndex;
                }
                while (bowlers[current].exhausted || bowlers[current].bowlingAttribA + bowlers[current].bowlingAttribB == 0) {
                    current--;
                    if (current < selection) {
                        current = lastIndex;
                    }
                }
            } else if (WorldCupCanvas.isPressed(8) || WorldCupCanvas.isPressed(131072)) {
                current++;
                if (current > lastIndex) {
                    current = selection;
                }
                while (bowlers[current].exhausted || bowlers[current].bowlingAttribA + bowlers[current].bowlingAttribB == 0) {
                    current++;
                    if (current > lastIndex) {
                        current = selection;
                    }
                }
            } else if (WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
                // Confirming is refused, with console output and a null return, for the previous
                // over's bowler or for one with iMaxOvrPerBowler * 6 balls or more; with a cap of
                // 2 overs, a bowler on 12 balls cannot be chosen and the cursor stays put.
                if (current == lastBowler || bowlers[current].balls >= iMaxOvrPerBowler * 6) {
                    System.out.println(new StringBuffer().append("iCurrentSelection:").append(current).toString());
                    System.out.println(new StringBuffer().append("iLastBowler:").append(lastBowler).toString());
                    System.out.println(new StringBuffer().append("Ball Bowled:").append(bowlers[current].balls).toString());
                    System.out.println(new StringBuffer().append("iMaxOvrPerBowler:").append(iMaxOvrPerBowler).toString());
                } else {
                    lastBowler = current;
                    selection = -1;
                    return bowlers[current];
                }
            }
            return null;
        }
    }

    /**
     * Lists only usable bowlers, the same ones the cursor can land on, so skipped bowlers leave no
     * gap. Frame 3 marks any bowler the confirm check in nextBowler would refuse, frame 2 the
     * cursor when it can be picked, and frame 1 the rest; the footer message applies that same
     * check to the cursor.
     */
    public final void drawBowlerSelect(Graphics g2, int iMaxOvrPerBowler) {
        rowHeight = assets.getFrameHeight(2) + 2;
        int y = 0;
        GameUtil.drawPatch(g2, assets.getFrameRect(0), MatchScreen.background);
        assets.drawFrame(g2, 0, 0, 0);
        WorldCupCanvas.whiteFont.selectPage(0);
        WorldCupCanvas.whiteFont.drawText(g2, "Select Bowler", 10, 25, 6);
        WorldCupCanvas.smallFont.selectPage(0);
        WorldCupCanvas.smallFont.drawText(g2, "Attrib", 105, 40, 17);
        WorldCupCanvas.smallFont.drawText(g2, "O", 155, 40, 17);
        WorldCupCanvas.smallFont.drawText(g2, "R", 190, 40, 17);
        WorldCupCanvas.smallFont.drawText(g2, "W", 222, 40, 17);
        WorldCupCanvas.smallFont.selectPage(1);
        int y2 = 40 + rowHeight;
        assets.drawFrame(g2, 14, 120, 269);
        assets.drawFrame(g2, 11, 120, 269);
        for (int i = 0; i < bowlers.length; i++) {
            if (!bowlers[i].exhausted && bowlers[i].bowlingAttribA + bowlers[i].bowlingAttribB > 0) {
                WorldCupCanvas.smallFont.selectPage(0);
                if (i == current) {
                    WorldCupCanvas.smallFont.selectPage(1);
                    if (current == lastBowler || bowlers[current].balls >= iMaxOvrPerBowler * 6) {
                        assets.drawFrame(g2, 3, 0, y2);
                    } else {
                        assets.drawFrame(g2, 2, 0, y2);
                    }
                } else if (i == lastBowler || bowlers[i].balls >= iMaxOvrPerBowler * 6) {
                    WorldCupCanvas.smallFont.selectPage(1);
                    assets.drawFrame(g2, 3, 0, y2);
                } else {
                    assets.drawFrame(g2, 1, 0, y2);
                    WorldCupCanvas.smallFont.selectPage(0);
                }
                // The cursor row shows arm and bowling type in place of the number columns; the
                // type flags are tried in the order offBreak, legBreak, med, fastMedium, and a
                // bowler with none set is shown as Fast.
                if (i == current) {
                    WorldCupCanvas.smallFont.drawText(g2, bowlers[i].name.trim(), 8, y2, 20);
                    String str = bowlers[i].rightArm ? "Right Arm" : "Left Arm";
                    if (bowlers[i].offBreak) {
                        str = new StringBuffer().append(str).append("  Off Break").toString();
                    } else if (bowlers[i].legBreak) {
                        str = new StringBuffer().append(str).append("  Leg Break").toString();
                    } else if (bowlers[i].med) {
                        str = new StringBuffer().append(str).append("  Med").toString();
                    } else if (bowlers[i].fastMedium) {
                        str = new StringBuffer().append(str).append("  Fast Med").toString();
                    } else {
                        str = new StringBuffer().append(str).append("  Fast").toString();
                    }
                    WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(new StringBuffer().append(str).append("  Bowler").toString()).toString(), 155, y2, 17);
                    y2 += rowHeight;
                } else {
                    WorldCupCanvas.smallFont.drawText(g2, bowlers[i].name.trim(), 8, y2, 20);
                    WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(bowlers[i].bowlingAttribA + bowlers[i].bowlingAttribB).toString(), 105, y2, 17);
                    WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(bowlers[i].balls / 6).append(".").append(bowlers[i].balls % 6).toString(), 155, y2, 17);
                    WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(bowlers[i].runsConceded).toString(), 190, y2, 17);
                    WorldCupCanvas.smallFont.drawText(g2, new StringBuffer().append("").append(bowlers[i].wicketsTaken).toString(), 222, y2, 17);
                    y2 += rowHeight;
                }
            }
        }
        WorldCupCanvas.smallFont.selectPage(0);
        if (current == lastBowler || bowlers[current].balls >= iMaxOvrPerBowler * 6) {
            WorldCupCanvas.smallFont.drawText(g2, "Cant select bowler", 120, 304, 3);
        } else {
            WorldCupCanvas.smallFont.drawText(g2, "Press 5 To select", 120, 304, 3);
        }
    }

    /**
     * Compares completed overs with the limit for equality, so a limit of 5 gives true for balls
     * 30 through 35 and false again from 36.
     */
    public final boolean isOverComplete(int overLimit2) {
        if (balls / 6 == overLimit2) {
            return true;
        }
        return false;
    }

    /**
     * Draws random indices until one is not exhausted and has an id unequal to the given player's,
     * compared with equals. The remainder of nextInt by the length lies strictly between -length
     * and length, so its absolute value is a valid index; at least one such bowler must exist for
     * the loop to end.
     */
    public final Player2 randomBowlerExcept(Player2 currentBatsman) {
        Random rand = new Random();
        int iRandomSelection = Math.abs(rand.nextInt() % bowlers.length);
        while (bowlers[iRandomSelection].getId().equals(currentBatsman.getId()) || bowlers[iRandomSelection].exhausted) {
            iRandomSelection = Math.abs(rand.nextInt() % bowlers.length);
        }
        return bowlers[iRandomSelection];
    }

    public final boolean isBatting() {
        return userBatting;
    }
}
