package com.nhn.android.sticker.model;

/**
 * Stand-in for the sticker SDK's sticker model: one sticker of a downloaded set, by name, with its
 * image and thumbnail files.
 */
public class Sticker {
    private final String stickerName;
    private final String imagePath;
    private final String thumbnailPath;

    public Sticker(String stickerName, String imagePath, String thumbnailPath) {
        this.stickerName = stickerName;
        this.imagePath = imagePath;
        this.thumbnailPath = thumbnailPath;
    }

    public String getStickerName() {
        return stickerName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
