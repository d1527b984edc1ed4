package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.filter;

import android.os.AsyncTask;

import com.evnotra.xji.ncamera.view.activitys.filter.helper.FilterBitmapHolder;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;

/*
 * 过滤器滤镜处理异步线程
 */
final class FilterApplyTask extends AsyncTask {

    final FilterFragment filterFragment;

    FilterApplyTask(FilterFragment filterFragment) {
        this.filterFragment = filterFragment;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params is the Integer[] that applyFilter passes to execute, so the cast holds.
        return applyFilterInBackground((Integer[]) params);
    }

    @Override
    protected void onCancelled(Object o) {
        // Clears applying so release and clearPreview do not try to cancel this task again.
        super.onCancelled((Boolean) o);
        synchronized (filterFragment.lock) {
            filterFragment.applying = false;
        }
    }

    private Boolean applyFilterInBackground(final Integer... params) {
        // 确定类型
        Boolean result = false;
        if (params != null && params.length > 0) {
            // The lock is held for the whole filter so clearPreview cannot recycle sourceBitmap
            // during it.
            synchronized (filterFragment.lock) {
                int type = params[0];
                // The result also replaces the activity's edit bitmap while the fragment is
                // attached.
                filterFragment.filteredBitmap = FilterBitmapHolder.apply(filterFragment.getActivity(), filterFragment.sourceBitmap, type);
                if (filterFragment.getActivity() != null) {
                    ((ImageEditorActivity) filterFragment.getActivity()).editBitmap = filterFragment.filteredBitmap;
                }
                filterFragment.applying = false;
            }
            // Success needs a usable bitmap; null or recycled counts as failure.
            result = filterFragment.filteredBitmap != null && !filterFragment.filteredBitmap.isRecycled();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        Boolean success = (Boolean) o;
        super.onPostExecute(success);
        synchronized (filterFragment.lock) {
            filterFragment.applying = false;
        }
        if (success == null) {
            success = false;
        }
        if (success) {
            filterFragment.previewFragment.setBitmap(filterFragment.filteredBitmap);
        } else {
            // On failure the thumb list goes back to the original entry.
            filterFragment.selectFilterType(-1);
        }
        if (filterFragment.getActivity() != null) {
            // Closes the dialog shown in applyFilter.
            filterFragment.getActivity().dismissDialog(76466);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
