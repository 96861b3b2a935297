/*
 * Shows a three-row upgrade menu and a slot picker, switching between them through menuState (1
 * for the menu, 2 for the picker). onEnter reloads the mission, takes any pending engine key as
 * the starting state, and derives unlockLevel from missionStars. setState reloads the slot range
 * and wraps the description that drawing shows later. Confirming an enabled row or an open slot
 * hands the engine an item, a parameter and a flag value, then calls transitionTo(5, 4). Going
 * back from the menu stores pending key 2 for the engine.
 */
package unnamed;

public final class UpgradeMenu extends MenuScreen {

    // Per slot: item parameter, number of flag bits (10 = all), then the bits to set
    private final byte[][] sequences = new byte[][]{
            {1, 2, 3, 10},
            {1, 2, 2, 8},
            {1, 4, 2, 4, 5, 8},
            {1, 2, 5, 10},
            {2, 10, 10},
            {3, 10, 10},
            {1, 5, 1, 2, 4, 7, 9},
            {1, 5, 1, 2, 4, 6, 9},
            {4, 10, 10},
            {1, 3, 5, 7, 9},
            {1, 3, 8, 6, 9},
            {1, 2, 8, 6}
    };

    /**
     * Slot shown in the picker, from 0 to maxSlot; setState loads it from missionProgress and a
     * confirmed slot writes it back.
     */
    public static int selectedSlot;
    /**
     * 1 shows the item list and 2 the slot picker; any other value draws nothing and ignores keys.
     */
    private byte menuState;
    /**
     * Ranges from 0 to 2; menu rows with a higher index are drawn disabled and their actions are
     * skipped.
     */
    public static int unlockLevel;
    /**
     * Highest slot the picker wraps to, taken from missionStars.
     */
    private int maxSlot;

    public UpgradeMenu() {
        menuItems = new int[]{79, 80, 81};
        menuState = 1;
    }

    public void onEnter() {
        unlockLevel = 0;
        ((HudPanel) this).engine.loadMission();
        // A pending engine key replaces the last state, so the screen can open directly in a given
        // mode.
        if (((HudPanel) this).engine.keyPending) {
            menuState = (byte) ((HudPanel) this).engine.consumePendingKey();
        }
        setState(menuState);
        setTitle("");
        title = Strings.get(71);
        // 5 to 8 stars give level 1 and 9 or more give level 2; for example, 7 stars enable rows 0
        // and 1.
        if (((HudPanel) this).engine.missionStars >= 5) {
            unlockLevel = 1;
        }
        if (((HudPanel) this).engine.missionStars >= 9) {
            unlockLevel = 2;
        }
    }

    /**
     * Reloads slot and limit from the engine on every call, so leaving the picker without
     * confirming drops the change. It also wraps the description for the highlighted row (string
     * 45+index) or for the slot (string 29+slot).
     */
    private void setState(byte state) {
        menuState = state;
        selectedSlot = ((HudPanel) this).engine.missionProgress;
        maxSlot = ((HudPanel) this).engine.missionStars;
        switch (state) {
            case 1:
                painter.showTextWrapped(Strings.get(45 + selectedIndex), menuWidth, (byte) 1);
                break;
            case 2:
                painter.showTextWrapped(Strings.get(29 + selectedSlot), menuWidth, (byte) 1);
                break;
        }
    }

    public void drawMenuItems(int centerX, int startY) {
        int y = startY + Config.rowHeight;
        int x = (screen.scrollBar.getWidth() - Config.sideMargin);
        int idx;
        int savedSpacing;
        int totalHeight;
        int slot;
        int innerHeight;
        int value;
        boolean done;

        switch (menuState) {
            default:
                break;
            case 1:
                for (idx = 0; idx < menuItems.length; idx++) {
                    if (idx > unlockLevel) {
                        drawMenuText(Strings.get(menuItems[idx]), x, y, idx == selectedIndex, 24, (byte) 0, true);
                    } else {
                        drawMenuText(Strings.get(menuItems[idx]), x, y, idx == selectedIndex, 24, (byte) 0, false);
                    }
                    y += Config.rowHeight;
                }

                // Tighten the font spacing if the description would overlap the items
                totalHeight = topY - painter.getContentHeight();
                // totalHeight is the Y where the centred text would start above topY. If that
                // reaches the Y after the last row, font 1 spacing is cut by two, the height is
                // recomputed, and the spacing is restored.
                if (totalHeight <= y) {
                    savedSpacing = TextPanel.getFontBaseline((byte) 1);
                    TextPanel.setFontSpacing((byte) 1, savedSpacing - 2);
                    y = topY - painter.computeContentHeight(true);
                    painter.drawCenteredText(Strings.get(menuItems[selectedIndex]), centerX, y);
                    TextPanel.setFontSpacing((byte) 1, savedSpacing);
                } else {
                    painter.drawCenteredText(Strings.get(menuItems[selectedIndex]), centerX, totalHeight);
                }
                break;
            case 2:
                if (selectedSlot >= 0) {
                    painter.drawTextLine(Strings.get(82), painter.centerX, y, (byte) 1, 17);
                }

                // savedSpacing holds font 1's height here. The bordered row sits 36 pixels below
                // the first row Y, with the label left of centre and the one-based slot number
                // right of centre.
                savedSpacing = TextPanel.getFontHeight((byte) 1);
                totalHeight = y + 36;
                painter.drawInsetBorderedRect(0, totalHeight, painter.width, savedSpacing, 0xFFF976, 0xFFFFFF);
                painter.drawTextLine(Strings.get(83), painter.centerX - 30, totalHeight, (byte) 1, 17);
                painter.drawTextLine(selectedSlot + 1 + "", painter.centerX + 30, totalHeight, (byte) 1, 17);
                // The arrow spread is at least 27 pixels, or the number's width plus 12 when that
                // is wider.
                slot = 27;
                if (TextPanel.getTextWidth((byte) 1, selectedSlot + 1 + "") + 12 > 27) {
                    slot = TextPanel.getTextWidth((byte) 1, selectedSlot + 1 + "") + 12;
                }

                // innerHeight holds a colour and done a flag here: grey and false for a negative
                // slot, the other colour and true otherwise.
                innerHeight = 0xC1C1C1;
                done = false;
                if (selectedSlot >= 0) {
                    innerHeight = 0xFF6B6B;
                    done = true;
                }

                painter.drawScrollArrows(painter.centerX + 30, totalHeight + (savedSpacing >> 1) - (TextPanel.getArrowSize() >> 1), slot, innerHeight, done);

                value = topY - painter.getContentHeight();
                String label = Strings.get(83) + "  " + (selectedSlot + 1);
                painter.drawCenteredText(label, centerX, value);
                break;
        }
    }

    /**
     * Always reports the key as handled.
     */
    public boolean acceptKey(int keyCode) {
        switch (menuState) {
            default:
                break;
            case 1:
                handleMenuKey(keyCode);
                break;
            case 2:
                handleSlotKey(keyCode);
                break;
        }
        return true;
    }

    private void handleMenuKey(int keyCode) {
        // After wrapIndex moves the selection, keys 50 and 56 (2 and 8 in MIDP key codes) rewrap
        // the description for the new row.
        super.wrapIndex(keyCode);
        switch (keyCode) {
            default:
                break;
            case 50:
            case 56:
                painter.showTextWrapped(Strings.get(45 + selectedIndex), painter.width - 20, (byte) 1);
                break;
        }

        if (keyCode == 53) {
            switch (selectedIndex) {
                default:
                    break;
                case 0:
                    setState((byte) 2);
                    break;
                case 1:
                    // Rows 1 and 2 act only when unlockLevel reaches their index, and they pass
                    // fixed parameters with the all-set flag value.
                    if (unlockLevel >= 1) {
                        ((HudPanel) this).engine.showItemPairFull(((HudPanel) this).engine.getItem((byte) 0), null, 7, false, 10, GameEngine.toShortFlag(true), (byte) 2, 200);
                        ((HudPanel) this).engine.clearEffect((byte) 11);
                        ((HudPanel) this).engine.transitionTo(5, 4);
                    }
                    break;
                case 2:
                    if (unlockLevel >= 2) {
                        ((HudPanel) this).engine.showItemPairFull(((HudPanel) this).engine.getItem((byte) 0), null, 8, false, 9, GameEngine.toShortFlag(true), (byte) 2, 180);
                        ((HudPanel) this).engine.clearEffect((byte) 14);
                        ((HudPanel) this).engine.transitionTo(5, 4);
                    }
                    break;
            }
            return;
        }

        // Going back stores pending key 2 and lets the engine check whether the flow can move on.
        if (keyCode == -8) {
            ((HudPanel) this).engine.setPendingKey(2);
            ((HudPanel) this).engine.checkFlowReady();
        }
    }

    private void handleSlotKey(int keyCode) {
        short cost;
        int idx;
        switch (keyCode) {
            default:
                break;
            // Keys 52 and 54 (4 and 6) step the slot with wrap-around; with maxSlot 3, key 4 at
            // slot 0 goes to 3 and key 6 at slot 3 goes to 0.
            case 52:
                if (--selectedSlot < 0) {
                    selectedSlot = maxSlot;
                }
                painter.showTextWrapped(Strings.get(29 + selectedSlot), painter.width - 20, (byte) 1);
                break;
            case 54:
                if (++selectedSlot > maxSlot) {
                    selectedSlot = 0;
                }
                painter.showTextWrapped(Strings.get(29 + selectedSlot), painter.width - 20, (byte) 1);
                break;
        }
        if (keyCode == 53) {
            // Only a slot whose mission flag is 1 can be started.
            if (((HudPanel) this).engine.missionFlags[selectedSlot] == 1) {
                cost = 0;
                // A second entry of 10 in the slot's row selects the all-set value. Otherwise that
                // many bits, read from the third entry on, are set on a cleared value: row {1, 3,
                // 5, 7, 9} sets bits 5, 7 and 9 and passes parameter 1.
                if (sequences[selectedSlot][1] == 10) {
                    cost = GameEngine.toShortFlag(true);
                } else if (sequences[selectedSlot][1] != 10) {
                    cost = GameEngine.toShortFlag(false);
                    for (idx = 0; idx < sequences[selectedSlot][1]; idx++) {
                        cost = GameEngine.setFlagBit(cost, sequences[selectedSlot][idx + 2], true);
                    }
                }
                ((HudPanel) this).engine.showItemPairFull(((HudPanel) this).engine.getItem((byte) 0), null, 6, false, sequences[selectedSlot][0], cost, (byte) 3, cost);
                ((HudPanel) this).engine.missionProgress = selectedSlot;
                ((HudPanel) this).engine.missionStars = maxSlot;
                ((HudPanel) this).engine.clearEffect((byte) 7);
                ((HudPanel) this).engine.transitionTo(5, 4);
            }
        } else if (keyCode == -8) {
            // Key -8 returns to the item list, whose setState reloads the slot from the engine.
            setState((byte) 1);
        }
    }
}
