/*
 * Runs the start-up sequence as a state machine. State 2 shows a logo for a fixed number of ticks,
 * state 1 lists languages to choose from, state 5 shows a prompt where one key turns sound off and
 * another turns it on, and state 4 shows a title image before handing over to engine flow state 3.
 * onEnter picks the starting path from whether Strings already has languages. onTick advances the
 * timed states, onPaint and acceptKey dispatch on the same state byte, and setState resets the
 * tick counter on every change. The static hint and restart flags inherited from MenuScreen are
 * filled here whenever a language is loaded.
 */
package unnamed;

public final class LanguageScreen extends MenuScreen {
    public static String langPath = "/lang";
    private byte state;
    private byte tick;
    private byte selectedLanguage;
    private String[] languageNames;
    private boolean initialized = false;
    /**
     * Both arrays are indexed through Strings.languageIndexes, so the list's title words appear in
     * the language currently highlighted.
     */
    public String[] selectWords = {"select", "s\u00e9lect.", "w\u00e4hlen", "selez.", "elegir", "seleccionar"};
    public String[] languageWords = {"language", "langue", "sprache", "linguaggio", "idioma", "linguagem"};

    public final void onEnter() {
        // visible is false only when the demo property is present and equals this value; a missing
        // property gives true. visible then decides which hint variant getHint returns.
        if (MainCanvas.getDemoProperty() != null) {
            visible = !MainCanvas.getDemoProperty().equals("BEJ8K52N7A");
        } else if (MainCanvas.getDemoProperty() == null) {
            visible = true;
        }
        this.tick = 0;
        this.selectedLanguage = 0;
        Strings strings = Strings.getInstance();
        if (strings.hasLanguages()) {
            // Loads the current language once per instance. Later entries skip this block and keep
            // the previous state, with only tick reset to 0.
            if (!this.initialized) {
                int current = strings.getCurrentLanguage();
                strings.loadLanguage(langPath, null, current);
                // checkRestart(true) and checkRestart(false) set two independent flags; either one
                // opens the dialog and fetches the long and short hints for that language.
                if (Strings.getInstance().checkRestart(true)) {
                    needsRestart = true;
                }
                if (Strings.getInstance().checkRestart(false)) {
                    languageMismatch = true;
                }
                if (needsRestart || languageMismatch) {
                    dialogOpen = true;
                }
                if (dialogOpen) {
                    currentHint = strings.getHint(current, !visible);
                    hintSmall = strings.getShortHint(current);
                }
                setState((byte) 2);
                titleLeft = Strings.get(153);
                titleRight = Strings.get(152);
                this.initialized = true;
            }
        } else {
            // Without loaded languages the names are fetched for the list; state 2 then leads to
            // state 1 after the logo.
            this.languageNames = strings.getLanguageNames();
            setState((byte) 2);
        }
        // A pending engine key overrides the state chosen above with its own value.
        if (this.engine.keyPending) {
            setState((byte) this.engine.consumePendingKey());
        }
        // Slots are recreated whenever languages are present, replacing every Slot in the engine
        // array.
        if (strings.hasLanguages()) {
            for (int i = 0; i < this.engine.slots.length; i++) {
                this.engine.slots[i] = new Slot(i);
            }
        }
    }

    /**
     * Every transition resets tick to 0, so the waits in states 2 and 4 count from entry. State 4
     * also clears the title and starts the options idle timer.
     */
    private void setState(byte b) {
        switch (b) {
            case 1:
                this.title = this.languageWords[0];
                break;
            case 4:
                clearTitle();
                this.options.startIdleTimer(0, true);
                break;
            case 5:
                this.title = Strings.get(192);
                break;
        }
        this.tick = 0;
        this.state = b;
    }

    /**
     * super.onTick runs first, and the state handler sees tick before it is incremented.
     */
    public final void onTick() {
        super.onTick();
        switch (this.state) {
            case 2:
                tickIntro();
                break;
            case 4:
                tickSplash();
                break;
        }
        this.tick++;
    }

    public final void onPaint() {
        switch (this.state) {
            case 1:
                drawLanguageList();
                drawHeader();
                return;
            case 2:
                drawLogo();
                return;
            case 4:
                drawBackground();
                return;
            case 5:
                drawIntro();
                return;
            default:
                return;
        }
    }

    public final boolean onKeyPressed(int i) {
        return acceptKey(mapKeyCode(((GameCanvas) MainCanvas.instance).getGameAction(i), i));
    }

    /**
     * Always reports the key as handled. State 2 ignores keys, and any key in state 4 goes
     * straight to flow state 3. In state 5 only codes -8 and 53 act: they turn sound off or on and
     * move to state 4.
     */
    public final boolean acceptKey(int i) {
        switch (this.state) {
            case 1:
                handleLanguageKey(i);
                break;
            case 4:
                goBack();
                break;
            case 5:
                if (i == -8) {
                    this.engine.setSoundOn(false);
                    setState((byte) 4);
                    break;
                } else if (i == 53) {
                    this.engine.setSoundOn(true);
                    setState((byte) 4);
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Codes 50 and 56 move the highlight with wraparound. Adding count - 1 before the modulo steps
     * back without going negative, so with 6 languages index 0 goes to (0 + 5) % 6 = 5. Code 53
     * loads the highlighted language, refreshes the hint flags and titles, picks the default item,
     * rebuilds the slots and moves to state 5.
     */
    private void handleLanguageKey(int i) {
        if (i == 50) {
            this.selectedLanguage = (byte) ((this.selectedLanguage + Strings.getInstance().getLanguageCount() - 1) % Strings.getInstance().getLanguageCount());
        } else if (i == 56) {
            this.selectedLanguage = (byte) ((this.selectedLanguage + 1) % Strings.getInstance().getLanguageCount());
        } else if (i == 53) {
            Strings strings = Strings.getInstance();
            // findLanguage turns the displayed name into the index used by both LocaleTable and
            // loadLanguage.
            GameImages.eventCode = LocaleTable.entries[Strings.findLanguage(this.languageNames[this.selectedLanguage])];
            strings.loadLanguage(langPath, null, Strings.findLanguage(this.languageNames[this.selectedLanguage]));
            int findLanguage = Strings.findLanguage(this.languageNames[this.selectedLanguage]);
            if (Strings.getInstance().checkRestart(true)) {
                needsRestart = true;
            }
            if (Strings.getInstance().checkRestart(false)) {
                languageMismatch = true;
            }
            if (needsRestart || languageMismatch) {
                dialogOpen = true;
            }
            if (dialogOpen) {
                currentHint = strings.getHint(findLanguage, !visible);
                hintSmall = strings.getShortHint(findLanguage);
            }
            titleLeft = Strings.get(153);
            titleRight = Strings.get(152);
            this.engine.defaultItem = Config.pickDefaultItem();
            for (int i2 = 0; i2 < this.engine.slots.length; i2++) {
                this.engine.slots[i2] = new Slot(i2);
            }
            setState((byte) 5);
        }
    }

    private void goBack() {
        this.engine.setFlowState(3);
    }

    /**
     * Leaves state 2 on the call where tick is 21, the 22nd tick after entry. It goes to state 5
     * when languages are already loaded and to the language list otherwise.
     */
    private void tickIntro() {
        if (this.tick > 20) {
            if (Strings.getInstance().hasLanguages()) {
                setState((byte) 5);
            } else {
                setState((byte) 1);
            }
        }
    }

    /**
     * Hands control to engine flow state 3 after the same 21-tick wait, unless a key in state 4
     * has already done so.
     */
    private void tickSplash() {
        if (this.tick > 20) {
            this.engine.setFlowState(3);
        }
    }

    /**
     * Reads languageNames, which onEnter fills only when hasLanguages() is false, the same
     * condition under which tickIntro enters state 1.
     */
    private void drawLanguageList() {
        this.painter.clearScreen(0);
        if (Config.showBackdrop) {
            this.painter.drawImage(this.screen.menuBack, this.painter.centerX, this.painter.centerY, 3);
        }
        int fontHeight = TextPanel.getFontHeight((byte) 0);
        // Each row takes the highlight bar's height plus a quarter of it; the total leaves out the
        // spacing after the last row.
        int rowStep = this.screen.scrollBar.getHeight() + (this.screen.scrollBar.getHeight() >> 2);
        int listHeight = rowStep * this.languageNames.length - (this.screen.scrollBar.getHeight() >> 2);
        int y;
        // Example: with a 160-pixel screen, titleY 20 and a 20-pixel header, 120 pixels remain.
        // Six rows with a 20-pixel bar need 6*25 - 5 = 145, so the gap becomes (120 - 120) / 5 =
        // 0, rows step by 20, and the 120-pixel block starts at (160 - 120) / 2 = 20.
        if (listHeight > this.painter.height - Config.titleY - this.screen.header.getHeight()) {
            // squeeze the rows into the space below the title
            int gap = (this.painter.height - Config.titleY - this.screen.header.getHeight() - this.languageNames.length * this.screen.scrollBar.getHeight()) / (this.languageNames.length - 1);
            rowStep = this.screen.scrollBar.getHeight() + gap;
            int fittedHeight = rowStep * this.languageNames.length - gap;
            y = (this.painter.height - fittedHeight) >> 1;
        } else {
            y = (this.painter.height - listHeight) >> 1;
        }
        // Null names are skipped without advancing y, so they leave no empty row. The highlight
        // bar is centred on the middle of the selected name's font height.
        for (int i = 0; i < this.languageNames.length; i++) {
            if (this.languageNames[i] != null) {
                if (this.selectedLanguage == i) {
                    this.painter.drawImage(this.screen.scrollBar, 0, (y + (fontHeight >> 1)) - (this.screen.scrollBar.getHeight() >> 1), 20);
                    this.painter.drawTextLine(this.languageNames[i], this.painter.centerX, y, (byte) 0, 17);
                } else {
                    this.painter.drawTextLine(this.languageNames[i], this.painter.centerX, y, (byte) 0, 17);
                }
                y += rowStep;
            }
        }
        // The title is set here, before onPaint calls drawHeader, so the header word matches the
        // highlighted language in the same frame.
        setTitleParts(this.selectWords[Strings.languageIndexes[this.selectedLanguage]], "", "");
        drawLabels(false, (byte) 0);
        this.title = this.languageWords[Strings.languageIndexes[this.selectedLanguage]];
    }

    private void drawIntro() {
        this.painter.clearScreen(0);
        if (Config.showBackdrop) {
            this.painter.drawImage(this.screen.menuBack, this.painter.centerX, this.painter.centerY, 3);
        }
        this.painter.drawTextLine(Strings.get(338), this.painter.centerX, this.painter.centerY, (byte) 0, 3);
        setTitleParts(Strings.get(95), "", Strings.get(94));
        drawHeader();
        drawDefault();
    }

    private void drawLogo() {
        this.painter.clearScreen(16777215);
        this.painter.drawImage(this.screen.logo, this.painter.centerX, this.painter.centerY, 3);
    }

    /**
     * The title image is centred when it fits the screen height; a taller image is drawn against
     * the screen's bottom edge instead, using a different anchor.
     */
    private void drawBackground() {
        this.painter.clearScreen(0);
        if (this.screen.title != null) {
            if (this.screen.title.getHeight() <= this.painter.height) {
                this.painter.drawImage(this.screen.title, this.painter.centerX, this.painter.centerY, 3);
            } else {
                this.painter.drawImage(this.screen.title, this.painter.centerX, this.painter.height, 33);
            }
        }
    }
}
