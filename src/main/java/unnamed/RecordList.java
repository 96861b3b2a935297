package unnamed;

/**
 * A list of records read from a byte array.
 */
public final class RecordList {
    public byte count;
    public RecordEntry[] entries;

    /** Deserializes records starting at {@code offset}. Returns total bytes read. */
    public final int readEntries(byte[] data, int offset) {
        int pos = offset;
        count = data[pos++];
        entries = new RecordEntry[count];
        for (int i = 0; i < count; i++) {
            entries[i] = new RecordEntry();
            pos += this.entries[i].read(data, pos);
        }
        return pos - offset;
    }
}
