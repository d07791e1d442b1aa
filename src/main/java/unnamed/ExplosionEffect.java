/*
 * Builds a block item that also owns a hidden one-tile explosion sprite with the six-frame
 * sequence 0–5. The sprite is registered in GameState's effects list and LevelMap's extra layers
 * so that it is tracked and painted.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

public final class ExplosionEffect extends BlockItem {
    Sprite sprite2 = null;
    boolean active = false;

    public ExplosionEffect(int type, int value, int hits, int column, int row) {
        super(type, value, hits, column, row);
        this.sprite2 = new Sprite(ItemManager.getInstance().explosionImage, LevelMap.getInstance().tileWidth, LevelMap.getInstance().tileHeight);
        this.sprite2.setFrame(0);
        this.sprite2.setVisible(false);
        // The pixel position is the grid cell times the tile size; for example, column 3 with
        // 16-pixel tiles gives x 48.
        this.sprite2.setPosition(column * LevelMap.getInstance().tileWidth, row * LevelMap.getInstance().tileHeight);
        GameState.getInstance().effects.addElement(this.sprite2);
        int[] arrayOfInt = {0, 1, 2, 3, 4, 5};
        this.sprite2.setFrameSequence(arrayOfInt);
        LevelMap.getInstance().extraLayers.append(this.sprite2);
    }
}
