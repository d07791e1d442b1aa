package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Turns the device's key codes into the actions Game switches on: 205 fire, 225 key 5, 212 star
 * (restart the round), 209 pound and -202 soft keys (pause).
 */
public final class KeyMapper {
    private static KeyMapper instance;
    private Canvas canvas;

    static KeyMapper getInstance() {
        if (instance == null) {
            instance = new KeyMapper();
        }
        return instance;
    }

    void register(Canvas canvas) {
        this.canvas = canvas;
    }

    /** The action of a key, or 0 for a key with none. */
    int map(int keyCode) {
        if (keyCode == Canvas.KEY_NUM5) {
            return 225;
        } else if (keyCode == Canvas.KEY_STAR) {
            return 212;
        } else if (keyCode == Canvas.KEY_POUND) {
            return 209;
        } else if (keyCode == -6 || keyCode == -7) {
            return -202;
        } else if (canvas.getGameAction(keyCode) == Canvas.FIRE) {
            return 205;
        }
        return 0;
    }
}
