/*
 * A Looper thread that serializes every grid operation for EditorSurfaceView: activation,
 * deactivation, destruction, frame drawing, layout switching and posted texture tasks all run as
 * messages on its handler. Request methods lock on the thread object and drop their message
 * whenever handler is null, that is before run() creates it and after the loop ends. The thread
 * reads and writes the owner's fields directly. Its own gridResourceId records the layout actually
 * inflated, while owner.gridResourceId records the layout requested, and comparing the two on
 * activation decides whether to reinflate.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evnotra.xji.ncamera.common.logging.Logger;
import com.evnotra.xji.ncamera.view.common.widget.gridview.gesture.GridNode;
import com.evnotra.xji.ncamera.view.common.widget.gridview.shape.CanvasTarget;

final class GridRenderThread extends Thread {
	public Handler handler;
	/**
	 * Count of draw messages queued but not yet handled; requestDraw caps it at 10.
	 */
	int pendingFrames;
	//模板资源ID
	int gridResourceId;
	//状态：0 未创建，1 已创建，4 已激活，8 已暂停，2 已销毁
	int state;

	final EditorSurfaceView owner;

	public GridRenderThread(EditorSurfaceView v) {
		super();
		this.handler = null;
		this.pendingFrames = 0;
		this.gridResourceId = -1;
		this.state = 0;

		owner = v;
	}


	/**
	 * Inflates a new layout only when the surface is ready, the grid is active and the id is not
	 * negative; otherwise it just stores the id in the owner for the next activation. Example:
	 * setGridResourceId(5) before the surface exists leaves owner.gridResourceId at 5, and the
	 * first activation (state 1) then inflates 5.
	 */
	protected final void onGridResourceChanged(final int xmlResId) {
		if (owner.surfaceReady && owner.activated && xmlResId >= 0) {
			Logger.info(EditorSurfaceView.TAG, "onGridXMLResource... : " + xmlResId);
			//释放原来资源
			owner.controller.release();
			owner.layerManager.clearTextures();
			//重新加载
			owner.controller.inflate(xmlResId);
			// The loader's main polygon must come from the newly inflated root, not the released
			// one.
			owner.layerManager.setMainPolygon(owner.controller.getController().getPolygon());
			requestDraw();
			if (owner.listener != null) {
				owner.listener.pause();
			}
			// 更新当前的id
			gridResourceId = xmlResId;
		} else {
			Logger.info(EditorSurfaceView.TAG, "onGridXMLResource return : mSurfaceCreated = " + owner.surfaceReady
					+ ", mActivitied = " + owner.activated + ", resource id = "+xmlResId);
			// 更新当前的id
			owner.gridResourceId = xmlResId;
		}
	}

	@Override
	public final void run() {
		Logger.info(EditorSurfaceView.TAG, "GVTrhead is start >>>>>");
        try {
			// 使InterruptedException的catch分支可以编译
			if (false) {
				throw (InterruptedException) null;
			}
			Looper.prepare();
			this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Canvas c;
					GridNode<CanvasTarget> root;
					switch (msg.what) {
						case 4: {
							// 激活
							if(owner.activated == false) {
								if(owner.surfaceReady) {
									owner.activated = true;
									Logger.info(EditorSurfaceView.TAG, "loadStatus() ");
									// The first activation after creation loads the stored resource.
									// After a deactivation, the existing grid is kept unless another
									// resource id was stored meanwhile.
									if(state == 1 || owner.gridResourceId != gridResourceId) {
										onGridResourceChanged(owner.gridResourceId);
									}
									if (owner.listener != null) {
										owner.listener.resume();
									}
									// 更新状态
									state = 4;
									requestDraw();
									Logger.info(EditorSurfaceView.TAG, "onActivited start...");
								}
							}
							break;
						}
						case 8: {
							// 取消激活状态
							Logger.info(EditorSurfaceView.TAG, "onDeActivited");
							// 保存当前的布局资源ID
							owner.gridResourceId = gridResourceId;
							// 取消总的激活状态
							owner.activated = false;
							// 更新状态
							state = 8;
							break;
						}
						case 2: {
							Logger.info(EditorSurfaceView.TAG, "onDestory");
							// Shared assets, the grid and its textures are freed before the looper
							// quits; run() then leaves Looper.loop and its finally block clears
							// the handler.
							GridAssetsForEdit.dispose2();
							owner.controller.release();
							owner.layerManager.clearTextures();
							// 更新状态
							state = 2;
							Looper.myLooper().quit();
							break;
						}
						case 4096: {
							// 绘制一帧
							synchronized (GridRenderThread.this) {
								// Decremented before any check, so skipped frames still free their
								// slot under the cap.
								pendingFrames--;
							}
							// Locks the owner while the surface canvas is held.
							synchronized (owner) {
								if (owner.surfaceHolder.getSurface().isValid() && owner.activated) {
									root = owner.controller.getController();
									if (root == null) {
										Logger.info(EditorSurfaceView.TAG, "CNGridView onDrawFrame : childView is null");
									} else {
										c = owner.surfaceHolder.lockCanvas();
										if (c == null) {
											Logger.info(EditorSurfaceView.TAG, "canvas is null");
										} else {
											if (owner.backBuffer == null) {
												owner.backBuffer = new CanvasTarget(c);
											}
											root.draw(owner.backBuffer);
											owner.surfaceHolder.unlockCanvasAndPost(c);
										}
									}
								}
							}
							break;
						}
						case 4097: {
							// 切换模板资源
							onGridResourceChanged(msg.arg1);
							break;
						}
						default:
							break;
					}
				}
			};
			Logger.info(EditorSurfaceView.TAG, "onCreate()");
			// 加载资源
			GridAssetsForEdit.load2(owner.gridContainer);
			// 更新状态
			state = 1;
			// Blocks here handling messages until the destroy message quits the looper.
			Looper.loop();
		} catch (final InterruptedException e) {
			Logger.info(EditorSurfaceView.TAG, "execption : "+e.toString());
		} finally {
			// Cleared under the same lock the request methods use, so once this runs every later
			// request is dropped.
			synchronized (this) {
				this.handler = null;
			}

		}
		Logger.info(EditorSurfaceView.TAG, "GVTrhead is stop <<<<<<<");
	}

	public final void requestDestroy() {
		synchronized (this) {
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = 2;
				// Sent to the front so destruction runs before any draws or tasks still queued.
				handler.sendMessageAtFrontOfQueue(message);
			}
		}
	}

	public final void requestDraw() {
		synchronized (this) {
			// Example: with 10 frames pending, an 11th request is dropped until one draw message
			// has run.
			if (handler != null && pendingFrames < 10) {
				pendingFrames++;
				handler.sendEmptyMessage(4096);
			}
		}
	}
	public final void postTask(Runnable task) {
		synchronized (this) {
			if (handler != null) {
				// Posted tasks run on this thread in order with the draw and state messages.
				handler.post(task);
			}
		}
	}


	public final void requestLoad() {
		synchronized (this) {
			if (handler != null) {
				handler.sendEmptyMessage(4);
			}
		}
	}

	public final void requestDeactivate() {
		synchronized (this) {
			if (handler != null) {
				handler.sendEmptyMessage(8);
			}
		}
	}

	public final void requestGridResource(int resId) {
		synchronized (this) {
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = 4097;
				// The layout id travels in arg1 and reaches onGridResourceChanged when message
				// 4097 is handled.
				message.arg1 = resId;
				handler.sendMessage(message);
			}
		}
	}
}
