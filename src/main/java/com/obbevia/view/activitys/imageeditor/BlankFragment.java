package com.obbevia.view.activitys.imageeditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Placeholder page showing an empty view; its tab is not added to the tab host.
public class BlankFragment extends android.support.v4.app.DialogFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare view, so the pager has a page at this position.
        View v = new View(getActivity());
        return v;
    }
}
