package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs the game headless in MicroEmulator, in this JVM, through its start class, and plays it
 * with key presses. Every test class runs in a JVM of its own, so each starts the game afresh.
 */
public final class Emulator {
    /**
     * Raw key codes handed to the canvas's keyPressed and keyReleased.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;
    /**
     * Static, so the game starts once per JVM.
     */
    private static boolean started;

    private Emulator() {
    }

    /**
     * Starts the game unless it runs already and waits for its first screen.
     */
    public static MainCanvas start() throws Exception {
        if (!started) {
            started = true;
            // With the system class loader, the game's classes are the same ones the tests read,
            // so MainCanvas.instance and the other statics are shared.
            org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "unnamed.BowlingMIDlet",
                    "--propertiesjad", "src/main/jad/bowling.jad"});
        }
        // Even when the game runs already, this waits for a current screen, up to 20 seconds.
        waitUntil(new Condition() {
            public boolean holds() {
                return MainCanvas.instance != null && MainCanvas.instance.currentScreen != null;
            }
        }, 20000);
        return MainCanvas.instance;
    }

    /**
     * Starts the game and answers the sound question, so the main menu shows.
     */
    public static MainCanvas startAtMainMenu() throws Exception {
        start();
        // Screen 3 is the main menu. Screen 2 asks about sound, and fire is pressed only once its
        // state reaches 5.
        if (screenId() != 3) {
            waitForScreen(2, 20000);
            waitUntil(new Condition() {
                public boolean holds() throws Exception {
                    return intField(MainCanvas.instance.currentScreen, "state") == 5;
                }
            }, 20000);
            key(FIRE);
            waitForScreen(3, 20000);
        }
        return MainCanvas.instance;
    }

    public static int screenId() {
        Screen screen = MainCanvas.instance.currentScreen;
        return screen == null ? -1 : screen.screenId;
    }

    /**
     * Presses and releases the keys and gives the game a few frames for each.
     */
    public static void key(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            // The release follows the press at once, then 250 ms gives the game frames to act on
            // it.
            MainCanvas.instance.keyPressed(keys[i]);
            MainCanvas.instance.keyReleased(keys[i]);
            Thread.sleep(250);
        }
    }

    /**
     * Waits for the screen to show and for its first frame, so its onEnter has run.
     */
    public static void waitForScreen(final int id, long millis) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() {
                // Matching the id is not enough; it also waits until the engine stops reporting a
                // screen ready, then 150 ms more.
                return screenId() == id && !GameEngine.getInstance().isScreenReady();
            }
        }, millis);
        Thread.sleep(150);
    }

    public static int gameState() throws Exception {
        return intField(BowlingScreen.instance, "state");
    }

    /**
     * Plays on with fire wherever the game waits for it (the aim, the score board, a tip) until
     * the condition holds.
     */
    public static void playUntil(final Condition condition) throws Exception {
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                if (condition.holds()) {
                    return true;
                }
                int now = gameState();
                // The game waits for fire in states 1, 5 and 9.
                if (now == 1 || now == 5 || now == 9) {
                    key(FIRE);
                }
                return false;
            }
        }, 90000);
    }

    public static void playUntilGameState(final int state) throws Exception {
        playUntil(new Condition() {
            public boolean holds() throws Exception {
                return gameState() == state;
            }
        });
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitUntil(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // The message names the screen the game stuck on.
                throw new AssertionError("timed out; screen " + screenId());
            }
            Thread.sleep(50);
        }
    }

    public static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        Field field = null;
        // Walks up the superclasses, so private fields declared in a parent class are found. It
        // throws once the top class lacks the field.
        for (Class c = type; field == null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
        field.setAccessible(true);
        // A Class owner means a static field.
        return field.get(owner instanceof Class ? null : owner);
    }

    public static int intField(Object owner, String name) throws Exception {
        return ((Number) field(owner, name)).intValue();
    }

    public static Object call(Object owner, String name, Class[] types, Object[] args) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        // Unlike field, this looks only at the class itself, not its superclasses.
        Method method = type.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(owner instanceof Class ? null : owner, args);
    }
}
