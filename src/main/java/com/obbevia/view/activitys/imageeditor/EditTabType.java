/*
 * Editor tab kinds, each holding a fixed index from 0 to 8.
 */
package com.obbevia.view.activitys.imageeditor;

public enum EditTabType{
    ROTATE(0), EMPTY_1(1), CROP(2), EMPTY_2(3), FILTER(4), EMPTY_3(5), STICKER(6), EMPTY_4(7), FRAME(8);
    int index;

    EditTabType(int index) {
        this.index = index;
    }
}
