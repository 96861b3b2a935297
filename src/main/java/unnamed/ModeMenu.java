/*
 * Shows a menu with three sub-screens chosen by mode: 0 is the list of three entries, 1 shows the
 * profile's rank before starting, and 2 offers two tournament choices. acceptKey and drawMenuItems
 * both dispatch on mode, and mode changes go through setMode, which also asks for a repaint. A
 * message shown while blocked consumes keys until 53 or -8. Mode 2 has its own sub-states, waiting
 * while a confirmation dialog is open and not ready while an error dialog is open; in both, keys
 * go to statusBar and only the dialog is drawn.
 */
package unnamed;

public final class ModeMenu extends MenuScreen {
    private Contestant profile;
    private byte mode = 0;
    /**
     * Value passed to showItemPairFull, picked from the profile rank; it is kept between calls, so
     * a rank outside 0 to 2 reuses the last value, which starts at 0.
     */
    private int delay;
    /**
     * False while the load-failure dialog of mode 2 is open.
     */
    private boolean ready = true;
    /**
     * Choice in mode 2, either 0 or 1.
     */
    private int cursor = 0;
    /**
     * Set after the rank-limit message is shown from the list.
     */
    private boolean blocked;
    /**
     * True while the confirmation dialog that follows a successful load in mode 2 is open.
     */
    private boolean waiting;

    public ModeMenu() {
        // String ids of the labels; their count also sizes the vertical centring in drawModeList
        // and drawConfirm.
        this.menuItems = new int[] {73, 74, 66};
    }

    public final void onEnter() {
        // A pending key left by the engine chooses the sub-screen to reopen; without one, the mode
        // from the last visit is kept.
        if (((HudPanel) this).engine.keyPending) {
            this.mode = (byte) ((HudPanel) this).engine.consumePendingKey();
        }
        this.profile = ((HudPanel) this).engine.leftItem;
        // setMode runs even when the mode is unchanged, so mode 1 shows its rank text again and
        // mode 2 resets cursor and ready.
        setMode(mode);
        this.title = Strings.get(74);
        // Any message left blocking from the last visit is dismissed.
        this.blocked = false;
        this.waiting = false;
    }

    private void setMode(byte mode) {
        this.mode = mode;
        if (this.mode == 1) {
            // The rank text id is 41 plus rank; for example, rank 2 shows string 43.
            this.painter.showTextWrapped(Strings.get(41 + this.profile.rank),
                    this.painter.width - 20, (byte)1);
        }
        else if (this.mode == 2) {
            this.ready = true;
            this.cursor = 0;
        }
        Config.repaintNeeded = true;
    }

    public final void drawMenuItems(int indexParam, int y) {
        setTitle("");
        int rowY = y + Config.rowHeight;
        switch (mode) {
            case 0:
                drawModeList(indexParam, rowY);
                break;
            case 1:
                drawProfile(profile, indexParam, rowY);
                break;
            case 2:
                drawConfirm(rowY);
                break;
        }
    }

    public final boolean acceptKey(int keyCode) {
        // While blocked, every key is consumed, and only 53 or -8 clears the block.
        if (blocked) {
            if (keyCode == 53 || keyCode == -8) blocked = false;
            return true;
        }
        switch (mode) {
            case 0:
                handleModeKey(keyCode);
                break;
            case 1:
                handleStartKey(keyCode);
                break;
            case 2:
                handleConfirmKey(keyCode);
                break;
        }
        return true;
    }

    private void handleModeKey(int key) {
        // The superclass updates the selection first, so key 53 below acts on the updated
        // selectedIndex.
        super.wrapIndex(key);
        switch (key) {
            // -8 leaves the menu, setting pending key 1 before the engine checks its flow.
            case -8:
                ((HudPanel) this).engine.setPendingKey(1);
                ((HudPanel) this).engine.checkFlowReady();
                break;
            case 53:
                switch (selectedIndex)
                {
                    case 0:
                        // Ranks 0 to 2 go on to the profile screen; higher ranks get message 214
                        // and block the menu.
                        if (profile.rank < 3) {
                            setMode((byte) 1);
                            break;
                        }
                        painter.showTextWrapped(Strings.get(214),
                                painter.width, (byte)1);
                        blocked = true;
                        break;
                    case 1:
                        setMode((byte) 2);
                        break;
                    case 2:
                        ((HudPanel) this).engine.setPendingKey(3);
                        ((HudPanel) this).engine.setFlowState(14);
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void handleStartKey(int key) {
        switch (key) {
            case -8:
                setMode((byte) 0);
                break;
            case 53:
                ((HudPanel) this).engine.rightItem = null;
                // The delay grows with rank: 0 gives 120, 1 gives 150 and 2 gives 180.
                if (profile.rank == 0) delay = 120;
                else if (profile.rank == 1) delay = 150;
                else if (profile.rank == 2) delay = 180;
                ((HudPanel) this).engine.showItemPairFull(
                        ((HudPanel) this).engine.getItem((byte) 0), null, 3, false, 10,
                        GameEngine.toShortFlag(true),
                        (byte) 2, delay);
                ((HudPanel) this).engine.clearEffect((byte) 1);
                ((HudPanel) this).engine.transitionTo(5, 4);
                break;
            default:
                break;
        }
    }

    private void handleConfirmKey(int key) {
        // A statusBar result of 1 confirms, resetting the tournament and starting flow 103; a
        // result of 0 closes the dialog; any other result leaves it open.
        if (waiting) {
            byte result;
            if ((result = super.statusBar.handleKey(key)) == 1) {
                ((HudPanel) this).engine.tournament.resetTournament();
                ((HudPanel) this).engine.setFlowState(103);
                waiting = false;
                return;
            }
            if (result == 0) waiting = false;
            return;
        }
        // After a load failure, keys go to the dialog until it returns 0.
        if (!ready) {
            if (super.statusBar.handleKey(key) == 0) ready = true;
            return;
        }
        switch (key) {
            case -8:
                setMode((byte) 0);
                break;
            case 50:
            case 56:
                // Keys 50 and 56 (the 2 and 8 keys) flip the cursor between the two choices.
                cursor ^= 1;
                return;
            case 53:
                switch (this.cursor) {
                    case 0:
                        // Choice 0: if a saved tournament loads, confirmation 328 is asked first;
                        // otherwise flow 103 starts at once.
                        if (((HudPanel) this).engine.tournament.loadTournament()) {
                            super.statusBar.showDialog(this, null, Strings.get(328),
                                    (byte) 1, (byte) 0);
                            title = Strings.get(75);
                            waiting = true;
                            break;
                        }
                        ((HudPanel) this).engine.setFlowState(103);
                        break;
                    case 1:
                        // Choice 1 continues a saved tournament from its current slot, passed on
                        // as the pending key; if none loads, message 78 is shown and keys go to
                        // it.
                        if (((HudPanel) this).engine.tournament.loadTournament())
                        {
                            ((HudPanel) this).engine.setPendingKey(((HudPanel) this).engine.tournament.currentSlot);
                            ((HudPanel) this).engine.transitionTo(103, 104);
                        } else {
                            ready = false;
                            super.statusBar.showDialog(this, null, Strings.get(78), (byte) 0, (byte)0);
                            title = Strings.get(76);
                        }
                        break;
                }
                return;
        }
    }

    private void drawConfirm(int y) {
        // Either open dialog takes the place of the choice list on screen.
        if (waiting) {
            this.statusBar.draw(this.painter);
            drawHeader();
            return;
        }
        if (!ready) {
            this.statusBar.draw(this.painter);
            drawHeader();
            return;
        }
        int[] items = {75, 76};
        int panelHeight = this.painter.height;
        int maxWidth = this.screen.scrollBar.getWidth() - Config.sideMargin;
        // The offset is sized from menuItems, which has three rows; for example, height 320 and
        // rowHeight 30 give (320 - 90) >> 1 = 115, and half the scroll bar height is then added.
        int topY = panelHeight - Config.rowHeight * this.menuItems.length;
        topY >>= 1;
        int contentY = topY + (this.screen.scrollBar.getHeight() >> 1);
        // The width starts as the scroll bar width less the side margin and grows to the widest
        // label plus 2, so both items share one width.
        for (int idx = 0; idx < items.length; idx++) {
            if (TextPanel.getTextWidth((byte)0, Strings.get(items[idx])) > maxWidth) {
                maxWidth = TextPanel.getTextWidth((byte)0, Strings.get(items[idx])) + 2;
            }
        }
        for (int idx = 0; idx < items.length; idx++) {
            drawMenuText(Strings.get(items[idx]),
                    maxWidth, contentY, idx == cursor, 24, (byte)0, false);
            contentY += Config.rowHeight;
        }
    }

    private void drawModeList(int indexParam, int y) {
        int minWidth = this.screen.scrollBar.getWidth() - Config.sideMargin;
        int baseY = this.painter.height;
        int topY = baseY - Config.rowHeight * this.menuItems.length;
        topY >>= 1;
        int rowY = topY + (this.screen.scrollBar.getHeight() >> 1);
        for (int idx = 0; idx < this.menuItems.length; idx++) {
            drawMenuText(Strings.get(this.menuItems[idx]),
                    minWidth, rowY, idx == this.selectedIndex, 24, (byte) 0, false);
            rowY += Config.rowHeight;
        }
        // When blocked, the label of the first entry is drawn centred, 20 pixels above the row
        // after the last one.
        int panelTopY = rowY - 20;
        if (this.blocked) {
            this.painter.drawCenteredText(Strings.get(menuItems[0]), indexParam, panelTopY);
            return;
        }
    }

    private void drawProfile(Contestant profileParam, int xParam, int yParam) {
        this.painter.drawTextLine(Strings.get(77), this.painter.centerX, yParam, (byte) 0, 17);
        int indicatorX = this.painter.centerX;
        int indicatorY = yParam + (TextPanel.getFontHeight((byte) 0) + 5);
        // The rank name id is 131 plus rank; for example, rank 0 uses 131.
        String rankName = Strings.get(130 + profileParam.rank + 1);
        this.painter.drawText(rankName, indicatorX, indicatorY, (byte) 0);
        indicatorY += (TextPanel.getFontHeight((byte) 0) >> 1);
        // Small left-pointing arrow beside the rank name
        for (int i = 0; i < 6; i++) {
            // Column i is 1 pixel wide and 1 + 2i tall at x = centerX - 10 - i, centred on
            // indicatorY - 2: i = 0 is a single pixel at centerX - 10, and i = 5 spans 11 pixels
            // at centerX - 15, so the point lies at the right end.
            this.painter.fillRect(this.painter.centerX - 10 - i, indicatorY - i - 2, 1, 1 + i * 2, 15270494);
        }
        // The rank name is drawn a second time, centred above the content area.
        int contentBottom = this.topY - this.painter.getContentHeight();
        this.painter.drawCenteredText(rankName, xParam, contentBottom);
    }
}
