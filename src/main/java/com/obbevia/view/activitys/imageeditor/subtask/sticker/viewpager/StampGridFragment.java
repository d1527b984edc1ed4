/*
 * Shows one stamp tab as a scrolling list built from the stamps of the StampTapType passed in the
 * arguments. The arguments also give the list height and a flag that leaves the list without an
 * adapter. As in the font list, scroll position lives on the enum constant: onPause writes it and
 * onCreateView restores it.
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
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.adapter.StampGridAdapter;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampTapType;

public class StampGridFragment extends Fragment {
	
	StampTapType stampTapType;
	int gridHeight;
	boolean adapterIsNull;

    private ListView stampGrid;
    private StampGridAdapter adapter;

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
	}
  
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.camera_stamp_grid_layout, container, false);

		Bundle bundle = getArguments();
    	if(bundle != null){
    		stampTapType = (StampTapType)bundle.getSerializable("stampTapType");
    		gridHeight = bundle.getInt("gridHeight");
    		// When this flag is true, or the arguments are missing, the list gets no adapter, and
    		// onPause then skips saving the scroll state.
    		adapterIsNull = bundle.getBoolean("param_set_fragment_adapter_null");
    	}else{
    		stampTapType = StampTapType.HISTORY;
    		gridHeight = -1;
    		adapterIsNull = true;
    	}

    	stampGrid = (ListView) view.findViewById(R.id.stamp_grid);
    	
    	// リストアダプタの作成、セット
    	if(adapterIsNull == true){
    		// アダプタをnullに
    		adapter = null;
        	stampGrid.setAdapter(adapter);
    	}else{
	        adapter = new StampGridAdapter(getActivity(), stampTapType.getStamps());
    		stampGrid.setAdapter(adapter);
	        stampGrid.setAdapter(adapter);

	        // 画像が無かった時の例外処理＆対応策
    		View emptyView = view.findViewById(R.id.stamp_empty_view);
    		if (emptyView != null) {
    			stampGrid.setEmptyView(emptyView);
    		}

    		// The height comes from the arguments; the fallback of -1 equals MATCH_PARENT.
    		stampGrid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight));
    		// Restores the saved scroll only if that position still lies within the current stamp
    		// count.
    		if (stampTapType.scrollPosition < adapter.getCount()) {
    			stampGrid.setSelectionFromTop(stampTapType.scrollPosition, stampTapType.scrollOffset);
    		}
    	}
		
        return view;
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		// Only a list that has an adapter has a meaningful scroll position to save.
		if (adapter != null) {
			stampTapType.scrollPosition = stampGrid.getFirstVisiblePosition();
			View view = stampGrid.getChildAt(0);
			if (view != null) {
				stampTapType.scrollOffset = view.getTop();
			}
		}
	}
}
