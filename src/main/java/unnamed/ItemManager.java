package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The play images and the level's blocks. LevelMap.placeObjects adds each map object here, as a
 * BlockItem, an ExplosionEffect (fire block) or a BrickSprite (gem), at its object index.
 */
public final class ItemManager {
    private static ItemManager instance;
    Image ballImage;
    Image bigBallImage;
    Image smallBallImage;
    Image fireballImage;
    /** The gem's sparkle sheet, 24×18 frames. */
    Image brickSheet;
    /** The fire block's explosion, one-tile frames. */
    Image explosionImage;
    Image itemImage;
    Image iconA;
    Image iconB;
    Image iconC;
    private Image backgroundTile;
    final BlockList blockList = new BlockList();
    final ItemList goodItems = new ItemList();
    final ItemList badItems = new ItemList();
    final ItemList hazardItems = new ItemList();

    /** A failed image load is ignored and leaves that image null. */
    private ItemManager() {
        try {
            ballImage = Image.createImage("/sprites/ball.png");
            itemImage = ballImage;
            brickSheet = Image.createImage("/sprites/gem.png");
            explosionImage = Image.createImage("/sprites/explosion.png");
            backgroundTile = Image.createImage("/sprites/background.png");
        } catch (IOException ex) {
        }
    }

    static ItemManager getInstance() {
        if (instance == null) {
            instance = new ItemManager();
        }
        return instance;
    }

    Image getBackgroundTile() {
        return backgroundTile;
    }

    void addBrick(int objectIndex, int groupIndex, int type, int column, int row) {
        blockList.blocks.insertElementAt(new BlockItem(objectIndex, groupIndex, type, column, row), objectIndex);
    }

    /** Bonus blocks and stones. */
    void addBonusBlock(int objectIndex, int groupIndex, int type, int column, int row) {
        addBrick(objectIndex, groupIndex, type, column, row);
    }

    void addFire(int objectIndex, int groupIndex, int type, int column, int row) {
        blockList.blocks.insertElementAt(new ExplosionEffect(objectIndex, groupIndex, type, column, row), objectIndex);
    }

    void addGem(int objectIndex, int groupIndex, int type, int column, int row) {
        blockList.blocks.insertElementAt(new BrickSprite(objectIndex, groupIndex, type, column, row), objectIndex);
    }

    static final class BlockList {
        final Vector blocks = new Vector();

        BlockItem getBlock(int index) {
            return (BlockItem) blocks.elementAt(index);
        }
    }

    static final class ItemList {
        final Vector items = new Vector();
    }
}
