package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Prepares a game's screen before the instructions show: reads the assets and the paddle sheet,
 * then builds the paddle and the hint sprite.
 */
public final class Loader {
    private final GameMidlet midlet;

    Loader(GameMidlet midlet) {
        this.midlet = midlet;
    }

    /** A failed image load is ignored and leaves that image null. */
    void loadAssets() {
        try {
            midlet.assets.hintImage = Image.createImage("/icons/hint.png");
            midlet.hud.spriteImage = Image.createImage("/sprites/paddle.png");
        } catch (IOException ex) {
        }
    }

    /** The paddle is made once and kept in LevelMap's layers across levels and games. */
    void initScreen() {
        if (Paddle.sprite == null) {
            Paddle.sprite = new Sprite(midlet.hud.spriteImage, 27, 8);
        }
        LevelMap.getInstance().layers.append(Paddle.sprite);
        Paddle.setState(0);
        Paddle.resetPosition();
        midlet.setInitialPoints();
        midlet.hud.hintSprite = new Sprite(midlet.assets.hintImage);
        midlet.hud.hintSprite.setPosition((Game.screenWidth - midlet.hud.hintSprite.getWidth()) / 2, Game.screenHeight / 2);
    }

    /** 0 for levels 1–10, 1 for 11–20 and 2 for 21–30. */
    int getDifficulty() {
        return (Game.level - 1) / 10;
    }
}
