package unnamed;

/**
 * An image of a menu: its resource name and its position, relative to the anchor that align and
 * valign (Graphics constants) give.
 */
public final class MenuImage {
    private final String name;
    private final int x;
    private final int y;
    private final int align;
    private final int valign;

    public MenuImage(String name, int x, int y, int align, int valign) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.align = align;
        this.valign = valign;
    }

    public String getName() {
        return name;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getAlign() {
        return align;
    }

    public int getVAlign() {
        return valign;
    }
}
