/*
 * Shows a start-up dialog and, once it is dismissed, a credits page with a logo, then ends the
 * app. onEnter picks the dialog text from two checkRestart calls. acceptKey passes keys to the
 * dialog, and onTick counts ticks until the app is destroyed. A dialog result of 1 while a restart
 * or language flag is set instead destroys the app, makes a platform request with hintSmall and
 * exits.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class SplashScreen extends MenuScreen {
    public boolean finished;
    private byte idleTicks;
    public boolean keyHeld = false;

    public final void onEnter() {
        // Message 322 is shown only when both checks fail; otherwise message 319 is shown.
        if (!Strings.getInstance().checkRestart(true) && !Strings.getInstance().checkRestart(false)) {
            this.title = MenuScreen.currentHint;
            super.statusBar.showDialog(this, "", Strings.get(322), (byte)6, (byte)0);
            return;
        }
        this.title = MenuScreen.currentHint;
        super.statusBar.showDialog(this, "", Strings.get(319), (byte)4, (byte)0);
    }

    public final boolean onKeyPressed(int i) {
        // keyHeld records, before the key is mapped, whether the raw code was the skip key;
        // acceptKey then does not finish on that key.
        if (i == Config.skipKey) keyHeld = true; else keyHeld = false;
        i = mapKeyCode(((GameCanvas) MainCanvas.instance).getGameAction(i), i);
        return acceptKey(i);
    }

    public final void onTick() {
        super.onTick();
        if (finished) exitIfIdle();
        ++idleTicks;
    }

    public final void drawMenuItems(int indexParam, int y) {
        if (finished) {
            drawBackdrop();
            drawCredits();
            return;
        }
        super.statusBar.draw(this.painter);
        drawHeader();
    }

    public final void drawDefault() {
        if (!finished) drawFramed(false);
    }

    private void drawCredits() {
        if (this.screen.logo == null) {
            try {
                this.screen.loadLogo();
            } catch (Exception ignored) {}
        }
        this.painter.clearScreen(0xffffff);
        int yPos = computeOffset((byte)1) - TextPanel.getFontHeight((byte)1);
        int lineHeight = TextPanel.getFontHeight((byte)1);
        int logoY = (yPos - lineHeight) / 2 + lineHeight;
        this.painter.drawTextLine(Strings.get(317), this.painter.centerX, lineHeight, (byte)1, 33);
        if (this.painter.width > 132) {
            String copyRightText = "(C)2011 " + Strings.get(316);
            this.painter.drawTextLine(copyRightText, this.painter.centerX, yPos, (byte)1, 17);
        } else {
            this.painter.drawTextLine("(C)2011 ", this.painter.centerX, yPos - TextPanel.getFontHeight((byte)1), (byte)1, 17);
            this.painter.drawTextLine(Strings.get(316), this.painter.centerX, yPos, (byte)1, 17);
            logoY -= TextPanel.getFontHeight((byte)1);
        }
        this.painter.drawImage(this.screen.logo, this.painter.centerX, logoY, 3);
    }

    private void exitIfIdle() {
        // idleTicks is zeroed when finished is set and checked before each increment, so the app
        // is destroyed on the 22nd onTick after that.
        if (idleTicks > 20) {
            MainCanvas.getMidlet().destroyApp(true);
        }
    }

    public final boolean acceptKey(int key) {
        // Once the dialog is closed, keys are ignored while the credits wait for the exit.
        if (finished) return true;
        byte flag;
        if ((flag = super.statusBar.handleKey(key)) == 0) {
            if (!keyHeld) {
                idleTicks = 0;
                finished = true;
            }
        } else if (flag == 1 &&
                (MenuScreen.needsRestart || MenuScreen.languageMismatch)) {
            MainCanvas.getMidlet().destroyApp(false);
            try {
                ((MIDlet)MainCanvas.getMidlet()).platformRequest(MenuScreen.hintSmall);
            } catch (Exception e) {}
            ((MIDlet)MainCanvas.getMidlet()).notifyDestroyed();
        }
        return true;
    }
}
