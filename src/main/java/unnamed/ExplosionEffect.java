/*
 * Builds a block item that also owns a hidden one-tile explosion sprite with the six-frame
 * sequence 0–5. The sprite is registered in GameState's effects list and LevelMap's extra layers
 * so that it is tracked and painted.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class ExplosionEffect extends BlockItem {
    Sprite explosionSprite = null;
    boolean active = false;

    public ExplosionEffect(int objectIndex, int groupIndex, int type, int column, int row) {
        super(objectIndex, groupIndex, type, column, row);
        this.explosionSprite = new Sprite(ItemManager.getInstance().explosionImage, LevelMap.getInstance().tileWidth, LevelMap.getInstance().tileHeight);
        this.explosionSprite.setFrame(0);
        this.explosionSprite.setVisible(false);
        // The pixel position is the grid cell times the tile size; for example, column 3 with
        // 16-pixel tiles gives x 48.
        this.explosionSprite.setPosition(column * LevelMap.getInstance().tileWidth, row * LevelMap.getInstance().tileHeight);
        GameState.getInstance().effects.addElement(this.explosionSprite);
        this.explosionSprite.setFrameSequence(new int[] {0, 1, 2, 3, 4, 5});
        LevelMap.getInstance().extraLayers.append(this.explosionSprite);
    }
}
