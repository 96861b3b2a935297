/*
 * Plays the full game's career and two-player modes by key presses, skipping the bowling itself by
 * writing final totals and marking players done, then checks the result screen's phase and what
 * was saved. Each step picks up on the screen the one before leaves, and HudPanel stays hidden
 * from the first step until the last shows it again. Saved state is checked through fresh Slot and
 * Tournament objects, which read it back from storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The full game's ways of playing: the rank test and a tournament match against the computer in
 * the career, and a two-player game. The steps run in name order on one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayModesTest {

    /**
     * Ends the game at once with these totals and presses on to the result screen.
     */
    private static ActionMenu finish(int... totals) throws Exception {
        // Only as many players as totals given are ended; each gets its total and is marked done.
        for (int i = 0; i < totals.length; i++) {
            BowlingScreen.players[i].setScore(totals[i]);
            BowlingScreen.players[i].done = true;
        }
        // While the game screen 4 is up, fire pushes past anything waiting; the loop ends once
        // result screen 5 shows and isScreenReady is false, the same test waitForScreen uses for a
        // screen whose first frame has run.
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                if (screenId() == 4) {
                    key(FIRE);
                }
                return screenId() == 5 && !GameEngine.getInstance().isScreenReady();
            }
        }, 60000);
        Thread.sleep(300);
        return (ActionMenu) MainCanvas.instance.currentScreen;
    }

    private static void makeBowler() throws Exception {
        waitForScreen(111, 5000);
        key(FIRE, FIRE, FIRE);
        waitForScreen(110, 5000);
    }

    @Test
    public void a_passingTheRankTestRaisesTheBowlersClass() throws Exception {
        startAtMainMenu();
        HudPanel.visible = false;
        // Entry 0 leads to the list 110, where a bowler is made; fire then opens the career menu
        // 105, and two fires start the rank test, mode 3.
        key(FIRE);
        waitForScreen(110, 5000);
        key(FIRE);
        makeBowler();
        key(FIRE);
        waitForScreen(105, 5000);
        key(FIRE, FIRE);
        waitForScreen(4, 20000);
        assertEquals(3, intField(BowlingScreen.instance, "mode"));
        // A total of 130 passes: phase 2, rank 1, and a fresh Slot(0) reads the new rank back from
        // storage.
        ActionMenu result = finish(130);
        assertEquals(2, result.phase);
        Contestant bowler = GameEngine.getInstance().leftItem;
        assertEquals(1, bowler.rank);
        assertEquals("the new class is saved", 1, new Slot(0).contestant.rank);
        key(FIRE);
        waitForScreen(105, 10000);
    }

    @Test
    public void b_aTournamentMatchAgainstTheComputerIsPlayedAndRecorded() throws Exception {
        key(DOWN, FIRE);
        key(FIRE);
        waitForScreen(103, 5000);
        Tournament tournament = GameEngine.getInstance().tournament;
        // The tournament slot is kept so its rounds and matches can be checked after the result.
        int place = tournament.currentSlot;
        assertEquals("a tournament at the bowler's class", 1, tournament.round);
        key(FIRE);
        waitForScreen(104, 5000);
        key(FIRE);
        waitForScreen(4, 20000);
        final Player computer = BowlingScreen.players[1];
        assertTrue(computer.isComputer());
        // Fire is pressed through the first player's waits until the computer has thrown once; a
        // pin result of 0 or more shows its ball was recorded.
        playUntil(new Condition() {
            public boolean holds() {
                return computer.throwCount >= 1;
            }
        });
        assertTrue("the computer bowled its own frame", computer.getPinResult(0, 0) >= 0);
        // 160 to 120 is a win, phase 5: the slot counts one round, and a fresh Tournament finds it
        // saved.
        ActionMenu result = finish(160, 120);
        assertEquals(5, result.phase);
        key(FIRE);
        waitForScreen(103, 10000);
        assertEquals(1, tournament.slots[place].currentRound);
        assertTrue(new Tournament().loadTournament());
        // A lost match knocks the bowler out, though the loss is not saved; Select clears it.
        key(FIRE);
        waitForScreen(104, 5000);
        key(FIRE);
        waitForScreen(4, 20000);
        // 100 to 150 is a loss, phase 6: match 1's outcome is 2 and nextRound gives -1. Select
        // then goes to 105, after which a fresh Tournament no longer loads.
        assertEquals(6, finish(100, 150).phase);
        key(FIRE);
        waitForScreen(103, 10000);
        assertEquals(2, tournament.slots[place].matches[1].outcome);
        assertEquals(-1, call(MainCanvas.instance.currentScreen, "nextRound", new Class[0], new Object[0]));
        key(FIRE);
        waitForScreen(105, 5000);
        assertFalse(new Tournament().loadTournament());
        // The career menu comes back on its tournament page, which back leaves first.
        key(SOFT_RIGHT, SOFT_RIGHT);
        waitForScreen(110, 5000);
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
    }

    @Test
    public void c_twoPlayersTakeTurns() throws Exception {
        // Three DOWNs from entry 0 reach the two-player entry, which opens the list 110.
        key(DOWN, DOWN, DOWN, FIRE);
        waitForScreen(110, 5000);
        key(FIRE);
        makeBowler();
        ChoiceMenu list = (ChoiceMenu) MainCanvas.instance.currentScreen;
        // Two fires take the ChoiceMenu to state 4; fire then opens screen 112 and fire again
        // starts the game.
        key(FIRE, FIRE);
        assertEquals(4, list.state);
        key(FIRE);
        waitForScreen(112, 5000);
        key(FIRE);
        waitForScreen(4, 20000);
        assertEquals(2, intField(BowlingScreen.instance, "playerCount"));
        final Player first = BowlingScreen.players[0];
        // Once the first player has thrown and the aim state returns, the turn has passed to index
        // 1, whose contestant is the engine's rightItem.
        playUntil(new Condition() {
            public boolean holds() {
                return first.throwCount >= 1;
            }
        });
        playUntilGameState(1);
        assertEquals("the second player is up", 1, intField(BowlingScreen.instance, "currentPlayer"));
        assertSame(GameEngine.getInstance().rightItem, BowlingScreen.players[1].contestant);
        // The result screen goes on to phase 22, where fire returns to 112.
        ActionMenu result = finish(90, 100);
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return ((ActionMenu) MainCanvas.instance.currentScreen).phase == 22;
            }
        }, 5000);
        key(FIRE);
        waitForScreen(112, 10000);
    }

    @Test
    public void d_aFailedMissionEndsOnTheMenuToPlayItAgainOrPlayOnShown() throws Exception {
        key(SOFT_RIGHT);
        waitForScreen(110, 5000);
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
        // From the two-player entry, UP UP reaches entry 1 and screen 11; fire opens the list 110,
        // fire the missions screen 100, and two fires start mission 1, mode 6.
        key(UP, UP, FIRE);
        waitForScreen(11, 5000);
        key(FIRE);
        waitForScreen(110, 5000);
        key(FIRE);
        waitForScreen(100, 5000);
        key(FIRE, FIRE);
        waitForScreen(4, 20000);
        assertEquals(6, intField(BowlingScreen.instance, "mode"));
        // Bits 2 and 9 give 4 + 512 = 516.
        assertEquals("mission 1 is the 3-10 split", (1 << 2) | (1 << 9), BowlingScreen.players[0].startRoll);
        Player player = BowlingScreen.players[0];
        // The split is left standing.
        player.setPinMask(player.startRoll);
        // Advancing with the split standing fails the mission, so state 8, the end menu, follows;
        // its second entry plays on, setting resume and leaving missionProgress at 0.
        player.advanceFrame();
        playUntilGameState(8);
        Thread.sleep(500);
        key(DOWN, FIRE);
        assertTrue("play on shows the aim", (Boolean) field(BowlingScreen.instance, "resume"));
        assertEquals(0, GameEngine.getInstance().missionProgress);
    }

    @Test
    public void e_theDemoStopsATwoPlayerGameAfterThreeFrames() throws Exception {
        // Soft right is pressed until the pause menu shows, then UP, FIRE, FIRE there leaves for
        // the missions screen 100.
        HudPanel.visible = true;
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                // The first key may only close the notice that play goes on.
                key(SOFT_RIGHT);
                return BowlingScreen.instance.showingMenu;
            }
        }, 10000);
        key(UP, FIRE, FIRE);
        waitForScreen(100, 10000);
        // The missions screen comes back on its mission page, which back leaves first.
        key(SOFT_RIGHT, SOFT_RIGHT);
        waitForScreen(110, 5000);
        key(SOFT_RIGHT);
        waitForScreen(11, 5000);
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
        // A new two-player game starts from main entry 2 through the list 110 and screen 112.
        key(DOWN, DOWN, FIRE);
        waitForScreen(110, 5000);
        key(FIRE, FIRE, FIRE);
        waitForScreen(112, 5000);
        key(FIRE);
        waitForScreen(4, 20000);
        // Player 0's first three frames and player 1's first two are filled: bonus 10 and mask 0,
        // except player 0's third, which gets 9 and mask 1. Player 0 is then on frame index 2;
        // playing on to state 5 moves it to 3, and fire shows the demo end screen 113.
        for (int p = 0; p < 2; p++) {
            Player player = BowlingScreen.players[p];
            for (int i = 0; i < (p == 0 ? 3 : 2); i++) {
                player.setLocked((byte) (PieceList.STEPS + 1));
                player.setBonus(i == 2 ? 9 : 10);
                player.setPinMask((short) (i == 2 ? 1 : 0));
            }
        }
        assertEquals(2, BowlingScreen.players[0].frame);
        playUntilGameState(5);
        assertEquals(3, BowlingScreen.players[0].frame);
        key(FIRE);
        waitForScreen(113, 20000);
    }
}
