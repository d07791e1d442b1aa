package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.jarbull.jbf.b;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameFlowTest {
    private static final Emulator.Condition AT_MESSAGE = new Emulator.Condition() {
        public boolean holds() {
            return Emulator.current() instanceof MessageScreen;
        }
    };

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
        assertEquals("1", b.a().preferences.get("lastlevel"));

        b.a().preferences.put("lastlevel", "4");
        Emulator.open("Continue");
        Emulator.waitFor(AT_MESSAGE);
        assertEquals(4, Game.getLevel());
        assertFalse(Game.midlet.loadSaved);
        assertNull(b.a().preferences.get("lastlevel"));
        assertEquals(blocksIn(4), ItemManager.instance().blockList.blocks.size());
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
        state.lives = 1;
        ((Ball) state.balls.elementAt(0)).setPosY(Game.groundY + 20);
        Emulator.waitFor(AT_MESSAGE);
        assertFalse(GameMidlet.running);
        Emulator.press(Emulator.FIRE);
        assertEquals("M4", Emulator.menu().getId());
        assertEquals("Total Score " + Score.totalScore, Emulator.menu().getText());
        assertEquals(Score.scoreForLevel(1), Score.totalScore);
        Emulator.open("Main Menu");
        assertEquals("M0", Emulator.menu().getId());
        Emulator.newGame();
        assertEquals(0, Score.totalScore);
        assertEquals(3, GameState.getInstance().getHealth());
    }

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
