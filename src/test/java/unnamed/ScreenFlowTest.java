/*
 * Builds ScreenFlow histories by hand and checks how back, backTo and transition move through
 * them. currentScreenId gives the screen on top and lastScreenId the one just below it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of the screen history every screen moves through.
 */
public class ScreenFlowTest {

    /**
     * Assigns each id to state in turn and reads currentScreenId after each one; the tests rely on
     * this to leave the ids in the history in the given order.
     */
    private static ScreenFlow show(int... ids) {
        ScreenFlow flow = new ScreenFlow();
        for (int i = 0; i < ids.length; i++) {
            flow.state = ids[i];
            flow.currentScreenId();
        }
        return flow;
    }

    @Test
    public void backReturnsToThePreviousScreenAndFailsWithNoHistory() {
        ScreenFlow flow = show(3, 14);
        assertTrue(flow.back());
        assertEquals(3, flow.currentScreenId());
        assertFalse("nothing is left under the main menu", flow.back());
    }

    @Test
    public void backToLeavesEveryScreenAboveTheOneAskedFor() {
        ScreenFlow flow = show(3, 105, 103, 104, 5);
        // backTo drops 104 and 5, leaving 103 on top with 105 under it; an id not in the history,
        // such as 42, returns false.
        assertTrue(flow.backTo(103));
        assertEquals(103, flow.currentScreenId());
        assertEquals(105, flow.lastScreenId());
        assertFalse(flow.backTo(42));
    }

    @Test
    public void theResultScreenFollowsAGameAndCanBeSkipped() {
        ScreenFlow flow = show(3, 100);
        // transition puts 5 and then 4 on the history, so two back calls pass through 5 and land
        // on 100.
        flow.transition(5, 4);
        assertEquals(4, flow.currentScreenId());
        assertEquals(5, flow.lastScreenId());
        flow.back();
        assertEquals(5, flow.currentScreenId());
        flow.back();
        assertEquals(100, flow.currentScreenId());
    }

    @Test
    public void aScreenWaitingForItsStageReturnsAfterTheLoadingScreen() {
        // As MainCanvas does while stage 8 loads: the loading screen (1) stands in for screen 4.
        ScreenFlow flow = show(3, 4, 1);
        assertTrue(flow.back());
        assertEquals(4, flow.currentScreenId());
        flow.back();
        assertEquals(3, flow.currentScreenId());
    }
}
