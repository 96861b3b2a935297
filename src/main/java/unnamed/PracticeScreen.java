package unnamed;

/**
 * Screen 102: starts a practice game for the bowler picked from the list: ten balls, each at a
 * full rack, that end on the menu to play again, play on with the aim shown, or leave. It starts
 * the game in place of itself, so leaving returns to the list.
 */
public final class PracticeScreen extends HudPanel {

    public final void onEnter() {
        // A key left pending from the list is consumed so it does not reach the game.
        if (engine.keyPending) {
            engine.consumePendingKey();
        }
        engine.checkFlowReady();
        engine.getCurrentScreen();
        engine.showItemPairFull(engine.getItem((byte) 0), null, 4, false, 10, GameEngine.toShortFlag(true),
                (byte) 0, 0);
        engine.clearEffect((byte) 23);
        engine.transitionTo(5, 4);
    }
}
