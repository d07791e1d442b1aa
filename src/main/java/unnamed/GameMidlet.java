package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import com.jarbull.jbf.b;

/**
 * The start: shows the menus on MainCanvas and opens the screens their items name (new game,
 * continue, exit, and the pause menu's resume and quit). It holds the objects of the game in
 * progress that the screens and the engine share.
 */
public final class GameMidlet extends MIDlet implements CommandListener {
    /** True while a game is in progress; clearing it ends Game's loop. */
    static boolean running;
    /** Set by the engine when no life is left; Game then shows the game-over screen. */
    static boolean exitRequested;
    static boolean resetLayers;
    static boolean intro;
    static boolean autoStart;

    Display display;
    /** The game canvas of the game in progress. */
    Game canvas;
    private MainCanvas menuCanvas;
    final Controls controls = new Controls();
    final Hud hud = new Hud();
    final LevelView levelView = new LevelView();
    final ScoreKeeper scoreKeeper = new ScoreKeeper();
    final BonusTimer bonusTimer = new BonusTimer();
    final ImageCache imageCache = new ImageCache();
    final Assets assets = new Assets();
    final Ticker ticker = new Ticker();
    final Play game = new Play();
    final Sound ses = new Sound();
    final Vibration vibration = new Vibration();
    boolean started;
    boolean loadSaved;
    boolean loadDefault;
    boolean menuOpen;
    boolean dialogOpen;
    boolean restartPending;
    private int startX;
    private int startY;

    protected void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
            b.a().a(this);
            menuCanvas = new MainCanvas();
            new Thread(menuCanvas).start();
            display.setCurrent(menuCanvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        menuCanvas.stop();
    }

    /** Opens the screens that menu items name and that are not menus. */
    public void commandAction(Command command, Displayable displayable) {
        String screen = command.getLabel();
        if ("newgame".equals(screen)) {
            startGame(1, false);
        } else if ("continue".equals(screen)) {
            String saved = b.a().preferences.get("lastlevel");
            startGame(saved == null ? 1 : Integer.parseInt(saved), saved != null);
        } else if ("resume".equals(screen)) {
            menuOpen = false;
            display.setCurrent(canvas);
            Game.resume();
        } else if ("quit".equals(screen)) {
            // leaving a game in progress keeps its level for Continue
            b.a().preferences.put("lastlevel", Integer.toString(Game.getLevel()));
            running = false;
            menuOpen = false;
            LevelMap.getInstance().reset();
            menuCanvas.showMenu(b.a().a_4("M0"), null);
        } else if ("exit".equals(screen)) {
            destroyApp(true);
            notifyDestroyed();
        }
    }

    private void startGame(int level, boolean saved) {
        if (canvas != null) {
            canvas.active = false;
        }
        running = true;
        exitRequested = false;
        controls.pauseRequested = false;
        loadSaved = saved;
        Score.levelScore = 0;
        Score.totalScore = 0;
        GameState.newGame();
        canvas = new Game(this, level);
        display.setCurrent(canvas);
        new Thread(canvas).start();
    }

    /** Holds the game and shows the pause menu. */
    void openPauseMenu() {
        Game.pause();
        menuOpen = true;
        Menu menu = b.a().a_4("M3");
        menuCanvas.showMenu(menu, menu.getText());
        display.setCurrent(menuCanvas);
    }

    /** There is no score server: the final total score is shown on a menu that leads back. */
    void initializeSubmitScoreScreen() {
        menuCanvas.showMenu(b.a().a_4("M4"), "Total Score " + Score.totalScore);
        display.setCurrent(menuCanvas);
    }

    /** The start point of the balls: the paddle's top centre. */
    void setInitialPoints() {
        setStartX(Paddle.sprite.getX() + Paddle.sprite.getWidth() / 2);
        setStartY(Paddle.sprite.getY());
    }

    void diffuculty(boolean hard) {
        GameState.baseSpeed = hard ? 3.0D : 2.5D;
    }

    void setStartX(int x) {
        startX = x;
    }

    void setStartY(int y) {
        startY = y;
    }

    int getStartX() {
        return startX;
    }

    int getStartY() {
        return startY;
    }

    static final class Hud {
        boolean dirty;
        Sprite hintSprite;
        /** The normal paddle's sheet. */
        Image spriteImage;
    }

    /** The shield of bonus 13 along the bottom of the play area, built on its first draw. */
    static final class LevelView {
        Image cachedImages;
        Sprite cachedSprites;
        LayerManager cachedLayers;

        void draw(Graphics g) {
            if (cachedLayers == null) {
                cachedImages = b.a().a("/sprites/shield.png");
                cachedSprites = new Sprite(cachedImages);
                cachedSprites.setPosition(0, Game.groundY - GameState.SHIELD_HEIGHT);
                cachedLayers = new LayerManager();
                cachedLayers.append(cachedSprites);
            }
            cachedLayers.paint(g, Game.offsetX, 20);
        }
    }

    static final class ScoreKeeper {
        int pending;

        int getScore() {
            return Score.totalScore;
        }

        /** The seconds left of the running bonus, or -1 when none runs. */
        int getAmmo() {
            return Game.midlet.bonusTimer.value() > 0 ? Game.midlet.bonusTimer.value() : -1;
        }
    }

    /** Counts a bonus's seconds down on the engine's ticks, so a pause holds it. */
    static final class BonusTimer {
        private int endTick;

        void activate(int seconds) {
            endTick = Game.midlet.ticker.getTicks() + seconds * GameState.TICKS_PER_SECOND;
        }

        int value() {
            int left = endTick - Game.midlet.ticker.getTicks();
            return left <= 0 ? 0 : (left + GameState.TICKS_PER_SECOND - 1) / GameState.TICKS_PER_SECOND;
        }
    }

    /** The paddle state images of the bonuses, and the marker image; loaded when first needed. */
    static final class ImageCache {
        Image cuculmeImage;
        Image buyumeImage;
        Image fireImage;
        Image ateseImage;

        void reset() {
            cuculmeImage = null;
            buyumeImage = null;
            fireImage = null;
            ateseImage = null;
        }
    }

    /** Images that Loader reads before the instructions, which release them. */
    static final class Assets {
        Image backImage;
        Image iconImage;
        Image hintImage;
    }

    /** The engine's tick count in the current level. */
    static final class Ticker {
        private int ticks;

        int getTicks() {
            return ticks;
        }

        void setTicks(int ticks) {
            this.ticks = ticks;
        }

        void reset() {
            ticks = 0;
        }
    }

    static final class Play {
        boolean oynuyor;
    }

    static final class Sound {
        boolean ses_cal;
    }

    static final class Vibration {
        boolean vibration;
    }
}
