/*
 * Plays short sounds from sixteen slots, one at a time, plus one MIDI music player. ConfigLoader
 * flags choose whether players are built up front by preloadAll or on each play by load, and
 * whether they are realized, prefetched, deallocated or closed. play stops any other sound named
 * by currentSound, sets the volume if configured and starts the player, while stopSound and
 * stopAll undo this. Most failures are caught and dropped, and play answers a failure by stopping
 * everything.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
	public SoundData sounds;

	private Player[] players = new Player[16];
	private Player music;
	private VolumeControl volume;
	private boolean enabled = true;
	/**
	 * Static, so it is shared by every SoundPlayer; it holds -1 when no sound is marked as
	 * playing.
	 */
	private static int currentSound = -1;
	public long playStartTime;

	public final void preloadAll() {
		if (!ConfigLoader.loadOnDemand) {
			for (int i = 0; i < SoundData.getSoundCount(); i++) {
				load(i);
			}
			for (int i = 0; i < SoundData.getMusicCount(); i++) {
				loadMusic(i);
			}
			// Preloading only builds the players; stopAll leaves every slot and the music stopped.
			stopAll();
		}
	}

	public final void load(int i) {
		// A player loaded before is closed, so the one that replaces it does not leave it open.
		if (players[i] != null) players[i].close();
		if (ConfigLoader.skipWavSounds &&
				SoundData.getMimeType(i) == "audio/x-wav") {
			System.out.println("Disabling SFX: " + SoundData.getSoundPath(i));
			players[i] = null;
			return;
		}
		String s;
		if ((s = SoundData.getSoundPath(i)) == null) {
			players[i] = null;
			return;
		}
		try {
			InputStream in;
			in = getClass().getResourceAsStream(s);
			players[i] = Manager.createPlayer(in, SoundData.getMimeType(i));
			if (ConfigLoader.realizeOnLoad) players[i].realize();
		} catch (Exception e) {
		}
	}

	public final void loadMusic(int i) {
		String s = SoundData.getMusicPath(i);
		try {
			InputStream in =
					getClass().getResourceAsStream(s);
			// Only paths ending in .mid replace the music player; for any other path the current
			// player is realized again.
			if (s.endsWith(".mid")) {
				if (music != null) music.close();
				music = Manager.createPlayer(in, "audio/midi");
			}
			music.realize();
		} catch (Exception e) {
		}
	}

	public final void setEnabled(boolean enabled) {
		stopAll();
		this.enabled = enabled;
	}

	public final void play(int idParam) {
		play(idParam, false);
	}

	public final void play(int id, boolean timed) {

		if (ConfigLoader.skipWavSounds &&
				SoundData.getMimeType(id) == "audio/x-wav")
			return;
		// Each step of play adds a mark to debugLog, so the last mark shows how far the call got
		// before it returned or failed.
		GameCanvas.debugLog = ".";
		if (!enabled || id == -1)
			return;
		try {
			GameCanvas.debugLog += ":";
			if (ConfigLoader.loadOnDemand) load(id);
			GameCanvas.debugLog += ",";
			// Only one sound plays at a time. Starting a different id stops the current one first,
			// while repeating the same id does not (loaded again on demand, its old player is
			// closed).
			if (currentSound != -1 &&
					id != currentSound) stopSound(currentSound);
			GameCanvas.debugLog += ".";
			if (players[id] == null) return;
			GameCanvas.debugLog += ",";
			if (ConfigLoader.realizeOnLoad) players[id].realize();
			GameCanvas.debugLog += ".";
			if (ConfigLoader.prefetchOnPlay) players[id].prefetch();
			GameCanvas.debugLog += ",";
			// The volume control is looked up on every play, for the player being started.
			if (ConfigLoader.useVolumeControl) {
				volume = (VolumeControl) ((Controllable) players[id]).
						getControl("VolumeControl");
				volume.setLevel(ConfigLoader.volumeLevel);
			}
			GameCanvas.debugLog += ".";
			currentSound = id;
			players[id].start();
			// The start time is recorded only when timed is true. Otherwise it is reset to 0.
			playStartTime = timed ? System.currentTimeMillis() : 0L;
			GameCanvas.debugLog += ",";
		} catch (Exception e) {
			GameCanvas.debugLog += "ps: " + e;
			System.out.println("playSound(" + id + ") error: " + e);
			stopAll();
		}
	}

	public final void stopSound(int id) {
		if (players[id] == null) return;
		try {
			// currentSound is cleared before stopping, so it is cleared even when stop throws.
			currentSound = -1;
			players[id].stop();
		} catch (Exception e) {
		}

		if (ConfigLoader.deallocateOnStop) {
			try {
				players[id].deallocate();
			} catch (Exception e) {
			}
		}
		try {
			players[id].setMediaTime(-1L);
		} catch (Exception e) {
		}
		// In on-demand mode the slot is emptied after stopping, so the next play loads it again.
		if (ConfigLoader.loadOnDemand) {
			try {
				players[id].close();
				players[id] = null;
			} catch (Exception e) {
				players[id] = null;
			}
		}
	}

	public final void stopAll() {
		for (int i = 0; i < 16; i++)
			stopSound(i);
		stopMusic();
	}

	public final void stopMusic() {
		if (music != null) {
			try {
				music.stop();
			} catch (Exception e) {
			}
		}
	}
}
