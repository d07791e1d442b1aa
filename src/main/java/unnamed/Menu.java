/*
 * Holds one menu's settings together with two Vectors that callers fill with MenuImage and
 * MenuItem elements after construction, since the getters hand out the Vectors themselves. The
 * text and the four offsets are the only settable fields. The selection is an index into the items
 * that moves one step at a time and stops at either end.
 */
package unnamed;

import java.util.Vector;

/**
 * One menu of the menu file: its images, title text, items and the layout MainCanvas draws them
 * in. A negative offset is unset; MainCanvas measures it from the menu's images on first paint.
 */
public final class Menu {
    private final String id;
    private String text;
    private final String align;
    private final boolean largeFont;
    private final String normalIcon;
    private final String selectedIcon;
    private final int titleGap;
    private int topOffset;
    private int bottomOffset;
    private int leftOffset;
    private int rightOffset;
    private final Vector images = new Vector();
    private final Vector items = new Vector();
    /**
     * Index into items. The move methods keep it between 0 and items.size() - 1, but it is not
     * adjusted when items are added or removed.
     */
    private int selected = 0;

    public Menu(String id, String text, String align, boolean largeFont, String normalIcon, String selectedIcon,
            int titleGap, int topOffset, int bottomOffset, int leftOffset, int rightOffset) {
        this.id = id;
        this.text = text;
        this.align = align;
        this.largeFont = largeFont;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.titleGap = titleGap;
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
    }

    public String getId() {
        return id;
    }

    /** Never null: a menu without text gives "". */
    public String getText() {
        return text == null ? "" : text;
    }

    /**
     * A null here is allowed; getText then reports "".
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getAlign() {
        return align;
    }

    public boolean isLargeFont() {
        return largeFont;
    }

    public String getNormalIcon() {
        return normalIcon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public int getTitleGap() {
        return titleGap;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public int getLeftOffset() {
        return leftOffset;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public int getRightOffset() {
        return rightOffset;
    }

    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    /** MenuImage elements. */
    public Vector getImages() {
        // Elements a caller adds to this Vector become the menu's images, because it is the field
        // itself.
        return images;
    }

    /** MenuItem elements. */
    public Vector getItems() {
        return items;
    }

    public int getSelected() {
        return selected;
    }

    public void moveUp() {
        // At the first item nothing changes, so the selection never wraps.
        if (selected > 0) {
            selected--;
        }
    }

    public void moveDown() {
        // With no items the bound is -1, so the selection stays at 0. With three items it stops at
        // index 2.
        if (selected < items.size() - 1) {
            selected++;
        }
    }
}
