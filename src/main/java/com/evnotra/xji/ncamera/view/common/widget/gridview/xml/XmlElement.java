/*
 * Base node of the parsed layout tree. It holds child elements in the order they were added and
 * converts attribute strings to ints.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.xml;

import android.content.res.Resources;

import com.evnotra.xji.ncamera.common.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class XmlElement {

	protected ArrayList<XmlElement> list = new ArrayList<XmlElement>();

	protected Resources mResources = null;

	public void addElement(XmlElement ele) {
		list.add(ele);
	}

	public ArrayList<XmlElement> getElements() {
		return list;
	}

	public void setResources(Resources resources) {
		mResources = resources;
	}
	/**
	 * "12dp" becomes pixels through AppUtils using mResources, which XmlLoader sets before
	 * applying attributes. "50%" returns -50, and anything else is parsed as an int, with
	 * non-numeric text throwing NumberFormatException.
	 */
	protected int getValue(String value) {
		if (value.contains("dp")) {
			float dp = Float.valueOf(value.replace("dp", ""));
			return AppUtils.dipToPx(mResources, dp);
		} else if (value.contains("%")) {
			return -1 * Integer.valueOf(value.replace("%", ""));
		}
		return Integer.valueOf(value);
	}
}
