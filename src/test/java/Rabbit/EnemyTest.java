package Rabbit;

import static org.junit.Assert.assertEquals;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

/** Jobs 7 and 9 on level 2: a chaser climbs to the player, falls in a dug hole, and catches. */
public class EnemyTest {

    @Test
    public void enemyInAHoleIsRespawnedAndOneThatReachesThePlayerEndsTheGame() {
        RabbitCanvas game = Host.newGame(2);
        Chaser enemy = game.enemies[0];
        // Key 3 (code 51) digs the cell right of the player, as PlayTest shows on level 1.
        Host.press(51);
        Host.waitFor(() -> enemy.moveTicks > 0);
        assertEquals(3, enemy.getColumn());
        // A chaser caught in the hole is respawned at this point.
        Host.waitFor(() -> enemy.posX == 144 && enemy.posY == 168);
        Host.waitFor(() -> game.map[8][3] == 2);
        Host.waitFor(() -> game.hitState == 1);
        // Type 2 is a catch by the chaser, and PlayTest gets type 1 from a refilling hole.
        assertEquals(2, game.hitType);
        Host.waitFor(() -> SoundEffects.sound4.getState() == Sound.SOUND_PLAYING);
        Host.screen(11);
        assertEquals(0, game.currentIndex);
    }
}
