/*
 * Runs the pre-match front end as a state machine in which update and render both switch on state.
 * It covers loading, the main menu, a resume prompt, team picking, match settings, squad ordering
 * and the toss, and then hosts a MatchScreen during play. Each state sets itself up on its first
 * update while the static step is -1 and then raises step; each transition sets a new state and
 * puts step back to -1. Most render cases draw nothing until that setup has run. update returns
 * false to hand control back: on leaving the main menu, on confirming settings in modes 1 and 2,
 * on choosing resume, or when a match ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas {

    /**
     * Current screen of the state machine, -1 until the constructor sets 7, the loading screen.
     * Values in use: 0 menu, 1 settings, 2 home and away pick, 3 squad order, 4 toss, 7 loading, 8
     * match, 9 single team pick, 10 resume prompt.
     */
    private int state = -1;
    /**
     * Setup flag shared by every state. -1 means the current state has not initialised yet; the
     * first update (or, in state 1, render) that sees -1 does the setup and raises it to 0. It is
     * static, so any code that resets it affects whichever state is current.
     */
    public static int step = -1;
    /**
     * Set so the caller can tell why update returned false: 1 when settings are confirmed in modes
     * 1 and 2, 2 when resume is chosen. State 1 also writes 0 in mode 0, but then goes on to the
     * squad screen.
     */
    public int result = -1;
    /**
     * Chosen game type: 0, 2 and 1 for the first, second and third main menu labels, and 3 for
     * practice; -1 from the constructor until a choice is made. It decides the back and confirm
     * routes in states 1 and 4, which save slot is checked, and which slots a wipe resets.
     */
    public static int mode;
    private SpriteSheet menuSprites;
    private Image loadingImage;
    private Image patchImage;
    private Image whitePatchImage;
    /**
     * Tick counter that update keeps between 0 and 9. It only advances in states that leave the
     * switch by break (2, 3, 4, 7, 9). The loading screen uses it both as its load schedule and
     * for its animation.
     */
    private byte frame;
    private MatchScreen matchScreen;
    private boolean ready;
    /**
     * Labels of whichever list menu is showing, shared by the main menu and the resume prompt. A
     * selection is identified by comparing the entry by reference with the label fields, so the
     * entries must be the very String objects stored in those fields.
     */
    private static String[] menuItems;
    private String firstOption;
    private String secondOption;
    private String thirdOption;
    private String fourthOption;
    private String practiceOption;
    /**
     * Save slots read when the main menu initialises. No save at all, or "-1" in slot 0 or in slot
     * BaseConstants.squadStart, means the matching mode has nothing to resume.
     */
    private String[] savedSelection;
    /**
     * Cursor into menuItems; reset to 0 whenever a list menu initialises.
     */
    private static int menuCursor = 0;
    private String homeTeamName;
    private String awayTeamName;
    private String titleText;
    private String subtitleText;
    private String[] modeNames;
    private String[] toggleNames;
    private String footerText;
    /**
     * Index into modeNames chosen on the settings screen. It is copied into MatchScreen.modeIndex
     * when a match starts and reset to 0 each time the settings screen loads.
     */
    public static int modeIndex = 0;
    /**
     * Index into UiLayout.stepSizes chosen on the settings screen; the number stored at that index
     * is what the screen shows.
     */
    public static int overIndex = 0;
    /**
     * First eleven of the home squad in the user's order, filled by loadSquads and passed to
     * MatchScreen.
     */
    private static Player2[] squadA;
    /**
     * First eleven of the away team's squad, filled by loadSquads from that team's own file.
     */
    private static Player2[] squadB;
    /**
     * Full player list in use: the home squad while it is ordered on screen, replaced by the away
     * squad inside loadSquads.
     */
    private static Player2[] squad;
    private SpriteSheet playerSprites;
    /**
     * Row marked for a swap on the squad screen, or -1 when no row is marked.
     */
    private int selectedSlot = -1;
    /**
     * Height of one squad row: the height of player sprite frame 2 plus 2 pixels of spacing.
     */
    private int rowHeight;
    /**
     * Blink counter cycling 0 to 9. The squad prompt shows when blinkTimer % 5 is below 3, that is
     * on 0, 1, 2, 5, 6 and 7, six ticks in ten.
     */
    private byte blinkTimer;
    /**
     * Highlighted option on the toss screen, 0 or 1, flipped with 1 - tossChoice. Option 0 is
     * drawn as heads or bat, and confirming 0 on a side choice means bat.
     */
    private static int tossChoice = 0;
    /**
     * While true, the toss screen offers heads or tails, and a confirm resolves the coin instead
     * of leaving the screen.
     */
    private boolean tossPending;
    /**
     * True when the user won the toss and so picks the side; when false, the opponent's random
     * election in electedBat stands.
     */
    private boolean tossWon;
    /**
     * Away team's name, read when the toss is lost and used in the "Has Elected" message.
     */
    private String opponentName;
    /**
     * Side the user takes in the match: true means the user bats first. When the opponent elects,
     * true therefore means the opponent bowls, which is why render prints "Bowl First" for true.
     */
    private boolean electedBat = false;
    /**
     * Number of selectable teams, set to 14 when a team picker initialises; every wraparound on a
     * team index is taken modulo this value.
     */
    private int teamCount;
    /**
     * Cursor reused with a different meaning in each state: row 0 or 1 on the settings and home
     * and away screens, and the player index on the squad screen. States 1, 2, 3 and 9 reset it to
     * 0 when they initialise.
     */
    private int cursor;
    private Image splashImage;
    /**
     * Home or only team index. The team name comes from string 60 + index, the squad file name
     * from string 75 + index, and the flag is the frame of flagSprites with the same index.
     */
    public static int homeIndex;
    /**
     * Away team index, using the same string offsets as homeIndex; the home and away picker keeps
     * it different from homeIndex.
     */
    public static int awayIndex;
    /**
     * Flag sheet, loaded when states 2 and 9 initialise.
     */
    private SpriteSheet flagSprites;
    private String resumeLabel;
    private String newGameLabel;
    /**
     * True while the resume prompt shows its "progress will be lost" question instead of the
     * two-item list.
     */
    private boolean confirming;

    /**
     * Loads only the images the loading screen itself draws and starts in state 7; everything else
     * is loaded over the following ticks.
     */
    public GameCanvas() {
        ready = false;
        loadingImage = ImageLoader.load("/loading.png");
        patchImage = ImageLoader.load("/patch.png");
        whitePatchImage = ImageLoader.load("/whitepatch.png");
        frame = 0;
        mode = -1;
        state = 7;
        step = -1;
        frame = 0;
    }

    /**
     * Drops the main menu labels and resets step so that the next state reinitialises; it is
     * called only after a main menu choice or on leaving the menu.
     */
    private void clearLabels() {
        firstOption = null;
        secondOption = null;
        thirdOption = null;
        fourthOption = null;
        practiceOption = null;
        savedSelection = null;
        step = -1;
    }

    /**
     * Main menu, state 0. On the first call it loads labels 44, 45, 46 and 48 from the string
     * table and reads the save; after that, each call handles one key. It returns false only when
     * code 64 leaves the menu; a selection switches state and returns true.
     */
    private boolean updateMenu() {
        if (step == -1) {
            GameCanvas _this = this;
            try {
                GameUtil.loadStringTable("/STR_ID.bin");
                String firstLabel = GameUtil.getString(44);
                _this.firstOption = firstLabel;
                String secondLabel = GameUtil.getString(45);
                _this.secondOption = secondLabel;
                String thirdLabel = GameUtil.getString(46);
                _this.thirdOption = thirdLabel;
                String practiceLabel = GameUtil.getString(48);
                _this.practiceOption = practiceLabel;
            } catch (Exception exception) {
            }
            // The array order sets only the on-screen order. The actions below look each label up
            // by reference, so reordering the array needs no other change.
            menuItems = new String[]{_this.firstOption, _this.thirdOption, _this.secondOption, _this.practiceOption};
            menuCursor = 0;
            _this.savedSelection = SaveStore.read(SaveStore.storeName);
            step++;
        }
        if (WorldCupCanvas.isPressed(4)) {
            // Code 4 steps the cursor back with wraparound. Adding length - 1 before the modulo
            // avoids a negative result, so with four items cursor 0 becomes (0 + 3) % 4 = 3.
            menuCursor = (menuCursor + menuItems.length - 1) % menuItems.length;
        } else if (WorldCupCanvas.isPressed(8)) {
            // Code 8 steps forward and wraps from the last item: with four items, 3 becomes (3 +
            // 1) % 4 = 0.
            menuCursor = (menuCursor + 1) % menuItems.length;
        } else if (WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
            // Codes 32, 16 and 262144 all confirm here. The first label picks mode 0 and leads to
            // the home and away picker.
            if (GameCanvas.menuItems[menuCursor] == firstOption) {
                mode = 0;
                state = 2;
            }
            // The second label picks mode 2. It opens the resume prompt (state 10) when a save
            // exists, and the team picker (state 9) when there is no save or slot 0 reads "-1".
            if (GameCanvas.menuItems[menuCursor] == secondOption) {
                mode = 2;
                if (savedSelection == null || savedSelection[0].equals("-1")) {
                    state = 9;
                } else {
                    state = 10;
                }
            }
            // The third label picks mode 1, whose save is tested at slot BaseConstants.squadStart
            // rather than at slot 0.
            if (GameCanvas.menuItems[menuCursor] == thirdOption) {
                mode = 1;
                if (savedSelection == null || savedSelection[BaseConstants.squadStart].equals("-1")) {
                    state = 9;
                } else {
                    state = 10;
                }
            }
            // Practice skips team picking and settings and goes straight to the bat or bowl choice
            // in state 4.
            if (GameCanvas.menuItems[menuCursor] == practiceOption) {
                step = -1;
                frame = 0;
                mode = 3;
                state = 4;
            }
            // state was 0 on entry, so it differs from 0 only when a label matched. Only then are
            // the labels dropped and step reset, so the chosen state reinitialises.
            if (state != 0) {
                clearLabels();
            }
        } else if (WorldCupCanvas.isPressed(64)) {
            // Code 64 leaves the front end and leaves result unchanged.
            clearLabels();
            return false;
        }
        return true;
    }

    /**
     * Frees the flag sheet and resets step. flagSprites must already be loaded, which state 2 does
     * on entry, and it is null afterwards.
     */
    private void releaseFlags() {
        flagSprites.release();
        flagSprites = null;
        step = -1;
    }

    /**
     * Setup for the settings screen (state 1), run by update or render, whichever first sees step
     * at -1. step is raised before loading, so a failing string table is reported once and not
     * retried every tick. It reads string ids 49 to 57 and resets both selections and the cursor
     * to 0, so returning to this screen forgets earlier choices.
     */
    private void loadModeSettings() {
        step++;
        try {
            GameUtil.loadStringTable("/STR_ID.bin");
            String title = GameUtil.getString(49);
            titleText = title;
            String subtitle = GameUtil.getString(50);
            subtitleText = subtitle;
            modeNames = new String[3];
            toggleNames = new String[2];
            modeIndex = 0;
            overIndex = 0;
            String firstMode = GameUtil.getString(51);
            modeNames[0] = firstMode;
            String secondMode = GameUtil.getString(52);
            modeNames[1] = secondMode;
            String thirdMode = GameUtil.getString(53);
            modeNames[2] = thirdMode;
            String footer = GameUtil.getString(54);
            footerText = footer;
            String skippedLabel = GameUtil.getString(55);
            String firstToggle = GameUtil.getString(56);
            toggleNames[0] = firstToggle;
            String secondToggle = GameUtil.getString(57);
            toggleNames[1] = secondToggle;
            cursor = 0;
            return;
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Error in loadStateMatchSetting:").append(exception).toString());
            return;
        }
    }

    /**
     * Builds the two playing elevens. It copies the first squadA.length (11) entries of the
     * user-ordered home squad into squadA, then loads the away team's file and copies its first
     * eleven into squadB. squadA and squadB must already be allocated, as state 3 does on entry,
     * and each file needs at least eleven players. Example: awayIndex 3 reads string 78 and loads
     * "/" + that name + ".bin".
     */
    private static void loadSquads() {
        int loop = 0;
        while (loop < squadA.length) {
            squadA[loop] = GameCanvas.squad[loop];
            loop++;
        }
        String fileName = GameUtil.getString(75 + awayIndex);
        String path = new StringBuffer().append("/").append(fileName).append(".bin").toString();
        // From here on squad holds the away list; the home order survives only in squadA.
        squad = GameUtil.loadPlayers(path);
        loop = 0;
        while (loop < squadB.length) {
            squadB[loop] = GameCanvas.squad[loop];
            loop++;
        }
        step = -1;
    }

    /**
     * Squad screen for state 3. It draws a nine-row window of the squad with each player's summed
     * batting and bowling attributes, and marks the cursor row, the row picked for a swap and the
     * reserves.
     */
    private void drawSquad(Graphics g) {
        if (step == -1) {
            return;
        }
        GameUtil.clearScreen(g);
        drawBackground(g);
        GameUtil.drawPatch(g, playerSprites.getFrameRect(0), patchImage);
        playerSprites.drawFrame(g, 0, 0, 0);
        WorldCupCanvas.whiteFont.selectPage(0);
        WorldCupCanvas.whiteFont.drawText(g, "Pick your XI", 15, 25, 6);
        WorldCupCanvas.whiteFont.selectPage(1);
        WorldCupCanvas.smallFont.selectPage(0);
        WorldCupCanvas.whiteFont.drawText(g, "Name", 32, 43, 3);
        WorldCupCanvas.whiteFont.drawText(g, "Attribute", 172, 43, 3);
        WorldCupCanvas.smallFont.drawText(g, "Batting", 140, 58, 3);
        WorldCupCanvas.smallFont.drawText(g, "Bowling", 205, 58, 3);
        // Despite its name this is the y of the first row: 43 plus one and a half row heights.
        // With a rowHeight of 20 the first row sits at 43 + 20 + 10 = 73.
        int xPos = 43 + rowHeight + (rowHeight >> 1);
        // First visible row of the nine-row list
        int skip = cursor - 8;
        // Keeps the cursor inside the window: cursor 12 in a 16-player squad gives skip 4, showing
        // rows 4 to 12 with the cursor on the last row. skip cannot start past squad.length - 9,
        // so the final window, rows 7 to 15 of 16, ends on the last player. The loop reads nine
        // entries from skip, so the squad must hold at least nine players.
        if (skip < 0) {
            skip = 0;
        } else if (skip > (squad.length - 10)) {
            skip = squad.length - 9;
        }
        // Frame 14 or 13 is chosen by whether the cursor can still move back; below, frame 11 or
        // 12 is chosen by whether it can still move forward.
        if (cursor > 0) {
            playerSprites.drawFrame(g, 14, 120, 270);
        } else {
            playerSprites.drawFrame(g, 13, 120, 270);
        }
        if (cursor < squad.length - 1) {
            playerSprites.drawFrame(g, 11, 120, 270);
        } else {
            playerSprites.drawFrame(g, 12, 120, 270);
        }
        int loop = skip;
        while (loop < skip + 9) {
            // Priority for a row's background: the row marked for a swap first, then the cursor
            // row, then the first eleven (rows 0 to 10), then the reserves.
            if (selectedSlot == loop) {
                playerSprites.drawFrame(g, 4, 0, xPos);
            } else if (loop == cursor) {
                playerSprites.drawFrame(g, 2, 0, xPos);
            } else if (loop < 11) {
                playerSprites.drawFrame(g, 1, 0, xPos);
            } else {
                playerSprites.drawFrame(g, 3, 0, xPos);
            }
            // The marked row's text uses font page 1; every other row uses page 0.
            if (selectedSlot == loop) {
                WorldCupCanvas.smallFont.selectPage(1);
            } else {
                WorldCupCanvas.smallFont.selectPage(0);
            }
            Player2 player = squad[loop];
            String name = player.name;
            String trimmedName = name.trim();
            WorldCupCanvas.smallFont.drawText(g, trimmedName, 8, xPos, 20);
            Player2 batsman = squad[loop];
            int batting = batsman.battingAttribA;
            Player2 batsmanRow = squad[loop];
            // The batting figure shown is the sum of the two batting attributes, so 40 and 25 show
            // as 65; bowling below is summed the same way.
            int battingTotal = batting + batsmanRow.battingAttribB;
            WorldCupCanvas.smallFont.drawText(g, new StringBuffer().append("").append(battingTotal).toString(), 140, xPos, 17);
            Player2 bowler = squad[loop];
            int bowling = bowler.bowlingAttribA;
            Player2 bowlerRow = squad[loop];
            int bowlingTotal = bowling + bowlerRow.bowlingAttribB;
            WorldCupCanvas.smallFont.drawText(g, new StringBuffer().append("").append(bowlingTotal).toString(), 205, xPos, 17);
            // After row 10, the eleventh player, one extra row of space holds the "Reserves"
            // heading. It appears only when row 10 is in the window, and any later rows are drawn
            // one row lower.
            if (loop == 10) {
                xPos += rowHeight;
                WorldCupCanvas.smallFont.drawText(g, "Reserves", 120, xPos, 17);
            }
            xPos += rowHeight;
            loop++;
        }
        WorldCupCanvas.smallFont.selectPage(0);
        // The prompt uses the blink counter to show on six ticks in ten; its wording depends on
        // whether a row is already marked.
        if ((blinkTimer % 5) < 3) {
            if (selectedSlot == -1) {
                WorldCupCanvas.smallFont.drawText(g, "Press 5 To Select", 120, 304, 3);
            } else {
                WorldCupCanvas.smallFont.drawText(g, "Press 5 To Swap", 120, 304, 3);
            }
        }
        WorldCupCanvas.drawSoftKeys(g, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
    }

    /**
     * Resume prompt, state 10, reached from the main menu when the chosen mode has a save. Its
     * list offers resume and new game. New game asks for confirmation, then resets the mode's
     * saved slots and opens the team picker (state 9). Returns false only when resume is chosen.
     */
    private boolean updateConfirm() {
        if (step == -1) {
            GameCanvas _this = this;
            try {
                GameUtil.loadStringTable("/STR_ID.bin");
                _this.resumeLabel = GameUtil.getString(37);
                _this.newGameLabel = GameUtil.getString(38);
            } catch (Exception exception) {
            }
            // Resume and New Game are matched by reference, the same way as on the main menu.
            menuItems = new String[]{_this.resumeLabel, _this.newGameLabel};
            menuCursor = 0;
            _this.confirming = false;
            step++;
        }
        // Code 64 backs out in two levels: from the question back to the list, and from the list
        // to the main menu, with step reset so the menu reloads its labels.
        if (WorldCupCanvas.isPressed(64)) {
            if (!confirming) {
                state = 0;
                step = -1;
                frame = 0;
            } else {
                confirming = false;
            }
        } else if (WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
            // While the list shows, a confirm acts on the highlighted label; while the question
            // shows, a confirm wipes the save.
            if (!confirming) {
                if (GameCanvas.menuItems[menuCursor] == resumeLabel) {
                    // Choosing the resume label ends this front end with result 2. The label with
                    // id 38 opens the wipe prompt.
                    result = 2;
                    return false;
                }
                // New game only raises the question; nothing is written until the next confirm.
                if (GameCanvas.menuItems[menuCursor] == newGameLabel) {
                    confirming = true;
                }
            } else {
                // Wipe the saved progress of the chosen mode
                if (mode == 2) {
                    String[] slots = SaveStore.read(SaveStore.storeName);
                    int loop = 0;
                    // The loop goes on while either bound holds. Slots before squadStart are
                    // reset to "-1" and those from reserveStart on to "0", so slot 0 reads as
                    // having no save again; the other mode's save between them is kept.
                    while (loop < slots.length || loop < BaseConstants.slotCount) {
                        if (loop < BaseConstants.squadStart) {
                            slots[loop] = "-1";
                        } else if (loop >= BaseConstants.reserveStart) {
                            slots[loop] = "0";
                        }
                        loop++;
                    }
                    SaveStore.write(SaveStore.storeName, slots);
                } else if (mode == 1) {
                    // Mode 1 sets slots from BaseConstants.squadStart up to reserveStart to "-1"
                    // and slots from reserveStart on to "0". Its slot squadStart then reads as
                    // empty, and the slots before squadStart are kept.
                    String[] slots = SaveStore.read(SaveStore.storeName);
                    int loop = BaseConstants.squadStart;
                    while (loop < slots.length || loop < BaseConstants.reserveStart) {
                        if (loop < BaseConstants.reserveStart) {
                            slots[loop] = "-1";
                        } else {
                            slots[loop] = "0";
                        }
                        loop++;
                    }
                    SaveStore.write(SaveStore.storeName, slots);
                }
                // After a wipe the user picks a team afresh in state 9; step is reset so that
                // screen initialises.
                step = -1;
                state = 9;
            }
        } else if (WorldCupCanvas.isPressed(4)) {
            // With two items the wrap turns 0 into (0 + 1) % 2 = 1 and back again.
            menuCursor = (menuCursor + menuItems.length - 1) % menuItems.length;
        } else if (WorldCupCanvas.isPressed(8)) {
            menuCursor = (menuCursor + 1) % menuItems.length;
        }
        return true;
    }

    /**
     * Advances the current state by one tick and handles its keys. It returns false when control
     * should pass back to the caller, and true otherwise. States 0, 1, 8 and 10 return directly;
     * the others break out of the switch and advance frame.
     */
    public final boolean update() {
        switch (state) {
            case 0:
                return updateMenu();
            case 1:
                {
                    GameCanvas _this = this;
                    if (step == -1) {
                        _this.loadModeSettings();
                    }
                    // Back returns to the screen that led here: the single team picker for modes 1
                    // and 2, or the home and away picker for mode 0.
                    if (WorldCupCanvas.isPressed(64)) {
                        if (mode == 2 || mode == 1) {
                            _this.state = 9;
                        } else {
                            _this.state = 2;
                        }
                        step = -1;
                        step = -1;
                        _this.frame = 0;
                    } else if (WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
                        // Modes 1 and 2 finish the front end here with result 1; mode 0 goes on to
                        // order its squad in state 3.
                        if (mode == 2 || mode == 1) {
                            _this.result = 1;
                            return false;
                        }
                        _this.result = 0;
                        step = -1;
                        _this.state = 3;
                        step = -1;
                        _this.frame = 0;
                    } else if (WorldCupCanvas.isPressed(4) || WorldCupCanvas.isPressed(8)) {
                        // Codes 4 and 8 both move between the two rows, since (cursor + 1) % 2
                        // just toggles between 0 and 1.
                        _this.cursor = (_this.cursor + 1) % 2;
                    } else if (WorldCupCanvas.isPressed(1)) {
                        // Code 1 lowers the value in the focused row with wraparound: with three
                        // mode names, modeIndex 0 becomes (0 - 1 + 3) % 3 = 2.
                        if (_this.cursor == 0) {
                            modeIndex = (modeIndex + -1 + _this.modeNames.length) % _this.modeNames.length;
                        } else {
                            overIndex = (overIndex + -1 + UiLayout.stepSizes.length) % UiLayout.stepSizes.length;
                        }
                    } else if (WorldCupCanvas.isPressed(2)) {
                        // Code 2 raises the value, wrapping from the last one back to 0.
                        if (_this.cursor == 0) {
                            modeIndex = (modeIndex + 1) % _this.modeNames.length;
                        } else {
                            overIndex = (overIndex + 1) % UiLayout.stepSizes.length;
                        }
                    }
                    return true;
                }
            // Home and away picker for mode 0. On entry it sets 14 teams, home 0 and away 1, reads
            // both names and loads the flag sheet.
            case 2:
                {
                    GameCanvas _this = this;
                    if (step == -1) {
                        GameCanvas self = _this;
                        _this.teamCount = 14;
                        homeIndex = 0;
                        awayIndex = 1;
                        String homeName = GameUtil.getString(60 + homeIndex);
                        self.homeTeamName = homeName;
                        String awayName = GameUtil.getString(60 + awayIndex);
                        self.awayTeamName = awayName;
                        _this.cursor = 0;
                        self.flagSprites = new SpriteSheet("/flags.png", "/flags.bin");
                        self.flagSprites.load();
                        step++;
                    }
                    // Back frees the flags and returns to the main menu.
                    if (WorldCupCanvas.isPressed(64)) {
                        _this.releaseFlags();
                        _this.state = 0;
                        step = -1;
                        _this.frame = 0;
                    } else if (WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
                        // The first confirm moves focus from home to away; the second frees the
                        // flags and opens the settings screen.
                        if (_this.cursor == 0) {
                            _this.cursor = (_this.cursor + 1) % 2;
                        } else {
                            _this.releaseFlags();
                            _this.state = 1;
                            step = -1;
                            _this.frame = 0;
                        }
                    } else if (WorldCupCanvas.isPressed(1)) {
                        // Lowering home onto the away team pushes away one step forward: home 1
                        // and away 0 give home 0, so away becomes 1. This keeps the two indexes
                        // different.
                        if (_this.cursor == 0) {
                            homeIndex = (homeIndex + _this.teamCount + -1) % _this.teamCount;
                            if (awayIndex == homeIndex) {
                                awayIndex = (awayIndex + 1) % _this.teamCount;
                                String awayName = GameUtil.getString(60 + awayIndex);
                                _this.awayTeamName = awayName;
                            }
                            String homeName = GameUtil.getString(60 + homeIndex);
                            _this.homeTeamName = homeName;
                        } else {
                            // Lowering away skips over the home team: home 0 and away 1 give 0,
                            // which equals home, so away steps again to (0 + 14 - 1) % 14 = 13.
                            awayIndex = (awayIndex + _this.teamCount + -1) % _this.teamCount;
                            if (awayIndex == homeIndex) {
                                awayIndex = (awayIndex + _this.teamCount + -1) % _this.teamCount;
                            }
                            String awayName = GameUtil.getString(60 + awayIndex);
                            _this.awayTeamName = awayName;
                        }
                    } else if (WorldCupCanvas.isPressed(2)) {
                        if (_this.cursor == 0) {
                            // Raising home onto the away team pushes away one step back: home 0
                            // and away 1 give home 1, so away becomes 0.
                            homeIndex = (homeIndex + 1) % _this.teamCount;
                            if (awayIndex == homeIndex) {
                                awayIndex = (awayIndex + _this.teamCount + -1) % _this.teamCount;
                                String awayName = GameUtil.getString(60 + awayIndex);
                                _this.awayTeamName = awayName;
                            }
                            String homeName = GameUtil.getString(60 + homeIndex);
                            _this.homeTeamName = homeName;
                        } else {
                            // Raising away skips the home team in the same way, by stepping
                            // forward once more.
                            awayIndex = (awayIndex + 1) % _this.teamCount;
                            if (awayIndex == homeIndex) {
                                awayIndex = (awayIndex + 1) % _this.teamCount;
                            }
                            String awayName = GameUtil.getString(60 + awayIndex);
                            _this.awayTeamName = awayName;
                        }
                    }
                    break;
                }
            // Squad ordering for mode 0. On entry it loads the home team's players from the file
            // named by string 75 + homeIndex and allocates the two eleven-player arrays. It also
            // measures rows from the player selection sheet, which must already be loaded.
            case 3:
                {
                    GameCanvas _this = this;
                    if (step == -1) {
                        String fileName = GameUtil.getString(75 + homeIndex);
                        String path = new StringBuffer().append("/").append(fileName).append(".bin").toString();
                        GameCanvas.squad = GameUtil.loadPlayers(path);
                        GameCanvas.squadA = new Player2[11];
                        GameCanvas.squadB = new Player2[11];
                        _this.selectedSlot = -1;
                        _this.rowHeight = _this.playerSprites.getFrameHeight(2);
                        _this.rowHeight += 2;
                        _this.blinkTimer = 0;
                        _this.cursor = 0;
                        step++;
                    }
                    // Back returns to settings. The squad is reloaded from file when this screen
                    // is entered again, so any order made here is lost.
                    if (WorldCupCanvas.isPressed(64)) {
                        _this.state = 1;
                        step = -1;
                        _this.frame = 0;
                    } else if (WorldCupCanvas.isPressed(32)) {
                        // Only code 32 commits the order; codes 16 and 262144 instead mark or swap
                        // rows.
                        GameCanvas.loadSquads();
                        _this.state = 4;
                        step = -1;
                        _this.frame = 0;
                    } else if (WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
                        // The first press marks the cursor row. The second swaps the marked row
                        // with the cursor row and clears the mark; pressing twice on the same row
                        // swaps it with itself, which only clears the mark.
                        if (_this.selectedSlot == -1) {
                            _this.selectedSlot = _this.cursor;
                        } else {
                            Player2 temp = GameCanvas.squad[_this.cursor];
                            GameCanvas.squad[_this.cursor] = GameCanvas.squad[_this.selectedSlot];
                            GameCanvas.squad[_this.selectedSlot] = temp;
                            _this.selectedSlot = -1;
                        }
                    } else if (WorldCupCanvas.isHeld(4)) {
                        // Held keys move one row per tick and stop at the ends instead of
                        // wrapping.
                        _this.cursor--;
                        if (_this.cursor < 0) {
                            _this.cursor = 0;
                        }
                    } else if (WorldCupCanvas.isHeld(8)) {
                        _this.cursor++;
                        if (_this.cursor >= GameCanvas.squad.length) {
                            _this.cursor = GameCanvas.squad.length - 1;
                        }
                    }
                    _this.blinkTimer++;
                    _this.blinkTimer %= 10;
                    break;
                }
            // Toss and side choice, state 4. On entry it clears tossPending, assumes the toss is
            // won and highlights option 0. It also loads the menu sheet into the static
            // MatchScreen.menuSprites, which render uses here in place of this.menuSprites.
            case 4:
                {
                    GameCanvas _this = this;
                    if (step == -1) {
                        GameCanvas self = _this;
                        _this.tossPending = false;
                        self.tossWon = true;
                        GameCanvas.tossChoice = 0;
                        MatchScreen.menuSprites = new SpriteSheet("/menu.png", "/menu.bin");
                        MatchScreen.menuSprites.load();
                        step++;
                    }
                    // Back goes to the main menu in practice and to the squad screen otherwise. It
                    // does not return, so the checks below still run in the same tick.
                    if (WorldCupCanvas.isPressed(64)) {
                        if (mode == 3) {
                            _this.state = 0;
                        } else {
                            _this.state = 3;
                        }
                        step = -1;
                    }
                    // Either code flips the highlight between 0 and 1.
                    if (WorldCupCanvas.isPressed(4)) {
                        GameCanvas.tossChoice = 1 - GameCanvas.tossChoice;
                    } else if (WorldCupCanvas.isPressed(8)) {
                        GameCanvas.tossChoice = 1 - GameCanvas.tossChoice;
                    } else if (WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
                        // Resolving the coin: the user wins when tossChoice matches
                        // GameUtil.random(2), and the highlight then resets to 0 for the bat or
                        // bowl choice. On a loss, the opponent's name is read and a second random
                        // value sets the user's side, 0 meaning the user bats.
                        if (_this.tossPending) {
                            _this.tossPending = false;
                            int aiChoice = GameUtil.random(2);
                            if (GameCanvas.tossChoice == aiChoice) {
                                _this.tossWon = true;
                                GameCanvas.tossChoice = 0;
                            } else {
                                _this.tossWon = false;
                                String name = GameUtil.getString(60 + awayIndex);
                                _this.opponentName = name;
                                int aiElection = GameUtil.random(2);
                                if (aiElection == 0) {
                                    _this.electedBat = true;
                                } else {
                                    _this.electedBat = false;
                                }
                            }
                        } else if (mode == 3) {
                            // Practice has no toss: option 0 means bat, option 1 means bowl, and
                            // the match starts.
                            if (GameCanvas.tossChoice == 0) {
                                _this.electedBat = true;
                            } else {
                                _this.electedBat = false;
                            }
                            _this.state = 8;
                            step = -1;
                            _this.frame = 0;
                        } else {
                            // Only a won toss lets the highlight set the side; after a loss, the
                            // random election stays.
                            if (_this.tossWon) {
                                if (GameCanvas.tossChoice == 0) {
                                    _this.electedBat = true;
                                } else {
                                    _this.electedBat = false;
                                }
                            }
                            _this.state = 8;
                            step = -1;
                            _this.frame = 0;
                        }
                    }
                    break;
                }
            case 7:
                {
                    GameCanvas _this = this;
                    // Loading screen: one resource is loaded per frame
                    if (step == -1) {
                        // Frames 0, 1, 2, 5 and 6 each do one load step, while 3, 4, 7 and 8 load
                        // nothing. Creating a sprite sheet and calling its load are split across
                        // two ticks. frame advances at the end of update, so the menu is reached
                        // on the tenth tick.
                        if (_this.frame == 0) {
                            _this.splashImage = ImageLoader.load("/splash.png");
                        } else if (_this.frame == 1) {
                            _this.menuSprites = new SpriteSheet("/menu.png", "/menu.bin");
                        } else if (_this.frame == 2) {
                            _this.menuSprites.load();
                        } else if (_this.frame == 5) {
                            _this.playerSprites = new SpriteSheet("/player_selection.png", "/player_selection.bin");
                        } else if (_this.frame == 6) {
                            _this.playerSprites.load();
                        } else if (_this.frame == 9) {
                            // step is still -1 here, so the main menu sets itself up on the next
                            // update. The loading image is dropped because nothing draws it after
                            // this.
                            _this.state = 0;
                            _this.loadingImage = null;
                        }
                    }
                    break;
                }
            // Match, state 8. On entry it passes the chosen mode index to MatchScreen and builds a
            // match: from the practice side choice alone, or from both elevens, both team indexes
            // and the side. The splash image and both menu sheets are released while the match
            // runs.
            case 8:
                {
                    GameCanvas _this = this;
                    if (step == -1) {
                        MatchScreen.modeIndex = GameCanvas.modeIndex;
                        if (mode == 3) {
                            _this.matchScreen = new MatchScreen(_this.electedBat);
                        } else {
                            _this.matchScreen = new MatchScreen(GameCanvas.squadA, GameCanvas.squadB, GameCanvas.homeIndex, GameCanvas.awayIndex, _this.electedBat, false);
                        }
                        _this.splashImage = null;
                        _this.menuSprites.release();
                        _this.menuSprites = null;
                        _this.playerSprites.release();
                        _this.playerSprites = null;
                        step++;
                    }
                    // When the match screen reports its end, the released images are reloaded and
                    // state goes to 2. false is returned so the caller regains control.
                    if (!_this.matchScreen.update()) {
                        _this.matchScreen = null;
                        step = -1;
                        GameCanvas canvas = _this;
                        _this.splashImage = ImageLoader.load("/splash.png");
                        canvas.menuSprites = new SpriteSheet("/menu.png", "/menu.bin");
                        canvas.menuSprites.load();
                        canvas.playerSprites = new SpriteSheet("/player_selection.png", "/player_selection.bin");
                        canvas.playerSprites.load();
                        step = -1;
                        _this.state = 2;
                        return false;
                    }
                    return true;
                }
            // Single team picker for modes 1 and 2. On entry it sets home to team 0, reads its
            // name and loads the flag sheet. Confirm, here only codes 32 and 16, opens settings;
            // codes 1 and 2 step through the fourteen teams with wraparound.
            case 9:
                {
                    GameCanvas _this = this;
                    if (step == -1) {
                        GameCanvas self = _this;
                        _this.teamCount = 14;
                        homeIndex = 0;
                        String teamName = GameUtil.getString(60 + homeIndex);
                        self.homeTeamName = teamName;
                        _this.cursor = 0;
                        self.flagSprites = new SpriteSheet("/flags.png", "/flags.bin");
                        self.flagSprites.load();
                        step++;
                    }
                    if (WorldCupCanvas.isPressed(64)) {
                        _this.state = 0;
                        step = -1;
                        _this.frame = 0;
                    } else if (WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16)) {
                        _this.state = 1;
                        step = -1;
                        _this.frame = 0;
                    } else if (WorldCupCanvas.isPressed(1)) {
                        // Example: team 0 moved back gives (0 + 14 - 1) % 14 = 13.
                        homeIndex = (homeIndex + _this.teamCount + -1) % _this.teamCount;
                        String teamName = GameUtil.getString(60 + homeIndex);
                        _this.homeTeamName = teamName;
                    } else if (WorldCupCanvas.isPressed(2)) {
                        homeIndex = (homeIndex + 1) % _this.teamCount;
                        String teamName = GameUtil.getString(60 + homeIndex);
                        _this.homeTeamName = teamName;
                    }
                    break;
                }
            case 10:
                return updateConfirm();
        }
        // Reached only by states that break out of the switch, and by any state value the switch
        // does not list; frame cycles from 0 to 9 as a byte.
        frame++;
        frame %= 10;
        return true;
    }

    /**
     * Draws the current state. Most cases draw nothing while step is -1, because their strings and
     * sprites are created in update. State 1 runs its own setup here instead, and the loading
     * screen draws only while step is -1.
     */
    public final void render(Graphics g) {
        int flagY;
        switch (state) {
            case 0:
                {
                    Graphics g2 = g;
                    GameCanvas _this = this;
                    if (step == -1) {
                        return;
                    }
                    _this.drawBackground(g2);
                    _this.menuSprites.drawFrame(g2, 0, 0, 0);
                    WorldCupCanvas.whiteFont.selectPage(0);
                    WorldCupCanvas.whiteFont.drawText(g2, "Modes", 10, 25, 6);
                    WorldCupCanvas.drawMenu(g2, menuItems, menuCursor, _this.menuSprites);
                    WorldCupCanvas.drawSoftKeys(g2, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
                    return;
                }
            case 1:
                {
                    Graphics g2 = g;
                    GameCanvas _this = this;
                    if (step == -1) {
                        _this.loadModeSettings();
                        return;
                    }
                    GameUtil.clearScreen(g2);
                    _this.drawBackground(g2);
                    _this.menuSprites.drawFrame(g2, 0, 0, 0);
                    // Frame 3's rectangle is passed to GameUtil.drawPatch with patchImage before
                    // frame 3 itself is drawn; the other panels on these screens use the same
                    // pattern.
                    int[] region = _this.menuSprites.getFrameRect(3);
                    GameUtil.drawPatch(g2, region, _this.patchImage);
                    _this.menuSprites.drawFrame(g2, 3, 0, 0);
                    WorldCupCanvas.whiteFont.selectPage(0);
                    WorldCupCanvas.smallFont.selectPage(0);
                    WorldCupCanvas.whiteFont.drawText(g2, _this.titleText, 10, 25, 6);
                    WorldCupCanvas.whiteFont.selectPage(1);
                    WorldCupCanvas.whiteFont.drawText(g2, _this.subtitleText, 120, 115, 3);
                    // Frames 4, 16 and 15 mark the focused row, drawn at y 150 for the mode row
                    // and at y 225 for the value row.
                    if (_this.cursor == 0) {
                        _this.menuSprites.drawFrame(g2, 4, 120, 150);
                        _this.menuSprites.drawFrame(g2, 16, 60, 150);
                        _this.menuSprites.drawFrame(g2, 15, 180, 150);
                    }
                    String modeText = _this.modeNames[modeIndex];
                    WorldCupCanvas.smallFont.drawText(g2, modeText, 120, 150, 3);
                    WorldCupCanvas.whiteFont.drawText(g2, _this.footerText, 120, 190, 3);
                    if (_this.cursor == 1) {
                        _this.menuSprites.drawFrame(g2, 4, 120, 225);
                        _this.menuSprites.drawFrame(g2, 16, 60, 225);
                        _this.menuSprites.drawFrame(g2, 15, 180, 225);
                    }
                    // The value row shows the number stored in UiLayout.stepSizes at overIndex.
                    String overText = new StringBuffer().append("").append(UiLayout.stepSizes[overIndex]).toString();
                    WorldCupCanvas.smallFont.drawText(g2, overText, 120, 225, 3);
                    WorldCupCanvas.drawSoftKeys(g2, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
                    return;
                }
            case 2:
                {
                    Graphics g2 = g;
                    GameCanvas _this = this;
                    if (step != -1) {
                        GameUtil.clearScreen(g2);
                        _this.drawBackground(g2);
                        _this.menuSprites.drawFrame(g2, 0, 0, 0);
                        WorldCupCanvas.whiteFont.selectPage(0);
                        WorldCupCanvas.whiteFont.drawText(g2, "Choose Sides", 10, 25, 6);
                        int[] region = _this.menuSprites.getFrameRect(5);
                        GameUtil.drawPatch(g2, region, _this.patchImage);
                        _this.menuSprites.drawFrame(g2, 5, 0, 0);
                        // When focus is on home, frames 16 and 15 are drawn beside its flag and
                        // its name uses page 1; otherwise the name uses page 0.
                        if (_this.cursor == 0) {
                            _this.menuSprites.drawFrame(g2, 16, 60, 128);
                            _this.menuSprites.drawFrame(g2, 15, 180, 128);
                            WorldCupCanvas.whiteFont.selectPage(1);
                        } else {
                            WorldCupCanvas.whiteFont.selectPage(0);
                        }
                        String homeText = new StringBuffer().append("").append(_this.homeTeamName).toString();
                        WorldCupCanvas.whiteFont.drawText(g2, homeText, 120, 95, 3);
                        // Flag frames are indexed directly by team index.
                        int flagIndex = 0 + homeIndex;
                        _this.flagSprites.drawFrame(g2, flagIndex, 120, 128);
                        // The away panel, name and flag appear only once focus has moved to the
                        // away row.
                        if (_this.cursor == 1) {
                            int[] awayRegion = _this.menuSprites.getFrameRect(6);
                            GameUtil.drawPatch(g2, awayRegion, _this.patchImage);
                            _this.menuSprites.drawFrame(g2, 6, 0, 0);
                            _this.menuSprites.drawFrame(g2, 16, 60, 245);
                            _this.menuSprites.drawFrame(g2, 15, 180, 245);
                            WorldCupCanvas.whiteFont.selectPage(1);
                            String awayText = new StringBuffer().append("").append(_this.awayTeamName).toString();
                            WorldCupCanvas.whiteFont.drawText(g2, awayText, 120, 212, 3);
                            flagY = 0 + awayIndex;
                            _this.flagSprites.drawFrame(g2, flagY, 120, 245);
                        }
                        WorldCupCanvas.drawSoftKeys(g2, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
                        return;
                    }
                    return;
                }
            case 3:
                drawSquad(g);
                return;
            case 4:
                {
                    Graphics g2 = g;
                    GameCanvas _this = this;
                    if (step == -1) {
                        return;
                    }
                    GameUtil.clearScreen(g2);
                    _this.drawBackground(g2);
                    MatchScreen.menuSprites.drawFrame(g2, 0, 0, 0);
                    // Four screens share state 4, tested in this order: the coin call, the
                    // practice side choice, the side choice after a won toss, and the lost-toss
                    // message.
                    if (_this.tossPending) {
                        int[] region = MatchScreen.menuSprites.getFrameRect(7);
                        GameUtil.drawPatch(g2, region, _this.patchImage);
                        MatchScreen.menuSprites.drawFrame(g2, 7, 0, 0);
                        WorldCupCanvas.whiteFont.selectPage(0);
                        WorldCupCanvas.whiteFont.drawText(g2, "Toss", 10, 25, 6);
                        WorldCupCanvas.whiteFont.selectPage(0);
                        // Frame 14 marks the highlighted option and frame 13 the other one.
                        if (tossChoice == 0) {
                            MatchScreen.menuSprites.drawFrame(g2, 14, 120, 145);
                        } else {
                            MatchScreen.menuSprites.drawFrame(g2, 13, 120, 145);
                        }
                        WorldCupCanvas.whiteFont.drawText(g2, "Heads", 120, 145, 3);
                        if (tossChoice == 1) {
                            MatchScreen.menuSprites.drawFrame(g2, 14, 120, 195);
                        } else {
                            MatchScreen.menuSprites.drawFrame(g2, 13, 120, 195);
                        }
                        WorldCupCanvas.whiteFont.drawText(g2, "Tails", 120, 195, 3);
                        WorldCupCanvas.drawSoftKeys(g2, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
                        return;
                    } else if (mode == 3) {
                        int[] region = MatchScreen.menuSprites.getFrameRect(7);
                        GameUtil.drawPatch(g2, region, _this.patchImage);
                        MatchScreen.menuSprites.drawFrame(g2, 7, 0, 0);
                        WorldCupCanvas.whiteFont.selectPage(0);
                        WorldCupCanvas.whiteFont.drawText(g2, "Practice", 10, 25, 6);
                        WorldCupCanvas.whiteFont.selectPage(1);
                        WorldCupCanvas.whiteFont.drawText(g2, "Please Choose", 120, 140, 3);
                        WorldCupCanvas.whiteFont.selectPage(0);
                        if (tossChoice == 0) {
                            MatchScreen.menuSprites.drawFrame(g2, 14, 120, 165);
                        } else {
                            MatchScreen.menuSprites.drawFrame(g2, 13, 120, 165);
                        }
                        WorldCupCanvas.whiteFont.drawText(g2, "BAT", 120, 165, 3);
                        if (tossChoice == 1) {
                            MatchScreen.menuSprites.drawFrame(g2, 14, 120, 195);
                        } else {
                            MatchScreen.menuSprites.drawFrame(g2, 13, 120, 195);
                        }
                        WorldCupCanvas.whiteFont.drawText(g2, "BOWL", 120, 195, 3);
                        WorldCupCanvas.drawSoftKeys(g2, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
                        return;
                    } else if (_this.tossWon) {
                        int[] region = MatchScreen.menuSprites.getFrameRect(7);
                        GameUtil.drawPatch(g2, region, _this.patchImage);
                        MatchScreen.menuSprites.drawFrame(g2, 7, 0, 0);
                        WorldCupCanvas.whiteFont.selectPage(0);
                        WorldCupCanvas.whiteFont.drawText(g2, "Toss", 10, 25, 6);
                        WorldCupCanvas.whiteFont.selectPage(1);
                        WorldCupCanvas.whiteFont.drawText(g2, "You Won", 120, 120, 3);
                        WorldCupCanvas.whiteFont.drawText(g2, "Please Choose", 120, 140, 3);
                        WorldCupCanvas.whiteFont.selectPage(0);
                        if (tossChoice == 0) {
                            MatchScreen.menuSprites.drawFrame(g2, 14, 120, 165);
                        } else {
                            MatchScreen.menuSprites.drawFrame(g2, 13, 120, 165);
                        }
                        WorldCupCanvas.whiteFont.drawText(g2, "BAT", 120, 165, 3);
                        if (tossChoice == 1) {
                            MatchScreen.menuSprites.drawFrame(g2, 14, 120, 195);
                        } else {
                            MatchScreen.menuSprites.drawFrame(g2, 13, 120, 195);
                        }
                        WorldCupCanvas.whiteFont.drawText(g2, "BOWL", 120, 195, 3);
                        WorldCupCanvas.drawSoftKeys(g2, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
                        return;
                    } else {
                        int[] region = MatchScreen.menuSprites.getFrameRect(7);
                        GameUtil.drawPatch(g2, region, _this.patchImage);
                        MatchScreen.menuSprites.drawFrame(g2, 7, 0, 0);
                        WorldCupCanvas.whiteFont.selectPage(0);
                        WorldCupCanvas.whiteFont.drawText(g2, "Toss", 10, 25, 6);
                        WorldCupCanvas.whiteFont.selectPage(1);
                        WorldCupCanvas.whiteFont.drawText(g2, "You Lost", 120, 120, 3);
                        // electedBat holds the user's side, so false (the user bowls) is reported
                        // as the opponent batting first.
                        if (!_this.electedBat) {
                            String message = new StringBuffer().append(_this.opponentName).append(" Has Elected To Bat First").toString();
                            WorldCupCanvas.whiteFont.drawWrappedText(g2, message, 120, 153, 3, 120);
                        } else {
                            String message = new StringBuffer().append(_this.opponentName).append(" Has Elected To Bowl First").toString();
                            WorldCupCanvas.whiteFont.drawWrappedText(g2, message, 120, 153, 3, 120);
                        }
                        WorldCupCanvas.drawSoftKeys(g2, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
                        return;
                    }
                }
            case 7:
                {
                    Graphics g2 = g;
                    GameCanvas _this = this;
                    if (step == -1) {
                        // Clears the fixed 240 by 320 screen to black before GameUtil.drawLoading
                        // draws progress from frame.
                        g2.setColor(0);
                        g2.fillRect(0, 0, 240, 320);
                        g2.setColor(255, 255, 255);
                        GameUtil.drawLoading(g2, _this.frame, _this.loadingImage, _this.patchImage);
                        g2.setColor(0, 0, 0);
                        return;
                    }
                    return;
                }
            case 8:
                {
                    Graphics g2 = g;
                    GameCanvas _this = this;
                    // Nothing is drawn until the match screen exists.
                    if (step != -1) {
                        _this.matchScreen.paint(g2);
                        return;
                    }
                    return;
                }
            case 9:
                {
                    Graphics g2 = g;
                    GameCanvas _this = this;
                    if (step != -1) {
                        GameUtil.clearScreen(g2);
                        _this.drawBackground(g2);
                        _this.menuSprites.drawFrame(g2, 0, 0, 0);
                        WorldCupCanvas.whiteFont.selectPage(0);
                        WorldCupCanvas.whiteFont.drawText(g2, "Pick A Team", 10, 25, 6);
                        int[] region = _this.menuSprites.getFrameRect(9);
                        GameUtil.drawPatch(g2, region, _this.patchImage);
                        _this.menuSprites.drawFrame(g2, 9, 0, 0);
                        _this.menuSprites.drawFrame(g2, 16, 60, 170);
                        _this.menuSprites.drawFrame(g2, 15, 180, 170);
                        WorldCupCanvas.whiteFont.selectPage(0);
                        String text = new StringBuffer().append("").append(_this.homeTeamName).toString();
                        WorldCupCanvas.whiteFont.drawText(g2, text, 120, 139, 3);
                        // flagY here is only the flag frame index, equal to homeIndex.
                        flagY = 0 + homeIndex;
                        _this.flagSprites.drawFrame(g2, flagY, 120, 170);
                        WorldCupCanvas.drawSoftKeys(g2, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
                        return;
                    }
                    return;
                }
            case 10:
                {
                    Graphics g2 = g;
                    GameCanvas _this = this;
                    if (step != -1) {
                        _this.drawBackground(g2);
                        _this.menuSprites.drawFrame(g2, 0, 0, 0);
                        WorldCupCanvas.whiteFont.selectPage(0);
                        WorldCupCanvas.whiteFont.drawText(g2, "Resume", 10, 25, 6);
                        if (!_this.confirming) {
                            WorldCupCanvas.drawMenu(g2, menuItems, menuCursor, _this.menuSprites);
                        } else {
                            // The question is fitted to frame 3's rectangle, read as x, y, width
                            // and height: it is centred there and wrapped to the width minus 10.
                            // For a rectangle of 10, 100, 220, 80 the text centres at 120, 140 and
                            // wraps at 210.
                            int[] region = _this.menuSprites.getFrameRect(3);
                            GameUtil.drawPatch(g2, region, _this.patchImage);
                            _this.menuSprites.drawFrame(g2, 3, 0, 0);
                            WorldCupCanvas.whiteFont.selectPage(0);
                            String text = "Your Progress Will Be Lost.Are You Sure?";
                            WorldCupCanvas.whiteFont.drawWrappedText(g2, text, region[0] + (region[2] >> 1), region[1] + (region[3] >> 1), 3, region[2] - 10);
                        }
                        WorldCupCanvas.drawSoftKeys(g2, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
                        return;
                    }
                    return;
                }
        }
    }

    /**
     * Draws the splash image at the origin, then hands the whole 240 by 320 area to
     * GameUtil.drawPatch with the white patch image. splashImage is null during a match, so only
     * the other states use this.
     */
    private void drawBackground(Graphics g) {
        g.drawImage(splashImage, 0, 0, 0);
        GameUtil.drawPatch(g, new int[]{0, 0, 240, 320}, whitePatchImage);
    }

    /**
     * Calls startMatch on the match screen, but only in state 8, the state that creates
     * matchScreen; in any other state the call does nothing.
     */
    public final void stopMatch() {
        if (state == 8) {
            matchScreen.startMatch();
        }
    }

}
