/*
 * Starts play from the menu and checks what level 1's codes place before and after the camera pan.
 * It then checks that the soft keys move between play and the menu, and that the play music starts
 * again after it stops.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

/** Jobs 5, 13 and 16: a new game, the menu during play, and the music. */
public class NewGameTest {

    @Test
    public void newGameSpawnsTheLevelCodesPansTheCameraAndPlays() {
        RabbitCanvas game = Host.menu();
        game.level = 1;
        Host.open(0);
        // Play is entered while the camera is still panning.
        Host.waitFor(() -> game.screenState == 1);
        assertEquals(1, game.panning);
        assertEquals(36, game.player.x);
        assertEquals(72, game.player.y);
        assertEquals(1, game.enemyCount);
        assertEquals(2, game.enemies[0].species);
        assertEquals(72, game.enemies[0].posX);
        assertEquals(168, game.enemies[0].posY);
        assertEquals(1, game.newCount);
        assertEquals(1, game.newXs[0]);
        assertEquals(14, game.newYs[0]);
        assertEquals(1, game.goalColumn);
        assertEquals(6, game.goalRow);
        assertEquals(2, game.carrotCount);
        // Each code's cell is emptied once its actor or marker is placed. Columns are 18 pixels
        // and rows 12, so the player at 36, 72 sits in row 6, column 2, and the enemy at 72, 168
        // in row 14, column 4.
        assertEquals(0, game.map[6][2] | game.map[14][4] | game.map[14][1] | game.map[6][1]);
        Host.waitFor(() -> game.panning == 0);
        assertEquals(6, game.scrollPhase);
        assertEquals(game.targetY, game.scrollY);
        // One RIGHT step moves the player 6 pixels, from 36 to 42.
        Host.press(-4);
        Host.waitFor(() -> game.player.x == 42);
    }

    @Test
    public void leftSoftKeyOpensTheMenuAndRightSoftKeyResumesOnlyAGameInPlay() {
        RabbitCanvas game = Host.newGame(1);
        Host.press(-6);
        Host.screen(3);
        Host.press(-7);
        Host.screen(1);
        Host.press(-4);
        Host.waitFor(() -> game.player.x == 42);

        // Forcing a hit ends the game on the table, screen 11. From the menu reached after it, the
        // right soft key must not resume.
        game.hitType = 1;
        game.hitState = 1;
        Host.screen(11);
        Host.press(-5);
        Host.screen(3);
        Host.press(-7);
        Host.sleep(300);
        assertEquals(3, game.screenState);
    }

    @Test
    public void musicStartsAgainWhenItEndsInPlay() {
        Host.newGame(1);
        Host.waitFor(() -> SoundEffects.sound2.getState() == Sound.SOUND_PLAYING);
        SoundEffects.sound2.stop();
        Host.waitFor(() -> SoundEffects.sound2.getState() == Sound.SOUND_PLAYING);
    }
}
