package unnamed;

/**
 * A play entry of the main menu. Each row opens the bowler list (screen 110) in the stage that
 * leads on to that way of playing; a menu of a single row opens it at once, in its own place.
 */
public final class PlayMenu extends MenuScreen {
    private int titleId;
    private int[] stages;

    public PlayMenu(int titleId, int[] items, int[] stages) {
        this.titleId = titleId;
        this.menuItems = items;
        this.stages = stages;
    }

    public final void onEnter() {
        title = Strings.get(titleId);
        selectedIndex = 0;
        setTitleParts(HudPanel.titleLeft, "", HudPanel.titleRight);
        // With one row the menu is skipped, and that row opens as soon as the menu is entered.
        if (stages.length == 1) {
            ((HudPanel) this).engine.checkFlowReady();
            ((HudPanel) this).engine.getCurrentScreen();
            open(0);
        }
    }

    public final boolean acceptKey(int keyCode) {
        super.wrapIndex(keyCode);
        // 53 is Canvas.KEY_NUM5. The index is wrapped first, so the row opened is the one shown.
        if (keyCode == 53) {
            open(selectedIndex);
        } else if (keyCode == -8) {
            ((HudPanel) this).engine.checkFlowReady();
        }
        return true;
    }

    /**
     * stages is indexed by row, so it needs an entry for every menu row.
     */
    private void open(int row) {
        ((HudPanel) this).engine.setChoiceStage(stages[row], 1);
        ((HudPanel) this).engine.setFlowState(110);
    }
}
