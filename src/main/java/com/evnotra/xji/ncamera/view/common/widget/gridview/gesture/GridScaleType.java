/*
 * Image placement in a grid node: centred at its own size, or covering the node.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.gesture;
public enum GridScaleType { CENTER, FIT_XY }
