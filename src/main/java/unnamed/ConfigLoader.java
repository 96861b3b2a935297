/*
 * Reads a line-based text resource into a table keyed by the integer before each line's first
 * comma, then derives the static settings below from chosen rows and drops the table.
 * loadFromResource must run first: it fills records, calls loadSettings, then nulls records.
 * loadSettings reads fields through hasValue and intValue, which go through lookupField (which
 * caches the last row used) and splitField (which picks one comma-separated field). A missing row
 * or field reads as false or -999, so absent settings fall back to those values.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

public final class ConfigLoader {

    /**
     * Key of the row whose text is in cachedRecord, or -1 when none; repeated lookups on the same
     * row skip the table.
     */
    public static int cachedRow = -1;
    public static String cachedRecord;

    /**
     * Maps Integer row keys to whole line text; it is non-null only while loadFromResource runs,
     * so later lookups all report missing.
     */
    public static Hashtable records;

    public static boolean hasLabel;
    public static int labelValue;

    public static boolean sizeOverride;
    public static int overrideWidth;
    public static int overrideHeight;

    public static boolean flagC41;
    public static int[][] pairTable = new int[19][2];

    public static boolean useVolumeControl;
    public static int volumeLevel;
    public static boolean loadOnDemand;

    public static boolean realizeOnLoad;
    public static boolean prefetchOnPlay;
    public static boolean deallocateOnStop;

    public static boolean flagI131;
    public static boolean flagJ131;
    public static boolean flagK131;

    public static boolean skipWavSounds;

    /**
     * Field 0 is the row key itself, so hasValue(n, 0) is true whenever row n exists; other fields
     * must exist and be non-empty after trimming.
     */
    private static boolean hasValue(int column, int recordIndex) {
        if (records == null) {
            return false;
        }
        String val = lookupField(column, recordIndex);
        if (val != null) {
            if (val.equals("")) {
                return false;
            }
            return true;
        }
        return false;
    }

    // -999 marks a missing value
    private static int intValue(int column, int recordIndex) {
        if (records == null) {
            return -999;
        }
        // Non-numeric text makes Integer.valueOf throw, which aborts the whole load in
        // loadFromResource.
        String val = lookupField(column, recordIndex);
        if (val != null) {
            if (val.equals("")) {
                return -999;
            }
            return Integer.valueOf(val).intValue();
        }
        return -999;
    }

    private static String lookupField(int column, int recordIndex) {
        if (records == null) {
            return null;
        }
        // On a miss the cache resets to -1, so the next call queries the table again.
        if (cachedRow != column) {
            cachedRecord = (String) records.get(new Integer(column));
            if (cachedRecord == null) {
                cachedRow = -1;
                return null;
            }
            cachedRow = column;
        }
        return splitField(cachedRecord, recordIndex, ',');
    }

    /**
     * Skips fieldIndex delimiters and returns the trimmed text up to the next one; e.g. "21, 240,
     * 320" with index 2 stops after the comma at 7, finds no further comma and returns "320",
     * while index 0 returns "21". It returns null when the record has too few delimiters.
     */
    private static String splitField(String record, int fieldIndex, char delimiter) {
        int start = -1;
        for (int i = 0; i < fieldIndex; i++) {
            start = record.indexOf(delimiter, start + 1);
            if (start == -1) {
                return null;
            }
        }
        int end = record.indexOf(delimiter, start + 1);
        if (end == -1) {
            return record.substring(start + 1).trim();
        }
        return record.substring(start + 1, end).trim();
    }

    private static void loadSettings() {
        hasValue(1, 0);
        hasValue(3, 0);

        hasLabel = hasValue(11, 0);
        labelValue = intValue(11, 1);

        sizeOverride = hasValue(21, 0);
        overrideWidth = intValue(21, 1);
        overrideHeight = intValue(21, 2);

        flagC41 = hasValue(41, 0);
        // Fields 1 to 19 of row 41 each hold "a:b" parsed into one pairTable row; "3:7" gives {3,
        // 7}, while "3" has no second half, so parseInt(null) throws and that slot becomes -999.
        if (flagC41) {
            for (int row = 0; row < 19; row++) {
                String record = lookupField(41, row + 1);
                String firstHalf = splitField(record, 0, ':');
                try {
                    pairTable[row][0] = Integer.parseInt(firstHalf);
                } catch (NumberFormatException e) {
                    pairTable[row][0] = -999;
                }
                String secondHalf = splitField(record, 1, ':');
                try {
                    pairTable[row][1] = Integer.parseInt(secondHalf);
                } catch (NumberFormatException e) {
                    pairTable[row][1] = -999;
                }
            }
        }

        hasValue(61, 0);
        hasValue(68, 0);

        useVolumeControl = hasValue(74, 0);
        volumeLevel = intValue(74, 1);

        loadOnDemand = hasValue(80, 0);

        realizeOnLoad = hasValue(77, 0);
        prefetchOnPlay = hasValue(78, 0);
        deallocateOnStop = hasValue(79, 0);

        hasValue(102, 0);

        flagI131 = hasValue(131, 0);
        // Field 1 of row 131 picks a mode: 1 sets flagJ131, 2 sets flagK131, and a missing value
        // (-999) leaves both false.
        flagJ131 = intValue(131, 1) == 1;
        flagK131 = intValue(131, 1) == 2;

        hasValue(231, 0);
        hasValue(236, 0);

        skipWavSounds = hasValue(313, 0);
    }

    /**
     * Bytes are read one at a time and cast to char, so the text is treated as single-byte. Only
     * lines ended by '\n' are stored. It returns false when the resource is absent or anything
     * throws, including a non-numeric key.
     */
    public static boolean loadFromResource() {
        InputStream input;
        String resourcePath = "/boxal.inf";
        try {
            if ((input = resourcePath.getClass().getResourceAsStream(resourcePath)) == null) {
                System.out.println("no stream");
                return false;
            }
            try {
                StringBuffer buffer = new StringBuffer();
                records = new Hashtable();
                int b;
                while ((b = input.read()) != -1) {
                    char ch = (char) b;
                    if (ch == '\n') {
                        // each line is keyed by the number before its first comma
                        String line = buffer.toString();
                        int commaIdx = line.indexOf(',');
                        if (commaIdx == -1) {
                            // With no comma the whole line is the key, less a trailing CR on
                            // CRLF files.
                            commaIdx = line.endsWith("\r") ? line.length() - 1 : line.length();
                        }
                        // A duplicate key replaces the earlier line, so the last one wins.
                        records.put(new Integer(Integer.parseInt(line.substring(0, commaIdx))), line);
                        buffer.delete(0, buffer.length());
                    } else {
                        buffer.append(ch);
                    }
                }
                input.close();
                // Settings are parsed while records is still set; nulling it afterwards releases
                // the table.
                loadSettings();
                records = null;
                return true;
            } catch (Throwable e) {
                System.out.println(e.toString());
                input.close();
                return false;
            }
        } catch (Throwable e) {
            System.out.println(e.toString());
            return false;
        }
    }
}
