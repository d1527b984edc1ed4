/*
 * A process-wide cache of two button textures, stored as TextureRegions covering each bitmap's
 * full bounds and keyed by string ids. load2 builds them once, dispose2 drops them, and both are
 * synchronized on the class so the render thread's start and destroy can't interleave. get returns
 * null before load2, after dispose2, and for any unknown key.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.common.widget.gridview.GridViewInfo;
import com.evnotra.xji.ncamera.view.common.widget.gridview.region.TextureRegion;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.BitmapTexture;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;

import java.util.HashMap;

public class GridAssetsForEdit {
	private final static String TAG = GridAssetsForEdit.class
			.getSimpleName();
	private static HashMap<String, TextureRegion> cellMap = null;


	private static BitmapTexture btnChangeItem = null;
	private static BitmapTexture btnAddItem = null;

	public static synchronized void load2(final GridViewInfo<CanvasTarget> gridInfo) {
		Logger.info(TAG,"GridAssetsForEdit load() start");
		// Because of this check, repeated load2 calls are no-ops until dispose2 resets cellMap to
		// null.
		if (cellMap == null) {
			Logger.info(TAG,"GridAssetsForEdit load()");

			btnChangeItem = new BitmapTexture(gridInfo, R.drawable.btn_chage);
			btnAddItem = new BitmapTexture(gridInfo, R.drawable.layout_add);
			cellMap = new HashMap<String, TextureRegion>();

			cellMap.put("R.raw.camera_grid.btn_add", new TextureRegion(btnAddItem, btnAddItem.getBounds()));
			cellMap.put("R.raw.camera_grid.btn_chage", new TextureRegion(btnChangeItem, btnChangeItem.getBounds()));
		}
	}
	/**
	 * Every step is null-guarded, so calling dispose2 twice or before any load2 does nothing
	 * extra.
	 */
	public static synchronized void dispose2() {
		Logger.info(TAG,"GridAssetsForEdit dispose() start");
		if (cellMap != null) {
			cellMap.clear();
			cellMap = null;
		}
		if(btnChangeItem != null) {
			btnChangeItem.deselect();
			btnChangeItem = null;
		}
		if(btnAddItem != null) {
			btnAddItem.deselect();
			btnAddItem = null;
		}
		Logger.info(TAG,"GridAssetsForEdit dispose() end");
	}


	/**
	 * Not synchronized, unlike load2 and dispose2.
	 */
	public static TextureRegion get(final String id) {
		return cellMap == null ? null : cellMap.get(id);
	}
}
