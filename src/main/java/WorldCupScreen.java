/*
 * Runs a cricket World Cup as a state machine: update() reads keys, loads resources and moves
 * iState between the loading, resume menu, tournament home, team pick, toss, versus, match,
 * standings, fixtures and result screens, while render() draws whichever screen iState names. Each
 * screen uses iInternalState as a one-shot setup flag: -1 means its resources are not ready, so
 * the matching update case runs its setup and raises it to 0, and render draws nothing for that
 * screen until then. The infinite mode keeps group tables, fixtures and knockout brackets in
 * static arrays, lets simulateGroupMatch and simulateKnockOutMatch play every match that does not
 * involve the user, and saves and restores them through SaveStore as '^'-separated strings. The
 * quick mode instead plays a four-round bracket held in iTournamentStatus. The constructor must
 * run first, because it starts LOADING_SCREEN, whose step-by-step loadStep builds the arrays every
 * later state reads.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Much of the tournament state is static and so outlives a single instance; the constructor resets
 * iCurMatch, iLastSimulatedMatch, iPlayerTeamID and iGameMode, and loadStep rebuilds the tables
 * when bFreshStart is set.
 */
public final class WorldCupScreen {
    /**
     * Creates the World Cup screen.
     * @param mode The game mode (1 = Quick World Cup, 2 = Infinite World Cup, 3 = Practice).
     * @param iTeamID    The ID of the user's team.
     * @param isResume     true to continue from the saved game; otherwise false.
     */
    public WorldCupScreen(int mode, int iTeamID, boolean isResume) 
    {
        // Clear until a tournament is won; MATCH_WINNER reads it to choose the champion artwork
        // over the defeat artwork, and the saved win counter is bumped only when it is set.
        bKnockOutDone = false;
    	// With bFreshStart set, loadStep step 7 builds new group tables or a new bracket, and step
    	// 9 sends quick mode to TOURNAMENT_HOME instead of RESUME_MENU.
    	bFreshStart = true;
        iGameMode = mode;
        
        /** Initialize the loading images */
        imgLoading = ImageLoader.load("/loading.png");
        patchImage = ImageLoader.load("/patch.png");
        imgWhitePatch = ImageLoader.load("/whitepatch.png");
        
        // iShowTimer doubles as the loadStep step counter, so it must start at 0 for loading to
        // begin with the splash image.
        iShowTimer = 0;
        
        // Starting at match 0 with iLastSimulatedMatch at -1 makes the two differ, so the first
        // New Game press runs the simulation of the other group's matches.
        iCurMatch = 0;
        iLastSimulatedMatch = -1;
        iPlayerTeamID = iTeamID;
        /** Teams that reach the knockout stage */
        iKnockOutTeams = new int[8];
        
        // -1 is the "not set up" mark that LOADING_SCREEN needs in order to keep calling loadStep
        // each frame.
        iInternalState = -1;
        iShowTimer = 0;
        
        /** Set the flag for saved game loading */
        bLoadSavedGame = isResume;
        
        /** Load the menu sprites and start loading */
        spriteMenu = new SpriteSheet("/menu.png", "/menu.bin");
        spriteMenu.load();
        // The first update therefore runs loadStep; the loading screen leaves for the menus on its
        // own once step 9 is reached.
        iState = LOADING_SCREEN;
    }
    
    /**
     * The call is made only in GAME_SCREEN, because matchScreen is null before the first match and
     * is set back to null when a match ends.
     */
    public final void stopMatch() {
        if(iState == GAME_SCREEN) {
            matchScreen.startMatch();
        }
    }
    
    /**
     * Each case draws the screen named by iState. Most cases skip drawing while iInternalState is
     * -1, because their sprites, names or images are loaded by the matching update case;
     * LOADING_SCREEN works the other way round and draws only while the flag is still -1.
     */
    public final void render(Graphics g) {
        switch(iState) {
            case RESUME_MENU:
            {
                if(iInternalState != -1) {
                    GameUtil.clearScreen(g);                
                    drawBackground(g);
                    spriteMenu.drawFrame(g, 0, 0, 0);

                    WorldCupCanvas.whiteFont.selectPage(0);   
                    WorldCupCanvas.whiteFont.drawText(g, "World Cup", 10, 25, Graphics.LEFT | Graphics.VCENTER);

                    // iActiveMenu picks which of the four menu entries is highlighted; it wraps in
                    // update, so it always indexes inside menu.
                    WorldCupCanvas.drawMenu(g, menu, iActiveMenu, spriteMenu);
                    WorldCupCanvas.drawSoftKeys(g, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
                }
                break;
            }
            case TOURNAMENT_HOME:
                drawTournamentHome(g);
                break;
            case PICK_TEAM_SCREEN:
            {
                if(iInternalState != -1) {
                    GameUtil.clearScreen(g);                
                    drawBackground(g);

                    /** Draw frame with sprite index 0 for player selection screen */
                    GameUtil.drawPatch(g, selectionSprites.getFrameRect(0), patchImage);

                    /** Draw sprite with index 0 for the selection screen */
                    selectionSprites.drawFrame(g, 0, 0, 0);                 

                    WorldCupCanvas.whiteFont.selectPage(0);   
                    WorldCupCanvas.whiteFont.drawText(g, "Pick your XI", 15, 25, Graphics.LEFT | Graphics.VCENTER);

                    WorldCupCanvas.whiteFont.selectPage(1);   
                    WorldCupCanvas.smallFont.selectPage(0);         
                    
                    /** Draw the column headers */
                    WorldCupCanvas.whiteFont.drawText(g, "Name", 32, 43, Graphics.HCENTER | Graphics.VCENTER);
                    WorldCupCanvas.whiteFont.drawText(g, "Attribute", 172, 43, Graphics.HCENTER | Graphics.VCENTER);
                    WorldCupCanvas.smallFont.drawText(g, "Batting", 140, 43 + 15, Graphics.HCENTER | Graphics.VCENTER);
                    WorldCupCanvas.smallFont.drawText(g, "Bowling", 205, 43 + 15, Graphics.HCENTER | Graphics.VCENTER);

                    // The first row sits one and a half row heights below the header line; with
                    // iSpacing 20 that puts it at y 73, which leaves room for the Batting and
                    // Bowling sub-headers at y 58.
                    int iOffset = 43 + iSpacing + (iSpacing >> 1);                    
                    /** Show 9 rows, keeping the cursor in view */
                    int iFirstY = iCursor - 8;
                    
                    /** Adjust iFirstY to be within the allowed range */
                    if (iFirstY < 0) {
                        iFirstY = 0;
                    } else if (iFirstY > iSquad.length - 10) {
                        // With a 16-player squad and the cursor on row 12, iFirstY is 4 and rows 4
                        // to 12 show, so once the cursor passes row 8 it stays on the last visible
                        // row; at the lower end a negative start is pinned to 0, and the upper
                        // clamp keeps the last of the nine rows on the final player.
                        iFirstY = iSquad.length - 9;
                    }
                    
                    /** Draw up arrow if needed */
                    if (iCursor > 0)
                        selectionSprites.drawFrame(g, 14, 120, 270);
                    else
                        selectionSprites.drawFrame(g, 13, 120, 270);
                        
                    /** Draw down arrow if needed */
                    if (iCursor < iSquad.length - 1)
                        selectionSprites.drawFrame(g, 11, 120, 270);
                    else
                        selectionSprites.drawFrame(g, 12, 120, 270);

                    // The frame choice is ordered so that the row picked for a swap wins over the
                    // cursor row, and the cursor wins over the plain colouring; rows 0 to 10 are
                    // the playing eleven that reloadSquads copies into iSquadA, later rows are
                    // reserves.
                    for (int iCount = iFirstY; iCount < iFirstY + 9; iCount++) {
                        if (iIndex == iCount) {
                            selectionSprites.drawFrame(g, 4, 0, iOffset);
                        } else if (iCount == iCursor) {
                            selectionSprites.drawFrame(g, 2, 0, iOffset);
                        } else if (iCount < 11) {
                            selectionSprites.drawFrame(g, 1, 0, iOffset);
                        } else {
                            selectionSprites.drawFrame(g, 3, 0, iOffset);
                        }
                        
                        /** Highlight the player picked for a swap */
                        if(iIndex != iCount) {
                            WorldCupCanvas.smallFont.selectPage(0);
                        } else {
                            WorldCupCanvas.smallFont.selectPage(1);
                        }        
                        
                        /** Display name, batting and bowling attributes 
                         *  The stats will display into 2 columns
                         *
                         *  1st Column: Calculates the sum of batting stat_a and stat_b 
                         *  2nd Column: Calculates the sum of bowling stat_a and stat_b
                         */
                        WorldCupCanvas.smallFont.drawText(g, iSquad[iCount].name.trim(), 8, iOffset, Graphics.TOP | Graphics.LEFT);
                        WorldCupCanvas.smallFont.drawText(g, "" + (iSquad[iCount].battingAttribA + iSquad[iCount].battingAttribB), 140, iOffset, Graphics.TOP | Graphics.HCENTER);
                        WorldCupCanvas.smallFont.drawText(g, "" + (iSquad[iCount].bowlingAttribA + iSquad[iCount].bowlingAttribB), 205, iOffset, Graphics.TOP | Graphics.HCENTER);
                        
                        /** Draw "Reserves" label after the playing XI */
                        if(iCount == 10) {
                           // Row 10 is the last of the eleven, so one extra row height is added
                           // for the Reserves label, and every reserve row after it is drawn one
                           // row lower.
                           iOffset += iSpacing;
                           WorldCupCanvas.smallFont.drawText(g, "Reserves", 120, iOffset, Graphics.TOP | Graphics.HCENTER);
                        }
                        iOffset += iSpacing;
                    }
                    
                    WorldCupCanvas.smallFont.selectPage(0);   

                    /** Hint text blinks */
                    if (iTimer % 5 < 3) {
                        // iTimer cycles 0 to 9 in update, so the hint shows when iTimer % 5 is 0,
                        // 1 or 2, six frames out of ten; iIndex -1 means nothing is picked yet, so
                        // the hint asks for a pick instead of a swap.
                        if (iIndex == -1)
                            WorldCupCanvas.smallFont.drawText(g, "Press 5 To Select", 120, 304, Graphics.HCENTER | Graphics.VCENTER);
                        else
                            WorldCupCanvas.smallFont.drawText(g, "Press 5 To Swap", 120, 304, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    WorldCupCanvas.drawSoftKeys(g, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);
                }
                break;
            }
            case TOSS_SCREEN:
            {
                if(iInternalState != -1) {
                    GameUtil.clearScreen(g);                
                    drawBackground(g);      
                    
                    /** Draw the menu at the top */
                    MatchScreen.menuSprites.drawFrame(g, 0, 0, 0);

                    // isUserToss is true only before the first confirm on this screen; after it,
                    // the same screen shows BAT and BOWL in practice mode, or the toss result
                    // otherwise.
                    if (isUserToss) {
                        /** Draws frame and sprite for toss screen */
                        GameUtil.drawPatch(g, MatchScreen.menuSprites.getFrameRect(7), patchImage);
                        MatchScreen.menuSprites.drawFrame(g, 7, 0, 0);

                        WorldCupCanvas.whiteFont.selectPage(0);   
                        WorldCupCanvas.whiteFont.drawText(g, "Toss", 10, 25, Graphics.LEFT | Graphics.VCENTER);

                        WorldCupCanvas.whiteFont.selectPage(0);   

                        /** Draw toss selection for heads */  
                        if (iTossType == 0) {
                            MatchScreen.menuSprites.drawFrame(g, 14, 120, 145);
                        } else {
                            MatchScreen.menuSprites.drawFrame(g, 13, 120, 145);
                        } 
                        WorldCupCanvas.whiteFont.drawText(g, "Heads", 120, 145, Graphics.HCENTER | Graphics.VCENTER);

                        /** Draw toss selection for tails */
                        if (iTossType == 1) {
                            MatchScreen.menuSprites.drawFrame(g, 14, 120, 195);
                        } else {
                            MatchScreen.menuSprites.drawFrame(g, 13, 120, 195);
                        }
                        WorldCupCanvas.whiteFont.drawText(g, "Tails", 120, 195, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        // In practice mode the choice of batting or bowling is given directly once
                        // the toss call is made, whatever the toss outcome was.
                        if (iGameMode == GAME_PRACTICE)
                        {   
                            /** Draws frame and sprite for toss screen */
                            GameUtil.drawPatch(g, MatchScreen.menuSprites.getFrameRect(7), patchImage);
                            MatchScreen.menuSprites.drawFrame(g, 7, 0, 0);
                                    
                            WorldCupCanvas.whiteFont.selectPage(0);   
                            WorldCupCanvas.whiteFont.drawText(g, "Practice", 10, 25, Graphics.LEFT | Graphics.VCENTER);

                            WorldCupCanvas.whiteFont.selectPage(1);   
                            WorldCupCanvas.whiteFont.drawText(g, "Please Choose", 120, 140, Graphics.HCENTER | Graphics.VCENTER);

                            WorldCupCanvas.whiteFont.selectPage(0);   

                            /** Draw toss selection for "BAT" */
                            if (iTossType == 0) {
                                MatchScreen.menuSprites.drawFrame(g, 14, 120, 165);
                            } else {
                                MatchScreen.menuSprites.drawFrame(g, 13, 120, 165);
                            } 
                            WorldCupCanvas.whiteFont.drawText(g, "BAT", 120, 165, Graphics.HCENTER | Graphics.VCENTER);

                            /** Draw toss selection for "BOWL" */
                            if (iTossType == 1) {
                                MatchScreen.menuSprites.drawFrame(g, 14, 120, 195);
                            } else {
                                MatchScreen.menuSprites.drawFrame(g, 13, 120, 195);
                            }
                            WorldCupCanvas.whiteFont.drawText(g, "BOWL", 120, 195, Graphics.HCENTER | Graphics.VCENTER);
                        }
                        else
                        {
                            /** The user won the toss and chooses to bat or bowl */
                            if (userWonToss) {
                                /** Draws frame and sprite for toss screen */
                                GameUtil.drawPatch(g, MatchScreen.menuSprites.getFrameRect(7), patchImage);
                                MatchScreen.menuSprites.drawFrame(g, 7, 0, 0);

                                WorldCupCanvas.whiteFont.selectPage(0);   
                                WorldCupCanvas.whiteFont.drawText(g, "Toss", 10, 25, Graphics.LEFT | Graphics.VCENTER);

                                WorldCupCanvas.whiteFont.selectPage(1);   
                                WorldCupCanvas.whiteFont.drawText(g, "You Won", 120, 120, Graphics.HCENTER | Graphics.VCENTER);
                                WorldCupCanvas.whiteFont.drawText(g, "Please Choose", 120, 140, Graphics.HCENTER | Graphics.VCENTER);

                                WorldCupCanvas.whiteFont.selectPage(0);   

                                /** Draw toss selection for "BAT" */
                                if (iTossType == 0) {
                                    MatchScreen.menuSprites.drawFrame(g, 14, 120, 165);
                                } else {
                                    MatchScreen.menuSprites.drawFrame(g, 13, 120, 165);
                                } 
                                WorldCupCanvas.whiteFont.drawText(g, "BAT", 120, 165, Graphics.HCENTER | Graphics.VCENTER);

                                /** Draw toss selection for "BOWL" */
                                if (iTossType == 1) {
                                    MatchScreen.menuSprites.drawFrame(g, 14, 120, 195);
                                } else {
                                    MatchScreen.menuSprites.drawFrame(g, 13, 120, 195);
                                }
                                WorldCupCanvas.whiteFont.drawText(g, "BOWL", 120, 195, Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                /** Draws frame and sprite for toss screen */
                                GameUtil.drawPatch(g, MatchScreen.menuSprites.getFrameRect(7), patchImage);
                                MatchScreen.menuSprites.drawFrame(g, 7, 0, 0);

                                WorldCupCanvas.whiteFont.selectPage(0);   
                                WorldCupCanvas.whiteFont.drawText(g, "Toss", 10, 25, Graphics.LEFT | Graphics.VCENTER);

                                WorldCupCanvas.whiteFont.selectPage(1);   
                                WorldCupCanvas.whiteFont.drawText(g, "You Lost", 120, 120, Graphics.HCENTER | Graphics.VCENTER);

                                /** Toss winner selected to bat first */
                                if (!userBats) {
                                    // The message is wrapped to 120 pixels around the centre so
                                    // long team names break across lines rather than running off
                                    // the screen.
                                    WorldCupCanvas.whiteFont.drawWrappedText(g, m_syTossWinnerTeam + " Has Elected To Bat First", 120, 153, Graphics.HCENTER | Graphics.VCENTER, 120);
                                } else {
                                    WorldCupCanvas.whiteFont.drawWrappedText(g, m_syTossWinnerTeam + " Has Elected To Bowl First", 120, 153, Graphics.HCENTER | Graphics.VCENTER, 120);
                                }
                            }
                        }
                    }

                    WorldCupCanvas.drawSoftKeys(g, WorldCupCanvas.leftSoftKey, WorldCupCanvas.rightSoftKey);

                }

                break;
            }
            case LOADING_SCREEN: 
            {
                // Only the loading case draws while the flag is -1, since LOADING_SCREEN never
                // raises iInternalState and leaves through loadStep changing iState.
                if(iInternalState == -1) {
                    /** Redraw the loading screen image */
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(255, 255, 255);
                    // iShowTimer is the loadStep step number, so the loading indicator advances
                    // one step for each resource loaded.
                    GameUtil.drawLoading(g, iShowTimer, imgLoading, patchImage);
                    g.setColor(0, 0, 0);
                }
                break;
            }
            case GAME_SCREEN: 
            {
                if(iInternalState != -1) {
                    // The match screen draws itself once GAME_SCREEN setup has created
                    // matchScreen.
                    matchScreen.paint(g);
                }         
                break;
            }
            case SCORECARD: {
                drawStandings(g);
                break;
            }
            case VS_SCREEN: 
            {
                if(iInternalState != -1) {
                    GameUtil.clearScreen(g);                
                    drawBackground(g);
                    spriteMenu.drawFrame(g, 0, 0, 0);
                    WorldCupCanvas.whiteFont.selectPage(0);   
                    WorldCupCanvas.whiteFont.drawText(g, "VS Screen", 10, 25, Graphics.LEFT | Graphics.VCENTER);

                    /** Draw frame and sprite for vs screen */
                    GameUtil.drawPatch(g, spriteMenu.getFrameRect(SPRITE_VS), patchImage); 
                    spriteMenu.drawFrame(g, SPRITE_VS, 0, 0);                
                    // Flag frames are indexed directly by team id, so a team id must be a valid
                    // frame of the flags sheet; loadFlagsAndNames loads the sheet in update.
                    flagSprites.drawFrame(g,iPlayerTeamID + 0, 75, 130);
                    flagSprites.drawFrame(g,iAITeamID + 0, 165, 210);
                    WorldCupCanvas.smallFont.selectPage(0);
                    // teamNames is filled by loadFlagsAndNames during VS_SCREEN setup and is
                    // released again by unloadFlags when the screen is left.
                    WorldCupCanvas.smallFont.drawText(g, ("" + teamNames[iPlayerTeamID]), 75, 105, Graphics.HCENTER | Graphics.VCENTER);
                    WorldCupCanvas.smallFont.drawText(g, ("" + teamNames[iAITeamID]), 165, 235, Graphics.HCENTER | Graphics.VCENTER);
                    WorldCupCanvas.drawSoftKeys(g, WorldCupCanvas.confirmText, WorldCupCanvas.rightSoftKey);
                }
                break;
            }
            case MATCH_WINNER: 
            {
                if(iInternalState != -1) {
                    GameUtil.clearScreen(g);                
                    drawBackground(g);

                    GameUtil.drawPatch(g, spriteMessages.getFrameRect(MSG_CANVAS_FRAME), patchImage);

                    // bKnockOutDone is set only after the final tournament win, so this branch
                    // shows the champion image and every other outcome shows the defeat and
                    // try-again images.
                    if(bKnockOutDone) {
                        if (iGameMode == GAME_INFINITE) {
                            spriteMessages.drawFrame(g, 12, 0, 0);
                        } else {
                            spriteMessages.drawFrame(g, 13, 0, 0);
                        }
                        
                        g.drawImage(imgFrimg1, 120, 145, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(imgFrimg1, 120, 145, Graphics.HCENTER | Graphics.VCENTER);
                        // The second image is placed 15 pixels plus the first image's height below
                        // it; with a 60-pixel first image it is centred at y 220.
                        g.drawImage(imgFrimg2, 120, 145 + (iFrimg1Height + 15), Graphics.HCENTER | Graphics.VCENTER);
                    }
                    
                    flagSprites.drawFrame(g,iPlayerTeamID + 0, 120, 65);                
                    WorldCupCanvas.drawSoftKeys(g, "" , WorldCupCanvas.rightSoftKey);
                }
                break;
            }
            case FIXTURES:
                drawFixtures(g);
                break;
        }
    }
    
    /**
     * Commits the lineup chosen on the pick screen: the first eleven of the reordered iSquad go
     * into iSquadA, then the opponent's squad is loaded by GameCanvas.awayIndex, which update sets
     * to iAITeamID before VS_SCREEN, and its first eleven go into iSquadB. Afterwards iSquad holds
     * the opponent, so PICK_TEAM_SCREEN reloads the user's squad in its next setup. Both squads
     * need at least eleven players and both arrays must already be created by that setup.
     */
    private void reloadSquads()
    {
        /** Keep the first eleven of the user's squad */
        for (int i = 0; i < iSquadA.length; i++) {
            // Only the first eleven positions are copied, so reserves swapped in on the pick
            // screen play and players swapped out stay home.
            iSquadA[i] = iSquad[i];
        }
        
        /** Load the opposition team */
        iSquad = GameUtil.loadPlayers("/" + GameUtil.getString(75 + GameCanvas.awayIndex) + ".bin");
        
        for (int i = 0; i < iSquadB.length; i++) {
            iSquadB[i] = iSquad[i];
        }
        
        // The caller sets the flag again when it moves to TOSS_SCREEN, so that screen's setup runs
        // next frame.
        iInternalState = -1;        
    }

    /**
     * Performs one loading step per call, chosen by iShowTimer, which update advances by one,
     * modulo 10, after each LOADING_SCREEN frame; spreading the work lets the loading screen
     * redraw between steps. Steps 3, 4 and 8 do nothing. Step 7 builds fresh tournament tables
     * when bFreshStart is set, and step 9 leaves for TOURNAMENT_HOME in quick mode or RESUME_MENU
     * in the other modes.
     */
    private void loadStep() {
        if(iShowTimer == 0) {
            /** Load the splash screen image */
            splashImage = ImageLoader.load("/splash.png");
        } else if(iShowTimer == 1) {
            /** Load the menu images */
            spriteMenu = new SpriteSheet("/menu.png", "/menu.bin");            
        } else if(iShowTimer == 2) {
            spriteMenu.load();
        } else if(iShowTimer == 3) {

        } else if(iShowTimer == 4) {

        } else if(iShowTimer == 5) {
            // The selection sheet serves the pick screen, fixtures, standings and tournament home;
            // GAME_SCREEN releases it during a match and reloads it when the match ends.
            selectionSprites = new SpriteSheet("/player_selection.png", "/player_selection.bin");
        } else if(iShowTimer == 6) {
            selectionSprites.load();
        } else if(iShowTimer == 7) {
            if(bFreshStart) {
                System.out.println("************");
                if(iGameMode == GAME_INFINITE) {
                    System.out.println("/////////////");
                    /** Holds the group standings
                     *  [][][0] team id
                     *  [][][1] matches played
                     *  [][][2] matches won
                     *  [][][3] matches lost
                     *  [][][4] matches tied
                     * */
                    iTeamStatus = new int[UiLayout.transitionTable.length][UiLayout.transitionTable[0].length][5];  

                    for (int i=0; i<UiLayout.transitionTable.length; i++) 
                    {
                        for(int j=0;j < UiLayout.transitionTable[0].length;j++) 
                        {
                            System.out.println("Coming in Infinite .....");
                            iTeamStatus[i][j][0] = UiLayout.transitionTable[i][j];   
                            System.out.println(iTeamStatus[i][j][0] + " " + iTeamStatus[i][j][1] + " " + iTeamStatus[i][j][2] + " " + iTeamStatus[i][j][3] +  " " + iTeamStatus[i][j][4]);
                            // The user's group is remembered so later code can pick the user's
                            // fixture row, update the user's standings and simulate only the other
                            // group's match.
                            if (iTeamStatus[i][j][0] == iPlayerTeamID) 
                            {
                                    iActiveTeamGroup = i;
                            }
                        }
                    }
                    /** iFixtures:
                     *  [][0] Stores the home team
                     *  [][1] Stores the away team
                     *  [][2] Stores the winner
                     */
                    iFixtures = new int[UiLayout.pairTable.length << 1][3];
                    for (int i=0; i<UiLayout.pairTable.length; i++) 
                    {
                        // pairTable entries are positions inside a group, turned into team ids
                        // through that group's transitionTable row.
                        iFixtures[i << 1][0] = UiLayout.transitionTable[0][UiLayout.pairTable[i][0]];
                        iFixtures[i << 1][1] = UiLayout.transitionTable[0][UiLayout.pairTable[i][1]];
                        iFixtures[i << 1][2] = -1;

                        iFixtures[(i << 1) + 1][0] = UiLayout.transitionTable[1][UiLayout.pairTable[i][0]];
                        iFixtures[(i << 1) + 1][1] = UiLayout.transitionTable[1][UiLayout.pairTable[i][1]];
                        iFixtures[(i << 1) + 1][2] = -1;

                    }
                    
                    /** One entry for each of the three knockout rounds */   
                    iKnockOutResults = new int[3];
                    // -1 marks a round with no opponent yet; simulateKnockOutMatch stores the
                    // user's opponent there when the round starts.
                    iKnockOutResults[0] = -1;
                    iKnockOutResults[1] = -1;
                    iKnockOutResults[2] = -1;
                } 
                else // Knockout tournament
                {
                    /** Holds the knockout rounds
                     *  [][0] Stores the opposing team
                     *  [][1] Stores the result (-1 not played, 2 won, 3 lost)
                     */
                    iTournamentStatus = new int[4][2];

                    for (int i=0; i<iTournamentStatus.length; i++) 
                    {
                        iTournamentStatus[i][1] = -1;
                        iTournamentStatus[i][0] = -1;
                        // Draws from GameUtil.random(14) until the value is neither the user's
                        // team nor an opponent of an earlier round, so the four rounds get four
                        // different opponents.
                        int iRandom = GameUtil.random(14);
                        while(true) 
                        {
                            boolean bFlag = false;
                            if(iRandom == iPlayerTeamID) 
                            {
                                bFlag = true;
                            }
                            for(int j=0;j < i;j++) {
                                if(iRandom == iTournamentStatus[j][0]) {
                                    bFlag = true;
                                    break;
                                }
                            }
                            if(bFlag == false) {
                                    System.out.println("iRandom:" + iRandom);
                                    iTournamentStatus[i][0] = iRandom;
                                    break;
                            } 
                            else 
                            {
                                    iRandom = GameUtil.random(14);
                            }
                        }
                    }
                }
            }
        } else if(iShowTimer == 9) {
            // Quick mode on a fresh start goes straight to the bracket; the other modes land on
            // the resume menu, which may restore a saved tournament.
            if(bFreshStart) {
                if(iGameMode == GAME_QUICK_WORLDCUP) {
                    iState = TOURNAMENT_HOME;
                } else {
                    iState = RESUME_MENU;
                }
            } else {
                iState = RESUME_MENU;
            }

            /** Unload the image */
            imgLoading = null;   
        }
    }
    
    /**
     * Advances the current screen by one frame: each case first runs its setup when iInternalState
     * is -1, then reacts to keys. Returns false when the user leaves from the resume menu, the
     * tournament home or the result screen, and true otherwise. Those three cases return directly
     * and so skip the iShowTimer advance at the end; every other case breaks out and reaches it.
     */
    public final boolean update() {
        switch(iState) {
            case RESUME_MENU: {
                if(iInternalState == -1) {
                    iActiveMenu = 0;
                    // spriteMenu may have been released by unloadFlags on the versus screen, so it
                    // is reloaded here when missing.
                    if(spriteMenu == null) {
                        spriteMenu = new SpriteSheet("/menu.png", "/menu.bin");
                        spriteMenu.load();
                    }
                    GameUtil.loadStringTable("/STR_ID.bin");
                    s_NewGame = GameUtil.getString(STRING_NEW_GAME);
                    s_Standings = GameUtil.getString(STRING_FIXTURES);
                    s_Schedule = GameUtil.getString(STRING_SCHEDULE);
                    s_Back = GameUtil.getString(STRING_BACK);
                    // menu holds the very String objects stored in the s_ fields, which is what
                    // lets the confirm branch below match entries with ==.
                    menu = new String[] {s_NewGame, s_Standings, s_Schedule, s_Back};

                    // A saved game is read once; bLoadSavedGame is cleared afterwards so coming
                    // back to this menu later does not overwrite the tournament in progress.
                    if(bLoadSavedGame) {
                        String[] strTokens = SaveStore.read(SaveStore.storeName);
                        if(strTokens != null) {
                            // "-1" in the current-match slot marks a record with no tournament
                            // saved, in which case the fresh tables from loadStep are kept.
                            if(!strTokens[rms_offset_curMatch].equals("-1")) {

                                // Slots 0 to 5 hold single numbers; every slot from
                                // rms_SAVE_DATA_START up to fixturesSlot holds one team's record.
                                // The records are written into iTeamStatus, which loadStep step 7
                                // has already created because LOADING_SCREEN always comes first.
                                for(int i=0; i<BaseConstants.fixturesSlot; i++) 
                                {
                                    System.out.println("````````````` strData[i]:" +  strTokens[i]);

                                    if(i == rms_offset_curMatch) {
                                        iCurMatch = Integer.parseInt(strTokens[i]);
                                        continue;
                                    } 
                                    else if(i == rms_offset_lastSimulatedMatch) 
                                    {
                                        iLastSimulatedMatch = Integer.parseInt(strTokens[i]);
                                        continue;
                                    }
                                    else if(i == rms_offset_iPlayerTeamID) 
                                    {
                                        iPlayerTeamID = Integer.parseInt(strTokens[i]);
                                        continue;
                                    }
                                    else if(i == rms_offset_activeTeamGroup)
                                    {
                                        iActiveTeamGroup = Integer.parseInt(strTokens[i]);
                                        continue;
                                    }
                                    else if(i == rms_offset_modeIndex) 
                                    {
                                        GameCanvas.modeIndex = Integer.parseInt(strTokens[i]);
                                        continue;
                                    }
                                    else if(i == rms_offset_overIndex)
                                    {
                                        GameCanvas.overIndex = Integer.parseInt(strTokens[i]);
                                        continue;
                                    }
                                    else if(i >= rms_SAVE_DATA_START) 
                                    {
                                        /** One record per team: played^won^lost^tied^ */
                                        int k = i - rms_SAVE_DATA_START;
                                        System.out.println("k: " + k + " ("+i+") "+ strTokens[i]);

                                        int iStart = 0;
                                        int iEnd = strTokens[i].indexOf('^', iStart);

                                        // Counters 1 to 4 are read in turn, each token ending at
                                        // the next '^'; a record of "3^2^1^0^" restores 3 played,
                                        // 2 won, 1 lost and 0 tied, while counter 0, the team id,
                                        // is never saved and keeps the value from transitionTable.
                                        for(int m=1; m<iTeamStatus[0][0].length; m++) 
                                        {
                                            int iValue = Integer.parseInt(strTokens[i].substring(iStart, iEnd));                   

                                            iTeamStatus[k / UiLayout.transitionTable[0].length][k % UiLayout.transitionTable[0].length][m] = iValue;

                                            iStart = iEnd + 1;
                                            iEnd = strTokens[i].indexOf('^', iStart);
                                        }
                                    }
                                }
                                // The fixtures slot starts with the row count and then three
                                // values per row, in the order saveProgress writes them;
                                // "2^4^7^-1^5^1^5^" rebuilds rows (4, 7, -1) and (5, 1, 5).
                                int iStart, iEnd, iLen, iDataPtr;

                                iStart = 0;
                                iEnd = strTokens[BaseConstants.fixturesSlot].indexOf('^', iStart);
                                iLen = Integer.parseInt(strTokens[BaseConstants.fixturesSlot].substring(iStart, iEnd));
                                iStart = iEnd + 1;
                                iEnd = strTokens[BaseConstants.fixturesSlot].indexOf('^', iStart);
                                // The array is rebuilt at the saved length because
                                // simulateKnockOutMatch grows iFixtures by a row per knockout
                                // pairing.
                                iFixtures = new int[iLen][3];

                                for(int i=0; i<iFixtures.length; i++) 
                                {
                                    for(int j=0; j<iFixtures[0].length; j++) 
                                    {
                                        iDataPtr = Integer.parseInt(strTokens[BaseConstants.fixturesSlot].substring(iStart, iEnd));
                                        System.out.println("iData:" +  iDataPtr);
                                        iFixtures[i][j] = iDataPtr;
                                        iStart = iEnd + 1;
                                        iEnd = strTokens[BaseConstants.fixturesSlot].indexOf('^', iStart);
                                    }
                                }

                                iStart = 0;
                                iEnd = strTokens[BaseConstants.knockoutSlot].indexOf('^', iStart);
                                iLen = Integer.parseInt(strTokens[BaseConstants.knockoutSlot].substring(iStart, iEnd));
                                iStart = iEnd + 1;
                                iEnd = strTokens[BaseConstants.knockoutSlot].indexOf('^', iStart);
                                // The saved length is used because each knockout round halves
                                // iKnockOutTeams, from 8 to 4, 2 and 1.
                                iKnockOutTeams = new int[iLen];

                                for(int i=0; i<iKnockOutTeams.length; i++) {

                                    iDataPtr = Integer.parseInt(strTokens[BaseConstants.knockoutSlot].substring(iStart, iEnd));
                                    System.out.println("iData:" +  iDataPtr);
                                    iKnockOutTeams[i] = iDataPtr;
                                    iStart = iEnd + 1;
                                    iEnd = strTokens[BaseConstants.knockoutSlot].indexOf('^', iStart);

                                }

                                iStart = 0;
                                iEnd = strTokens[BaseConstants.knockoutSlot + 1].indexOf('^', iStart);
                                iLen = Integer.parseInt(strTokens[BaseConstants.knockoutSlot + 1].substring(iStart, iEnd));
                                iStart = iEnd + 1;
                                iEnd = strTokens[BaseConstants.knockoutSlot + 1].indexOf('^', iStart);
                                iKnockOutResults = new int[iLen];

                                for(int i=0; i<iKnockOutResults.length; i++) {

                                    iDataPtr = Integer.parseInt(strTokens[BaseConstants.knockoutSlot + 1].substring(iStart, iEnd));
                                    System.out.println("iData:" +  iDataPtr);
                                    iKnockOutResults[i] = iDataPtr;
                                    iStart = iEnd + 1;
                                    iEnd = strTokens[BaseConstants.knockoutSlot + 1].indexOf('^', iStart);

                                }

                                // This slot holds a bare number with no '^', the fixture row of
                                // the user's current knockout match.
                                iKnockOutMatch = Integer.parseInt(strTokens[BaseConstants.knockoutSlot + 2]);

                            }
                        }

                        bLoadSavedGame = false;
                    }

                    // Setup is done, so render may draw the menu from the next frame.
                    iInternalState++;
                }

                // Key 64 leaves the whole World Cup, first saving so the tournament can be
                // resumed.
                if(WorldCupCanvas.isPressed(64)) {
                    iInternalState = -1;
                    saveProgress();
                    iInternalState = -1;
                    iShowTimer = 0;
                    return false;
                }
                /** Arrow navigation */
                if(WorldCupCanvas.isPressed(4)) {
                    // Adding length - 1 instead of subtracting 1 keeps the value non-negative, so
                    // with four entries moving back from entry 0 lands on entry 3.
                    iActiveMenu = (iActiveMenu + menu.length - 1) % menu.length;
                } else if(WorldCupCanvas.isPressed(8)) {
                    iActiveMenu = (iActiveMenu + 1) % menu.length;
                } else if(WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16)  || WorldCupCanvas.isPressed(262144)) {

                    if(menu[iActiveMenu] == s_NewGame) {

                        // While iCurMatch is below pairTable.length the tournament is in the group
                        // stage; from there on it counts knockout rounds.
                        if(iCurMatch < UiLayout.pairTable.length) {
                            System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%");
                            // iLastSimulatedMatch equal to iCurMatch means this round's other
                            // matches were already simulated, for example when the user backed out
                            // of the versus screen, so they must not be played twice.
                            if(iLastSimulatedMatch != iCurMatch) {
                                System.out.println("iCurMatch:" + iCurMatch);
                                // The loop runs while none of the four teams in this round's
                                // pairings, in either group, is the user's, which means the user
                                // has no match this round; both groups' matches are then simulated
                                // and the round skipped.
                                while(UiLayout.transitionTable[0][UiLayout.pairTable[iCurMatch][0]] != iPlayerTeamID &&  UiLayout.transitionTable[0][UiLayout.pairTable[iCurMatch][1]] != iPlayerTeamID  && UiLayout.transitionTable[1][UiLayout.pairTable[iCurMatch][0]] != iPlayerTeamID  &&  UiLayout.transitionTable[1][UiLayout.pairTable[iCurMatch][1]] != iPlayerTeamID) {
                                    System.out.println("Simulating iCurMatch:" + iCurMatch);

                                    simulateGroupMatch(0);
                                    simulateGroupMatch(1);

                                    iCurMatch++;

                                    /** All group matches played: work out the knockout teams */
                                    if(iCurMatch == UiLayout.pairTable.length) {
                                        // If skipping rounds finished the group stage and the user
                                        // did not reach the top four, the defeat screen is shown
                                        // at once.
                                        if(!computeKnockoutTeams()) {
                                            iInternalState = -1;
                                            iInternalState = -1;
                                            iShowTimer = 0;
                                            bKnockOutDone = false;
                                            iInternalState = -1;
                                            iState = MATCH_WINNER;
                                            iLastSimulatedMatch = iCurMatch;
                                            return true;
                                        } else {
                                            // The user qualified, so iCurMatch now equals
                                            // pairTable.length and the code below starts the first
                                            // knockout round.
                                            break;
                                        }
                                    }
                                }
                                
                                iLastSimulatedMatch = iCurMatch;

                                if(iCurMatch == UiLayout.pairTable.length) {
                                    System.out.println("~~~~~~~~~~~~~~~ Simulate 1");
                                    System.out.println("1 iCurMatch:" + iCurMatch);
                                    System.out.println("1 iLastSimulatedMatch:" + iLastSimulatedMatch);
                                    // simulateKnockOutMatch plays every pairing of the round
                                    // except the user's and stores the user's opponent for this
                                    // round in iKnockOutResults.
                                    simulateKnockOutMatch();
                                    iAITeamID = iKnockOutResults[iCurMatch - UiLayout.pairTable.length];
                                } else {
                                    // Only the other group's match is simulated now; the user's
                                    // own group row waits for the real result from GAME_SCREEN.
                                    simulateGroupMatch((iActiveTeamGroup + 1) % 2); /** Simulate the game in the other group */
                                    System.out.println("Playing iCurMatch:" + iCurMatch);
                                    // The opponent is whichever team in the user's pairing is not
                                    // the user.
                                    if(UiLayout.transitionTable[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]] == iPlayerTeamID) {
                                        iAITeamID = UiLayout.transitionTable[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]];
                                    } else {
                                        iAITeamID = UiLayout.transitionTable[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]];
                                    }
                                }
                            } else {
                                // Re-entering the same round only recomputes the opponent from the
                                // fixed pairing tables, without simulating anything again.
                                if(UiLayout.transitionTable[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]] == iPlayerTeamID) {
                                    iAITeamID = UiLayout.transitionTable[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]];
                                } else {
                                    iAITeamID = UiLayout.transitionTable[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]];
                                }
                            }
                        } 
                        else 
                        {
                            System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                            if(iLastSimulatedMatch != iCurMatch) {
                                System.out.println("~~~~~~~~~~~~~~~ Simulate 2");
                                System.out.println("2 iCurMatch:" + iCurMatch);
                                System.out.println("2 iLastSimulatedMatch:" + iLastSimulatedMatch);
                                iLastSimulatedMatch = iCurMatch;
                                // Running simulateKnockOutMatch twice for one round would halve
                                // iKnockOutTeams again and append a second set of fixture rows,
                                // which the iLastSimulatedMatch check prevents.
                                simulateKnockOutMatch();
                                iAITeamID = iKnockOutResults[iCurMatch - UiLayout.pairTable.length];
                            } else {
                                iAITeamID = iKnockOutResults[iCurMatch - UiLayout.pairTable.length];
                            }
                        }

                        iInternalState = -1;
                        // GameCanvas.awayIndex tells reloadSquads which squad file to load for the
                        // opponent.
                        GameCanvas.awayIndex = iAITeamID;
                        System.out.println("iAITeamID:" + iAITeamID);
                        iState = VS_SCREEN;
                        iInternalState = -1;
                        iShowTimer = 0;
                    } else if(menu[iActiveMenu] == s_Standings) {
                        iInternalState = -1;
                        iState = FIXTURES;
                        iInternalState = -1;
                        iShowTimer = 0;
                    } else if(menu[iActiveMenu] == s_Schedule) {
                        iInternalState = -1;
                        iState = SCORECARD;
                        iInternalState = -1;
                        iShowTimer = 0;
                    } else if(menu[iActiveMenu] == s_Back) {
                        // Back leaves the same way as key 64, saving progress first.
                        iInternalState = -1;
                        saveProgress();
                        iInternalState = -1;
                        iShowTimer = 0;
                        return false;
                    }
                }
                // Returning here skips the iShowTimer advance at the end of update.
                return true;
            }
            case TOURNAMENT_HOME:
            {
                if(iInternalState == -1) {
                    // Setup restores a saved bracket when one was asked for and loads the team
                    // names the bracket rows print.
                    loadTournamentState();
                }

                if(WorldCupCanvas.isPressed(64)) {
                    iInternalState = -1;
                    // Quick mode saves its own bracket slots rather than the group-stage slots
                    // written by saveProgress.
                    saveKnockoutState();
                    iShowTimer = 0;
                    return false;
                }

                if(WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16)  || WorldCupCanvas.isPressed(262144)) {
                    // The opponent for the current round was drawn in loadStep or restored from
                    // the save; awayIndex makes reloadSquads load that team.
                    GameCanvas.awayIndex = iTournamentStatus[iCurMatch][0];
                    iAITeamID = iTournamentStatus[iCurMatch][0];
                    System.out.println("iCurMatch:" + iCurMatch);
                    iInternalState = -1;
                    iState = VS_SCREEN;
                    iInternalState = -1;
                    iShowTimer = 0;
                }
                return true;
            }
            case PICK_TEAM_SCREEN:
            {
                if(iInternalState == -1) {
                    // The string table entry at 75 plus the team id names the squad file, so each
                    // setup reloads the user's squad in its saved order and undoes earlier swaps.
                    iSquad = GameUtil.loadPlayers("/" + GameUtil.getString(75 + iPlayerTeamID) + ".bin");
                    iSquadA = new Player2[11];
                    iSquadB = new Player2[11];
                    iIndex = -1;
                    /** Row height of the list */
                    iSpacing = selectionSprites.getFrameHeight(2);
                    iSpacing += 2;

                    iTimer = 0;

                    iCursor = 0;
                    iInternalState++;
                }

                if(WorldCupCanvas.isPressed(64)) {
                    /** In "Quick World Cup" mode, the selection screen returns to TOURNAMENT_HOME,
                     *  in the other modes to RESUME_MENU
                     */
                    if(bFreshStart && iGameMode != GAME_QUICK_WORLDCUP) {
                        iState = RESUME_MENU; 
                    } else {
                        iState = TOURNAMENT_HOME;
                    }
                    iInternalState = -1;
                    iShowTimer = 0;
                } else if(WorldCupCanvas.isPressed(32)) {
                    reloadSquads();
                    iState = TOSS_SCREEN;
                    iInternalState = -1;
                    iShowTimer = 0;
                } else if(WorldCupCanvas.isPressed(16) || WorldCupCanvas.isPressed(262144)) {
                    // The first press marks the cursor row and the second swaps it with the marked
                    // one; marking row 3 and then row 12 puts the reserve at 12 into the eleven
                    // and drops the old player to the reserves.
                    if(iIndex == -1) {
                        iIndex = iCursor;
                    } else {
                        Player2 temp = iSquad[iCursor];
                        iSquad[iCursor] = iSquad[iIndex];
                        iSquad[iIndex] = temp;
                        iIndex = -1;
                    }
                } else if(WorldCupCanvas.isHeld(4)) {
                    iCursor--;
                    if(iCursor < 0)
                        iCursor = 0;
                } else if(WorldCupCanvas.isHeld(8)) {
                    iCursor++;
                    if(iCursor >= iSquad.length)
                        iCursor = iSquad.length - 1;
                }
                // iTimer only drives the hint blink in render and cycles 0 to 9.
                iTimer++;
                iTimer %= 10;
                break;
            }
            case TOSS_SCREEN:
            {
                if(iInternalState == -1) {
                    // A fresh start asks for the heads or tails call first; otherwise the user is
                    // treated as the toss winner and goes straight to bat or bowl.
                    if(bFreshStart) {
                        isUserToss = true;
                    } else { /** Skip the toss and let the user choose */
                        isUserToss = false;
                        userWonToss = true;
                    }

                    iTossType = 0;

                    // MatchScreen.menuSprites is static and loaded here because the toss screen
                    // draws from it before any match exists.
                    MatchScreen.menuSprites = new SpriteSheet("/menu.png", "/menu.bin");
                    MatchScreen.menuSprites.load();
                    iInternalState++;
                }

                if(WorldCupCanvas.isPressed(64)) {
                    /** In practice mode, the toss screen exits to the menu screen
                     *  In other modes, the toss screen exits to the player team selection screen
                     */
                    iState = (iGameMode == GAME_PRACTICE) ? RESUME_MENU : PICK_TEAM_SCREEN;
                    iInternalState = -1;
                }

                /** Cycling between the two options */
                if(WorldCupCanvas.isPressed(4)) {
                    iTossType = 1 - iTossType;
                } else if(WorldCupCanvas.isPressed(8)) {
                    iTossType = 1 - iTossType;
                } else if(WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16)  || WorldCupCanvas.isPressed(262144)) {
                    // The first confirm resolves the toss; the second starts the match.
                    if(isUserToss) {

                        isUserToss = false;

                        /** Compare the users selection (iTossType) to the randomly generated number
                         *  If iTossType matches iRandom, then the user wins the toss
                         *  If iTossType does not match iRandom, the user loses the toss
                         */
                        int iRandom = GameUtil.random(2);
                        if(iTossType == iRandom) {
                            userWonToss = true;
                            // The highlight is reset to the first option so the bat or bowl choice
                            // starts on BAT.
                            iTossType = 0;
                        } else {
                            userWonToss = false;
                            /** Display the AI's team name as the toss winner
                             *  and let it choose at random whether the user bats
                             */
                            m_syTossWinnerTeam = GameUtil.getString(STRING_TEAM_0 + iAITeamID);
                            // The AI's choice is random: a 0 makes the user bat.
                            if((iRandom = GameUtil.random(2)) == 0) {

                                userBats = true;
                            }
                            else {
                                userBats = false;
                            }
                        }
                    } else {
                        /** Practice mode - BAT and BOWL */
                        if(iGameMode == GAME_PRACTICE) {
                            if(iTossType == 0) {
                                userBats = true;
                            } else {
                                userBats = false;
                            }

                            iState = GAME_SCREEN;
                            iInternalState = -1;
                            iShowTimer = 0;
                        } else {
                            // When the user lost the toss, userBats keeps the AI's choice made at
                            // the first confirm.
                            if(userWonToss) {
                                if(iTossType == 0) {
                                    userBats = true; /** User selects to bat first */
                                } else {
                                    userBats = false; /** User selects to bowl first */
                                }
                            }

                            iState = GAME_SCREEN;
                            iInternalState = -1;
                            iShowTimer = 0;
                        }                        
                    }

                }
                break;
            }
            case LOADING_SCREEN: 
            {
                if(iInternalState == -1) {
                    loadStep();
                }
                break;
            }
            case GAME_SCREEN: 
            {
                if(iInternalState == -1) {
                    // The chosen match setting is copied into MatchScreen's static field before
                    // the match is built.
                    MatchScreen.modeIndex = GameCanvas.modeIndex;
                    // Practice uses the plain constructor; infinite-mode group matches pass false
                    // as the last argument, while knockout matches and every quick-mode match pass
                    // true.
                    if(iGameMode == GAME_PRACTICE) {
                        matchScreen = new MatchScreen(userBats);
                    } 
                    else if(iCurMatch < UiLayout.pairTable.length && iGameMode != GAME_QUICK_WORLDCUP) 
                    {
                        matchScreen = new MatchScreen(iSquadA, iSquadB, iPlayerTeamID, iAITeamID, userBats, false);
                    } 
                    else 
                    {
                        matchScreen = new MatchScreen(iSquadA, iSquadB, iPlayerTeamID, iAITeamID, userBats, true);
                    }

                    // The splash and selection sheet are dropped during the match and loaded again
                    // when it ends, since the screens that follow draw them.
                    splashImage = null;
                    
                    selectionSprites.release();
                    selectionSprites = null;
                
                    iInternalState++;
                }

                // matchScreen.update returning false marks the end of the match; the static
                // MatchScreen flags then carry the outcome.
                boolean result = matchScreen.update();
                if(result == false) {
                    // Without inningsComplete the match was left early, and the else branch
                    // returns to the hub without recording anything.
                    if(MatchScreen.inningsComplete) {
                        if(iGameMode == GAME_INFINITE) {
                            // ballOut is handled as the user's win, ballHeld as a tie and neither
                            // as the AI's win.
                            if(MatchScreen.ballOut == true) {
                                System.out.println("Index:" + ((iCurMatch << 1) + iActiveTeamGroup));
                                System.out.println("Total:" + iFixtures.length);

                                if(iCurMatch < UiLayout.pairTable.length) 
                                { // Group match

                                    // The user's fixture row in the group stage is (iCurMatch <<
                                    // 1) + iActiveTeamGroup, the same row the menu used to pick
                                    // the opponent.
                                    iFixtures[(iCurMatch << 1) + iActiveTeamGroup][2] = iPlayerTeamID;
                                    // The user can be either side of the pairing, so the win and
                                    // loss go to the pairing position that holds the user's team.
                                    if(UiLayout.transitionTable[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]] == iPlayerTeamID) {
                                        /** Team A played */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]][1]++;
                                        /** Team A won */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]][2]++;

                                        /** Team B played */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]][1]++;
                                        /** Team B lost */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]][3]++;
                                    } else {
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]][1]++;
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]][2]++;
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]][1]++;
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]][3]++;
                                    }

                                    // Advancing past the last group match triggers the
                                    // qualification check; reaching the top four returns to the
                                    // menu, which then starts the knockout.
                                    iCurMatch++;
                                    /** Last group match: check whether the user reached the knockouts */
                                    if(iCurMatch == UiLayout.pairTable.length) {
                                        if(computeKnockoutTeams()) 
                                        {
                                            iState =  RESUME_MENU;
                                        } else {
                                            bKnockOutDone = false;
                                            iInternalState = -1;
                                            iState = MATCH_WINNER;
                                        }
                                    } else {
                                        iState = RESUME_MENU;
                                    }

                                } else {
                                    // In the knockout the winner goes into the row
                                    // simulateKnockOutMatch appended for the user's pairing, found
                                    // through iKnockOutMatch.
                                    iFixtures[iKnockOutMatch][2] = iPlayerTeamID;
                                    iCurMatch++;
                                    // The three knockout rounds end at pairTable.length + 3, so
                                    // winning the final sets bKnockOutDone and shows the champion
                                    // screen.
                                    if(iCurMatch == UiLayout.pairTable.length + 3) {
                                        bKnockOutDone = true;
                                        iInternalState = -1;
                                        iState = MATCH_WINNER;
                                    } else {
                                        iState = RESUME_MENU;
                                    }
                                }
                            }
                            else if(MatchScreen.ballHeld == true)
                            { /** Match tied - Increment the played & tie */
                                bKnockOutDone = false;
                                // A tie adds one played and one tied to both teams and leaves the
                                // fixture's winner at -1, so the fixtures list shows "-".
                                if(iCurMatch < UiLayout.pairTable.length) {
                                    iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]][1]++;
                                    iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]][4]++;

                                    iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]][1]++;
                                    iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]][4]++;
                                                                                
                                    iCurMatch++;
                                    if(iCurMatch == UiLayout.pairTable.length) {
                                        if(computeKnockoutTeams()) 
                                        {
                                            iState =  RESUME_MENU;
                                        } else {
                                            bKnockOutDone = false;
                                            iInternalState = -1;
                                            iState = MATCH_WINNER;
                                        }
                                    } else {
                                        iState = RESUME_MENU;
                                    }

                                } else {
                                    // The user's team was already placed among the winners by
                                    // simulateKnockOutMatch, so a knockout tie moves on to the
                                    // next round like a win.
                                    iCurMatch++;
                                    if(iCurMatch == UiLayout.pairTable.length + 3) {
                                        bKnockOutDone = true;
                                        iInternalState = -1;
                                        iState = MATCH_WINNER;
                                    } else {
                                        iState = RESUME_MENU;
                                    }
                                }
                            } else { /** AI won the match */
                                bKnockOutDone = false;
                                if(iCurMatch < UiLayout.pairTable.length) {
                                    // The AI's id becomes the winner of the user's group fixture
                                    // row.
                                    iFixtures[(iCurMatch << 1) + iActiveTeamGroup][2] = iAITeamID;
                                    if(UiLayout.transitionTable[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]] == iPlayerTeamID) {
                                        /** Team B played */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]][1]++;
                                        /** Team B won */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]][2]++;

                                        /** Team A played */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]][1]++;
                                        /** Team A lost */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]][3]++;
                                    } else {
                                        /** Team A played */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]][1]++;
                                        /** Team A won */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][0]][2]++;

                                        /** Team B played */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]][1]++;
                                        /** Team B lost */
                                        iTeamStatus[iActiveTeamGroup][UiLayout.pairTable[iCurMatch][1]][3]++;
                                    }
                                    // A group loss does not end the tournament; points are counted
                                    // and the user goes back to the menu.
                                    iState = RESUME_MENU;
                                } else {
                                    // A knockout loss ends the run on the defeat screen.
                                    iFixtures[iKnockOutMatch][2] = iAITeamID;
                                    bKnockOutDone = false;
                                    iState = MATCH_WINNER;
                                    iInternalState = -1;
                                }
                                // This advance serves both branches above; if it ends the group
                                // stage, the qualification check can still send the user on to the
                                // knockout.
                                iCurMatch++;
                                if(iCurMatch == UiLayout.pairTable.length) {
                                    if(computeKnockoutTeams()) 
                                    {
                                        iState =  RESUME_MENU;
                                    } else {
                                        bKnockOutDone = false;
                                        iInternalState = -1;
                                        iState = MATCH_WINNER;
                                    }
                                }
                            }
                        } else {

                            /** If the user has won the match */
                            if(MatchScreen.ballOut) {
                                /** Update the current match number and the status in iTournamentStatus */
                                System.out.println("iCurMatch:" + iCurMatch);
                                // Quick mode stores 2 for a win and 3 for a loss in the round's
                                // result slot; after the fourth win iCurMatch is 4 and the
                                // champion screen follows.
                                iTournamentStatus[iCurMatch][1] = 2;
                                iCurMatch++;
                                if(iCurMatch == 4) {
                                    iState = MATCH_WINNER;
                                    iInternalState = -1;
                                    bKnockOutDone = true;
                                } else {
                                    iState = TOURNAMENT_HOME;
                                }
                            } else {
                                /** Update the current match number and the status in iTournamentStatus */
                                iTournamentStatus[iCurMatch][1] = 3;
                                iCurMatch++;
                                bKnockOutDone = false;
                                iState = MATCH_WINNER;
                                iInternalState = -1;
                            }
                        }

                    }  /** Match left without a result */
                    else {
                        if(iGameMode == GAME_INFINITE) {
                            iState = RESUME_MENU;
                        } else {
                            iState = TOURNAMENT_HOME;
                        }
                    }      
                    // The finished match is dropped so stopMatch and render no longer reach it.
                    matchScreen = null;

                    /** Count a won tournament in the saved record */
                    if(iState == MATCH_WINNER && bKnockOutDone) {
                        String[] strTokens = SaveStore.read(SaveStore.storeName);

                        if(iGameMode == GAME_INFINITE) {
                            strTokens[BaseConstants.STATS_START + 9] = "" + (Integer.parseInt(strTokens[BaseConstants.STATS_START + 9]) + 1);
                        } else {
                            strTokens[BaseConstants.STATS_START + 8] = "" + (Integer.parseInt(strTokens[BaseConstants.STATS_START + 8]) + 1);
                        }

                        SaveStore.write(SaveStore.storeName, strTokens);
                    }

                    // Reloads what the match setup released, because the next screen draws from
                    // them.
                    splashImage = ImageLoader.load("/splash.png");
                    selectionSprites = new SpriteSheet("/player_selection.png", "/player_selection.bin");
                    selectionSprites.load();
                    // Resetting the flag lets the screen chosen above run its own setup next
                    // frame.
                    iInternalState = -1;
                }
                break;
            }
            case SCORECARD: 
            {
                if(iInternalState == -1) {
                    // initStandings fills the team names and sets the page count to two groups, or
                    // three pages once the knockout has begun.
                    initStandings();
                }

                if(WorldCupCanvas.isPressed(64)) {
                    iInternalState = -1;
                    iState = RESUME_MENU;
                    iInternalState = -1;
                    iShowTimer = 0;
                    break;
                }

                // Confirm keys are swallowed here so they do not also page the table.
                if(WorldCupCanvas.isPressed(32) || WorldCupCanvas.isPressed(16)  || WorldCupCanvas.isPressed(262144)) {
                    break;
                }

                // Keys 2 and 1 page forward and back with wrap-around; with three pages, going
                // forward from page 2 returns to page 0.
                if(WorldCupCanvas.isPressed(2)) {
                    iActiveMenu = (iActiveMenu + 1) % iFixturesItemCount;
                } else if(WorldCupCanvas.isPressed(1)) {
                    iActiveMenu = (iActiveMenu - 1 + iFixturesItemCount) % iFixturesItemCount;
                }
                break;
            }
            case VS_SCREEN:
            {
                if(iInternalState == -1) {
                    loadFlagsAndNames();
                }

                if(WorldCupCanvas.isPressed(64)) {
                    if(iGameMode == GAME_INFINITE) {
                        iState = RESUME_MENU;
                    } else {
                        iState = TOURNAMENT_HOME;
                    }
                    // unloadFlags also releases spriteMenu; the states it returns to reload it
                    // when they find it null.
                    unloadFlags();
                    iShowTimer = 0;
                    break;
                }

                // The screen waits until one of the confirm keys is pressed.
                if(!WorldCupCanvas.isPressed(32) && !WorldCupCanvas.isPressed(16) && !WorldCupCanvas.isPressed(262144)) {
                    break;
                }

                iState = PICK_TEAM_SCREEN;
                unloadFlags();
                iInternalState = -1;
                iShowTimer = 0;
                break;
            }
            case MATCH_WINNER: 
            {
                if(iInternalState == -1) {
                    flagSprites = new SpriteSheet("/flags.png", "/flags.bin");
                    flagSprites.load();
                    // The menu sheet may have been released on the versus screen, so it is
                    // reloaded here before render uses it.
                    if(spriteMenu == null) {
                        spriteMenu = new SpriteSheet("/menu.png", "/menu.bin");
                        spriteMenu.load();
                    }
                    spriteMessages = new SpriteSheet("/ingamemasseges.png", "/ingamemasseges.bin");
                    spriteMessages.load();

                    // Only the images for the outcome being shown are loaded; imgFrimg2 is needed
                    // only for the defeat layout.
                    if(bKnockOutDone) {
                        imgFrimg1 = ImageLoader.load("/champions.png");
                    } else {
                        imgFrimg1 = ImageLoader.load("/bowler_lose.png");
                        imgFrimg2 = ImageLoader.load("/tryagain.png");
                    }
                    // The first image's height sets where render places the second image.
                    iFrimg1Height = imgFrimg1.getHeight();

                    iInternalState++;
                }

                if(WorldCupCanvas.isPressed(64)) {
                    iInternalState = -1;
                    iInternalState = -1;
                    iShowTimer = 0;
                    // Leaving the result screen ends the World Cup screen without saving again.
                    return false;
                }
                return true;
            }
            case FIXTURES: 
            {
                if(iInternalState == -1) {
                    initFixtures();
                }
                if(WorldCupCanvas.isPressed(64)) {
                    iState = RESUME_MENU;
                    teamNames = null;
                    iInternalState = -1;
                    iShowTimer = 0;
                    break;
                }

                if(WorldCupCanvas.isHeld(4)) {
                    iCursor--;
                    if(iCursor < 0)
                        iCursor = 0;
                } else if(WorldCupCanvas.isHeld(8)) {
                    iCursor++;
                    // Six rows are drawn at a time, so the top row stops at iFixtures.length - 6
                    // to keep the last row on the last fixture.
                    if(iCursor > iFixtures.length - 6)
                        iCursor = iFixtures.length - 6;
                }
                break;
            }
        }
        iShowTimer++;
        iShowTimer %= 10;
        return true;
    }
    
    /**
     * Ranks each group by points, three per win and one per tie, and writes the top four of group
     * 0 into the first half of iKnockOutTeams and the top four of group 1 into the second half.
     * Each team is inserted into a four-place ranking: when it beats a place's points it takes
     * that place and the displaced team carries on down; for points 6, 3 and 9 the ranking ends as
     * 9, 6, 3. Only strictly higher points displace, so on equal points the team met first stays
     * ahead. Places start as team 0 with 0 points, so a team with 0 points never takes a place.
     * Returns whether the user's team is among the eight.
     */
    private boolean computeKnockoutTeams() {
        // The names are only used for console output.
        String[] names = new String[UiLayout.dropIntervals.length];
        for (int i = 0; i < names.length; i++)
            names[i] = GameUtil.getString(i + STRING_TEAM_0);

        /** Top four of each group: [group][rank][0] team, [group][rank][1] points */
        int[][][] topTeams = new int[2][4][2];
        for (int i = 0; i < iTeamStatus.length; i++) {
            for (int j = 0; j < iTeamStatus[i].length; j++) {
                // The same points formula is shown in the Pts column of the standings.
                int iPoints = iTeamStatus[i][j][2] * 3 + iTeamStatus[i][j][4];
                int iTeam = iTeamStatus[i][j][0];
                System.out.println("" + iPoints + " " + names[iTeam]);

                /** Insert the team into the ranking, pushing lower teams down */
                for (int iRank = 0; iRank < topTeams[i].length; iRank++) {
                    if (iPoints > topTeams[i][iRank][1]) {
                        int iTmpTeam = topTeams[i][iRank][0];
                        int iTmpPoints = topTeams[i][iRank][1];
                        topTeams[i][iRank][0] = iTeam;
                        topTeams[i][iRank][1] = iPoints;
                        iTeam = iTmpTeam;
                        iPoints = iTmpPoints;
                    } else if (i == 1) {
                        System.out.println("Points" + topTeams[i][iRank][1] + " Team:" + names[topTeams[i][iRank][0]]);
                    }
                }
            }
        }

        boolean bPlayerQualified = false;
        System.out.println("getKnockOutTeams");
        // With eight slots the result is group 0 ranks 1 to 4 followed by group 1 ranks 1 to 4,
        // the order simulateKnockOutMatch pairs from.
        for (int i = 0; i < iKnockOutTeams.length >> 1; i++) {
            iKnockOutTeams[i] = topTeams[0][i][0];
            iKnockOutTeams[(iKnockOutTeams.length >> 1) + i] = topTeams[1][i][0];
            System.out.println("" + iKnockOutTeams[i] + " " + names[iKnockOutTeams[i]]);
            System.out.println("" + iKnockOutTeams[(iKnockOutTeams.length >> 1) + i] + " " + names[iKnockOutTeams[(iKnockOutTeams.length >> 1) + i]]);
            if (iKnockOutTeams[i] == iPlayerTeamID || iKnockOutTeams[(iKnockOutTeams.length >> 1) + i] == iPlayerTeamID) {
                bPlayerQualified = true;
            }
        }
        System.out.println("getKnockOutTeams");
        for (int i = 0; i < iKnockOutTeams.length; i++)
            System.out.println("Team " + i + ":" + iKnockOutTeams[i]);
        return bPlayerQualified;
    }
    
    /**
     * The scroll position starts at the top whenever the fixtures screen is entered.
     */
    private void initFixtures() {
        /** Base display row */
        iCursor = 0;

        teamNames = new String[UiLayout.dropIntervals.length];
        for (int i = 0; i < teamNames.length; i++)
            teamNames[i] = GameUtil.getString(i + STRING_TEAM_0);
        iInternalState++;
    }
    
    /**
     * Draws six fixture rows starting at iCursor, each showing the two teams and the winner, with
     * the user's matches in a different font page from the rest.
     */
    private void drawFixtures(Graphics g) {
        if(iInternalState == -1)
            return;

        GameUtil.clearScreen(g);                
        drawBackground(g);

        /** Draw the menu as the background */
        spriteMenu.drawFrame(g, 0, 0, 0);           
        
        WorldCupCanvas.whiteFont.selectPage(0);   
        WorldCupCanvas.whiteFont.drawText(g, "Fixtures", 10, 25, Graphics.LEFT | Graphics.VCENTER);

        /** Draw the frame on top of the menu */
        GameUtil.drawPatch(g, selectionSprites.getFrameRect(5), patchImage);

        int iOffsetY;
        WorldCupCanvas.whiteFont.selectPage(1);   
        WorldCupCanvas.whiteFont.drawText(g, "Schedule", 73, 127, Graphics.HCENTER | Graphics.VCENTER);
        WorldCupCanvas.whiteFont.drawText(g, "Won By", 195, 127, Graphics.HCENTER | Graphics.VCENTER);

        iOffsetY = 140;

        int iSpacing = selectionSprites.getFrameHeight(2);
        iSpacing += 2;

        /** Draw up arrow if needed */
        if (iCursor > 0)
            selectionSprites.drawFrame(g, 14, 120, 265);
        else
            selectionSprites.drawFrame(g, 13, 120, 265);
        
        /** Draw down arrow if needed */
        if (iCursor < iFixtures.length - 6)
            selectionSprites.drawFrame(g, 11, 120, 265);
        else
            selectionSprites.drawFrame(g, 12, 120, 265);
            

        /** Draw the rows in the list */
        for(int i=iCursor; i <iCursor + 6; i++){  
            selectionSprites.drawFrame(g,1,0,iOffsetY);


            // Font page 0 marks the fixtures the user's team plays in, page 1 all others.
            if(iFixtures[i][0] == iPlayerTeamID || iFixtures[i][1] == iPlayerTeamID) {
                WorldCupCanvas.smallFont.selectPage(0);  
            } 
            else 
            {
                WorldCupCanvas.smallFont.selectPage(1);  
            }
            WorldCupCanvas.smallFont.drawText(g,teamNames[iFixtures[i][0]]+" V "+teamNames[iFixtures[i][1]],15,iOffsetY,Graphics.TOP|Graphics.LEFT);     

            // A winner of -1 means not played yet or tied, and is shown as "-".
            if(iFixtures[i][2] != -1) {
                WorldCupCanvas.smallFont.drawText(g, teamNames[iFixtures[i][2]], 195, iOffsetY, Graphics.TOP | Graphics.HCENTER);
            } else {
                WorldCupCanvas.smallFont.drawText(g, "-", 195, iOffsetY, Graphics.TOP | Graphics.HCENTER);
            }

            iOffsetY += iSpacing;
        }   
        // The frame is drawn last so it sits over the rows.
        selectionSprites.drawFrame(g,5,0,0);
        WorldCupCanvas.drawSoftKeys(g, "" , WorldCupCanvas.rightSoftKey);
    }
    
    /**
     * Plays the group-iGroupIndex match of round iCurMatch without the user, updating both teams'
     * counters in iTeamStatus and the winner of fixture row (iCurMatch << 1) + iGroupIndex. The
     * UiLayout.dropIntervals values of the two teams act as strengths: their gap divided by 10
     * picks a probabilityTable row, and a random number below that row's second column makes the
     * lower value win, otherwise the higher value wins. If the values were 72 and 45, the gap 27
     * picks row 2. On equal values an upset makes the second team win, otherwise the first wins.
     * It reads the static iCurMatch, so callers must set the round first.
     */
    private static void simulateGroupMatch(int iGroupIndex) {
        /** Get strength of each team */
        int iAttack = UiLayout.dropIntervals[UiLayout.transitionTable[iGroupIndex][UiLayout.pairTable[iCurMatch][0]]];
        int iDefense = UiLayout.dropIntervals[UiLayout.transitionTable[iGroupIndex][UiLayout.pairTable[iCurMatch][1]]];
        int iIndex = Math.abs(iAttack - iDefense) / 10;

        int iRandom;
        // An upset when the first team's value is not lower hands the win to the second team; an
        // upset with the first team lower falls through to the first team's win at the end.
        if((iRandom = GameUtil.random(100)) < UiLayout.probabilityTable[iIndex][1]) {
            /** Upset: the weaker team wins */
            if(iAttack >= iDefense) {
                /** Increase total number of games played */ 
                iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][1]][1]++;
                /** Team B Added a win */
                iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][1]][2]++;

                /** Increase total number of games played */
                iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][0]][1]++;
                /** Team A Added a loss */
                iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][0]][3]++;

                iFixtures[(iCurMatch << 1) + iGroupIndex][2] = UiLayout.transitionTable[iGroupIndex][UiLayout.pairTable[iCurMatch][1]];
                return;
            }
        } else {
            // Without an upset the higher value wins, so only a lower first team needs the second
            // team's win here.
            if(iAttack < iDefense) {
                /** Increase total number of games played */
                iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][1]][1]++;
                /** Team B Added a win */
                iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][1]][2]++;

                /** Increase total number of games played */
                iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][0]][1]++;
                /** Team A Added a loss */
                iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][0]][3]++;

                iFixtures[(iCurMatch << 1) + iGroupIndex][2] = UiLayout.transitionTable[iGroupIndex][UiLayout.pairTable[iCurMatch][1]];
                return;
            }
        }
        /** Increase total number of games played */
        iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][0]][1]++;
        /** Team A Added a win */
        iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][0]][2]++;

        /** Increase total number of games played */
        iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][1]][1]++;
        /** Team B Added a loss */
        iTeamStatus[iGroupIndex][UiLayout.pairTable[iCurMatch][1]][3]++;

        // Reached for a first-team win, by an upset or by the expected result.
        iFixtures[(iCurMatch << 1) + iGroupIndex][2] = UiLayout.transitionTable[iGroupIndex][UiLayout.pairTable[iCurMatch][0]];
    }
    
    /**
     * Plays one knockout round: team i meets team length - 1 - i, so with eight qualifiers the
     * pairings are group 0's first against group 1's fourth, second against third, third against
     * second and fourth against first. Each pairing gets a new fixture row appended to iFixtures.
     * The user's pairing is not simulated: its opponent goes into iKnockOutResults for this round,
     * its row into iKnockOutMatch, and the user's team is placed among the winners in advance,
     * since a loss ends the tournament. Every other pairing uses the same upset rule as the group
     * matches. Winners replace iKnockOutTeams, halving it from 8 to 4, 2 and 1.
     */
    private void simulateKnockOutMatch() {

        System.out.println("simulateKnockOutMatch");
        System.out.println("iCurMatch:" + iCurMatch);
        System.out.println("iLastSimulatedMatch:" + iLastSimulatedMatch);

        for(int i=0;i < iKnockOutTeams.length;i++)
            System.out.println("Team "+ i +":" + iKnockOutTeams[i]);

        System.out.println("simulateKnockOutMatch");

        // Half as many teams go through as play, and winners keep pairing order so the next round
        // pairs them the same way.
        int[] wonTeams = new int[iKnockOutTeams.length >> 1];
        int totalWongame = 0;

        // The old fixtures are copied into a longer array with one extra row per pairing, so the
        // fixtures screen also lists the knockout matches.
        int[][] tempFixtures = new int[iFixtures.length + (iKnockOutTeams.length >> 1)][3];
        for (int i=0; i<iFixtures.length;i++) {
            tempFixtures[i][0] = iFixtures[i][0];
            tempFixtures[i][1] = iFixtures[i][1];
            tempFixtures[i][2] = iFixtures[i][2];
        }

        for (int i=0; i <iKnockOutTeams.length >> 1; i++) {
            tempFixtures[iFixtures.length + i][0] = iKnockOutTeams[i];
            tempFixtures[iFixtures.length + i][1] = iKnockOutTeams[iKnockOutTeams.length - i - 1];
            tempFixtures[iFixtures.length + i][2] = -1;

            /** Check if the player is involved */
            if(iKnockOutTeams[i] == iPlayerTeamID) {
                System.out.println("Came in 000000  iCurMatch:" + iCurMatch);
                iAITeamID = iKnockOutTeams[iKnockOutTeams.length - i - 1];
                iKnockOutMatch = iFixtures.length + i;
                // iCurMatch minus pairTable.length gives the round, 0 to 2, so the standings
                // knockout page shows the opponent of each round.
                iKnockOutResults[iCurMatch - UiLayout.pairTable.length] = iAITeamID;
                wonTeams[totalWongame++] = iPlayerTeamID;
                System.out.println("Came in 000000  Added:" +wonTeams[totalWongame-1]);

            } else if(iKnockOutTeams[iKnockOutTeams.length - i - 1] == iPlayerTeamID) {

                iKnockOutMatch = iFixtures.length + i;
                System.out.println("Came in 222222  iCurMatch:" + iCurMatch);
                iAITeamID = iKnockOutTeams[i];
                iKnockOutResults[iCurMatch - UiLayout.pairTable.length] = iAITeamID;
                wonTeams[totalWongame++] = iPlayerTeamID;
                System.out.println("Came in 222222  Added:" + wonTeams[totalWongame-1]);
            } else {
                System.out.println("Came in 11111111  iCurMatch:" + iCurMatch);
                int iAttack = UiLayout.dropIntervals[iKnockOutTeams[i]];
                int iDefense = UiLayout.dropIntervals[iKnockOutTeams[iKnockOutTeams.length - i - 1]];
                int iIndex = Math.abs(iAttack - iDefense) / 10;

                int iRandom;
                // An upset lets the lower value win; on equal values the upset goes to the second
                // team and the expected result to the first.
                if((iRandom = GameUtil.random(100)) < UiLayout.probabilityTable[iIndex][1]) {
                    if(iAttack < iDefense) {
                        tempFixtures[iFixtures.length + i][2] = iKnockOutTeams[i];
                        wonTeams[totalWongame++] = iKnockOutTeams[i];
                    } else {
                        tempFixtures[iFixtures.length + i][2] = iKnockOutTeams[iKnockOutTeams.length - i - 1];
                        wonTeams[totalWongame++] = iKnockOutTeams[iKnockOutTeams.length - i - 1];
                    }
                } else {
                    if(iAttack < iDefense) {
                        tempFixtures[iFixtures.length + i][2] = iKnockOutTeams[iKnockOutTeams.length - i - 1];
                        wonTeams[totalWongame++] = iKnockOutTeams[iKnockOutTeams.length - i - 1];
                    } else {
                        tempFixtures[iFixtures.length + i][2] = iKnockOutTeams[i];
                        wonTeams[totalWongame++] = iKnockOutTeams[i];
                    }
                }
                System.out.println("Came in 111111  Added:" + wonTeams[totalWongame-1]);
            }
        }

        // Both arrays are replaced only after the whole round is played, because the loop reads
        // the old iKnockOutTeams throughout.
        iFixtures = tempFixtures;
        iKnockOutTeams = wonTeams;

    }
    
    /**
     * Saves the quick-mode bracket: current round, user's team and the two GameCanvas settings
     * into four slots from squadStart, and the rounds into bracketStatusSlot as the round count
     * followed by opponent and result per round, each ending in '^'. A bracket with round 0 won
     * against team 5 and round 1 facing team 9 begins "4^5^2^9^-1^". loadTournamentState reads the
     * same layout back.
     */
    private static void saveKnockoutState() {
        String[] strTokens = SaveStore.read(SaveStore.storeName);

        if(strTokens != null) {
            System.out.println("rms_KO_DATA_START:" + BaseConstants.squadStart);
            for(int j=BaseConstants.squadStart;j < strTokens.length;j++)
                System.out.println("" + j + ") " + strTokens[j]);
        }

        // These four slots sit in the order loadTournamentState checks them; the round number
        // comes first because "-1" there means no saved bracket.
        strTokens[BaseConstants.squadStart] = "" + iCurMatch;
        strTokens[BaseConstants.squadStart + 1] = "" + iPlayerTeamID;
        strTokens[BaseConstants.squadStart + 2] = "" + GameCanvas.modeIndex;
        strTokens[BaseConstants.squadStart + 3] = "" + GameCanvas.overIndex;

        String str = "" + iTournamentStatus.length + "^";

        int iTmp;
        for (int i=0; i<iTournamentStatus.length; i++) {
            for (int j=0; j<iTournamentStatus[0].length; j++) {
                iTmp = iTournamentStatus[i][j];
                str += "" + iTmp;
                str += "^";
            }
        }

        strTokens[BaseConstants.bracketStatusSlot] = str;

        SaveStore.write(SaveStore.storeName, strTokens);
    }
    
    /**
     * Loads team names, restores a saved quick-mode bracket once when resuming, and makes sure the
     * menu sheet is loaded, then marks TOURNAMENT_HOME as set up. When the saved round slot holds
     * "-1" the bracket drawn in loadStep is kept.
     */
    private void loadTournamentState() {
        teamNames = new String[UiLayout.dropIntervals.length];
        for (int i = 0; i < teamNames.length; i++)
            teamNames[i] = GameUtil.getString(i + STRING_TEAM_0);

        if(bLoadSavedGame) {
            String[] strTokens = SaveStore.read(SaveStore.storeName);
            int iDataPtr;

            if(strTokens != null) {
                if(!strTokens[BaseConstants.squadStart].equals("-1")) {
                    // Every slot from squadStart up to bracketStatusSlot is visited, but only the
                    // first four are read.
                    for(int i=BaseConstants.squadStart; i<BaseConstants.bracketStatusSlot; i++) {
                        if(i == BaseConstants.squadStart) {
                            iCurMatch = Integer.parseInt(strTokens[i]);
                        } else if(i == BaseConstants.squadStart + 1) {
                            iPlayerTeamID = Integer.parseInt(strTokens[i]);
                        } else if(i == BaseConstants.squadStart + 2) {
                            GameCanvas.modeIndex = Integer.parseInt(strTokens[i]);
                        } else if(i == BaseConstants.squadStart + 3) {
                            GameCanvas.overIndex = Integer.parseInt(strTokens[i]);
                        }
                    }

                    // The first token is the number of rounds; the opponent and result of each
                    // round follow in that order.
                    int iStart = 0;
                    int iEnd = strTokens[BaseConstants.bracketStatusSlot].indexOf('^', iStart);
                    int iLen = Integer.parseInt(strTokens[BaseConstants.bracketStatusSlot].substring(iStart, iEnd));
                    iStart = iEnd + 1;
                    iEnd = strTokens[BaseConstants.bracketStatusSlot].indexOf('^', iStart);

                    iTournamentStatus = new int[iLen][2];

                    for(int i=0; i<iTournamentStatus.length; i++) {
                        for(int j=0; j<iTournamentStatus[0].length; j++) {

                            iDataPtr = Integer.parseInt(strTokens[BaseConstants.bracketStatusSlot].substring(iStart, iEnd));
                            System.out.println("iData:" + iDataPtr);
                            iTournamentStatus[i][j] = iDataPtr;

                            iStart = iEnd + 1;
                            iEnd = strTokens[BaseConstants.bracketStatusSlot].indexOf('^', iStart);
                        }
                    }
                }
            }
            // Cleared so later visits to the tournament home keep the bracket in memory rather
            // than reading the save again.
            bLoadSavedGame = false;
        }

        // spriteMenu may have been released by unloadFlags after the versus screen.
        if(spriteMenu == null) {
            spriteMenu = new SpriteSheet("/menu.png", "/menu.bin");
            spriteMenu.load();
        }

        iInternalState++;
    }
    
    /**
     * Saves the infinite-mode tournament into SaveStore in the layout the RESUME_MENU setup reads:
     * six single numbers in the rms_offset slots, one "played^won^lost^tied^" record per team from
     * rms_SAVE_DATA_START, then the fixtures, knockout teams and knockout opponents as a count
     * followed by their values, each ending in '^', and finally iKnockOutMatch as a bare number.
     * Any change to one side of this layout has to be made on the other as well.
     */
    private void saveProgress() {
        String[] strTokens = SaveStore.read(SaveStore.storeName);
        strTokens[rms_offset_curMatch] = "" + iCurMatch;
        strTokens[rms_offset_lastSimulatedMatch] = "" + iLastSimulatedMatch;
        strTokens[rms_offset_iPlayerTeamID] = "" + iPlayerTeamID;
        strTokens[rms_offset_activeTeamGroup] = "" + iActiveTeamGroup;
        strTokens[rms_offset_modeIndex] = "" + GameCanvas.modeIndex;  
        strTokens[rms_offset_overIndex] = "" + GameCanvas.overIndex;

        for(int i=0; i<UiLayout.transitionTable.length; i++) 
        {  
            for(int j=0; j<UiLayout.transitionTable[i].length; j++) 
            {
                String str = "";

                // Counter 0, the team id, is skipped because the load side takes it from
                // transitionTable.
                for (int k=1; k<iTeamStatus[i][j].length; k++) 
                {
                    str += "" + iTeamStatus[i][j][k];
                    str += "^";
                }
                // Teams are numbered across groups; with groups of four, group 1 position 2 lands
                // at rms_SAVE_DATA_START + 6.
                strTokens[rms_SAVE_DATA_START + j+ i * UiLayout.transitionTable[i].length] = str;
            }
        }

        // Writing the row count first lets the loader size iFixtures, which grows each knockout
        // round.
        String str = "" + iFixtures.length + "^";
        for (int i=0; i<iFixtures.length; i++) 
        {
            for (int j=0; j<iFixtures[0].length; j++) 
            {
                str += "" + iFixtures[i][j];
                str += "^";
            }
        }
        strTokens[BaseConstants.fixturesSlot] = str;

        str = "" + iKnockOutTeams.length + "^";
        for (int i=0; i<iKnockOutTeams.length; i++) {
            str += "" + iKnockOutTeams[i];
            str += "^";
        }
        strTokens[BaseConstants.knockoutSlot] = str;

        str = "" + iKnockOutResults.length + "^";
        for (int i=0; i<iKnockOutResults.length; i++) {
            str += "" + iKnockOutResults[i];
            str += "^";
        }
        strTokens[BaseConstants.knockoutSlot + 1] = str;

        strTokens[BaseConstants.knockoutSlot + 2] = "" + iKnockOutMatch;

        SaveStore.write(SaveStore.storeName, strTokens);
    }
    
    /**
     * Lists the four quick-mode rounds with the stage, the opponent and the result. Opponents are
     * shown for rounds up to iCurMatch only, so at round 1 the first two rows show opponents and
     * only the first can carry a result; later opponents, drawn in advance, stay hidden.
     */
    private void drawTournamentHome(Graphics g) {
        if(iInternalState == -1)
            return;

        GameUtil.clearScreen(g);                
        drawBackground(g);

        /** Draw the menu as the background */
        if(spriteMenu != null)
            spriteMenu.drawFrame(g, 0, 0, 0);

        WorldCupCanvas.whiteFont.selectPage(0);   
        WorldCupCanvas.whiteFont.drawText(g, "Tournament Home", 10, 25, Graphics.LEFT | Graphics.VCENTER);

        /** Draw the frame on top of the menu */
        GameUtil.drawPatch(g, selectionSprites.getFrameRect(16), patchImage);
        
        int extraSpace = 0;
        WorldCupCanvas.whiteFont.selectPage(1);   
        WorldCupCanvas.whiteFont.drawText(g, "Stage", 40, 115, Graphics.TOP | Graphics.HCENTER);
        WorldCupCanvas.whiteFont.drawText(g, "Versus", 120, 115, Graphics.TOP | Graphics.HCENTER);
        WorldCupCanvas.whiteFont.drawText(g, "Result", 200, 115, Graphics.TOP | Graphics.HCENTER);

        WorldCupCanvas.smallFont.selectPage(0);   

        int iSpacing = selectionSprites.getFrameHeight(2);
        iSpacing += 7;
        int iOffsetY = 120;

        /** Draw the rows in the list */
        for(int i=0;i < iTournamentStatus.length;i++){  
            // The offset grows before each row, so the first row sits one row height below the
            // header at y 120.
            iOffsetY += iSpacing;

            /** Row background */
            selectionSprites.drawFrame(g,1,1,iOffsetY);

            /** Display the stage */
            if(i == 0)
                WorldCupCanvas.smallFont.drawText(g, "RND 1", 40, iOffsetY, Graphics.TOP | Graphics.HCENTER);
            else if(i == 1)
                WorldCupCanvas.smallFont.drawText(g, "QTR", 40, iOffsetY, Graphics.TOP | Graphics.HCENTER);
            else if(i == 2)
                WorldCupCanvas.smallFont.drawText(g, "SEMI", 40, iOffsetY, Graphics.TOP | Graphics.HCENTER);
            else if(i == 3)
                WorldCupCanvas.smallFont.drawText(g, "FINAL", 40, iOffsetY, Graphics.TOP | Graphics.HCENTER);

            if(i <= iCurMatch) {
                WorldCupCanvas.smallFont.drawText(g, "" + teamNames[iTournamentStatus[i][0]], 120, iOffsetY, Graphics.TOP | Graphics.HCENTER);
                // Result 2 shows Won and 3 shows Lose; -1 leaves the column empty for the round
                // about to be played.
                if(iTournamentStatus[i][1] != -1) {
                    if(iTournamentStatus[i][1] == 2) {
                        WorldCupCanvas.smallFont.drawText(g, "Won", 200, iOffsetY, Graphics.TOP | Graphics.HCENTER);
                    } else if(iTournamentStatus[i][1] == 3) {
                        WorldCupCanvas.smallFont.drawText(g, "Lose", 200, iOffsetY, Graphics.TOP | Graphics.HCENTER);
                    }
                }
            }
        }             
        // The frame is drawn over the rows.
        selectionSprites.drawFrame(g, 16, 0, 0);

        WorldCupCanvas.drawSoftKeys(g, WorldCupCanvas.confirmText, WorldCupCanvas.rightSoftKey);
    }
    
    /**
     * iActiveMenu picks the page: 0 and 1 show group 0 and group 1 tables, 2 shows the knockout
     * rounds. The table columns are played, won, lost, tied and points, with points computed as in
     * computeKnockoutTeams; a table row keeps the order of transitionTable rather than a points
     * order.
     */
    private void drawStandings(Graphics g) {
        if(iInternalState == -1)
            return;

        GameUtil.clearScreen(g);

        drawBackground(g);
        /** Draw the menu as the background */
        spriteMenu.drawFrame(g, 0, 0, 0);  

        WorldCupCanvas.whiteFont.selectPage(0);   
        WorldCupCanvas.whiteFont.drawText(g, "Standings", 10, 25, Graphics.LEFT | Graphics.VCENTER);

        /** Draw the frame and the header */
        if(iActiveMenu < 2) {
            GameUtil.drawPatch(g, selectionSprites.getFrameRect(10), patchImage);  
            selectionSprites.drawFrame(g, 10, 0, 0);
            int extraSpace = 0;
            int iOffsetY = 113;

            WorldCupCanvas.smallFont.selectPage(0);   
            WorldCupCanvas.smallFont.drawText(g, "Name", 42, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);
            WorldCupCanvas.smallFont.drawText(g, "M", 95, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);
            WorldCupCanvas.smallFont.drawText(g, "W", 125, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);
            WorldCupCanvas.smallFont.drawText(g, "L", 156, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);
            WorldCupCanvas.smallFont.drawText(g, "T", 184, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);
            WorldCupCanvas.smallFont.drawText(g, "Pts", 218, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);

            iOffsetY = 130;
            int iSpacing = selectionSprites.getFrameHeight(2);
            iSpacing += 2;

            WorldCupCanvas.smallFont.selectPage(0);      
            for(int i=0; i<UiLayout.transitionTable[0].length; i++) {
                // Team names come from initStandings, which fills teamNames when the screen is
                // entered.
                WorldCupCanvas.smallFont.drawText(g, "" + teamNames[iTeamStatus[iActiveMenu][i][0]], 42, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                WorldCupCanvas.smallFont.drawText(g, "" + iTeamStatus[iActiveMenu][i][1], 95, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                WorldCupCanvas.smallFont.drawText(g, "" + iTeamStatus[iActiveMenu][i][2], 125, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                WorldCupCanvas.smallFont.drawText(g, "" + iTeamStatus[iActiveMenu][i][3], 156, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                WorldCupCanvas.smallFont.drawText(g, "" + iTeamStatus[iActiveMenu][i][4], 184, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                WorldCupCanvas.smallFont.drawText(g, "" + (iTeamStatus[iActiveMenu][i][2] * 3 + iTeamStatus[iActiveMenu][i][4]), 218, iOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                iOffsetY += iSpacing;
            }     
            
            /** Group A & group B */
            WorldCupCanvas.whiteFont.selectPage(1);   
            if(iActiveMenu == 0)
                WorldCupCanvas.whiteFont.drawText(g, "Group A", 120, 260, Graphics.HCENTER | Graphics.VCENTER);
            else
                WorldCupCanvas.whiteFont.drawText(g, "Group B", 120, 260, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            WorldCupCanvas.whiteFont.selectPage(0);   
            GameUtil.drawPatch(g, selectionSprites.getFrameRect(16), patchImage);
            selectionSprites.drawFrame(g,16,0,0);

            // Rows on the knockout page are spaced the frame height plus 7, the same as on the
            // tournament home screen.
            int extraSpace = 5;
            int iSpacing = selectionSprites.getFrameHeight(2) + extraSpace;
            int iOffsetY = 115 + iSpacing;
            
            iSpacing += 2;

            // There is one row per knockout round. A round shows its opponent only after
            // simulateKnockOutMatch has stored one, and Won once it is played; -1 leaves the row
            // empty.
            for(int i=0; i<iKnockOutResults.length; i++) {
                iOffsetY += iSpacing;
                selectionSprites.drawFrame(g, 1, 0, iOffsetY);

                if(i == 0)
                    WorldCupCanvas.smallFont.drawText(g, "QTR", 40, iOffsetY, Graphics.TOP | Graphics.HCENTER);
                else if(i == 1)
                    WorldCupCanvas.smallFont.drawText(g, "SEMI", 40, iOffsetY, Graphics.TOP | Graphics.HCENTER);
                else if(i == 2)
                    WorldCupCanvas.smallFont.drawText(g, "FINAL", 40, iOffsetY, Graphics.TOP | Graphics.HCENTER);

                if(iKnockOutResults[i] != -1) {
                    WorldCupCanvas.smallFont.drawText(g, "" + teamNames[iKnockOutResults[i]], 120, iOffsetY, Graphics.TOP | Graphics.HCENTER);
                    if(i < iCurMatch - UiLayout.pairTable.length)
                        WorldCupCanvas.smallFont.drawText(g, "Won", 200, iOffsetY, Graphics.TOP | Graphics.HCENTER);
                }
            }

            WorldCupCanvas.whiteFont.selectPage(1);      
            WorldCupCanvas.whiteFont.drawText(g, "Stage", 40, 115, Graphics.TOP | Graphics.HCENTER);
            WorldCupCanvas.whiteFont.drawText(g, "Versus", 120, 115, Graphics.TOP | Graphics.HCENTER);
            WorldCupCanvas.whiteFont.drawText(g, "Result", 200, 115, Graphics.TOP | Graphics.HCENTER);
            selectionSprites.drawFrame(g, 16, 0, 0);
        }

        // The two menu frames drawn at the bottom sit either side of the page title, matching the
        // paging keys handled in update.
        spriteMenu.drawFrame(g, 16, 60, 260);
        spriteMenu.drawFrame(g, 15, 180, 260);
        WorldCupCanvas.drawSoftKeys(g, "" , WorldCupCanvas.rightSoftKey);
    }
    
    /**
     * Every menu screen first draws the splash and then a white patch over the full 240 by 320
     * screen, so the splash must be loaded whenever these screens are shown.
     */
    private void drawBackground(Graphics g) {
        /** Draw the default game background in the following order */
        g.drawImage(splashImage, 0, 0, 0);
        GameUtil.drawPatch(g, new int[] {0,0,240,320}, imgWhitePatch);
    }
    
    /**
     * The knockout page is offered only once iCurMatch has reached pairTable.length, and the view
     * starts on the first group's page.
     */
    private void initStandings() {
        teamNames = new String[UiLayout.dropIntervals.length];
        for (int i = 0; i < teamNames.length; i++)
            teamNames[i] = GameUtil.getString(i + STRING_TEAM_0);

        /** Group pages, plus the knockout page once the group stage is over */
        if(iCurMatch < UiLayout.pairTable.length) {
            iFixturesItemCount = 2;
        } else {
            iFixturesItemCount = 3;
        }
        iActiveMenu = 0;

        iInternalState++;
    }
    
    /**
     * Releases the flag sheet, the team names and the menu sheet when the versus screen is left;
     * the screens that follow reload the menu sheet when they find it null.
     */
    private void unloadFlags() {
        flagSprites.release();
        flagSprites = null;
        teamNames = null;
        spriteMenu.release();
        spriteMenu = null;
        iInternalState = -1;
    }  
        
    /**
     * Sets up the versus screen with the names and the flag sheet that render needs for both
     * teams.
     */
    private void loadFlagsAndNames() {
        teamNames = new String[UiLayout.dropIntervals.length];
        for (int i = 0; i < teamNames.length; i++)
            teamNames[i] = GameUtil.getString(i + STRING_TEAM_0);

        flagSprites = new SpriteSheet("/flags.png", "/flags.bin");
        flagSprites.load();
        iInternalState++;
    }

    /**
     * String table ids for the four resume menu entries, read after STR_ID.bin is loaded.
     */
    private static final int STRING_NEW_GAME = 43;
    
    private static final int STRING_FIXTURES = 58;
    
    private static final int STRING_SCHEDULE = 59;
    
    private static final int STRING_BACK = 19;
    
    /**
     * Team names are consecutive in the string table, so team t's name is entry 60 plus t.
     */
    private final static int STRING_TEAM_0 = 60;
    
    /** Slots of the saved game record */
    private final static int rms_offset_curMatch = 0;
    
    private final static int rms_offset_lastSimulatedMatch = 1;
    
    private final static int rms_offset_iPlayerTeamID = 2;
    
    private final static int rms_offset_activeTeamGroup = 3;
    
    private final static int rms_offset_modeIndex = 4;
    
    private final static int rms_offset_overIndex = 5;
    
    /**
     * Team records fill the slots from here up to BaseConstants.fixturesSlot, one slot per team.
     */
    private final static int rms_SAVE_DATA_START = 6;
    
    /**
     * Values of iState; update and render switch on them, and iState starts at -1 until the
     * constructor picks LOADING_SCREEN.
     */
    private final static int RESUME_MENU = 0;
        
    private final static int TOURNAMENT_HOME = 1;
                
    private final static int PICK_TEAM_SCREEN = 2;
         
    private final static int TOSS_SCREEN = 3;
    
    private final static int LOADING_SCREEN = 4;  
    
    private final static int GAME_SCREEN = 5;
        
    private final static int SCORECARD = 6;
           
    private final static int VS_SCREEN = 7;
        
    private final static int MATCH_WINNER = 8;
        
    private final static int FIXTURES = 10;
        
    /**
     * Values of the constructor's mode argument, kept in iGameMode.
     */
    private final static int GAME_QUICK_WORLDCUP = 1;
        
    private final static int GAME_INFINITE = 2;
        
    private final static int GAME_PRACTICE = 3;

    private final static int SPRITE_VS = 8; 
        
    /** Message screens */    
    private final static int MSG_CANVAS_FRAME = 12;    
    
    /**
     * -1 means the current screen still has to run its setup; setup raises it to 0, and render
     * skips most screens while it is -1.
     */
    private int iInternalState = -1;
    
    private int iState = -1;
    
    /**
     * In infinite mode it counts group rounds up to pairTable.length and then knockout rounds up
     * to pairTable.length + 3; in quick mode it indexes iTournamentStatus from 0 to 4.
     */
    private static int iCurMatch;
    
    /**
     * Held in 0 to 9 by the modulo in update; it is the loadStep step number and the loading
     * indicator's progress.
     */
    private byte iShowTimer;
    
    /** Last match for which the other games were simulated */
    private static int iLastSimulatedMatch;
    
    /**
     * Static so the static simulateGroupMatch can update it; it is indexed by group and position
     * within the group, and RESUME_MENU fills it from the save.
     */
    public static int[][][] iTeamStatus;
    
    /**
     * Static fixture table read by drawFixtures; group rows come first, then one row per knockout
     * pairing appended each round.
     */
    public static int[][] iFixtures;    
    
    /**
     * One slot per knockout round holding the user's opponent for that round, or -1 before the
     * round starts.
     */
    public static int[] iKnockOutResults;    
    
    private boolean bFreshStart;
        
    private int iCursor;
        
    /**
     * Team names by id; each screen that prints names loads them in its setup, and the fixtures
     * and versus screens drop them on exit.
     */
    private String[] teamNames;
    
    /**
     * The user's eleven, filled by reloadSquads and passed to MatchScreen.
     */
    private static Player2[] iSquadA;
        
    /**
     * The opponent's eleven, filled by reloadSquads.
     */
    private static Player2[] iSquadB;
         
    /**
     * The squad being edited on the pick screen; after reloadSquads it holds the opponent's squad.
     */
    private static Player2[] iSquad;    
    
    private boolean isUserToss;
    
    /**
     * 0 or 1; the highlighted toss option, first read as the heads or tails call and then as the
     * bat or bowl choice.
     */
    private static int iTossType = 0;
        
    private boolean userWonToss;
        
    /**
     * Whether the user bats first, passed to MatchScreen when the match is built.
     */
    private boolean userBats = false;
        
    /**
     * The AI team's name, set when the user loses the toss and shown in the toss message.
     */
    private String m_syTossWinnerTeam;
        
    private static int iPlayerTeamID;
        
    /**
     * The current opponent's team id, set before the versus screen and used for squads, flags and
     * recorded results.
     */
    private static int iAITeamID;
        
    private SpriteSheet spriteMenu; 
        
    private String s_NewGame;
        
    private String s_Standings;
        
    private String s_Schedule;
        
    private String s_Back;
        
    private static String [] menu;
        
    private Image imgFrimg1;
        
    private Image imgFrimg2;        

    private SpriteSheet spriteMessages;    
         
    private int iFrimg1Height;
          
    private SpriteSheet selectionSprites;
    
    private boolean bKnockOutDone;
    
    /**
     * Teams still in the knockout: eight after the group stage, halved by each simulated round.
     */
    private int [] iKnockOutTeams;         
    
    /**
     * Fixture row of the user's current knockout match, where GAME_SCREEN writes the winner.
     */
    private int iKnockOutMatch = 0;
    
    /**
     * Quick-mode bracket: one row per round with the opponent and a result of -1, 2 or 3.
     */
    public static int[][] iTournamentStatus;
    
    /** Number of standings pages */
    private int iFixturesItemCount;
    
    /**
     * Squad row picked for a swap on the pick screen, or -1 when no row is picked.
     */
    private int iIndex = -1; 
        
    /**
     * Row height on the pick screen, set in its setup from the row frame height plus 2.
     */
    private int iSpacing;  
        
    /**
     * Counts 0 to 9 on the pick screen to blink the hint text.
     */
    private byte iTimer; 
        
    /**
     * Group of the user's team, found in loadStep and restored from the save; it selects the
     * user's fixture rows and standings.
     */
    public static int iActiveTeamGroup;
    
    /**
     * Highlighted resume menu entry; the standings screen reuses it as the page number after
     * initStandings resets it.
     */
    private int iActiveMenu = 0;
    
    private static int iGameMode;
         
    private MatchScreen matchScreen; 
    
    private Image splashImage;    
        
    private SpriteSheet flagSprites;
        
    private Image imgLoading;
        
    private Image patchImage;
        
    private Image imgWhitePatch;
    
    /**
     * Set by the constructor when resuming; cleared after the first restore so the save is read at
     * most once.
     */
    private boolean bLoadSavedGame;
    
}
