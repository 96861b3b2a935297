/*
 * Spreads the resource loading for one stage across ticks, chosen by engine.level. Each tick runs
 * the loader for the current tick number, so each resource loads on its own frame while a percent
 * bar is painted. On entry, resources of the stage recorded in engine.pendingState are released
 * and the new level is stored there. Once tick reaches ticksPerStep, onTick asks the engine on
 * every further tick whether the flow can move on.
 */
package unnamed;

public final class LoadingScreen extends MenuScreen {
    private byte ticksPerStep;
    private byte tick;
    private int level;

    public final void onEnter() {
        changeStage(this.engine.level);
    }

    /**
     * Levels 2, 4, 8 and 16 set 20, 10, 10 and 5 ticks respectively; any other value leaves
     * ticksPerStep as it was.
     */
    private void changeStage(int i) {
        unloadStage(this.engine.pendingState);
        this.engine.pendingState = i;
        switch (i) {
            case 2:
                this.ticksPerStep = 20;
                break;
            case 4:
                this.ticksPerStep = 10;
                break;
            case 8:
                this.ticksPerStep = 10;
                break;
            case 16:
                this.ticksPerStep = 5;
                break;
        }
        this.tick = 0;
        this.level = i;
    }

    /**
     * The loader runs before tick is incremented, so with 20 ticks per step, level 2 sees ticks 0
     * to 19 before the first checkFlowReady call.
     */
    public final void onTick() {
        switch (this.level) {
            case 2:
                loadStage2();
                break;
            case 4:
                loadStage5();
                break;
            case 8:
                loadStage9();
                break;
            case 16:
                loadStage16();
                break;
        }
        this.tick++;
        if (this.tick >= this.ticksPerStep) {
            this.engine.checkFlowReady();
        }
    }

    public final void onPaint() {
        // The gain per tick is an integer: 100 / 20 gives 5 per tick for level 2, 10 for levels 4
        // and 8, and 20 for level 16, so the value reaches 100 exactly at ticksPerStep. The same
        // value is the filled bar's width in pixels, out of 100.
        int percent = this.tick * (100 / this.ticksPerStep);
        int barY = this.painter.centerY;
        new StringBuffer().append(percent).append("%").toString();
        String str;
        // Level 2 uses a plain screen with the logo and moves the text and bar to 20 pixels above
        // the bottom when the logo exists. Other levels show the loading label from Strings plus
        // the percentage.
        if (this.level != 2) {
            this.painter.clearScreen(0);
            str = new StringBuffer().append(Strings.get(201)).append("... ").append(percent).append("%").toString();
            if (Config.showBackdrop) {
                this.painter.drawImage(this.screen.menuBack, this.painter.centerX, this.painter.centerY, 3);
            }
        } else {
            this.painter.clearScreen(16777215);
            str = new StringBuffer().append(percent).append("%").toString();
            if (this.screen.logo != null) {
                this.painter.drawImage(this.screen.logo, this.painter.centerX, this.painter.centerY, 3);
                barY = this.painter.height - 20;
            }
        }
        this.painter.drawTextLine(str, this.painter.centerX, barY, (byte) 2, 33);
        this.painter.drawBorderedRect(this.painter.centerX - 50, barY + 5, 100, 8, 2975126, 1984619);
        this.painter.drawBorderedRect(this.painter.centerX - 50, barY + 5, percent, 8, 16777215, 16051000);
    }

    public final boolean onKeyPressed(int i) {
        return acceptKey(mapKeyCode(((GameCanvas) MainCanvas.instance).getGameAction(i), i));
    }

    /**
     * Key presses are swallowed during loading.
     */
    public final boolean acceptKey(int i) {
        return true;
    }

    /**
     * Releases the previous stage's resources, then requests garbage collection before the new
     * ones load.
     */
    private void unloadStage(int i) {
        switch (i) {
            case 2:
                unloadStage2();
                break;
            case 4:
                unloadStage4();
                break;
            case 8:
                unloadStage8();
                break;
            case 16:
                unloadStage16();
                break;
        }
        System.gc();
    }

    /**
     * Steps fall on even ticks. The last, at tick 18, also derives the menu layout values.
     * debugStatus marks progress around loadMainImages and holds the exception text if any step
     * throws.
     */
    private void loadStage2() {
        try {
            switch (this.tick) {
                case 0:
                    this.screen.loadLogo();
                    break;
                case 2:
                    this.engine.registerMenuScreens();
                    break;
                case 4:
                    this.options.load();
                    break;
                case 12:
                    this.screen.loadMotions(0);
                    break;
                case 14:
                    this.screen.loadMotions(1);
                    break;
                case 16:
                    this.screen.loadMotions(2);
                    break;
                case 18:
                    GameCanvas.debugStatus = "1";
                    this.screen.loadMainImages();
                    GameCanvas.debugStatus = "2";
                    Config.itemHeight = this.screen.scrollBar.getHeight();
                    // rowHeight is a twelfth of the screen height, clamped between the bar height
                    // and 1.25 times it. On a 320-pixel screen with a 20-pixel bar, 26 is cut to
                    // 25 and titleY becomes 30. MenuScreen's drawHeader and drawMenuItems read
                    // these values.
                    Config.rowHeight = this.painter.height / 12;
                    if (Config.rowHeight > this.screen.scrollBar.getHeight() + (this.screen.scrollBar.getHeight() >> 2)) {
                        Config.rowHeight = this.screen.scrollBar.getHeight() + (this.screen.scrollBar.getHeight() >> 2);
                    }
                    if (Config.rowHeight < this.screen.scrollBar.getHeight()) {
                        Config.rowHeight = this.screen.scrollBar.getHeight();
                    }
                    Config.titleY = Config.rowHeight + 5;
                    break;
            }
        } catch (Exception e) {
            GameCanvas.debugStatus = e.toString();
        }
    }

    private void unloadStage2() {
        this.screen.releaseMainImages();
    }

    private void loadStage5() {
        try {
            switch (this.tick) {
                case 0:
                    this.screen.loadMenuImages();
                    break;
                case 2:
                    this.screen.loadFaces();
                    break;
                case 5:
                    this.engine.defaultItem = Config.pickDefaultItem();
                    break;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append(" loadingMenu image error == ").append(e).toString());
            e.printStackTrace();
        }
    }

    private void unloadStage4() {
        this.screen.releaseMenuImages();
    }

    /**
     * Tick 0 loads scene image 9, and ticks 1 to 9 load images 0 to 8: ten loads within the
     * ten-tick step. Later ticks return without loading.
     */
    private void loadStage9() {
        int i = 0;
        try {
            switch (this.tick) {
                case 0:
                    i = 9;
                    break;
                case 1:
                    break;
                case 2:
                    i = 1;
                    break;
                case 3:
                    i = 2;
                    break;
                case 4:
                    i = 3;
                    break;
                case 5:
                    i = 4;
                    break;
                case 6:
                    i = 5;
                    break;
                case 7:
                    i = 6;
                    break;
                case 8:
                    i = 7;
                    break;
                case 9:
                    i = 8;
                    break;
                default:
                    return;
            }
            // When this throws, tick is stepped back, so the percentage and bar stay put until the
            // load succeeds.
            this.screen.loadSceneImages(i);
        } catch (Exception e) {
            // retry this step on the next tick
            this.tick--;
        }
    }

    /**
     * Besides releasing the scene data, drops the bowling screen's animation reference.
     */
    private void unloadStage8() {
        this.screen.releaseSceneData();
        BowlingScreen.instance.animation = null;
    }

    /**
     * Loads the win/lose images at tick 1 only; any exception is discarded without a retry.
     */
    private void loadStage16() {
        try {
            switch (this.tick) {
                case 1:
                    this.screen.loadWinLose();
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void unloadStage16() {
        this.screen.releaseWinLose();
    }
}
