/*
 * Runs a FontLoadCallback's execute in the background and passes its boolean outcome to the
 * callback's onFinished on the main thread. The callback comes in as the first execute argument
 * and is kept in a field for the later steps.
 */
package com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view;

import android.os.AsyncTask;

import library.base.core.app.task.FontLoadCallback;

final class BrushTask extends AsyncTask
{

	FontLoadCallback callback;
	final BrushView brushView;
	
	BrushTask(BrushView brushview)
	{
		this.brushView = brushview;
	}


	private Boolean runCheck(final Object... params)
	{
		callback = (FontLoadCallback)params[0];
		boolean result = false;
		try
		{
			result = callback.execute();
		}
		catch(final Exception e)
		{}

		return result;

	}

	@Override
	protected final Object doInBackground(Object... p1)
	{
		return runCheck(p1);
	}

	@Override
	protected final void onPostExecute(Object p1)
	{
		final Boolean result = (Boolean)p1;
		super.onPostExecute(result);
		callback.onFinished(result);
	}

	@Override
	protected final void onCancelled()
	{
		super.onCancelled();
		// Cancellation reports false through the same onFinished once the callback is known.
		if (callback != null)
			callback.onFinished(false);
	}
}
