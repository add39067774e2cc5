package Rabbit;

import static org.junit.Assert.assertEquals;

import com.nokia.mid.sound.Sound;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 10: clearing a level, the level record, and the game's end after the ninth. */
public class LevelTest {

    /** Eats both carrots of levels 1 and 9 and walks onto the goal. */
    private static void clear(RabbitCanvas game) {
        // Walking to 144 eats both carrots, and holding LEFT then reaches the goal.
        Host.walkTo(144);
        Host.hold(-3, () -> RabbitCanvas.levelCleared == 1);
        Host.waitFor(() -> SoundEffects.sound3.getState() == Sound.SOUND_PLAYING);
        // a key ends the clear effect after its first frames
        Host.waitFor(() -> game.effectFrame > 10);
        // Key 9 (code 57) ends the clear effect.
        Host.press(57);
    }

    @Test
    public void clearingALevelLoadsTheNextKeepsTheRecordAndTheNinthEndsTheGame() throws Exception {
        RabbitCanvas game = Host.newGame(1);
        clear(game);
        // Clearing level 1 raises the record to the next level.
        Host.waitFor(() -> game.levelRecord == 2);
        Host.waitFor(() -> game.panning == 0);
        assertEquals(2, game.level);
        RecordStore store = RecordStore.openRecordStore("Rabbit60LevelPlayed", false);
        // The level is the first byte of the store's first record.
        assertEquals(2, store.getRecord(store.enumerateRecords(null, null, false).nextRecordId())[0]);

        Host.newGame(9);
        // Clearing level 9 ends the game through the name form and resets to level 1.
        clear(game);
        Host.answerForm("Bob", "okCommand");
        Host.screen(11);
        assertEquals("Bob", game.rankings.labels[0]);
        assertEquals(1, game.level);
        assertEquals(0, game.currentIndex);
    }
}
