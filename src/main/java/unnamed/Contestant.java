package unnamed;

/**
 * A bowler: a saved profile or a computer opponent. The three stats run up to 10; style is the
 * hand (string 134 + style), codeIndex the ball weight (GameEngine.codeNames), rank the class
 * (string 130 + rank) and mode the computer's skill, 0 for a person.
 */
public final class Contestant {
    public String name = "";
    public byte kind;
    public byte avatar;
    public byte firstStat;
    public byte secondStat;
    public byte thirdStat;
    public byte bonusPoints;
    public byte style;
    public byte codeIndex;
    public byte rank;
    public byte mode;
    public byte active;
    public byte presetFlag;
    public int rating;
    public int score;
    public int wins;
    public int losses;
    public int bestA;
    public int bestB;
    public int timer;
    /**
     * The awards won, each at most once, packed at the front; id -1 marks a free entry.
     */
    public RecordEntry[] entries = new RecordEntry[8];

    public Contestant() {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new RecordEntry();
        }
    }

    public final int getRating() {
        return rating;
    }

    /**
     * Keeps the total of the game just played; a new best total also becomes the rating.
     */
    public final void setScore(int total) {
        score = total;
        // The rating only rises, so it always holds the best total so far.
        if (total > rating) {
            rating = total;
        }
    }

    /**
     * Writes the profile at offset and returns the bytes it took.
     */
    public final int write(byte[] data, int offset) {
        int pos = offset;
        pos += RecordEntry.writeText(data, pos, name);
        // These bytes must stay in the order read takes them. bonusPoints, mode and active are not
        // stored, and read leaves them as they were.
        byte[] small = {kind, avatar, firstStat, secondStat, thirdStat, style, codeIndex, rank, presetFlag};
        System.arraycopy(small, 0, data, pos, small.length);
        pos += small.length;
        // Seven big-endian ints, 28 bytes, in the order read assigns them.
        int[] numbers = {rating, score, wins, losses, bestA, bestB, timer};
        for (int i = 0; i < numbers.length; i++) {
            pos += Config.writeInt(data, pos, numbers[i]);
        }
        // A count byte comes before the awards; read hands it and the entries to
        // RecordList.readEntries.
        data[pos++] = (byte) entries.length;
        for (int i = 0; i < entries.length; i++) {
            pos += entries[i].write(data, pos);
        }
        return pos - offset;
    }

    /**
     * Reads a profile written by write.
     */
    public final int read(byte[] data, int offset) {
        int pos = offset;
        name = RecordEntry.readText(data, pos);
        // read takes the name as one length byte followed by that many bytes.
        pos += 1 + (data[pos] & 0xff);
        kind = data[pos++];
        avatar = data[pos++];
        firstStat = data[pos++];
        secondStat = data[pos++];
        thirdStat = data[pos++];
        style = data[pos++];
        codeIndex = data[pos++];
        rank = data[pos++];
        presetFlag = data[pos++];
        int[] numbers = new int[7];
        for (int i = 0; i < numbers.length; i++, pos += 4) {
            numbers[i] = Config.readInt(data, pos);
        }
        rating = numbers[0];
        score = numbers[1];
        wins = numbers[2];
        losses = numbers[3];
        bestA = numbers[4];
        bestB = numbers[5];
        timer = numbers[6];
        RecordList list = new RecordList();
        pos += list.readEntries(data, pos);
        // The awards array is replaced by the list's own entries, not filled in place.
        entries = list.entries;
        return pos - offset;
    }
}
