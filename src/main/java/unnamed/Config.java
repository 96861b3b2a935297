package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;

/**
 * Static settings, layout values and helpers: key codes, the lane geometry, record store and
 * resource reading, text fitting and the phone-key text input. The geometry is taken from the
 * canvas size, so this class must first be used after the canvas is built.
 */
public final class Config {
    public static String resourcePath = "/";

    // Key codes: the left soft key selects, the right soft key goes back.
    public static int fireKeyCode = -6;
    public static int menuKeyCode = -7;
    public static int skipKey = -7;
    public static int confirmKey = -6;
    public static int cancelKey = -7;
    /**
     * Key code 53 is Canvas.KEY_NUM5.
     */
    public static int inputKey = 53;

    // Screen variants; the defaults fit a 176 by 220 screen.
    public static boolean compact;
    public static boolean large;
    public static boolean compactLayout;
    public static boolean tallLayout;
    public static boolean smallScreen;
    public static boolean narrowScreen;
    public static boolean hardMode;
    public static boolean wideMode;
    public static boolean titleCentered;
    public static boolean clipFull;
    public static boolean enabled = true;

    // Set by the image loaders when the optional images are there.
    public static boolean lockLoaded;
    public static boolean showBackdrop;
    public static boolean showLowerHud;
    public static boolean showSideArrows;
    public static boolean iconsEnabled;
    public static boolean scoreImagesLoaded = true;
    public static int faceCount;
    public static int headerHeight;
    public static int scrollBarHeight;

    /**
     * Set when the whole screen must be drawn again; the menu draws its backdrop and clears it.
     */
    public static boolean repaintNeeded = true;

    // Menu layout.
    public static int titleY = 20;
    public static int rowHeight = 20;
    public static int itemHeight = 16;
    public static int lineGap = 14;
    public static int headerGap = 14;
    public static int sideMargin = 10;
    public static int footerMargin = 4;
    public static int bottomMargin = 20;
    public static int topMargin = 20;
    public static int infoTextY = 20;
    public static int footerY;

    // The lane view: its lower edge and the lane image size, set when a game starts.
    public static int laneBottom;
    public static int laneWidth;
    public static int laneHeight;
    public static int meterImageHeight;
    public static int aimRange = 8;
    public static int maxSpin = 7;
    public static int aimerHeight = 60;
    public static int ballHeight = 20;

    // Score board pin diagrams, at the 240-pixel reference width that scale() converts from.
    public static int throwMarkerX = 60;
    public static int throwMarkerY = 12;
    public static int rackX = 100;
    public static int rackY = 150;
    public static int rackSpacing = 9;
    public static int miniRackX = 100;
    public static int miniRackY = 170;
    public static int miniRackSpacing = 7;
    public static int miniRackRowStep = 5;

    // Compact layout of the aim guide and meter.
    public static int guideTop;
    public static int guideLeft;
    public static int guideWidth;
    public static int arrowX;
    public static int arrowY;
    public static int meterX;
    public static int meterY;
    public static int meterWidth;
    public static int meterHeight;

    // The pin deck: the ball enters at bottomY and the deck ends laneLength above it. Its width
    // runs from nearWidth at the far end to farWidth at bottomY. The head pin stands at
    // boardRight - boardLeft.
    public static int bottomY = MainCanvas.instance.screenHeight - 20;
    public static int laneLength = 78;
    public static int nearWidth = 96;
    public static int farWidth = 124;
    public static int boardRight = MainCanvas.instance.screenHeight;
    public static int boardLeft = 50;
    // A hook of travel track units bends the ball by nearWidth * travel / trackLength pixels;
    // it builds up over baseSpeed * nearWidth / speedRange / 8 steps.
    public static int trackLength = 100;
    public static int baseSpeed = 10;
    public static int speedRange = 10;

    // Text input state.
    private static StringBuffer inputText = new StringBuffer();
    private static int inputMode;
    private static int inputMin;
    private static int inputMax = 8;
    private static int pendingKey = -1;
    private static int pendingIndex;
    private static long pendingTime;
    private static final String[] KEY_LETTERS = {" 0", ".,-'1", "abc2", "def3", "ghi4", "jkl5", "mno6",
            "pqrs7", "tuv8", "wxyz9"};

    private Config() {
    }

    /**
     * Converts a value laid out for a 240-pixel-wide screen to this screen's width.
     */
    public static int scale(int value) {
        // Integer division truncates. For example, 60 on a 176-pixel-wide screen gives 60 * 176 /
        // 240 = 44.
        return value * MainCanvas.instance.screenWidth / 240;
    }

    /**
     * The sideways step that keeps a point at (x, y) on its straight line to (targetX, targetY)
     * when it moves to nextY.
     */
    public static int approach(int x, int y, int targetX, int targetY, int nextY) {
        // y must differ from targetY. For example, from (100, 200) toward (120, 100), moving to
        // nextY 190 gives 20 * 10 / 100 = 2.
        return (targetX - x) * (y - nextY) / (y - targetY);
    }

    /**
     * The pin deck is drawn at the scale of its track, so a track offset is a screen offset.
     */
    public static int offsetFromCenter(int dx) {
        return dx;
    }

    public static int scaleY(int dy) {
        return dy;
    }

    public static boolean hasFlag(short flags, int bit) {
        // Bit 0 is the lowest bit of flags.
        return (flags >> bit & 1) == 1;
    }

    public static short readShort(byte high, byte low) {
        // The masks stop a negative byte from sign-extending. For example, 0x01 and 0xFF give 511.
        return (short) ((high & 0xff) << 8 | (low & 0xff));
    }

    public static int readInt(byte[] data, int offset) {
        // Big-endian, the counterpart of writeInt.
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | (data[offset + 3] & 0xff);
    }

    /**
     * Writes value big-endian and returns the 4 bytes it took.
     */
    public static int writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
        return 4;
    }

    /**
     * The whole resource, or null when it is missing.
     */
    public static byte[] readBytes(String path) {
        InputStream in = Config.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            byte[] data = new byte[1024];
            int length = 0;
            int n;
            // A read of -1 at the end of the stream, or of 0, ends the loop.
            while ((n = in.read(data, length, data.length - length)) > 0) {
                length += n;
                // The buffer doubles as soon as it is full, so the next read never gets zero room.
                // A read with no room returns 0, which would end the loop early.
                if (length == data.length) {
                    byte[] bigger = new byte[data.length * 2];
                    System.arraycopy(data, 0, bigger, 0, length);
                    data = bigger;
                }
            }
            in.close();
            byte[] result = new byte[length];
            System.arraycopy(data, 0, result, 0, length);
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The first length bytes of the record store of that name, or null when there is none.
     */
    public static byte[] loadRecord(String name, int length) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // A store with no records reads as missing.
                if (store.getNumRecords() == 0) {
                    return null;
                }
                // Only the first record is used; it is the one saveRecord writes.
                byte[] record = store.getRecord(1);
                byte[] data = new byte[length];
                // A shorter record is padded with zeros up to length, and a longer one is cut to
                // length.
                System.arraycopy(record, 0, data, 0, record.length < length ? record.length : length);
                return data;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the first length bytes of data as the record store's only record.
     */
    public static void saveRecord(String name, byte[] data, int length) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // The first save adds the record. Later saves overwrite record 1 in place.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, length);
                } else {
                    store.setRecord(1, data, 0, length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // A failed save is only printed, so the caller does not learn of it.
            System.out.println("saveRecord(" + name + ") error: " + e);
        }
    }

    public static byte[] toUtf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Falls back to the platform's default encoding.
            return text.getBytes();
        }
    }

    public static String fromUtf8(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data, offset, length);
        }
    }

    /**
     * Shortens text with ".." until it fits the width in the given font.
     */
    public static String fitText(TextPanel painter, byte font, String text, int width) {
        if (TextPanel.getTextWidth(font, text) <= width) {
            return text;
        }
        int length = text.length();
        // Letters are dropped one at a time until the text with ".." fits. If nothing fits, the
        // result is just "..".
        while (length > 0 && TextPanel.getTextWidth(font, text.substring(0, length) + "..") > width) {
            length--;
        }
        return text.substring(0, length) + "..";
    }

    /**
     * Year, month and day of the time, as in 26.12.31.
     */
    public static String timestamp(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        // Calendar.MONTH counts from 0, hence the + 1. The year keeps only its last two digits.
        return twoDigits(calendar.get(Calendar.YEAR) % 100) + "." + twoDigits(calendar.get(Calendar.MONTH) + 1) + "."
                + twoDigits(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static String twoDigits(int value) {
        return (value < 10 ? "0" : "") + value;
    }

    /**
     * The computer opponent that stands in when a side has no bowler: a name from the pool,
     * a face and middling stats.
     */
    public static Contestant pickDefaultItem() {
        Contestant contestant = new Contestant();
        // kind is 0 or 1 and picks the name pool: 55 names from string 220 for kind 0, 35 names
        // from string 275 for kind 1.
        contestant.kind = (byte) (GameEngine.nextRandom() % 2);
        contestant.name = Strings.get(220 + (contestant.kind == 1 ? 55 + GameEngine.nextRandom() % 35
                : GameEngine.nextRandom() % 55));
        // There are 9 faces for each kind, so kind 1 uses avatars 9 to 17.
        contestant.avatar = (byte) (contestant.kind * 9 + GameEngine.nextRandom() % 9);
        contestant.firstStat = 8;
        contestant.secondStat = 7;
        contestant.thirdStat = 7;
        contestant.codeIndex = 3;
        return contestant;
    }

    /**
     * Empties the text and sets the input mode; mode 1 types letters.
     */
    public static void setInputMode(int mode) {
        inputMode = mode;
        inputText.setLength(0);
        // With no pending key, the next digit starts a new letter.
        pendingKey = -1;
    }

    public static void setInputRange(int min, int max) {
        inputMin = min;
        inputMax = max;
    }

    /**
     * Called every frame while typing: a letter being cycled on a key is kept once the key has
     * rested for a second.
     */
    public static void startInput(int unused) {
        // After a second of rest, pressing the same key again adds a new letter instead of cycling
        // the last one.
        if (pendingKey != -1 && System.currentTimeMillis() - pendingTime > 1000) {
            pendingKey = -1;
        }
    }

    /**
     * Types with the phone keys: a digit key cycles through its letters while it is pressed
     * again within a second, another key keeps the letter. Left deletes the last letter, right
     * keeps the one being cycled. Returns the text typed so far, or null when it is empty.
     */
    public static String processKey(int key, int unused) {
        long now = System.currentTimeMillis();
        if (key >= 48 && key <= 57) {
            String letters = KEY_LETTERS[key - 48];
            if (inputMode != 1) {
                // Outside letter mode, only the key's digit, its last character, is typed.
                letters = letters.substring(letters.length() - 1);
            }
            if (key == pendingKey && now - pendingTime <= 1000) {
                // Cycling wraps round and replaces the last letter. For example, "abc2" goes a, b,
                // c, 2, a.
                pendingIndex = (pendingIndex + 1) % letters.length();
                inputText.setCharAt(inputText.length() - 1, letters.charAt(pendingIndex));
            } else if (inputText.length() < inputMax) {
                pendingIndex = 0;
                inputText.append(letters.charAt(0));
            } else {
                // At the length limit nothing is typed. The key is set to -1 so the next press of
                // the same key cannot cycle the letter already there.
                key = -1;
            }
            pendingKey = key;
            pendingTime = now;
        } else if (key == javax.microedition.lcdui.Canvas.LEFT) {
            // Deleting never takes the text below inputMin letters.
            if (inputText.length() > inputMin) {
                inputText.setLength(inputText.length() - 1);
            }
            pendingKey = -1;
        } else if (key == javax.microedition.lcdui.Canvas.RIGHT) {
            // Right only ends the cycling; the letter stays.
            pendingKey = -1;
        }
        return inputText.length() == 0 ? null : inputText.toString();
    }
}
