/*
 * Shows the items of one brush tab in a list and keeps that tab's scroll position across pauses.
 * onCreateView reads the tab type and list height from the arguments, fills a StickerGridAdapter
 * with the type's grid items and jumps back to the stored position, and onPause writes the current
 * position back. The position is kept in fields of the BrushTapType value itself, so every
 * fragment for the same type shares one saved position and it outlives the fragment. The other
 * lifecycle overrides only call through to the superclass.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.adapter.StickerGridAdapter;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.BrushTapType;

/**
 * 브러쉬에서 각 탭의 그리드에 대한 정보를 가지고 있는 Fragment
 */
public class BrushGridFragment extends Fragment {

    BrushTapType brushType;
    int gridHeight;

    private ListView gridView;
    private StickerGridAdapter adapter;


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 브러쉬 목록 화면을 만들고 이전 스크롤 위치를 복원한다.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_brush_grid_layout, container, false);
        Bundle bundle = getArguments();

        if (bundle != null) {
            brushType = (BrushTapType) bundle.getSerializable("brushTapType");
            gridHeight = bundle.getInt("gridHeight");
        } else {
            brushType = BrushTapType.HISTORY;
            gridHeight = -1;
        }

        gridView = (ListView) view.findViewById(R.id.brush_grid);
        adapter = new StickerGridAdapter(getActivity(), brushType.getGridItems());
        gridView.setAdapter(adapter);

        View emptyView = view.findViewById(R.id.brush_empty_view);
        if (emptyView != null) {
            gridView.setEmptyView(emptyView);
        }
        gridView.setLayoutParams(new LinearLayout.LayoutParams(-1, gridHeight));


        // A stored position at or beyond the current item count is ignored, so the list may have
        // shrunk since it was saved without harm; for example, position 12 with 5 items leaves the
        // list where it starts.
        if (brushType.scrollPosition < adapter.getCount()) {
            gridView.setSelectionFromTop(brushType.scrollPosition, brushType.scrollOffset);
        }


        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Redraws the list each time the fragment comes back, so it shows whatever the adapter
        // holds at that point.
        adapter.notifyDataSetChanged();
    }

    /**
     * 현재 스크롤 위치를 저장한다.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // adapter is only assigned in onCreateView, so this check skips saving when no view was
        // ever built.
        if (adapter != null) {
            brushType.scrollPosition = gridView.getFirstVisiblePosition();

            // The top of the first visible row becomes the offset: a row at position N scrolled 20
            // px above the list's top saves N and -20, which setSelectionFromTop later reproduces.
            // With no rows, the earlier offset is kept.
            View v = gridView.getChildAt(0);
            if (v != null) {
                brushType.scrollOffset = v.getTop();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
