/*
 * XML element holding a cell border's width and colour, set from attribute strings. The width goes
 * through XmlElement.getValue; the colour goes through Color.parseColor, which throws on an
 * unparseable string.
 */
package com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean;

import android.graphics.Color;

import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;

/**
 * The border of a cell.
 */
public class GBoarder extends XmlElement {

	private float boarderWidth = 0;
	/**
	 * Without a colour attribute the border stays white, and its width stays zero.
	 */
	private int boarderColor = Color.WHITE;

	public GBoarder() {
	}

	public void setBoarderWidth(String value) {
		boarderWidth = getValue(value);
	}

	public void setBoarderColor(String value) {
		boarderColor = Color.parseColor(value);
	}

	public float getBoarderWidth() {
		return boarderWidth;
	}

	public int getBoarderColor() {
		return boarderColor;
	}
}
