/*
 * Checks the tournament bracket, its saved copy, and the mission and challenge unlocks, all
 * against one game started once for the whole class. Before each test, engine slot 0 gets a
 * default bowler and a new Tournament places it, so every test starts from a fresh bracket. Saved
 * state is checked by building a second Tournament and loading it, which reads what the first one
 * stored.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.call;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tournament bracket's rules, and the missions and challenges the stars unlock.
 */
public class TournamentTest {
    private GameEngine engine;
    private Contestant bowler;
    private Tournament tournament;

    @BeforeClass
    public static void startGame() throws Exception {
        // Runs once per class, so every test shares one engine and its storage.
        Emulator.startAtMainMenu();
    }

    @Before
    public void newTournament() {
        engine = GameEngine.getInstance();
        engine.currentSlot = 0;
        bowler = Config.pickDefaultItem();
        engine.setItem((byte) 0, bowler);
        tournament = new Tournament();
        tournament.round = 1;
        tournament.placeContestant(bowler);
        // Clears what an earlier test saved, then starts afresh.
        tournament.resetTournament();
        tournament.placeContestant(bowler);
    }

    @Test
    public void theFirstRoundPairsNeighbours() {
        assertSame(bowler, tournament.slots[tournament.currentSlot].contestant);
        for (int i = 0; i < 16; i++) {
            Tournament.Match match = tournament.slots[i].matches[0];
            // i ^ 1 pairs 0 with 1, 2 with 3 and so on; i & 1 gives 0 for the even slot of each
            // pair and 1 for the odd one.
            assertEquals(i ^ 1, match.opponent);
            assertEquals(i & 1, match.side);
        }
    }

    @Test
    public void aWinAdvancesTheWinnersAndIsSavedWhileALossIsNot() {
        // Per the test's name, a result of 1 is a win here; the 2 passed later is the loss.
        tournament.recordResult((byte) 1);
        Tournament.Slot mine = tournament.slots[tournament.currentSlot];
        assertEquals(1, mine.currentRound);
        // Each pair yields exactly one first-round winner, so 16 slots give 8 outcomes of 1.
        int winners = 0;
        for (int i = 0; i < 16; i++) {
            winners += tournament.slots[i].matches[0].outcome == 1 ? 1 : 0;
        }
        assertEquals(8, winners);
        // The next opponent must have won its own first match, and the pairing is mutual: it faces
        // currentSlot in round two.
        int opponent = mine.matches[1].opponent;
        assertEquals(1, tournament.slots[opponent].matches[0].outcome);
        assertEquals(tournament.currentSlot, tournament.slots[opponent].matches[1].opponent);

        // A second Tournament loads the saved copy, so the checks that follow read the stored
        // bracket, not the live one.
        Tournament saved = new Tournament();
        assertTrue(saved.loadTournament());
        assertEquals(tournament.currentSlot, saved.currentSlot);
        assertEquals(1, saved.slots[saved.currentSlot].currentRound);
        assertEquals(opponent, saved.slots[saved.currentSlot].matches[1].opponent);
        assertEquals(tournament.slots[opponent].contestant.name, saved.slots[opponent].contestant.name);
        assertEquals("slots 8 - 15 keep group 1", 1, saved.slots[15].seedGroup);
        assertEquals("the opponent's skill grows with round and tier", 1 + 1 * 4 + 1, engine.rightItem.mode);

        tournament.recordResult((byte) 2);
        // Reloaded after the loss, the round-two outcome is still 0, just as it was stored after
        // the win.
        assertTrue(saved.loadTournament());
        assertEquals("a loss is not saved", 0, saved.slots[saved.currentSlot].matches[1].outcome);
    }

    @Test
    public void aBracketNeverDrawsOneNameTwice() {
        for (int n = 0; n < 50; n++) {
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < i; j++) {
                    // Pairs that include currentSlot are skipped, since that slot holds the
                    // player's own bowler. The other 105 of the 120 pairs among 16 slots must
                    // differ in name.
                    boolean drawn = i != tournament.currentSlot && j != tournament.currentSlot;
                    assertFalse(drawn && tournament.slots[i].contestant.name.equals(tournament.slots[j].contestant.name));
                }
            }
            // Redraws the bracket 50 times to catch a repeat that a single draw might miss.
            tournament.resetTournament();
            tournament.placeContestant(bowler);
        }
    }

    @Test
    public void eachTierTakesItsStatsFromItsOwnRows() throws Exception {
        for (int n = 0; n < 10; n++) {
            Contestant top = tournament.spawnContestant((byte) 3, false);
            byte[] stats = {top.firstStat, top.secondStat, top.thirdStat, top.style, top.codeIndex};
            boolean found = false;
            // Rows start at 75, 80, 85, 90 and 95, each holding entries row + 0 to row + 4, one
            // per stat in the order of the stats array. A spawn passes when all five match one
            // row, for example entries 80 to 84.
            for (int row = 75; row < 100; row += 5) {
                boolean same = true;
                for (int k = 0; k < 5; k++) {
                    // call invokes the static lookupCode by reflection with a byte index, and its
                    // byte result comes back boxed.
                    same &= stats[k] == (Byte) call(Tournament.class, "lookupCode", new Class[]{byte.class},
                            new Object[]{(byte) (row + k)});
                }
                found |= same;
            }
            assertTrue("tier 3 reads entries 75 - 99", found);
        }
    }

    @Test
    public void aResetTournamentIsNoLongerThere() {
        tournament.recordResult((byte) 1);
        // The win saves the bracket; after the reset, a new Tournament must find nothing to load.
        tournament.resetTournament();
        assertFalse(new Tournament().loadTournament());
    }

    @Test
    public void missionsUnlockOneByOneAndStarsUnlockTheChallenges() throws Exception {
        engine.loadMission();
        assertEquals(1, engine.missionFlags[0]);
        assertEquals(0, engine.missionFlags[1]);
        ActionMenu result = (ActionMenu) engine.getScreen(5);
        // With effect 7 cleared and side flag 0 set, entering the result screen and ticking it
        // once leaves it in phase 8. The reloaded mission data then shows the second mission
        // unlocked and one star.
        engine.clearEffect((byte) 7);
        engine.setSideFlag((byte) 0, true);
        result.onEnter();
        result.onTick();
        assertEquals(8, result.phase);
        engine.loadMission();
        assertEquals(1, engine.missionFlags[1]);
        assertEquals(1, engine.missionStars);

        UpgradeMenu missions = (UpgradeMenu) engine.getScreen(100);
        // Stars are saved before each onEnter, after which the static unlockLevel is read: 4 stars
        // give 0 and 9 give 2.
        engine.missionStars = 4;
        engine.saveMission();
        missions.onEnter();
        assertEquals(0, UpgradeMenu.unlockLevel);
        engine.missionStars = 9;
        engine.saveMission();
        missions.onEnter();
        assertEquals(2, UpgradeMenu.unlockLevel);
    }
}
