package unnamed;

/**
 * One bowler in a game: the pins each throw knocked down, the pins it left standing, the running
 * score by ten-pin rules and whose turn within the frame it is. frame and currentThrow always
 * point at the next throw.
 */
public final class Player {
    public Contestant contestant;
    /**
     * Pins knocked down by each throw of each frame; -1 when not thrown.
     */
    public int[][] frames = new int[10][3];
    /**
     * Bits of the pins left standing after each throw. Only the low ten bits are used, and a set
     * bit is a standing pin, so 0 means all are down.
     */
    private short[][] standing = new short[10][3];
    /**
     * Whether each throw's path went into the gutter.
     */
    private boolean[][] gutters = new boolean[10][3];
    /**
     * Running totals per frame, -1 until countScore can settle them.
     */
    private int[] totals = new int[10];
    public int frame;
    public int currentThrow;
    /**
     * Frames finished.
     */
    public int throwCount;
    public boolean done;
    /**
     * The pins standing for the next throw.
     */
    public short startRoll;
    private short fullRack;
    private int frameCount;
    private int score;
    private int result;
    private boolean gutter;

    /**
     * Starts a game of frameCount frames, each begun on the rack given by the ten pin bits.
     */
    public final void initialize(Contestant contestant, int frameCount, short rack) {
        this.contestant = contestant;
        this.frameCount = frameCount;
        fullRack = (short) (rack & 0x3ff);
        for (int f = 0; f < 10; f++) {
            totals[f] = -1;
            for (int t = 0; t < 3; t++) {
                frames[f][t] = -1;
                standing[f][t] = 0;
                gutters[f][t] = false;
            }
        }
        frame = 0;
        currentThrow = 0;
        throwCount = 0;
        done = false;
        score = 0;
        // -1 until a throw earns a named result.
        result = -1;
        startRoll = fullRack;
    }

    /**
     * The computer bowls for a contestant that has a skill level.
     */
    public final boolean isComputer() {
        return contestant.mode > 0;
    }

    public final int getLevel() {
        return contestant.mode;
    }

    public final int getPinResult(int f, int t) {
        return frames[f][t];
    }

    public final void setCell(int f, int t, int value) {
        frames[f][t] = value;
    }

    public final int getFrameScore(int f, int t) {
        return standing[f][t];
    }

    public final void setCellBonus(int f, int t, int value) {
        standing[f][t] = (short) value;
    }

    public final void setPinResult(int f, int mask) {
        if (f < 10) {
            standing[f][0] = (short) mask;
        }
    }

    public final boolean isPinSet(int f, int t) {
        return gutters[f][t];
    }

    /**
     * The running score up to frame f, or -1 while its bonus balls are still to come.
     */
    public final int getBonusValue(int f) {
        return totals[f];
    }

    public final int getTotal() {
        return score;
    }

    public final void setScore(int total) {
        score = total;
    }

    /**
     * Takes the length of the ball's path: a path cut short went into the gutter.
     */
    public final void setLocked(byte pathLength) {
        gutter = pathLength < PieceList.STEPS;
    }

    /**
     * Records how many pins the throw knocked down; setPinMask then says which still stand.
     */
    public final void setBonus(int knocked) {
        frames[frame][currentThrow] = knocked;
        gutters[frame][currentThrow] = gutter;
    }

    /**
     * Records the pins left standing. After a scored throw (setBonus) it moves on to the next
     * throw by ten-pin rules and counts the score.
     */
    public final void setPinMask(short mask) {
        standing[frame][currentThrow] = mask;
        startRoll = mask;
        int knocked = frames[frame][currentThrow];
        // A mask set before setBonus for this throw only updates the standing pins; the turn does
        // not move on.
        if (knocked == -1) {
            return;
        }
        // A fresh rack is the first throw of a frame. In the tenth frame it is also a throw after
        // a strike or a spare has cleared the pins.
        boolean freshRack = currentThrow == 0 || (frame == 9 && (currentThrow == 1 ? frames[9][0] == 10
                : frames[9][1] == 10 || frames[9][0] + frames[9][1] == 10));
        boolean strike = freshRack && mask == 0;
        result = -1;
        // The order matters. A gutter ball with nothing knocked down beats every other result, and
        // nine pins counts only on a fresh rack.
        if (gutter && knocked == 0) {
            result = 0;
        } else if (strike) {
            result = isStrikeBefore() ? 4 : 3;
        } else if (mask == 0) {
            result = 2;
        } else if (freshRack && knocked == 9) {
            result = 1;
        }
        boolean frameOver;
        if (frame == 9) {
            // Example: 7 then 2 ends the tenth frame, while 7 then 3 earns the third throw.
            frameOver = currentThrow == 2 || (currentThrow == 1 && frames[9][0] + knocked < 10);
        } else {
            frameOver = strike || currentThrow == 1;
        }
        if (frameOver) {
            nextFrame();
        } else {
            currentThrow++;
            // Only the tenth frame can clear the rack and go on, so it gets a full rack again.
            if (mask == 0) {
                startRoll = fullRack;
            }
        }
        countScore();
    }

    /**
     * Ends the frame after its one throw, in the games that score no frames.
     */
    public final void advanceFrame() {
        nextFrame();
    }

    /**
     * The result of the last throw for the animation: 0 gutter ball, 1 nine pins, 2 spare,
     * 3 strike, 4 strike after a strike; -1 for none of these.
     */
    public final int lastResult() {
        return result;
    }

    /**
     * True between frames: no throw of the frame is made yet.
     */
    public final boolean frameComplete() {
        return currentThrow == 0;
    }

    public final boolean hasExtraThrow() {
        return currentThrow != 0 && !done;
    }

    public final boolean hasRoom() {
        return !done;
    }

    private boolean isStrikeBefore() {
        if (currentThrow > 0) {
            return frames[frame][currentThrow - 1] == 10;
        }
        return frame > 0 && frames[frame - 1][0] == 10;
    }

    private void nextFrame() {
        throwCount++;
        currentThrow = 0;
        startRoll = fullRack;
        // With fewer than ten frames, done is set early and frame stays on the last frame played.
        if (throwCount >= frameCount) {
            done = true;
        } else {
            frame++;
        }
    }

    private void countScore() {
        // 21 is the most throws in ten frames: two in each of the first nine and three in the
        // tenth.
        int[] rolls = new int[21];
        int count = 0;
        int[] firstRoll = new int[10];
        for (int f = 0; f < 10; f++) {
            firstRoll[f] = count;
            for (int t = 0; t < 3; t++) {
                if (frames[f][t] != -1) {
                    rolls[count++] = frames[f][t];
                }
            }
        }
        int total = 0;
        for (int f = 0; f < 10; f++) {
            totals[f] = -1;
            int r = firstRoll[f];
            if (r >= count || frames[f][0] == -1) {
                break;
            }
            int needed;
            if (f == 9) {
                // The tenth frame's bonus balls are its own throws.
                needed = (frames[9][0] == 10 || frames[9][0] + frames[9][1] == 10) ? 3 : 2;
            } else if (frames[f][0] == 10) {
                needed = 3;
            } else if (frames[f][1] != -1 && frames[f][0] + frames[f][1] == 10) {
                needed = 3;
            } else {
                needed = 2;
            }
            // A frame still waiting for its bonus balls, or an open frame whose second throw is to
            // come, stops the count. That frame and every later one stay -1.
            if (r + needed > count || (f < 9 && frames[f][0] != 10 && frames[f][1] == -1)) {
                break;
            }
            for (int i = 0; i < needed; i++) {
                total += rolls[r + i];
            }
            // Example: a strike followed by 3 and 4 gives 10 + 3 + 4 = 17 for frame 0 and 24 for
            // frame 1.
            totals[f] = total;
            score = total;
        }
    }
}
