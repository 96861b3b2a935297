/*
 * Points the language path at the test resources before start(), so the start screen finds two
 * languages and waits in its list, state 1, with no save slots made yet. A DOWN moves the choice
 * to language 1, and DOWN, UP and FIRE confirm it, after which the strings, the event code and the
 * slots come from that language. State 5 at the end is the one startAtMainMenu waits on before its
 * fire answers the sound question.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static unnamed.Emulator.*;

import org.junit.Test;

/**
 * With two languages shipping, the start offers the list, and choosing one loads its strings,
 * its event file code and new save slots.
 */
public class LanguageTest {

    @Test
    public void choosingALanguageReloadsTheStringsAndTheSlots() throws Exception {
        LanguageScreen.langPath = "/langtest";
        start();
        waitForScreen(2, 20000);
        final Screen screen = MainCanvas.instance.currentScreen;
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return intField(screen, "state") == 1;
            }
        }, 10000);
        assertEquals(2, Strings.getInstance().getLanguageCount());
        assertNull("the slots wait for the language", GameEngine.getInstance().slots[0]);
        key(DOWN);
        assertEquals(1, intField(screen, "selectedLanguage"));
        key(DOWN, UP, FIRE);
        assertEquals("Menu B", Strings.get(61));
        assertEquals("fr", GameImages.eventCode);
        assertNotNull(GameEngine.getInstance().slots[0]);
        assertEquals(5, intField(screen, "state"));
    }
}
