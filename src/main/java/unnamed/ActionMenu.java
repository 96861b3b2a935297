/*
 * Shows the result panel after a bowling action, turning the engine's outcome into a result phase,
 * a message, a one-time sound and stored event codes. onEnter takes the starting phase and slot
 * from engine effect fields and the contestant from engine.leftItem. The next onTick replaces a
 * pending outcome phase with its result phase. onPaint then picks a layout from that phase, and
 * acceptKey passes the player's confirm back to the engine flow for that phase. phase is the state
 * all of these share, and sentFlag limits the sound to one per entry.
 */
package unnamed;

/**
 * Action result panel for bowling actions.
 */
public final class ActionMenu extends MenuScreen {

    /**
     * Contestant taken from engine.leftItem in setState; its rank, entries, timer and score are
     * read and changed here, and a null value makes the summary and player panels draw only their
     * separator.
     */
    private Contestant state;
    /**
     * Outcome codes 1, 4, 7, 11, 14, 20 and 23 are pending and get replaced in onTick; every other
     * value is a result phase read by acceptKey and drawMenuItems. Phase 4 or 20 stays pending
     * when computeNextPhase returns its fallback.
     */
    public byte phase;
    /**
     * Set from engine.effectDelay; phase 4 uses it as the event type for addEvent and picks
     * message 215 when it is 2.
     */
    public byte slot;
    /**
     * Strings id shown by showMessage; onEnter resets it to 0, and branches that set no id (phases
     * 3, 10, 13, 16) show whatever value it holds.
     */
    public int messageId;
    /**
     * Set by the first sendCommand call and cleared only in onEnter, so each entry plays at most
     * one result sound.
     */
    public boolean sentFlag;

    public final void onEnter() {
        // The engine's effectType becomes the starting phase, which must be one of the pending
        // codes for onTick to produce a result.
        setState(((HudPanel) this).engine.effectType, ((HudPanel) this).engine.effectDelay);
        messageId = 0;
        title = Strings.get(212);
        sentFlag = false;
    }

    private void setState(byte menu, int slot) {
        this.state = ((HudPanel) this).engine.leftItem;
        this.phase = menu;
        this.slot = (byte) slot;
    }

    /**
     * Every key is consumed because this always returns true, but only keys -8 and 53 act, and
     * only in result phases; a key pressed while the phase is still pending does nothing.
     */
    public final boolean acceptKey(int keyCode) {
        switch (keyCode) {
            // Key -8 acts only in the failure phases 13 and 16, confirming with pending key 1 but
            // without the item pair and screen change that key 53 adds.
            case -8:
                switch (phase) {
                    case 13:
                    case 16:
                        ((HudPanel) this).engine.setPendingKey(1);
                        ((HudPanel) this).engine.checkFlowReady();
                        break;
                    default:
                        break;
                }
                break;
            case 53:
                switch (phase) {
                    // Pending key values: 0 after a rank win (phase 2), 1 after phases 3, 12, 13,
                    // 15 and 16, and 2 after the mission phases 8 to 10; setPendingKey always runs
                    // before checkFlowReady.
                    case 2:
                        ((HudPanel) this).engine.setPendingKey(0);
                        ((HudPanel) this).engine.checkFlowReady();
                        break;
                    case 3:
                        ((HudPanel) this).engine.setPendingKey(1);
                        ((HudPanel) this).engine.checkFlowReady();
                        break;
                    case 5:
                    // Win and loss of the head-to-head outcome (phase 4) go to flow step 103
                    // instead of a pending key.
                    case 6:
                        ((HudPanel) this).engine.checkFlowStep(103);
                        break;
                    case 8:
                    case 9:
                    case 10:
                        ((HudPanel) this).engine.setPendingKey(2);
                        ((HudPanel) this).engine.checkFlowReady();
                        break;
                    case 12:
                    case 15:
                        ((HudPanel) this).engine.setPendingKey(1);
                        ((HudPanel) this).engine.checkFlowReady();
                        break;
                    // The failure phases 13 and 16 also show the item pair with threshold 200 or
                    // 180 (matching the checks in onTick), clear effect 11 or 14, and move to
                    // screen 5.
                    case 13: {
                        ((HudPanel) this).engine.setPendingKey(1);
                        ((HudPanel) this).engine.checkFlowReady();
                        ((HudPanel) this).engine.getCurrentScreen();
                        ((HudPanel) this).engine.showItemPairFull(((HudPanel) this).engine.getItem((byte) 0), null,
                                7, false, 10,
                                GameEngine.toShortFlag(true),
                                (byte) 2, 200);
                        ((HudPanel) this).engine.clearEffect((byte) 11);
                        ((HudPanel) this).engine.transitionTo(5, 4);
                        break;
                    }
                    case 16: {
                        ((HudPanel) this).engine.setPendingKey(1);
                        ((HudPanel) this).engine.checkFlowReady();
                        ((HudPanel) this).engine.getCurrentScreen();
                        ((HudPanel) this).engine.showItemPairFull(((HudPanel) this).engine.getItem((byte) 0), null,
                                8, false, 9,
                                GameEngine.toShortFlag(true),
                                (byte) 2, 180);
                        ((HudPanel) this).engine.clearEffect((byte) 14);
                        ((HudPanel) this).engine.transitionTo(5, 4);
                        break;
                    }
                    // Result phases of outcome 20 (left ahead, right ahead, tie) only signal that
                    // the flow is ready.
                    case 21:
                    case 22:
                    case 120:
                        ((HudPanel) this).engine.checkFlowReady();
                        break;
                    case 24:
                        // With the HUD panel visible the flow moves to state 113 instead of
                        // signalling ready.
                        if (!HudPanel.visible) {
                            ((HudPanel) this).engine.checkFlowReady();
                        } else {
                            ((HudPanel) this).engine.setFlowState(113);
                        }
                        break;
                }
                break;
        }
        return true;
    }

    public final void onPaint() {
        // The value returned by drawHeader becomes the top of the banner area drawn by
        // drawMenuItems.
        drawMenuItems(0, drawHeader());
        drawDefault();
    }

    /**
     * Resolves the pending outcome phase (1, 4, 7, 11, 14, 20, 23) into its result phase and sets
     * the message on the next tick. The entry count and super.onTick() run for every
     * phase.
     */
    public final void onTick() {
        switch (phase) {
            case 1:
                // Side flag 0 true means success; rank is incremented before the message is
                // chosen, so a new rank of 1, 2 or 3 picks message 52, 53 or 54, and any higher
                // rank keeps the previous id.
                if (((HudPanel) this).engine.getSideFlag((byte) 0)) {
                    phase = 2;
                    state.rank++;
                    ((HudPanel) this).engine.updateCurrentSlot();

                    if (state.rank == 1) {
                        messageId = 52;
                    } else if (state.rank == 2) {
                        messageId = 53;
                    } else if (state.rank == 3) {
                        messageId = 54;
                    }
                } else {
                    // On failure messageId is left as set in onEnter, so the message shown is
                    // Strings.get(0) unless it was changed earlier.
                    phase = 3;
                }
                showMessage(Strings.get(messageId));
                break;
            case 4:
                // With forceSecondary true a tie counts as a win: the result is 5 for a win or
                // tie, 6 for a loss, or 4 for an unrecognised side value.
                phase = computeNextPhase((byte) 4, true);

                if (phase == 5) {
                    if (slot == 2) {
                        messageId = 215;
                    } else {
                        messageId = 51;
                    }

                    // The slot is stored as event type, so slot 2 records code 3.
                    addEvent(slot);
                    sendCommand(true);
                } else {
                    sendCommand(false);
                }

                showMessage(Strings.get(messageId));
                ((HudPanel) this).engine.tournament.recordResult((byte) (phase - 4));
                break;
            case 7:
                if (((HudPanel) this).engine.getSideFlag((byte) 0)) {
                    // Mission flag 11 already set picks the alternative success phase 9 and
                    // records event code 5.
                    if (((HudPanel) this).engine.missionFlags[11] == 1) {
                        addEvent((byte) 4);
                        phase = 9;
                        messageId = 49;
                    } else {
                        phase = 8;
                        messageId = 48;
                    }

                    // The next mission flag is unlocked only once: when flag progress+1 is still 0
                    // it is set, progress and stars each rise by one and the mission is saved; at
                    // progress 11 nothing is unlocked.
                    if (((HudPanel) this).engine.missionProgress != 11) {
                        if (((HudPanel) this).engine.missionFlags[((HudPanel) this).engine.missionProgress + 1] == 0) {
                            ((HudPanel) this).engine.missionFlags[((HudPanel) this).engine.missionProgress + 1] = 1;
                            ((HudPanel) this).engine.missionProgress++;
                            ((HudPanel) this).engine.missionStars++;
                            ((HudPanel) this).engine.saveMission();
                        }
                    }

                    sendCommand(true);
                } else {
                    phase = 10;
                    sendCommand(false);
                }

                showMessage(Strings.get(messageId));
                break;
            case 11:
                // Side value 200 or more passes: 200 gives phase 12, 199 gives failure phase 13.
                if (((HudPanel) this).engine.getSideValue((byte) 0) >= 200) {
                    addEvent((byte) 5);
                    phase = 12;
                    messageId = 50;
                    sendCommand(true);
                } else {
                    phase = 13;
                    sendCommand(false);
                }

                showMessage(Strings.get(messageId));
                break;
            case 14:
                // Same test as outcome 11 with a lower threshold: 180 gives phase 15, 179 gives
                // phase 16.
                if (((HudPanel) this).engine.getSideValue((byte) 0) >= 180) {
                    phase = 15;
                    messageId = 184;
                    sendCommand(true);
                } else {
                    phase = 16;
                    sendCommand(false);
                }

                showMessage(Strings.get(messageId));
                break;
            case 20:
                // With forceSecondary false a tie gives phase 120; the success sound plays for
                // every result here, a loss included, and no message is prepared.
                phase = computeNextPhase((byte) 20, false);
                sendCommand(true);
                break;
            case 23:
                // Outcome 23 moves straight to phase 24 with no message and no sound.
                phase = 24;
                break;
        }

        // Counts filled entries among all but the last one; once the count reaches 6, event type 6
        // (code 7) is recorded, and later calls while the count stays 6 return false because
        // addEvent finds the code already present.
        int filled = 0;
        for (int idx = 0; idx < this.state.entries.length - 1; idx++) {
            if (this.state.entries[idx].id != -1) {
                filled++;
            }

            if (filled == 6) {
                addEvent((byte) 6);
            }
        }

        super.onTick();
    }

    /**
     * Each note is prepended, so later blocks end up higher in the text; with 9 stars and
     * unlockLevel 0 both blocks run in one call, the level ends at 2 and the lines read label 81,
     * label 80, timer note, message.
     */
    private void showMessage(String msg) {
        // A contestant timer of 300 or more adds the timer note line above the message.
        if (this.state.timer >= 300) {
            String timerNote = Strings.get(335);
            msg = new StringBuffer().append(timerNote).append("\n").append(msg).toString();
        }

        if (((HudPanel) this).engine.missionStars >= 5 && UpgradeMenu.unlockLevel == 0) {
            UpgradeMenu.unlockLevel = 1;
            String firstLabel = Strings.get(80);
            String unlocked = Strings.get(339);
            msg = new StringBuffer().append(firstLabel).append(" ").append(unlocked).append("\n").append(msg)
                    .toString();
        }

        if (((HudPanel) this).engine.missionStars >= 9 && UpgradeMenu.unlockLevel == 1) {
            UpgradeMenu.unlockLevel = 2;
            String secondLabel = Strings.get(81);
            String unlocked = Strings.get(339);
            msg = new StringBuffer().append(secondLabel).append(" ").append(unlocked).append("\n").append(msg)
                    .toString();
        }

        // The text is split to the painter width in font 1; drawHeaderText later measures and
        // draws the painter's stored text.
        this.painter.splitLines(msg, this.painter.width, (byte) 1);
    }

    /**
     * Maps side value 0 of the engine to a phase offset: 0 or 10 gives fallback+2, 1 or 11 gives
     * fallback+1, and 2 compares the two items' scores: left higher +1, lower +2, equal +1 when
     * forceSecondary else +100. Any other value returns the fallback unchanged. Example: fallback
     * 20, side value 2, scores 150 and 150, forceSecondary false gives 120.
     */
    private byte computeNextPhase(byte fallbackPhase, boolean forceSecondary) {
        byte result = fallbackPhase;
        int sideValue;
        if ((sideValue = ((HudPanel) this).engine.getSideValue((byte) 0)) != 0 && sideValue != 10) {
            if (sideValue != 1 && sideValue != 11) {
                if (sideValue == 2) {
                    if (((HudPanel) this).engine.getItem((byte) 0).score > ((HudPanel) this).engine.getItem((byte) 1).score) {
                        result = (byte) (fallbackPhase + 1);
                    } else if (((HudPanel) this).engine.getItem((byte) 0).score < ((HudPanel) this).engine
                            .getItem((byte) 1).score) {
                        result = (byte) (fallbackPhase + 2);
                    } else if (forceSecondary) {
                        result = (byte) (fallbackPhase + 1);
                    } else {
                        result = (byte) (fallbackPhase + 100);
                    }
                }
            } else {
                result = (byte) (fallbackPhase + 1);
            }
        } else {
            result = (byte) (fallbackPhase + 2);
        }

        return result;
    }

    /**
     * Event codes are type+1, so -1 marks a free entry; the scan stops at the first entry holding
     * the code (false) or the first free entry, which gets the code and a timestamp (true). A full
     * array returns false.
     */
    private boolean addEvent(byte type) {
        byte code = (byte) (type + 1);

        for (int i = 0; i < this.state.entries.length; i++) {
            if (this.state.entries[i].id == code) {
                return false;
            }

            if (this.state.entries[i].id == -1) {
                this.state.entries[i].id = code;
                this.state.entries[i].time = Config.timestamp(System.currentTimeMillis());
                ((HudPanel) this).engine.updateCurrentSlot();
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the screen, draws the background and the banner bars, then picks the panel layout
     * from the current phase.
     */
    public final void drawMenuItems(int y, int startY) {
        this.painter.clearScreen(0);

        if (this.screen.menuBack != null) {
            this.painter.drawImage(this.screen.menuBack, this.painter.centerX, this.painter.centerY, 3);
        }

        setTitleParts(HudPanel.titleLeft, "", "");
        // In compact layout the banner top is clamped to one font-1 line plus 2 px.
        if (Config.compactLayout && startY > TextPanel.getFontHeight((byte) 1)) {
            startY = TextPanel.getFontHeight((byte) 1) + 2;
        }

        // The banner is as tall as the win image when icons are enabled, otherwise 10 px.
        int endY = startY + (Config.iconsEnabled ? this.screen.win.getHeight() : 10);
        int scoreA = 0;
        int scoreB = 0;
        // The two 2 px bars bracket the banner: one just above startY and one at endY.
        this.painter.fillRect(0, startY - 2, this.painter.width, 2, 15270494);
        this.painter.fillRect(0, endY, this.painter.width, 2, 15270494);
        switch (phase) {
            // Success phases draw the status header with both the contestant summary and the
            // stored message.
            case 2:
            case 5:
            case 12:
            case 15:
                drawHeaderText(startY, endY, true, true, Strings.get(184));
                break;
            // Loss of a rank or head-to-head outcome draws the lose panel with the contestant
            // summary.
            case 3:
            case 6:
                drawPanel(startY, endY, true);
                break;
            // Mission success draws the stored message without the summary.
            case 8:
            case 9:
                drawStatusHeader(startY, endY, true, false);
                break;
            // Mission failure draws the lose panel with no summary.
            case 10:
                drawPanel(startY, endY, false);
                break;
            // Failure phases 13 and 16 set the title parts and add the wrapped text below the
            // summary.
            case 13:
            case 16:
                setTitleParts(Strings.get(95), "", Strings.get(94));
                drawTitle(startY, endY, true);
                break;
            // Phases 21, 22 and 120 draw both contestants with the scores of players 0 and 1; the
            // mode passed (0, 1, 2) decides which one is listed first and the heading.
            case 21: {
                drawStatusHeader(startY, endY, false, false);
                scoreA = computeScore(0);
                scoreB = computeScore(1);
                drawPlayerPanel(state, endY, 0, scoreA, scoreB);
                break;
            }
            case 22: {
                drawStatusHeader(startY, endY, false, false);
                scoreA = computeScore(0);
                scoreB = computeScore(1);
                drawPlayerPanel(state, endY, 1, scoreA, scoreB);
                break;
            }
            // Phase 24 draws the summary under an empty header and no stored message.
            case 24:
                drawHeaderText(startY, endY, false, true, "");
                break;
            case 120: {
                drawStatusHeader(startY, endY, false, false);
                scoreA = computeScore(0);
                scoreB = computeScore(1);
                drawPlayerPanel(state, endY, 2, scoreA, scoreB);
            }
        }
    }

    private void drawStatusHeader(int startY, int endY, boolean showStatus, boolean showSummary) {
        drawHeaderText(startY, endY, showStatus, showSummary, Strings.get(184));
    }

    /**
     * Draws the header text, the win image, an optional summary and the stored message, in that
     * order down the screen.
     */
    private void drawHeaderText(int topY, int panelTop, boolean showStatus, boolean showSummary, String statusText) {
        // Header text is centred at half of topY, midway through the space above the banner.
        this.painter.drawTextLine(statusText, this.painter.centerX, topY >> 1, (byte) 1, 3);
        if (Config.iconsEnabled) {
            this.painter.drawImage(this.screen.win, 0, topY, 4 | 16);
        }

        // The summary returns its last row y, so the stored message starts one font line below it.
        if (showSummary) {
            int score = computeScore(0);
            panelTop = drawPlayerSummary(this.state, panelTop, score);
        }

        if (showStatus) {
            int statusY = panelTop + TextPanel.getFontHeight((byte) 1);
            if (Config.iconsEnabled) {
                // Room left for the stored message between its top and the bottom margin.
                int availableHeight = this.painter.height - statusY - Config.bottomMargin;
                if (this.painter.getStoredTextHeight() > availableHeight) {
                    int baseline = TextPanel.getFontBaseline((byte) 1);

                    // shrink the spacing until the stored text fits, then restore it
                    int spacing;
                    // The height is tested before each decrement, so spacings baseline-1,
                    // baseline-2 and so on are applied until the stored text fits.
                    for (spacing = baseline; this.painter.getStoredTextHeight() > availableHeight; TextPanel
                            .setFontSpacing((byte) 1, spacing)) {
                        --spacing;
                    }

                    this.painter.drawStoredText(this.painter.centerX, statusY, (byte) 1, 1 | 16);
                    // Restoring the baseline spacing keeps later text in font 1 unaffected by the
                    // shrink.
                    TextPanel.setFontSpacing((byte) 1, baseline);
                } else {
                    this.painter.drawStoredText(this.painter.centerX, statusY, (byte) 1, 1 | 16);
                }
            } else {
                // Without icons the stored message is centred on the screen, ignoring where the
                // summary ended.
                this.painter.drawStoredText(this.painter.centerX, this.painter.centerY, (byte) 1, 1 | 16);
            }
        }

    }

    /**
     * Loss layout: header text 129 above the lose image, then the summary when showStats is set;
     * the summary's end y is not used.
     */
    private void drawPanel(int headerY, int statsY, boolean showStats) {
        this.painter.drawTextLine(Strings.get(129), this.painter.centerX, headerY >> 1, (byte) 1,
                3);
        if (Config.iconsEnabled) {
            this.painter.drawImage(this.screen.lose, 0, headerY, 4 | 16);
        }

        if (showStats) {
            int score = computeScore(0);
            drawPlayerSummary(this.state, statsY, score);
        }

    }

    /**
     * Same as drawPanel, but continues below the summary with text 327 wrapped to 20 px less than
     * the screen width.
     */
    private void drawTitle(int headerY, int statsY, boolean showStats) {
        this.painter.drawTextLine(Strings.get(129), this.painter.centerX, headerY >> 1, (byte) 1,
                3);
        if (Config.iconsEnabled) {
            this.painter.drawImage(this.screen.lose, 0, headerY, 4 | 16);
        }

        if (showStats) {
            int score = computeScore(0);
            // Taking the summary's returned y places the wrapped text under its last row, one font
            // line plus 3 px lower.
            statsY = drawPlayerSummary(this.state, statsY, score);
        }

        int cx = this.painter.centerX;
        this.painter.drawTextWrapped(Strings.get(327), cx, statsY + (TextPanel.getFontHeight((byte) 1) + 3),
                this.painter.width - 20, (byte) 1, 1 | 16);
    }

    /**
     * Only the first call after onEnter acts, playing 5 for success or 6 for failure; later calls
     * do nothing.
     */
    private void sendCommand(boolean success) {
        if (!this.sentFlag) {
            if (success) {
                options.play(5);
            } else {
                options.play(6);
            }

            this.sentFlag = true;
        }

    }

    /**
     * Draws a 2 px bar one font-1 line plus 2 px below y, in the same colour as the banner bars.
     */
    private void drawSeparator(int y) {
        int fh = TextPanel.getFontHeight((byte) 1);
        this.painter.fillRect(0, y + 2 + fh, this.painter.width, 2, 15270494);
    }

    // Counts the pins left standing over the player's frames.
    private int computeScore(int playerIndex) {
        int max = 10;
        int total = 0;
        int[][] frames = BowlingScreen.players[playerIndex].frames;
        // When gameMode is 8 only nine frames are counted, matching the 9 shown as the pin limit
        // in drawPlayerSummary.
        if (((HudPanel) this).engine.gameMode == 8) {
            max = 9;
        }

        for (int f = 0; f < max; ++f) {
            // A roll of -1 counts as 0 pins, and each frame adds the pins left after its first two
            // rolls: rolls 7 and 2 add 1, a strike adds 0.
            int frameTotal = frames[f][0] == -1 ? 0 : frames[f][0];
            frameTotal += frames[f][1] == -1 ? 0 : frames[f][1];
            total += 10 - frameTotal;
            // Tenth-frame strike correction: rolls 10, 3, 5 first add 10-13 = -3, then 10-5 = +5,
            // leaving 2, the pins still up after the third roll. With gameMode 8 the loop stops
            // before frame 9, so this never runs.
            if (f == 9 && frames[f][0] == 10) {
                int spare = 10 + (frames[f][1] == 10 ? 10 : 0);
                int lastSpare = frames[f][2] == -1 ? 0 : frames[f][2];
                total += spare - lastSpare;
            }
        }

        return total;
    }

    /**
     * Draws the contestant summary rows under a separator at headerY and returns the y of the last
     * row drawn, or headerY when state is null.
     */
    private int drawPlayerSummary(Contestant state, int headerY, int score) {
        int panelW = this.painter.width - 4;
        int panelX = this.painter.centerX - panelW / 2;
        int fh = TextPanel.getFontHeight((byte) 1);
        int gameMode = ((HudPanel) this).engine.gameMode;
        drawSeparator(headerY);
        if (state != null) {
            // The pin limit shown is 12 by default, 4 when the HUD panel is visible, and 9 at
            // gameMode 8, which takes precedence.
            int maxPins = 12;
            if (HudPanel.visible) {
                maxPins = 4;
            }

            if (((HudPanel) this).engine.gameMode == 8) {
                maxPins = 9;
            }

            // Heading text 195 is drawn at the left edge, half a font line below the separator.
            this.painter.drawTextLine(Strings.get(195), 2, headerY + 2 + (fh >> 1), (byte) 1, 6);
            // Each row pre-increments cursorY; with font height 12 and headerY 50, rowStep is 10
            // and rows land at 67, 77 and 87, plus 97 in modes 7 and 8.
            int rowStep = fh - 2;
            int cursorY = headerY + 7;
            // Score row shows the contestant's score, text 340 and the pin limit, such as "5 <340>
            // 12".
            drawPair(Strings.get(159), new StringBuffer().append(state.score).append(" ")
                    .append(Strings.get(340)).append(" ").append(maxPins).toString(), panelX, cursorY += rowStep,
                    panelW, (byte) 1);
            drawPair(Strings.get(196), new StringBuffer().append(score).append("").toString(), panelX, cursorY += rowStep,
                    panelW, (byte) 1);
            drawPair(Strings.get(334), new StringBuffer().append(state.timer).append("").toString(), panelX,
                    cursorY += rowStep, panelW, (byte) 1);
            // Modes 7 and 8 add a best-value row, from bestA or bestB respectively.
            if (gameMode == 7) {
                int statValue = state.bestA;
                drawPair(Strings.get(150), new StringBuffer().append(statValue).append("").toString(), panelX, cursorY += rowStep,
                        panelW, (byte) 1);
            } else if (gameMode == 8) {
                int statValue = state.bestB;
                drawPair(Strings.get(150), new StringBuffer().append(statValue).append("").toString(), panelX, cursorY += rowStep,
                        panelW, (byte) 1);
            }

            return cursorY;
        } else {
            return headerY;
        }
    }

    /**
     * Two stat blocks under one heading: mode 0 puts this contestant first under its own name,
     * mode 1 puts the right item first under its name, and any other mode puts this contestant
     * first under text 332.
     */
    private void drawPlayerPanel(Contestant state, int headerY, int mode, int currentScore, int opponentScore) {
        int panelW = this.painter.width - 4;
        int panelX = this.painter.centerX - panelW / 2;
        drawSeparator(headerY);
        if (state != null) {
            int rowStep;
            int endY;
            if (mode == 0) {
                this.painter.drawTextLine(new StringBuffer().append(state.name).append(" - ")
                                .append(Strings.get(147)).toString(), panelX, headerY + 2 + (TextPanel.getFontHeight((byte) 1) >> 1), (byte) 1,
                        6);
                headerY += TextPanel.getFontHeight((byte) 1) + 5;
                // Shift binds after subtraction, so the whole remaining height below the heading,
                // minus the header image and 3 px, is halved into one share per block.
                rowStep = this.painter.height - headerY - this.screen.header.getHeight() - 3 >> 1;
                endY = drawPlayerStats(state, panelX, panelW, headerY, currentScore, rowStep);
                // A 1 px line separates the first block from the second, which starts 2 px lower.
                this.painter.fillRect(0, endY + 2, this.painter.width, 1, 15270494);
                endY += 2;
                // The opponent is read through GameEngine.getInstance() rather than the panel's
                // engine field.
                drawPlayerStats(GameEngine.getInstance().rightItem, panelX, panelW, endY, opponentScore, rowStep);
            } else if (mode == 1) {
                this.painter.drawTextLine(new StringBuffer()
                                .append(GameEngine.getInstance().rightItem.name).append(" - ")
                                .append(Strings.get(147)).toString(), panelX, headerY + 2 + (TextPanel.getFontHeight((byte) 1) >> 1),
                        (byte) 1, 6);
                headerY += TextPanel.getFontHeight((byte) 1) + 5;
                rowStep = this.painter.height - headerY - this.screen.header.getHeight() - 3 >> 1;
                endY = drawPlayerStats(GameEngine.getInstance().rightItem, panelX, panelW, headerY,
                        opponentScore, rowStep);
                this.painter.fillRect(0, endY + 2, this.painter.width, 1, 15270494);
                endY += 2;
                drawPlayerStats(state, panelX, panelW, endY, currentScore, rowStep);
            } else {
                this.painter.drawTextLine(Strings.get(332), panelX, headerY + 2 + (TextPanel.getFontHeight((byte) 1) >> 1),
                        (byte) 1, 6);
                headerY += TextPanel.getFontHeight((byte) 1) + 5;
                rowStep = this.painter.height - headerY - this.screen.header.getHeight() - 3 >> 1;
                endY = drawPlayerStats(state, panelX, panelW, headerY, currentScore, rowStep);
                this.painter.fillRect(0, endY + 2, this.painter.width, 1, 15270494);
                endY += 2;
                drawPlayerStats(GameEngine.getInstance().rightItem, panelX, panelW, endY, opponentScore, rowStep);
            }
        }

    }

    private int drawPlayerStats(Contestant state, int panelX, int panelW, int startY, int score, int rowStep) {
        // Each of the four rows gets a quarter of the block height, capped at the font-2 height
        // minus 1: rowStep 80 gives 20, capped to 13 when the font is 14 px.
        int stepY = rowStep >> 2;
        int spacing = TextPanel.getFontHeight((byte) 2) - 1;
        if (stepY > spacing) {
            stepY = spacing;
        }

        drawPair(Strings.get(116), new StringBuffer().append(state.name).append("").toString(), panelX, startY,
                panelW, (byte) 2);
        drawPair(Strings.get(159), new StringBuffer().append(state.score).append("").toString(), panelX, startY += stepY,
                panelW, (byte) 2);
        drawPair(Strings.get(196), new StringBuffer().append(score).append("").toString(), panelX, startY += stepY,
                panelW, (byte) 2);
        drawPair(Strings.get(334), new StringBuffer().append(state.timer).append("").toString(), panelX, startY += stepY,
                panelW, (byte) 2);
        // The returned y is one step below the fourth row, so a following block starts there.
        startY += stepY;
        return startY;
    }
}
