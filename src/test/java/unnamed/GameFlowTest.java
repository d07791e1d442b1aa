/*
 * Walks the game from menu to play and back in one shared emulator. JUnit runs the tests in name
 * order, from a_ to f_, and each test picks up the screen the one before it left. The last two
 * paint a MessageScreen into an off-screen image at several screen widths and look for white text
 * pixels on the line where the text is expected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jarbull.jbf.b;

/**
 * b_ needs the game a_ starts, and c_ leaves that game from its pause menu, so name order is
 * required.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {
    private static final Emulator.Condition AT_MESSAGE = new Emulator.Condition() {
        public boolean holds() {
            return Emulator.current() instanceof MessageScreen;
        }
    };

    /**
     * Emulator.start launches the MIDlet only when it is not already running, so later tests reuse
     * the same session.
     */
    @Before
    public void start() {
        Emulator.start();
    }

    @Test
    public void a_newGameShowsTheInstructionsThenThePlayScreen() {
        Game game = Emulator.newGame();
        assertEquals(1, Game.getLevel());
        assertTrue(GameMidlet.running);
        assertTrue(Game.running);
        assertEquals(3, GameState.getInstance().getHealth());
        assertTrue(LevelMap.getInstance().loaded);
        assertTrue(Paddle.sprite.isVisible());
        assertEquals(game, Game.midlet.canvas);
    }

    @Test
    public void b_pauseHoldsTheGameAndContinueResumesIt() {
        Emulator.press(Emulator.FIRE);
        Ball ball = (Ball) GameState.getInstance().balls.elementAt(0);
        // SOFT opens pause menu M3 and stops the game, so the ball stays put for 300 ms until
        // Continue.
        Emulator.press(Emulator.SOFT);
        assertEquals("M3", Emulator.menu().getId());
        assertFalse(Game.running);
        double y = ball.getPosY();
        Emulator.sleep(300);
        assertEquals(y, ball.getPosY(), 0);
        Emulator.open("Continue");
        assertTrue(Emulator.current() instanceof Game);
        assertTrue(Game.running);
        Emulator.sleep(300);
        assertTrue(ball.getPosY() != y);
    }

    @Test
    public void c_leavingAGameSavesItsLevelForContinue() {
        Emulator.press(Emulator.SOFT);
        Emulator.open("Main Menu");
        assertEquals("M0", Emulator.menu().getId());
        assertFalse(GameMidlet.running);
        // Leaving a game stores its level under "lastlevel". Continue then loads that level, 4
        // here, and removes the key. With no key it starts at level 1.
        assertEquals("1", b.a().preferences.get("lastlevel"));

        b.a().preferences.put("lastlevel", "4");
        Emulator.open("Continue");
        Emulator.waitFor(AT_MESSAGE);
        assertEquals(4, Game.getLevel());
        assertFalse(Game.midlet.loadSaved);
        assertNull(b.a().preferences.get("lastlevel"));
        // Each nonzero cell of the level file becomes one block.
        assertEquals(blocksIn(4), ItemManager.getInstance().blockList.blocks.size());
        Emulator.press(Emulator.FIRE);

        Emulator.toMainMenu();
        b.a().preferences.remove("lastlevel");
        Emulator.open("Continue");
        Emulator.waitFor(AT_MESSAGE);
        assertEquals(1, Game.getLevel());
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void d_losingTheLastLifeEndsTheGameWithItsScore() {
        GameState state = GameState.getInstance();
        Emulator.press(Emulator.FIRE);
        // With one life, the ball put 20 px below the ground ends the game.
        state.lives = 1;
        ((Ball) state.balls.elementAt(0)).setPosY(Game.groundY + 20);
        Emulator.waitFor(AT_MESSAGE);
        assertFalse(GameMidlet.running);
        Emulator.press(Emulator.FIRE);
        assertEquals("M4", Emulator.menu().getId());
        assertEquals("Total Score " + Score.totalScore, Emulator.menu().getText());
        // Reaching level 1 is worth 1 * 100, so the total is 100. A new game sets it back to 0.
        assertEquals(Score.scoreForLevel(1), Score.totalScore);
        Emulator.open("Main Menu");
        assertEquals("M0", Emulator.menu().getId());
        Emulator.newGame();
        assertEquals(0, Score.totalScore);
        assertEquals(3, GameState.getInstance().getHealth());
    }

    @Test
    public void e_theInstructionsShowTheStartPromptOnEveryWidth() {
        int width = Game.screenWidth;
        // Each entry is a width, a height and the y of the start prompt's text line.
        int[][] screens = {{128, 160, 150}, {176, 220, 200}, {240, 320, 260}};
        try {
            for (int i = 0; i < screens.length; i++) {
                Game.screenWidth = screens[i][0];
                Image image = paint(new MessageScreen(0), screens[i][1]);
                assertTrue("width " + screens[i][0], whitePixels(image, screens[i][2]) > 0);
            }
        } finally {
            Game.screenWidth = width;
        }
    }

    @Test
    public void f_theLevelScoreCountsOnAWideScreen() {
        int width = Game.screenWidth;
        Game.screenWidth = 240;
        try {
            int total = Score.totalScore;
            // Building a level message adds the current level's points to the total.
            MessageScreen screen = new MessageScreen(1);
            assertEquals(total + Score.scoreForLevel(Game.getLevel()), Score.totalScore);
            assertTrue(whitePixels(paint(screen, 320), 52) > 0);
        } finally {
            Game.screenWidth = width;
        }
    }

    private static Image paint(MessageScreen screen, int height) {
        Image image = Image.createImage(Game.screenWidth, height);
        Graphics g = image.getGraphics();
        // The fill uses the default colour, so the white text stands out from the background.
        g.fillRect(0, 0, Game.screenWidth, height);
        screen.paint(g);
        return image;
    }

    /** White (text) pixels in the middle rows of a text line that starts at y. */
    private static int whitePixels(Image image, int y) {
        int[] rgb = new int[image.getWidth() * 6];
        // Six rows, starting 2 px below y, cover the middle of the text line. The mask drops alpha
        // before comparing with white.
        image.getRGB(rgb, 0, image.getWidth(), 0, y + 2, image.getWidth(), 6);
        int count = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == 0xffffff) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts the nonzero cells of a level file, which is the number of blocks the level should
     * get.
     */
    private static int blocksIn(int level) {
        byte[] cells;
        try {
            cells = new MapReader().read("/levels/" + level + ".txt");
        } catch (java.io.IOException ex) {
            throw new AssertionError(ex);
        }
        int count = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != 0) {
                count++;
            }
        }
        return count;
    }
}
