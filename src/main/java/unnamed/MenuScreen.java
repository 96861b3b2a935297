/*
 * Base for the menu screens. It keeps the selected index and moves it with wraparound, and it
 * draws a titled header, a vertically centred list of string-table items with one highlighted row,
 * and a contestant info panel. Subclasses override acceptKey and onPaint, and onKeyPressed maps
 * each raw key through mapKeyCode before acceptKey sees it. The static hint and restart flags are
 * shared by every screen. The layout reads Config.titleY, rowHeight and itemHeight.
 */
package unnamed;

public class MenuScreen extends HudPanel {
    public final int itemPadding = (this.painter.width / 5);
    public StatusBar statusBar;
    public int[] menuItems;
    public int selectedIndex;
    public String title = "";
    private int scrollCounter = 0;
    public int menuWidth;
    public int menuMargin;
    /**
     * Shared by all menu screens; filled when a loaded language triggers a restart or mismatch
     * check.
     */
    public static String currentHint = "";
    public static String hintSmall = "";
    public static boolean needsRestart = false;
    public static boolean languageMismatch = false;

    public boolean onKeyPressed(int keyCode) {
        return acceptKey(mapKeyCode(((GameCanvas) MainCanvas.instance).getGameAction(keyCode), keyCode));
    }

    public boolean acceptKey(int keyCode) {
        return true;
    }

    /**
     * Moves the selection over the whole menu item list.
     */
    public final int wrapIndex(int keyCode) {
        return wrapIndexRange(keyCode, 0, this.menuItems.length - 1);
    }

    public final int wrapIndexRange(int keyCode, int minIndex, int maxIndex) {
        return moveSelection(keyCode, minIndex, maxIndex, true);
    }

    /**
     * Moves the selection up or down, wrapping between the bounds.
     */
    public final int moveSelection(int keyCode, int minIndex, int maxIndex, boolean shouldScroll) {
        // Code 50 steps back and code 56 forward, each wrapping to the opposite bound: with bounds
        // 0 to 3, index 0 going back becomes 3. Other codes leave the selection unchanged. The key
        // code is returned unchanged.
        switch (keyCode) {
            case 50:
                this.selectedIndex--;
                if (this.selectedIndex < minIndex) {
                    this.selectedIndex = maxIndex;
                }
                if (shouldScroll) {
                    this.scrollCounter = 0;
                }
                break;
            case 56:
                this.selectedIndex++;
                if (this.selectedIndex > maxIndex) {
                    this.selectedIndex = minIndex;
                }
                if (shouldScroll) {
                    this.scrollCounter = 0;
                }
                break;
        }
        return keyCode;
    }

    /**
     * The backdrop is redrawn only when Config.repaintNeeded is set, and the flag is cleared after
     * each paint. While sound is on, more than 142000 ms (142 s) since options.lastActivity
     * restarts the idle timer.
     */
    public void onPaint() {
        if (Config.repaintNeeded) {
            drawBackdrop();
        }
        drawMenuItems(0, drawHeader());
        drawDefault();
        Config.repaintNeeded = false;
        if (!this.engine.isSoundOn()) {
            return;
        }
        if (this.options.lastActivity >= 0L && System.currentTimeMillis() - this.options.lastActivity > 142000L) {
            this.options.stopIdleTimer();
            this.options.startIdleTimer(0, true);
        }
    }

    public final void resetTimer() {
        super.resetTimer();
        // onPaint compares this value against the current time.
        this.options.lastActivity = 0L;
    }

    public final void drawBackdrop() {
        this.painter.clearScreen(0);
        if (this.screen.menuBack != null) {
            this.painter.drawImage(this.screen.menuBack, this.painter.centerX, this.painter.centerY, 3);
        }
    }

    /**
     * Draws the title bar and returns its base line.
     */
    public int drawHeader() {
        // A centred title is raised 6 pixels and uses font 1. A 2-pixel rule is drawn across the
        // full width from baseY - 1, and baseY (Config.titleY) is returned.
        int baseY = Config.titleY;
        int top = baseY;
        if (Config.titleCentered) {
            top = baseY - 6;
        }
        this.painter.drawTextLine(this.title, 4, top, Config.titleCentered ? (byte) 1 : (byte) 0, 36);
        this.painter.fillRect(0, baseY - 1, this.painter.width, 2, 15270494);
        return baseY;
    }

    /**
     * Rows are spaced by Config.rowHeight and centred as a block. With a 320-pixel screen,
     * rowHeight 25, four items and a 20-pixel bar, the first y is (320 - 100) / 2 + 10 = 120, then
     * 145, 170 and 195. x is the bar width minus Config.itemHeight.
     */
    public void drawMenuItems(int unused0, int unused1) {
        int itemSpacing = Config.rowHeight;
        int startY = ((this.painter.height - (itemSpacing * this.menuItems.length)) >> 1) + (this.screen.scrollBar.getHeight() >> 1);
        int startX = this.screen.scrollBar.getWidth() - Config.itemHeight;
        for (int i = 0; i < this.menuItems.length; i++) {
            drawMenuText(Strings.get(this.menuItems[i]), startX, startY, i == this.selectedIndex, 24, (byte) 0, false);
            startY += itemSpacing;
        }
    }

    /**
     * Only the selected row gets a highlight. When Config.lockLoaded is set, it is the bar image,
     * plus a lock icon for a locked row; otherwise it is an 11-pixel inset rectangle across the
     * width, with a different fill for locked rows. scrollCounter offsets the highlight and text
     * and moves one step toward 0 on each selected draw. Text is drawn half a font height above y,
     * so y marks the row's middle.
     */
    public final void drawMenuText(String text, int x, int y, boolean selected, int font, byte align, boolean locked) {
        if (selected) {
            if (this.scrollCounter > 0 && --this.scrollCounter <= 0) {
                this.scrollCounter = 0;
            }
            if (this.scrollCounter < 0 && ++this.scrollCounter >= 0) {
                this.scrollCounter = 0;
            }
            if (Config.lockLoaded) {
                this.painter.drawImage(this.screen.scrollBar, 0, y + this.scrollCounter - (this.screen.scrollBar.getHeight() >> 1), 20);
                if (locked) {
                    this.painter.drawImage(this.screen.lock, 5, y, 6);
                }
            } else if (locked) {
                this.painter.drawInsetBorderedRect(0, y + this.scrollCounter - 1 - 5, this.painter.width, 11, 9474192, 16777215);
            } else {
                this.painter.drawInsetBorderedRect(0, y + this.scrollCounter - 1 - 5, this.painter.width, 11, 16775542, 16777215);
            }
            this.painter.drawTextLine(text, x, (y - this.painter.getHalfFontHeight(align)) + this.scrollCounter, align, font);
            return;
        }
        this.painter.drawTextLine(text, x, y - this.painter.getHalfFontHeight(align), align, font);
    }

    public final void drawMenuLabel(String text, int x, int y, boolean selected) {
        drawMenuText(text, x, y, selected, 20, (byte) 0, false);
    }

    /**
     * Lays out a centred panel three quarters of the screen wide, with labels at its left edge and
     * values at its right edge. Rows start 1.25 font heights below the y that drawInfoRow returns.
     * The league view adds wins and losses, every view adds the rank text, and the other view adds
     * three stats out of 10 and a country line.
     */
    public final void drawInfoPanel(Contestant p, int y, boolean league) {
        int width = (this.painter.width * 3) >> 2;
        int fontHeight = TextPanel.getFontHeight((byte) 1);
        int left = this.painter.centerX - (width / 2);
        int right = left + width;
        int rowY = drawInfoRow(left, y, (short) p.avatar, p.name, p.getRating(), true) + (fontHeight + (fontHeight >> 2));
        this.painter.drawTextAtCenter(Strings.get(league ? 99 : 206), 0, rowY, this.painter.width, topY);
        if (league) {
            rowY += fontHeight;
            this.painter.drawText(Strings.get(150), left, rowY, (byte) 1);
            this.painter.drawTextLine(new StringBuffer().append(p.wins).append("").toString(), right, rowY, (byte) 1, 24);
            rowY += fontHeight;
            this.painter.drawText(Strings.get(344), left, rowY, (byte) 1);
            this.painter.drawTextLine(new StringBuffer().append(p.losses).append("").toString(), right, rowY, (byte) 1, 24);
        }
        String style = Strings.get(130 + p.rank);
        rowY += fontHeight;
        this.painter.drawText(Strings.get(125), left, rowY, (byte) 1);
        this.painter.drawTextLine(style, right, rowY, (byte) 1, 24);
        if (!league) {
            rowY += fontHeight;
            this.painter.drawText(Strings.get(107), left, rowY, (byte) 1);
            this.painter.drawTextLine(new StringBuffer().append(p.firstStat).append("/").append(10).toString(), right, rowY, (byte) 1, 24);
            rowY += fontHeight;
            this.painter.drawText(Strings.get(108), left, rowY, (byte) 1);
            this.painter.drawTextLine(new StringBuffer().append(p.secondStat).append("/").append(10).toString(), right, rowY, (byte) 1, 24);
            rowY += fontHeight;
            this.painter.drawText(Strings.get(109), left, rowY, (byte) 1);
            this.painter.drawTextLine(new StringBuffer().append(p.thirdStat).append("/").append(10).toString(), right, rowY, (byte) 1, 24);
            // Combines the first character of the style string, a slash, and the engine's code
            // name at codeIndex.
            String country = new StringBuffer().append(Strings.get(134 + p.style).substring(0, 1)).append("/").append(GameEngine.getInstance().codeNames[p.codeIndex]).toString();
            rowY += fontHeight;
            this.painter.drawText(Strings.get(151), left, rowY, (byte) 1);
            this.painter.drawTextLine(country, right, rowY, (byte) 1, 24);
        }
    }

    public MenuScreen() {
         // menuMargin always works out to 10 because centerX cancels, so menuWidth is the screen
         // width minus 20.
         this.menuMargin = this.painter.centerX - (this.painter.centerX - 10);
         this.menuWidth = this.painter.width - (this.menuMargin * 2);
         this.statusBar = super.engine.statusBar;
    }
}
