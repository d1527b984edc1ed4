package com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean;

import android.graphics.Color;
import android.graphics.Rect;

import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;

/**
 * Root of a grid layout: background, padding around the cells and the root border. Its GView
 * children are the cells.
 */
public class GRootView extends XmlElement {

	private int backgroundColor = Color.WHITE;
	private String padding = "0";
	private float boarderWidth = 0;
	private int boarderColor = Color.WHITE;

	public GRootView() {
	}

	public void setBackgroundColor(String value) {
		backgroundColor = Color.parseColor(value);
	}

	/**
	 * The same inset on every side, in pixels or dp ("8dp").
	 */
	public void setPadding(String value) {
		padding = value;
	}

	public void setBoarderWidth(String value) {
		boarderWidth = getValue(value);
	}

	public void setBoarderColor(String value) {
		boarderColor = Color.parseColor(value);
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public Rect getPadding() {
		int inset = getValue(padding);
		return new Rect(inset, inset, inset, inset);
	}

	public float getBoarderWidth() {
		return boarderWidth;
	}

	public int getBoarderColor() {
		return boarderColor;
	}
}
