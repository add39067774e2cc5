package Rabbit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 15: exit from the menu quits the MIDlet when the score does not qualify. */
public class ExitTest {

    @Test
    public void exitQuitsTheMidlet() throws InterruptedException {
        RabbitCanvas game = Host.menu();
        GameThread thread = Rabbit_2.getInstance().menu;
        Host.open(4);
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertNull(Rabbit_2.getInstance().menu);
    }
}
