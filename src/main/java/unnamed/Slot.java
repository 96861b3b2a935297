package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One of the three save slots, kept in the record store "slot" + id. selected says a bowler is
 * stored in it; checked and marked are the first and second pick of a two-player game.
 */
public final class Slot {
    private static final int SIZE = 512;
    public int id;
    public Contestant contestant;
    public boolean selected;
    public boolean checked;
    public boolean marked;

    public Slot(int id) {
        this.id = id;
        refresh();
    }

    /**
     * Reads the slot's bowler back from the record store.
     */
    public final void refresh() {
        // Byte 0 is 1 when a bowler is stored, and the bowler's data starts at offset 1.
        byte[] data = Config.loadRecord("slot" + id, SIZE);
        contestant = null;
        if (data != null && data[0] == 1) {
            contestant = new Contestant();
            contestant.read(data, 1);
        }
        // checked and marked are left as they were.
        selected = contestant != null;
    }

    /**
     * Saves the slot's bowler, or its being empty.
     */
    public final void update() {
        byte[] data = new byte[SIZE];
        // An empty slot still writes its flag byte, 0, so a later refresh finds no bowler.
        int length = 1;
        if (contestant != null) {
            data[0] = 1;
            // The length is the flag byte plus what the bowler wrote, and it has to fit in SIZE,
            // 512 bytes.
            length += contestant.write(data, 1);
        }
        Config.saveRecord("slot" + id, data, length);
    }

    public final void addRecord(Contestant record) {
        contestant = record;
        selected = true;
        update();
    }

    /**
     * Deletes the bowler from the slot.
     */
    public final void confirm() {
        contestant = null;
        selected = false;
        checked = false;
        marked = false;
        update();
    }

    public final void reset() {
        checked = false;
        marked = false;
    }

    /**
     * Draws the slot as a face (an empty frame when no bowler is stored) with the name below,
     * highlighted under the cursor, and returns its right edge.
     */
    public final int draw(TextPanel painter, int x, int y, boolean cursor, boolean focused) {
        Image[] faces = GameEngine.getInstance().assets.faces;
        int width = faces[0].getWidth();
        int height = faces[0].getHeight();
        // The cursor colour wins over the pick colour, and a picked slot wins over white.
        int border = (cursor && focused) ? 0xFFFA76 : (checked || marked) ? 0x2494BB : 0xFFFFFF;
        painter.drawBorderedRect(x - 2, y - 2, width + 3, height + 3, 0, border);
        if (cursor && focused) {
            // A second, larger outline marks the cursor only when the slot list has focus.
            painter.drawRectOutline(x - 3, y - 3, width + 5, height + 5, border);
        }
        String label = Strings.get(96);
        if (contestant != null) {
            painter.drawImage(faces[contestant.avatar], x, y, 20);
            label = Config.fitText(painter, (byte) 2, contestant.name, width + 14);
        }
        painter.drawTextLine(label, x + (width >> 1), y + height + 3, (byte) 2, 17);
        if (checked || marked) {
            // Shows 1 for the first pick and 2 for the second; checked wins when both are set.
            painter.drawTextLine(checked ? "1" : "2", x + width, y, (byte) 1, 24);
        }
        // This is the face's right edge, not the label's; the label may reach past it.
        return x + width;
    }
}
