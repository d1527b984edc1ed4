package com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean;

import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;

/**
 * One corner of a cell outline, inside the parent's area less its padding: "50%" of its size,
 * or pixels, or dp.
 */
public class GPosition extends XmlElement {

	private String x = "0";
	private String y = "0";

	public GPosition() {
	}

	public void setX(String value) {
		x = value;
	}

	public void setY(String value) {
		y = value;
	}

	/**
	 * Negative values are percentages, as XmlElement.getValue returns them.
	 */
	public int getX() {
		return getValue(x);
	}

	public int getY() {
		return getValue(y);
	}
}
