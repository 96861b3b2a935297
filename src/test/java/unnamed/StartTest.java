package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The game starts through its start class in the host, loads its first stages, asks about the
 * sound and reaches the main menu.
 */
public class StartTest {

    @Test
    public void startReachesTheMainMenu() throws Exception {
        Emulator.start();
        // The logo and the sound question come from screen 2 once stage 2 has loaded.
        Emulator.waitForScreen(2, 20000);
        // Stage 2's assets are loaded by the time screen 2 shows.
        assertNotNull(GameEngine.getInstance().assets.scrollBar);
        assertEquals("Main Menu", Strings.get(61));
        final Screen language = MainCanvas.instance.currentScreen;
        Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() throws Exception {
                // State 5 is the sound question.
                return Emulator.intField(language, "state") == 5;
            }
        }, 20000);
        // Answering the question with back rather than fire.
        Emulator.key(Emulator.SOFT_RIGHT);
        assertFalse("back answers the sound question with off", GameEngine.getInstance().isSoundOn());
        Emulator.waitForScreen(3, 20000);
        assertTrue("the trial check holds without the key", HudPanel.visible);
    }
}
