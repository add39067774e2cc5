/*
 * Drives the main menu with key presses from screen 3. LEFT and RIGHT move the selection with
 * wrap-around and set the banner's scroll delay. Item 1 opens the paged intro on screen 8, and
 * item 2 opens the setup screen on screen 10. setMessage is called directly to check how story
 * text splits into lines and pages. Each case ends back on the menu.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

/** Jobs 2, 3 and 4: the main menu, the intro and the setup screen. */
public class MenuTest {

    @Test
    public void leftAndRightWrapTheSelectionAndTheBannerFollows() {
        RabbitCanvas game = Host.menu();
        Host.select(0);
        Host.press(-3);
        // LEFT from item 0 wraps to the last item, 4, whose banner delay is 60; item 0 has a delay
        // of 0.
        Host.waitFor(() -> game.menuStep == 4);
        assertEquals(60, game.scrollDelay);
        Host.press(-4);
        Host.waitFor(() -> game.menuStep == 0);
        assertEquals(0, game.scrollDelay);
        Host.press(-4);
        // From item 0, RIGHT reaches item 1 with delay 15, and SELECT then opens it as the intro.
        Host.waitFor(() -> game.scrollDelay == 15);
        Host.press(-5);
        Host.screen(8);
        Host.press(-5);
        Host.screen(3);
    }

    @Test
    public void introPagesTurnWithinTheStoryAndSelectReturns() {
        RabbitCanvas game = Host.menu();
        // Cleared first, so the check after opening shows that entering the intro sets the page
        // count again.
        game.pageCount = 0;
        Host.open(1);
        Host.screen(8);
        assertTrue(game.pageCount > 1);
        // UP on the first page must leave the index at 0; the short sleep gives the game thread
        // time to act if it would.
        Host.press(-1);
        Host.sleep(200);
        assertEquals(0, game.menuIndex);
        for (int page = 1; page < game.pageCount; page++) {
            int expected = page;
            Host.press(-2);
            Host.waitFor(() -> game.menuIndex == expected);
        }
        // DOWN on the last page must not move past it.
        Host.press(-2);
        Host.sleep(200);
        assertEquals(game.pageCount - 1, game.menuIndex);
        Host.press(-1);
        Host.waitFor(() -> game.menuIndex == game.pageCount - 2);
        Host.press(-5);
        Host.screen(3);
    }

    @Test
    public void storyTextWrapsAtNewlinesAndWidthIntoPagesRoundedUp() {
        RabbitCanvas game = Host.menu();
        // Only the newlines split this text; two pages for three lines means a partly filled last
        // page still counts.
        game.setMessage("a\nb\nc", 153, 180, 2);
        assertEquals(2, game.lineCount);
        assertEquals(2, game.pageCount);
        // This unbroken run, with the width argument at 60, is split by width alone into several
        // lines that still fit one page.
        game.setMessage("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww", 60, 180, 11);
        assertTrue(game.lineCount > 1);
        assertEquals(1, game.pageCount);
    }

    @Test
    public void setupKeepsBoundsPreviewsAndWritesBackOnlyOnConfirm() {
        RabbitCanvas game = Host.menu();
        // With the record at 2, the level setting can only range over 1 and 2.
        game.levelRecord = 2;
        int volume = SoundEffects.volume;
        Host.open(2);
        Host.screen(10);
        for (int i = 0; i < 3; i++) {
            // Each press is repeated until the screen reports it through exitFlag: 3 for RIGHT
            // here and 1 for LEFT below. The flag is cleared so the next press can be seen.
            Host.press(-4, () -> game.exitFlag == 3);
            game.exitFlag = 0;
        }
        assertEquals(2, game.toolMode);
        for (int i = 0; i < 3; i++) {
            Host.press(-3, () -> game.exitFlag == 1);
            game.exitFlag = 0;
        }
        assertEquals(1, game.toolMode);
        // DOWN selects the volume, whose RIGHT press must start the intro tune as a preview, so
        // the tune is stopped first.
        Host.press(-2, () -> game.selectedOption == 1);
        SoundEffects.introSound.stop();
        Host.press(-4, () -> game.volumeLevel == volume + 1);
        assertEquals(Sound.SOUND_PLAYING, SoundEffects.introSound.getState());
        // the right soft key drops the edit
        Host.press(-7, () -> game.screenState == 3);
        Host.screen(3);
        assertEquals(volume, SoundEffects.volume);

        Host.open(2);
        Host.screen(10);
        game.selectedOption = 1;
        // Eleven RIGHTs from any level reach the top, 10, and stay there; exitFlag 4 reports each
        // volume press.
        for (int i = 0; i < 11; i++) {
            Host.press(-4, () -> game.exitFlag == 4);
            game.exitFlag = 0;
        }
        assertEquals(10, game.volumeLevel);
        // The left soft key confirms, so this time the volume is written back.
        Host.press(-6, () -> game.screenState == 3);
        Host.screen(3);
        assertEquals(10, SoundEffects.volume);
        // Restores the volume so later tests hear the same level.
        SoundEffects.volume = volume;
    }
}
