/*
 * Mutable rectangle holding its position and size as short fields.
 */
package unnamed;

public final class Rect {

    public short x;
    public short y;
    public short width;
    public short height;

    public Rect() {
    }

}
