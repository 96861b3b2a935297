package unnamed;

/**
 * One screen of the game. The canvas calls onEnter when the screen is shown, onTick once per
 * frame tick, onPaint to draw it, and hands it the key presses and releases.
 */
public class Screen {
    public int screenId;
    /**
     * Asset stage (2, 4, 8 or 16) the loading screen must have loaded before this screen shows;
     * 0 needs none.
     */
    public int level;
    /**
     * Flow state that stands in while the asset stage loads: the loading screen.
     */
    public int flowState = 1;

    public void onEnter() {
    }

    public void onTick() {
    }

    public void onPaint() {
    }

    /**
     * False: the base screen handles no key. Subclasses return true for a key they have used.
     */
    public boolean onKeyPressed(int keyCode) {
        return false;
    }

    public boolean onKeyReleased(int keyCode) {
        return false;
    }

    /**
     * The application is paused: the screen steps back to where it can wait.
     */
    public void pause() {
        back();
    }

    public void back() {
    }

    public void resume() {
        // Coming back from a pause starts the screen's timer afresh.
        resetTimer();
    }

    public void resetTimer() {
    }
}
