/*
 * Runs the play screen. The constructor and run prepare fonts, images and the first level, then
 * run loops: it reads held keys to move the paddle, draws a frame with drawFrame and sleeps to
 * fill a 15 ms budget. drawFrame paints the level layers and HUD, drains GameState's pending
 * cells, and handles level advance and exit by calling setLevel and then loadLevel. keyPressed
 * turns mapped actions into pause, marker, restart and launch commands on GameState, Paddle and
 * the balls. The level, pause and hint flags and the midlet are static, so other classes read and
 * set them directly.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.jarbull.jbf.b;
import com.jarbull.jbf.c;

public final class Game extends c implements Runnable {
    /**
     * The loop runs while it is set. Set by resume, exitToMenu and MessageScreen; cleared by pause,
     * run, the first branch of loadLevel and the level-advance step in drawFrame.
     */
    static boolean running;
    static int screenWidth;
    static int screenHeight;
    static int level;
    /**
     * Set when a level ends; drawFrame clears it first, then advances the level once.
     */
    static boolean levelComplete;
    private Graphics graphics;
    /**
     * The remaining sleep time of the current frame, which run stores; paint zeroes it.
     */
    private long sleepTime = 0;

    private static int score = 0;
    Image[] digitImages;
    Image[] bigDigitImages;
    static int offsetX;
    static GameMidlet midlet;
    Image topBarImage;
    private String scoreText = "";
    private String levelText = "";
    private String bonusText = "";
    private String ammoText = "";
    Image levelImage;
    Image healthIcon;
    private long frameTime = System.currentTimeMillis();
    /**
     * Counts drawFrame calls; it is reset to 0 on level change and on exit, so the skip pattern
     * restarts.
     */
    private int frameCounter = 0;
    /**
     * One-shot flag: drawFrame shows the hint sprite for one painted frame and then clears it.
     */
    static boolean showHint;
    int difficulty;
    /** The bottom of the play area, below the top bar: a bonus or ball past it is gone. */
    static final int groundY = 140;

    /**
     * Prepares the layout, HUD images and digit glyphs, then applies the start level's bonus and
     * life rules through setLevel before loadLevel loads it. Image load failures are ignored and
     * leave those fields null.
     */
    public Game(GameMidlet midlet, int startLevel) {
        Game.midlet = midlet;
        KeyMapper.getInstance().register(this);
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Left margin that centres a 240-pixel-wide play area; for example, a 320-wide screen
        // gives 40, and any width below 240 gives 0 instead of a negative value.
        offsetX = (screenWidth - 240) / 2;
        if (screenWidth < 240) {
            offsetX = 0;
        }

        level = startLevel;
        try {
            topBarImage = Image.createImage("/icons/topbar.png");
            healthIcon = Image.createImage("/sprites/health-icon.png");
        } catch (IOException ex) {
        }

        digitImages = new Image[10];
        bigDigitImages = new Image[10];

        // Both digit arrays get images rendered in the same font name, indexed by digit value, so
        // each character of a number maps straight to its glyph.
        for (int digit = 9; digit >= 0; digit--) {
            digitImages[digit] = b.a().a(Integer.toString(digit), "font-oyun");
            bigDigitImages[digit] = b.a().a(Integer.toString(digit), "font-oyun");
        }

        levelComplete = false;
        showHint = false;
        setLevel(startLevel);
        loadLevel(startLevel);
    }

    /**
     * Besides the static flag, it also asks the midlet's controls for a pause through
     * pauseRequested.
     */
    public static void pause() {
        running = false;
        midlet.controls.pauseRequested = true;
    }

    /**
     * Unlike pause, this touches GameState: reset runs before setActive(true), so the state
     * becomes active only after it has been reset.
     */
    public static void resume() {
        running = true;
        GameState.reset();
        GameState.getInstance().setActive(true);
    }

    /**
     * Called by the platform on repaint. It zeroes sleepTime and marks the HUD dirty, then goes
     * through the same drawFrame path as the loop, including its frame skipping.
     */
    public final void paint(Graphics g) {
        sleepTime = 0;
        midlet.hud.dirty = true;
        drawFrame(g, level);
    }

    /**
     * Paints one frame in this order: level image, item sprites, background, pending fire cells,
     * map layers, hint, top bar, ammo and bonus icon, lives, score and Score.total. It then
     * handles a finished level or an exit request and flushes. A NullPointerException anywhere
     * silently aborts the rest of the frame and skips the frameCounter increment.
     */
    private void drawFrame(Graphics g, int level) {
        // Digit strips start at fixed offsets from the play-area margin; ammo and score grow to
        // the right, and the bonus total grows to the left.
        int scoreX = offsetX + 110;
        int ammoX = offsetX + 110;
        int bonusX = offsetX + 85;
        try {
            // draws two of every three frames
            if (frameCounter % 3 == 0 || frameCounter % 3 == 2) {
                // The level number image is rebuilt only when the level text changes, so it is
                // rendered once per level.
                if (!levelText.equals(Integer.toString(level))) {
                    levelImage = b.a().a(Integer.toString(level), "font-acilis");
                    levelText = Integer.toString(level);
                }

                // Item sprites, including ball trails, are left out while bonus 11 runs.
                if (GameState.getInstance().activeBonus != 11) {
                    LevelMap.getInstance().itemSprites.paint(g, offsetX, 20);
                }

                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Tiles the background in 40-pixel steps, with the counts taken from the tile's
                // own size; for example, a 40×40 tile on a 240×320 screen gives 6 columns by 8
                // rows.
                for (int x = 0; x < screenWidth / ItemManager.getInstance().getBackgroundTile().getWidth(); x++) {
                    for (int y = 0; y < screenHeight / ItemManager.getInstance().getBackgroundTile().getHeight(); y++) {
                        g.drawImage(ItemManager.getInstance().getBackgroundTile(), offsetX + x * 40, 20 + y * 40, 0);
                    }
                }

                // Drains the queue of block indexes: each listed block's sprite becomes visible
                // and its fire-layer cell gets tile 10. The queue is then emptied, so each entry
                // is applied once.
                if (!GameState.getInstance().pendingCells.isEmpty()) {
                    for (int cell = 0; cell < GameState.getInstance().pendingCells.size(); cell++) {
                        ItemManager.getInstance().blockList.getBlock(((Integer) GameState.getInstance().pendingCells.elementAt(cell)).intValue()).sprite.setVisible(true);
                        LevelMap.getInstance().fireLayer.setCell(ItemManager.getInstance().blockList.getBlock(((Integer) GameState.getInstance().pendingCells.elementAt(cell)).intValue()).column, ItemManager.getInstance().blockList.getBlock(((Integer) GameState.getInstance().pendingCells.elementAt(cell)).intValue()).row, 10);
                    }
                    GameState.getInstance().pendingCells.removeAllElements();
                }

                // All layers paint at the same origin in this order, so later layers cover earlier
                // ones.
                LevelMap.getInstance().wallLayers.paint(g, offsetX, 20);
                LevelMap.getInstance().layers.paint(g, offsetX, 20);
                LevelMap.getInstance().spriteLayers.paint(g, offsetX, 20);
                LevelMap.getInstance().effectLayers.paint(g, offsetX, 20);
                LevelMap.getInstance().ballLayers.paint(g, offsetX, 20);
                LevelMap.getInstance().extraLayers.paint(g, offsetX, 20);
                if (showHint) {
                    midlet.hud.hintSprite.setVisible(true);
                    midlet.hud.hintSprite.paint(g);
                    showHint = false;
                } else if (!showHint) {
                    midlet.hud.hintSprite.setVisible(false);
                }
                g.drawImage(topBarImage, offsetX, 0, Graphics.TOP | Graphics.LEFT);

                // Ammo and the bonus icon appear only when a bonus runs and getAmmo is not -1.
                // Digits run left to right with a 2-pixel gap; for example, ammo 12 draws 1, then
                // draws 2 one glyph width plus 2 pixels further right.
                if (GameState.getInstance().activeBonus != -1 && midlet.scoreKeeper.getAmmo() != -1) {
                    ammoText = Integer.toString(midlet.scoreKeeper.getAmmo());
                    for (int c = 0; c < ammoText.length(); c++) {
                        int digit = Integer.parseInt(ammoText.substring(c, c + 1));
                        g.drawImage(digitImages[digit], ammoX, 4, Graphics.TOP | Graphics.RIGHT);
                        ammoX += digitImages[digit].getWidth() + 2;
                    }
                    // A fresh Sprite is built on every painted frame, and the bonus id doubles as
                    // its frame index into bonusImage cut into 11×10 frames.
                    Sprite bonusSprite = new Sprite(LevelMap.getInstance().bonusImage, 11, 10);
                    bonusSprite.setFrame(GameState.getInstance().activeBonus);
                    bonusSprite.setPosition(offsetX + 92, 3);
                    bonusSprite.setVisible(true);
                    bonusSprite.paint(g);
                }

                // The level view is drawn over the HUD only while bonus 13 runs and only when
                // Bonus.previousBonus is not -1.
                if (GameState.getInstance().activeBonus == 13 && Bonus.previousBonus != -1) {
                    midlet.levelView.draw(g);
                }

                // Draws one icon per health point from 1 to getHealth; for example, an 8-pixel
                // icon puts life 1 at offsetX+10 and life 2 at offsetX+19, and zero health draws
                // none.
                for (int life = 1; life <= GameState.getInstance().getHealth(); life++) {
                    g.drawImage(healthIcon, offsetX + life * (healthIcon.getWidth() + 1) + 1, 4, Graphics.TOP | Graphics.LEFT);
                }

                // The score is read fresh from the score keeper on every frame, and its digits are
                // placed one pixel apart.
                score = midlet.scoreKeeper.getScore();
                scoreText = Integer.toString(score);
                for (int c = 0; c < scoreText.length(); c++) {
                    int digit = Integer.parseInt(scoreText.substring(c, c + 1));
                    g.drawImage(digitImages[digit], scoreX, 12, Graphics.TOP | Graphics.RIGHT);
                    scoreX += digitImages[digit].getWidth() + 1;
                }

                // Score.total is drawn from its last digit back to its first, moving left by each
                // glyph's width and by one more pixel after a 1. For example, 305 draws 5 at
                // offsetX+85, then 0 and 3 further left.
                bonusText = Integer.toString(Score.total);
                for (int c = bonusText.length() - 1; c >= 0; c--) {
                    int digit = Integer.parseInt(bonusText.substring(c, c + 1));
                    g.drawImage(bigDigitImages[digit], bonusX, 2, Graphics.TOP | Graphics.RIGHT);
                    if (digit == 1) {
                        bonusX -= bigDigitImages[1].getWidth() + 1;
                    } else {
                        bonusX -= bigDigitImages[digit].getWidth();
                    }
                }

                g.drawImage(levelImage, 80, 11, Graphics.TOP | Graphics.LEFT);
                // When levelComplete is set, it is cleared at once, so a repaint meanwhile does
                // not advance the level again; the caches are dropped, the loop is held, and after
                // 200 ms setLevel advances the level. loadLevel runs only if the finished level is
                // below 30, so finishing level 30 skips it.
                if (level <= 30) {
                    if (levelComplete) {
                        levelComplete = false;
                        frameCounter = 0;
                        midlet.levelView.cachedImages = null;
                        midlet.levelView.cachedSprites = null;
                        midlet.levelView.cachedLayers = null;
                        running = false;
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException ex) {
                        }
                        setLevel(Game.level + 1);
                        if (level < 30) {
                            loadLevel(Game.level);
                        }
                        midlet.setInitialPoints();
                        // Each ball's velocity is recomputed from its stored angle and current
                        // speed.
                        for (int i = 0; i < GameState.getInstance().balls.size(); i++) {
                            ((Ball) GameState.getInstance().balls.elementAt(i)).setAngleVelocity(((Ball) GameState.getInstance().balls.elementAt(i)).getAngle());
                        }
                    }
                    if (GameMidlet.exitRequested) {
                        exitToMenu();
                    }
                }
                // Finishing level 30 sets level 31, which sends the player to the menu in the same
                // frame.
                if (Game.level == 31) {
                    exitToMenu();
                }
                // Flushes only on painted calls; skipped calls put nothing on screen.
                flushGraphics();
            }
            frameCounter++;
        } catch (NullPointerException ex) {
        }
    }

    public static int getLevel() {
        return level;
    }

    /** The current level's file, which MapReader reads. */
    static String levelData() {
        return "/levels/" + level + ".txt";
    }

    /**
     * Clearing GameMidlet.running ends both loops in run. The level map and level-view caches are
     * cleared before MessageScreen 2 takes the display.
     */
    private void exitToMenu() {
        running = true;
        GameMidlet.running = false;
        LevelMap.getInstance().reset();
        frameCounter = 0;
        midlet.levelView.cachedImages = null;
        midlet.levelView.cachedSprites = null;
        midlet.levelView.cachedLayers = null;
        MessageScreen screen = new MessageScreen(2);
        midlet.display.setCurrent(screen);
    }

    /**
     * Applies per-level rules before storing the level. Each call for levels 11–20 lowers
     * Bonus.bonusSeed by 2, and each call for 21–30 lowers it by 3. Every fifth level adds a life
     * while lives are below 3; for example, setLevel(15) with 2 lives lowers bonusSeed by 2 and
     * raises lives to 3. Calling it twice for the same level applies the changes twice.
     */
    public static void setLevel(int newLevel) {
        if (newLevel > 10 && newLevel <= 20) {
            Bonus.bonusSeed -= 2;
        } else if (newLevel > 20 && newLevel <= 30) {
            Bonus.bonusSeed -= 3;
        }

        if (newLevel % 5 == 0 && newLevel != 0 && GameState.getInstance().lives < 3) {
            GameState.getInstance().lives++;
        }
        level = newLevel;
    }

    /**
     * Chooses how to load from the midlet's flags. A later level with no saved or default load
     * shows MessageScreen 1 after waiting its construction time plus 50 ms. Level 1 without a
     * saved load, a saved load, and a default load each call LevelMap.load and clear the default
     * or saved flag, so the next call takes the normal path. Load failures are ignored, and level 1
     * with loadSaved set takes the saved branch.
     */
    public static void loadLevel(int newLevel) {
        if (newLevel != 1 && !midlet.loadSaved && !midlet.loadDefault) {
            running = false;
            MessageScreen screen = new MessageScreen(1);
            try {
                Thread.sleep(screen.time + 50L);
            } catch (InterruptedException ex) {
            }
            midlet.display.setCurrent(screen);
        } else if (newLevel == 1 && !midlet.loadSaved) {
            try {
                LevelMap.getInstance().load();
            } catch (IOException ex) {
            }
            midlet.loadDefault = false;
        } else if (midlet.loadSaved) {
            try {
                LevelMap levelMap = LevelMap.getInstance();
                Integer.parseInt(b.a().preferences.get("lastlevel"));
                levelMap.load();
            } catch (IOException ex) {
            }
            // The saved level marker is removed once used, so it is not picked up again.
            b.a().preferences.remove("lastlevel");
            midlet.loadSaved = false;
        } else if (midlet.loadDefault) {
            try {
                LevelMap.getInstance().load();
            } catch (IOException ex) {
            }
            midlet.loadDefault = false;
        }
        System.gc();
    }

    /**
     * Ignored while input is locked or while a menu or dialog is open. While the ball is in play,
     * only the in-play actions apply, and the method returns before the normal switch.
     */
    protected final void keyPressed(int keyCode) {
        if (GameState.getInstance().inputLocked) {
            return;
        }
        int action = KeyMapper.getInstance().map(keyCode);
        Controls controls = midlet.controls;
        if (midlet.menuOpen || midlet.dialogOpen) {
            return;
        }
        if (GameState.isPlaying()) {
            switch (action) {
                case -202:
                    midlet.openPauseMenu();
                    break;
                case 205:
                case 225: {
                    // Markers are dropped only with paddle size 3: one 3 pixels in from each
                    // paddle edge and 5 below its top. They are inserted at consecutive
                    // markerIndex slots and added to the sprite layers so they are drawn.
                    if (Paddle.getSize() != 3) {
                        break;
                    }
                    Marker leftMarker = new Marker(Paddle.sprite.getX() + 3, Paddle.sprite.getY() + 5, controls.markerIndex);
                    GameState.getInstance().markers.insertElementAt(leftMarker, controls.markerIndex);
                    LevelMap.getInstance().spriteLayers.append(leftMarker.sprite);
                    controls.markerIndex++;
                    Marker rightMarker = new Marker(Paddle.sprite.getX() + Paddle.sprite.getWidth() - 3, Paddle.sprite.getY() + 5, controls.markerIndex);
                    GameState.getInstance().markers.insertElementAt(rightMarker, controls.markerIndex);
                    LevelMap.getInstance().spriteLayers.append(rightMarker.sprite);
                    controls.markerIndex++;
                    leftMarker.sprite.setFrame(0);
                    rightMarker.sprite.setFrame(0);
                    break;
                }
                // Action 212 restarts the round: each ball goes back to its start point hidden,
                // the round and the paddle image are reset, and restartPending is raised before
                // GameState becomes active.
                case 212:
                    GameState.getInstance().fireDelay = 0;
                    GameState.reset();
                    Runtime.getRuntime().gc();
                    for (int restart = 0; restart < GameState.getInstance().balls.size(); restart++) {
                        ((Ball) GameState.getInstance().balls.elementAt(restart)).placeAtStart();
                        ((Ball) GameState.getInstance().balls.elementAt(restart)).setPosition(((Ball) GameState.getInstance().balls.elementAt(restart)).getX(), ((Ball) GameState.getInstance().balls.elementAt(restart)).getY());
                        ((Ball) GameState.getInstance().balls.elementAt(restart)).setVisible(false);
                    }
                    GameState.getInstance().resetRound();

                    Paddle.sprite.setImage(midlet.hud.spriteImage, 27, 8);
                    Paddle.sprite.setFrame(0);
                    midlet.restartPending = true;
                    GameState.getInstance().setActive(true);
            }
            return;
        }
        // Before the ball is in play, actions -202 and 209 both open the pause menu.
        switch (action) {
            case -202:
            case 209:
                midlet.openPauseMenu();
                break;
            case 205:
            case 225: {
                // With BonusState.active set and no pending launch, every ball gets angle 0; with
                // a pending launch, each ball is marked launched instead. Balls are made visible
                // only while BonusState.active is set.
                for (int i = 0; i < GameState.getInstance().balls.size(); i++) {
                    if (!GameState.getInstance().launchPending && BonusState.active) {
                        ((Ball) GameState.getInstance().balls.elementAt(i)).setAngle(0);
                        ((Ball) GameState.getInstance().balls.elementAt(i)).setAngleVelocity(((Ball) GameState.getInstance().balls.elementAt(i)).getAngle());
                    } else if (GameState.getInstance().launchPending) {
                        ((Ball) GameState.getInstance().balls.elementAt(i)).launched = true;
                        GameState.setPlaying(true);
                    }
                    if (BonusState.active) {
                        ((Ball) GameState.getInstance().balls.elementAt(i)).setVisible(true);
                    }
                }
                // Centres the first ball on the paddle, 5 pixels below its top, stores the same
                // point as the start position, and has GameState.launch fire it. For example, a
                // paddle at x 100 that is 40 wide gives x 120.
                if (!GameState.getInstance().launchPending && BonusState.active) {
                    ((Ball) GameState.getInstance().balls.firstElement()).setPosX(Paddle.sprite.getX() + Paddle.sprite.getWidth() / 2);

                    ((Ball) GameState.getInstance().balls.firstElement()).setPosY(Paddle.sprite.getY() + 5);
                    midlet.setStartX(Paddle.sprite.getX() + Paddle.sprite.getWidth() / 2);
                    midlet.setStartY(Paddle.sprite.getY() + 5);
                    GameState.getInstance().launch((Ball) GameState.getInstance().balls.firstElement());
                }
                // BonusState.active is cleared last, so a second press does not relaunch. The case
                // then falls into default, which only breaks.
                if (BonusState.active) {
                    BonusState.active = false;
                    GameState.getInstance().aimLocked = false;
                    GameState.getInstance().setActive(false);
                    GameState.getInstance().fireDelay = 0;
                    GameState.setPlaying(true);
                }
            }
            default:
                break;
        }
    }

    /**
     * Each pass of the loop moves the paddle from held keys within size-dependent limits, calls
     * drawFrame, and sleeps so the frame takes about 15 ms.
     */
    public final void run() {
        running = false;
        graphics = getGraphics();
        // Assets load and the difficulty is read before the first MessageScreen is shown.
        Loader loader = new Loader(midlet);
        loader.loadAssets();
        loader.initScreen();
        difficulty = loader.getDifficulty();
        midlet.diffuculty(false);
        MessageScreen screen = new MessageScreen(0);
        midlet.display.setCurrent(screen);
        while (active && GameMidlet.running) {
            while (!running && GameMidlet.running) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ex) {
                }
            }
            frameTime = System.currentTimeMillis();
            int keyState = getKeyStates();
            // Left is checked before right, so with both held only move(true) can run.
            // move(true) runs while x is at least -3, -10 or 0 depending on Paddle.getSize.
            // move(false) runs while the right edge minus 1, minus 7 or 0 stays within
            // screenWidth; for example, size 2 and width 40 on a 240 screen allows x up to 200.
            if (keyState != 0) {
                if ((keyState & LEFT_PRESSED) != 0) {
                    if (Paddle.sprite.getX() >= -3 && Paddle.getSize() == 0) {
                        midlet.controls.move(true);
                    } else if (Paddle.sprite.getX() >= -10 && Paddle.getSize() == 1) {
                        midlet.controls.move(true);
                    } else if (Paddle.sprite.getX() >= 0 && (Paddle.getSize() == 2 || Paddle.getSize() == 3)) {
                        midlet.controls.move(true);
                    }
                } else if ((keyState & RIGHT_PRESSED) != 0) {
                    if (Paddle.getSize() == 0 && Paddle.sprite.getX() + Paddle.sprite.getWidth() - 1 <= screenWidth) {
                        midlet.controls.move(false);
                    } else if (Paddle.getSize() == 1 && Paddle.sprite.getX() + Paddle.sprite.getWidth() - 7 <= screenWidth) {
                        midlet.controls.move(false);
                    } else if ((Paddle.getSize() == 2 || Paddle.getSize() == 3) && Paddle.sprite.getX() + Paddle.sprite.getWidth() <= screenWidth) {
                        midlet.controls.move(false);
                    }
                }
            }
            drawFrame(graphics, level);
            try {
                // keep each frame at about 15 ms
                sleepTime = 15L - System.currentTimeMillis() + frameTime;
                Thread.sleep(sleepTime < 0L ? 0L : sleepTime);
            } catch (InterruptedException e) {
            }
        }
    }
}
