/*
 * Builds a block item with an extra hidden 24×18-pixel brick sprite that cycles frames 0–7, while
 * the inherited sprite gets frames 19–22. The extra sprite is registered in GameState's
 * brickSprites and LevelMap's extra layers.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class BrickSprite extends BlockItem {
    Sprite sparkleSprite = null;
    boolean active = false;

    public BrickSprite(int objectIndex, int groupIndex, int type, int column, int row) {
        super(objectIndex, groupIndex, type, column, row);
        this.sparkleSprite = new Sprite(ItemManager.getInstance().brickSheet, 24, 18);
        this.sparkleSprite.setFrame(0);
        this.sparkleSprite.setVisible(false);
        // The extra sprite is shifted one cell up and to the left, so column 1, row 1 lands at
        // pixel 0,0.
        this.sparkleSprite.setPosition((column - 1) * LevelMap.getInstance().tileWidth, (row - 1) * LevelMap.getInstance().tileHeight);
        GameState.getInstance().brickSprites.addElement(this.sparkleSprite);
        this.sprite.setFrameSequence(new int[] {19, 20, 21, 22});
        this.sparkleSprite.setFrameSequence(new int[] {0, 1, 2, 3, 4, 5, 6, 7});
        LevelMap.getInstance().extraLayers.append(this.sparkleSprite);
    }
}
