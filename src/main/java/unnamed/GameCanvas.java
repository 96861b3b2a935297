/*
 * Runs a full-screen MIDP canvas as a fixed-rate game loop on its own thread. Key events arrive on
 * the UI thread and are queued under the canvas lock; each tick drains them, then calls update and
 * the screen's tick. The tick and paint lock the same monitor, so a paint never overlaps a tick.
 * start or resume must run before any tick happens; pause stops the loop after its current tick.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import kr.co.dranevel.me.framework.MMIDlet;

/**
 * Full-screen canvas that runs the game loop. Each tick hands the queued keys to the current
 * screen, calls update(), lets the screen tick (onTick) and paints it: render(g), then the
 * screen's onPaint().
 */
public abstract class GameCanvas extends Canvas implements Runnable {
    public static String lastLoadedPath;
    public static String debugStatus;
    public static String debugLog;

    public MMIDlet midlet;
    public Screen currentScreen;
    public int screenWidth;
    public int screenHeight;
    public int centerX;

    private int frameMillis;
    private Thread loop;
    private boolean running;
    // Key presses (positive slot) and releases wait here until the loop thread takes them.
    private int[] keys = new int[16];
    private boolean[] released = new boolean[16];
    private int keyCount;

    /**
     * A size of -1 takes the canvas's own width or height.
     */
    public GameCanvas(int frameMillis, int w, int h) {
        this.frameMillis = frameMillis;
        setFullScreenMode(true);
        screenWidth = (w == -1) ? getWidth() : w;
        screenHeight = (h == -1) ? getHeight() : h;
        centerX = screenWidth >> 1;
    }

    public abstract void render(Graphics g);

    public abstract void update();

    public abstract void onStart();

    public abstract void onStop();

    public final void start(MMIDlet midlet) {
        this.midlet = midlet;
        Display.getDisplay(midlet).setCurrent(this);
        startLoop();
    }

    public final void resume() {
        Display.getDisplay(midlet).setCurrent(this);
        onStart();
        startLoop();
    }

    public final void pause() {
        running = false;
        onStop();
    }

    public final void destroy() {
        running = false;
        midlet.notifyDestroyed();
    }

    public final void setScreen(Screen screen) {
        currentScreen = screen;
        // The flag is set before onEnter, which may clear it or change the screen further.
        Config.repaintNeeded = true;
        screen.onEnter();
    }

    private synchronized void startLoop() {
        if (!running) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    public final void run() {
        Thread self = Thread.currentThread();
        // The loop == self check lets a thread that pause left sleeping exit once resume has
        // started a new one, so two loops never run together.
        while (running && loop == self) {
            long started = System.currentTimeMillis();
            synchronized (this) {
                dispatchKeys();
                update();
                if (currentScreen != null) {
                    currentScreen.onTick();
                }
            }
            repaint();
            serviceRepaints();
            // Sleeps for whatever is left of the frame. With 80 ms frames and a 30 ms tick it
            // sleeps 50 ms; an overrun still sleeps 1 ms so other threads get a turn.
            long left = frameMillis - (System.currentTimeMillis() - started);
            try {
                Thread.sleep(left > 1 ? left : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    private void dispatchKeys() {
        for (int i = 0; i < keyCount; i++) {
            if (currentScreen != null) {
                if (released[i]) {
                    currentScreen.onKeyReleased(keys[i]);
                } else {
                    // A key may change anything on the screen, so it is drawn whole again.
                    Config.repaintNeeded = true;
                    currentScreen.onKeyPressed(keys[i]);
                }
            }
        }
        // dispatchKeys runs inside the loop's synchronized block, so no key can be queued between
        // the drain and this reset and then lost.
        keyCount = 0;
    }

    private synchronized void queueKey(int keyCode, boolean release) {
        // At most 16 events wait per tick, and any beyond that are dropped.
        if (keyCount < keys.length) {
            keys[keyCount] = keyCode;
            released[keyCount++] = release;
        }
    }

    protected void keyPressed(int keyCode) {
        queueKey(keyCode, false);
    }

    protected void keyReleased(int keyCode) {
        queueKey(keyCode, true);
    }

    protected final synchronized void paint(Graphics g) {
        render(g);
        if (currentScreen != null) {
            currentScreen.onPaint();
        }
    }
}
