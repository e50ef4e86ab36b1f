/*
 * Holds one point of a text selection: a paragraph index and a position inside that paragraph,
 * plus the on-screen position and size of that character. Both indices start at -1, and reset
 * returns every field to its initial value. compare orders two points by paragraph and then by
 * position, while equals and hashCode use only the two indices, so points with different
 * coordinates or sizes still count as equal.
 */
package com.talsavia.book.reader.selector;

public class Selection {
    /**
     * -1 marks an unset paragraph, and the same value marks an unset position in the field below.
     */
    private int paraIndex = -1;
    private int selection = -1;
    private float selectionX = -1;// 选中区域距屏幕左边的距离
    private float selectionY = -1;// 选中区域距屏幕上边的距离
    private float charWidth = 0;// 选中区域字符的宽度
    private float charHeight = 0;// 选中区域字符的高度

    /**
     * (s1 - s2), if s1 is before s2, it will return -1; if they are equal,
     * return 0; else return 1;
     */
    public static int compare(Selection s1, Selection s2) {
        // Paragraph decides first, and the position counts only on a tie: (2,5) against (2,9)
        // gives -1, and (3,0) against (2,9) gives 1. A null argument throws NullPointerException,
        // and unset points (-1) sort before any real one.
        int p1 = s1.getParaIndex();
        int p2 = s2.getParaIndex();
        int c1 = s1.getSelection();
        int c2 = s2.getSelection();
        if (p1 == p2) {
            return (c1 == c2) ? 0 : (c1 > c2) ? 1 : -1;
        } else
            return p1 > p2 ? 1 : -1;
    }

    public int getSelection() {
        return selection;
    }

    public void setSelectionX(float x) {
        selectionX = x;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public float getSelectionX() {
        return selectionX;
    }

    public void setSelectionY(float y) {
        selectionY = y;
    }

    public void setParaIndex(int paraIndex) {
        this.paraIndex = paraIndex;
    }

    public float getSelectionY() {
        return selectionY;
    }

    public void setCharWidth(float charWidth) {
        this.charWidth = charWidth;
    }

    public float getCharWidth() {
        return this.charWidth;
    }

    public void setCharHeight(float charHeight) {
        this.charHeight = charHeight;
    }

    public float getCharHeight() {
        return this.charHeight;
    }

    public int getParaIndex() {
        return paraIndex;
    }

    public void reset() {
        paraIndex = -1;
        selection = -1;
        selectionX = -1;// 选中区域距屏幕左边的距离
        selectionY = -1;// 选中区域距屏幕上边的距离
        charWidth = 0;// 选中区域字符的宽度
        charHeight = 0;// 选中区域字符的高度
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Selection other = (Selection) obj;
        // Only the two indices are compared; coordinates and character size are ignored, as in
        // hashCode.
        if (this.paraIndex != other.paraIndex)
            return false;
        if (this.selection != other.selection)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + paraIndex;
        result = prime * result + selection;
        return result;
    }

    @Override
    public String toString() {
        return "Selection [mParaIndex=" + paraIndex + ", mSelection=" + selection + ", mSelectionX=" + selectionX
                + ", mSelectionY=" + selectionY + ", mSelectionCharWidth=" + charWidth + ", mSelectionCharHeight="
                + charHeight + "]";
    }

}
