package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A system font in one colour, outlined in black, that draws text at any anchor (centred
 * vertically too) and wraps it to a width, with baseline extra pixels between wrapped lines.
 */
public final class GameFont {
    private Font font;
    private int color;
    /**
     * Extra pixels between the lines of wrapped text.
     */
    public int baseline = 1;

    public GameFont(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public final int getHeight() {
        return font.getHeight();
    }

    public final int getStringWidth(String text) {
        return font.stringWidth(text);
    }

    public final void setSpacing(int spacing) {
        baseline = spacing;
    }

    /**
     * Draws one line and returns its width.
     */
    public final int drawString(Graphics g, String text, int x, int y, int anchor) {
        int width = font.stringWidth(text);
        // For example, a 40-pixel line centred at x starts at x - 20.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        // The anchor is resolved here and the text drawn at TOP | LEFT, because
        // Graphics.drawString does not accept VCENTER for text.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= font.getHeight();
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= font.getBaselinePosition();
        }
        g.setFont(font);
        // A dark outline keeps light text readable on light backgrounds too.
        g.setColor(0);
        g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        return width;
    }

    /**
     * Draws the text wrapped to width, each line placed by the anchor's horizontal part and the
     * block by its vertical part, and returns the block's height.
     */
    public final int drawWrappedString(Graphics g, String text, int x, int y, int width, int anchor) {
        Vector lines = wrap(text, width);
        // Every line, the last included, counts baseline extra pixels.
        int height = lines.size() * (font.getHeight() + baseline);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        // The vertical part is already applied to the block, so each line is placed from its top.
        int lineAnchor = (anchor & (Graphics.HCENTER | Graphics.RIGHT | Graphics.LEFT)) | Graphics.TOP;
        for (int i = 0; i < lines.size(); i++) {
            drawString(g, (String) lines.elementAt(i), x, y + i * (font.getHeight() + baseline), lineAnchor);
        }
        return height;
    }

    public final int getWrappedHeight(String text, int width) {
        return wrap(text, width).size() * (font.getHeight() + baseline);
    }

    /**
     * The text's UTF-8 bytes after a 4-byte header that holds their count.
     */
    public final byte[] toBytes(String text) {
        byte[] chars = Config.toUtf8(text);
        byte[] data = new byte[chars.length + 4];
        Config.writeInt(data, 0, chars.length);
        System.arraycopy(chars, 0, data, 4, chars.length);
        return data;
    }

    /**
     * Turns into line feeds the spaces where the text in data (from toBytes) must break to fit
     * the width. A word wider than the width keeps its own line.
     */
    public final void wrapBytes(byte[] data, int width) {
        // The text starts after the 4-byte count header.
        int lineStart = 4;
        int lastSpace = -1;
        // Reaching the end counts as a break, so the last line is measured too.
        for (int i = 4; i <= data.length; i++) {
            // Comparing raw bytes is sound for UTF-8: the bytes of a multi-byte character are all
            // 0x80 or above, so they never match a space or line break.
            if (i == data.length || data[i] == ' ' || data[i] == 10 || data[i] == 13) {
                // When the line up to here is too wide, the last space before it becomes a line
                // feed. Scanning then starts again after that space, so the rest is measured
                // afresh.
                if (font.stringWidth(bytesToString(data, lineStart, i - lineStart)) > width && lastSpace != -1) {
                    data[lastSpace] = 10;
                    lineStart = lastSpace + 1;
                    lastSpace = -1;
                    i = lineStart - 1;
                    continue;
                }
                // A line break in the text starts a new line; a space is only remembered as a
                // place to break.
                if (i < data.length && data[i] != ' ') {
                    lineStart = i + 1;
                    lastSpace = -1;
                } else {
                    lastSpace = i;
                }
            }
        }
    }

    public final String bytesToString(byte[] data, int start, int length) {
        return Config.fromUtf8(data, start, length);
    }

    private Vector wrap(String text, int width) {
        byte[] data = toBytes(text);
        wrapBytes(data, width);
        Vector lines = new Vector();
        int start = 4;
        for (int i = 4; i <= data.length; i++) {
            // Lines are split only at line feeds, so a 13 stays inside its line.
            if (i == data.length || data[i] == 10) {
                lines.addElement(bytesToString(data, start, i - start));
                start = i + 1;
            }
        }
        return lines;
    }
}
