package Rabbit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Jobs 11 and 12: the name form after a game, the table on screen 11 and from the menu, and the
 * store's rules. Each case scores above the table it finds, so the cases run in any order.
 */
public class HighScoreTest {

    /** Ends a game through the game's own state with a score one above the table's top. */
    private static int endAGameAboveTheTop(RabbitCanvas game) {
        Host.newGame(1);
        game.rankings.loadEntries();
        // One above the top always qualifies and lands first, whatever earlier cases stored.
        int score = game.rankings.scores[0] + 1;
        RabbitCanvas.score = score;
        // Setting hitState ends the game without playing on to a catch.
        game.hitState = 1;
        return score;
    }

    @Test
    public void aQualifyingGameEndOpensTheNameFormThenTheTableHighestFirst() throws Exception {
        RabbitCanvas game = Host.start();
        int score = endAGameAboveTheTop(game);
        Host.answerForm("Bob", "okCommand");
        Host.screen(11);
        assertEquals("Bob", game.rankings.labels[0]);
        assertEquals(score, game.rankings.scores[0]);
        // The table is full at eight entries and stays at eight.
        assertEquals(8, game.rankings.count);

        endAGameAboveTheTop(game);
        // A blank name is stored under the default label.
        Host.answerForm(" ", "okCommand");
        Host.screen(11);
        assertEquals("玩家", game.rankings.labels[0]);

        score = endAGameAboveTheTop(game);
        Host.answerForm("Cat", "cancelCommand");
        Host.screen(11);
        // Cancel stores nothing, so the top is still the last game's score, which is one less.
        assertEquals(score - 1, game.rankings.scores[0]);
    }

    @Test
    public void top10ShowsTheStoredTableHighestFirstAndAnyKeyReturns() {
        RabbitCanvas game = Host.menu();
        HighScoreStore store = new HighScoreStore();
        store.loadEntries();
        // These are written straight to the store, so opening the table must read them back.
        store.saveEntry(store.scores[0] + 1, "Ben");
        store.saveEntry(store.scores[0] + 2, "Ann");
        Host.open(3);
        Host.screen(11);
        assertEquals("Ann", game.rankings.labels[0]);
        assertEquals("Ben", game.rankings.labels[1]);
        // Key 2 (code 50) is just one key; any key returns.
        Host.press(50);
        Host.screen(3);
    }

    @Test
    public void theStoreKeepsEightEntriesEvictingTheLowestAndSortsHighestFirst() {
        Host.start();
        HighScoreStore store = new HighScoreStore();
        store.loadEntries();
        int top = store.scores[0];
        // This makes nine saves into eight slots in mixed order, so p1, the lowest, is evicted.
        for (int above : new int[] {5, 2, 8, 1, 7, 3, 6, 4, 9}) {
            store.saveEntry(top + above, "p" + above);
        }
        store.loadEntries();
        assertEquals(8, store.count);
        for (int i = 0; i < 8; i++) {
            assertEquals(top + 9 - i, store.scores[i]);
            assertEquals("p" + (9 - i), store.labels[i]);
        }
    }
}
