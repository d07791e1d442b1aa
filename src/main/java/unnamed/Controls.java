package unnamed;

/**
 * The player's paddle controls: moves the paddle, keeps the slot for the next marker, and holds
 * the pause request that GameState.reset clears.
 */
public final class Controls {
    /** Pixels the paddle moves on each frame a direction is held. */
    static final int STEP = 2;
    int markerIndex;
    boolean pauseRequested;

    void move(boolean left) {
        Paddle.sprite.move(left ? -STEP : STEP, 0);
    }
}
