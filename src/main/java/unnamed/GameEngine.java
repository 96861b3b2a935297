/*
 * Holds the game's one shared state object, which getInstance creates on first use, and the
 * helpers that screens reach through it. initialize must run before screens are used: it builds
 * the helpers, registers the five core screens under numeric ids, loads three fonts and reads
 * saved options. registerMenuScreens adds the menu screens to the same registry later. Screens are
 * found in a Hashtable keyed by Integer id, and navigation goes through ScreenFlow, with state 3
 * set whenever a back step fails. It also keeps the two contestants in play, per-side flags,
 * values and tables, a mission record per save slot, a one-key buffer, a static random source that
 * can be made to return 0, and sound and vibrate settings where 0 means on.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

/**
 * This is the main class for managing the game, providing access to all other
 * managers and state variables.
 *
 */
public final class GameEngine {

    /**
     * getInstance does no locking around its null check.
     */
    public static GameEngine instance = null;
    public ScreenFlow screenFlow;
    public GameImages assets;
    public TextPanel painter;
    public FontManager fontManager;
    public SoundControl optionStore;
    public SoundPlayer soundPlayer;
    public int pendingState;
    public int level;
    public Contestant leftItem;
    public Contestant rightItem;
    public Contestant defaultItem;
    /**
     * Three save slots. currentSlot picks one and also names the mission record, so it must stay
     * in 0..2 for getCurrentSlot.
     */
    public Slot[] slots = new Slot[3];
    public byte currentSlot;
    public String[] codeNames;
    /**
     * Twelve entries once loadMission has run. saveMission writes them as the first 12 of its 14
     * bytes.
     */
    public int[] missionFlags;
    public int missionProgress;
    public int missionStars;
    public boolean keyPending;
    private int pendingKey;
    public int effectDelay;
    public byte effectType;
    public int choiceStage;
    public int choiceState;
    public int gameMode;
    public boolean isLocked;
    public int frameCount;
    public short flags;
    public byte spriteType;
    public int targetScore;
    /**
     * Indexed by side, 0 for the left contestant and 1 for the right. Any other side value throws
     * ArrayIndexOutOfBoundsException.
     */
    private boolean[] sideFlags;
    private int[] sideValues;
    /**
     * For each side, 10 rows of 3 ints. setSideTable replaces the row references.
     */
    private int[][][] sideTables;
    /**
     * Inverted: 0 means sound on and 1 means off, so the constructor starts with sound off.
     */
    public byte soundEnabled;
    public byte vibrateEnabled;
    public Tournament tournament;
    public StatusBar statusBar;
    private Hashtable registry; // hash table with screen handlers
    public byte tickCount;
    public static boolean noBonus;
    private static Random random = new Random(); // random generator
    private static boolean randomEnabled = true;

    private GameEngine() {
        // Seven labels indexed by a contestant's codeIndex in HudPanel.drawItemPanel, so that
        // index must be 0..6.
        codeNames = new String[]{"10F", "11F", "12F", "13F", "14F", "15F", "16F"};
        currentSlot = 0;
        sideFlags = new boolean[2];
        sideValues = new int[2];
        sideTables = new int[2][10][3];
        soundEnabled = 1;
        vibrateEnabled = 0;
        pendingState = 0;
        leftItem = null;
        rightItem = null;
        defaultItem = null;
        tickCount = 0;
    }

    public static GameEngine getInstance() {
        if (instance == null) {
            instance = new GameEngine();
        }
        return instance;
    }

    /**
     * Order matters here. optionStore gets its player and the registry is created before anything
     * uses them. Fonts are loaded before lineGap reads font 0's height. loadOptions runs last
     * because it calls optionStore.setEnabled. Screens that extend HudPanel copy assets, painter,
     * fontManager and optionStore in their constructor, so these fields must be set before such
     * screens are built.
     */
    public final void initialize(int bmpWidth, int bmpHeight) {
        screenFlow = new ScreenFlow();
        assets = new GameImages();
        painter = new TextPanel();
        optionStore = new SoundControl();
        soundPlayer = new SoundPlayer();
        optionStore.player = soundPlayer;
        fontManager = FontManager.getInstance();
        registry = new Hashtable();
        tournament = new Tournament();
        statusBar = new StatusBar();
        painter.setSize(bmpWidth, bmpHeight);

        registerCoreScreens();
        // register some fonts
        fontManager.loadFont(0, "/font1", 0xFFFFFF);
        fontManager.loadFont(1, "/font2", 0xFFFFFF);
        fontManager.loadFont(2, "/font3", 0xFFFFFF);

        // The line gap is font 0's height plus 2 pixels, so a 12-pixel font gives 14.
        Config.lineGap = (fontManager.getFont(0).getHeight() + 2);

        loadOptions();
        keyPending = false;
    }

    public static boolean isDebug() {
        int i = 0;
        // DEBUG_ON is read from the application descriptor. Only the exact value "on" turns debug
        // on, and a missing property means off.
        String value = ((MIDlet) MainCanvas.getMidlet()).getAppProperty("DEBUG_ON");
        boolean _isDebug = (value == null) ? false : value.equals("on");
        return _isDebug;
    }

    /**
     * When disabled, every call returns 0. Otherwise Math.abs makes the value non-negative, except
     * for Integer.MIN_VALUE, whose absolute value overflows back to itself.
     */
    public static int nextRandom() {
        return (randomEnabled) ? Math.abs(random.nextInt()) : 0;
    }

    public static void reseedRandom() {
        // The generator's own next number keeps reseeds within one millisecond (a bracket of
        // contestants is made faster than that) from repeating the same numbers.
        random.setSeed(System.currentTimeMillis() + random.nextLong());
    }

    public static void setRandomEnabled(boolean enabled) {
        randomEnabled = enabled;
    }

    public static boolean isRandomEnabled() {
        return randomEnabled;
    }

    // screen flow management
    public final boolean isScreenReady() {
        return screenFlow.isReady();
    }

    public final Screen getCurrentScreen() {
        return getScreen(screenFlow.currentScreenId());
    }

    public final void setFlowState(int state) {
        screenFlow.state = state;
    }

    /**
     * Make transition from current to the next screen state
     */
    public final void transitionTo(int x, int nextState) {
        screenFlow.transition(x, nextState);
    }

    /**
     * Used as the fallback whenever a back step in screenFlow reports failure.
     */
    private void resetFlow() {
        screenFlow.state = 3;
    }

    public final void checkFlowReady() {
        if (!screenFlow.back()) {
            resetFlow();
        }
    }

    public final void checkFlowStep(int step) {
        if (!screenFlow.backTo(step)) {
            resetFlow();
        }
    }

    /**
     * Steps back twice when the last screen id is 5, and once otherwise. Each step falls back to
     * state 3 if it fails.
     */
    public final void tickFlow() {
        if (screenFlow.lastScreenId() == 5) {
            checkFlowReady();
        }
        checkFlowReady();
    }

    /**
     * Core ids 1 to 5 get levels 0, 2, 4, 8 and 16 through the second argument of registerScreen.
     */
    private void registerCoreScreens() {
        registerScreen(1, 0, new LoadingScreen());
        registerScreen(2, 2, new LanguageScreen());
        registerScreen(3, 4, new MainMenu());
        registerScreen(4, 8, new BowlingScreen());
        registerScreen(5, 16, new ActionMenu());
    }

    /**
     * Every menu screen gets level 4. Their ids must not clash with the core ids 1 to 5, because a
     * repeated put replaces the earlier screen. The registry only exists after initialize.
     */
    public final void registerMenuScreens() {
        registerScreen(10, 4, new PlayMenu(63, new int[]{63}, new int[]{1}));
        registerScreen(11, 4, new PlayMenu(62, new int[]{79, 69}, new int[]{2, 5}));
        registerScreen(13, 4, new PlayMenu(65, new int[]{65}, new int[]{0}));
        registerScreen(14, 4, new ListMenu());
        registerScreen(100, 4, new UpgradeMenu());
        registerScreen(102, 4, new PracticeScreen());
        registerScreen(103, 4, new TournamentScreen(false));
        registerScreen(104, 4, new TournamentScreen(true));
        registerScreen(105, 4, new ModeMenu());
        registerScreen(110, 4, new ChoiceMenu());
        registerScreen(111, 4, new SettingsScreen());
        registerScreen(112, 4, new OptionMenu());
        registerScreen(113, 4, new SplashScreen());

    }

    /**
     * Stores the id and level on the screen itself, then files the screen under an Integer key so
     * that getScreen can box the same id to find it.
     */
    private void registerScreen(int id, int keySet, Screen screen) {
        screen.screenId = id;
        screen.level = keySet;
        registry.put(new Integer(id), screen);
    }

    /**
     * Returns null for an id that was never registered.
     */
    public final Screen getScreen(int id) {
        return (Screen) registry.get(new Integer(id));
    }

    /**
     * A non-null item replaces the chosen side, where 0 is left and any other value is right. A
     * null item clears only the right side; a null for side 0 leaves leftItem unchanged.
     */
    public final void setItem(byte side, Contestant item) {
        if (item != null) {
            if (side == 0) {
                leftItem = item;
            } else {
                rightItem = item;
            }
        }
        if (item == null && side == 1) {
            rightItem = item;
        }

    }

    /**
     * Unlike setItem, this assigns even null and then writes mode, so item must be non-null here.
     */
    public final void setItemWithValue(byte side, Contestant item, byte value) {

        if (side == 0) {
            leftItem = item;
            leftItem.mode = value;
        } else {
            rightItem = item;
            rightItem.mode = value;
        }
    }

    /**
     * An empty side falls back to defaultItem, which is stored there with mode 0 so that later
     * calls return it directly. defaultItem must be non-null on this path, since setItemWithValue
     * writes its mode.
     */
    public final Contestant getItem(byte side) {
        Contestant c = null;
        if (side == 0) {
            c = leftItem;
        } else {
            c = rightItem;
        }

        if (c == null) {
            c = defaultItem;
            setItemWithValue(side, c, (byte) 0);
        }
        return c;
    }

    public final int countItems() {
        int count = 0;

        if (leftItem != null) {
            count++;
        }
        if (rightItem != null) {
            count++;
        }

        return count;
    }

    /**
     * Ignores an out-of-range currentSlot, unlike getCurrentSlot, which indexes directly.
     */
    public final void updateCurrentSlot() {
        if (currentSlot >= 0 && currentSlot < slots.length) {
            slots[currentSlot].update();
        }
    }

    public final int getSlotCount() {
        return slots.length;
    }

    public final Slot getCurrentSlot() {
        return slots[currentSlot];
    }

    public final Slot getSlot(int index) {
        return slots[index];
    }

    public final Contestant getSlotItem(int index) {
        return slots[index].contestant;
    }

    public final void setPendingKey(int key) {
        keyPending = true;
        pendingKey = key;
    }

    /**
     * Clears the flag and returns the last stored key, even when no key is pending.
     */
    public final int consumePendingKey() {
        keyPending = false;
        return pendingKey;
    }

    public final void setChoiceStage(int stage, int state) {
        this.choiceStage = stage;
        this.choiceState = state;
    }

    public final void setEffect(byte type, int delay) {
        this.effectType = type;
        this.effectDelay = delay;
    }

    /**
     * A delay of -1 marks the effect as cleared while keeping its type.
     */
    public final void clearEffect(byte type) {
        setEffect(type, -1);
    }

    /**
     * The layout is 12 flag bytes, then progress, then stars. The record name is "mission" plus
     * the slot number, so slot 1 uses "mission1". Each int is cast to byte, so values outside
     * -128..127 wrap. missionFlags must be filled, for example by loadMission, and hold at most 12
     * entries.
     */
    public final void saveMission() {
        byte[] mission = new byte[14];
        int index = 0;

        for (int i = 0; i < missionFlags.length; ++i) {
            mission[index] = (byte) missionFlags[i];
            ++index;
        }

        mission[index++] = (byte) missionProgress;
        mission[index] = (byte) missionStars;
        Config.saveRecord(new StringBuffer().append("mission").append(currentSlot).toString(), mission,
                mission.length);
    }

    /**
     * A missing record starts a fresh slot with only the first mission flag set to 1, and progress
     * and stars at 0. Stored bytes are signed, so a saved 200 reads back as -56.
     */
    public final void loadMission() {
        byte[] mission = Config.loadRecord(new StringBuffer().append("mission").append(currentSlot).toString(),
                14);
        int index;
        missionFlags = new int[12];
        if (mission != null) {
            index = 0;
            for (int i = 0; i < missionFlags.length; ++i) {
                missionFlags[i] = mission[index];
                ++index;
            }
            missionProgress = mission[index++];
            missionStars = mission[index];
        } else {
            missionFlags[0] = 1;
            missionProgress = 0;
            missionStars = 0;
        }
    }

    public final void incrementTick() {
        ++tickCount;
    }

    /**
     * Shows a pair with all ten low flag bits set, spriteType 1 and target score 0.
     */
    public final void showItemPair(Contestant i1, Contestant i2, int gameMode, boolean locked, int frameCount) {

        showItemPairDefault(i1, i2, gameMode, locked, frameCount, GameEngine.toShortFlag(true));
    }

    private void showItemPairDefault(Contestant item1, Contestant item2, int gameMode, boolean locked, int frameCount,
            short flags) {
        showItemPairFull(item1, item2, gameMode, locked, frameCount, flags, (byte) 1, 0);
    }

    public final void showItemPairSide(Contestant item1, Contestant item2, int gameMode, boolean locked,
            int frameCount, short flags, byte spriteType) {
        showItemPairFull(item1, item2, gameMode, locked, frameCount, flags, spriteType, 0);
    }

    /**
     * A null item for side 0 keeps the previous left contestant, as setItem does. Both side flags
     * are reset to false for the new pairing.
     */
    public final void showItemPairFull(Contestant i1, Contestant i2, int gameMode, boolean locked, int frameCount,
            short flags, byte spriteType, int targetScore) {
        setItem((byte) 0, i1);
        setItem((byte) 1, i2);
        this.gameMode = gameMode;
        this.isLocked = locked;
        this.frameCount = frameCount;
        this.flags = flags;
        this.spriteType = spriteType;
        this.targetScore = targetScore;
        setSideFlag((byte) 0, false);
        setSideFlag((byte) 1, false);
    }

    // side based methods
    public final void setSideFlag(byte side, boolean flag) {
        sideFlags[side] = flag;
    }

    public final boolean getSideFlag(byte side) {
        return sideFlags[side];
    }

    public final void setSideValue(byte side, int value) {
        sideValues[side] = value;
    }

    /**
     * Reads as 0 while noBonus is set, without changing the stored value.
     */
    public final int getSideValue(byte side) {
        return (noBonus) ? 0 : sideValues[side];
    }

    /**
     * Copies the 10 row references of table into this side's slot, so the rows are shared with the
     * caller rather than duplicated. table needs at least 10 rows.
     */
    public final void setSideTable(int index, int[][] table) {
        System.arraycopy(table, 0, sideTables[index], 0, sideTables[index].length);
    }

    // boolean packing and unpacking
    public static short toShortFlag(boolean boolValue) {
        // true yields 0x3ff, which sets the low ten bits.
        int result = (boolValue) ? 0x3ff : 0;
        return (short) result;
    }

    /**
     * Starts from 0 and sets bit i for each entry equal to 1, so {1,0,1} gives 5. Only indexes
     * 0..15 fit in the short.
     */
    public final short packFlags(int[] flagsArray) {
        short result;
        result = toShortFlag(false);
        for (int i = 0; i < flagsArray.length; i++) {
            if (flagsArray[i] == 1) {
                result = (short) (result | (1 << i));
            }
        }
        return result;
    }

    /**
     * index is 1-based, because subtraction binds tighter than the shift: index 3 sets or clears
     * bit 2, mask 4.
     */
    public static short setFlagBit(short currentFlags, int index, boolean boolValue) {
        return (short) ((boolValue) ? (currentFlags | (1 << index - 1))
                : (currentFlags & ~(1 << index - 1)));
    }

    // internal state load and save
    public final boolean isSoundOn() {
        return (soundEnabled == 0) ? true : false;
    }

    public final void setSoundOn(boolean flag) {
        soundEnabled = (byte) (flag ? 0 : 1);
        optionStore.setEnabled(flag);
    }

    public final boolean isVibrateOn() {
        return (vibrateEnabled == 0) ? true : false;
    }

    /**
     * XOR with 1 swaps 0 and 1, then the player is told the new on state.
     */
    public final void toggleSound() {
        soundEnabled = (byte) (soundEnabled ^ 1);
        optionStore.setEnabled((soundEnabled == 0) ? true : false);
    }

    /**
     * Only vibrateEnabled is stored, in byte 0. The other two bytes stay 0, and sound is not
     * persisted.
     */
    public final void saveOptions() {
        byte[] options = new byte[3];
        options[0] = vibrateEnabled;
        Config.saveRecord("option", options, options.length);
    }

    /**
     * With no saved record, both options go back to their defaults. Either way, the player is
     * synced to the current sound setting, which is never read from storage.
     */
    private void loadOptions() {
        byte[] options = Config.loadRecord("option", 3);
        if (options != null) {
            vibrateEnabled = options[0];
        } else {
            resetOptions();
        }
        optionStore.setEnabled((soundEnabled == 0) ? true : false);
    }

    private void resetOptions() {
        soundEnabled = 1;
        vibrateEnabled = 0;
    }
}
