/*
 * Models one rolling object that climbs a lane whose width changes with y. When the object crosses
 * a lane edge, it follows that edge from then on, and it keeps a short trail of positions that can
 * be replayed later. reset must run before update, because it sets the speed-derived velocity,
 * frame and size. scroll and accelerate change the sideways target and the velocity between
 * updates. The engine painter's centerX ties the lane geometry to the screen, and drawTrail
 * redraws saved points through Config's perspective scaling.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ChaseSprite {
    private GameEngine game;
    private GameImages sprites;
    public Image image;
    public Rect frame;
    public int frameIndex;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int prevX;
    public int prevY;
    public int prevWidth;
    public int prevHeight;
    /**
     * Vertical distance moved on each update; reset fixes it at 2, and it also divides maxSpeed,
     * by 8.
     */
    private int step;
    private int scrollX;
    /**
     * Holds reset's scrollYOfZero argument; update applies sideways steering only while the next y
     * is still greater than this value.
     */
    private int startY;
    public byte speed;
    public int travel;
    public int state;
    private int maxJump;
    private int velocity;
    private int maxSpeed;
    private int curSpeed;
    public int lockedIndex;
    public int hitCount;
    public boolean active;
    private int trailCount;

    /**
     * Trail storage; addTrailPoint fills at most 49 of the 50 slots.
     */
    private int[] trailX = new int[50];
    private int[] trailY = new int[50];

    /**
     * Velocity grows with the square of curSpeed/maxSpeed. With maxJump 30, maxSpeed 10 and a
     * speed fraction of 1/2, curSpeed is 5 and velocity is 2*30*25/100 = 15, while full speed
     * gives 60. A speed below 4 is raised to 4.
     */
    public final void reset(int startX, int startY, int scrollX, int scrollYOfZero, int speedNumerator, int speedDenominator, byte speed, int travel, int state) {
        this.posX = startX;
        this.posY = startY;
        this.scrollX = scrollX;
        this.startY = scrollYOfZero;
        if (speed < 4) {
            speed = 4;
        }
        this.speed = speed;
        this.travel = travel;
        this.state = state;
        this.frameIndex = 3;
        this.image = this.sprites.balls;
        this.frame = this.sprites.ballsData[this.frameIndex];
        this.width = 18;
        this.height = 18;
        this.step = 2;
        this.maxJump = Config.nearWidth * travel / Config.trackLength;
        this.maxSpeed = Config.baseSpeed * Config.nearWidth / Config.speedRange / (this.step * 4);
        this.curSpeed = this.maxSpeed * speedNumerator / speedDenominator;
        this.velocity = 2 * this.maxJump * (this.curSpeed * this.curSpeed) / (this.maxSpeed * this.maxSpeed);
        this.hitCount = 0;
        this.lockedIndex = -1;
        this.active = true;
        clearTrail();
        saveState();
    }

    /**
     * Raises curSpeed by one per call, capped at maxSpeed, and recomputes velocity with the same
     * quadratic formula as reset.
     */
    public final void accelerate() {
        if (this.curSpeed < this.maxSpeed) {
            this.curSpeed++;
            this.velocity = 2 * this.maxJump * (this.curSpeed * this.curSpeed) / (this.maxSpeed * this.maxSpeed);
        }
    }

    public final void scroll(int scrollX) {
        this.scrollX += scrollX;
    }

    /**
     * State 0 rolls freely. It steers, moves up by step, and if the sprite is now outside the lane
     * at its y, it is pushed back down by speed+2, placed just beyond that edge and switched to
     * state 1 (left) or 2 (right). States 1 and 2 keep moving up while hugging that edge, offset
     * outward by an eighth of the lane width at bottomY.
     */
    public final void update() {
        if (this.state == 0) {
            if (this.startY < this.posY - this.step) {
                this.posX += Config.approach(this.posX, this.posY, this.scrollX + this.velocity, this.startY, this.posY - this.step);
            }
            this.posY -= this.step;
            int halfLane = getLaneY(this.posY) >> 1;
            if (this.posX + 1 < this.game.painter.centerX - halfLane) {
                this.posY += this.speed + 2;
                this.posX = this.game.painter.centerX - halfLane - this.width - 2;
                this.state = 1;
            } else if (this.posX - 1 > this.game.painter.centerX + halfLane) {
                this.posY += this.speed + 2;
                this.posX = this.game.painter.centerX + halfLane + 2;
                this.state = 2;
            }
        } else if (this.state == 1) {
            this.posY -= this.step;
            this.posX = this.game.painter.centerX - (getLaneY(this.posY) >> 1) - (getLaneY(Config.bottomY) >> 3);
        } else if (this.state == 2) {
            this.posY -= this.step;
            this.posX = this.game.painter.centerX + (getLaneY(this.posY) >> 1) + (getLaneY(Config.bottomY) >> 3);
        }
        clampY();
        saveState();
    }

    /**
     * Once the sprite's bottom rises above the lane's far end (bottomY - laneLength), it is pinned
     * there and marked inactive.
     */
    private void clampY() {
        if (this.posY + this.height < Config.bottomY - Config.laneLength) {
            this.posY = (Config.bottomY - Config.laneLength) - this.height;
            this.active = false;
        }
    }

    private void saveState() {
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.prevWidth = this.width;
        this.prevHeight = this.height;
    }

    // Lane width at the given y, interpolated between the near and far widths.
    private static int getLaneY(int y) {
        // Returns nearWidth at y = bottomY - laneLength and farWidth at y = bottomY. With
        // nearWidth 40, farWidth 100 and laneLength 120, a y that is 60 below the far end gives 40
        // + 60*60/120 = 70.
        int widthRange = Config.farWidth - Config.nearWidth;
        int i = y - (Config.bottomY - Config.laneLength);
        return Config.nearWidth + i * widthRange / Config.laneLength;
    }

    private void clearTrail() {
        this.trailCount = 0;
    }

    public final boolean isLockedOn(int index) {
        if (this.lockedIndex == index) {
            return true;
        }
        return false;
    }

    /**
     * Only the first call after reset takes effect. It records the current trail length, so
     * isLockedOn is true for the index of the next point added.
     */
    public final void lock() {
        if (this.lockedIndex == -1) {
            this.lockedIndex = this.trailCount;
        }
    }

    /**
     * Stops once 49 points are stored; points are recorded only when the caller asks, not by
     * update.
     */
    public final void addTrailPoint() {
        if (this.trailCount + 1 >= 50) {
            return;
        }
        this.trailX[this.trailCount] = this.posX;
        this.trailY[this.trailCount] = this.posY;
        this.trailCount++;
    }

    /**
     * Returns false only once index reaches trailCount + 15, so a caller can iterate 15 steps past
     * the last point, and through negative indexes, while nothing is drawn. A valid index draws
     * the current frame centred on the stored point after scaling its offsets from centerX and
     * from bottomY.
     */
    public final boolean drawTrail(TextPanel panel, int index) {
        if (index < 0 || index >= this.trailCount) {
            if (index < this.trailCount + 15) {
                return true;
            }
            return false;
        }
        short left = this.frame.x;
        short top = this.frame.y;
        short right = this.frame.width;
        short bottom = this.frame.height;
        int screenX = this.game.painter.centerX + Config.offsetFromCenter(this.trailX[index] - this.game.painter.centerX);
        int screenY = Config.bottomY - Config.scaleY(Config.bottomY - this.trailY[index]);
        panel.drawImageClipped(this.image, screenX - (right >> 1), screenY - (bottom >> 1), 20, left, top, right, bottom);
        return true;
    }

    /**
     * Takes the engine singleton and its assets, which reset reads for the sprite image.
     */
    public ChaseSprite() {
         this.game = GameEngine.getInstance();
         this.sprites = this.game.assets;
    }
}
