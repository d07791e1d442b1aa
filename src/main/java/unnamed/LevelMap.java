/*
 * Holds the level's tile layers and builds them from level data. A single instance, made in the
 * static initializer and returned by getInstance, loads the brick and bonus sheets once. load
 * resets the counters and layer managers, reads a 16 by 16 grid of codes and places each coded
 * cell in one of five tiled layers while registering it with ItemManager, then hooks up the first
 * ball and its trail. clearLayers and reset tear this down, so load must run again after each
 * reset.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class LevelMap
{
    Image brickImage;
    Image bonusImage;
    TiledLayer brickLayer;
    TiledLayer gemLayer;
    TiledLayer fireLayer;
    TiledLayer stoneLayer;
    TiledLayer bonusBlockLayer;
    /**
     * Cell codes from buildCellGrid, indexed by row * 16 + column; placeObjects reads it and then
     * sets it to null.
     */
    private int[] mapData;
    private long startMillis;
    /**
     * Milliseconds the last completed load took, measured from startMillis.
     */
    static long loadMillis;
    boolean loaded;
    LayerManager layers;
    LayerManager itemSprites;
    LayerManager spriteLayers;
    LayerManager ballLayers;
    LayerManager effectLayers;
    LayerManager wallLayers;
    LayerManager extraLayers;
    /**
     * Counts from the current load: objectCount numbers every placed object and the others each
     * kind, giving ItemManager zero-based indexes.
     */
    int objectCount;
    private int brickCount;
    int bonusCount;
    int stoneCount;
    int fireCount;
    private int gemCount;
    private int cellX;
    private int cellY;
    private static LevelMap instance;
    private int[] cellGrid;
    /**
     * Cell size in pixels; with 16 by 16 cells the field is 128 by 96 pixels (16 × 8, 16 × 6).
     */
    int tileWidth;
    int tileHeight;
    
    /**
     * Image load failures are swallowed here, leaving brickImage or bonusImage null.
     */
    public LevelMap() {
        this.loaded = false;
        this.tileWidth = 8;
        this.tileHeight = 6;
        try {
            this.brickImage = Image.createImage("/sprites/brick-tiles1.png");
            this.bonusImage = Image.createImage("/sprites/bonuslar.png");
        }
        catch (IOException ex) {}
        this.layers = new LayerManager();
        System.out.println("\u0131mage processor");
    }
    
    /**
     * Needs the level data to give at least 256 bytes, one per cell in row order. i % 16 and (i -
     * cellX) / 16 split the index into column and row, and (cellY << 4) + cellX joins them back to
     * i: i = 37 gives column 5, row 2 and 32 + 5 = 37. Codes 1 to 19 and 23 are copied; any other
     * byte leaves the cell 0.
     */
    private int[] buildCellGrid() throws IOException {
        System.gc();
        final byte[] read = new MapReader().read(Game.levelData());
        this.cellGrid = new int[256];
        for (int i = 0; i < this.cellGrid.length; ++i) {
            this.cellX = i % 16;
            this.cellY = (i - this.cellX) / 16;
            if (read[i] == 1) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 1;
            }
            else if (read[i] == 2) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 2;
            }
            else if (read[i] == 3) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 3;
            }
            else if (read[i] == 6) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 6;
            }
            else if (read[i] == 6) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 6;
            }
            else if (read[i] == 5) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 5;
            }
            else if (read[i] == 4) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 4;
            }
            else if (read[i] == 7) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 7;
            }
            else if (read[i] == 8) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 8;
            }
            else if (read[i] == 9) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 9;
            }
            else if (read[i] == 10) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 10;
            }
            else if (read[i] == 11) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 11;
            }
            else if (read[i] == 12) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 12;
            }
            else if (read[i] == 13) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 13;
            }
            else if (read[i] == 14) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 14;
            }
            else if (read[i] == 15) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 15;
            }
            else if (read[i] == 16) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 16;
            }
            else if (read[i] == 17) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 17;
            }
            else if (read[i] == 18) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 18;
            }
            else if (read[i] == 19) {
                this.cellGrid[(this.cellY << 4) + this.cellX] = 19;
            }
            else {
                if (read[i] != 23) {
                    continue;
                }
                this.cellGrid[(this.cellY << 4) + this.cellX] = 23;
            }
        }
        return this.cellGrid;
    }
    
    public static LevelMap getInstance() {
        return LevelMap.instance;
    }
    
    /**
     * An OutOfMemoryError anywhere inside is swallowed and leaves loaded false, while an
     * IOException from reading the map reaches the caller.
     */
    public final void load() throws IOException {
        System.out.println("process");
        try {
            if (this.layers == null) {
                this.layers = new LayerManager();
            }
            this.objectCount = 0;
            this.bonusCount = 0;
            this.brickCount = 0;
            this.stoneCount = 0;
            this.fireCount = 0;
            this.gemCount = 0;
            Runtime.getRuntime().gc();
            this.startMillis = System.currentTimeMillis();
            this.loaded = false;
            this.spriteLayers = new LayerManager();
            this.effectLayers = new LayerManager();
            this.wallLayers = new LayerManager();
            this.itemSprites = new LayerManager();
            this.ballLayers = new LayerManager();
            this.extraLayers = new LayerManager();
            // GameState is initialised before the grid is placed, and balls must then hold at
            // least one ball, as element 0 is used further down.
            GameState.current().initState();
            // All five layers share the brick sheet and a 16 by 16 grid; placeObjects sets each
            // coded cell in exactly one of them.
            this.brickLayer = new TiledLayer(16, 16, this.brickImage, tileWidth, tileHeight);
            this.stoneLayer = new TiledLayer(16, 16, this.brickImage, tileWidth, tileHeight);
            this.bonusBlockLayer = new TiledLayer(16, 16, this.brickImage, tileWidth, tileHeight);
            this.gemLayer = new TiledLayer(16, 16, this.brickImage, tileWidth, tileHeight);
            this.fireLayer = new TiledLayer(16, 16, this.brickImage, tileWidth, tileHeight);
            // buildCellGrid returns the same array cellGrid points to; clearing the field leaves
            // mapData as the one field holding it, and placeObjects drops that when done.
            this.mapData = this.buildCellGrid();
            this.cellGrid = null;
            this.placeObjects();
            // LayerManager paints the layer at index 0 on top, so appended in this order the brick
            // layer is drawn above the bonus block, stone, fire and gem layers.
            this.layers.append(this.brickLayer);
            this.layers.append(this.bonusBlockLayer);
            this.layers.append(this.stoneLayer);
            this.layers.append(this.fireLayer);
            this.layers.append(this.gemLayer);
            this.ballLayers.append((Ball) GameState.current().balls.elementAt(0));
            // itemSprites was recreated above and is empty, so four trail sprites are made at the
            // first ball's position, added to its trail and shown through itemSprites. Appending
            // trail element i pairs them up only while the trail starts out empty.
            if (this.itemSprites.getSize() == 0) {
                for (int i = 0; i < 4; ++i) {
                    final Sprite sprite = new Sprite(ItemManager.getInstance().itemImage);
                    sprite.setPosition(((Ball) GameState.current().balls.elementAt(0)).getX(), ((Ball) GameState.current().balls.elementAt(0)).getY());
                    ((Ball) GameState.current().balls.elementAt(0)).trail.addElement(sprite);
                    this.itemSprites.append((Sprite) ((Ball) GameState.current().balls.elementAt(0)).trail.elementAt(i));
                }
            }
            this.loaded = true;
            LevelMap.loadMillis = System.currentTimeMillis() - this.startMillis;
        }
        catch (OutOfMemoryError outOfMemoryError) {}
    }
    
    /**
     * For each cell, the inner loop finds the one j equal to its code and sorts it by range: 1 to
     * 8 and 12 to 19 are bricks, 9 bonus blocks, 23 stones, 10 fire and 11 gems. The tiled layer
     * gets the code itself as a one-based tile index, while ItemManager gets j - 1, the zero-based
     * Sprite frame of the same tile.
     */
    private void placeObjects() {
        for (int i = 0; i < this.mapData.length; ++i) {
            for (int j = 1; j <= 23; ++j) {
                if (this.mapData[i] == j) {
                    this.cellX = i % 16;
                    this.cellY = (i - this.cellX) / 16;
                    if ((j > 0 && j <= 8) || (j >= 12 && j <= 19)) {
                        this.brickLayer.setCell(this.cellX, this.cellY, j);
                        ++this.objectCount;
                        ++this.brickCount;
                        // Example: the first brick, at cell 20, gives column 4, row 1 and counts
                        // of 1, so addBrick receives object 0 and brick 0.
                        ItemManager.getInstance().addBrick(this.objectCount - 1, this.brickCount - 1, j - 1, this.cellX, this.cellY);
                    }
                    else if (j == 9) {
                        this.bonusBlockLayer.setCell(this.cellX, this.cellY, 9);
                        ++this.bonusCount;
                        ++this.objectCount;
                        ItemManager.getInstance().addBonusBlock(this.objectCount - 1, this.bonusCount - 1, j - 1, this.cellX, this.cellY);
                    }
                    else if (j == 23) {
                        this.stoneLayer.setCell(this.cellX, this.cellY, 23);
                        ++this.stoneCount;
                        ++this.objectCount;
                        ItemManager.getInstance().addBonusBlock(this.objectCount - 1, this.stoneCount - 1, j - 1, this.cellX, this.cellY);
                    }
                    else if (j == 10) {
                        this.fireLayer.setCell(this.cellX, this.cellY, 10);
                        ++this.fireCount;
                        ++this.objectCount;
                        ItemManager.getInstance().addFire(this.objectCount - 1, this.fireCount - 1, j - 1, this.cellX, this.cellY);
                    }
                    else if (j == 11) {
                        this.gemLayer.setCell(this.cellX, this.cellY, 11);
                        ++this.gemCount;
                        ++this.objectCount;
                        ItemManager.getInstance().addGem(this.objectCount - 1, this.gemCount - 1, j - 1, this.cellX, this.cellY);
                    }
                }
            }
        }
        this.mapData = null;
        System.out.println("all objects:" + this.objectCount);
    }
    
    /**
     * Removes from the last index down, so a removal never shifts a layer still to be visited. The
     * paddle sprite stays in layers unless GameMidlet.resetLayers is set, which also empties
     * layers, itemSprites and ballLayers. The six sub-managers are nulled at the end, so each call
     * needs a load before it.
     */
    public final void clearLayers() {
        for (int i = this.layers.getSize() - 1; i >= 0; --i) {
            if (this.layers.getLayerAt(i) != Paddle.sprite) {
                this.layers.remove(this.layers.getLayerAt(i));
            }
        }
        for (int j = this.spriteLayers.getSize() - 1; j >= 0; --j) {
            this.spriteLayers.remove(this.spriteLayers.getLayerAt(j));
        }
        for (int k = this.effectLayers.getSize() - 1; k >= 0; --k) {
            this.effectLayers.remove(this.effectLayers.getLayerAt(k));
        }
        for (int l = this.wallLayers.getSize() - 1; l >= 0; --l) {
            this.wallLayers.remove(this.wallLayers.getLayerAt(l));
        }
        for (int n = this.extraLayers.getSize() - 1; n >= 0; --n) {
            this.extraLayers.remove(this.extraLayers.getLayerAt(n));
        }
        ItemManager.getInstance().goodItems.items.removeAllElements();
        GameState.current().bonusItems.removeAllElements();
        GameState.current().fallingItems.removeAllElements();
        GameState.current().activeItems.removeAllElements();
        GameState.current().pendingItems.removeAllElements();
        ItemManager.getInstance().badItems.items.removeAllElements();
        ItemManager.getInstance().hazardItems.items.removeAllElements();
        Game.midlet.scoreKeeper.pending = 0;
        if (GameMidlet.resetLayers) {
            for (int n2 = this.layers.getSize() - 1; n2 >= 0; --n2) {
                this.layers.remove(this.layers.getLayerAt(n2));
            }
            for (int i2 = this.itemSprites.getSize() - 1; i2 >= 0; --i2) {
                this.itemSprites.remove(this.itemSprites.getLayerAt(i2));
            }
            for (int j2 = this.ballLayers.getSize() - 1; j2 >= 0; --j2) {
                this.ballLayers.remove(this.ballLayers.getLayerAt(j2));
            }
        }
        this.wallLayers = null;
        this.effectLayers = null;
        this.spriteLayers = null;
        this.itemSprites = null;
        this.ballLayers = null;
        this.extraLayers = null;
    }
    
    /**
     * Tears the level down after clearLayers: counters go to 0, phase back to 1 and the paddle
     * back to frame 0 of its 27 by 8 sheet. GameState is then reset with true, and the tiled
     * layers and map are dropped, so load must run again to rebuild them.
     */
    public final void reset() {
        this.clearLayers();
        this.brickCount = 0;
        this.stoneCount = 0;
        this.bonusCount = 0;
        this.fireCount = 0;
        this.gemCount = 0;
        GameState.current().phase = 1;
        this.objectCount = 0;
        Paddle.sprite.setImage(Game.midlet.hud.spriteImage, 27, 8);
        Paddle.sprite.setFrame(0);
        GameState.current().resetLevel(true);
        this.brickLayer = null;
        this.bonusBlockLayer = null;
        this.stoneLayer = null;
        this.fireLayer = null;
        this.gemLayer = null;
        this.mapData = null;
        Runtime.getRuntime().gc();
    }
    
    static {
        // Created once when the class loads; getInstance returns this object from then on.
        LevelMap.instance = new LevelMap();
    }
}
