/*
 * Runs one round on a ten-block board as a phase machine that is driven from outside, with update,
 * advance and render called each frame. setShape picks which blocks take part and must come before
 * begin, which starts the pieces, lays out the blocks and enters phase 0. update moves from phase
 * 0 to 1 to 2, one call at a time, and collects landed blocks on the way. In phase 2, advance
 * draws the pieces one by one; when they run out, or key 53 is pressed, phase 3 draws the blocks
 * and trail until none is still active, and running stops. GameData shares the piece list, the
 * trail sprite and the block array.
 */
package unnamed;

public final class GameBoard {

    private GameEngine engine;
    private GameImages sprites;
    private TextPanel painter;
    private GameData data;
    private PieceList pieces;
    private ChaseSprite spawner;
    private Block[] blocks;
    /**
     * Current step: phases 0 and 1 last one update each, phase 2 draws the pieces, and phase 3
     * settles the blocks over the status screen.
     */
    public byte phase;
    /**
     * Phase requested for the next update, or -1 for none, so a change asked for by advance or
     * onKey takes effect at the start of the following update.
     */
    private byte nextAction;
    private boolean running;
    private int tick;
    private int pieceIndex;
    private byte activeCount;
    private byte landedCount;
    /**
     * Bit i set means blocks[i] takes part; layoutBlocks reads it when begin runs.
     */
    public short shape;
    /**
     * Bit i is set for each active block that collectLanded found landed, or for each bit given to
     * setLanded.
     */
    public short landedMask;

    public GameBoard() {
        this.engine = GameEngine.getInstance();
        this.sprites = engine.assets;
        this.painter = engine.painter;
        this.data = new GameData();
        this.pieces = new PieceList();
        this.spawner = new ChaseSprite();
        this.blocks = new Block[10];

        for (int i = 0; i < 10; ++i) {
            blocks[i] = new Block();
        }

        // The same objects are handed to GameData, so changes on either side, such as the in-place
        // sort of blocks, are seen by both.
        data.pieces = pieces;
        data.spawner = spawner;
        data.blocks = blocks;
    }

    public final void setShape(short shape) {
        this.shape = shape;
        // With both counts cleared, getActiveCount reports 0 until begin lays out the new shape.
        this.landedMask = 0;
        this.activeCount = 0;
        this.landedCount = 0;
    }

    public final void begin(int originX, int originY, int w, int h,
                            byte wind, int speed) {
        running = true;
        tick = 0;
        pieceIndex = 0;
        pieces.start(originX, originY, w, h, wind, speed);
        layoutBlocks(shape);
        setPhase((byte) 0);
    }

    public final byte getPieceCount() {
        return (byte) pieces.count;
    }

    public final byte getActiveCount() {
        // Blocks laid out minus blocks landed; for example, 10 laid out with 4 landed gives 6.
        return (byte) (activeCount - landedCount);
    }

    public final boolean onKey(int key) {
        // Key 53 (the MIDP 5 key) ends piece drawing early, but only during phase 2; every key is
        // still reported as handled.
        if (key == 53 && phase == 2) {
            nextAction = 3;
        }
        return true;
    }

    public final boolean update() {
        if (!running) return running;
        // A negative tick, as after int overflow, restarts at 0.
        if (tick < 0) tick = 0; else ++tick;
        // Applies the phase requested by the previous call; setPhase also clears nextAction and
        // zeroes tick and pieceIndex.
        if (nextAction != -1) setPhase(nextAction);
        // After begin: call 1 finds phase 0 and requests 1, call 2 enters phase 1, collects and
        // requests 2, so phase 2 takes effect on call 3.
        if (phase == 0) {
            nextAction = 1;
        } else if (phase == 1) {
            data.reset();
            collectLanded();
            nextAction = 2;
        } else if (phase == 3 && spawner.isLockedOn(pieceIndex)) {
            int sound;
            if (getActiveCount() < 3) sound = 8;
            else if (getActiveCount() < 7) sound = 9;
            else sound = 10;
            engine.optionStore.play(sound);
        }
        return running;
    }

    public final void advance() {
        // Only phases 2 and 3 draw anything here.
        if (phase == 2) {
            moveNext();
        } else if (phase == 3) {
            settle();
        }
    }

    private void setPhase(byte newPhase) {
        switch (newPhase) {
            case 2:
                // Only entering phase 2 plays a sound.
                engine.optionStore.play(7);
                break;
        }
        phase = newPhase;
        nextAction = -1;
        tick = 0;
        // pieceIndex counts the frames of the new phase from 0, both for piece drawing and for
        // settle.
        pieceIndex = 0;
    }

    public final void render() {
        if (phase == 3) drawStatus(); else drawPieces();
    }

    public final void drawPieces() {
        // Full repaint: the screen is cleared, then the lane is drawn at the canvas centre and
        // Config.laneBottom, followed by the optional HUD and side images.
        painter.clearScreen(0);
        int centerY = Config.laneBottom;
        int laneHeight = sprites.lane.getHeight();
        int adsHeight = sprites.laneAds.getHeight();
        int centerX = ((GameCanvas) MainCanvas.instance).centerX;
        int leftX = centerX - (sprites.lane.getWidth() >> 1);
        int rightX = centerX + (sprites.lane.getWidth() >> 1);
        painter.drawImage(sprites.lane, centerX, centerY, 33);
        if (Config.showLowerHud) {
            painter.drawImage(sprites.laneAds, centerX, centerY - sprites.lane.getHeight(), 33);
            painter.drawImage(sprites.bottom, centerX, centerY, 17);
        }
        if (Config.showSideArrows) {
            painter.drawImage(sprites.left, leftX, centerY, 40);
            painter.drawImage(sprites.right, rightX, centerY, 36);
        }
    }

    /**
     * Repaints the same images as drawPieces, but only inside the rectangle x, y, w, h and without
     * clearing, so moveNext can erase one piece without redrawing the whole lane.
     */
    public final void drawPiecesAt(int x, int y, int w, int h) {
        int centerY = Config.laneBottom;
        int laneHeight = sprites.lane.getHeight();
        int adsHeight = sprites.laneAds.getHeight();
        int centerX = ((GameCanvas) MainCanvas.instance).centerX;
        int leftX = centerX - (sprites.lane.getWidth() >> 1);
        int rightX = centerX + (sprites.lane.getWidth() >> 1);
        painter.drawImageClippedAt(sprites.lane, centerX, centerY, 33, x, y, w, h);
        if (Config.showLowerHud) {
            painter.drawImageClippedAt(sprites.laneAds, centerX, centerY - sprites.lane.getHeight(), 33, x, y, w, h);
            painter.drawImageClippedAt(sprites.bottom, centerX, centerY, 17, x, y, w, h);
        }
        if (Config.showSideArrows) {
            painter.drawImageClippedAt(sprites.left, leftX, centerY, 40, x, y, w, h);
            painter.drawImageClippedAt(sprites.right, rightX, centerY, 36, x, y, w, h);
        }
    }

    public final void drawStatus() {
        painter.fillRect(0, 0, engine.painter.width, engine.painter.height, 0);
        painter.drawImage(sprites.lane2, engine.painter.centerX,
                engine.painter.height - sprites.lane2.getHeight(), 17);
    }

    // Sorts blocks by descending weight.
    private static void sortBlocks(Block[] array) {
        // Each pass i swaps any later, heavier block into slot i, and equal weights stay put; for
        // example, weights 1, 3, 2 become 3, 1, 2 after pass 0 and 3, 2, 1 after pass 1. Exactly
        // ten slots are assumed.
        for (int i = 0; i < 9; ++i) {
            Block a = array[i];
            for (int j = i + 1; j < 10; ++j) {
                Block b;
                if ((b = array[j]).weight > a.weight) {
                    array[i] = b;
                    array[j] = a;
                    a = b;
                }
            }
        }
    }

    /**
     * One settle frame: the status screen is redrawn, then blocks are drawn from slot 9 down to
     * slot 0, so heavier blocks are drawn after lighter ones. The round stops once neither any
     * block nor the trail reports it is still active.
     */
    private void settle() {
        drawStatus();
        boolean active = false;

        sortBlocks(blocks);
        for (int i = 9; i >= 0; --i) {
            active |= blocks[i].draw(painter, pieceIndex);
        }

        active |= spawner.drawTrail(painter, pieceIndex);
        if (!active) running = false;
        ++pieceIndex;
    }

    // Places the blocks of the given bit mask in rows of 1, 2, 3 and 4.
    private void layoutBlocks(short shape) {
        activeCount = 0;
        int x = engine.painter.centerX;
        // Row 0 starts at the canvas centre, and each later row begins further left and higher up.
        int y = Config.boardRight - Config.boardLeft;
        int xDelta = 14;
        int xStep = 28;
        int yStep = 21;
        if (Config.compactLayout) {
            y = Config.boardRight - 65;
            xDelta = 10;
            xStep = 20;
            yStep = 11;
        }

        int currentX = x;
        int currentY = y;
        // With the defaults 14/28/21: block 0 is at (x, y); blocks 1 and 2 at x-14 and x+14, y-21;
        // blocks 3 to 5 at x-28, x and x+28, y-42; blocks 6 to 9 at x-42 to x+42, y-63. Absent
        // blocks still use up their position.
        for (int i = 0; i < 10; ++i) {
            if ((shape >> i & 1) == 1) {
                ++activeCount;
                blocks[i].setActive(true);
                blocks[i].place(currentX, currentY);
            } else {
                blocks[i].setActive(false);
            }
            currentX += xStep;
            if (i == 0 || i == 2 || i == 5) {
                // x itself moves left, and since xStep is twice xDelta in both layouts, every row
                // stays centred on the first block.
                currentX = x -= xDelta;
                currentY -= yStep;
            }
        }
    }

    private void collectLanded() {
        landedCount = 0;
        landedMask = 0;
        for (int i = 0; i < 10; ++i) {
            // Only blocks laid out from the shape count, and bit i stands for blocks[i].
            if (blocks[i].active && blocks[i].isLanded()) {
                landedMask |= 1 << i;
                ++landedCount;
            }
        }
    }

    /**
     * Takes the landed result from the given mask instead of from the blocks, and stops the round;
     * activeCount is left as laid out, so getActiveCount becomes the laid-out count minus the set
     * bits.
     */
    public final void setLanded(short shape) {
        landedCount = 0;
        landedMask = 0;
        for (int i = 0; i < 10; ++i) {
            if ((shape >> i & 1) == 1) {
                landedMask |= 1 << i;
                ++landedCount;
            }
        }
        running = false;
    }

    private void moveNext() {
        if (pieceIndex > 0) {
            // Before piece pieceIndex is drawn, the background under the previous piece is
            // restored over a rectangle the size of its ball image, starting half its width to the
            // left of its point and a quarter of its height above it.
            int ballW = sprites.ballsData[pieces.shapeIndex(pieceIndex - 1)].width;
            int ballH = sprites.ballsData[pieces.shapeIndex(pieceIndex - 1)].height;
            drawPiecesAt(pieces.pieceX(pieceIndex - 1) - (ballW >> 1),
                    pieces.pieceY(pieceIndex - 1) - (ballH >> 2), ballW, ballH);
        }
        // When pieces.draw returns false, phase 3 is requested for the next update; pieceIndex
        // advances either way.
        if (!pieces.draw(painter, pieceIndex++)) nextAction = 3;
    }
}
