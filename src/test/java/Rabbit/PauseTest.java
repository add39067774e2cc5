/*
 * Checks that hideNotify pauses the game and makes paint draw an all-black screen. While paused,
 * SELECT and the left soft key do nothing. The right soft key resumes the game thread.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 14: losing the display pauses and blanks the screen; only the right soft key resumes. */
public class PauseTest {

    /**
     * Returns true when every pixel of a 176 by 208 paint has zero RGB; the alpha byte is masked
     * off.
     */
    private static boolean blank(RabbitCanvas game) {
        Image screen = Image.createImage(176, 208);
        game.paint(screen.getGraphics());
        int[] rgb = new int[176 * 208];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        for (int pixel : rgb) {
            if ((pixel & 0xffffff) != 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void hideNotifyPausesAndBlanksUntilTheRightSoftKey() {
        RabbitCanvas game = Host.menu();
        Host.open(1);
        Host.screen(8);
        assertFalse(blank(game));
        game.hideNotify();
        assertTrue(game.paused);
        assertTrue(blank(game));
        // The wait gives the game thread time to act if the pause did not hold.
        Host.sleep(1000);
        Host.press(-5);
        Host.press(-6);
        Host.sleep(300);
        assertTrue(game.paused);
        assertEquals(8, game.screenState);
        Host.press(-7);
        assertFalse(game.paused);
        // the game thread runs again: SELECT leaves the intro
        Host.press(-5);
        Host.screen(3);
    }
}
