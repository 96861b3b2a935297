package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The game's three fonts. A font resource is a line of text with the MIDP face, style and size
 * numbers of the system font to draw with, such as "0 1 0" for the bold medium system font.
 */
public final class FontManager {
    private static FontManager instance;
    private GameFont[] fonts = new GameFont[3];

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public final void loadFont(int id, String path, int color) {
        // These defaults stand when the resource is missing.
        int[] spec = {Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM};
        byte[] data = Config.readBytes(path);
        if (data != null) {
            // The added space ends the last number too, so indexOf always finds its end.
            String text = new String(data).trim() + " ";
            // Numbers beyond three are ignored. A shorter list keeps the defaults for the rest.
            for (int i = 0, start = 0; i < spec.length && start < text.length(); i++) {
                int end = text.indexOf(' ', start);
                spec[i] = Integer.parseInt(text.substring(start, end));
                start = end + 1;
            }
        }
        fonts[id] = new GameFont(Font.getFont(spec[0], spec[1], spec[2]), color);
    }

    public final GameFont getFont(int id) {
        return fonts[id];
    }
}
