package unnamed;

/**
 * Screen 102: starts a practice game of ten frames for the bowler picked from the list, in place
 * of itself, so leaving the result screen returns to the list.
 */
public final class PracticeScreen extends HudPanel {

    public final void onEnter() {
        if (engine.keyPending) {
            engine.consumePendingKey();
        }
        engine.checkFlowReady();
        engine.getCurrentScreen();
        engine.showItemPairFull(engine.getItem((byte) 0), null, 2, false, 10, GameEngine.toShortFlag(true),
                (byte) 0, 0);
        engine.clearEffect((byte) 23);
        engine.transitionTo(5, 4);
    }
}
