package com.evnotra.xji.ncamera.constants;

/**
 * Statistics click codes (sent with DataManager.sendClick) of the filters, frames and stamp tabs,
 * by their position in each list.
 */
public final class FilterIdTable {
    /** One code a filter, in FilterSelectActivity.FILTER_VALUES order. */
    public static final String[] ids = codes("flt.", 30);
    /** One code a frame list entry; entry 0 is "no frame". */
    public static final String[] frameIds = codes("frm.", 31);
    /** One code a stamp tab, in tab order. */
    public static final String[] STAMP_TAB_CLICK_CODES = codes("stp.", 10);

    private FilterIdTable() {
    }

    private static String[] codes(String prefix, int count) {
        String[] codes = new String[count];
        for (int i = 0; i < count; i++) {
            codes[i] = prefix + i;
        }
        return codes;
    }
}
