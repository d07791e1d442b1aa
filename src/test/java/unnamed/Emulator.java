package unnamed;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, once a JVM, and presses keys as a player would.
 */
final class Emulator {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT = -6;

    interface Condition {
        boolean holds();
    }

    private Emulator() {
    }

    static GameMidlet start() {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet)) {
            Headless.main(new String[] {"--appclassloader", "system", "unnamed.GameMidlet"});
            waitFor(new Condition() {
                public boolean holds() {
                    return current() instanceof MainCanvas && ((MainCanvas) current()).getMenu() != null;
                }
            });
            // the intro stays 1.5 s, and the menu takes no key meanwhile
            sleep(1800);
        }
        return (GameMidlet) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static Menu menu() {
        return ((MainCanvas) current()).getMenu();
    }

    static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        sleep(150);
    }

    /** Moves the menu's selection to the item with that label and opens it. */
    static void open(String label) {
        while (!((MenuItem) menu().getItems().elementAt(menu().getSelected())).getLabel().equals(label)) {
            int selected = menu().getSelected();
            press(DOWN);
            if (menu().getSelected() == selected) {
                while (menu().getSelected() > 0) {
                    press(UP);
                }
            }
        }
        press(FIRE);
    }

    /** From the main menu: a new game, past its instructions, with the ball on the paddle. */
    static Game newGame() {
        open("New Game");
        waitFor(new Condition() {
            public boolean holds() {
                return current() instanceof MessageScreen;
            }
        });
        press(FIRE);
        waitFor(new Condition() {
            public boolean holds() {
                return current() instanceof Game;
            }
        });
        return (Game) current();
    }

    /** Leaves a game in progress through the pause menu, or the game-over screen by its key. */
    static void toMainMenu() {
        if (!GameMidlet.running && current() instanceof MessageScreen) {
            press(FIRE);
            open("Main Menu");
        } else if (GameMidlet.running) {
            Game.midlet.openPauseMenu();
            waitFor(new Condition() {
                public boolean holds() {
                    return current() instanceof MainCanvas;
                }
            });
            open("Main Menu");
        }
    }

    /** Holds the engine's own thread, so that a test steps it with GameState.tick. */
    static GameState holdEngine() {
        Game.midlet.controls.pauseRequested = true;
        sleep(100);
        return GameState.getInstance();
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }
}
