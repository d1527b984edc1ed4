/*
 * Holds one cell button's attributes, parsed from layout XML: a type string, an Android gravity
 * built from "|"-separated names, and a visibility flag.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean;

import android.view.Gravity;

import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;

/**
 * A button on a cell ("close" in the camera, "change" in the layout editor), placed by gravity
 * ("right|top") inside the cell.
 */
public class GButton extends XmlElement {

	private String type = null;
	private int gravity = Gravity.NO_GRAVITY;
	private boolean visible = true;

	public GButton() {
	}

	public void setType(String value) {
		type = value;
	}

	public void setGravity(String value) {
		// Each call starts again from NO_GRAVITY, so it replaces any earlier gravity. Unknown
		// names are skipped, so "right|top" gives RIGHT|TOP and "middle" gives NO_GRAVITY.
		gravity = Gravity.NO_GRAVITY;
		for (String name : value.split("\\|")) {
			name = name.trim();
			if ("left".equals(name)) {
				gravity |= Gravity.LEFT;
			} else if ("right".equals(name)) {
				gravity |= Gravity.RIGHT;
			} else if ("top".equals(name)) {
				gravity |= Gravity.TOP;
			} else if ("bottom".equals(name)) {
				gravity |= Gravity.BOTTOM;
			} else if ("center".equals(name)) {
				gravity |= Gravity.CENTER;
			}
		}
	}

	public void setVisible(String value) {
		// parseBoolean is true only for "true" in any case. Any other string, including null,
		// hides the button.
		visible = Boolean.parseBoolean(value);
	}

	public String getType() {
		return type;
	}

	public int getGravity() {
		return gravity;
	}

	public boolean getVisible() {
		return visible;
	}
}
