/*
 * Runs the aiming sequence for one throw and draws its gauges. A small state machine, advanced by
 * update(), moves from positioning (state 0) through a swinging angle gauge (1), a power meter (2)
 * and a swinging spin gauge (3) to state 4, where active becomes false. The key handlers only
 * record the key. update() applies it with auto-repeat, and each confirmation is queued in
 * pendingAction and applied on the following tick. setStateFromShot and setLaunchState preset
 * aimX, angle, power and spin and set hasInput, so update() confirms each stage by itself instead
 * of animating it. start() must run before these, because it zeroes those values and, on its first
 * call only, scales the offset tables and fixes the origins that render() draws from.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class ShotController {

    private GameEngine game;
    private GameImages sprites;
    private TextPanel painter;

    /**
     * Ticks since the last state change, reset by setState and wrapped to 0 once it passes 120. It
     * times the auto-confirm, the indicator animation and the blinking arrows.
     */
    private byte frameCounter;
    /**
     * update() does work only on one call in every delayLimit + 1; delayCounter counts the skipped
     * calls in between.
     */
    private int delayLimit;
    private int delayCounter;

    /**
     * Current stage: 0 positioning, 1 angle, 2 power, 3 spin, 4 done.
     */
    private byte state;
    /**
     * Stage to enter on the next effective update() tick. -1 means none is queued.
     */
    private byte pendingAction;
    public boolean active;
    /**
     * Set when a preset shot was loaded. update() then stops animating the gauges and presses
     * confirm (key 53) once frameCounter passes 10.
     */
    private boolean hasInput;

    private int pressedKey;
    /**
     * -1 means no key is being handled; 0 means a fresh press, which fires at once. After that, a
     * held key fires again on every tick once the count passes 5.
     */
    private int repeatCount;
    private boolean releaseRequested;

    /**
     * Lateral step of the hand, kept within -6..6 by handleKey (-4..4 in hard mode); aimTable and
     * the drawing code index it as 6 + aimX.
     */
    public int aimX;
    private int power;
    public int spin;
    /**
     * Swings within -(aimRange - 1)..aimRange - 1 during state 1; the guide tables are indexed
     * with aimRange + angle.
     */
    public int angle;

    /**
     * Snapshot taken by setStateFromShot and setLaunchState, so that restore() can undo their
     * presets.
     */
    private int prevAimX;
    private int prevPower;
    private int prevSpin;
    private int prevAngle;

    /**
     * Percentage points added to or removed from powerLevel per effective tick. With 15, the meter
     * goes 0, 15, ..., 90, then clamps at 100 and turns back.
     */
    private int speedScale;
    private int powerLevel; // Nilai power meter dalam persen
    /**
     * When true, entering state 0 sets ballReleased, which holds the sequence until a key is
     * pressed.
     */
    private boolean autoAim;
    /**
     * While true, update() skips the auto-confirm and the gauge animation, and the next key only
     * clears it.
     */
    public boolean ballReleased;
    public boolean finished;

    /**
     * Set by a key press in state 0 and cleared on entering state 1; it is public for callers to
     * poll.
     */
    public boolean resetPending = false;
    /**
     * Pixel sizes of the guide dots; start() scales them once, together with the offset tables.
     */
    private int ballSize = 4;
    /**
     * Dot offsets from the guide centre, one row per angle and indexed aimRange + angle. They are
     * authored for a 34-pixel-wide spin sprite and rescaled in start().
     */
    private int[][] angleOffsets = {{-10,15},{-9,14},{-8,13},{-7,12},{-6,11},{-4,10},{-2,9},
        {-1,8},{0,8},{1,8},{2,9},{4,10},{6,11},{7,12},{8,13},{9,14},{10,15}};
    private int ballMedium = 2;

    /**
     * Offsets of the second, smaller guide dot, indexed like angleOffsets and scaled the same way.
     */
    private int[][] powerOffsets = { {10,20},{8,20},{6,21},{4,21},{2,22},{0,23},{-2,24},{-3,24},{-5,25},
        {-5,24},{-6,23},{-7,20},{-8,18},{-9,16},{-9,14},{-10,12},{-10,10}};

    /**
     * Offsets of the third guide dot, indexed like angleOffsets and scaled the same way.
     */
    private int[][] spinOffsets = { {10,10},{10,12},{9,14},{9,16},{8,18},{7,20},{6,23},{5,24},{5,25},{3,24},
        {2,24},{0,23},{-2,22},{-4,21},{-6,21},{-8,20},{-10,20}};

    /**
     * Base point of the spin indicator, fixed by the first start() call.
     */
    private int originX;
    private int originY;

    /**
     * Indicator offsets per spin value, read at row 6 + spin, so spin 0 uses row 6, {0,0}, and
     * spin -6 and 6 use the ends.
     */
    private int[][] spinTable = {{-34,8},{-28,7},{-22,5},{-16,3},{-11,2},{-5,1},{0,0},{5,1},{11,2},{16,3},{22,5},{28,7},{34,8}};

    /**
     * Base point of the hand and the aim guides, fixed by the first start() call.
     */
    private int startX;
    private int startY;

    /**
     * Horizontal offset of the hand per aim step, read at row 6 + aimX. Every y entry is 0, so
     * getYAt always returns startY.
     */
    private int[][] aimTable = {{-73,0},{-60,0},{-48,0},{-36,0},{-24,0},{-12,0},{0,0},{12,0},{24,0},{36,0},{48,0},{60,0},{73,0}};

    private boolean rising; // true = meningkat, false = menurun
    /**
     * Guards the one-time scaling in start(); running it twice would scale the tables a second
     * time.
     */
    private boolean scaled = false;

    /**
     * Takes the engine, sprites and painter from the GameEngine singleton. The hard-mode tables
     * are swapped in here, before start() scales them, so the overrides get scaled as well.
     */
    public ShotController() {
        game = GameEngine.getInstance();
        sprites = game.assets;
        painter = game.painter;
        aimX = 0;
        power = 0;
        spin = 0;
        angle = 0;
        autoAim = false;
        ballReleased = false;
        frameCounter = 0;
        if (Config.hardMode)
            useSmallLayout();
        updatePowerLevel();
    }

    private void updatePowerLevel() {
        // Maps power to the meter percentage, for example power 7 gives 70. computePower maps it
        // back.
        powerLevel = (power * 100) / 10;
    }

    /**
     * Hard-mode layout: replaces angleOffsets with a 15-row table and overwrites the two outer
     * rows at each end of powerOffsets and spinOffsets.
     */
    private void useSmallLayout() {
        angleOffsets = null;
        angleOffsets = new int[][]{{-8,6},{-8,5},{-7,4},{-6,3},{-4,2},{-2,1},
            {-1,0},{0,0},{1,0},{2,1},{4,2},{6,3},{7,4},{8,5},{8,6}};
        powerOffsets[0][0] = 10;
        powerOffsets[0][1] = -5;
        powerOffsets[1][0] = 10;
        powerOffsets[1][1] = -4;
        powerOffsets[15][0] = -4;
        powerOffsets[15][1] = -10;
        powerOffsets[16][0] = -5;
        powerOffsets[16][1] = -10;
        spinOffsets[0][0] = 5;
        spinOffsets[0][1] = -10;
        spinOffsets[1][0] = 4;
        spinOffsets[1][1] = -10;
        spinOffsets[15][0] = -10;
        spinOffsets[15][1] = -4;
        spinOffsets[16][0] = -10;
        spinOffsets[16][1] = -5;
    }

    /**
     * Resets the shot to neutral, clears any preset (hasInput false) and queues state 0 through
     * pendingAction. It must be called before any preset method, since it zeroes what they set.
     */
    public final void start(boolean autoAim) {
        aimX = 0;
        power = 0;
        spin = 0;
        angle = 0;
        speedScale = 15;
        if (GameEngine.isDebug()) {
            // In debug builds, the POWER_MOV_SPEED application property scales the meter speed as
            // a percentage. For example, 200 gives 30 points per tick, and a missing property
            // keeps 100%. A non-numeric value makes Integer.parseInt throw NumberFormatException.
            String who = ((MIDlet)MainCanvas.getMidlet()).getAppProperty("POWER_MOV_SPEED");
            int pct = (who == null) ? 100 : Integer.parseInt(who);
            speedScale = speedScale * pct / 100;
        }
        updatePowerLevel();
        this.autoAim = autoAim;
        ballReleased = false;
        hasInput = false;
        active = true;
        pendingAction = 0;

        // Scales every offset by spinData[1].width / 34 with integer division. For example, width
        // 51 turns {-10,15} into {-15,22} (765/34 truncated) and ballSize 4 into 6.
        if (!scaled) {
            for(int i1 = 0; i1 < angleOffsets.length; i1++) {
                for(int j1 = 0; j1 < 2; j1++)
                    angleOffsets[i1][j1] = angleOffsets[i1][j1] * sprites.spinData[1].width / 34;
            }
            for(int i2 = 0; i2 < 17; i2++) {
                for(int k2 = 0; k2 < 2; k2++)
                    powerOffsets[i2][k2] = powerOffsets[i2][k2] * sprites.spinData[1].width / 34;
            }

            for(int i3 = 0; i3 < 17; i3++) {
                for(int l3 = 0; l3 < 2; l3++)
                    spinOffsets[i3][l3] = spinOffsets[i3][l3] * sprites.spinData[1].width / 34;
            }
            ballSize = ballSize * sprites.spinData[1].width / 34;
            ballMedium = ballMedium * sprites.spinData[1].width / 34;
            // The origins are captured here rather than in the constructor, so the drawing methods
            // depend on start() having run once.
            originX = game.painter.centerX;
            originY = Config.laneBottom- Config.aimerHeight;
            startX = game.painter.centerX;
            startY = Config.laneBottom;
            scaled = true;
        }
    }

    private void deactivate() {
        active = false;
    }

    /**
     * Presets one of twelve template shots, chosen by templateKey 0..11, and marks it as automatic
     * input. Any other key keeps the current values but still runs the searches below.
     */
    public final void setStateFromShot(Player shot, int templateKey) {
        prevAimX = aimX;
        prevPower = power;
        prevSpin = spin;
        prevAngle = angle;
        // Shifted by one so that templateKey 0 selects case 1. The template angle and power are
        // target results of BowlingScreen's hit calculations, not input steps.
        int idx = templateKey + 1;
        switch (idx) {
            case 1:
                aimX = 0;
                angle = 2;
                power = 5;
                spin = 0;
                if (Config.hardMode)
                    power = 7;
                break;
            case 2:
                aimX = 0;
                angle = 0;
                power = 6;
                spin = -1;
                break;
            case 3:
                aimX = 0;
                angle = 0;
                power = 3;
                spin = -1;
                break;
            case 4:
                aimX = 0;
                angle = 4;
                power = 6;
                spin = -3;
                if (Config.hardMode) {
                    angle = 3;
                    power = 7;
                }
                break;
            case 5:
                aimX = 0;
                angle = -5;
                power = 6;
                spin = 3;
                if (Config.hardMode)
                    power = 8;
                break;
            case 6:
                aimX = 0;
                angle = -5;
                power = 6;
                spin = 3;
                if (Config.hardMode)
                    power = 8;
                break;
            case 7:
                aimX = 0;
                angle = -5;
                power = 5;
                spin = 3;
                if (Config.hardMode)
                    power = 7;
                break;
            case 8:
                aimX = 2;
                angle = -3;
                power = 6;
                spin = 3;
                if (Config.hardMode) {
                    aimX = -3;
                    angle = 3;
                    power = 7;
                    spin = -3;
                }
                break;
            case 9:
                aimX = 0;
                angle = -5;
                power = 6;
                spin = 3;
                if (Config.hardMode)
                    power = 8;
                break;
            case 10:
                aimX = -5;
                angle = -4;
                power = 2;
                spin = 1;
                if (Config.hardMode) {
                    aimX = -3;
                    power = 5;
                    spin = 4;
                }
                break;
            case 11:
                aimX = 5;
                angle = -2;
                power = 5;
                spin = 6;
                if (Config.hardMode) {
                    aimX = 4;
                    angle = 5;
                    power = 7;
                    spin = -2;
                }
                break;
            case 12:
                aimX = -6;
                angle = -3;
                power = 5;
                spin = -2;
                if (Config.hardMode)
                    {
                    aimX = -1;
                    angle = 2;
                    power = 8;
                    spin = 0;
                }
                break;
        }

        // Cari langkah angle dan power yang menghasilkan nilai template
        int step;
        // Scans the angle steps upward from -aimRange and keeps the first one whose calcHitRight
        // result equals the template angle.
        for(step = -Config.aimRange; step <= Config.aimRange && BowlingScreen.calcHitRight(step, shot) != angle; step++);
        angle = step;
        int level;
        // Same search for power over levels 0..9, using calcHitLeft against the template power.
        for(level = 0; level < 10 && BowlingScreen.calcHitLeft(level, shot) != power; level++);
        power = level;
        // Makes update() confirm each stage automatically with these values, and sets powerLevel
        // so the meter shows the chosen power.
        hasInput = true;
        updatePowerLevel();
    }

    /**
     * Picks a computer throw from the pin state in balkyState and a skill value, targetCount, then
     * blurs it with random noise whose spread shrinks as targetCount grows. Without allowAuto the
     * controller is deactivated, but the values are still computed.
     */
    public final void setLaunchState(Player shot, short balkyState, int targetCount, boolean allowAuto) {
        prevAimX = aimX;
        prevPower = power;
        prevSpin = spin;
        prevAngle = angle;
        if (allowAuto)
            hasInput = allowAuto;
        else
            deactivate();
        // targetSide 0 uses the fixed presets that depend only on targetCount; 1 reads individual
        // pin flags. The flag-equality case and the frame/throw tests decide which one applies.
        int targetSide = 0;
        if (balkyState == GameEngine.toShortFlag(true)) {
            targetSide = 0;
        } else if (shot.frame == 9) {
            if (shot.currentThrow == 1) {
                if (shot.getPinResult(9, 0) != 10)
                    targetSide = 1;
            }
            else if (shot.currentThrow == 2 && shot.getPinResult(9, 0) == 10)
                targetSide = 1;
        }
        else if (shot.currentThrow == 1)
            targetSide = 1;
        // Presets by skill: below 5 a straight throw, 5..8 an angled throw with spin, 9 and above
        // a sharper angle. Hard mode changes some of these.
        if (targetSide == 0) {
            if(targetCount < 5)
            {
                power = 7;
                aimX = 0;
                spin = 0;
                angle = 0;
            }
            else if(targetCount < 9)
            {
                power = 7;
                aimX = 3;
                spin = 4;
                angle = -4;
                if(Config.hardMode)
                {
                    power = 6;
                    spin = 3;
                }
            } else
            {
                power = 7;
                aimX = 0;
                spin = 3;
                angle = -6;
                if(Config.hardMode)
                {
                    power = 8;
                    aimX = 0;
                    spin = 3;
                    angle = -5;
                }
            }
        } else {
            power = 7;
            angle = 0;
            // Counts the set flags in two groups, {1,3,6,7} and {2,5,8,9}. For example, flags 0
            // and 3 give counts 1 and 0, and the tree below then picks aimX 3, spin 3, angle -2.
            int bitMap[][] = { {1,3,6,7}, {2,5,8,9} };
            int bitCount[] = { 0, 0 };
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 4; j++) {
                    if (Config.hasFlag(balkyState, bitMap[i][j]))
                        bitCount[i]++;
                }
            }
            // Decision tree: flag 0 first, then flag 4, then whichever group has more flags, with
            // flags 6, 3, 9 and 5 refining each branch.
            if (Config.hasFlag(balkyState, 0)) {
                if (bitCount[0] > bitCount[1]) {
                    if (!Config.hasFlag(balkyState, 6) && !Config.hasFlag(balkyState, 3)) {
                        aimX = 0;
                        spin = 0;
                        angle = -1;
                    }
                    else if (Config.hasFlag(balkyState, 6)) {
                        power = 9;
                        aimX = 0;
                        spin = -1;
                        angle = 3;
                    }
                    else {
                        aimX = 3;
                        spin = 3;
                        angle = -2;
                    }
                }
                else if (bitCount[0] < bitCount[1]) {
                    if (!Config.hasFlag(balkyState, 9) && !Config.hasFlag(balkyState, 5)) {
                        aimX = 0;
                        spin = 0;
                        angle = 1;
                    } else if (Config.hasFlag(balkyState, 9)) {
                        aimX = -3;
                        spin = -4;
                        angle = -4;
                    } else {
                        aimX = -3;
                        spin = -3;
                        angle = 2;
                    }
                } else {
                    power = 14;
                    aimX = 0;
                    spin = 1;
                    angle = -4;
                }
            } else if (Config.hasFlag(balkyState, 4)) {
                if (Config.hasFlag(balkyState, 9)) {
                    power = 8;
                    aimX = 1;
                    spin = -1;
                    angle = 3;
                } else if (Config.hasFlag(balkyState, 6)) {
                    power = 8;
                    aimX = -1;
                    spin = 2;
                    angle = -6;
                } else if (bitCount[0] > bitCount[1]) {
                    aimX = 2;
                    spin = 1;
                    angle = 0;
                } else if (bitCount[0] < bitCount[1]) {
                    aimX = -2;
                    spin = -1;
                    angle = 0;
                } else {
                    aimX = 0;
                    spin = 0;
                    angle = 0;
                }
            } else if (bitCount[0] > bitCount[1]) {
                if (Config.hasFlag(balkyState, 6)) {
                    if (Config.hasFlag(balkyState, 3)) {
                        if (!Config.hasFlag(balkyState, 1) && !Config.hasFlag(balkyState, 7)) {
                            aimX = 0;
                            spin = 1;
                            angle = -3;
                        } else {
                            aimX = 1;
                            spin = 0;
                            angle = -1;
                        }
                    } else if (!Config.hasFlag(balkyState, 1) && !Config.hasFlag(balkyState, 7)) {
                        aimX = 0;
                        spin = 1;
                        angle = -4;
                    } else {
                        aimX = 0;
                        spin = 1;
                        angle = -3;
                    }
                } else if (Config.hasFlag(balkyState, 3)) {
                    if (!Config.hasFlag(balkyState, 1) && !Config.hasFlag(balkyState, 7)) {
                        aimX = 0;
                        spin = 1;
                        angle = -4;
                    } else {
                        aimX = 1;
                        spin = 2;
                        angle = -4;
                    }
                } else {
                    aimX = 1;
                    spin = 2;
                    angle = -4;
                }
            } else if (Config.hasFlag(balkyState, 9)) {
                if (Config.hasFlag(balkyState, 5)) {
                    if (!Config.hasFlag(balkyState, 2) && !Config.hasFlag(balkyState, 8)) {
                        aimX = 0;
                        spin = -1;
                        angle = 3;
                    } else if (!Config.hasFlag(balkyState, 8)) {
                        aimX = 1;
                        spin = 0;
                        angle = 3;
                    } else {
                        aimX = 0;
                        spin = -1;
                        angle = 2;
                    }
                } else if (!Config.hasFlag(balkyState, 2) && !Config.hasFlag(balkyState, 8)) {
                    aimX = 0;
                    spin = -1;
                    angle = 5;
                } else if (!Config.hasFlag(balkyState, 8)) {
                    aimX = -2;
                    spin = -2;
                    angle = 3;
                } else {
                    aimX = 1;
                    spin = 1;
                    angle = 2;
                }
            } else if (Config.hasFlag(balkyState, 5)) {
                if (!Config.hasFlag(balkyState, 2) && !Config.hasFlag(balkyState, 8)) {
                    aimX = 0;
                    spin = -1;
                    angle = 4;
                } else {
                    aimX = -1;
                    spin = -2;
                    angle = 3;
                }
            } else {
                aimX = -1;
                spin = -1;
                angle = 2;
            }
        }
        // Skill correction: compares a value read from the player's bonus entries with per-frame
        // thresholds and nudges targetCount by 4, which changes the noise spread below.
        int pins = shot.frame;
        int pinLean = 0;
        int lo = 0;
        int hi = 0;
        // Per-frame thresholds lo and hi grow with targetCount; both are multiplied by the frame
        // number before the comparison.
        if (targetCount <= 4) {
            lo = 6;
            hi = 11;
        }
        else if (targetCount <= 8) {
            lo = 11;
            hi = 17;
        }
        else if (targetCount <= 12) {
            lo = 18;
            hi = 21;
        }
        else if (targetCount <= 16) {
            lo = 19;
            hi = 27;
        } else {
            lo = 19;
            hi = 30;
        }
        // Walks the bonus entries until -1 or the frame number and keeps the last value read, not
        // a sum.
        int k = 0;
        while (k < pins && shot.getBonusValue(k) != -1)
            pinLean = shot.getBonusValue(k++);
        // Example: frame 5 and targetCount 6 give thresholds 55 and 85. A last value of 40 with k
        // = 3 gets +60 (5 >= 3 + 2), reaching 100, so targetCount drops to 2 on side 1, the widest
        // noise.
        if (pins > 1) {
            if (pins >= k + 2)
                pinLean += 60;
            else if (pins >= k + 1)
                pinLean += 30;
            if (pinLean < lo * pins) {
                targetCount += 4;
            } else if (pinLean >= hi * pins) {
                // Setting targetCount to 100 makes both noise chains below add nothing, because x
                // % 19 and x % 16 can never reach 100.
                if (targetSide == 0 && targetCount > 8) {
                    angle++;
                    targetCount = 100;
                }
                else
                    targetCount -= 4;
            }
        }
        // Power noise: up to 4 gives 2 - r%5, which is -2..2 for a non-negative r; up to 8 gives
        // -1..2; up to 12 gives 0..1. Above 12, noise applies only when r%19 reaches targetCount.
        int nd = 0;
        if (targetCount <= 4)
            nd = 2 - GameEngine.nextRandom() % 5;
        else if (targetCount <= 8)
            nd = 2 - GameEngine.nextRandom() % 4;
        else if(targetCount <= 12)
            nd = 1 - GameEngine.nextRandom() % 2;
        else if(GameEngine.nextRandom() % 19 >= targetCount)
            nd = 1 - GameEngine.nextRandom() % 2;
        power += nd;
        nd = 0;
        // Spin noise follows the same pattern with narrower ranges; from 9 up it applies only when
        // r%16 reaches targetCount.
        if (targetCount <= 4)
            nd = (2 - GameEngine.nextRandom() % 5);
        else if (targetCount <= 8)
            nd = (1 - GameEngine.nextRandom() % 3);
        else if (GameEngine.nextRandom() % 16 >= targetCount)
            nd = (0 - GameEngine.nextRandom() % 2);
        spin += nd;
        // Keeps angle within -(aimRange - 1)..aimRange - 1, so aimRange + angle stays between 1
        // and 2*aimRange - 1, the span the swinging gauge also uses.
        if (angle >= Config.aimRange)
            angle = Config.aimRange - 1;
        else if (angle <= -Config.aimRange)
            angle = -(Config.aimRange - 1);
        // Power is limited to 4..9 here, after the noise.
        if (power >= 10) {
            power = 9;
        }
        else if(power < 4)
            power = 4;
        if(spin >= 7) {
            spin = 6;
        }
        else if(aimX <= -7)
            spin = -6;
        updatePowerLevel();
    }

    /**
     * Reverts aimX, power, spin and angle to the snapshot taken by the last preset call, and
     * resyncs the meter.
     */
    public final void restore() {
        aimX = prevAimX;
        power = prevPower;
        spin = prevSpin;
        angle = prevAngle;
        updatePowerLevel();
    }

    // Menghitung ulang power dari powerLevel lalu mengembalikannya
    public final int getPowerLevel() {
        computePower();
        return power;
    }

    private void computePower() {
        // Reads the meter back as a power level with integer division and a floor of 4. For
        // example, 45% gives 4, 30% gives 3 and is raised to 4, and 100% gives 10.
        power = (byte)((powerLevel * 10) / 100);
        if(power < 4)
            power = 4;
    }

    /**
     * Screen x of the hand for aim step i, taken as row 6 + i of aimTable. For example, i = 2
     * reads 24, giving startX + 24.
     */
    public final int getXAt(int i) {
        return startX + aimTable[7 + i - 1][0];
    }

    public final int getYAt(int i) {
        return startY + aimTable[7 + i - 1][1];
    }

    /**
     * Extends the line from the spin-indicator position through the aim target to the ground line.
     * For example, from (100,50) through (124,150) to y 130 gives 100 - (-80*24)/100 = 100 + 19 =
     * 119, with truncating division.
     */
    public final int predictX(int i, int spinStep) {
        int startAimX = originX + spinTable[7 + spinStep - 1][0];
        int startAimY = originY + spinTable[7 + spinStep - 1][1];
        int targetX = getXAt(i);
        int targetY = getYAt(i);
        int groundY = getGroundOffset();
        return startAimX - ((startAimY - groundY) * (targetX - startAimX)) / (targetY - startAimY);
    }

    /**
     * Ground line used by predictX: the lane bottom raised by the ball height.
     */
    public static int getGroundOffset() {
        return Config.laneBottom - Config.ballHeight;
    }

    /**
     * Only records the key and restarts the repeat count; the key is acted on in update().
     */
    public final boolean onKeyDown(int key) {
        if (state == 0)
            resetPending = true;
        repeatCount = 0;
        pressedKey = key;
        return true;
    }

    /**
     * A release with no key in progress (repeatCount -1) is ignored. Otherwise repeating stops
     * after the next handled tick.
     */
    public final boolean onKeyUp() {
        if(repeatCount != -1)
            releaseRequested = true;
        return false;
    }

    /**
     * Per-tick driver: it waits out the delay, applies a queued stage, handles the held key, then
     * either auto-confirms a preset or moves the current gauge. It returns whether the sequence is
     * still running.
     */
    public final boolean update() {
        if (active && !tickDelay()) {
            // Applying the queued stage before the key step matters: setState sets repeatCount to
            // -1, so holding confirm cannot skip through several stages in one press.
            if (pendingAction != -1)
                setState(pendingAction);

            if (repeatCount != -1) {
                if (repeatCount == 0 || repeatCount > 5)
                    handleKey(pressedKey);
                repeatCount++;
                if (releaseRequested) {
                    repeatCount = -1;
                    releaseRequested = false;
                }
            }

            frameCounter++;
            if (frameCounter > 120)
                frameCounter = 0;

            if (ballReleased)
                return active;

            // A preset shot waits 11 ticks per stage (frameCounter goes above 10), then confirms.
            // The next tick's setState resets frameCounter for the following stage.
            if (hasInput) {
                if (frameCounter > 10)
                    handleKey(53);
            } else {
                switch (state) {
                    case 1:
                        // Starting from 0, the angle bounces between its limits: reaching aimRange
                        // steps it back to aimRange - 2, so the value seen after each tick stays
                        // within ±(aimRange - 1).
                        if (rising) {
                            if (++angle >= Config.aimRange) {
                                angle -= 2;
                                rising = false;
                            }
                        } else if (--angle <= -Config.aimRange) {
                            angle += 2;
                            rising = true;
                        }
                        break;
                    case 2:
                        // The meter moves by speedScale and clamps at 0 and 100, turning around at
                        // each end.
                        if (rising) {
                            if (powerLevel < 100)
                                powerLevel += speedScale;
                            if (powerLevel >= 100) {
                                powerLevel = 100;
                                rising = false;
                            }
                        } else {
                            if (powerLevel > 0)
                                powerLevel -= speedScale;
                            if (powerLevel <= 0) {
                                powerLevel = 0;
                                rising = true;
                            }
                        }
                        break;
                    case 3:
                        // Spin bounces the same way as angle, so it stays within -6..6, which
                        // keeps spinTable's index 6 + spin within 0..12.
                        if (rising) {
                            if (++spin >= 7) {
                                spin -= 2;
                                rising = false;
                            }
                        } else if (--spin <= -7) {
                            spin += 2;
                            rising = true;
                        }
                        break;
                    case 0:
                    default:
                        break;
                }
            }
            return active;
        }
        return active;
    }

    /**
     * Draws the current stage. Each later stage's drawing also calls the earlier ones, so the
     * hand, angle guide and meter stay visible under the current gauge.
     */
    public final void render() {
        switch (state) {
            case 0:
                drawPlayer(true);
                break;
            case 1:
                drawAimGuides();
                break;
            case 2:
                drawSpinBar();
                break;
            case 3:
            case 4:
                drawAll();
                break;
        }
    }

    private boolean tickDelay() {
        return tickCounter(delayLimit);
    }

    /**
     * Returns true to skip a tick. With limit 1 the calls go skip, run, skip, run; with limit 0
     * every call runs.
     */
    private boolean tickCounter(int limit) {
        if (delayCounter < limit) {
            delayCounter++;
            return true;
        }
        delayCounter = 0;
        return false;
    }

    /**
     * Enters a stage and clears the per-stage input state, so a key pressed before the change does
     * not carry over. Stages 1 and 2 start from zero unless a preset supplied the value.
     */
    private void setState(byte newState) {
        int delayFrames = 0;
        switch (newState) {
            case 0:
                if (autoAim)
                    ballReleased = true;
                finished = true;
                delayFrames = 0;
                break;
            case 1:
                if (!hasInput)
                    angle = 0;
                finished = false;
                resetPending = false;
                delayFrames = 0;
                rising = false;
                break;
            case 2:
                if (!hasInput)
                    power = 0;
                updatePowerLevel();
                delayFrames = 0;
                rising = true;
                break;
            case 3:
                computePower();
                // Entering spin at the minimum power 4 gives (10-4)/6 = 1, so the spin gauge moves
                // every second tick; power 5 and above gives 0.
                delayFrames = (10 - power) / 6;
                rising = false;
                break;
            case 4:
                active = false;
                break;
        }
        // Preset shots never slow down.
        if(hasInput)
            delayFrames = 0;
        delayLimit = delayFrames;
        state = newState;
        pendingAction = -1;
        frameCounter = 0;
        repeatCount = -1;
        releaseRequested = false;
    }

    /**
     * Turns a key into an action for the current stage. Only 53 advances, through pendingAction,
     * and 52 and 54 move the hand only in state 0.
     */
    private boolean handleKey(int key) {
        // The first key after ballReleased only dismisses it and restarts frameCounter.
        if(ballReleased) {
            ballReleased = false;
            BowlingScreen.instance.updatePlayerLabel();
            frameCounter = 0;
            return true;
        }
        switch (state) {
            case 0:
                switch (key) {
                    case 52: // 4: kiri
                        // Hard mode narrows the hand to -4..4 instead of -6..6.
                        if(aimX > -6) {
                            if(Config.hardMode) {
                                if(aimX > -4)
                                    aimX--;
                            }
                            else
                                aimX--;
                        }
                        break;
                    case 53: // 5: fire/konfirmasi
                        pendingAction = 1;
                        break;
                    case 54: // 6: kanan
                        if(aimX < 6) {
                            if(Config.hardMode) {
                                if(aimX < 4)
                                    aimX++;
                            }
                            else
                                aimX++;
                        }
                        break;
                }
                break;
            case 1:
                switch (key){
                    case 53: // 5
                        pendingAction = 2;
                        break;
                }
                break;
            case 2:
                switch (key) {
                    case 53: // 5
                        pendingAction = 3;
                        break;
                }
                break;
            case 3:
                switch (key) {
                    case 53: // 5
                        pendingAction = 4;
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Full repaint of the lane background: clears the screen, then draws the lane, and, when the
     * Config flags allow, the lower HUD and the side arrows, all relative to the canvas centre and
     * laneBottom.
     */
    public final void drawAimer() {
        painter.clearScreen(0);
        int base = Config.laneBottom;
        int ch = sprites.lane.getHeight();
        int ah = sprites.laneAds.getHeight();
        int laneWidth = sprites.lane.getWidth();
        int lx = ((GameCanvas)MainCanvas.instance).centerX - (laneWidth >> 1);
        int rx = ((GameCanvas)MainCanvas.instance).centerX + (laneWidth >> 1);


        painter.drawImage(sprites.lane, ((GameCanvas)MainCanvas.instance).centerX, base, 33);
        if(Config.showLowerHud) {
            painter.drawImage(sprites.laneAds, ((GameCanvas)MainCanvas.instance).centerX, base - ch, 33);
            painter.drawImage(sprites.bottom, ((GameCanvas)MainCanvas.instance).centerX, base, 17);
        }
        if(Config.showSideArrows) {
            painter.drawImage(sprites.left, lx, base, 40);
            painter.drawImage(sprites.right, rx, base, 36);
        }
    }

    /**
     * Draws the same images as drawAimer without clearing the screen, passing the rectangle to
     * each call. Callers pass the area of the gauge they are about to redraw.
     */
    private void drawAimerScaled(int x, int y, int width, int height) {
        int base = Config.laneBottom;
        int ch = sprites.lane.getHeight();
        int ah = sprites.laneAds.getHeight();
        int laneWidth = sprites.lane.getWidth();
        int lx = ((GameCanvas)MainCanvas.instance).centerX - (laneWidth >> 1);
        int rx = ((GameCanvas)MainCanvas.instance).centerX + (laneWidth >> 1);
        painter.drawImageClippedAt(sprites.lane, ((GameCanvas)MainCanvas.instance).centerX, base, 33, x, y, width, height);
        if(Config.showLowerHud) {
            painter.drawImageClippedAt(sprites.laneAds, ((GameCanvas)MainCanvas.instance).centerX, base - ch, 33, x, y, width, height);
            painter.drawImageClippedAt(sprites.bottom, ((GameCanvas)MainCanvas.instance).centerX, base, 17, x, y, width, height);
        }
        if(Config.showSideArrows) {
            painter.drawImageClippedAt(sprites.left, lx, base, 40, x, y, width, height);
            painter.drawImageClippedAt(sprites.right, rx, base, 36, x, y, width, height);
        }
    }

    private void drawIndicator(int x, int y, boolean showAnim) {
        int anim = 0;
        byte num;
        // Animated, the frame index cycles through arrowsData with frameCounter; otherwise frame 1
        // is used.
        if(showAnim)
            num = (byte)(0 + (frameCounter % sprites.arrowsData.length));
        else
            num = 1;
        // Hard mode shifts the point and draws the whole arrows image, so the frame chosen above
        // is not used.
        if(Config.hardMode) {
            x -= 5;
            if(Config.wideMode)
                y -= 5;
            else
                y += 10;
            painter.drawImage(sprites.arrows, x, y, 20);
        } else {
            // Converts the point to the frame's top-left so that the arrow's bottom centre sits on
            // (x, y).
            int dx = x - (sprites.arrowsData[num].width >> 1);
            int dy = y - sprites.arrowsData[num].height;
            painter.drawImageClipped(sprites.arrows, dx, dy, 20, sprites.arrowsData[num].x, sprites.arrowsData[num].y, sprites.arrowsData[num].width, sprites.arrowsData[num].height);
        }
    }

    /**
     * Draws the hand at the current aim step. In state 0 it first repaints the background strip
     * behind the hand, and while ballReleased is set it adds blinking arrows and a message banner.
     */
    private void drawPlayer(boolean showIndicator) {
        int handCenterX = startX + Config.scale(aimTable[7 + aimX - 1][0]);
        int handY = painter.height + aimTable[7 + aimX - 1][1];

        if(state == 0)
            drawAimerScaled(0, handY - sprites.hand.getHeight(), game.painter.width, sprites.hand.getHeight());
        if(showIndicator) {
            int handX = handCenterX - (sprites.hand.getWidth() >> 1);
            int hy = handY - sprites.hand.getHeight();
            painter.drawImage(sprites.hand, handX, hy, 20);
        }
        if(ballReleased) {
            int sx = 0;
            int sw = sprites.arrows2.getWidth() >> 1;
            int sh = sprites.arrows2.getHeight();
            int x1 = handCenterX - (sprites.hand.getWidth() >> 1) - sw - 5;
            int y1 = handY - (sprites.hand.getHeight() >> 1) - sh;
            // Alternates every 12 ticks between the left half of arrows2, drawn left of the hand,
            // and the right half, drawn right of it.
            if(frameCounter % 24 < 12) {
                painter.drawImageClipped(sprites.arrows2, x1, y1, 20, sx, 0, sw, sh);
            } else {
                sx += sw;
                sw = sprites.arrows2.getWidth() >> 1;
                sh = sprites.arrows2.getHeight();
                int x2 = handCenterX + (sprites.hand.getWidth() >> 1) + 5;
                int y2 = handY - (sprites.hand.getHeight() >> 1) - sh;
                painter.drawImageClipped(sprites.arrows2, x2, y2, 20, sx, 0, sw, sh);
            }
            drawBanner(Strings.get(216));
        }
    }

    /**
     * Draws text on a black band centred vertically, with one-pixel white and grey lines at its
     * edges, using font 1 with spacing 4 for the duration of the call.
     */
    private void drawBanner(String text) {
        byte boldFace = 1;
        // The value saved here is passed back to setFontSpacing at the end, so the spacing of 4
        // affects only this banner.
        int prevSpacing = TextPanel.getFontBaseline(boldFace);
        TextPanel.setFontSpacing(boldFace, 4);

        int fontH = TextPanel.getFontHeight(boldFace);
        int textH = TextPanel.getWrappedTextHeight(text, painter.width - 30, boldFace);
        // One font height of padding above and below the text. For example, font height 12 and
        // text height 24 give a band 48 high; with centerY 100 it starts at y 76.
        int bannerH = (fontH << 1) + textH;
        int bannerY = painter.centerY - (bannerH >> 1);

        painter.fillRect(0, bannerY - 2, painter.width, 1, 0xFFFFFF);
        painter.fillRect(0, bannerY - 1, painter.width, 1, 0x969696);
        painter.fillRect(0, bannerY, painter.width, bannerH, 0);
        painter.fillRect(0, bannerY + bannerH - 1, painter.width, 1, 0x969696);
        painter.fillRect(0, bannerY + bannerH, painter.width, 1, 0xFFFFFF);
        painter.drawTextWrapped(text, 15, bannerY + fontH, painter.width - 30, boldFace, 20);

        TextPanel.setFontSpacing(boldFace, prevSpacing);
    }

    /**
     * Draws the angle guide over the hand: a label, frame 1 of the spin sprite centred on the
     * hand's x, and three dots whose positions all come from the current angle.
     */
    private void drawAimGuides() {
        int centerX = startX + Config.scale(aimTable[7 + aimX - 1][0]);
        int ys = Config.laneBottom - sprites.spin.getHeight();
        int v = 1;
        int size = 34;
        // Hard mode places the guide a fixed 27 pixels above laneBottom instead of the sprite
        // height.
        if(Config.hardMode)
            ys = Config.laneBottom - 27;
        if(state == 1)
            drawAimerScaled(centerX - (size >> 1), ys, size, size);
        drawPlayer(false);
        int ballX = 0;
        int ballY = 0;
        int guideX = centerX;
        String label = Strings.get(108);
        painter.drawTextLine(label, guideX, ys - 1, (byte)1, 33);
        short sx = sprites.spinData[v].x;
        short sy = sprites.spinData[v].y;
        short sw = sprites.spinData[v].width;
        short sh = sprites.spinData[v].height;
        painter.drawImageClipped(sprites.spin, guideX - (sw >> 1), ys, 20, sx, sy, sw, sh);
        int primaryX = 0;
        int primaryY = 0;
        // All three dot tables are indexed by aimRange + angle, so each table needs at least
        // 2*aimRange rows.
        ballX = centerX + angleOffsets[Config.aimRange + angle][0];
        ballY = ys + angleOffsets[Config.aimRange + angle][1];
        int ballW = ballSize;
        int ballH = ballSize;
        painter.fillRect(ballX - (ballW >> 1), ballY - (ballH >> 1), ballW, ballH, 0);
        ballX = centerX + powerOffsets[Config.aimRange + angle][0];
        ballY = ys + powerOffsets[Config.aimRange + angle][1];
        int midW = ballMedium;
        int midH = ballMedium;
        painter.fillRect(ballX - (midW >> 1), ballY - (midH >> 1), midW, midH, 0);

        ballX = centerX + spinOffsets[Config.aimRange + angle][0];
        ballY = ys + spinOffsets[Config.aimRange + angle][1];
        painter.fillRect(ballX - (midW >> 1), ballY - (midH >> 1), midW, midH, 0);
    }

    /**
     * Draws the vertical meter from the power sprite, filled from the bottom in proportion to
     * powerLevel, with its label written one character per line down the left edge.
     */
    private void drawSpinBar() {
        int spinBarOffsetY;
        // Subtraction binds tighter than >>, so these are half the size differences between the
        // frame and the fill, used to centre the fill inside the frame.
        int spinOffsetX = sprites.powerData[1].width - sprites.powerData[2].width >> 1;
        int spinOffsetY = sprites.powerData[1].height - sprites.powerData[2].height >> 1;
        if(state == 2)
            drawAimerScaled(2 + sprites.powerData[0].width, 20 + spinOffsetY, sprites.powerData[2].width, sprites.powerData[2].height);
        drawPlayer(false);
        drawAimGuides();
        int spinLabelY = 0;
        int spinLabelX = 0;
        int spinLabelW = 0;
        int spinLabelH = 0;
        int spinBarX = 2 + sprites.powerData[0].width;
        spinBarOffsetY = 0;
        String spinLabel = Strings.get(107);
        int h = TextPanel.getFontHeight((byte)1);
        for(int i1 = 0; i1 < spinLabel.length(); i1++)
            painter.drawTextLine(spinLabel.substring(i1, i1 + 1), 3, 20 + i1 * h, (byte)1, 20);
        int sx = spinBarX;
        int sy = 20;
        int sw = sprites.powerData[1].width;
        int sh = sprites.powerData[1].height;
        int dx = sx;
        int dy = sy;
        sx = sprites.powerData[1].x;
        sy = sprites.powerData[1].y;
        sw = sprites.powerData[1].width;
        sh = sprites.powerData[1].height;
        painter.drawImageClipped(sprites.power, dx, dy, 20, sx, sy, sw, sh);
        // The fill's bottom sits spinOffsetY above the frame's bottom. For example, a 60-pixel
        // frame, 50-pixel fill and powerLevel 40 give a 20-pixel fill whose top is at 20 + 55 - 20
        // = 55.
        sx = dx + spinOffsetX;
        sy = dy + (sh - spinOffsetY);
        sw = sprites.powerData[2].width;
        sh = sprites.powerData[2].height * powerLevel / 100;
        sy -= sh;
        dx = sx;
        dy = sy;
        sx = sprites.powerData[2].x;
        sy = sprites.powerData[2].y;
        sw = sprites.powerData[2].width;
        sh = sprites.powerData[2].height * powerLevel / 100;
        painter.drawImageClipped(sprites.power, dx, dy, 20, sx, sy, sw, sh);
    }

    /**
     * Draws the spin stage on top of every earlier stage. In state 3 it first repaints the band
     * that the indicator moves through; hard mode shifts that band down by 32.
     */
    public final void drawAll() {
        int spinHandleY = Config.scale(spinTable[0][1]);
        int j1 = 0;
        if(Config.hardMode)
            j1 = 32;
        int aimerY = Config.laneBottom - Config.scale(Config.aimerHeight);
        if(state == 3)
            drawAimerScaled(0, aimerY - sprites.arrowsData[0].height - 10 + j1, painter.width, spinHandleY + sprites.arrowsData[0].height + 10);
        drawPlayer(false);
        drawAimGuides();
        drawSpinBar();
        // The indicator follows the current spin through spinTable and animates only in state 3;
        // in state 4 it stays on frame 1.
        drawIndicator(originX + Config.scale(spinTable[7 + spin - 1][0]), aimerY + Config.scale(spinTable[7 + spin - 1][1]), state == 3);
    }
}
