/*
 * Wraps an LCDUI Graphics with drawing helpers: text through FontManager fonts, images under a
 * temporary clip, and shapes built from 1-pixel fillRect strips (rounded boxes, arrows, outlines,
 * dialog frames). Callers must assign graphics and call setSize before drawing. splitLines stores
 * the text, wrap width and font that drawStoredText, getStoredTextHeight and computeContentHeight
 * reuse. showText and showTextWrapped also cache textHeight for getContentHeight. The blink fields
 * keep animated arrows in step across frames.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel {

    /**
     * Every drawing method goes through this, so it must be set first.
     */
    public Graphics graphics;
    public int width;
    public int height;
    /**
     * Halves from setSize, e.g. 176x208 gives 88 and 104.
     */
    public int centerX;
    public int centerY;

    /**
     * Cleared and refilled by each splitLines call, and the same Vector is returned, so a caller's
     * earlier reference changes on the next call.
     */
    private Vector lines = new Vector();
    private String text = "";
    private int textHeight = 0;
    private int wrapWidth;
    private byte fontId = 2;

    /**
     * Direction is +1 or -1; both fields persist between calls so the arrow motion spans frames.
     */
    private int blinkDirection = 1;
    private int blinkCounter = 0;

    public final void setSize(int w, int h) {
        width = w;
        height = h;
        centerX = w >> 1;
        centerY = h >> 1;
    }

    public final void setClipRect(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    /**
     * Resets the clip to the whole panel first, so the fill is not limited by an earlier clip.
     */
    public final void clearScreen(int color) {
        setClipRect(0, 0, width, height);
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
    }

    public static int getFontHeight(byte fontId) {
        return FontManager.getInstance().getFont(fontId).getHeight();
    }

    public final int getHalfFontHeight(byte fontId) {
        return getFontHeight(fontId) >> 1;
    }

    public static int getTextWidth(byte fontId, String text) {
        return FontManager.getInstance().getFont(fontId).getStringWidth(text);
    }

    public static void setFontSpacing(byte fontId, int spacing) {
        FontManager.getInstance().getFont(fontId).setSpacing(spacing);
    }

    public static int getFontBaseline(byte fontId) {
        return FontManager.getInstance().getFont(fontId).baseline;
    }

    public static int getWrappedTextHeight(String text, int w, byte fontId) {
        return FontManager.getInstance().getFont(fontId).getWrappedHeight(text, w);
    }

    public final void drawText(String text, int x, int y, byte fontId) {
        // Anchor 20 is Graphics.TOP | LEFT (16 | 4).
        drawTextLine(text, x, y, fontId, 20);
    }

    public final int drawTextLine(String text, int x, int y, byte fontId, int anchor) {
        return FontManager.getInstance().getFont(fontId).drawString(graphics, text, x, y, anchor);
    }

    public final int drawTextWrapped(String text, int x, int y, int w, byte fontId, int anchor) {
        return FontManager.getInstance().getFont(fontId).drawWrappedString(graphics, text, x, y, w, anchor);
    }

    /**
     * Draws the text last stored by splitLines at its stored wrap width; it returns 0 without
     * drawing while the text is still the initial empty string.
     */
    public final int drawStoredText(int x, int y, byte fontId, int anchor) {
        if (text == "") return 0;
        return FontManager.getInstance().getFont(fontId).drawWrappedString(graphics, text, x, y, wrapWidth, anchor);
    }

    public final int getStoredTextHeight() {
        return FontManager.getInstance().getFont(fontId).getWrappedHeight(text, wrapWidth);
    }

    /**
     * Converts the text to the font's byte form, lets the font wrap it to width w, then cuts lines
     * at byte 10 or 13. Adjacent breaks give empty entries, e.g. "ab\n\ncd" yields "ab", "", "cd".
     * A break at the very end adds no trailing empty line.
     */
    public final Vector splitLines(String text, int w, byte fontId) {
        this.text = text;
        wrapWidth = w;
        this.fontId = fontId;
        byte[] chars = FontManager.getInstance().getFont(fontId).toBytes(text);
        FontManager.getInstance().getFont(fontId).wrapBytes(chars, w);
        lines.removeAllElements();
        // the character data starts at offset 4
        int i = 4, start = 4;
        for (; i < chars.length; i++) {
            if (chars[i] == 10 || chars[i] == 13) {
                if (i == start) {
                    lines.addElement("");
                } else {
                    lines.addElement(FontManager.getInstance().getFont(fontId).bytesToString(chars, start, i - start));
                }
                start = i + 1;
            }
        }
        if (i != start) {
            lines.addElement(FontManager.getInstance().getFont(fontId).bytesToString(chars, start, i - start));
        }
        return lines;
    }

    public final void drawImage(Image img, int x, int y, int anchor) {
        graphics.drawImage(img, x, y, anchor);
    }

    /**
     * Shows the clipW by clipH region of img starting at (clipX, clipY) at screen point (drawX,
     * drawY); e.g. region (16,0) drawn at (50,40) clips to (50,40,16,16) and draws the image at
     * (34,40). setClip replaces the clip, so the old clip is saved and restored.
     */
    public final void drawImageClipped(Image img, int drawX, int drawY, int anchor,
                                         int clipX, int clipY, int clipW, int clipH) {
        int oldX = graphics.getClipX();
        int oldY = graphics.getClipY();
        int oldW = graphics.getClipWidth();
        int oldH = graphics.getClipHeight();
        graphics.setClip(drawX, drawY, clipW, clipH);
        graphics.drawImage(img, drawX - clipX, drawY - clipY, anchor);
        graphics.setClip(oldX, oldY, oldW, oldH);
    }

    /**
     * Here the clip is given in screen coordinates and the image is drawn unshifted.
     */
    public final void drawImageClippedAt(Image img, int drawX, int drawY, int anchor,
                                           int clipScreenX, int clipScreenY, int clipW, int clipH) {
        int oldX = graphics.getClipX();
        int oldY = graphics.getClipY();
        int oldW = graphics.getClipWidth();
        int oldH = graphics.getClipHeight();
        graphics.setClip(clipScreenX, clipScreenY, clipW, clipH);
        graphics.drawImage(img, drawX, drawY, anchor);
        graphics.setClip(oldX, oldY, oldW, oldH);
    }

    public final void fillRect(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    public final void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle, int color) {
        graphics.setColor(color);
        graphics.fillArc(x, y, w, h, startAngle, arcAngle);
    }

    /**
     * The shadow frame is one pixel larger on every side and is drawn first, so the fill covers
     * all of it except a 1-pixel rim.
     */
    public final void drawBox(int x, int y, int w, int h, int fillColor, int shadowColor, boolean withShadow) {
        if (withShadow) {
            drawRoundedFrame(x - 1, y - 1, w + 2, h + 2, shadowColor);
        }
        drawRoundedFrame(x, y, w, h, fillColor);
    }

    /**
     * Rows of width w-4, w-2, then h-4 full rows, then w-2 and w-4 again, for a total height of h
     * with cut corners; e.g. w=10, h=8 gives rows 6, 8, four of 10, 8, 6.
     */
    private void drawRoundedFrame(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.fillRect(x + 2, y, w - 4, 1);
        graphics.fillRect(x + 1, y + 1, w - 2, 1);
        graphics.fillRect(x + 0, y + 2, w, h - 4);
        graphics.fillRect(x + 1, y + 2 + (h - 4), w - 2, 1);
        graphics.fillRect(x + 2, y + 2 + 1 + (h - 4), w - 4, 1);
    }

    public final void drawScrollArrows(int x, int y, int width, int color, boolean animate) {
        drawScrollArrowsAnimated(x, y, width, color, animate, true, true);
    }

    public final void drawScrollArrowsAnimated(int x, int y, int width, int color, boolean animate,
                                                  boolean showLeft, boolean showRight) {
        x -= 2;
        int left = x - width / 2;
        // The counter advances on each call, but left and width change only on the call where it
        // hits a multiple of 5. The direction alternates, so a flip to -1 spreads the arrows one
        // pixel apart on each side, and the next flip pulls them one pixel in.
        if (animate) {
            // every fifth frame the arrows move one pixel in or out
            if (++blinkCounter % 5 == 0) {
                blinkDirection = -blinkDirection;
                left += blinkDirection;
                width += (-blinkDirection) * 2;
                blinkCounter = 0;
            }
            y--;
        }
        drawHorizontalArrows(left, y, width, color, showLeft, showRight);
    }

    /**
     * The left arrow's tip is at column x and it widens to 8 pixels tall at x+3..x+4; the right
     * arrow mirrors it with its tip at x+3+width. The 8-pixel height matches getArrowSize.
     */
    private void drawHorizontalArrows(int x, int y, int width, int color,
                                         boolean showLeft, boolean showRight) {
        graphics.setColor(color);
        if (showLeft) {
            graphics.fillRect(x, y + 3, 1, 2);
            graphics.fillRect(x + 1, y + 2, 1, 4);
            graphics.fillRect(x + 2, y + 1, 1, 6);
            graphics.fillRect(x + 3, y + 0, 2, 8);
        }
        if (showRight) {
            graphics.fillRect(x + 3 + width, y + 3, 1, 2);
            graphics.fillRect(x + 3 + width - 1, y + 2, 1, 4);
            graphics.fillRect(x + 3 + width - 2, y + 1, 1, 6);
            graphics.fillRect(x + 3 + width - 4, y + 0, 2, 8);
        }
    }

    public static int getArrowSize() {
        return 8;
    }

    /**
     * Vertical counterpart: the up arrow's apex is at row y and its 2-row base is at y+3; the down
     * arrow's tip is at row y+3+height.
     */
    public final void drawVerticalArrows(int x, int y, int height, int color,
                                            boolean showUp, boolean showDown) {
        graphics.setColor(color);
        if (showUp) {
            graphics.fillRect(x + 3, y, 2, 1);
            graphics.fillRect(x + 2, y + 1, 4, 1);
            graphics.fillRect(x + 1, y + 2, 6, 1);
            graphics.fillRect(x + 0, y + 3, 8, 2);
        }
        if (showDown) {
            graphics.fillRect(x + 3, y + 3 + height, 2, 1);
            graphics.fillRect(x + 2, y + 3 + height - 1, 4, 1);
            graphics.fillRect(x + 1, y + 3 + height - 2, 6, 1);
            graphics.fillRect(x + 0, y + 3 + height - 4, 8, 2);
        }
    }

    /**
     * Four 1-pixel strips with the corners left out, spanning x..x+w and y..y+h inclusive.
     */
    public final void drawRectOutline(int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.fillRect(x + 1, y, w - 1, 1);
        graphics.fillRect(x, y + 1, 1, h - 1);
        graphics.fillRect(x + 1, y + h, w - 1, 1);
        graphics.fillRect(x + w, y + 1, 1, h - 1);
    }

    public final void drawBorderedRect(int x, int y, int width, int height, int fillColor, int borderColor) {
        drawRectOutline(x, y, width, height, borderColor);
        // The fill starts one pixel in and is one pixel smaller, so it covers exactly the inside
        // of the outline.
        fillRect(x + 1, y + 1, width - 1, height - 1, fillColor);
    }

    public final void drawInsetBorderedRect(int x, int y, int width, int height, int borderColor, int fillColor) {
        // The second fill leaves only the top and bottom rows in fillColor, drawn as 1-pixel lines
        // over a borderColor body.
        fillRect(x, y, width, height, fillColor);
        fillRect(x, y + 1, width, height - 2, borderColor);
    }

    public final void showText(String text, byte fontId) {
        int margin = 3;
        // Above 140 pixels wide the expression works out to a margin of 10, so a width of 176
        // wraps at 156.
        if (width > 140) {
            margin = centerX - (centerX - 10);
        }
        int availW = width - margin * 2;
        splitLines(text, availW, fontId);
        textHeight = FontManager.getInstance().getFont(fontId).getWrappedHeight(text, availW);
    }

    public final void showTextWrapped(String text, int w, byte fontId) {
        splitLines(text, w, fontId);
        textHeight = FontManager.getInstance().getFont(fontId).getWrappedHeight(text, w);
    }

    public final int getContentHeight() {
        return computeContentHeight(false);
    }

    /**
     * Adds a header of font 0's height plus 10. With includeWrapped, the body height is recomputed
     * from the stored text instead of using the cached textHeight.
     */
    public final int computeContentHeight(boolean includeWrapped) {
        int fontH = getFontHeight((byte) 0);
        if (!includeWrapped) {
            return fontH + 10 + textHeight;
        }
        return fontH + 10 + FontManager.getInstance().getFont(fontId).getWrappedHeight(text, wrapWidth);
    }

    public final int drawCenteredText(String text, int x, int y) {
        // For a width of 176, maxWidth is 156 and the body's left edge is 88 - 78 = 10.
        return drawTextBlock(text, x, y, width - 20, (byte) 1);
    }

    /**
     * The label is drawn in font 0 at (x+5, y+5). maxWidth only sets the body's left edge, which
     * is centered on centerX; the body still wraps at the width stored by splitLines.
     */
    private int drawTextBlock(String label, int x, int y, int maxWidth, byte textFontId) {
        int headerH = getFontHeight((byte) 0);
        if (label != null) {
            drawTextLine(label, x + 5, y + 5, (byte) 0, 20);
        }
        return drawStoredText(centerX - maxWidth / 2, y + headerH + 5, textFontId, 20);
    }

    public final void drawTextAtCenter(String title, int x, int y, int width, int height) {
        drawDialogFrame(title, x, y, width, height, centerX);
    }

    /**
     * The title sits on a black tab widening downward above y, centered on the centerX parameter,
     * which shadows the field. For a title 40 wide in a 10-pixel font, the top row is 50 and rows
     * i=1..10 are 56 to 74 wide. Anchor 17 is TOP | HCENTER. Two 1-pixel black lines then mark
     * rows y and y+height-1.
     */
    public final void drawDialogFrame(String title, int x, int y, int width, int height, int centerX) {
        // Nothing is drawn unless Config.enabled is set.
        if (Config.enabled) {
            if (title != null) {
                int tw = getTextWidth((byte) 1, title) + 10;
                int h2 = getFontHeight((byte) 1);
                fillRect(centerX - tw / 2, y - h2, tw, 1, 0);
                tw += 4;
                for (int i = 1; i <= h2; i++) {
                    fillRect(centerX - (tw + i * 2) / 2, y - h2 + i, tw + i * 2, 1, 0);
                }
                drawTextLine(title, centerX, y - h2 + 1, (byte) 1, 17);
            }
            fillRect(x, y, width, 1, 0);
            fillRect(x, y + 1 + (height - 2), width, 1, 0);
        }
    }
}
