package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

/**
 * Paint or erase; each mode holds a fixed numeric code.
 */
public enum BrushMode
{
	PAINT(0), ERASER(1);
	int code;
	private BrushMode(int code)
	{
		this.code = code;
	}

}
