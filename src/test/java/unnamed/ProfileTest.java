/*
 * Drives the running game through Emulator key presses to make, save, read back and delete
 * bowlers, and checks both the engine's live slots and fresh Slot objects read back from storage.
 * Only the first test starts the game, and each later test begins on whatever screen the one
 * before it left, so renaming a test changes the run order and can break the chain.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Bowlers in the full game: made by hand and at random into the save slots, viewed and
 * deleted, kept in the record store. The steps run in name order on one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileTest {

    /**
     * Read anew on each call, so after key presses it returns whatever screen the canvas shows at
     * that moment.
     */
    private static Screen screen() {
        return MainCanvas.instance.currentScreen;
    }

    @Test
    public void a_aBowlerMadeByHandGoesIntoTheEmptySlot() throws Exception {
        startAtMainMenu();
        HudPanel.visible = false;
        key(DOWN, DOWN, FIRE);
        waitForScreen(110, 5000);
        key(FIRE);
        waitForScreen(111, 5000);
        SettingsScreen settings = (SettingsScreen) screen();
        key(DOWN, FIRE);
        assertEquals(4, settings.mode);
        key(FIRE);
        assertTrue("an empty name is refused with a warning", settings.inputEmpty);
        // On a phone keypad, 2 pressed twice gives b and 6 pressed three times gives o. The pause
        // lets the b settle, so the 6 presses start a new letter instead of cycling the first one.
        key('2', '2');
        Thread.sleep(1200);
        key('6', '6', '6', FIRE);
        assertEquals(5, settings.mode);
        assertEquals("bo", settings.currentRecord.name);
        key(RIGHT, DOWN, FIRE);
        assertEquals(4, settings.currentRecord.avatar);
        assertEquals(6, settings.mode);
        // Starting from 8, LEFT is refused, and three RIGHT presses stop at 10, so the third press
        // has no effect.
        key(LEFT);
        assertEquals("no stat goes below its start", 8, settings.currentRecord.firstStat);
        key(RIGHT, RIGHT, RIGHT);
        assertEquals("10 is the most", 10, settings.currentRecord.firstStat);
        // After these presses the pool of points is used up, which bonusPoints reads as 0.
        key(DOWN, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals("five points to spend", 10, settings.currentRecord.secondStat);
        assertEquals(0, settings.currentRecord.bonusPoints);
        key(FIRE, RIGHT, DOWN, LEFT, FIRE);
        assertEquals(1, settings.currentRecord.style);
        assertEquals(6, settings.currentRecord.codeIndex);
        assertEquals(8, settings.mode);
        key(FIRE);
        assertNull("the first confirm only asks", GameEngine.getInstance().slots[0].contestant);
        // The second FIRE writes slot 0 and returns to screen 110, where the next test starts.
        key(FIRE);
        waitForScreen(110, 5000);
        Contestant saved = GameEngine.getInstance().slots[0].contestant;
        assertEquals("bo", saved.name);
        assertEquals(10, saved.secondStat);
    }

    @Test
    public void b_aRandomBowlerFillsTheNextSlotAndBothSurviveARestart() throws Exception {
        // Starts on the screen the previous test left; RIGHT moves to the second slot before FIRE.
        key(RIGHT, FIRE);
        waitForScreen(111, 5000);
        key(FIRE, FIRE, FIRE);
        waitForScreen(110, 5000);
        Slot slot = GameEngine.getInstance().slots[1];
        assertTrue(slot.selected);
        String name = slot.contestant.name;
        // wins is set by hand and written with update, so reading it back through a fresh Slot
        // shows the field reaches storage.
        slot.contestant.wins = 7;
        slot.update();
        Slot again = new Slot(1);
        assertEquals(name, again.contestant.name);
        assertEquals(7, again.contestant.wins);
        // Slot 0 from the first test is read back too, and slot 2, never filled, is not selected.
        assertEquals("bo", new Slot(0).contestant.name);
        assertFalse(new Slot(2).selected);
    }

    @Test
    public void c_theDetailPagesPageAndTheBowlerCanBeDeleted() throws Exception {
        // Depends on the list screen left by the previous test; the cast fails if that chain was
        // broken.
        ChoiceMenu list = (ChoiceMenu) screen();
        assertEquals("the list opens on the first bowler", 0, list.selectedIndex);
        key(FIRE);
        assertEquals(3, list.state);
        key(RIGHT);
        assertEquals(1, list.pageIndex);
        // RIGHT on the last page wraps to the first, so two presses take pageIndex from 0 through
        // 1 back to 0.
        key(RIGHT);
        assertEquals(0, list.pageIndex);
        key(FIRE, FIRE);
        assertNull(GameEngine.getInstance().slots[0].contestant);
        // Checked in the engine and through a fresh Slot, so the deletion is seen in storage as
        // well as in memory.
        assertNull(new Slot(0).contestant);
        key(FIRE);
        assertEquals(1, list.state);
        assertNotNull(GameEngine.getInstance().slots[1].contestant);
    }
}
