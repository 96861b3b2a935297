package unnamed;

import javax.microedition.midlet.MIDletStateChangeException;

import kr.co.dranevel.me.framework.MMIDlet;

/**
 * The MIDlet the descriptor names: it reads the device settings, builds the canvas once and
 * launches it.
 */
public final class BowlingMIDlet extends MMIDlet {

    public void startApp() {
        // The canvas is built only on the first start. Later calls to startApp, after a pause,
        // launch the same canvas again.
        if (engine == null) {
            // The settings come first: the canvas takes its size from them.
            ConfigLoader.loadFromResource();
            if (ConfigLoader.sizeOverride) {
                MainCanvas.overrideWidth = ConfigLoader.overrideWidth;
                MainCanvas.overrideHeight = ConfigLoader.overrideHeight;
            }
            engine = new MainCanvas();
        }
        try {
            launch();
        } catch (MIDletStateChangeException e) {
        }
    }
}
