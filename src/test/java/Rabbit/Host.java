package Rabbit;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game's MIDlet in MicroEmulator's headless host, once per JVM, and
 * presses its keys the way the host does.
 */
final class Host {

    static RabbitCanvas game;

    static RabbitCanvas start() {
        if (game == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Rabbit.Rabbit_2"});
            game = RabbitCanvas.getInstance();
        }
        return game;
    }

    /** Starts the game if it is not running and waits for the main menu. */
    static RabbitCanvas menu() {
        start();
        screen(3);
        return game;
    }

    /** Moves the menu selection to the item with RIGHT. */
    static void select(int item) {
        while (game.menuStep != item) {
            int step = game.menuStep;
            press(-4);
            waitFor(() -> game.menuStep != step);
        }
    }

    /** Moves the menu selection to the item and opens it. */
    static void open(int item) {
        select(item);
        press(-5);
    }

    /** Waits for the screen, then for the game thread to finish entering it. */
    static void screen(int state) {
        waitFor(() -> game.screenState == state);
        sleep(150);
    }

    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(2);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
