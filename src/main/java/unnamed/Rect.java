package unnamed;

/**
 * Edges are stored as shorts, so coordinates must lie within -32768 to 32767.
 */
public final class Rect {

    public short left;
    public short top;
    public short right;
    public short bottom;

    public Rect() {
    }

}
