package unnamed;

/**
 * The ball's path up the lane, worked out when it is thrown and drawn a step at a time. The path
 * is cut short where the ball leaves the lane for the gutter.
 */
public final class PieceList {
    public static final int STEPS = 24;
    /**
     * Points of the path on the lane; STEPS + 1 when the ball reaches the pins.
     */
    public int count;
    private int[] xs = new int[STEPS + 1];
    private int[] ys = new int[STEPS + 1];
    private byte[] shapes = new byte[STEPS + 1];
    /**
     * Where the ball meets the pins, in 256ths of the lane's half width from its middle; past
     * 256 either way it is in the gutter.
     */
    public int exitPosition;
    /**
     * How far it still moves sideways over a lane's length there, in the same units.
     */
    public int exitSlope;
    public byte power;
    public int spin;

    /**
     * Throws the ball from (startX, startY) along the line through (aimX, aimY) with the given
     * power (0 to 9) and spin, which bends the path more the slower the ball is. The offsets
     * from the middle are in the 240-pixel layout that Config.scale converts.
     */
    public final void start(int startX, int startY, int aimX, int aimY, byte power, int spin) {
        this.power = power;
        this.spin = spin;
        int centerX = GameEngine.getInstance().painter.centerX;
        // Pixels from the lane's middle to its edge at the start of the path.
        int half = Config.laneWidth * 3 / 8;
        int length = Config.laneHeight - 20;
        int from = Config.scale(startX - centerX);
        // aimY must be above startY, or the division fails or flips the aim. Example: aiming 10
        // right and 40 up over a length of 200 gives 50 before scaling and halving.
        int drift = Config.scale((aimX - startX) * length / (startY - aimY)) / 2;
        // Example: spin 4 bends the path by 10 at power 9 and by 28 at power 0.
        int hook = spin * (14 - power) / 2;
        count = STEPS + 1;
        int offset = from;
        for (int i = 0; i <= STEPS; i++) {
            offset = from + drift * i / STEPS + hook * i * i / (STEPS * STEPS);
            // Steps past the gutter are still worked out, but count stops the drawing at the first
            // one.
            if ((offset < -half || offset > half) && count > i) {
                count = i;
            }
            // The lane narrows to a third of its width at the pins.
            int width = half - (half * 2 / 3) * i / STEPS;
            xs[i] = centerX + offset * width / half;
            ys[i] = startY - length * i / STEPS;
            // Image 0 is used for steps 0 to 8, 1 for steps 9 to 16, and 2 for steps 17 to 24.
            shapes[i] = (byte) (i * 3 / (STEPS + 1));
        }
        // A gutter ball reports ±512, twice the edge. Otherwise the last step's offset is used, so
        // an offset equal to half gives 256.
        exitPosition = (count <= STEPS) ? (offset < 0 ? -512 : 512) : offset * 256 / half;
        exitSlope = (drift + 2 * hook) * 256 / half;
    }

    public final int pieceX(int i) {
        return xs[i];
    }

    public final int pieceY(int i) {
        return ys[i];
    }

    public final int shapeIndex(int i) {
        return shapes[i];
    }

    /**
     * Draws the ball at step i; false once the path has no step i.
     */
    public final boolean draw(TextPanel painter, int i) {
        if (i >= count) {
            return false;
        }
        GameImages images = GameEngine.getInstance().assets;
        Rect clip = images.ballsData[shapes[i]];
        // Anchor 20 is Graphics.TOP | LEFT. The ball is centred on the point and drawn a quarter
        // of its height above it.
        painter.drawImageClipped(images.balls, xs[i] - (clip.width >> 1), ys[i] - (clip.height >> 2), 20, clip.x,
                clip.y, clip.width, clip.height);
        return true;
    }
}
