package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The paddle sprite and its state: 0 normal, 1 small, 2 large, 3 firing. Each state shows its own
 * image, and a change keeps the paddle's centre.
 */
public final class Paddle {
    static Sprite sprite;
    /** The paddle's state; Ball.setAngle rounds angles up to even ones on the small paddle. */
    static int mode;

    private Paddle() {
    }

    static int getSize() {
        return mode;
    }

    static int state() {
        return getSize();
    }

    static void setState(int state) {
        Image image = state == 1 ? Game.midlet.imageCache.cuculmeImage
                : state == 2 ? Game.midlet.imageCache.buyumeImage
                : state == 3 ? Game.midlet.imageCache.ateseImage : Game.midlet.hud.spriteImage;
        int centre = sprite.getX() + sprite.getWidth() / 2;
        sprite.setImage(image, state == 0 ? 27 : image.getWidth(), 8);
        sprite.setPosition(centre - sprite.getWidth() / 2, sprite.getY());
        mode = state;
    }

    /** Centres the paddle at the bottom of the play area. */
    static void resetPosition() {
        sprite.setPosition((Game.screenWidth - sprite.getWidth()) / 2, Game.groundY - 12);
    }
}
