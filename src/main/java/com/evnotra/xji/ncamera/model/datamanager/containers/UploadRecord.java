/*
 * Serializable record of one file queued for upload: its index, path, raw name, a name derived
 * from the raw name, and size. Equality compares all five fields.
 */
package com.evnotra.xji.ncamera.model.datamanager.containers;

import com.evnotra.xji.ncamera.view.activitys.preview.media.MediaLoader;

import java.io.Serializable;

public class UploadRecord implements Serializable {
    private int index;
    private String path;
    private String rawName;
    private String encodedName;
    private long size;

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getRawName() {
        return rawName;
    }

    public final void setRawName(String rawName) {
        // encodedName has no setter of its own and is recomputed here from the raw name by
        // MediaLoader.getMediaType, so it always follows the latest raw name.
        this.encodedName = MediaLoader.getMediaType(rawName);
        this.rawName = rawName;
    }

    public final Long getSize() {
        return size;
    }

    public final void setSize(Long size) {
        this.size = size;
    }

    public final String getEncodedName() {
        return encodedName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadRecord record = (UploadRecord) o;

        if (index != record.index) return false;
        if (!path.equals(record.path)) return false;
        if (!rawName.equals(record.rawName)) return false;
        if (!encodedName.equals(record.encodedName)) return false;
        // size is stored as a primitive long, so this compares values even though the accessors
        // use Long.
        if (size != record.size) return false;

        return true;
    }
}
