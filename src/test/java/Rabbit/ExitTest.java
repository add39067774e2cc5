/*
 * Checks that the menu's item 4 quits the MIDlet. The game thread stops and the MIDlet's menu
 * reference ends up null. With a score that makes the table, the name form comes first, and only
 * its OK command writes the name to the store.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/** Job 15: exit from the menu quits the MIDlet, through the name form when the score qualifies. */
public class ExitTest {

    @Test
    public void exitQuitsTheMidlet() throws InterruptedException {
        Host.menu();
        RabbitCanvas.score = 0;
        // The thread is taken before exit because the menu reference is null afterwards, and the
        // test still needs the thread to join it.
        GameThread thread = Rabbit_2.getInstance().menu;
        Host.open(4);
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertNull(Rabbit_2.getInstance().menu);
    }

    @Test
    public void exitWithAQualifyingScoreQuitsAfterTheNameFormSavesOnOkAndNotOnCancel() throws Exception {
        Host.menu();
        RabbitCanvas.score = 50;
        Host.open(4);
        Host.answerForm("Bob", "okCommand");
        assertNull(Rabbit_2.getInstance().menu);
        HighScoreStore store = new HighScoreStore();
        store.loadEntries();
        assertEquals("Bob", store.labels[0]);

        Host.menu();
        RabbitCanvas.score = 60;
        Host.open(4);
        Host.answerForm("Cat", "cancelCommand");
        assertNull(Rabbit_2.getInstance().menu);
        // Loading again reads what the store holds now, so the check sees whether the cancelled
        // form wrote anything.
        store.loadEntries();
        assertFalse(Arrays.asList(store.labels).contains("Cat"));
    }
}
