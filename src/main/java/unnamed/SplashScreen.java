package unnamed;

import javax.microedition.midlet.MIDlet;

public final class SplashScreen extends MenuScreen {
    public boolean finished;
    private byte idleTicks;
    public boolean keyHeld = false;

    public final void onEnter() {
        // If neither table reports being loaded, the error dialog is shown instead of the normal
        // one.
        if (!Strings.table.isLoaded(true) && !Strings.table.isLoaded(false)) {
            this.title = MenuScreen.currentHint;
            super.state.openDialog(this, "", Strings.get(322), (byte)6, (byte)0);
            return;
        }
        this.title = MenuScreen.currentHint;
        super.state.openDialog(this, "", Strings.get(319), (byte)4, (byte)0);
    }

    public final boolean onKeyPressed(int i) {
        // Keys are recorded as held only when they match the skip key, and this check uses the raw
        // code before mapping.
        if (i == Config.skipKey) keyHeld = true; else keyHeld = false;
        i = mapKey(((GameCanvas) MainCanvas.instance).getGameAction(i), i);
        return acceptKey(i);
    }

    public final void onLeave() {
        super.onLeave();
        // The idle counter grows on every leave. Once it is past 20 while finished, the app is
        // destroyed.
        if (finished) exitIfIdle();
        ++idleTicks;
    }

    public final void drawMenuItems(int indexParam, int y) {
        if (finished) {
            drawBackground();
            drawCredits();
            return;
        }
        super.state.draw(this.panel);
        drawHeader();
    }

    public final void drawDefault() {
        if (!finished) setFinished(false);
    }

    private void drawCredits() {
        if (this.images.logo == null) {
            try {
                this.images.loadLogo();
            } catch (Exception ignored) {}
        }
        this.panel.clearScreen(0xffffff);
        int yPos = getRightEdge((byte)1) - TextPanel.getFontHeight((byte)1);
        int lineHeight = TextPanel.getFontHeight((byte)1);
        int logoY = (yPos - lineHeight) / 2 + lineHeight;
        this.panel.drawTextLine(Strings.get(317), this.panel.centerX, lineHeight, (byte)1, 33);
        if (this.panel.width > 132) {
            String copyRightText = "(C)2011 " + Strings.get(316);
            this.panel.drawTextLine(copyRightText, this.panel.centerX, yPos, (byte)1, 17);
        } else {
            this.panel.drawTextLine("(C)2011 ", this.panel.centerX, yPos - TextPanel.getFontHeight((byte)1), (byte)1, 17);
            this.panel.drawTextLine(Strings.get(316), this.panel.centerX, yPos, (byte)1, 17);
            logoY -= TextPanel.getFontHeight((byte)1);
        }
        this.panel.drawImage(this.images.logo, this.panel.centerX, logoY, 3);
    }

    private void exitIfIdle() {
        if (idleTicks > 20) {
            MainCanvas.getMidlet().destroyApp(true);
        }
    }

    public final boolean acceptKey(int key) {
        if (finished) return true;
        byte flag;
        if ((flag = super.state.handleKey(key)) == 0) {
            // Closing the dialog with the skip key does not finish the splash screen.
            if (!keyHeld) {
                idleTicks = 0;
                finished = true;
            }
        } else if (flag == 1 &&
                (MenuScreen.needsRestart || MenuScreen.languageMismatch)) {
            // On restart or a language mismatch the app is destroyed, then the hint URL is
            // requested, and then the app notifies that it is destroyed.
            MainCanvas.getMidlet().destroyApp(false);
            try {
                ((MIDlet)MainCanvas.getMidlet()).platformRequest(MenuScreen.hintSmall);
            } catch (Exception e) {}
            ((MIDlet)MainCanvas.getMidlet()).notifyDestroyed();
        }
        return true;
    }
}
