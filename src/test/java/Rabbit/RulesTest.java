/*
 * Swaps a small hand-built map into the running game and calls Player, Chaser, spawnTraps and
 * updateTraps directly, one call at a time. Each test sets exact coordinates, frame counts, flags
 * and tiles, then traces the result. Positions use 18-pixel columns and 12-pixel rows, so x 90 is
 * the ladder column 5. The game object is shared across tests, so flags a test turns on are set
 * back.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules under play, on a small map put in a game held on the menu: Player's platform, ladder
 * and step checks, its tools, Chaser's moves, and the timed tiles of updateTraps and spawnTraps.
 */
public class RulesTest {

    /**
     * The running game whose map, stamina and flags each test rewrites.
     */
    private RabbitCanvas game;

    /**
     * A fresh Player built for the small map and set as the game's player, so tests and game act
     * on one object.
     */
    private Player player;

    /**
     * Ten columns, eight rows: diggable floor on row 3 over hard floor on row 4, a ladder in
     * column 5 from row 3 down to row 6, solid ground on row 7.
     */
    @Before
    public void smallMap() {
        // Play is started on level 1 and the menu then opened, so the game's fields are set up but
        // it is not in play while the map below replaces the level's.
        game = Host.newGame(1);
        Host.menu();
        game.mapRows = 8;
        game.mapWidth = 10;
        game.map = new byte[8][10];
        for (int col = 0; col < 10; col++) {
            game.map[3][col] = 2;
            game.map[4][col] = 3;
            game.map[7][col] = 5;
        }
        for (int row = 3; row < 7; row++) {
            game.map[row][5] = 29;
        }
        // Full stamina, no flight and no hit, so the pace and catch checks start from a known
        // state.
        game.energy = 100;
        game.sprintFlag = 0;
        game.hitState = 0;
        player = new Player(game);
        game.player = player;
        player.x = 36;
        // x 36, y 12 is column 2, standing on the row 3 floor.
        player.y = 12;
    }

    @Test
    public void platformLadderAndStepChecks() {
        assertTrue(player.isOnPlatform());
        player.y = 18;
        assertFalse(player.isOnPlatform());
        player.y = 12;
        // A hard tile at row 2, column 3, the next column right, blocks the step, so x stays 36.
        // Once it is cleared, the 6-pixel step lands on 42.
        game.map[2][3] = 3;
        RabbitCanvas.frameCount = 1;
        player.moveRight();
        assertEquals(36, player.x);
        game.map[2][3] = 0;
        player.moveRight();
        assertEquals(42, player.x);

        // Column 5 has no floor, only the ladder top, and one climbDown moves down 6 pixels to y
        // 18.
        player.x = 90;
        assertFalse(player.isOnPlatform());
        assertTrue(player.isAtLadderTop());
        player.climbDown();
        assertEquals(18, player.y);
        assertTrue(player.isOnLadder());
        // y 60 stands at the ladder's foot on the row 7 ground, so climbDown does nothing there
        // while climbUp moves up 6 to 54.
        player.y = 60;
        assertTrue(player.isOnPlatform());
        player.climbDown();
        assertEquals(60, player.y);
        player.climbUp();
        assertEquals(54, player.y);
    }

    @Test
    public void slowTileAndLowStaminaHalveThePace() {
        // Tile 30 under the player slows the pace. On frame 0 the step is skipped but mode becomes
        // 10; on frame 1 the player moves 3 pixels instead of 6.
        game.map[3][2] = 30;
        RabbitCanvas.frameCount = 0;
        player.moveRight();
        assertEquals(36, player.x);
        assertEquals(10, player.mode);
        RabbitCanvas.frameCount = 1;
        player.moveRight();
        assertEquals(39, player.x);
        game.map[3][2] = 2;
        // Energy 39, under 40, halves the pace the same way: on frame 1, moveLeft goes from 39 to
        // 36.
        game.energy = 39;
        player.moveLeft();
        assertEquals(36, player.x);
    }

    @Test
    public void toolsAreUsedAsPlaceItemPlacesThem() {
        // Facing right, tools land on the floor tile to the right, row 3, column 3. Tools 0, 3 and
        // 4 write -21, -24 and -25, and tool 2 writes 30 in columns 3 and 4.
        player.movingRight = 1;
        player.useTool(0);
        assertEquals(-21, game.map[3][3]);
        game.map[3][3] = 2;
        player.useTool(3);
        assertEquals(-24, game.map[3][3]);
        game.map[3][3] = 2;
        player.useTool(4);
        assertEquals(-25, game.map[3][3]);
        game.map[3][3] = 2;
        player.useTool(2);
        assertEquals(30, game.map[3][3]);
        assertEquals(30, game.map[3][4]);
        assertEquals(0, game.toolCounts[0] + game.toolCounts[2] + game.toolCounts[3] + game.toolCounts[4]);
        // no tool without a free floor tile, and flight only while it is off
        player.movingRight = 0;
        // Facing left, the target is column 1; a non-zero tile above it blocks the tool, so the
        // floor stays 2 and the count stays 1.
        game.map[2][1] = 1;
        game.toolCounts[0] = 1;
        player.useTool(0);
        assertEquals(2, game.map[3][1]);
        assertEquals(1, game.toolCounts[0]);
        // The second call finds sprintFlag already 1 and leaves the count at 0, as the first call
        // left it.
        player.useTool(1);
        player.useTool(1);
        assertEquals(1, game.sprintFlag);
        assertEquals(0, game.toolCounts[1]);
    }

    @Test
    public void digNeedsAnOpenCellAboveAndHardFloorNeedsTheShield() {
        // Hard floor, 3, under the left column resists the dig until shieldFlag is set, then
        // becomes -20.
        game.map[3][1] = 3;
        player.dig();
        assertEquals(3, game.map[3][1]);
        game.shieldFlag = 1;
        player.dig();
        assertEquals(-20, game.map[3][1]);
        // Facing right, an occupied cell above column 3 stops the dig, so the floor stays 2.
        game.map[2][3] = 1;
        player.movingRight = 1;
        player.dig();
        assertEquals(2, game.map[3][3]);
        // Reset because the game object carries over into the other tests.
        game.shieldFlag = 0;
    }

    @Test
    public void chaserWalksToThePlayerHeadsForTheLadderClimbsAndIsCaughtInAHole() {
        // At x 108, column 6, the chaser is on the player's row.
        Chaser chaser = new Chaser(game);
        chaser.posX = 108;
        chaser.posY = 12;
        // on the player's row it holds still while the player hangs from a bar (tile 4)
        game.map[1][2] = 4;
        chaser.decideMove();
        assertEquals(108, chaser.posX);
        game.map[1][2] = 0;
        // With the bar gone, it steps 3 pixels toward the player, from 108 to 105.
        chaser.decideMove();
        assertEquals(105, chaser.posX);

        // below the player it walks to the ladder in its row, steps onto it and climbs
        chaser.posX = 126;
        chaser.posY = 60;
        // Twenty calls take it from x 126 to the ladder at 90, twelve 3-pixel steps, and it ends
        // above y 60.
        for (int i = 0; i < 20; i++) {
            chaser.decideMove();
        }
        assertEquals(90, chaser.posX);
        assertTrue(chaser.posY < 60);

        assertFalse(chaser.isInHole());
        // Opening the cell at its own row and column makes isInHole true.
        game.map[chaser.getRow()][chaser.getColumn()] = -5;
        assertTrue(chaser.isInHole());
    }

    @Test
    public void patrollingChaserTurnsAtThePlatformEnd() {
        Chaser chaser = new Chaser(game);
        // Patrolling right in column 7 with the floor at column 8 removed, the first chase only
        // turns it to direction 0.
        chaser.posX = 126;
        chaser.posY = 12;
        chaser.direction = 1;
        game.map[3][8] = 0;
        chaser.chase();
        assertEquals(0, chaser.direction);
        assertEquals(126, chaser.posX);
        // Set to 29, the timer lets the next chase move it a full column left, from 126 to 108.
        chaser.timer = 29;
        chaser.chase();
        assertEquals(108, chaser.posX);
    }

    @Test
    public void holeRefillsAfterItsTimerAndCatchesAPlayerInIt() {
        // spawnTraps turns the dug tile -20 into an open hole, -5, timed by slot 9 of kind 6.
        game.map[3][3] = -20;
        game.spawnTraps();
        assertEquals(-5, game.map[3][3]);
        GameTimer hole = game.traps[9];
        assertEquals(6, hole.kind);
        // Puts the player down in the hole: x 54 is column 3.
        player.x = 54;
        player.y = 24;
        // The hole stays open for 100 updates; the 101st refills it with 2, catches the player and
        // frees the slot, active -1.
        for (int tick = 0; tick < 100; tick++) {
            game.updateTraps();
        }
        assertEquals(-5, game.map[3][3]);
        assertEquals(0, game.hitState);
        game.updateTraps();
        assertEquals(2, game.map[3][3]);
        assertEquals(1, game.hitState);
        assertEquals(-1, hole.active);
    }

    @Test
    public void toolTileCatchesAPlayerAndEndsThreeTicksLater() {
        // spawnTraps fills slots 9 and 8, of kinds 4 and 1, and marks the -21 tile as -99.
        game.map[3][1] = -24;
        game.map[3][3] = -21;
        game.spawnTraps();
        assertEquals(-99, game.map[3][3]);
        GameTimer caltrops = game.traps[9];
        GameTimer trap = game.traps[8];
        assertEquals(4, caltrops.kind);
        assertEquals(1, trap.kind);
        // The player in column 3 is caught on the first update, after which that slot's ticks read
        // 98.
        player.x = 54;
        player.y = 24;
        game.updateTraps();
        assertEquals(1, game.hitState);
        assertEquals(98, trap.ticks);
        // Three more updates free slot 8 and put the floor back to 2, while slot 9 stays active.
        for (int tick = 0; tick < 3; tick++) {
            game.updateTraps();
        }
        assertEquals(-1, trap.active);
        assertEquals(2, game.map[3][3]);
        assertEquals(1, caltrops.active);
    }
}
