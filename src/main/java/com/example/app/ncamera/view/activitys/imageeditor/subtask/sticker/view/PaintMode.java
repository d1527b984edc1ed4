/*
 * Two drawing modes, paint and eraser, each holding a numeric code.
 */
package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

public enum PaintMode
{
	PAINT(0), ERASER(1);
	int code;
	private PaintMode(int code)
	{
		this.code = code;
	}

}
