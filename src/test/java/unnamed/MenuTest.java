/*
 * Walks the demo's main menu by key presses, each test continuing from the cursor and screen the
 * one before leaves: the wrap-around, the locked entries, help, about and exit. The exit step
 * stops the game's loop, so it has to come last, which the name order makes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu in the demo, as a new user meets it: moving, the locked entries, help, about
 * and exit. The steps run in name order on one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    private static MainMenu menu() {
        return (MainMenu) MainCanvas.instance.currentScreen;
    }

    @Test
    public void a_movingUpFromTheFirstEntryWrapsToTheLast() throws Exception {
        startAtMainMenu();
        key(UP);
        // UP from entry 0 wraps to 6, the last entry, and DOWN from there wraps back to 0.
        assertEquals(6, menu().selectedIndex);
        key(DOWN);
        assertEquals(0, menu().selectedIndex);
    }

    @Test
    public void b_careerAndBowlersAreLockedInTheDemo() throws Exception {
        // Fire on entry 0 and then on entry 2 opens nothing: screen 3 still shows, and UP UP puts
        // the cursor back on 0 for the next step.
        key(FIRE);
        key(DOWN, DOWN, FIRE);
        assertEquals(3, screenId());
        key(UP, UP);
    }

    @Test
    public void c_helpScrollsItsHeadingsAndGoesBack() throws Exception {
        // Four DOWNs reach entry 4, help, screen 14. Each DOWN there moves the cursor by
        // scrollStep, so two give 2 * scrollStep.
        key(DOWN, DOWN, DOWN, DOWN, FIRE);
        waitForScreen(14, 5000);
        ListMenu help = (ListMenu) MainCanvas.instance.currentScreen;
        assertEquals(12, help.labels.length);
        assertEquals("1. Controls", help.items.elementAt(0));
        key(DOWN, DOWN);
        assertEquals(2 * ListMenu.scrollStep, intField(help, "cursor"));
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
    }

    @Test
    public void d_aboutShowsTheVersionAndVendorFromTheDescriptor() throws Exception {
        // Help left the cursor on entry 4, so one DOWN reaches about.
        key(DOWN, FIRE);
        assertTrue(menu().showingInfo);
        String text = (String) field(GameEngine.getInstance().painter, "text");
        // The text is the failure message, so a mismatch shows what the painter holds; the version
        // and vendor come from the jad passed to the start.
        assertTrue(text, text.indexOf("Version 1.0.0") >= 0 && text.indexOf("Unnamed Games") >= 0);
        key(SOFT_RIGHT);
        assertFalse(menu().showingInfo);
    }

    @Test
    public void e_exitAsksThenEndsThroughTheDemoEndScreen() throws Exception {
        // Soft right opens the exit question and a second answers no; soft right then fire answers
        // yes and shows the demo end screen 113, and fire there clears the canvas's running flag.
        key(SOFT_RIGHT);
        assertTrue(menu().exitPrompt);
        key(SOFT_RIGHT);
        assertFalse("no keeps the game running", menu().exitPrompt);
        key(SOFT_RIGHT, FIRE);
        waitForScreen(113, 5000);
        key(FIRE);
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) field(MainCanvas.instance, "running")).booleanValue();
            }
        }, 5000);
    }
}
