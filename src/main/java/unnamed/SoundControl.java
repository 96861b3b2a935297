package unnamed;

/**
 * Sound as the screens use it: on or off, the effects, the title music and the time it started,
 * so the menus can start it again once it has run out, and the options record.
 */
public final class SoundControl {
    public SoundPlayer player;
    /**
     * When the title music started; -1 keeps it from being started again.
     */
    public long lastActivity = -1L;

    public final void setEnabled(boolean enabled) {
        player.setEnabled(enabled);
    }

    public final void play(int id) {
        player.play(id);
    }

    /**
     * Gets every sound ready (unless they load when played) and stops the one playing.
     */
    public final void load() {
        player.preloadAll();
    }

    public final void save() {
        // The on/off choice is stored with the rest of the options record.
        GameEngine.getInstance().saveOptions();
    }

    public final void startIdleTimer(int id, boolean timed) {
        player.play(id, timed);
        lastActivity = System.currentTimeMillis();
    }

    public final void stopIdleTimer() {
        // Stops every sound, but lastActivity keeps its start time.
        player.stopAll();
    }
}
