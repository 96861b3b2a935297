/*
 * Shared base for screens drawn with the engine's images and text painter. The constructor copies
 * the engine's assets, painter, font manager and option store into fields, so the engine must be
 * initialized before any subclass is built. Three labels, topLine, midLine and bottomLine, are set
 * through setTitleParts and drawn by drawLabels in a bar at the bottom of the screen, whose top
 * edge is kept in topY. Key helpers turn MIDP game actions into keypad codes. Drawing helpers lay
 * out icon rows and a contestant stats panel and return vertical sizes for stacking. The on* hooks
 * do nothing here, and onKeyPressed returns true.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Base class for the graphics-based screen design
 */
public class HudPanel extends Screen {
    public GameEngine engine;
    public GameImages screen;
    public TextPanel painter;
    public FontManager fonts;
    public SoundControl options;
    public String topLine;
    public String midLine;
    public String bottomLine;
    public int topY;
    public static boolean visible;
    public static boolean dialogOpen = false;
    public static String titleLeft;
    public static String titleRight;

    public HudPanel() {
        topLine = null;
        midLine = null;
        bottomLine = null;

        engine = GameEngine.getInstance();
        screen = engine.assets;
        painter = engine.painter;
        fonts = engine.fontManager;
        options = engine.optionStore;
    }

    public void onEnter() {

    }

    public void onPaint() {

    }

    public boolean onKeyPressed(int key) {

        return true;
    }

    public void onTick() {

    }

    /**
     * Gives the top of the bottom bar: screen height minus Config.headerHeight when a header image
     * exists, otherwise minus the font's height. A 320-pixel screen with font height 16 and no
     * header gives 304.
     */
    public final int computeOffset(byte font) {
        int offset2;
        if (screen.header != null) {
            offset2 = painter.height - Config.headerHeight;
        } else {
            offset2 = painter.height - TextPanel.getFontHeight(font);
        }
        return offset2;
    }

    public void drawDefault() {

        byte b2 = 0;
        drawLabels(false, b2);

    }

    public final void drawFramed(boolean subDialog) {

        byte b2 = 0;
        drawLabels(subDialog, b2);

    }

    /**
     * In the sub-frame case, the header is drawn shifted left by the sidebar's width and the
     * sidebar sits at the right edge, so both images must be non-null. All labels share a baseline
     * halfway between topY and the bottom, so topY 300 on a 320-pixel screen gives 310. The left
     * label sits at x 3, the middle one at centerX and the right one at width minus 3.
     */
    public final void drawLabels(boolean drawSubFrame, byte smaller) {
        topY = computeOffset(smaller);
        if (drawSubFrame) {
            painter.drawImage(screen.header, painter.width - screen.sidebar.getWidth(), painter.height, 40);
            painter.drawImage(screen.sidebar, painter.width, painter.height, 40);
        } else if (screen.header != null) {
            painter.drawImage(screen.header, painter.width, painter.height, 40);

        }
        int baseline = topY + ((painter.height - topY) >> 1);

        if (topLine != null) {
            painter.drawTextLine(topLine, 3, baseline, smaller, 6);
        }
        if (midLine != null) {
            painter.drawTextLine(midLine, painter.centerX, baseline, smaller, 3);
        }
        if (bottomLine != null) {
            painter.drawTextLine(bottomLine, painter.width - 3, baseline, smaller, 10);
        }

    }

    /**
     * Paints a 17-pixel black band starting 8 pixels above centerY, with white 1-pixel lines on
     * its second and sixteenth rows.
     */
    public final void drawDivider() {
        byte byte0 = 16;

        int i = painter.centerY - 8;

        painter.fillRect(0, i, painter.width, byte0 + 1, 0);
        painter.fillRect(0, i + 1, painter.width, 1, 16777215);
        painter.fillRect(0, (i + byte0 + 1) - 2, painter.width, 1, 16777215);
    }

    /**
     * 53 is the MIDP Canvas code for keypad 5. Config.fireKeyCode and code 8 also count as select.
     */
    public static boolean isSelectKey(int i) {
        if (i == 53 || i == 53 || i == Config.fireKeyCode
                || i == 8) {
            return true;
        }
        return false;
    }

    public static boolean isMenuKey(int i) {
        if (i == Config.menuKeyCode) {
            return true;
        }
        return false;
    }

    /**
     * c is read as a MIDP game action. FIRE 8, RIGHT 5, LEFT 2, UP 1 and DOWN 6 become the keypad
     * codes for 5, 6, 4, 2 and 8, and any other action keeps defaultval. The result is then
     * normalised: any select key becomes 53 and the menu key becomes -8. For example, c 0 with
     * defaultval equal to Config.fireKeyCode returns 53.
     */
    public final int mapKeyCode(int c, int defaultval) {
        int t = defaultval;
        if (c == 8) {
            t = 53;
        } else if (c == 5) {
            t = 54;
        } else if (c == 2) {
            t = 52;
        } else if (c == 1) {
            t = 50;
        } else if (c == 6) {
            t = 56;
        }
        defaultval = t;
        if (isSelectKey(defaultval)) {
            defaultval = 53;
        }
        if (isMenuKey(defaultval)) {
            defaultval = -8;
        }
        return defaultval;
    }

    /**
     * titleLeft and titleRight are static and must be set before this call.
     */
    public final void setTitle(String msg) {
        this.setTitleParts(titleLeft, msg, titleRight);
    }

    public final void clearTitle() {
        this.setTitleParts("", "", "");
    }

    /**
     * Every part must be non-null, because equals is called on each one. An empty part stays
     * empty, and any other text is kept as given.
     */
    public final void setTitleParts(String left, String msg, String right) {
        if (left.equals("")) {
            this.topLine = "";
        } else {
            this.topLine = "" + left;
        }
        if (msg.equals("")) {
            this.midLine = "";
        } else {
            this.midLine = msg;
        }

        if (right.equals("")) {
            this.bottomLine = "";
        } else {
            this.bottomLine = right + "";
        }
    }

    /**
     * The border starts 2 pixels up and left of the face and is 3 pixels larger than the face in
     * each dimension.
     */
    public final void drawIconAt(int x, int y, int itemId) {
        Image faceImage = screen.faces[itemId];
        int dim = faceImage.getWidth();
        int bgHeight = faceImage.getHeight();
        painter.drawBorderedRect(x - 2, y - 2, dim + 3, bgHeight + 3, 0xFFFFFF, 0x433126);
        painter.drawImage(faceImage, x, y, 0x14);
    }

    /**
     * The value column ends three quarters of the screen width past leftX. The body text is fitted
     * to the gap between the label and that edge, less 5 pixels. The returned y adds the taller of
     * two text lines or the icon plus 2, even when the price line is not drawn. With 12-pixel text
     * and a 20-pixel icon, it returns y plus 24.
     */
    public final int drawInfoRow(int leftX, int y, short itemId, String bodyText, long price, boolean showPrice) {
        Image faceImage = screen.faces[itemId];
        int dim = faceImage.getWidth();
        int bgHeight = faceImage.getHeight();
        int right = leftX + dim + 10;
        int refMarker = leftX + ((painter.width * 3) >> 2);

        drawIconAt(leftX, y, itemId);
        painter.drawText(Strings.get(116), right, y, (byte) 1);
        String formatted = Config.fitText(painter, (byte) 1, bodyText, refMarker - (right + 5 + TextPanel.getTextWidth((byte) 1, Strings.get(116))));
        painter.drawTextLine(formatted, refMarker, y, (byte) 1, 0x18);
        if (showPrice) {
            painter.drawText(Strings.get(127), right, y + TextPanel.getFontHeight((byte) 1), (byte) 1);
            painter.drawTextLine(price + "", refMarker, y + TextPanel.getFontHeight((byte) 1), (byte) 1, 0x18);
        }
        if ((TextPanel.getFontHeight((byte) 1) << 1) > (bgHeight + 2)) {
            return y + (TextPanel.getFontHeight((byte) 1) << 1);
        }
        return y + bgHeight + 2;

    }

    /**
     * Returns 0 and draws nothing for a null item. Sizes come from faces[0], not from the item's
     * avatar. Row height is three quarters of font 2's height. The panel is six rows tall, or
     * taller if the icon plus its quantity caption needs more: font 16 and a 40-pixel icon give
     * 12-pixel rows and a height of max(72, 67) = 72.
     */
    public final int drawItemPanel(int y, Contestant item, boolean showExtras, int quantity, boolean equipped) {

        if (item == null) {
            return 0;
        }

        Image faceImage = screen.faces[0];

        String technique;

        int dim = faceImage.getWidth();
        int bgHeight = faceImage.getHeight();

        int rowH = (TextPanel.getFontHeight((byte) 2) * 3) >> 2;

        int panelH = rowH * 6;
        if (6 + bgHeight + 5 + TextPanel.getFontHeight((byte) 2) > panelH) {
            panelH = 6 + bgHeight + 5 + TextPanel.getFontHeight((byte) 2);
        }
        int panelW = painter.width - 4;
        int x = painter.centerX - panelW / 2;
        int fx = x + 6;
        String unit;
        painter.drawRectOutline(x, y, panelW, panelH, 0xFFFFFF);

        int fy = y + 6;
        drawIconAt(fx, fy, item.avatar);
        painter.drawTextLine(quantity + Strings.get(349), fx + (dim >> 1), fy + bgHeight + 5, (byte) 1, 17);

        if (equipped) {
            int bulletDim = TextPanel.getFontHeight((byte) 2) - 2;
            painter.drawBox(fx + dim - (bulletDim >> 1), fy - (bulletDim >> 1), bulletDim, bulletDim, 0xFFFA76, 0x2494BB, true);
            painter.drawTextLine(Strings.get(349), fx + dim, fy + 1, (byte) 2, 3);
        }
        // Names are fitted to half of the larger of centerX and 128, so they get at least 64
        // pixels.
        int minW = (painter.centerX > 128) ? painter.centerX : 128;
        int textX = fx + (dim + 10);
        int textY = fy - (TextPanel.getFontHeight((byte) 2) >> 1);
        int rightEdge = painter.width - 6;

        String nameStr = Config.fitText(painter, (byte) 2, item.name, minW / 2);
        painter.drawTextLine(nameStr, textX, textY, (byte) 2, 20);

        technique = (showExtras) ? Strings.get(130 + item.rank) : "";
        if (Config.compactLayout) {
            textY += 10;
            painter.drawTextLine(technique, textX, textY, (byte) 2, 20);
        } else {
            painter.drawTextLine(technique, rightEdge, textY, (byte) 2, 24);
        }

        int drawY = textY + rowH;

        unit = (showExtras) ? (item.getRating() + "") : "";
        drawPair(Strings.get(127), unit, textX, drawY, rightEdge, (byte) 2);

        if (showExtras) {
            if (!Config.compactLayout) {
                drawY += rowH;
                unit = item.firstStat + "";
                drawPair(Strings.get(107), unit, textX, drawY, rightEdge, (byte) 2);

                drawY += rowH;
                unit = item.secondStat + "";
                drawPair(Strings.get(108), unit, textX, drawY, rightEdge, (byte) 2);

                drawY += rowH;
                unit = item.thirdStat + "";
                drawPair(Strings.get(109), unit, textX, drawY, rightEdge, (byte) 2);
            }

            drawY += rowH;
            technique = Strings.get(134 + item.style);
            // Shows the first character of the style text, a slash and the code label, so
            // codeIndex 2 ends in /12F. codeIndex must be 0..6 and the style text non-empty.
            unit = technique.substring(0, 1) + "/" + GameEngine.getInstance().codeNames[item.codeIndex];
            drawPair(Strings.get(151), unit, textX, drawY, rightEdge, (byte) 2);
        }

        return panelH;
    }

    public final void drawPair(String key, String value, int leftX, int y, int rightX, byte font) {
        painter.drawText(key, leftX, y, font);
        painter.drawTextLine(value, rightX, y, font, 24);
    }

    /**
     * Rescans from the start after each replacement, so for the loop to end, pattern must be
     * non-empty and must not occur in replacement. For example, "a-b-c" with "-" replaced by "+"
     * gives "a+b+c".
     */
    public static String replaceAll(String source, String pattern, String replacement) {
        int i;
        while ((i = source.indexOf(pattern)) >= 0) {
            String left = source.substring(0, i);
            String right = source.substring(i + pattern.length());
            source = left + replacement + right;
        }
        return source;
    }

}
