package com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean;

import android.graphics.Color;

import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;

/**
 * One cell: a GPolygon gives its outline, a GBoarder its border, GButtons its buttons.
 * is_enabled marks the cell that starts selected.
 */
public class GView extends XmlElement {

	private int backgroundColor = Color.TRANSPARENT;
	private boolean isEnabled = false;

	public GView() {
	}

	public void setBackgroundColor(String value) {
		backgroundColor = Color.parseColor(value);
	}

	public void setIsEnabled(String value) {
		isEnabled = Boolean.parseBoolean(value);
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public boolean getIsEnabled() {
		return isEnabled;
	}
}
