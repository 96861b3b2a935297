/*
 * Shows an option menu of three entries, each with help text (string 55 plus its index) shown
 * while it is highlighted. Confirming opens one of three scenes with engine items 0 and 1 and
 * moves to flow 5. selected is taken from the engine's pending key on entry and gates the confirm
 * key, which acts only when selected is 1.
 */
package unnamed;

public final class OptionMenu extends MenuScreen {

    public int selected;

    public OptionMenu() {
        menuItems = new int[] {136, 80, 81};
    }

    public final void onEnter() {
        if (((HudPanel) this).engine.keyPending) {
            this.selected = ((HudPanel) this).engine.consumePendingKey();
        }
        title = Strings.get(91);
        // Help text for the highlighted entry; for example, entry 2 shows string 57.
        painter.showTextWrapped(Strings.get(55 + selectedIndex), this.painter.width - 20, (byte)1);
        setTitle("");
    }

    public final void drawMenuItems(int indexParam, int y) {
        int rowHeight = Config.rowHeight;
        int x = this.screen.scrollBar.getWidth() - Config.sideMargin;
        int rowY = y + rowHeight;
        for (int idx = 0; idx < this.menuItems.length; idx++) {
            drawMenuText(Strings.get(this.menuItems[idx]),
                    x, rowY, idx == this.selectedIndex, 24, (byte)0, false);
            rowY += rowHeight;
        }
        int panelTop = this.topY - this.painter.getContentHeight();
        this.painter.drawCenteredText(Strings.get(this.menuItems[(this.selectedIndex)]), indexParam, panelTop);
    }

    public final boolean acceptKey(int keyCode) {
        super.wrapIndex(keyCode);
        switch (keyCode) {
            case -8:
                ((HudPanel) this).engine.checkFlowReady();
                break;
            case 50:
            case 56:
                // Keys 50 and 56 move the highlight in wrapIndex, so the help text is refreshed
                // for the new entry.
                painter.showTextWrapped(
                        Strings.get(55 + selectedIndex),
                        painter.width - 20, (byte)1);
                break;
            case 53:
                if (selected == 1) chooseOption(selectedIndex);
                break;
            default:
                break;
        }
        return true;
    }

    private void chooseOption(int selection) {
        // Entry 0 opens scene 10 in mode 2, entry 1 opens scene 10 in mode 7 and entry 2 opens
        // scene 9 in mode 8; any other value opens nothing but still clears the effect and
        // transitions.
        if (selection == 0) openScene(10, (byte) 2);
        else if (selection == 1) openScene(10, (byte) 7);
        else if (selection == 2) openScene(9, (byte) 8);
        ((HudPanel) this).engine.clearEffect((byte) 20);
        ((HudPanel) this).engine.transitionTo(5, 4);
    }

    private void openScene(int sceneId, byte sceneMode) {
        ((HudPanel) this).engine.showItemPair(
                ((HudPanel) this).engine.getItem((byte) 0),
                ((HudPanel) this).engine.getItem((byte) 1), sceneMode, false, sceneId);
    }
}
