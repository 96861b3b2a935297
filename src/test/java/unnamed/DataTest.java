/*
 * Checks the game's data loaders against a game started once for the whole class: a sample strings
 * file, a layout read by reflection, the result animation's frame stepping and drawing, the record
 * store, the options round trip and the phone-key text entry. The tests share the running game's
 * singletons, so the strings test puts the shipped strings back in its finally block, and any
 * test, in any order, still sees them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The loaders of the strings, layouts and the result animation, the record store, the options
 * record and the phone-key text input.
 */
public class DataTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // Runs once before every test here, so MainCanvas, Strings and the engine exist before any
        // test touches them.
        Emulator.startAtMainMenu();
    }

    @Test
    public void aStringsFileGivesItsStringsAndLinkSettings() throws Exception {
        Strings strings = Strings.getInstance();
        assertEquals("Main Menu", Strings.get(61));
        // An index with no string yields an empty string rather than an exception.
        assertEquals("", Strings.get(9999));
        byte[] data = "Test\n1\n0\nLink\nDemo link\nhttp://localhost/x\nfirst\nsecond\\nline\n".getBytes("UTF-8");
        // The sample bytes replace language 0; the escaped backslash-n in the data comes back as a
        // real line break in string 1, as the asserts below show.
        strings.loadLanguage(LanguageScreen.langPath, data, 0);
        try {
            assertEquals("first", Strings.get(0));
            assertEquals("second\nline", Strings.get(1));
            assertTrue(strings.checkRestart(true));
            assertFalse(strings.checkRestart(false));
            // Entry 0's link name and address from the sample file come back through getHint and
            // getShortHint.
            assertEquals("Demo link", strings.getHint(0, true));
            assertEquals("http://localhost/x", strings.getShortHint(0));
        } finally {
            // Null data reloads the shipped strings, which the assertion after the block checks;
            // the finally runs even when an assert fails, so a failure here leaves the other tests
            // the shipped strings.
            strings.loadLanguage(LanguageScreen.langPath, null, 0);
        }
        assertEquals("Main Menu", Strings.get(61));
    }

    @Test
    public void aLayoutReadsByteAndShortFields() throws Exception {
        // readLayout is not public, so it is called through Emulator.call with the Class as owner,
        // which invokes it statically. Negative values (-3, -2) and values beyond a byte (300,
        // 1000) both come back intact.
        Rect[] rects = (Rect[]) Emulator.call(GameImages.class, "readLayout", new Class[]{String.class},
                new Object[]{"/layout-test.dat"});
        assertEquals(2, rects.length);
        assertEquals(-3, rects[0].x);
        assertEquals(300, rects[0].y);
        assertEquals(20, rects[0].width);
        assertEquals(1000, rects[0].height);
        assertEquals(-2, rects[1].y);
    }

    @Test
    public void theResultAnimationPlaysItsSequenceAndFiresItsTrigger() {
        EventData animation = new EventData("/event.doi");
        // Sequences are numbered 0 to 4, so index 5 is refused and the last one, 4, is accepted.
        assertFalse("there are five sequences", animation.selectSequence((byte) 5));
        assertTrue(animation.selectSequence((byte) 4));
        // The trigger stays clear over the first two steps (frames 0 to 1, 1 to 2) and is set by
        // the third, when frame 2 is left, carrying the value 15.
        animation.setTiming(2, 15);
        assertTrue(animation.nextFrame());
        assertTrue(animation.nextFrame());
        assertFalse(animation.triggered);
        assertTrue(animation.nextFrame());
        assertTrue("leaving frame 2 fires the trigger", animation.triggered);
        assertEquals(15, animation.triggerValue);
        assertTrue(animation.nextFrame());
        assertTrue(animation.nextFrame());
        assertFalse("frame 5 is the last of six", animation.nextFrame());

        // Frame 5 puts the white picture 13 grid units (of 3 pixels) right of the frame's corner.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 220);
        TextPanel panel = new TextPanel();
        panel.setSize(176, 220);
        // The panel draws onto the image's own graphics, so the drawn pixels can be read back with
        // getRGB.
        panel.graphics = image.getGraphics();
        animation.draw(panel, 2, 1);
        int[] pixel = new int[1];
        // The probe sits 13*3 = 39 px right of x 52 and 8*3 = 24 px down from y 74, so at (91,
        // 98); the second probe at (52, 98) must stay black.
        image.getRGB(pixel, 0, 1, 88 - 36 + 13 * 3, 110 - 36 + 8 * 3, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
        image.getRGB(pixel, 0, 1, 88 - 36, 110 - 36 + 8 * 3, 1, 1);
        assertEquals(0, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void aRecordComesBackAsSaved() {
        assertNull(Config.loadRecord("nothing", 4));
        Config.saveRecord("record", new byte[]{1, 2, 3}, 3);
        // The third byte comes back 0, not 3 or 6, so the second save replaced the record with
        // only its first two bytes, and loading pads to the asked length.
        Config.saveRecord("record", new byte[]{4, 5, 6}, 2);
        byte[] data = Config.loadRecord("record", 3);
        assertEquals(4, data[0]);
        assertEquals(5, data[1]);
        assertEquals(0, data[2]);
    }

    @Test
    public void theTipsOptionIsSavedAndReadAgain() throws Exception {
        GameEngine engine = GameEngine.getInstance();
        engine.vibrateEnabled = 1;
        engine.saveOptions();
        engine.vibrateEnabled = 0;
        // loadOptions is private, so reflection calls it; the saved 1 must overwrite the 0 set
        // just before, while isVibrateOn still answers false.
        Emulator.call(engine, "loadOptions", new Class[0], new Object[0]);
        assertEquals(1, engine.vibrateEnabled);
        assertFalse(engine.isVibrateOn());
    }

    @Test
    public void phoneKeysCycleTheirLettersAndLeftDeletes() throws Exception {
        Config.setInputMode(1);
        Config.setInputRange(0, 3);
        // A second press of the same key cycles its letter (a to b); a different key starts a new
        // letter. With the range capped at 3, '5' is ignored, LEFT deletes the last letter and '0'
        // adds a space.
        assertEquals("a", Config.processKey('2', 0));
        assertEquals("b", Config.processKey('2', 0));
        assertEquals("bd", Config.processKey('3', 0));
        assertEquals("bdg", Config.processKey('4', 0));
        assertEquals("the text stops at its longest", "bdg", Config.processKey('5', 0));
        assertEquals("bd", Config.processKey(javax.microedition.lcdui.Canvas.LEFT, 0));
        assertEquals("bd ", Config.processKey('0', 0));
        // Setting the mode again leaves LEFT nothing to delete, so processKey returns null.
        Config.setInputMode(1);
        assertNull(Config.processKey(javax.microedition.lcdui.Canvas.LEFT, 0));
    }
}
