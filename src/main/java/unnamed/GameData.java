package unnamed;

/**
 * Works out a roll: the ball leaves the lane path (pieces) for the pin deck, where it rolls on as
 * the spawner sprite, and decides which pins it strikes and which pins the struck ones knock
 * over in turn.
 */
public final class GameData {
    private static final int HIT_RADIUS = 10;
    public PieceList pieces;
    public ChaseSprite spawner;
    public Block[] blocks;

    public final void reset() {
        int centerX = GameEngine.getInstance().painter.centerX;
        int half = Config.farWidth >> 1;
        int state = 0;
        int position = pieces.exitPosition;
        // Positions -256 to 256 span the lane; anything beyond is the gutter.
        if (position < -256 || position > 256) {
            // In the gutter: the ball runs beside the deck and touches no pin.
            state = position < 0 ? 1 : 2;
            position = position < 0 ? -300 : 300;
        }
        // Position 256 is half the far width from the centre. With farWidth 124, position 128
        // starts 31 pixels right of centre.
        int startX = centerX + position * half / 256;
        // exitSlope is in 1024ths of that half width over the deck's length.
        int targetX = startX + pieces.exitSlope * half / 1024;
        int power = pieces.power < 1 ? 1 : pieces.power;
        spawner.reset(startX, Config.bottomY, targetX, Config.bottomY - Config.laneLength, power, 10,
                (byte) power, pieces.spin * 2, state);
        // The ball takes at most 49 steps. The step n is the frame at which a pin it reaches is
        // struck.
        for (int n = 0; spawner.active && n < 49; n++) {
            spawner.accelerate();
            spawner.update();
            spawner.addTrailPoint();
            // Only a ball still on the deck (state 0) strikes pins.
            if (spawner.state != 0) {
                continue;
            }
            for (int i = 0; i < blocks.length; i++) {
                Block pin = blocks[i];
                int dx = pin.x - spawner.posX;
                int dy = pin.y - spawner.posY;
                // Each pin is struck once, when within 10 pixels. Comparing squares avoids a
                // square root.
                if (pin.active && pin.hitTime < 0 && dx * dx + dy * dy < HIT_RADIUS * HIT_RADIUS) {
                    // The pin is pushed along the line from the ball's centre to the pin.
                    pin.hit(n, dx, dy);
                    spawner.lock();
                    spawner.hitCount++;
                }
            }
        }
        // The reach grows with power: 30 plus twice the power plus 0 to 7.
        scatter(30 + power * 2 + GameEngine.nextRandom() % 8);
    }

    /**
     * Each struck pin, earliest first, knocks over the standing pins ahead of it within reach
     * and within 45 degrees of the way it flies.
     */
    private void scatter(int reach) {
        Block next;
        // Earliest first, so a pin knocked over here can go on to knock others. Each pin spreads
        // only once, so the loop ends.
        while ((next = nextToSpread()) != null) {
            next.spread = true;
            for (int i = 0; i < blocks.length; i++) {
                Block pin = blocks[i];
                if (!pin.active || pin.hitTime >= 0) {
                    continue;
                }
                double vx = pin.x - next.x;
                double vy = pin.y - next.y;
                double along = vx * next.dirX + vy * next.dirY;
                double across = Math.abs(vx * next.dirY - vy * next.dirX);
                // across <= along keeps the target within 45 degrees either side of the way the
                // struck pin flies.
                if (along > 0 && along < reach && across <= along) {
                    // The target falls along / 4 frames later, matching the 4 pixels a frame a
                    // tumbling pin travels.
                    pin.hit(next.hitTime + (int) (along / 4), vx, vy);
                }
            }
        }
    }

    private Block nextToSpread() {
        Block first = null;
        for (int i = 0; i < blocks.length; i++) {
            Block pin = blocks[i];
            if (pin.active && pin.hitTime >= 0 && !pin.spread && (first == null || pin.hitTime < first.hitTime)) {
                first = pin;
            }
        }
        return first;
    }
}
