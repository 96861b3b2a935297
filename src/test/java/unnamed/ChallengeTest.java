package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import org.junit.Test;

/**
 * Challenge 200, which five mission stars unlock: a frame that is not a strike is thrown again.
 */
public class ChallengeTest {

    @Test
    public void aFrameLeftStandingIsThrownAgainFromItsFirstBallAtTheFullRack() throws Exception {
        startAtMainMenu();
        HudPanel.visible = false;
        GameEngine engine = GameEngine.getInstance();
        key(DOWN, FIRE);
        waitForScreen(11, 5000);
        key(FIRE);
        waitForScreen(110, 5000);
        key(FIRE);
        waitForScreen(111, 5000);
        key(FIRE, FIRE, FIRE);
        waitForScreen(110, 5000);
        // Five stars are stored directly, so challenge 200 is listed on the next menu.
        engine.loadMission();
        engine.missionStars = 5;
        engine.saveMission();
        key(FIRE);
        waitForScreen(100, 5000);
        key(DOWN, FIRE);
        waitForScreen(4, 20000);
        // The challenge's game runs in mode 7.
        assertEquals(7, intField(BowlingScreen.instance, "mode"));
        // Only the ten pin stands for the first ball, and the ball the keys throw misses it.
        playUntilGameState(1);
        ((GameBoard) field(BowlingScreen.instance, "roller")).shape = (short) (1 << 9);
        // An array, so the anonymous condition can set it. The wait is for state 2, the roll, to
        // start and then end.
        final boolean[] rolled = {false};
        playUntil(new Condition() {
            public boolean holds() throws Exception {
                rolled[0] |= gameState() == 2;
                return rolled[0] && gameState() != 2;
            }
        });
        Player player = BowlingScreen.players[0];
        assertEquals(0, player.frame);
        assertEquals(0, player.currentThrow);
        assertEquals("the cleared ball counts as not thrown", -1, player.getPinResult(0, 0));
        // 1023 sets all ten pin bits, so the rack is full again.
        assertEquals(1023, player.startRoll);
    }
}
