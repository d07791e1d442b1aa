/*
 * Models one object on the level grid, drawn from LevelMap's shared brick sheet. The constructor
 * cuts a tile-sized sprite, shows the frame given by type and places it at its cell; collect hides
 * it, counts the break in GameState and adds points chosen by type and by the bonus state.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public class BlockItem
{
    Sprite sprite;
    int type;
    int column;
    int row;
    boolean collected;
    boolean hit;
    
    /**
     * type doubles as the sprite frame, and column and row are cell coordinates. With LevelMap's 8
     * by 6 pixel tiles, column 3 and row 2 give the pixel position (24, 12).
     * LevelMap.getInstance() is set by LevelMap's static initializer before it can be read here.
     */
    public BlockItem(final int objectIndex, final int groupIndex, final int type, final int column, final int row) {
        this.collected = false;
        this.type = type;
        this.column = column;
        this.row = row;
        this.sprite = new Sprite(LevelMap.getInstance().brickImage, LevelMap.getInstance().tileWidth, LevelMap.getInstance().tileHeight);
        this.sprite.setFrame(type);
        this.sprite.setPosition(column * LevelMap.getInstance().tileWidth, row * LevelMap.getInstance().tileHeight);
        this.hit = false;
    }
    
    public final void collect() {
        this.sprite.setVisible(false);
        GameState.current().blocksBroken++;
        // Both levelScore and totalScore gain 100 when no bonus is active (activeBonus -1), 50
        // while bonusState reports active, and 200 otherwise; type 9 pays double (200, 100, 400).
        // Types outside 0 to 9, 11 to 18 and 22 still count as broken but add no points.
        if (this.type >= 0 && this.type <= 8) {
            if (GameState.current().activeBonus == -1) {
                Score.levelScore += 100;
                Score.totalScore += 100;
            }
            else if (GameState.current().bonusState.isActive()) {
                Score.levelScore += 50;
                Score.totalScore += 50;
            }
            else if (!GameState.current().bonusState.isActive()) {
                Score.levelScore += 200;
                Score.totalScore += 200;
            }
        }
        else if (this.type >= 11 && this.type <= 18) {
            if (GameState.current().activeBonus == -1) {
                Score.levelScore += 100;
                Score.totalScore += 100;
            }
            else if (GameState.current().bonusState.isActive()) {
                Score.levelScore += 50;
                Score.totalScore += 50;
            }
            else if (!GameState.current().bonusState.isActive()) {
                Score.levelScore += 200;
                Score.totalScore += 200;
            }
        }
        else if (this.type == 22) {
            if (GameState.current().activeBonus == -1) {
                Score.levelScore += 100;
                Score.totalScore += 100;
            }
            else if (GameState.current().bonusState.isActive()) {
                Score.levelScore += 50;
                Score.totalScore += 50;
            }
            else if (!GameState.current().bonusState.isActive()) {
                Score.levelScore += 200;
                Score.totalScore += 200;
            }
        }
        else if (this.type == 9) {
            if (GameState.current().activeBonus == -1) {
                Score.levelScore += 200;
                Score.totalScore += 200;
            }
            else if (GameState.current().bonusState.isActive()) {
                Score.levelScore += 100;
                Score.totalScore += 100;
            }
            else if (!GameState.current().bonusState.isActive()) {
                Score.levelScore += 400;
                Score.totalScore += 400;
            }
        }
    }
}
