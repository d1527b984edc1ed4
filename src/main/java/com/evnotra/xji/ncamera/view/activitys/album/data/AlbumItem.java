/*
 * Album list entry that extends an upload record with a checked flag, a title and a count. A
 * checked, titled instance acts as a header, which AlbumItemBuilder uses for its all-records
 * entry, and equality depends on that flag.
 */
package com.evnotra.xji.ncamera.view.activitys.album.data;

import com.evnotra.xji.ncamera.model.datamanager.containers.UploadRecord;

public final class AlbumItem extends UploadRecord {
    private boolean checked = false;

    private String title;
    private int count;

    public AlbumItem() {
    }

    /**
     * Only index, path, size and raw name are copied; the title stays null, the count stays 0 and
     * the item starts unchecked.
     */
    public AlbumItem(UploadRecord base) {
        setIndex(base.getIndex());
        setPath(base.getPath());
        setSize(base.getSize());
        setRawName(base.getRawName());
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void markChecked() {
        checked = true;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AlbumItem item = (AlbumItem) o;
        // Two checked items are equal only when both titles are non-null and equal. A checked and
        // an unchecked item never match. Two unchecked items compare as upload records.
        if (checked && checked == item.checked) {
            return title != null && item.title != null && title.equals(item.title);
        } else if (checked != item.checked) {
            return false;
        }
        return super.equals(o);
    }
}
