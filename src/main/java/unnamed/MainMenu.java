/*
 * Runs the title menu. It lays out a list of string-table items under two header images, moves a
 * selection with keys, and turns a confirmed row into an engine flow state or one of several modal
 * states. Four flags mark the modal states: the about text, an exit prompt, a quit dialog, and a
 * closing splash that ends the MIDlet after about 30 idle ticks. drawMenuItems, drawDefault and
 * acceptKey each check these flags before the normal menu. onEnter must run before drawing,
 * because it sets the row area and scroll mode that onTick, acceptKey and drawMenuItems rely on.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class MainMenu extends MenuScreen {
    /**
     * Set while the exit confirmation dialog is open; acceptKey reads its answer through
     * statusBar.handleKey.
     */
    public boolean exitPrompt;
    /**
     * Set while the wrapped about text prepared by showAbout is on screen; only key -8 leaves this
     * state.
     */
    public boolean showingInfo;
    /**
     * Set for the closing splash, during which onTick calls exitIfIdle, so the MIDlet is destroyed
     * once idleTicks passes 30.
     */
    public boolean showingAbout;
    /**
     * A byte counter, so it wraps after 127; it is zeroed before the splash flag is raised, so the
     * 30-tick limit is reached first.
     */
    private byte idleTicks;
    /**
     * Set while the quit dialog for the extra item is open, and left true once the platform
     * request path has run.
     */
    public boolean quitting = false;

    /**
     * Id of the extra item; rows holding this id show MenuScreen.currentHint instead of a
     * string-table entry.
     */
    public static int specialItemId;
    /**
     * Makes the list extension in onEnter happen only once per instance, so re-entering the screen
     * does not rebuild the list.
     */
    private boolean initialized = false;

    /**
     * Row geometry set in onEnter: menuTop is the Y of the first row, menuHeight the pixels left
     * for rows, scrollOffset how far the list is shifted up, and scrollable whether the rows do
     * not fit.
     */
    private int menuTop;
    private int menuHeight;
    private int scrollOffset;
    private boolean scrollable;
    /**
     * Frame counter for the blinking hint in drawDefault.
     */
    private int hintTimer = 0;
    /**
     * Records the font choice made by showAbout so that paintAbout redraws the stored text the
     * same way: 0 is font 1, 1 is font 2, and 2 is font 2 with its spacing reduced by one.
     */
    private int infoLayout = 0;

    public MainMenu() {
        // Item ids are string-table keys. acceptKey maps selection indexes to actions by position,
        // and the last id is also used as the exit title.
        menuItems = new int[]{63, 62, 64, 65, 66, 67, 68};
    }

    public void onEnter() {
        if (!initialized) {
            // When a restart is needed, the extra item goes in before the last row, giving eight
            // rows; acceptKey then treats index 6 as that item and index 7 as exit.
            if (MenuScreen.needsRestart) {
                specialItemId = 353;
                menuItems = new int[]{63, 62, 64, 65, 66, 67, specialItemId, 68};
            }
            initialized = true;
        }

        // Rows start below the background and logo images plus a gap, and the header height is
        // taken off the bottom: a 240-pixel screen with menuTop 120 and a 20-pixel header leaves
        // menuHeight 100.
        menuTop = screen.logoMenu.getHeight() + screen.menuBg.getHeight() + Config.headerGap;
        menuHeight = painter.height - menuTop - screen.header.getHeight();
        scrollOffset = 0;
        // Scrolling is on only when the rows are taller than the area; for example, 8 rows of 16
        // pixels (128) against 100.
        if (menuHeight < menuItems.length * Config.rowHeight) {
            scrollable = true;
        } else {
            scrollable = false;
        }
        resetState();
    }

    private void resetState() {
        showingAbout = false;
        idleTicks = 0;
        title = Strings.get(61);
        exitPrompt = false;
        showingInfo = false;
    }

    public void onTick() {
        super.onTick();
        if (scrollable) {
            // Keeps the selected row inside the window. A row above the window becomes the top
            // row, and a row whose bottom edge falls below the window becomes the bottom row. With
            // 16-pixel rows, menuHeight 100 and offset 0, selecting index 7 gives 8*16=128>100, so
            // scrollOffset becomes 28.
            if (selectedIndex * Config.rowHeight < scrollOffset) {
                scrollOffset = selectedIndex * Config.rowHeight;
                Config.repaintNeeded = true;
            }
            if ((selectedIndex + 1) * Config.rowHeight > scrollOffset + menuHeight) {
                scrollOffset = (selectedIndex + 1) * Config.rowHeight - menuHeight;
                Config.repaintNeeded = true;
            }
        }
        // The splash closes the app by itself once enough ticks have passed.
        if (showingAbout) {
            exitIfIdle();
        }
        idleTicks++;
    }

    public void drawMenuItems(int centerX, int startY) {
        int y;
        int x;

        // Modal states are checked first and return early, so the list is never drawn under the
        // about text or a dialog.
        if (showingInfo) {
            setTitleParts("", "", HudPanel.titleRight);
            paintAbout();
            return;
        }
        if (exitPrompt) {
            super.statusBar.draw(painter);
            drawHeader();
            return;
        }
        if (quitting) {
            super.statusBar.draw(painter);
            drawHeader();
            return;
        }

        if (showingAbout) {
            // With a language mismatch the splash also serves as a dialog, so title labels are set
            // only when HudPanel is not visible.
            if (MenuScreen.languageMismatch) {
                if (!HudPanel.visible) {
                    setTitleParts(Strings.get(330), "", Strings.get(68));
                } else {
                    clearTitle();
                }
            } else {
                clearTitle();
            }
            paintSplash();
            return;
        }

        setTitleParts(HudPanel.titleLeft, "", Strings.get(68));

        painter.drawImage(screen.menuBg, (painter.width >> 1) - (screen.menuBg.getWidth() >> 1), 5, 20);
        painter.drawImage(screen.logoMenu, painter.width >> 1, screen.menuBg.getHeight() + 5, 17);

        y = menuTop;
        // The clip starts half a scroll-bar height above the first row so that row is not cut.
        // Rows are then shifted up by scrollOffset, and any that fall outside are clipped.
        if (scrollable) {
            painter.setClipRect(0, y - (screen.scrollBar.getHeight() >> 1), painter.width, painter.height - y);
            y -= scrollOffset;
        }

        x = screen.scrollBar.getWidth() - Config.sideMargin;
        int idx;
        // In HudPanel mode rows 0 and 2 get the disabled flag, which matches acceptKey ignoring
        // those rows there.
        if (HudPanel.visible) {
            // Items 0 and 2 are shown disabled in this mode
            for (idx = 0; idx < menuItems.length; idx++) {
                if (idx != 0 && idx != 2) {
                    if (menuItems[idx] == specialItemId) {
                        drawMenuText(currentHint, x, y, idx == selectedIndex, 24, (byte) 0, false);
                    } else {
                        drawMenuText(Strings.get(menuItems[idx]), x, y, idx == selectedIndex, 24, (byte) 0, false);
                    }
                } else {
                    drawMenuText(Strings.get(menuItems[idx]), x, y, idx == selectedIndex, 24, (byte) 0, true);
                }
                y += Config.rowHeight;
            }
        } else {
            for (idx = 0; idx < menuItems.length; idx++) {
                if (menuItems[idx] == specialItemId) {
                    drawMenuText(MenuScreen.currentHint, x, y, idx == selectedIndex, 24, (byte) 0, false);
                } else {
                    drawMenuText(Strings.get(menuItems[idx]), x, y, idx == selectedIndex, 24, (byte) 0, false);
                }
                y += Config.rowHeight;
            }
        }

        if (scrollable) {
            painter.setClipRect(0, 0, painter.width, painter.height);
            // The thumb Y maps scrollOffset from 0..(rows height minus menuHeight) onto
            // 0..(menuHeight minus thumb height). With 128, 100 and a 20-pixel thumb, offset 28
            // gives menuTop+80. The divisor is positive because this runs only when the rows
            // exceed menuHeight.
            y = menuTop + scrollOffset * (menuHeight - screen.sideScroll.getHeight()) / (menuItems.length * Config.rowHeight - menuHeight);
            painter.drawImage(screen.sideScroll, screen.scrollBar.getWidth() + 10, y - (screen.scrollBar.getHeight() >> 1), 20);
        }
    }

    /**
     * Draws the base header only in the dialog and about states, and always returns menuTop as the
     * Y where rows begin.
     */
    public int drawHeader() {
        if (showingInfo || exitPrompt || quitting) {
            super.drawHeader();
        }
        return menuTop;
    }

    /**
     * The frame gets its decoration flag only for the normal menu; the splash under a language
     * mismatch draws labels instead of a frame.
     */
    public void drawDefault() {
        int width;
        if (showingAbout) {
            if (MenuScreen.languageMismatch) {
                drawLabels(false, (byte) 1);
                return;
            }
            drawFramed(false);
            return;
        }
        if (showingInfo || exitPrompt || quitting) {
            drawFramed(false);
            return;
        }

        drawFramed(true);
        if (HudPanel.visible) {
            // Blinking hint in the top right corner
            String hint = Strings.get(329);
            width = TextPanel.getTextWidth((byte) 1, hint);
            // The timer counts 1 to 21 and then resets. The box is cleared on every call and the
            // hint is drawn for values 11 to 21, which makes it blink.
            hintTimer++;
            painter.fillRect(painter.width - width - 1, 1, width, TextPanel.getFontHeight((byte) 1), 0xFFFFFF);
            if (hintTimer > 10) {
                painter.drawTextLine(hint, painter.width - 1, 1, (byte) 1, 24);
            }
            if (hintTimer > 20) {
                hintTimer = 0;
            }
        }
    }

    public boolean onKeyPressed(int keyCode) {
        // Converts the device key, through its game action, into the codes acceptKey compares,
        // such as 53 (the 5 key in MIDP key codes) for select.
        keyCode = mapKeyCode(((GameCanvas) MainCanvas.instance).getGameAction(keyCode), keyCode);
        return acceptKey(keyCode);
    }

    /**
     * Returns true when a modal state consumed the key. Returns false after normal menu handling,
     * and on the splash when there is no language mismatch.
     */
    public boolean acceptKey(int keyCode) {
        byte result;
        if (showingAbout) {
            if (MenuScreen.languageMismatch) {
                // Dialog result 0 ends the app at once. Result 1 ends it after asking the platform
                // to open MenuScreen.hintSmall, and any exception from that request is ignored.
                if ((result = super.statusBar.handleKey(keyCode)) == 0) {
                    MainCanvas.getMidlet().destroyApp(true);
                } else if (result == 1) {
                    MainCanvas.getMidlet().destroyApp(false);
                    try {
                        ((MIDlet) MainCanvas.getMidlet()).platformRequest(MenuScreen.hintSmall);
                    } catch (Exception e) {}
                    ((MIDlet) MainCanvas.getMidlet()).notifyDestroyed();
                    quitting = true;
                }
                return true;
            }
            return false;
        }

        if (showingInfo) {
            // Only key -8 closes the about text; every other key is swallowed.
            if (keyCode == -8) {
                resetState();
                showingInfo = false;
            }
            return true;
        }

        if (quitting) {
            // Result 0 closes the quit dialog and returns to the menu. Result 1 makes the same
            // platform request as the splash, and quitting ends up true after notifyDestroyed
            // either way.
            if ((result = super.statusBar.handleKey(keyCode)) == 0) {
                quitting = false;
            } else if (result == 1) {
                MainCanvas.getMidlet().destroyApp(false);
                try {
                    ((MIDlet) MainCanvas.getMidlet()).platformRequest(MenuScreen.hintSmall);
                } catch (Exception e) {
                    quitting = false;
                }
                ((MIDlet) MainCanvas.getMidlet()).notifyDestroyed();
                quitting = true;
            }
            return true;
        }

        if (exitPrompt) {
            // Confirming the exit saves options and mutes sound. In HudPanel mode it then moves to
            // flow state 113; otherwise it shows the splash, which exits after its idle time.
            if ((result = super.statusBar.handleKey(keyCode)) == 0) {
                exitPrompt = false;
            } else if (result == 1) {
                this.options.save();
                ((HudPanel) this).engine.setSoundOn(false);
                if (HudPanel.visible) {
                    ((HudPanel) this).engine.setFlowState(113);
                } else {
                    exitPrompt = false;
                    idleTicks = 0;
                    showingAbout = true;
                }
            }
            return true;
        }

        if (MenuScreen.needsRestart) {
            // With the extra item present, the wrap range is given explicitly as 0..length-1.
            super.wrapIndexRange(keyCode, 0, menuItems.length - 1);
        } else {
            super.wrapIndex(keyCode);
        }

        // Scrolling follows the new selection the same way onTick does, without marking it dirty.
        if (scrollable) {
            if (selectedIndex * Config.rowHeight < scrollOffset) {
                scrollOffset = selectedIndex * Config.rowHeight;
            }
            if ((selectedIndex + 1) * Config.rowHeight > scrollOffset + menuHeight) {
                scrollOffset = (selectedIndex + 1) * Config.rowHeight - menuHeight;
            }
        }

        // Key -8 opens the exit prompt. Key 53 runs the action of the selected row, so the meaning
        // of each index depends on the row layout set in onEnter.
        if (keyCode == -8) {
            showExitPrompt();
        } else if (keyCode == 53) {
            switch (selectedIndex) {
                case 0:
                    // Rows 0 and 2 do nothing in HudPanel mode, which matches their disabled look.
                    if (!HudPanel.visible) {
                        ((HudPanel) this).engine.setFlowState(10);
                    }
                    break;
                case 1:
                    ((HudPanel) this).engine.setFlowState(11);
                    break;
                case 2:
                    if (!HudPanel.visible) {
                        ((HudPanel) this).engine.setChoiceStage(4, 1);
                        ((HudPanel) this).engine.setFlowState(110);
                    }
                    break;
                case 3:
                    ((HudPanel) this).engine.setFlowState(13);
                    break;
                case 4:
                    ((HudPanel) this).engine.setPendingKey(0);
                    ((HudPanel) this).engine.setFlowState(14);
                    break;
                case 5:
                    showAbout();
                    break;
                case 6:
                    // Row 6 is the extra item only when needsRestart is set; otherwise it is the
                    // last row and acts as exit, like row 7 in the longer list.
                    if (MenuScreen.needsRestart) {
                        quitting = true;
                        title = MenuScreen.currentHint;
                        // The dialog text and style depend on HudPanel visibility, and the title
                        // shows the current hint.
                        if (HudPanel.visible) {
                            super.statusBar.showDialog(this, null, Strings.get(319) + Strings.get(320), (byte) 5, (byte) 0);
                        } else {
                            super.statusBar.showDialog(this, null, Strings.get(318), (byte) 1, (byte) 0);
                        }
                    } else {
                        showExitPrompt();
                    }
                    break;
                case 7:
                    if (MenuScreen.needsRestart) {
                        showExitPrompt();
                    }
                    break;
            }
        }

        return false;
    }

    /**
     * Raises the exit flag and opens the confirmation dialog whose result acceptKey reads on later
     * keys.
     */
    private void showExitPrompt() {
        exitPrompt = true;
        title = Strings.get(68);
        super.statusBar.showDialog(this, null, Strings.get(124), (byte) 1, (byte) 0);
    }

    /**
     * Builds and wraps the about text; paintAbout draws the stored result later.
     */
    private void showAbout() {
        title = Strings.get(67);
        MIDlet midlet = MainCanvas.getMidlet();

        String dev = Strings.get(323);
        String site = Strings.get(324);
        String copy = Strings.get(325);
        String appName = "365 Bowling";
        String vendor = midlet.getAppProperty("MIDlet-Vendor");
        String publisher = Strings.get(317);
        String blurb = Strings.get(128);
        int width;
        String text;

        if (TextPanel.getTextWidth((byte) 1, copy) >= painter.width) {
            copy = Strings.get(326);
        }

        text = appName + "\n" + Strings.get(204) + " " + ((MIDlet) ((GameCanvas) MainCanvas.instance).midlet).getAppProperty("MIDlet-Version") + "\n\n" + blurb + "\n\n" + dev + '\n' + vendor + '\n' + publisher + "\n\n" + site + "\n" + copy;

        // Fall back to a more compact text, then to a smaller font, if it does not fit
        width = TextPanel.getWrappedTextHeight(text, painter.width, (byte) 1);
        // The variable holds a wrapped height despite its name, and the limit is the screen height
        // minus header and footer margin. If the spaced text is too tall, it is rebuilt without
        // blank lines.
        if (width > painter.height - screen.header.getHeight() - Config.footerMargin) {
            text = appName + "\n" + Strings.get(204) + " " + ((MIDlet) ((GameCanvas) MainCanvas.instance).midlet).getAppProperty("MIDlet-Version") + "\n" + blurb + "\n" + dev + '\n' + vendor + '\n' + publisher + "\n" + site + "\n" + copy;
            infoLayout = 0;
        }

        width = TextPanel.getWrappedTextHeight(text, painter.width, (byte) 1);
        // If the compact text is still too tall in font 1, font 2 is tried. If that is also too
        // tall, font 2's spacing is cut by one while wrapping and restored afterwards, because the
        // spacing is shared by all text in that font.
        if (width > painter.height - screen.header.getHeight() - Config.footerMargin) {
            infoLayout = 1;
            width = TextPanel.getWrappedTextHeight(text, painter.width, (byte) 2);
            if (width > painter.height - screen.header.getHeight() - Config.footerMargin) {
                infoLayout = 2;
                int saved = TextPanel.getFontBaseline((byte) 2);
                TextPanel.setFontSpacing((byte) 2, saved - 1);
                painter.showTextWrapped(text, painter.width, (byte) 2);
                TextPanel.setFontSpacing((byte) 2, saved);
            } else {
                painter.showTextWrapped(text, painter.width, (byte) 2);
            }
        } else {
            painter.showTextWrapped(text, painter.width, (byte) 1);
        }

        showingInfo = true;
    }

    /**
     * Redraws the stored text centred, using the font and spacing choice that showAbout made, and
     * restores font 2's spacing after drawing.
     */
    private void paintAbout() {
        if (infoLayout == 0) {
            painter.drawStoredText(painter.centerX, painter.centerY, (byte) 1, 3);
            return;
        }
        if (infoLayout == 1) {
            painter.drawStoredText(painter.centerX, painter.centerY, (byte) 2, 3);
            return;
        }
        int saved = TextPanel.getFontBaseline((byte) 2);
        TextPanel.setFontSpacing((byte) 2, saved - 1);
        painter.drawStoredText(painter.centerX, painter.centerY, (byte) 2, 3);
        TextPanel.setFontSpacing((byte) 2, saved);
    }

    private void paintSplash() {
        int fontHeight;
        int imageY;
        int lastY;

        // The logo is loaded on first use, and a failed load is ignored.
        if (screen.logo == null) {
            try {
                screen.loadLogo();
            } catch (Exception e) {}
        }

        screen.header = null;
        painter.clearScreen(0xFFFFFF);

        // lastY is one font height above the font-1 offset, and imageY sits halfway between the
        // first line and lastY; fontHeight 12 and lastY 300 give (300-12)/2+12 = 156.
        lastY = computeOffset((byte) 1) - TextPanel.getFontHeight((byte) 1);
        fontHeight = TextPanel.getFontHeight((byte) 1);
        imageY = (lastY - fontHeight) / 2 + fontHeight;

        painter.drawTextLine(Strings.get(317), painter.centerX, fontHeight, (byte) 1, 33);

        if (painter.width > 132) {
            painter.drawTextLine("(C)2011 " + Strings.get(316), painter.centerX, lastY, (byte) 1, 17);
        } else {
            painter.drawTextLine("(C)2011 ", painter.centerX, lastY - TextPanel.getFontHeight((byte) 1), (byte) 1, 17);
            painter.drawTextLine(Strings.get(316), painter.centerX, lastY, (byte) 1, 17);
            imageY -= TextPanel.getFontHeight((byte) 1);
        }

        painter.drawImage(screen.logo, painter.centerX, imageY, 3);
    }

    /**
     * Ends the app once more than 30 ticks have passed; onTick calls this only while the splash is
     * shown.
     */
    private void exitIfIdle() {
        if (idleTicks > 30) {
            MainCanvas.getMidlet().destroyApp(true);
        }
    }
}
