package unnamed;

/**
 * The sounds by id: 0 the title music, 4 a game starting, 5 and 6 a goal met or missed, 7 the
 * ball rolling, 8 to 10 a light, middle and heavy pin hit, 11 to 15 the result animations. Music
 * tracks played through a MIDI player are listed apart; none ships.
 */
public final class SoundData {
    /**
     * The index is the sound id. Ids 1 to 3 have no file, so getSoundPath gives null for them.
     */
    private static final String[] SOUNDS = {"/snd/title.wav", null, null, null, "/snd/start.wav",
            "/snd/success.wav", "/snd/failure.wav", "/snd/roll.wav", "/snd/hit1.wav", "/snd/hit2.wav",
            "/snd/hit3.wav", "/snd/gutter.wav", "/snd/nine.wav", "/snd/spare.wav", "/snd/strike.wav",
            "/snd/double.wav"};
    /**
     * Empty, so getMusicCount is 0 and getMusicPath throws for any id.
     */
    private static final String[] MUSIC = {};

    private SoundData() {
    }

    public static int getSoundCount() {
        return SOUNDS.length;
    }

    public static String getSoundPath(int id) {
        return SOUNDS[id];
    }

    public static String getMimeType(int id) {
        // Every sound is a WAV file, so the id is not looked at.
        return "audio/x-wav";
    }

    public static int getMusicCount() {
        return MUSIC.length;
    }

    public static String getMusicPath(int id) {
        return MUSIC[id];
    }
}
