/*
 * An empty interface: it declares no methods and gives implementers no behaviour.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.core;

public interface Marker {

}
