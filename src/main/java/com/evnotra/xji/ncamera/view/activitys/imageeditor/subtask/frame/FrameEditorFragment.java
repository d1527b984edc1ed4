/*
 * Editor screen where the user picks a decorative frame from a thumbnail strip, then pans and
 * pinches the photo's crop inside it. It hosts a `SourceFragment` (the photo and its crop) and a
 * `StickerFragment` in one container. Choosing a frame shows its bitmap in `imagePreview`, turns
 * the preview's on-screen rect into `bounds`, and hands that to the source as crop area and crop
 * bounds. Touches on the source view pass through `FrameTouchListener` into `transformListener`,
 * which rewrites the mapped crop rect inside the photo's on-screen rect, then re-maps stickers and
 * publishes the frame matrix. `selectedIndex`, `currentFrame`, `bounds` and the `EditorState`
 * singleton (`frameInfo`, `stickers`) are the state shared across these steps.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.frame;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.DataManagerApi;
import com.evnotra.xji.ncamera.constants.FilterIdTable;
import com.obbevia.view.activitys.imageeditor.EditorFragment;
import com.obbevia.view.activitys.imageeditor.EditorState;
import com.obbevia.view.activitys.imageeditor.ImageEditorActivity;
import com.obbevia.view.activitys.imageeditor.SourceFragment;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.MatrixSnapshot;
import com.obbevia.view.activitys.imageeditor.subtask.sticker.StickerFragment;
import com.evnotra.xji.ncamera.view.activitys.imageeditor.subtask.sticker.stamp.StampInfo;
import com.example.app.ncamera.view.activitys.imageeditor.subtask.sticker.view.HorizontialListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class FrameEditorFragment extends EditorFragment {
    private static final String TAG = FrameEditorFragment.class.getName();
    /**
     * Receives pan and pinch gestures. It changes the crop rect in screen coordinates, keeps it
     * within the photo's on-screen rect, and then re-syncs stickers, the frame matrix and the save
     * button.
     */
    FrameTransformListener transformListener = new FrameTransformListener() {
        // A single matrix reused for every scale step, so no new allocation is made per move
        // event.
        private final Matrix matrix = new Matrix();

        @Override
        public final void onScale(final float scaleFactorX, final float scaleFactorY) {
            // List position 0 is the "no frame" entry built in `loadFrames`, so gestures do
            // nothing until a real frame is chosen.
            if (sourceFragment != null && sourceFragment.getMappedCropRect() != null && selectedIndex != 0) {
				
				// The screen-fit flags are remembered so they can be put back if the step is
				// rejected by the minimum-size check below.
				boolean oldForce = sourceFragment.isScreenFitForce();
				boolean oldScrollable = sourceFragment.isScreenFitScrollable();
				sourceFragment.setScreenFitForce(false);
				sourceFragment.setScreenFitScrollable(false);

                matrix.reset();
                // The crop is scaled by the inverse of the gesture, so spreading the fingers
                // shrinks the crop and zooms the photo in. For example, a factor of 1.25 gives
                // 0.8, and a 400 px wide crop becomes 320 px around its center. A factor of 0 is
                // treated as 1 to avoid dividing by zero.
                float scx = (scaleFactorX == 0.0F) ? 1.0F : (1.0F / scaleFactorX);
                float scy = (scaleFactorY == 0.0F) ? 1.0F : (1.0F / scaleFactorY);
                RectF srcRect = new RectF(sourceFragment.getMappedCropRect());
                RectF cropRectF = new RectF(srcRect);
                matrix.setScale(scx, scy, srcRect.centerX(), srcRect.centerY());
                matrix.mapRect(cropRectF, srcRect);

                // The photo's own rect, mapped through the image matrix, is the on-screen area the
                // crop must stay inside.
                RectF targetCrop = new RectF(sourceFragment.getSourceRect());
                sourceFragment.getImageMatrix().mapRect(targetCrop);
				
				// Each edge is clipped separately, which can change the aspect ratio; the uniform
				// rescale below restores it.
				if (cropRectF.left < targetCrop.left) {
					cropRectF.left = targetCrop.left;
				}
				if (cropRectF.top < targetCrop.top) {
					cropRectF.top = targetCrop.top;
				}
				if (cropRectF.right > targetCrop.right) {
					cropRectF.right = targetCrop.right;
				}
				if (cropRectF.bottom > targetCrop.bottom) {
					cropRectF.bottom = targetCrop.bottom;
				}
                // Picks one uniform factor that fits the clipped rect while keeping the crop's
                // aspect ratio. For example, a 400x300 crop clipped to 380x240 gives min(0.95,
                // 0.8) = 0.8, which yields 320x240.
                float realScale = Math.min(cropRectF.width() / srcRect.width(), cropRectF.height() / srcRect.height());
                matrix.setScale(realScale, realScale, srcRect.centerX(), srcRect.centerY());
                matrix.mapRect(cropRectF, srcRect);
				// After the centered rescale the rect can still stick out on one side, so it is
				// shifted back by the overhang on each axis.
				float tx = 0, ty = 0;
				if (cropRectF.left < targetCrop.left) {
					tx = targetCrop.left - cropRectF.left;
				} else if (cropRectF.right > targetCrop.right) {
					tx = targetCrop.right - cropRectF.right;
				}
				if (cropRectF.top < targetCrop.top) {
					ty = targetCrop.top - cropRectF.top;
				} else if (cropRectF.bottom > targetCrop.bottom) {
					ty = targetCrop.bottom - cropRectF.bottom;
				}
                matrix.postTranslate(tx, ty);
                matrix.mapRect(cropRectF, srcRect);

				// The inverse of the image matrix turns the screen crop back into photo pixels for
				// the size check.
				Matrix iMatrix = new Matrix();
				sourceFragment.getImageMatrix().invert(iMatrix);
				RectF rect = new RectF();
				iMatrix.mapRect(rect, cropRectF);
				// A shrinking crop may not get smaller than 100 px in image space
				if (rect.width() < 100 || rect.height() < 100) {
					// Only a shrinking step is rejected, and the saved flags are restored, so an
					// undersized crop can still be enlarged.
					if (scx < 1.0f) {
						sourceFragment.setScreenFitForce(oldForce);
						sourceFragment.setScreenFitScrollable(oldScrollable);
						return;
					}
				}

				// The fit flags are turned on while the crop is added, and scrollable is cleared
				// again once the crop operations are done.
				sourceFragment.setScreenFitForce(true);
				sourceFragment.setScreenFitScrollable(true);
                sourceFragment.addCropOperation(cropRectF);
				// `getMappedCropRect` is read again after the first crop operation. The second
				// operation then cuts the result down to the frame's on-screen `bounds`, so the
				// crop never goes past the frame.
				if (bounds != null && !bounds.isEmpty()) {
					cropRectF.set(sourceFragment.getMappedCropRect());
					cropRectF.setIntersect(cropRectF, bounds);
					sourceFragment.addCropOperation(cropRectF);
				}
				sourceFragment.setScreenFitScrollable(false);
                // Stickers must be re-mapped after the crop has changed the image matrix, and the
                // frame matrix follows from the new state.
                applyStickerTransforms();
                updateFrameMatrix();
                if (getActivity() != null && (getActivity() instanceof ImageEditorActivity)) {
                    ((ImageEditorActivity) getActivity()).updateSaveButton();
                }
            }
        }

        @Override
        public final void onTranslate(final float deltaX, final float deltaY) {
            if (sourceFragment != null && sourceFragment.getCropRect() != null && selectedIndex != 0) {
                // The work is posted to `handler`, which `onViewCreated` creates before it
                // attaches this listener. The delta is applied on a later pass of the main thread.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        RectF mRect = new RectF(sourceFragment.getMappedCropRect());
                        RectF targetCrop = new RectF(sourceFragment.getSourceRect());
                        sourceFragment.getImageMatrix().mapRect(targetCrop);

						
						float tx = 0, ty = 0;
						// The crop moves against the finger (-delta), so the photo appears to
						// follow it. Each axis is blocked separately when the move would leave the
						// photo. For example, with left 50, photo left 40 and deltaX 15, 50 - 15 =
						// 35 < 40, so tx stays 0 while the vertical move can still apply.
						if (mRect.left - deltaX < targetCrop.left || mRect.right - deltaX > targetCrop.right) {
							tx = 0;
						} else {
							tx = -deltaX;
						}
						if (mRect.top - deltaY < targetCrop.top || mRect.bottom - deltaY > targetCrop.bottom) {
							ty = 0;
						} else {
							ty = -deltaY;
						}

						mRect.offset(tx, ty);
                        sourceFragment.addCropOperation(mRect);
                        applyStickerTransforms();
						updateFrameMatrix();
                        if (getActivity() != null && (getActivity() instanceof ImageEditorActivity)) {
                            ((ImageEditorActivity) getActivity()).updateSaveButton();
                        }
                    }
                });
            }

        }
    };
    /**
     * Turns raw touches on the source view into calls on `transformListener`; the pre-draw hook in
     * `onViewCreated` attaches it.
     */
    View.OnTouchListener touchListener = new FrameTouchListener(transformListener);
    /**
     * Frame choices in strip order: position 0 is the empty frame, then whichever numbered frames
     * exist.
     */
    ArrayList<FrameInfo> list;
    HorizontialListView thumbListView;
    FrameInfo currentFrame;
    /**
     * The frame preview's drawable rect in screen coordinates, set when a frame with a bitmap is
     * selected. It limits the crop in `onScale`.
     */
    RectF bounds;
    private ImageView imagePreview;
    int selectedIndex = 0;
    Handler handler;
    FrameLayout frameContainer;
    StickerFragment stickerFragment;
    /**
     * Set by the sticker layer's post-draw callback. Until it is set, `setBitmap` does not
     * reselect the stored frame.
     */
    boolean bitmapChanged = false;

    public FrameEditorFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frame_fragment, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null && view != null) {
            frameContainer = (FrameLayout) view.findViewById(R.id.editor_frame_src_fragment_frame);
            handler = new Handler();
            FragmentManager fm = getFragmentManager();
            // Any child fragments left under the same tags, such as ones restored after
            // recreation, are removed first, so only the fresh pair added below holds those tags.
            Fragment fragment = getFragmentManager().findFragmentByTag("frame_src_fragment");
            FragmentTransaction trans;
            if (fragment != null) {
                trans = getFragmentManager().beginTransaction();
                trans.remove(fragment);
                trans.commit();
            }
            fragment = getFragmentManager().findFragmentByTag("frame_sticker_fragment");
            if (fragment != null) {
                trans = getFragmentManager().beginTransaction();
                trans.remove(fragment);
                trans.commit();
            }

            FragmentTransaction trans1 = fm.beginTransaction();
            sourceFragment = (SourceFragment) Fragment.instantiate(getActivity(),
                    SourceFragment.class.getName(), null);
            trans1.add(R.id.editor_frame_src_fragment_frame, sourceFragment, "frame_src_fragment");
            trans1.commit();
            FragmentTransaction trans2 = fm.beginTransaction();
            stickerFragment = (StickerFragment) Fragment.instantiate(getActivity(),
                    StickerFragment.class.getName(), null);
            // The sticker fragment is added after the source fragment into the same container, so
            // it sits above the photo.
            trans2.add(R.id.editor_frame_src_fragment_frame, stickerFragment, "frame_sticker_fragment");
            trans2.commit();
            // After each sticker draw, the sticker layer is re-synced to the current image matrix
            // and display rect, and the flag that enables frame reselection in `setBitmap` is
            // raised.
            stickerFragment.setPostDrawCallback(new Runnable() {
                @Override
                public final void run() {
                    stickerFragment.setMatrix(FrameEditorFragment.this.getImageMatrix());
                    stickerFragment.setCropRect(sourceFragment.getDisplayRect());
					bitmapChanged = true;
                }
            });

            if (getActivity() != null) {
                LinearLayout titleLayout = (LinearLayout) getActivity().findViewById(R.id.editor_top_bar);
                if (titleLayout != null) {
                    final LinearLayout titleLayout1 = titleLayout;
                    // After 100 ms the top bar's content is replaced with the frame title image.
                    // `getActivity()` is checked again because the fragment may have been detached
                    // during the delay.
                    titleLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                                // 13.33 dp is converted to pixels and truncated. At a density of
                                // 3.0 this gives 39.99, which becomes 39 px.
                                params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13.33f, getActivity().getResources().getDisplayMetrics());
                                titleLayout1.removeAllViews();
                                titleLayout1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                                ImageView view = new ImageView(getActivity());
                                view.setBackgroundResource(R.drawable.title_frame);
                                titleLayout1.addView(view, params);
                            }
                        }
                    }, 100);
                }
            }

            thumbListView = (HorizontialListView) view.findViewById(R.id.editor_frame_thumb_list);
            imagePreview = (ImageView) view.findViewById(R.id.editor_frame_image);

            if (thumbListView != null) {
                thumbListView.reset();
                // Every selection change in the strip, whether from a tap or from
                // `selectPosition`, goes through `selectFrame` with the list position.
                thumbListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        selectFrame(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }

            // Restores the values written by `onSaveInstanceState` under the same keys; without
            // saved state these stay at their defaults.
            int savedXOffset = 0;
            if (savedInstanceState != null) {
                selectedIndex = savedInstanceState.getInt("chk_index", selectedIndex);
                sourceFragment.setScreenFitForce(savedInstanceState.getBoolean("extra_is_screen_fit_force", false));
                sourceFragment.setScreenFitScrollable(savedInstanceState.getBoolean("extra_is_screen_fit_scrollable", false));
                savedXOffset = savedInstanceState.getInt("frame_list_scroll_x", 0);
            }

			if (thumbListView != null) {
				ViewTreeObserver treeObserver = thumbListView.getViewTreeObserver();
				// A one-shot pre-draw hook. By the first draw the source fragment's view exists,
				// so the touch listener can be attached and the stored position selected. Removing
				// the listener makes it run once, and returning false cancels that draw so the
				// next one shows the selection.
				treeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (sourceFragment != null) {
							if (sourceFragment.getView() != null) {
								sourceFragment.getView().setOnTouchListener(touchListener);
							}
						}
						thumbListView.getViewTreeObserver().removeOnPreDrawListener(this);
						thumbListView.selectPosition(selectedIndex, true);
						return false;
					}
				});
			}
            // The adapter is set before scrolling, so the strip has items to scroll to the saved
            // offset.
            loadFrames();
            thumbListView.scrollTo(savedXOffset);
        }

    }

    /**
     * Builds the strip: the empty entry first, with resource 0 so it loads no bitmap, then
     * frame_01 to frame_30 found by resource name. A number is skipped when either its image or
     * its thumbnail is missing, so list positions can differ from frame ids; for example, without
     * frame_05, frame_06 sits at position 5.
     */
    private void loadFrames() {
        if (getActivity() != null) {
            list = new ArrayList<FrameInfo>();
            FrameInfo empty = new FrameInfo(0,
                    new FrameSource(0),
                    new FrameThumb(R.drawable.frame_00_thum));
            list.add(empty);
            for (int i = 1; i <= 30; i++) {
                // Using `Locale.ROOT` keeps `%02d` producing ASCII digits, such as "frame_07",
                // whatever the device locale.
                int id = getResources().getIdentifier(String.format(Locale.ROOT, "frame_%02d", i),
                        "drawable", getActivity().getPackageName());
                int thumbId = getResources().getIdentifier(String.format(Locale.ROOT, "frame_%02d_thum", i),
                        "drawable", getActivity().getPackageName());
                if (id != 0 && thumbId != 0) {
                    FrameInfo info = new FrameInfo(
                            i,
                            new FrameSource(id),
                            new FrameThumb(thumbId));
                    list.add(info);
                }
            }
            FrameListAdapter<FrameInfo> adapter = null;
            adapter = new FrameListAdapter(getActivity(), list);
            if (thumbListView != null) {
                thumbListView.setAdapter(adapter);
                // The strip does not save its own view state; its scroll offset is restored by
                // hand from "frame_list_scroll_x" instead.
                thumbListView.setSaveEnabled(false);
            }
        }
    }

    /**
     * Applies the frame at list position `index`: it records the choice in `EditorState`, shows
     * the frame bitmap, sets or clears the source's crop area, bounds and background, then refits
     * the photo and re-syncs stickers and the frame matrix.
     */
    private void selectFrame(int index) {
        if (list != null && list.size() > 0) {
            // The click report is indexed by list position. Any exception it throws is swallowed,
            // so selection still goes ahead.
            try {
				DataManagerApi manager = DataManager.getInstance();
				manager.sendClick(FilterIdTable.frameIds[index]);
            } catch (Exception e) {
            }
            selectedIndex = index;
            currentFrame = new FrameInfo(list.get(index));

            EditorState state = EditorState.getInstance();
            if (state != null) {
                state.frameInfo = currentFrame;
            }

            // The entry's matrix is replaced with fresh identity matrices before the new frame is
            // laid out.
            if (currentFrame.getShape() != null && currentFrame.getThumb() != null && currentFrame.getMatrix() != null) {
                currentFrame.setMatrix(new Matrix());
                currentFrame.setInverseMatrix(new Matrix());
                Bitmap bitmap = null;

                // Position 0 removes the frame. Clearing `currentFrame` leaves `bitmap` null,
                // which in turn clears the crop area below.
                if (index == 0) {
                    sourceFragment.setScreenFitForce(true);
                    sourceFragment.setScreenFitScrollable(false);
                    sourceFragment.setBackgroundColor(0);
                    sourceFragment.setCropBounds((RectF) null);
                    if (getActivity() != null && (getActivity() instanceof ImageEditorActivity)) {
                        ((ImageEditorActivity) getActivity()).updateSaveButton();
                    }

                    currentFrame = null;
                    if (state != null) {
                        state.frameInfo = null;
                    }
                }
                else {
                    if (getActivity() != null && (getActivity() instanceof ImageEditorActivity)) {
                        ((ImageEditorActivity) getActivity()).updateSaveButton();
                    }
                }

                if (currentFrame != null) {
                    FrameSource source = currentFrame.getShape();
                    if (getActivity() != null && (getActivity() instanceof ImageEditorActivity)) {
                        bitmap = FrameBitmaps.loadFrameBitmap(((ImageEditorActivity) getActivity()).getController(), source);
                    }
                }

                imagePreview.setImageBitmap(bitmap);
                if (bitmap == null) {
                    sourceFragment.setCropArea((RectF) null);
                }
                else {
                    // The preview drawable's bounds, mapped through the preview's image matrix,
                    // give the frame's on-screen rect. That rect becomes the crop area, the crop
                    // bounds and the frame's stored bounds, and an opaque dark background is set
                    // around the photo.
                    bounds = new RectF(imagePreview.getDrawable().getBounds());
                    imagePreview.getImageMatrix().mapRect(bounds);
                    sourceFragment.setCropArea(bounds);
                    currentFrame.setBounds(bounds);
                    sourceFragment.setCropBounds(bounds);
                    sourceFragment.setBackgroundColor(0xFF1A1A20);
                }
                // The refit comes first, so sticker re-mapping and the frame matrix use the
                // photo's new image matrix.
                sourceFragment.refitImage();
                applyStickerTransforms();
                updateFrameMatrix();
                if (getActivity() != null && (getActivity() instanceof ImageEditorActivity)) {
                    ((ImageEditorActivity) getActivity()).updateSaveButton();
                }
            }
        }
    }

    /**
     * Moves each sticker from the image matrix saved in its `MatrixSnapshot` to the current one.
     * `itMatrix` = inverse(old) then current takes old screen positions through photo space to new
     * screen positions. The sticker center is mapped directly. A matrix built from the sticker's
     * size, rotation and sign-only scale is then composed with `itMatrix`, and the new scale and
     * rotation are read back from it. Finally the sticker layer gets the current matrix and crop.
     */
    final void applyStickerTransforms() {
        if (getActivity() != null && (getActivity() instanceof ImageEditorActivity)) {
            EditorState state = EditorState.getInstance();
            ArrayList<StampInfo> stickers = null;
            if (state != null) {
                stickers = state.stickers;
            }
            if (stickers != null) {
                Iterator iterator = stickers.iterator();

                while (iterator.hasNext()) {
                    StampInfo sticker = (StampInfo) iterator.next();
                    Matrix matrix = sticker.matrix.toMatrix();
                    float values[] = new float[9];
                    matrix.getValues(values);

                    Matrix itMatrix = new Matrix();
                    matrix.invert(itMatrix);
                    itMatrix.postConcat(sourceFragment.getImageMatrix());

                    float items[] = new float[2];
                    items[0] = sticker.x;
                    items[1] = sticker.y;
                    float dst[] = new float[2];
                    itMatrix.mapPoints(dst, items);
                    matrix = new Matrix();
                    matrix.postTranslate(
                            (float) sticker.x - sticker.item.width / 2,
                            (float) sticker.y - sticker.item.height / 2);
                    matrix.postRotate(sticker.rotation, sticker.x, sticker.y);
                    // Only the sign of the scale is used, so mirroring is kept but the existing
                    // magnitude is not counted twice; the magnitude is multiplied in further down.
                    matrix.postScale(Math.signum(sticker.scaleX), Math.signum(sticker.scaleY), sticker.x, sticker.y);
                    matrix.postConcat(itMatrix);
                    values = new float[9];
                    itMatrix.getValues(values);
                    float results[] = new float[9];
                    matrix.getValues(results);
                    Logger.log(TAG, "before multiplierX: " + sticker.scaleX + " multiplierY: " + sticker.scaleY);
                    // Adding 0.5 before truncating rounds positive coordinates to the nearest
                    // pixel, so 12.6 becomes 13.
                    sticker.x = (int) (dst[0] + 0.5);
                    sticker.y = (int) (dst[1] + 0.5);
                    float kx = results[0];
                    float ky = results[3];
                    float sx = results[1];
                    float sy = results[4];
                    // The lengths of the composed matrix's rows become the scale change. For a
                    // plain 2x zoom, a = d = 2 and b = c = 0, which gives factors of 2 and
                    // rotation atan2(0, 2) = 0.
                    float newScaleX = (float) Math.sqrt(Math.pow(kx, 2) + Math.pow(sx, 2));
                    float newScaleY = (float) Math.sqrt(Math.pow(ky, 2) + Math.pow(sy, 2));
                    sticker.scaleX *= newScaleX;
                    sticker.scaleY *= newScaleY;
                    // The rotation is read from the composed matrix, so it replaces
                    // `sticker.rotation` rather than adding to it. Adding 360 before the modulo
                    // turns negative angles positive, so -90 becomes 270.
                    double deg = Math.toDegrees(Math.atan2(ky, sy)) + 360;
                    sticker.rotation = (float) deg % 360.0F;
                    Logger.log(TAG, "degree: " + sticker.rotation);
                    Logger.log(TAG, "after multiplierX: " + sticker.scaleX + " multiplierY: " + sticker.scaleY);
                    // The snapshot is refreshed so the next call maps from this matrix. Without
                    // it, the same image change would be applied to the stickers again.
                    sticker.matrix = new MatrixSnapshot(sourceFragment.getImageMatrix());

					
                }
            }
        }
        // The sticker layer is re-synced and redrawn even when there are no stickers or no
        // activity.
        if (stickerFragment != null && sourceFragment != null) {
            stickerFragment.setMatrix(FrameEditorFragment.this.getImageMatrix());
            stickerFragment.setCropRect(sourceFragment.getMappedCropRect());
            stickerFragment.refresh();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are read back in `onViewCreated`.
        outState.putInt("chk_index", selectedIndex);
        outState.putBoolean("extra_is_screen_fit_force", sourceFragment.isScreenFitForce());
        outState.putBoolean("extra_is_screen_fit_scrollable", sourceFragment.isScreenFitScrollable());
        outState.putInt("frame_list_scroll_x", thumbListView.getCurrentX());
    }

    /**
     * The frame is reapplied only after the sticker layer has signalled ready. The list position
     * of the stored frame id is selected.
     */
    @Override
    public final void setBitmap(Bitmap bitmap) {
        if (sourceFragment != null) {
            sourceFragment.setBitmap(bitmap);
            EditorState state = EditorState.getInstance();

			// Until the sticker layer has drawn, only the bitmap is replaced and the frame is left
			// as it is.
			if (bitmapChanged) {
				if (state != null && state.frameInfo != null && list != null) {
					int frameId = state.frameInfo.getFrameId();
					// Matching is by frame id rather than by position, because skipped resource
					// numbers make the two differ.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getFrameId() == frameId) {
							selectFrame(i);
							break;
						}
					}
				}
			}
        }
    }

    final void updateFrameMatrix() {
        EditorState state = EditorState.getInstance();
        // `EditorState.frameInfo` is always set to `currentFrame`, so it becomes null when no
        // frame is selected.
        state.frameInfo = currentFrame;
        // Id 0 is the empty entry, which has no matrices to publish.
        if (currentFrame == null || currentFrame.getFrameId() == 0) {
            return;
        }
        // The preview's matrix and a copy of this fragment's `getImageMatrix()` are stored on the
        // frame.
        currentFrame.setMatrix(imagePreview.getImageMatrix());
        Matrix inverse = new Matrix(getImageMatrix());
        currentFrame.setInverseMatrix(inverse);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeParts(stickerFragment);
    }
}
