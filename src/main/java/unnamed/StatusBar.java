package unnamed;

/**
 * The dialog the screens open over themselves: a framed text with an optional title. A message
 * (types 0 and 6) is closed by either key; any other type asks a question that confirm answers
 * yes and back answers no.
 */
public final class StatusBar {
    private String title;
    private String text;
    private byte type;
    private byte confirmValue;

    /**
     * Opens the dialog for the screen and puts its answers on the screen's soft key labels.
     * confirmValue is what confirming a message answers.
     */
    public final void showDialog(HudPanel screen, String title, String text, byte type, byte confirmValue) {
        this.title = title;
        this.text = text;
        this.type = type;
        this.confirmValue = confirmValue;
        // A question puts strings 95 and 94 on the soft key labels; a message puts only string
        // 153.
        if (isQuestion()) {
            screen.setTitleParts(Strings.get(95), "", Strings.get(94));
        } else {
            screen.setTitleParts(Strings.get(153), "", "");
        }
        // The dialog replaces what was drawn, so the canvas has to repaint.
        Config.repaintNeeded = true;
    }

    /**
     * 1 for yes, 0 for no or a closed message (or the confirm value the message was opened
     * with), -1 for a key that does not answer.
     */
    public final byte handleKey(int key) {
        // Key 53 confirms and key -8 goes back; any other key leaves the dialog open.
        if (key == 53) {
            return isQuestion() ? 1 : confirmValue;
        }
        if (key == -8) {
            return 0;
        }
        return -1;
    }

    public final void draw(TextPanel painter) {
        painter.clearScreen(0);
        // On a 176-pixel-wide screen the box is 160 wide and the text wraps at 152.
        int width = painter.width - 16;
        int textHeight = TextPanel.getWrappedTextHeight(text, width - 8, (byte) 1);
        // 6 pixels of padding above the text and 6 below; the box is centred vertically.
        int height = textHeight + 12;
        int top = painter.centerY - (height >> 1);
        painter.drawBorderedRect(8, top, width, height, 0x2D6596, 0xFFFFFF);
        if (title != null && title.length() > 0) {
            // The title sits just above the box, not inside it.
            painter.drawTextLine(title, painter.centerX, top - 2, (byte) 1, 33);
        }
        painter.drawTextWrapped(text, painter.centerX, top + 6, width - 8, (byte) 1, 17);
    }

    private boolean isQuestion() {
        return type != 0 && type != 6;
    }
}
