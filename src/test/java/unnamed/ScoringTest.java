/*
 * Feeds a fresh Player its throws and checks frame state, running scores and totals against
 * hand-worked ten-pin games. Each test starts from the new player made in newGame. The bowl helper
 * turns each pin count into a mask of the pins left standing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Ten-pin scoring as BowlingScreen records a throw: the path length, the pins knocked down, then
 * the pins left standing.
 */
public class ScoringTest {
    private Player player;

    @Before
    public void newGame() {
        player = new Player();
        player.initialize(new Contestant(), 10, GameEngine.toShortFlag(true));
    }

    /**
     * For each count, clears the lowest set bit of startRoll that many times. With startRoll 1023
     * and 3 knocked, the mask becomes 1016, with seven bits set. startRoll is read again on every
     * throw, so a second ball knocks from what the first left.
     */
    private void bowl(int... knocked) {
        for (int i = 0; i < knocked.length; i++) {
            int standing = Integer.bitCount(player.startRoll);
            // The pins that fall are the lowest standing ones; which they are does not score.
            int mask = player.startRoll;
            for (int k = 0; k < knocked[i]; k++) {
                mask &= mask - 1;
            }
            player.setLocked((byte) (PieceList.STEPS + 1));
            player.setBonus(knocked[i]);
            player.setPinMask((short) mask);
            assertEquals(standing - knocked[i], Integer.bitCount(mask));
        }
    }

    @Test
    public void aGutterGameScoresNothing() {
        // The first throw is set up by hand with nothing knocked, so the mask passed is the full
        // rack. The 19 zeros that follow make up the other throws of ten open frames.
        player.setLocked((byte) 3);
        player.setBonus(0);
        player.setPinMask(player.startRoll);
        assertTrue(player.isPinSet(0, 0));
        assertEquals(0, player.lastResult());
        bowl(new int[19]);
        assertTrue(player.done);
        assertEquals(0, player.getTotal());
    }

    @Test
    public void allSparesWithFivesScore150() {
        // Nine frames of 5 and 5 take 18 balls, the tenth frame's spare takes 2 and its bonus ball
        // 1, making 21. Each frame scores 5 + 5 + 5 = 15, and 10 × 15 = 150.
        for (int i = 0; i < 21; i++) {
            bowl(5);
        }
        assertTrue(player.done);
        assertEquals(150, player.getTotal());
        assertEquals(15, player.getBonusValue(0));
    }

    @Test
    public void twelveStrikesScore300() {
        // Nine strikes, the tenth-frame strike and its two bonus balls make 12 throws, each frame
        // scoring 30.
        for (int i = 0; i < 12; i++) {
            bowl(10);
            if (i == 1) {
                assertEquals("a strike after a strike", 4, player.lastResult());
            }
        }
        assertTrue(player.done);
        assertEquals(300, player.getTotal());
    }

    @Test
    public void theTenthFrameGivesBonusBallsOnlyAfterAStrikeOrSpare() {
        for (int i = 0; i < 9; i++) {
            bowl(0, 0);
        }
        bowl(7, 3);
        assertFalse("a spare earns a third ball", player.done);
        assertEquals(2, player.currentThrow);
        // 1023 has all ten bits set, so the pins knocked by the 7 and the 3 are back up for the
        // bonus ball.
        assertEquals("the rack is set up again", 1023, player.startRoll);
        bowl(10);
        assertTrue(player.done);
        // Only the tenth frame scores: 7 + 3 + 10 = 20.
        assertEquals(20, player.getTotal());

        // Called directly because @Before runs once per test, and the second game needs a clean
        // player.
        newGame();
        for (int i = 0; i < 9; i++) {
            bowl(0, 0);
        }
        bowl(6, 2);
        assertTrue("an open tenth frame ends the game", player.done);
        assertEquals(8, player.getTotal());
    }

    @Test
    public void aStrikeWaitsForItsBonusBallsBeforeItCounts() {
        bowl(10);
        assertEquals(3, player.lastResult());
        // -1 while the strike still waits for its two following balls.
        assertEquals(-1, player.getBonusValue(0));
        assertTrue("a strike ends the frame", player.frameComplete());
        bowl(3);
        assertTrue(player.hasExtraThrow());
        bowl(4);
        // Frame 0 is 10 + 3 + 4 = 17, and frame 1 adds 3 + 4 for a running 24.
        assertEquals(17, player.getBonusValue(0));
        assertEquals(24, player.getBonusValue(1));
        assertEquals(24, player.getTotal());
    }
}
