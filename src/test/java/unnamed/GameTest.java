/*
 * Plays a practice game through key presses and inspects it with reflection: the first step bowls
 * one ball and then rolls fresh boards directly to check the pins each aim knocks down, the second
 * checks the computer's aim, and the last two drive the pause and end menus. Each step continues
 * from the screen the one before leaves. Random play is switched off in the first step and on
 * again only at the end of the second, so the rolls in between are repeatable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A practice game as a new user plays it: the roll, the computer's aim, the pause menu and the
 * end menu. The steps run in name order on one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    private static BowlingScreen game() {
        return BowlingScreen.instance;
    }

    /**
     * From the main menu: Single Player, Practice, a random bowler made on the way, and the game.
     */
    private static void startPractice() throws Exception {
        key(DOWN, FIRE);
        waitForScreen(11, 5000);
        key(DOWN, FIRE);
        waitForScreen(110, 5000);
        // A bowler is made only when slot 0 holds no chosen one; making one passes through the
        // bowler screen 111 and comes back to the list 110.
        if (!GameEngine.getInstance().slots[0].selected) {
            key(FIRE);
            waitForScreen(111, 5000);
            key(FIRE, FIRE, FIRE);
            waitForScreen(110, 5000);
        }
        key(FIRE);
        waitForScreen(4, 20000);
    }

    /**
     * Presses fire through the aim until the ball rolls, then waits for it to stop.
     */
    private static void bowl() throws Exception {
        // Fire is pressed on each poll until the state turns 2, the rolling ball, then the second
        // wait lasts until it leaves 2. A poll with a press takes about 300 ms, so 30 seconds
        // allows roughly 100 presses.
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                if (gameState() == 2) {
                    return true;
                }
                key(FIRE);
                return false;
            }
        }, 30000);
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return gameState() != 2;
            }
        }, 30000);
    }

    private static GameBoard roll(short rack, int position, int direction, int power, int spin) throws Exception {
        // Builds a board of its own, away from the one on screen, so a roll can be repeated with
        // set inputs; the start point comes from the live aim's position mapping, and the board is
        // stepped three times before callers read its counts and landed mask.
        ShotController aim = (ShotController) field(game(), "aim");
        GameBoard board = new GameBoard();
        board.setShape(rack);
        board.begin(aim.getXAt(position), aim.getYAt(position), aim.predictX(position, direction),
                ShotController.getGroundOffset(), (byte) power, spin);
        for (int i = 0; i < 3; i++) {
            board.update();
        }
        return board;
    }

    @Test
    public void a_theRollKnocksDownPinsByTheAim() throws Exception {
        startAtMainMenu();
        startPractice();
        bowl();
        Player player = BowlingScreen.players[0];
        assertEquals("practice takes one ball a frame", 1, player.throwCount);
        GameBoard shown = (GameBoard) field(game(), "roller");
        // The pins the shown board knocked down are exactly what the player records for frame 0,
        // ball 0.
        assertEquals(shown.landedMask, player.getFrameScore(0, 0));

        GameEngine.setRandomEnabled(false);
        // Rack 1023 has all ten pin bits set, so ten active means every pin fell.
        GameBoard straight = roll((short) 1023, 0, 0, 9, 0);
        assertEquals("a straight full-power ball is a strike", 10, straight.getActiveCount());
        GameBoard hooked = roll((short) 1023, 3, 3, 7, 0);
        GameBoard again = roll((short) 1023, 3, 3, 7, 0);
        assertTrue(hooked.getActiveCount() > 0);
        assertEquals("the same aim gives the same pins", hooked.landedMask, again.landedMask);
        // Position -6 starts the ball off the lane; fewer pieces than PieceList.STEPS were
        // recorded for its path.
        GameBoard gutter = roll((short) 1023, -6, 6, 7, 6);
        assertEquals("a ball out of the lane knocks none", 0, gutter.getActiveCount());
        assertTrue(gutter.getPieceCount() < PieceList.STEPS);
    }

    @Test
    public void b_theComputerAimsAtThePinsStanding() throws Exception {
        ShotController aim = new ShotController();
        aim.start(false);
        Contestant computer = Config.pickDefaultItem();
        computer.mode = 16;
        Player player = new Player();
        player.initialize(computer, 10, (short) 1023);
        assertTrue(player.isComputer());
        // setLaunchState fills aimX, spin, power and angle for the rack; roll takes position,
        // direction, power, spin in that order, so aim.spin goes in as the direction and aim.angle
        // as the spin.
        aim.setLaunchState(player, (short) 1023, player.getLevel(), false);
        assertEquals(10, roll((short) 1023, aim.aimX, aim.spin, aim.getPowerLevel(), aim.angle).getActiveCount());
        // As the second ball, against only the ten pin (bit 9, mask 512), the aim must knock down
        // exactly that one pin.
        player.currentThrow = 1;
        short tenPin = (short) (1 << 9);
        aim.setLaunchState(player, tenPin, player.getLevel(), false);
        assertEquals(1, roll(tenPin, aim.aimX, aim.spin, aim.getPowerLevel(), aim.angle).getActiveCount());
        GameEngine.setRandomEnabled(true);
    }

    @Test
    public void c_thePauseMenuTogglesSoundOpensHelpAndQuitsAfterAsking() throws Exception {
        // The menu is opened from the aim state 1, where the game waits for input.
        playUntilGameState(1);
        key(SOFT_RIGHT);
        assertTrue(game().showingMenu);
        boolean sound = GameEngine.getInstance().isSoundOn();
        // Practice has no score board, so the cursor steps over that entry.
        key(DOWN, FIRE);
        assertEquals(!sound, GameEngine.getInstance().isSoundOn());
        // The next entry opens help as a ListMenu, and soft right there comes back to the same
        // game screen.
        key(DOWN, FIRE);
        assertTrue(MainCanvas.instance.currentScreen instanceof ListMenu);
        key(SOFT_RIGHT);
        assertTrue("help returns to the game", MainCanvas.instance.currentScreen == game());
        // The next entry, quit, asks first; soft right answers no, then fire opens the question
        // again and fire answers yes, leaving for the list 110.
        key(DOWN, FIRE);
        assertTrue((Boolean) field(game(), "showingInfo"));
        key(SOFT_RIGHT);
        assertFalse("no keeps the game", (Boolean) field(game(), "showingInfo"));
        key(FIRE, FIRE);
        waitForScreen(110, 10000);
    }

    @Test
    public void d_theEndMenuPlaysAgainOrLeavesForTheList() throws Exception {
        HudPanel.visible = false;
        // Fire on the list 110 starts a new practice game.
        key(FIRE);
        waitForScreen(4, 20000);
        Player player = BowlingScreen.players[0];
        // Marking the player done ends the game, so the state reaches 8, the end menu; the pause
        // lets it settle before the keys.
        player.done = true;
        playUntilGameState(8);
        Thread.sleep(500);
        key(FIRE);
        assertFalse("play again starts a new round", BowlingScreen.players[0].done);
        BowlingScreen.players[0].done = true;
        playUntilGameState(8);
        Thread.sleep(500);
        // The third entry leaves the game for the list 110.
        key(DOWN, DOWN, FIRE);
        waitForScreen(110, 10000);
    }
}
