/*
 * Plays levels 1 and 8 by key presses and checks walking, what it picks up, stamina, ladders, the
 * bar and dug holes. The HUD's stamina bar is measured straight from a painted frame. Coordinates
 * move in 6-pixel steps over 18-pixel columns and 12-pixel rows, so x 144 is column 8.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Jobs 6 and 7 in play: walking, pickups, stamina and the HUD, ladders, the bar, digging and
 * falling.
 */
public class PlayTest {

    /** Width of the stamina bar that paint draws in the HUD. */
    private static int staminaBar(RabbitCanvas game) {
        Image screen = Image.createImage(176, 208);
        game.paint(screen.getGraphics());
        int[] row = new int[40];
        // Reads 40 pixels of row 19 starting at x 75 and counts the leading pixels of the bar
        // colour, 63231 in RGB. The first pixel of another colour ends the count.
        screen.getRGB(row, 0, 40, 75, 19, 40, 1);
        int width = 0;
        while ((row[width] & 0xffffff) == 63231) {
            width++;
        }
        return width;
    }

    @Test
    public void walkingBothWaysEatsCarrotsAndPickupsAndTheHudShowsThem() {
        RabbitCanvas game = Host.newGame(1);
        // Puts tile 20 in the player's row at column 3, on the walk to x 144; the score of 20 and
        // the emptied row cells are checked after the walk.
        game.map[7][3] = 20;
        Host.walkTo(144);
        assertEquals(20, RabbitCanvas.score);
        assertEquals(0, game.carrotCount);
        assertEquals(2, game.toolCounts[0]);
        assertEquals(1, game.shieldFlag);
        assertEquals(0, game.map[7][4] | game.map[7][5] | game.map[7][6] | game.map[7][8]);
        Host.walkTo(42);
        // Back at x 42, the player stands one row below the goal's row.
        assertEquals(1, game.player.getRow() - game.goalRow);
        int bar = staminaBar(game);
        // Full stamina, 100, gives a bar of 29 pixels. At energy 50 the formula gives 14, and
        // rounding may shift the drawn width by one.
        assertTrue(Math.abs(bar - game.energy * 29 / 100) <= 1);
    }

    @Test
    public void staminaDrainsWhileWalkingSlowsThePaceAndRecoversAtRest() {
        RabbitCanvas game = Host.newGame(1);
        // RIGHT stays held until the end, so the rabbit keeps walking until stamina falls below
        // 40.
        game.keyPressed(-4);
        Host.waitFor(() -> game.energy < 40);
        assertTrue(staminaBar(game) < 12);
        // LEFT is read before the RIGHT still held
        game.keyPressed(-3);
        // Mode 10 is the slowed walk; over 20 frames of it the player must move left, but by less
        // than 40 pixels.
        Host.waitFor(() -> game.player.mode == 10);
        int x = game.player.x;
        int frame = RabbitCanvas.frameCount;
        Host.waitFor(() -> RabbitCanvas.frameCount >= frame + 20);
        int walked = x - game.player.x;
        game.keyReleased(-3);
        game.keyReleased(-4);
        assertTrue(walked > 0 && walked < 40);
        // With both keys released, stamina climbs back to its cap of 100.
        Host.waitFor(() -> game.energy == 100);
    }

    @Test
    public void ladderIsClimbedDownAndUp() {
        RabbitCanvas game = Host.newGame(1);
        // x 126 is column 7, the top of the level's ladder.
        Host.walkTo(126);
        assertTrue(game.player.isAtLadderTop());
        Host.hold(-2, () -> game.player.y == 168);
        // The sleep checks that the player stops at the ladder's foot rather than passing it.
        Host.sleep(100);
        assertEquals(168, game.player.y);
        assertTrue(game.player.isOnLadder() && game.player.isOnPlatform());
        Host.hold(-1, () -> game.player.y == 72);
        Host.sleep(100);
        assertEquals(72, game.player.y);
    }

    @Test
    public void barOnLevel8IsCrossedHangingAndPulledUpOnAndATiredRabbitDropsFromIt() {
        RabbitCanvas game = Host.newGame(8);
        // On level 8, x 72 puts the player on the bar at y 72 in mode 3, and x 90 puts it on the
        // ledge at y 48.
        Host.walkTo(72);
        assertEquals(72, game.player.y);
        assertEquals(3, game.player.mode);
        Host.walkTo(90);
        assertEquals(48, game.player.y);
        // walking back off the ledge it catches the bar and hangs there until tired
        Host.walkTo(72);
        Host.waitFor(() -> game.player.mode == 3);
        // Hanging drains stamina; below 15 the player sets leaving and drops past y 96.
        Host.waitFor(() -> game.player.leaving == 1);
        assertTrue(game.energy < 15);
        Host.waitFor(() -> game.player.y > 96);
    }

    @Test
    public void digKeysMakeHolesBesideThePlayerAndAPlayerInARefillingHoleIsCaught() {
        RabbitCanvas game = Host.newGame(1);
        // SELECT digs left of the player in column 2 and key 3 digs right, opening row 8 columns 1
        // and 3 as -5. Both refill to 2, then key 1 opens the left one again.
        Host.press(-5);
        Host.waitFor(() -> game.map[8][1] == -5);
        Host.press(51);
        Host.waitFor(() -> game.map[8][3] == -5);
        Host.waitFor(() -> game.map[8][1] == 2 && game.map[8][3] == 2);
        Host.press(49);
        Host.waitFor(() -> game.map[8][1] == -5);
        // the player falls into the hole and stands on the hard floor below it
        Host.hold(-3, () -> game.player.y == 84);
        assertEquals(18, game.player.x);
        Host.waitFor(() -> game.hitState == 1);
        assertEquals(1, game.hitType);
        assertEquals(2, game.map[8][1]);
    }
}
