package unnamed;

/**
 * The score of the level and of the game, and the count of blocks left to break.
 */
public final class Score {
    static int levelScore;
    static int totalScore;
    /** Blocks left to break in this level; stones don't count. */
    static int total;

    private Score() {
    }

    static int getLevelScore() {
        return levelScore;
    }

    /** The points for reaching a level, added to the total between levels. */
    static int scoreForLevel(int level) {
        return level * 100;
    }
}
