package com.evnotra.xji.ncamera.view.activitys.camera.widget.menu;

/**
 * 메뉴항목을 나타내는 클래스.
 */
public final class MenuItem2 {
    public int index = -1;                /**< 항목 index */
    public int iconRes = 0;           /**< icon resource id */
    public int type = 1;                 /**< item type */
    public int level = 0;             /**< hierarchy level */
    public boolean checked = false;    /**< checked 여부 */
    public int labelRes = 0;          /**< label resource id */

    /**
     * constructor
     * @param iconRes icon resource id
     * @param type Item type
     * @param level hierarchy level
     */
    public MenuItem2(int iconRes, int type, int level) {
        // Both constructors leave index at -1; no constructor takes an index, so it stays -1 until
        // a caller assigns it.
        index = -1;
        this.iconRes = iconRes;
        this.type = type;
        this.level = level;
    }

    /**
     * A labelRes of 0 or below makes MenuAdapter hide the label view.
     */
    public MenuItem2(int iconRes, int type, int level, int labelRes) {
        this(iconRes, type, level);
        this.labelRes = labelRes;
    }
}
