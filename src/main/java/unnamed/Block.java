package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One pin on the deck. Once hit it stands until the ball or another pin reaches it, then
 * tumbles away along the direction it was struck in.
 */
public final class Block {
    public boolean active;
    /**
     * Draw order: the pin's current depth, so nearer pins are drawn over farther ones.
     */
    public int weight;
    int x;
    int y;
    /**
     * Frame at which the pin is struck, or -1 while it stays standing.
     */
    int hitTime = -1;
    double dirX;
    double dirY;
    boolean spread;

    public final void place(int x, int y) {
        this.x = x;
        this.y = y;
        weight = y;
    }

    public final void setActive(boolean active) {
        this.active = active;
        hitTime = -1;
        spread = false;
    }

    /**
     * True while the pin is still standing.
     */
    public final boolean isLanded() {
        return hitTime < 0;
    }

    /**
     * Strikes the pin at frame time, pushed along (dx, dy).
     */
    final void hit(int time, double dx, double dy) {
        // A push of zero length has no direction of its own, so the pin falls straight up the
        // screen, away from the bowler.
        double length = Math.sqrt(dx * dx + dy * dy);
        hitTime = time;
        dirX = length == 0 ? 0 : dx / length;
        dirY = length == 0 ? -1 : dy / length;
    }

    /**
     * Draws the pin at the given frame of the roll; true while it has yet to fall or is falling.
     */
    public final boolean draw(TextPanel painter, int frame) {
        if (!active) {
            return false;
        }
        GameImages images = GameEngine.getInstance().assets;
        // A struck pin stays drawn upright until the frame it is reached. It returns true so the
        // caller keeps animating until it falls.
        if (hitTime < 0 || frame < hitTime) {
            drawPin(painter, images.pins[0], x, y);
            return hitTime >= 0;
        }
        // The sideways part of the direction picks the tumble: below -0.35 is left (0), above 0.35
        // is right (2), anything between is straight (1).
        int[] motion = images.pinMotions.get(dirX < -0.35 ? 0 : dirX > 0.35 ? 2 : 1);
        int step = frame - hitTime;
        if (step >= motion.length) {
            return false;
        }
        // The pin moves 4 pixels a frame along its direction. For example, dirX 0.6 at step 5
        // moves it 12 pixels across.
        int px = x + (int) (dirX * step * 4);
        int py = y + (int) (dirY * step * 4);
        // The depth follows the moving pin, so it is drawn over or under its neighbours as it
        // passes them.
        weight = py;
        drawPin(painter, images.pins[motion[step]], px, py);
        return true;
    }

    private static void drawPin(TextPanel painter, Image image, int x, int y) {
        if (image != null) {
            // 33 is Graphics.HCENTER | Graphics.BOTTOM, so (x, y) is the pin's foot.
            painter.drawImage(image, x, y, 33);
        }
    }
}
