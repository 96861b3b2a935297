package unnamed;

import java.util.Vector;

/**
 * History of the screen ids shown, the current one on top, and the id waiting to be shown next.
 */
public final class ScreenFlow {
    /**
     * The id waiting to be shown, or -1 when none is.
     */
    public int state = -1;
    private Vector history = new Vector();

    public final boolean isReady() {
        return state != -1;
    }

    /**
     * Takes the waiting id and puts it on top of the history, unless it is there already.
     */
    public final int currentScreenId() {
        int id = state;
        state = -1;
        // An id already on top is not pushed twice, so showing the current screen again leaves the
        // history as it was.
        if (history.isEmpty() || top() != id) {
            history.addElement(new Integer(id));
        }
        return id;
    }

    /**
     * Leaves the current screen for the one under it; false when there is none.
     */
    public final boolean back() {
        // The bottom entry is never removed, so the first screen always stays to go back to.
        if (history.size() < 2) {
            return false;
        }
        history.removeElementAt(history.size() - 1);
        state = top();
        return true;
    }

    /**
     * Leaves every screen above the last one with this id and shows it again; false when the
     * history does not hold it.
     */
    public final boolean backTo(int id) {
        int i = history.lastIndexOf(new Integer(id));
        if (i < 0) {
            return false;
        }
        // Keeps entries 0 to i. For example, [3, 11, 110, 111] with backTo(110) leaves [3, 11,
        // 110].
        history.setSize(i + 1);
        state = id;
        return true;
    }

    /**
     * Shows next with x waiting under it, so leaving next goes to x.
     */
    public final void transition(int x, int next) {
        // x goes on the history without being shown; currentScreenId later pushes next above it.
        history.addElement(new Integer(x));
        state = next;
    }

    /**
     * The id under the current screen, or -1.
     */
    public final int lastScreenId() {
        return history.size() < 2 ? -1 : ((Integer) history.elementAt(history.size() - 2)).intValue();
    }

    private int top() {
        return ((Integer) history.lastElement()).intValue();
    }
}
