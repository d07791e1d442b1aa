package unnamed;

/**
 * Flags of the serve and of the paddle bonuses, and whether the caught bonus still runs.
 */
public final class BonusState {
    /** A ball may be launched. */
    static boolean active;
    /** A shrink met a grown paddle, or a grow a shrunk one: the two cancel out. */
    static boolean shrinkRequested;
    static boolean growRequested;

    /** The caught bonus's time has not run out. */
    boolean isActive() {
        return Game.midlet.bonusTimer.value() > 0;
    }
}
