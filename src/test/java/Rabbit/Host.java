package Rabbit;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game's MIDlet in MicroEmulator's headless host, again once it has quit,
 * and presses its keys the way the host does.
 */
final class Host {

    static RabbitCanvas game;

    static RabbitCanvas start() {
        // The MIDlet is launched only on first use or after it has quit, as ExitTest leaves menu
        // null.
        if (game == null || Rabbit_2.getInstance().menu == null) {
            // Record stores are kept in memory and shared by every launch in this JVM.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Rabbit.Rabbit_2"});
            game = RabbitCanvas.getInstance();
        }
        return game;
    }

    /** Starts the game if it is not running and brings it to the main menu. */
    static RabbitCanvas menu() {
        start();
        // Fifteen seconds covers the splashes and the loading on a first start.
        long end = System.currentTimeMillis() + 15000;
        while (game.screenState != 3 && System.currentTimeMillis() < end) {
            // From the table any key leads back to the menu.
            if (game.screenState == 11) {
                press(-5);
            } else if (game.screenState == 1 && game.panning == 0 && game.hitState == 0 && RabbitCanvas.levelCleared == 0) {
                // An open tool row would take the soft key for itself.
                game.toolMenuOpen = 0;
                press(-6);
            }
            sleep(50);
        }
        screen(3);
        return game;
    }

    /** Starts a new game at the level from the menu and waits for play after the camera pan. */
    static RabbitCanvas newGame(int level) {
        menu();
        // The menu's new game starts at this level.
        game.level = level;
        open(0);
        waitFor(() -> game.screenState == 1 && game.panning == 0);
        return game;
    }

    /** Holds the key down until the condition holds. */
    static void hold(int keyCode, BooleanSupplier until) {
        game.keyPressed(keyCode);
        waitFor(until);
        game.keyReleased(keyCode);
    }

    /** Steps the player one key press at a time until it stands at x. */
    static void walkTo(int x) {
        while (game.player.x != x) {
            int from = game.player.x;
            // Each press is one step, and the wait keeps the next press from being lost while this
            // one is handled.
            press(x > from ? -4 : -3);
            waitFor(() -> game.player.x != from);
        }
    }

    /** Waits for the high-score form, types the name and answers with the form's command field. */
    static void answerForm(String name, String command) throws ReflectiveOperationException {
        Display display = Display.getDisplay(Rabbit_2.getInstance());
        waitFor(() -> display.getCurrent() instanceof HighScoreForm);
        // The host hides the canvas in a later event; answering before it runs pauses the game.
        AtomicBoolean hidden = new AtomicBoolean();
        display.callSerially(() -> hidden.set(true));
        waitFor(hidden::get);
        HighScoreForm form = (HighScoreForm) display.getCurrent();
        ((TextField) form.get(0)).setString(name);
        // The command fields are read by name through reflection, and setAccessible covers
        // non-public ones.
        Field field = HighScoreForm.class.getDeclaredField(command);
        field.setAccessible(true);
        form.commandAction((Command) field.get(form), form);
    }

    /** Moves the menu selection to the item with RIGHT. */
    static void select(int item) {
        while (game.menuStep != item) {
            int step = game.menuStep;
            // RIGHT steps forward and wraps, so every item can be reached.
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

    /** Presses the key again while a pass that clears all keys drops it, until the condition holds. */
    static void press(int keyCode, BooleanSupplier until) {
        // There are at most 50 presses, and each gets 300 ms to take effect.
        for (int i = 0; i < 50 && !until.getAsBoolean(); i++) {
            press(keyCode);
            long end = System.currentTimeMillis() + 300;
            while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
                sleep(2);
            }
        }
        assertTrue("timed out", until.getAsBoolean());
    }

    static void press(int keyCode) {
        // This is a tap; hold keeps a key down instead.
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The wait fails after fifteen seconds instead of hanging the run.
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
