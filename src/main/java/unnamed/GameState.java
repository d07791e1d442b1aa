package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The round's state and the game's engine. Its own thread ticks every TICK_MILLIS while the game
 * runs: it moves the balls, breaks the blocks they meet, drops and catches bonuses, moves the
 * markers, plays the block animations, ends a bonus whose time is up, takes a life when the ball
 * falls and raises Game.levelComplete when no breakable block is left.
 */
public final class GameState implements Runnable {
    static final int TICK_MILLIS = 40;
    static final int TICKS_PER_SECOND = 1000 / TICK_MILLIS;
    /** Height of bonus 13's shield, which lies on the bottom of the play area. */
    static final int SHIELD_HEIGHT = 2;
    /** Ticks the fire block's explosion lasts before the blocks it lit burn away. */
    static final int BURN_TICKS = 6;
    static double baseSpeed = 2.5D;
    private static GameState instance;
    /** A ball is in play. */
    private static boolean inPlay;

    /** 1 while a level is played. */
    int phase = 1;
    final Vector balls = new Vector();
    final Vector markers = new Vector();
    /** Indexes of blocks that the fire has reached; Game draws them burning. */
    final Vector pendingCells = new Vector();
    /** The gems' sparkle sprites. */
    final Vector brickSprites = new Vector();
    /** The fire blocks' explosion sprites. */
    final Vector effects = new Vector();
    final Vector bonusItems = new Vector();
    /** Falling Bonus objects. */
    final Vector fallingItems = new Vector();
    final Vector activeItems = new Vector();
    final Vector pendingItems = new Vector();
    /** The bonus running now, or -1. */
    int activeBonus = -1;
    /** The bonus last drawn by a Bonus, or -1. */
    int currentBonus = -1;
    int lastBonus = -1;
    /** The running bonus that a newly caught one replaced, or -1; settle takes it back. */
    int erasedBonus = -1;
    /** Bonus draws so far. */
    int bonusDraws;
    boolean redraw;
    /** The paddle holds the ball it meets until FIRE. */
    boolean sticky;
    /** Balls move on every other tick. */
    boolean freezeBonus;
    final BonusState bonusState = new BonusState();
    boolean inputLocked;
    /** The sticky paddle holds a ball. */
    boolean launchPending;
    boolean aimLocked;
    int fireDelay;
    boolean levelStarting;
    int blocksBroken;
    int lives = 3;
    /** A serve is waiting: the ball rides hidden on the paddle until it is launched. */
    private boolean active;
    private boolean hudVisible;
    /** Blocks lit by an explosion, which burn away when it ends. */
    private final Vector burning = new Vector();
    private int burnTicks;

    /** A fresh state for a new game, with its own engine thread. */
    static void newGame() {
        instance = new GameState();
        new Thread(instance).start();
    }

    public static GameState getInstance() {
        if (instance == null) {
            newGame();
        }
        return instance;
    }

    public static GameState current() {
        return getInstance();
    }

    /** Clears the pause request, so the engine ticks again. */
    static void reset() {
        Game.midlet.controls.pauseRequested = false;
    }

    static boolean isPlaying() {
        return inPlay;
    }

    static void setPlaying(boolean inPlay) {
        GameState.inPlay = inPlay;
    }

    int getHealth() {
        return lives;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void setHudVisible(boolean visible) {
        hudVisible = visible;
    }

    /** Frees the ball from the paddle; Game has set its position and velocity. */
    void launch(Ball ball) {
        ball.stuck = false;
        ball.launched = false;
    }

    /** A new level's round: its blocks come next, and one ball waits for the serve. */
    void initState() {
        ItemManager.getInstance().blockList.blocks.removeAllElements();
        effects.removeAllElements();
        brickSprites.removeAllElements();
        pendingCells.removeAllElements();
        burning.removeAllElements();
        burnTicks = 0;
        markers.removeAllElements();
        Game.midlet.controls.markerIndex = 0;
        balls.removeAllElements();
        balls.addElement(new Ball(Game.midlet.getStartX(), Game.midlet.getStartY(), 0));
        BonusState.active = true;
        setPlaying(false);
        setActive(true);
    }

    /** Ends the level's round: with clearBonus the running bonus ends too. */
    void resetLevel(boolean clearBonus) {
        if (clearBonus) {
            activeBonus = -1;
            settle();
        }
        Bonus.previousBonus = -1;
        blocksBroken = 0;
        launchPending = false;
        Game.midlet.bonusTimer.activate(0);
        setPlaying(false);
    }

    /** After a lost ball or a restart: the bonus ends and a ball waits on the paddle. */
    void resetRound() {
        activeBonus = -1;
        settle();
        Object[] items = snapshot(fallingItems);
        for (int i = 0; i < items.length; i++) {
            ((Bonus) items[i]).sprite.setVisible(false);
        }
        items = snapshot(markers);
        for (int i = 0; i < items.length; i++) {
            ((Marker) items[i]).sprite.setVisible(false);
        }
        markers.removeAllElements();
        Game.midlet.controls.markerIndex = 0;
        launchPending = false;
        for (int i = 0; i < balls.size(); i++) {
            Ball ball = (Ball) balls.elementAt(i);
            ball.stuck = false;
            ball.launched = false;
            ball.setVisible(false);
        }
        BonusState.active = true;
        setPlaying(false);
        setActive(true);
    }

    public void run() {
        while (instance == this) {
            try {
                Thread.sleep(TICK_MILLIS);
            } catch (InterruptedException ex) {
            }
            if (GameMidlet.running && Game.running && !GameMidlet.exitRequested
                    && !Game.midlet.controls.pauseRequested && LevelMap.getInstance().loaded) {
                tick();
            }
        }
    }

    /** One step of the round. */
    void tick() {
        Game.midlet.ticker.setTicks(Game.midlet.ticker.getTicks() + 1);
        if (activeBonus != -1 && !bonusState.isActive()) {
            activeBonus = -1;
            settle();
        }
        Object[] items = snapshot(balls);
        for (int i = 0; i < items.length; i++) {
            Ball ball = (Ball) items[i];
            if (active && !isPlaying()) {
                ball.setPosX(Paddle.sprite.getX() + Paddle.sprite.getWidth() / 2);
                ball.setPosY(Paddle.sprite.getY() + 5);
            } else if (isPlaying() && !(freezeBonus && Game.midlet.ticker.getTicks() % 2 == 1)) {
                moveBall(ball);
            } else if (ball.stuck) {
                holdBall(ball);
            }
        }
        items = snapshot(markers);
        for (int i = 0; i < items.length; i++) {
            Sprite shot = ((Marker) items[i]).sprite;
            if (shot.isVisible()) {
                shot.move(0, -Marker.STEP);
                if (shot.getY() < 0 || hitCell(shot.getX() + shot.getWidth() / 2, shot.getY(), null)) {
                    shot.setVisible(false);
                }
            }
        }
        items = snapshot(fallingItems);
        for (int i = 0; i < items.length; i++) {
            Bonus bonus = (Bonus) items[i];
            if (bonus.sprite.isVisible()) {
                bonus.fallBonus();
                if (bonus.sprite.isVisible()) {
                    // a bonus gives the kind its sprite shows
                    currentBonus = bonus.sprite.getFrame();
                    bonus.checkCatch();
                    if (!bonus.sprite.isVisible()) {
                        caught();
                    }
                }
            }
        }
        animate(effects);
        animate(brickSprites);
        if (burnTicks > 0 && --burnTicks == 0) {
            Object[] lit = snapshot(burning);
            burning.removeAllElements();
            for (int i = 0; i < lit.length; i++) {
                if (((BlockItem) lit[i]).sprite.isVisible()) {
                    breakBlock((BlockItem) lit[i]);
                }
            }
        }
        Score.total = 0;
        for (int i = 0; i < ItemManager.getInstance().blockList.blocks.size(); i++) {
            BlockItem block = ItemManager.getInstance().blockList.getBlock(i);
            if (block.sprite.isVisible() && block.type != 22) {
                Score.total++;
            }
        }
        if (Score.total == 0 && isPlaying()) {
            inputLocked = true;
            setPlaying(false);
            Game.levelComplete = true;
        }
    }

    /** Moves a ball a step, bouncing off the walls, the blocks, the paddle and the shield. */
    private void moveBall(Ball ball) {
        if (ball.stuck) {
            if (!ball.launched) {
                holdBall(ball);
                return;
            }
            ball.stuck = false;
            ball.launched = false;
            launchPending = false;
        }
        int right = 16 * LevelMap.getInstance().tileWidth;
        double x = ball.getPosX() + ball.getVelX();
        if (x < 0 || x + ball.getWidth() > right) {
            ball.setVelX(x < 0 ? Math.abs(ball.getVelX()) : -Math.abs(ball.getVelX()));
        } else if (hitBlocks(x, ball.getPosY(), ball)) {
            ball.setVelX(-ball.getVelX());
        } else {
            ball.setPosX(x);
        }
        double y = ball.getPosY() + ball.getVelY();
        if (y < 0) {
            ball.setVelY(Math.abs(ball.getVelY()));
        } else if (hitBlocks(ball.getPosX(), y, ball)) {
            ball.setVelY(-ball.getVelY());
        } else {
            ball.setPosY(y);
        }
        Sprite paddle = Paddle.sprite;
        if (ball.getVelY() > 0 && ball.collidesWith(paddle, false)) {
            // the hit's distance from the paddle's centre gives the angle, -10 at the left end
            // and 10 at the right
            int angle = (ball.getX() + ball.getWidth() / 2 - paddle.getX() - paddle.getWidth() / 2) * 20 / paddle.getWidth();
            ball.setAngle(Math.max(-10, Math.min(10, angle)));
            ball.setAngleVelocity(ball.getAngle());
            ball.setVelY(-Math.abs(ball.getVelY()));
            ball.setPosY(paddle.getY() - ball.getHeight());
            ball.bounced = true;
            if (sticky) {
                ball.stuck = true;
                launchPending = true;
                setPlaying(false);
            }
        } else if (activeBonus == 13 && ball.getVelY() > 0 && ball.getY() + ball.getHeight() > Game.groundY - SHIELD_HEIGHT) {
            ball.setVelY(-ball.getVelY());
        } else if (ball.getY() > Game.groundY) {
            if (--lives < 1) {
                gameOver();
            } else {
                resetRound();
                ball.placeAtStart();
            }
        }
    }

    /** The sticky paddle carries the ball on its top centre. */
    private void holdBall(Ball ball) {
        ball.setPosX(Paddle.sprite.getX() + (Paddle.sprite.getWidth() - ball.getWidth()) / 2);
        ball.setPosY(Paddle.sprite.getY() - ball.getHeight());
    }

    private boolean hitBlocks(double x, double y, Ball ball) {
        int left = (int) x;
        int top = (int) y;
        int right = left + ball.getWidth() - 1;
        int bottom = top + ball.getHeight() - 1;
        return hitCell(left, top, ball) || hitCell(right, top, ball) || hitCell(left, bottom, ball)
                || hitCell(right, bottom, ball);
    }

    /**
     * Whether the point lies in a block, which the ball (or, with ball null, a marker) then breaks.
     * A stone breaks only under the fireball; a ball that meets it shows the hint.
     */
    private boolean hitCell(int x, int y, Ball ball) {
        LevelMap map = LevelMap.getInstance();
        int top = map.brickLayer.getY();
        if (x < 0 || y < top) {
            return false;
        }
        BlockItem block = blockAt(x / map.tileWidth, (y - top) / map.tileHeight);
        if (block == null) {
            return false;
        }
        if (block.type == 22 && (ball == null || !ball.fire)) {
            if (ball != null) {
                Game.showHint = true;
            }
        } else {
            breakBlock(block);
        }
        return true;
    }

    private static BlockItem blockAt(int column, int row) {
        Vector blocks = ItemManager.getInstance().blockList.blocks;
        for (int i = 0; i < blocks.size(); i++) {
            BlockItem block = (BlockItem) blocks.elementAt(i);
            if (block.column == column && block.row == row && block.sprite.isVisible()) {
                return block;
            }
        }
        return null;
    }

    /**
     * Scores the block and clears its cell. A bonus block drops a Bonus, a fire block explodes and
     * lights the blocks beside it, and a gem sparkles.
     */
    private void breakBlock(BlockItem block) {
        LevelMap map = LevelMap.getInstance();
        int x = block.column * map.tileWidth;
        int y = block.row * map.tileHeight + map.brickLayer.getY();
        block.collect();
        clearCell(block.column, block.row);
        if (block.type == 8) {
            Bonus bonus = new Bonus(x - 1, y);
            fallingItems.addElement(bonus);
            map.spriteLayers.append(bonus.sprite);
        } else if (block instanceof ExplosionEffect) {
            Sprite explosion = ((ExplosionEffect) block).explosionSprite;
            explosion.setPosition(x, y);
            explosion.setFrame(0);
            explosion.setVisible(true);
            // the four cells beside it: left, above, right and below
            for (int i = 0; i < 4; i++) {
                BlockItem next = blockAt(block.column + (i - 1) % 2, block.row + (i - 2) % 2);
                if (next != null && next.type != 22 && !burning.contains(next)) {
                    clearCell(next.column, next.row);
                    burning.addElement(next);
                    pendingCells.addElement(new Integer(ItemManager.getInstance().blockList.blocks.indexOf(next)));
                }
            }
            burnTicks = BURN_TICKS;
        } else if (block instanceof BrickSprite) {
            Sprite sparkle = ((BrickSprite) block).sparkleSprite;
            sparkle.setPosition(x - map.tileWidth, y - map.tileHeight);
            sparkle.setFrame(0);
            sparkle.setVisible(true);
        }
    }

    private static void clearCell(int column, int row) {
        LevelMap map = LevelMap.getInstance();
        map.brickLayer.setCell(column, row, 0);
        map.bonusBlockLayer.setCell(column, row, 0);
        map.stoneLayer.setCell(column, row, 0);
        map.fireLayer.setCell(column, row, 0);
        map.gemLayer.setCell(column, row, 0);
    }

    /** Plays each shown sprite's frame sequence once, then hides it. */
    private static void animate(Vector sprites) {
        Object[] items = snapshot(sprites);
        for (int i = 0; i < items.length; i++) {
            Sprite sprite = (Sprite) items[i];
            if (sprite.isVisible()) {
                sprite.nextFrame();
                sprite.setVisible(sprite.getFrame() != 0);
            }
        }
    }

    /**
     * Bonus.checkCatch has applied a bonus: a shrink that met a grow (or the reverse) ends both,
     * the instant bonuses act, and the rest is settled to the caught bonus.
     */
    private void caught() {
        Bonus.previousBonus = currentBonus;
        erasedBonus = -1;
        if (BonusState.shrinkRequested || BonusState.growRequested) {
            BonusState.shrinkRequested = false;
            BonusState.growRequested = false;
            activeBonus = -1;
        } else if (activeBonus == 4 && --lives < 1) {
            gameOver();
        } else if (activeBonus == 12 && lives < 3) {
            lives++;
        }
        settle();
    }

    /**
     * Makes the paddle, the balls' size, speed and fire, the tiles and the flags what the running
     * bonus (or none) gives, whatever bonuses came before it.
     */
    private void settle() {
        if (Paddle.state() != 0 && Paddle.state() != (activeBonus == 0 ? 1 : activeBonus == 5 ? 2 : activeBonus == 9 ? 3 : 0)) {
            Paddle.setState(0);
        }
        double speed = baseSpeed + (activeBonus == 1 ? 0.5D : activeBonus == 6 ? -0.5D
                : activeBonus == 3 ? 1.0D : activeBonus == 7 ? -1.0D : 0D);
        for (int i = 0; i < balls.size(); i++) {
            Ball ball = (Ball) balls.elementAt(i);
            if (ball.fire && activeBonus != 10) {
                ball.fire = false;
                if (ball.ballType == 0) {
                    ball.setImage(ItemManager.getInstance().ballImage, ball.width, ball.width);
                }
            }
            if (ball.ballType != (activeBonus == 1 ? 2 : activeBonus == 6 ? 1 : 0)) {
                ball.restoreBall();
            }
            if (activeBonus == 10) {
                ball.setImage(ItemManager.getInstance().fireballImage, ItemManager.getInstance().fireballImage.getWidth(),
                        ItemManager.getInstance().fireballImage.getHeight());
            }
            double velocity = Math.sqrt(ball.getVelX() * ball.getVelX() + ball.getVelY() * ball.getVelY());
            if (velocity > 0) {
                ball.setVelX(ball.getVelX() * speed / velocity);
                ball.setVelY(ball.getVelY() * speed / velocity);
            }
            ball.speed = speed;
        }
        LevelMap map = LevelMap.getInstance();
        moveTiles((activeBonus == 2 ? map.tileHeight : 0) - map.brickLayer.getY());
        sticky = activeBonus == 8;
        freezeBonus = activeBonus == 11;
    }

    /** Moves the tiles down by dy; bonus 2 lowers them by a row while it runs. */
    private static void moveTiles(int dy) {
        LevelMap map = LevelMap.getInstance();
        TiledLayer[] tiles = {map.brickLayer, map.bonusBlockLayer, map.stoneLayer, map.fireLayer, map.gemLayer};
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].move(0, dy);
        }
    }

    private void gameOver() {
        inputLocked = true;
        setPlaying(false);
        GameMidlet.exitRequested = true;
    }

    /** The vector's elements at this moment; other threads may change it meanwhile. */
    private static Object[] snapshot(Vector vector) {
        synchronized (vector) {
            Object[] items = new Object[vector.size()];
            vector.copyInto(items);
            return items;
        }
    }
}
