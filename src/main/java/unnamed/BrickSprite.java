/*
 * Builds a block item with an extra hidden 24×18-pixel brick sprite that cycles frames 0–7, while
 * the inherited sprite gets frames 19–22. The extra sprite is registered in GameState's
 * brickSprites and LevelMap's extra layers.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class BrickSprite extends BlockItem {
    Sprite sprite3 = null;
    boolean active = false;

    public BrickSprite(int type, int value, int hits, int column, int row) {
        super(type, value, hits, column, row);
        this.sprite3 = new Sprite(ItemManager.getInstance().brickSheet, 24, 18);
        this.sprite3.setFrame(0);
        this.sprite3.setVisible(false);
        // The extra sprite is shifted one cell up and to the left, so column 1, row 1 lands at
        // pixel 0,0.
        this.sprite3.setPosition((column - 1) * LevelMap.getInstance().tileWidth, (row - 1) * LevelMap.getInstance().tileHeight);
        GameState.getInstance().brickSprites.addElement(this.sprite3);
        int[] arrayOfInt = {19, 20, 21, 22};
        this.sprite.setFrameSequence(arrayOfInt);
        int[] arrayOfInt1 = {0, 1, 2, 3, 4, 5, 6, 7};
        this.sprite3.setFrameSequence(arrayOfInt1);
        LevelMap.getInstance().extraLayers.append(this.sprite3);
    }
}
