/*
 * Plays level one from the main menu, then holds the engine's own thread so that each test moves
 * the game forward one GameState.tick at a time. The helpers set up the scene before a tick. serve
 * places the ball and its velocity, and drop and catchBonus feed bonuses onto the paddle. expire
 * pushes the tick counter past a bonus's time, and loadLevel swaps the level. Blocks are looked up
 * by grid cell, and only visible ones count as present.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;

/** The engine's rules, stepped tick by tick in a game started from the menu. */
public class EngineTest {
    /**
     * The engine held by holdEngine, stepped by hand in every test.
     */
    private GameState state;
    /**
     * The first ball of the level, taken again after every loadLevel.
     */
    private Ball ball;

    /**
     * Leaving any game left from an earlier test comes first, so every test starts from a fresh
     * level one.
     */
    @Before
    public void playLevelOne() {
        Emulator.start();
        Emulator.toMainMenu();
        Emulator.newGame();
        state = Emulator.holdEngine();
        ball = (Ball) state.balls.elementAt(0);
    }

    @Test
    public void fireLaunchesTheBallUpFromThePaddleCentre() {
        Emulator.press(Emulator.FIRE);
        assertTrue(GameState.isPlaying());
        assertTrue(ball.isVisible());
        assertEquals(Paddle.sprite.getX() + Paddle.sprite.getWidth() / 2, ball.getX());
        double y = ball.getPosY();
        state.tick();
        // A launch gives the ball 0.98 of baseSpeed upward, so one tick lifts it by exactly that
        // much.
        assertEquals(y - 0.98D * GameState.baseSpeed, ball.getPosY(), 0.01D);
        // a second FIRE launches nothing more
        Emulator.press(Emulator.FIRE);
        assertFalse(BonusState.active);
    }

    @Test
    public void theBallBouncesOffTheWallsTheTopAndThePaddleAtAnAngle() {
        // x 1 moving left, x 125 moving right and y 1 moving up each meet a wall on the next tick
        // and must reverse that component.
        serve(1, 80, -2, 1);
        state.tick();
        assertTrue(ball.getVelX() > 0);
        serve(125, 80, 2, 1);
        state.tick();
        assertTrue(ball.getVelX() < 0);
        serve(60, 1, 0, -2);
        state.tick();
        assertTrue(ball.getVelY() > 0);
        Sprite paddle = Paddle.sprite;
        // The ball falls 2.5 px a tick from 5 px above the paddle, 4 px short of its right end, so
        // the tick lands it on the right side. The paddle then sends it up and to the right at a
        // positive angle.
        serve(paddle.getX() + paddle.getWidth() - 4, paddle.getY() - 5, 0, 2.5D);
        state.tick();
        assertTrue(ball.getVelY() < 0);
        assertTrue(ball.getAngle() > 0 && ball.getVelX() > 0);
        serve(paddle.getX(), paddle.getY() - 5, 0, 2.5D);
        state.tick();
        assertTrue(ball.getAngle() < 0 && ball.getVelX() < 0);
        // Whatever the angle, a paddle bounce keeps the ball's speed at baseSpeed.
        assertEquals(GameState.baseSpeed, Math.sqrt(ball.getVelX() * ball.getVelX() + ball.getVelY() * ball.getVelY()), 0.1D);
    }

    /**
     * Type 5 is a plain brick worth 100. Its cell in the brick layer is cleared to 0, and the
     * count of blocks left drops by one.
     */
    @Test
    public void aBrokenBlockScoresClearsItsCellAndTurnsTheBall() {
        BlockItem brick = blockWithRoomBelow(5);
        int left = countLeft();
        int score = Score.levelScore;
        serveUnder(brick);
        state.tick();
        assertFalse(brick.sprite.isVisible());
        assertEquals(0, LevelMap.getInstance().brickLayer.getCell(brick.column, brick.row));
        assertEquals(score + 100, Score.levelScore);
        assertTrue(ball.getVelY() > 0);
        assertEquals(left - 1, Score.total);
    }

    @Test
    public void aBlockScoresHalfUnderARunningBonusAndDoubleAfterIt() {
        BlockItem brick = blockWithRoomBelow(5);
        // A running bonus of kind 5 with 10 left on its timer halves the brick's 100 to 50. Once
        // the timer is set to 0 the same brick scores 200, so the total rises by 50 + 200 = 250.
        state.activeBonus = 5;
        Game.midlet.bonusTimer.activate(10);
        int score = Score.levelScore;
        brick.collect();
        assertEquals(score + 50, Score.levelScore);
        Game.midlet.bonusTimer.activate(0);
        brick.collect();
        assertEquals(score + 250, Score.levelScore);
    }

    @Test
    public void aBonusBlockDropsABonusThatThePaddleCatches() {
        // Type 8 is the bonus block. The frame of the bonus it drops is the kind that becomes
        // activeBonus when caught.
        BlockItem bonusBlock = blockWithRoomBelow(8);
        serveUnder(bonusBlock);
        state.tick();
        assertEquals(1, state.fallingItems.size());
        Bonus bonus = (Bonus) state.fallingItems.elementAt(0);
        int kind = bonus.sprite.getFrame();
        // The ball is taken out of play, as catchBonus does, and the paddle is put 8 px left of
        // the bonus so it falls onto the paddle.
        GameState.setPlaying(false);
        Paddle.sprite.setPosition(bonus.sprite.getX() - 8, Paddle.sprite.getY());
        // The loop ends as soon as the bonus is caught, with at most 40 ticks.
        for (int i = 0; i < 40 && bonus.sprite.isVisible(); i++) {
            state.tick();
        }
        assertFalse(bonus.sprite.isVisible());
        assertEquals(kind, state.activeBonus);
    }

    @Test
    public void aMissedBonusFallsAway() {
        Bonus bonus = drop(5);
        // A bonus 40 px left of the paddle's left edge falls past it, so after 40 ticks nothing is
        // active and the paddle stays normal.
        Paddle.sprite.setPosition(bonus.sprite.getX() + 40, Paddle.sprite.getY());
        for (int i = 0; i < 40; i++) {
            state.tick();
        }
        assertFalse(bonus.sprite.isVisible());
        assertEquals(-1, state.activeBonus);
        assertEquals(0, Paddle.state());
    }

    @Test
    public void eachBonusActsUntilItsTimeRunsOut() {
        double speed = GameState.baseSpeed;
        serve(60, 60, 0, -speed);
        // Kind 0 shrinks the paddle from 27 px to 18 px until it expires.
        catchBonus(0);
        assertEquals(1, Paddle.state());
        assertEquals(18, Paddle.sprite.getWidth());
        expire();
        assertEquals(0, Paddle.state());
        assertEquals(27, Paddle.sprite.getWidth());

        // Kind 1 sets ball type 2 and adds 0.5 to the speed. Kind 7 sets type 0 and takes 1 off
        // the speed, including the upward velocity. Expiry restores baseSpeed.
        catchBonus(1);
        assertEquals(2, ball.ballType);
        assertEquals(speed + 0.5D, ball.speed, 0.001D);
        catchBonus(7);
        assertEquals(0, ball.ballType);
        assertEquals(speed - 1D, ball.speed, 0.001D);
        assertEquals(speed - 1D, -ball.getVelY(), 0.001D);
        expire();
        assertEquals(speed, ball.speed, 0.001D);

        // Kind 2 lowers the brick layer by one tile height until it expires.
        catchBonus(2);
        assertEquals(LevelMap.getInstance().tileHeight, LevelMap.getInstance().brickLayer.getY());
        expire();
        assertEquals(0, LevelMap.getInstance().brickLayer.getY());

        // Kind 4 costs a life and kind 12 gives one back.
        int lives = state.lives;
        catchBonus(4);
        assertEquals(lives - 1, state.lives);
        catchBonus(12);
        assertEquals(lives, state.lives);

        // After kind 11, two ticks move the ball only as far as one tick at full speed would.
        catchBonus(11);
        double y = ball.getPosY();
        state.tick();
        state.tick();
        assertEquals(y - speed, ball.getPosY(), 0.001D);
        // Kind 6 sets ball type 1 without setting freezeBonus. Kind 13 returns the type to 0,
        // turns on bonusState and gives 30 ammo, which expiry resets to -1.
        catchBonus(6);
        assertFalse(state.freezeBonus);
        assertEquals(1, ball.ballType);
        catchBonus(13);
        assertEquals(0, ball.ballType);
        assertTrue(state.bonusState.isActive());
        assertEquals(30, Game.midlet.scoreKeeper.getAmmo());
        expire();
        assertEquals(-1, Game.midlet.scoreKeeper.getAmmo());
    }

    @Test
    public void aShrinkOnAGrownPaddleCancelsBoth() {
        // Kind 5 grows the paddle, and kind 0 on a grown paddle returns it to normal with no bonus
        // left running.
        catchBonus(5);
        assertEquals(2, Paddle.state());
        catchBonus(0);
        assertEquals(0, Paddle.state());
        assertEquals(-1, state.activeBonus);
    }

    @Test
    public void theStickyPaddleHoldsTheBallUntilFire() {
        // Kind 8 holds the ball on the paddle once it lands 10 px in from the paddle's left end.
        catchBonus(8);
        Sprite paddle = Paddle.sprite;
        serve(paddle.getX() + 10, paddle.getY() - 5, 0, 2.5D);
        state.tick();
        // Moved with the paddle, the held ball stays centred on top of it.
        paddle.move(10, 0);
        state.tick();
        assertFalse(GameState.isPlaying());
        assertEquals(paddle.getY() - ball.getHeight(), ball.getY());
        assertEquals(paddle.getX() + (paddle.getWidth() - ball.getWidth()) / 2, ball.getX());
        Emulator.press(Emulator.FIRE);
        state.tick();
        assertTrue(GameState.isPlaying());
        assertTrue(ball.getY() < paddle.getY() - ball.getHeight());
        assertFalse(state.launchPending);
    }

    @Test
    public void theFiringPaddleShootsMarkersThatBreakTheFirstBlockAbove() {
        // Kind 9 puts the paddle in firing state 3. With the paddle at x 8, KEY_NUM5 fires two
        // markers, expected over columns 1 and 4.
        catchBonus(9);
        serve(120, 100, 0, -1);
        assertEquals(3, Paddle.state());
        Sprite paddle = Paddle.sprite;
        paddle.setPosition(8, paddle.getY());
        BlockItem left = lowestBlockIn(1);
        BlockItem right = lowestBlockIn(4);
        Emulator.press(Canvas.KEY_NUM5);
        assertEquals(2, state.markers.size());
        for (int i = 0; i < 40; i++) {
            state.tick();
        }
        assertFalse(((Marker) state.markers.elementAt(0)).sprite.isVisible());
        assertFalse(((Marker) state.markers.elementAt(1)).sprite.isVisible());
        assertFalse(left.sprite.isVisible());
        assertFalse(right.sprite.isVisible());
        // Each marker breaks only the first block it meets, so the block above the left one is
        // still there.
        assertTrue(blockAt(1, left.row - 1) != null);
    }

    @Test
    public void theShieldTurnsTheBallBackAtTheBottom() {
        catchBonus(13);
        // The ball falls toward the ground 5 px above the shield and away from the paddle, so only
        // the shield can turn it back.
        serve(Paddle.sprite.getX() + 40, Game.groundY - GameState.SHIELD_HEIGHT - 5, 0, 2.5D);
        state.tick();
        state.tick();
        assertTrue(ball.getVelY() < 0);
        assertTrue(GameState.isPlaying());
    }

    @Test
    public void aStoneBreaksOnlyUnderTheFireball() {
        // Level 8 holds type 22 stones. A plain ball bounces off them, and the fireball from kind
        // 10 breaks them until it expires.
        loadLevel(8);
        BlockItem stone = blockWithRoomBelow(22);
        serveUnder(stone);
        state.tick();
        assertTrue(stone.sprite.isVisible());
        assertTrue(ball.getVelY() > 0);
        catchBonus(10);
        assertTrue(ball.fire);
        serveUnder(stone);
        state.tick();
        assertFalse(stone.sprite.isVisible());
        expire();
        assertFalse(ball.fire);
    }

    @Test
    public void aFireBlockExplodesAndBurnsTheBlocksBesideIt() {
        // Level 4 has a type 9 fire block with a block on its left.
        loadLevel(4);
        BlockItem fire = blockWithRoomBelow(9);
        BlockItem left = blockAt(fire.column - 1, fire.row);
        assertNotNull(left);
        serveUnder(fire);
        state.tick();
        Sprite explosion = ((ExplosionEffect) fire).explosionSprite;
        assertTrue(explosion.isVisible());
        // Hitting the fire block queues the neighbour's index in pendingCells. The neighbour stays
        // visible until BURN_TICKS ticks have passed.
        assertTrue(state.pendingCells.contains(new Integer(ItemManager.getInstance().blockList.blocks.indexOf(left))));
        assertTrue(left.sprite.isVisible());
        GameState.setPlaying(false);
        for (int i = 0; i < GameState.BURN_TICKS; i++) {
            state.tick();
        }
        assertFalse(left.sprite.isVisible());
        assertFalse(explosion.isVisible());
    }

    @Test
    public void aLostBallCostsALifeAndWaitsOnThePaddle() {
        Emulator.press(Emulator.FIRE);
        // One pixel below groundY and falling, the ball is lost on the next tick: lives drop from
        // 3 to 2, and it waits hidden until FIRE.
        serve(60, Game.groundY + 1, 0, 2.5D);
        state.tick();
        assertEquals(2, state.getHealth());
        assertFalse(GameState.isPlaying());
        assertTrue(BonusState.active);
        assertFalse(ball.isVisible());
        Emulator.press(Emulator.FIRE);
        assertTrue(GameState.isPlaying());
        assertTrue(ball.getVelY() < 0);
    }

    @Test
    public void clearingTheLastBlockLeadsToTheNextLevel() {
        // Every block but this one is hidden, so breaking it clears the level.
        BlockItem last = blockWithRoomBelow(5);
        for (int i = 0; i < ItemManager.getInstance().blockList.blocks.size(); i++) {
            ItemManager.getInstance().blockList.getBlock(i).sprite.setVisible(i == ItemManager.getInstance().blockList.blocks.indexOf(last));
        }
        serveUnder(last);
        state.tick();
        assertEquals(0, Score.total);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof MessageScreen;
            }
        });
        // The message screen comes up with the level already raised to 2. FIRE then starts the new
        // level with input unlocked and blocks to break.
        assertEquals(2, Game.getLevel());
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof Game;
            }
        });
        assertTrue(Game.running);
        assertFalse(state.inputLocked);
        assertTrue(countLeft() > 0);
    }

    @Test
    public void clearingTheThirtiethLevelEndsTheGame() {
        loadLevel(30);
        // Every block but index 0 is hidden, and collect breaks that one directly, so the next
        // tick finds level 30 cleared.
        for (int i = 1; i < ItemManager.getInstance().blockList.blocks.size(); i++) {
            ItemManager.getInstance().blockList.getBlock(i).sprite.setVisible(false);
        }
        ItemManager.getInstance().blockList.getBlock(0).collect();
        serve(60, 80, 0, 1);
        state.tick();
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof MessageScreen;
            }
        });
        // After the thirtieth level the level reads 31 and the game stops instead of loading
        // another.
        assertEquals(31, Game.getLevel());
        assertFalse(GameMidlet.running);
    }

    @Test
    public void starPutsTheBallBackOnThePaddleForAnotherLaunch() {
        Emulator.press(Emulator.FIRE);
        catchBonus(6);
        // KEY_STAR puts the ball back on the paddle and drops the running bonus and the ball type.
        // It costs no life, and the next launch is again at 0.98 of baseSpeed.
        Emulator.press(Canvas.KEY_STAR);
        state = Emulator.holdEngine();
        assertFalse(GameState.isPlaying());
        assertTrue(BonusState.active);
        assertFalse(ball.isVisible());
        assertEquals(-1, state.activeBonus);
        assertEquals(0, ball.ballType);
        assertEquals(3, state.getHealth());
        Emulator.press(Emulator.FIRE);
        assertTrue(GameState.isPlaying());
        assertEquals(GameState.baseSpeed, -ball.getVelY() / 0.98D, 0.01D);
    }

    @Test
    public void everyLevelFileDecodesOntoItsLayers() throws IOException {
        for (int level = 1; level <= 30; level++) {
            byte[] cells = new MapReader().read("/levels/" + level + ".txt");
            loadLevel(level);
            LevelMap map = LevelMap.getInstance();
            for (int i = 0; i < 256; i++) {
                int code = cells[i];
                // Cell 37, for example, is column 5 and row 2.
                int column = i % 16;
                int row = i / 16;
                // Codes 23, 9, 10 and 11 each have their own layer, and every other code goes to
                // the brick layer. The tile there equals the code, and the block at that cell has
                // type code - 1.
                int tile = code == 23 ? map.stoneLayer.getCell(column, row)
                        : code == 9 ? map.bonusBlockLayer.getCell(column, row)
                        : code == 10 ? map.fireLayer.getCell(column, row)
                        : code == 11 ? map.gemLayer.getCell(column, row) : map.brickLayer.getCell(column, row);
                assertEquals("level " + level + " cell " + i, code, tile);
                if (code != 0) {
                    assertEquals(code - 1, blockAt(column, row).type);
                }
            }
        }
    }

    @Test
    public void aLevelFileOfTooFewCellsIsRefused() {
        try {
            // The menu file is expected to hold fewer than 256 numbers, so read refuses it.
            new MapReader().read("/menus.xml");
            fail();
        } catch (IOException ex) {
        }
    }

    @Test
    public void keysMapToTheGamesActions() {
        KeyMapper keys = KeyMapper.getInstance();
        // FIRE, KEY_NUM5, KEY_STAR and KEY_POUND each have their own action. Both soft keys, -6
        // and -7, give -202, and UP maps to 0.
        assertEquals(205, keys.map(Emulator.FIRE));
        assertEquals(225, keys.map(Canvas.KEY_NUM5));
        assertEquals(212, keys.map(Canvas.KEY_STAR));
        assertEquals(209, keys.map(Canvas.KEY_POUND));
        assertEquals(-202, keys.map(-6));
        assertEquals(-202, keys.map(-7));
        assertEquals(0, keys.map(Emulator.UP));
    }

    /** The ball in play at (x, y) with that velocity. */
    private void serve(double x, double y, double velX, double velY) {
        // The ball is placed and shown, the state's active flag is cleared and the ball is put in
        // play. The next tick then moves it from exactly here.
        ball.setPosX(x);
        ball.setPosY(y);
        ball.setVelX(velX);
        ball.setVelY(velY);
        ball.setVisible(true);
        state.setActive(false);
        GameState.setPlaying(true);
    }

    /** The ball just below the block, going up into it. */
    private void serveUnder(BlockItem block) {
        LevelMap map = LevelMap.getInstance();
        // x is 2 px into the block's column. y is one pixel below the block's bottom edge, shifted
        // by the brick layer's offset. With 8 px tiles and the layer at 0, column 3 and row 4 give
        // (26, 41).
        serve(block.column * map.tileWidth + 2, (block.row + 1) * map.tileHeight + map.brickLayer.getY() + 1, 0, -2.5D);
    }

    /** A bonus of that kind falling onto the paddle's middle. */
    private Bonus drop(int kind) {
        // The bonus starts 8 px right of the paddle's left edge and 16 px above it.
        Bonus bonus = new Bonus(Paddle.sprite.getX() + 8, Paddle.sprite.getY() - 16);
        bonus.sprite.setFrame(kind);
        state.fallingItems.addElement(bonus);
        return bonus;
    }

    private void catchBonus(int kind) {
        Bonus bonus = drop(kind);
        // The ball is kept out of play while the bonus falls, and its earlier in-play flag is
        // restored afterward.
        boolean inPlay = GameState.isPlaying();
        GameState.setPlaying(false);
        // Ten ticks at most; the assertion below fails if the bonus is still falling.
        for (int i = 0; i < 10 && bonus.sprite.isVisible(); i++) {
            state.tick();
        }
        GameState.setPlaying(inPlay);
        assertFalse(bonus.sprite.isVisible());
    }

    private void expire() {
        // The tick counter jumps 31 seconds' worth ahead, so the one tick below finds the bonus's
        // time over.
        Game.midlet.ticker.setTicks(Game.midlet.ticker.getTicks() + 31 * GameState.TICKS_PER_SECOND);
        boolean inPlay = GameState.isPlaying();
        GameState.setPlaying(false);
        state.tick();
        GameState.setPlaying(inPlay);
        assertEquals(-1, state.activeBonus);
    }

    private void loadLevel(int level) {
        Game.level = level;
        LevelMap.getInstance().reset();
        try {
            LevelMap.getInstance().load();
        } catch (IOException ex) {
            throw new AssertionError(ex);
        }
        // The first ball is read from state.balls again after the load.
        ball = (Ball) state.balls.elementAt(0);
    }

    /**
     * Only a visible block counts, so a broken block at that cell gives null.
     */
    private static BlockItem blockAt(int column, int row) {
        for (int i = 0; i < ItemManager.getInstance().blockList.blocks.size(); i++) {
            BlockItem block = ItemManager.getInstance().blockList.getBlock(i);
            if (block.column == column && block.row == row && block.sprite.isVisible()) {
                return block;
            }
        }
        return null;
    }

    /** A block of that type with no block below it. */
    private static BlockItem blockWithRoomBelow(int type) {
        for (int i = 0; i < ItemManager.getInstance().blockList.blocks.size(); i++) {
            BlockItem block = ItemManager.getInstance().blockList.getBlock(i);
            // Row 15 is the last row, so a block there has no cell below. The first match in list
            // order is returned.
            if (block.type == type && block.row < 15 && blockAt(block.column, block.row + 1) == null) {
                return block;
            }
        }
        throw new AssertionError("no block of type " + type);
    }

    private static BlockItem lowestBlockIn(int column) {
        // Scanning runs from the bottom row 15 upward, so the first visible block found is the
        // lowest.
        for (int row = 15; row >= 0; row--) {
            if (blockAt(column, row) != null) {
                return blockAt(column, row);
            }
        }
        throw new AssertionError("no block in column " + column);
    }

    private static int countLeft() {
        int left = 0;
        for (int i = 0; i < ItemManager.getInstance().blockList.blocks.size(); i++) {
            if (ItemManager.getInstance().blockList.getBlock(i).sprite.isVisible()) {
                left++;
            }
        }
        return left;
    }
}
