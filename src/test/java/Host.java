import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless runner, which constructs M,
 * calls startApp and paints the canvas, and drives C's own key handlers as a player would.
 */
final class Host {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    // the screens seen while starting
    static final Vector<Integer> startScreens = new Vector<Integer>();

    static synchronized void start() throws InterruptedException {
        if (M.instance != null) {
            return;
        }
        Headless.main(new String[] {"--appclassloader", "system", "M"});
        waitFor(() -> {
            if (C.instance != null && !startScreens.contains(C.instance.screen)) {
                startScreens.addElement(C.instance.screen);
            }
            return C.instance != null && C.instance.screen == 1;
        }, 15000);
    }

    static void waitFor(BooleanSupplier check, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    // a key pressed and released through the host's event queue, which calls C's key handlers
    // between paints, then time for the host to paint
    static void press(int key) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(M.instance).getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
        Thread.sleep(60);
    }

    // a key held for ms
    static void hold(int key, long ms) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(M.instance).getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(ms);
        display.keyReleased(key);
        Thread.sleep(60);
    }

    static void waitScreen(int screen) throws InterruptedException {
        waitFor(() -> C.instance.screen == screen && C.instance.pendingScreen == -1, 5000);
        Thread.sleep(60);
    }

    static void waitState(int state, long ms) throws InterruptedException {
        waitFor(() -> C.instance.gameState == state, ms);
    }

    // back to the main menu from wherever the last test left the canvas
    static void toMainMenu() throws InterruptedException {
        start();
        C.instance.pendingScreen = 1;
        waitScreen(1);
    }

    // moves down the menu until index reads item, fires and waits for the screen that opens
    static void choose(IntSupplier index, int item, int screen) throws InterruptedException {
        for (int i = 0; i < 20 && index.getAsInt() != item; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitScreen(screen);
    }

    // a main menu item as counted without the Continue item
    static void mainMenu(int item, int screen) throws InterruptedException {
        choose(() -> C.mainMenuIndex - (C.hasTournament ? 1 : 0), item, screen);
    }
}
