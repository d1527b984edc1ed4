/*
 * Single-method notification that some piece of work is done.
 */
package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

public interface Callback
{
	public abstract void onDone();
}
