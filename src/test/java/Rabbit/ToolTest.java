/*
 * Opens the tool row in play with the right soft key. LEFT and RIGHT move the choice with
 * wrap-around over tools 0 to 4. SELECT or the right soft key use the chosen tool and close the
 * row, and the left soft key closes it unused.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the tool row in play. */
public class ToolTest {

    /**
     * Repeats the key until the chosen tool is the expected one, since a single press can be
     * dropped.
     */
    private static void choose(RabbitCanvas game, int key, int tool) {
        Host.press(key, () -> game.selectedTool == tool);
    }

    @Test
    public void toolRowChoosesWithWrapUsesTheToolAndCloses() {
        RabbitCanvas game = Host.newGame(1);
        Host.press(-7);
        Host.waitFor(() -> game.toolMenuOpen == 1);
        choose(game, -4, 1);
        choose(game, -3, 0);
        // LEFT from tool 0 wraps to the last tool, 4, and RIGHT from 4 wraps back to 0.
        choose(game, -3, 4);
        choose(game, -4, 0);
        choose(game, -4, 1);
        Host.press(-5, () -> game.toolMenuOpen == 0);
        assertEquals(1, game.sprintFlag);
        assertEquals(0, game.toolCounts[1]);

        Host.press(-7);
        Host.waitFor(() -> game.toolMenuOpen == 1);
        choose(game, -3, 0);
        Host.press(-7, () -> game.toolMenuOpen == 0);
        // Tool 0 goes on the floor beside the player and shows as -99 once its trap is placed.
        Host.waitFor(() -> game.map[8][1] == -99);
        assertEquals(0, game.toolCounts[0]);

        Host.press(-7);
        Host.waitFor(() -> game.toolMenuOpen == 1);
        Host.press(-6, () -> game.toolMenuOpen == 0);
        assertEquals(1, game.screenState);
        assertEquals(1, game.toolCounts[4]);
    }
}
