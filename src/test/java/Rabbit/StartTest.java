/*
 * Starts the MIDlet and records each distinct screen state until the menu appears. The expected
 * order is splash screens -3, -2 and -1, then loading 101, then the menu 3. A final paint of the
 * menu checks that loading left its images in place.
 */
package Rabbit;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsSplashesLogoAndLoadingThenTheMenu() {
        RabbitCanvas game = Host.start();
        List<Integer> seen = new ArrayList<Integer>();
        long end = System.currentTimeMillis() + 15000;
        while (game.screenState != 3 && System.currentTimeMillis() < end) {
            int state = game.screenState;
            // Only changes are recorded, and polling every millisecond catches short screens.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
                seen.add(state);
            }
            Host.sleep(1);
        }
        seen.add(game.screenState);
        assertEquals(Arrays.asList(-3, -2, -1, 101, 3), seen);
        // loading put every menu image in place: painting the menu needs them
        game.paint(Image.createImage(176, 208).getGraphics());
    }
}
