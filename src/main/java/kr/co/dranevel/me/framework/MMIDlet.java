/*
 * Forwards MIDlet lifecycle calls to the engine field when it is set: launch starts it once with
 * this MIDlet and resumes it on later calls, pauseApp pauses it and destroyApp destroys it.
 */
package kr.co.dranevel.me.framework;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class MMIDlet extends MIDlet {
	public GameCanvas engine;
	private boolean started = false;

	public void startApp() {
	}

	public final void launch() throws MIDletStateChangeException {
		if (engine != null) {
			if (!started) {
				started = true;
				engine.start(this);
			} else engine.resume();
		}
	}

	public void pauseApp() {
		if (engine != null) engine.pause();
	}

	public void destroyApp(boolean unconditional) {
		if (engine != null) engine.destroy();
	}
}
