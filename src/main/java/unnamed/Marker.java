package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * A shot of the firing paddle: it rises until it meets a block, which it breaks, or the top.
 */
public final class Marker {
    /** Pixels a marker rises each engine tick. */
    static final int STEP = 4;
    final Sprite sprite;
    final int index;

    public Marker(int x, int y, int index) {
        this.sprite = new Sprite(Game.midlet.imageCache.fireImage);
        this.sprite.setPosition(x, y);
        this.index = index;
    }
}
