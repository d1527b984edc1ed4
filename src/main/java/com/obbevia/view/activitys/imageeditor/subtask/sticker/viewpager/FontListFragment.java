/*
 * Shows one tab's list of fonts and returns the chosen font to the hosting activity. The arguments
 * pick the tab type and the list height. The FONT tab reads .ttf names from /system/fonts/ through
 * a FontLoadTask, while any other tab builds its list from the shared name list in
 * TextFragmentTabsPager.tabTags. Tapping a row logs the choice, puts its name at the front of that
 * shared list, and finishes the activity with the full font path. Scroll position is kept on the
 * TabType constant, so it outlives this fragment instance.
 */
package com.obbevia.view.activitys.imageeditor.subtask.sticker.viewpager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.font.ExcludedFonts;
import library.base.core.app.task.FontLoadCallback;
import library.base.core.app.task.FontLoadTask;
import org.apache.commons.lang3.StringUtils;
import library.base.core.util.log.FontUsageLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontListFragment extends Fragment {
	/**
	 * Log tag, also used by FontAdapter.
	 */
	static final String TAG = FontListFragment.class.getSimpleName();

	TabType tabType;
	int gridHeight;

	/**
	 * Pixel gap read from resources in onCreateView; FontAdapter uses it as the outer padding of
	 * the first and last rows.
	 */
	int itemGap;

	ListView fontList;
	BaseAdapter adapter;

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
		View view = inflater.inflate(R.layout.camera_text_font_layout, container, false);

		Bundle bundle = getArguments();
    	// Without arguments the fragment falls back to the history tab and a height of -1, which
    	// equals MATCH_PARENT.
    	if(bundle != null){
    		tabType = (TabType)bundle.getSerializable("textTabType");
    		gridHeight = bundle.getInt("gridHeight");
    	}else{
    		tabType = TabType.HISTORY;
    		gridHeight = -1;
    	}

		fontList = (ListView) view.findViewById(R.id.font_list);
		fontList.setSelector(R.drawable.camera_empty_selector);

		View emptyView = view.findViewById(R.id.brush_empty_view);
		fontList.setEmptyView(emptyView);

		fontList.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight));

		itemGap = getResources().getDimensionPixelSize(R.dimen.font_item_gap);

		fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag is the FontViewHolder set in FontAdapter.getView; a row without one is
				// ignored.
				FontViewHolder fontViewHolder = (FontViewHolder) view.getTag();
				if(fontViewHolder != null){
					String fontFileName = fontViewHolder.fontFileName;

					if (StringUtils.isEmpty(fontFileName) == false) {
						FontUsageLogger.logFontUsage(fontFileName.replace(".ttf", ""));
					}

					DataManager.getInstance().sendClick("dfn.list");

					Intent intent = new Intent();
					intent.putExtra("textTabType", tabType);
					// The result carries the absolute path, while the shared history list gets the
					// bare file name, because FontAdapter adds the directory itself when it loads
					// the typeface.
					intent.putExtra("fontFileName", "/system/fonts/" + fontFileName);

					List<String> fontFileNames = TextFragmentTabsPager.tabTags;
					if (fontFileNames != null) {
						// Inserting at index 0 puts the newest pick first; earlier copies of the
						// same name stay in the list and are dropped by populateFontList.
						fontFileNames.add(0, fontFileName);
					}

					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		});

		if (tabType == TabType.FONT) {
			// load() fills fontNames and onLoaded() wraps them in an adapter, so the list shows
			// nothing until onLoaded runs.
			FontLoadTask task = new FontLoadTask(getActivity(), new FontLoadCallback() {
				String[] fontNames;

				@Override
				public boolean load() {
				    File fontDir = new File("/system/fonts/");

					if (fontDir.exists() && fontDir.isDirectory()) {
						fontNames = fontDir.list(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String fontFileName) {
								// Keeps only non-empty names that end in .ttf and are not in
								// ExcludedFonts.FILE_NAMES; a .otf file or an excluded name is
								// rejected.
								if (StringUtils.isEmpty(fontFileName) || fontFileName.endsWith(".ttf") == false) {
									return false;
								}

								for (String name : ExcludedFonts.FILE_NAMES) {
									if (fontFileName.equals(name)) {
										return false;
									}
								}

								return true;
							}
						});

						// Case-insensitive order keeps names that differ only in case next to each
						// other.
						Arrays.sort(fontNames, String.CASE_INSENSITIVE_ORDER);
						return true;
					} else {
						return false;
					}
				}

				@Override
				public void onLoaded(boolean success) {
					adapter = new FontAdapter(FontListFragment.this, fontNames);
					fontList.setAdapter(adapter);

					// The saved position is restored only if it still falls inside the new list;
					// for example, a saved position of 12 is skipped when only 10 fonts remain.
					if (tabType.scrollPosition < adapter.getCount()) {
						fontList.setSelectionFromTop(tabType.scrollPosition, tabType.scrollOffset);
					}
				}
			});
			task.setMessage(getString(R.string.loading));
			task.execute();
		} else {
			populateFontList();
		}

		return view;
	}

    private void populateFontList() {
    	List<String> fontFileNames = TextFragmentTabsPager.tabTags;

    	List<String> uniqNames = new ArrayList<String>();

    	if (fontFileNames != null) {
    		for (String fontFileName : fontFileNames) {
    			// Removes duplicates while keeping first-seen order, so tabTags [a, b, a] gives a
    			// then b; null entries are skipped. When nothing remains no adapter is set and the
    			// list's empty view shows.
    			if (fontFileName != null && uniqNames.contains(fontFileName) == false) {
    				uniqNames.add(fontFileName);
    			}
    		}
    	}

    	if (uniqNames.size() > 0) {
    		String[] names = new String[uniqNames.size()];
    		uniqNames.toArray(names);

    		adapter = new FontAdapter(this, names);
	    	fontList.setAdapter(adapter);

			if (tabType.scrollPosition < adapter.getCount()) {
				fontList.setSelectionFromTop(tabType.scrollPosition, tabType.scrollOffset);
			}
    	}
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

        if (fontList.getAdapter() != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (adapter != null) {
        	// Saves the first visible row and its top offset on the TabType constant; onCreateView
        	// and populateFontList read these back to restore the scroll.
        	tabType.scrollPosition = fontList.getFirstVisiblePosition();
			View view = fontList.getChildAt(0);
			if (view != null) {
				tabType.scrollOffset = view.getTop();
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
