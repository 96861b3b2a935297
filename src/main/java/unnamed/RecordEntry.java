package unnamed;

/**
 * One award a bowler won: its kind (string 137 + id) and the day it was won.
 */
public final class RecordEntry {
    public byte id = -1;
    public String time = "";

    /**
     * Reads the entry at offset and returns the bytes it took.
     */
    public final int read(byte[] data, int offset) {
        id = data[offset];
        time = readText(data, offset + 1);
        // The bytes taken are the id, the length byte and the text. Example: a 10-byte time takes
        // 12.
        return 2 + (data[offset + 1] & 0xff);
    }

    public final int write(byte[] data, int offset) {
        data[offset] = id;
        // Returns the same count read gives back, so entries can be written one after another.
        return 1 + writeText(data, offset + 1, time);
    }

    /**
     * A text of at most 255 UTF-8 bytes, after a byte that holds their count.
     */
    static int writeText(byte[] data, int offset, String text) {
        byte[] chars = Config.toUtf8(text);
        // Longer texts are cut to 255 bytes so the length fits one unsigned byte.
        int length = chars.length < 255 ? chars.length : 255;
        data[offset] = (byte) length;
        System.arraycopy(chars, 0, data, offset + 1, length);
        return 1 + length;
    }

    static String readText(byte[] data, int offset) {
        return Config.fromUtf8(data, offset + 1, data[offset] & 0xff);
    }
}
