/*
 * Shows the auto-backup queue in two tabs: finished and waiting uploads share one list, and failed
 * uploads fill a second list. All three lists are read from the history database by status, where
 * 2 is finished, 1 is waiting and 0 is failed. The activity binds NCService in onStart, wraps the
 * binder in NCServiceProxy2 and registers a UI callback object with it; progress from the service
 * is moved to the UI thread, wrapped as an UploadProgress and applied by ProgressUpdateTask. While
 * the activity is resumed, a content observer on the history URI and a broadcast receiver are
 * active, and refreshLists rebuilds the lists, counts, progress bar and tab buttons. Button, row
 * and menu actions are forwarded to the service proxy.
 */
package com.evnotra.xji.ncamera.view.activitys.backuplist;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotra.xji.ncamera.R;
import com.evnotra.xji.ncamera.common.util.DownloadHistoryDb;
import com.evnotra.xji.ncamera.common.util.NetworkHelper;
import com.evnotra.xji.ncamera.controller.Controller;
import com.evnotra.xji.ncamera.model.datamanager.DataManager;
import com.evnotra.xji.ncamera.model.datamanager.ResponseData;
import com.evnotra.xji.ncamera.model.datamanager.UiInterfaceAIDLWrapper;
import com.evnotra.xji.ncamera.model.datamanager.UiInterfaceStub;
import com.evnotra.xji.ncamera.model.datamanager.UiListener;
import com.evnotra.xji.ncamera.model.datamanager.containers.UploadProgress;
import com.evnotra.xji.ncamera.provider.HistoryContract;
import com.obbevia.service.NCService;
import com.obbevia.service.NCServiceBinder;
import com.obbevia.service.NCServiceBinderStub;
import com.obbevia.service.NCServiceProxy2;
import com.evnotra.xji.ncamera.view.dialog.DialogHelper;
import com.evnotra.xji.ncamera.view.activitys.BaseActivity;
import com.evnotra.xji.ncamera.view.activitys.backuplist.adapter.BackupFileAdapter;
import com.evnotra.xji.ncamera.view.activitys.backuplist.adapter.BackupProgressAdapter;
import com.evnotra.xji.ncamera.view.activitys.backuplist.adapter.DeleteListener;
import com.evnotra.xji.ncamera.view.activitys.backuplist.adapter.RetryListener;
import com.evnotra.xji.ncamera.view.activitys.camera.capture.CameraHelper2;
import com.evnotra.xji.ncamera.view.common.BackupFileItem;
import com.evnotra.xji.ncamera.view.common.helper.ErrorMessageHelper;
import com.evnotra.xji.ncamera.view.common.helper.HelperEventCallback;
import com.evnotra.xji.ncamera.view.common.helper.NCBroadcastListener;
import com.evnotra.xji.ncamera.view.common.helper.NCBroadcastReceiver;

import java.util.ArrayList;

/**
 * 자동백업 목록 액티비티
 */
public class BackupListViewActivity extends BaseActivity implements UiListener, RetryListener, DeleteListener, NCBroadcastListener {

	static final String TAG = BackupListViewActivity.class.getSimpleName();

	//자동백업 리스트 (완료 + 대기)
	ListView backupList;

	//자동백업 실패 리스트
	ListView backupFailList;

	//자동백업 실패 제목
	TextView backupFailTitle;

	//새로운 자동백업 실패가 존재하는 경우 보여지는 뷰
	View backupFailNewImage;

	//백업리스트가 없는 경우
	View notExistBackupList;

	//실패리스트가 없는 경우
	View notExistBackupFailList;

	//자동백업 진행바
	private ProgressBar progressBar;

	//자동백업 목록멈춤 버튼
	Button cancelButton;

	//자동백업 성공항목삭제 버튼
	Button deleteFinishButton;

	//자동백업 실패항목삭제 버튼
	Button deleteFailButton;

	//자동백업 재시도 버튼
	Button sendFailButton;

	//자동백업 대기중인 항목 리스트
	private ArrayList<BackupFileItem> waitItems;

	//자동백업완료된 항목 리스트
	private ArrayList<BackupFileItem> finishItems;

	//실패항목 리스트
	private ArrayList<BackupFileItem> failItems;

	//자동백업 항목과 상태를 보여주는 Adapter
	BackupProgressAdapter backupAdapter = null;

	//에러항목의 항목과 상태를 보여주는 Adapter
	BackupFileAdapter failAdapter = null;

	//자동백업목록 리스트가 보여지는 상태 (처음 로딩시 true)
	boolean backupTabSelected = true;

	//백업하고자 하는 전체항목 수
	private int totalCount = 0;

	//백업대기항목 수
	private int pendingCount = 0;

	//백업완료한 항목 수
	private int sentCount = 0;

	//백업 진행하는 항목의 %
	int progressPercent = 0;

	//백업 진행중인 항목에서 업로드된 횟수
	int lastUploadedCount = 0;

	//전송 항목 수 표시
	private TextView sendingCountText = null;

	//브로드캐스트 수신자
	protected NCBroadcastReceiver broadcastReceiver;

	//다이얼로그 생성 헬퍼
	protected DialogHelper dialogHelper;

	//서비스에서 UI 작업 분리
	UiInterfaceAIDLWrapper uiInterface = new UiInterfaceStub() {
		@Override
		public final void onSuccessWithClassName(String className, final ResponseData data) {
			// onPrepared is posted only when Class.forName resolves className; on
			// ClassNotFoundException the trace is printed and nothing is posted.
			try {
				final Class<?> clazz = Class.forName(className);
				runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						BackupListViewActivity.onPrepared();
					}
				});
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		@Override
		public final void onSuccess(final ResponseData data) {
			// Service callbacks are re-posted with runOnUiThread so that views are touched only on
			// the main thread; onSuccess hands the ResponseData to onResult(Parcelable), which
			// reads its uploadProgress field.
			BackupListViewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					BackupListViewActivity.this.onResult(data);
				}
			});
		}
		@Override
		public final void onProgress(final int uploadedCount, final int totalCount) {
			BackupListViewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// Goes through the activity's onProgress, which packs both counts into an
					// UploadProgress so this route shares the duplicate check in onResult.
					BackupListViewActivity.this.onProgress(uploadedCount, totalCount);
				}
			});
		}
		@Override
		public final void onError(final int httpResultCode, final ResponseData data,
				final String errorMessage, final String extraMessage) {
			BackupListViewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					BackupListViewActivity.this.onFailure(
							httpResultCode, data, errorMessage, extraMessage);
				}
			});
		}
	};

	//자동백업 목록/실패 변경을 감청해 리스트상황갱신
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public final void onChange(boolean selfChange) {
			// The Handler is created while the activity is constructed, so it binds to the main
			// looper; refreshLists therefore runs on the thread that may update the list views.
			super.onChange(selfChange);
			BackupListViewActivity.this.refreshLists();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ndrive_autobackup);

		//자동백업 리스트 요소들 가져옴
		this.backupFailTitle = (TextView) this.findViewById(R.id.list_backupfail_title);
		this.notExistBackupList = this.findViewById(R.id.text_not_exsist_backup_list);
		this.notExistBackupFailList = this.findViewById(R.id.text_not_exsist_backupfail_list);
		this.cancelButton = (Button) this.findViewById(R.id.backup_cancel);
		this.deleteFinishButton = (Button) this.findViewById(R.id.backup_delete_finish);
		this.deleteFailButton = (Button) this.findViewById(R.id.backup_delete_fail);
		this.sendFailButton = (Button) this.findViewById(R.id.backup_send_fail);
		this.backupList = (ListView) this.findViewById(R.id.backup_list);
		this.backupFailList = (ListView) this.findViewById(R.id.backup_fail_list);
		this.backupFailNewImage = this.findViewById(R.id.list_backupfail_new_image);
		//자동백업 리스트의 아이템 클릭 리스너 연결
		this.backupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Rows of the combined list go to onBackupItemClick, which may re-send an
				// unfinished item; rows of the failed list open a re-send/delete menu instead.
				BackupListViewActivity.this.onBackupItemClick(pos);
			}
		});
		//자동백업 실패항목 리스트의 아이템 클릭 리스너 연결
		this.backupFailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				BackupListViewActivity.this.showItemMenu(pos);
			}
		});

		//백업 진행바 얻어옴
		this.progressBar = (ProgressBar) this.findViewById(R.id.status_progress);
		// Every percent computed in updateProgress, onHelperEvent and ProgressUpdateTask is on a
		// 0–100 scale, which matches this maximum.
		this.progressBar.setMax(100);
		//자동백업 전송중인 항목 Text
		this.sendingCountText = (TextView) this.findViewById(R.id.sending_count);

		dialogHelper = new DialogHelper(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding is asynchronous, so serviceBinder is only set once onServiceConnected runs;
		// onResume and refreshLists can run before that happens.
		this.bindService(new Intent(this, NCService.class), serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		// The observer and receiver are registered here and released in onPause, so observer
		// refreshes only happen while the activity is visible. refreshLists must run before the
		// scroll because it assigns finishItems, and its size is the index of the first waiting
		// row in the combined list.
		super.onResume();

		//해당 액티비티가 보여지는 상황에서 자동 동기화 항목 변경 되었을때 리스트 상태 변경
		this.getContentResolver().registerContentObserver(HistoryContract.historyUri, true, contentObserver);
		// A new receiver is built on every resume because onPause unregisters the old one and
		// clears the field.
		this.broadcastReceiver = new NCBroadcastReceiver(this, this);
		this.broadcastReceiver.register();
		//리스트를 채워넣음
		this.refreshLists();
		//전송 항목으로 이동
		backupList.smoothScrollToPosition(this.finishItems.size());
	}

	@Override
	protected void onPause() {
		super.onPause();
		//액티비티를 빠져 나갈때 백업목록/실패 항목 변경 감청 해제
		this.broadcastReceiver.unregister();
		this.broadcastReceiver = null;
		this.getContentResolver().unregisterContentObserver(this.contentObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			if (this.serviceBinder != null) {
				// The callback is cleared while the connection still exists, because unbindService
				// follows on the next step.
				this.serviceBinder.setBackupActivity(null);	//release backup ui listener
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		this.unbindService(serviceConnection);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 백업 진행상황을 최신상태로 갱신
	 */
	private void refreshProgress() {
		// This reads sentCount, so callers refresh that count first; refreshLists does so by
		// calling refreshSendingCount just before.
		updateProgress(this.lastUploadedCount);
	}

	/**
	 * 업로드된 갯수를 받아 백업 진행상황을 최신상태로 갱신
	 * @param uploadedCount
	 */
	@SuppressWarnings("static-access")
	private void updateProgress(int uploadedCount) {
		// The local totalCount hides the field of the same name and counts finished plus waiting
		// items from the lists. An empty queue sets the bar to 0 and returns before the division.
		int totalCount = this.finishItems.size() + this.waitItems.size();
		if(totalCount == 0) {
			this.progressBar.setProgress(0);
		} else {
			// uploadedCount/100 is added as a fraction of one file. Example: sentCount 3,
			// uploadedCount 50, totalCount 10 gives (3 + 0.5) / 10 × 100 = 35.
			this.progressPercent = (int)((this.sentCount + (float)uploadedCount / 100) / totalCount * 100);
			this.progressBar.setProgress(this.progressPercent);
		}
	}

	/**
	 * 자동백업 보내진 항목의 갯수 갱신
	 */
	private void refreshSendingCount() {
		// Both counts come straight from the database with the same status codes used in
		// refreshLists: 2 for sent and 1 for pending. The total is their sum.
		this.sentCount = DownloadHistoryDb.getWaitCount(getContentResolver(), 2);
		this.pendingCount = DownloadHistoryDb.getWaitCount(getContentResolver(), 1);
		this.totalCount = this.sentCount + this.pendingCount;	//백업하고자 하는 전체항목
		// The format string takes the sent count and the total, and the result is rendered as
		// HTML.
		String str = String.format(this.getResources().getString(R.string.autobackup_list_sending_count),
				this.sentCount, this.totalCount);
		this.sendingCountText.setText(Html.fromHtml(str));
	}

	/**
	 * 자동백업된 정보들 채움
	 */
	final void refreshLists() {
		// The lists are reloaded on every call, so the fields always reflect the database at the
		// time of the last refresh.
		this.waitItems = DownloadHistoryDb.getPathList(getContentResolver(), 1, "TRUE");	//업로드중
		this.finishItems = DownloadHistoryDb.getPathList(getContentResolver(), 2, "TRUE");	//업로드완료
		ArrayList<BackupFileItem> backupItems = new ArrayList<BackupFileItem>();	//업로드 수행된 백업 리스트
		// Finished items come first, then waiting ones, so the waiting part of the list starts at
		// index finishItems.size().
		backupItems.addAll(this.finishItems);
		backupItems.addAll(this.waitItems);
		// The adapter is built on the first call with whatever serviceBinder is at that moment,
		// which may still be null; onServiceConnected later passes the proxy to it.
		if (this.backupAdapter == null) {
			this.backupAdapter = new BackupProgressAdapter(this, backupItems, this, this.serviceBinder);
			this.backupList.setAdapter(this.backupAdapter);
		} else {
			this.backupAdapter.setItems(backupItems);
			this.backupAdapter.notifyDataSetChanged();
		}
		//백업중지 Button 활성화/비활성화
		if (this.waitItems.size() > 0) {
			this.cancelButton.setEnabled(true);
		} else {
			this.cancelButton.setEnabled(false);
		}

		//백업 성공항목삭제 버튼 활성화/비활성화
		if ((this.waitItems.size() + this.finishItems.size()) > 0) {
			// showTab runs at the end of this method and, on the backup tab, re-decides this
			// button from finished items only. For example, with 0 finished and 2 waiting, the
			// button ends up disabled.
			this.deleteFinishButton.setEnabled(true);
			this.notExistBackupList.setVisibility(View.INVISIBLE);
		} else {
			this.deleteFinishButton.setEnabled(false);
			this.notExistBackupList.setVisibility(View.VISIBLE);
		}

		//실패 목록 (업로드실패)
		this.failItems = DownloadHistoryDb.getPathList(getContentResolver(), 0, "TRUE");
		// Both adapters must exist before showTab runs below, because it calls
		// notifyDataSetChanged on the adapter of the visible tab.
		if (this.failAdapter == null) {
			this.failAdapter = new BackupFileAdapter(this, this.failItems, this);
			this.backupFailList.setAdapter(this.failAdapter);
		} else {
			this.failAdapter.setItems(this.failItems);
			this.failAdapter.notifyDataSetChanged();
		}

		//자동백업실패 버튼 활성화/비활성화
		if (this.failItems.size() > 0) {
			this.deleteFailButton.setEnabled(true);
			this.sendFailButton.setEnabled(true);
			this.notExistBackupFailList.setVisibility(View.INVISIBLE);
			// The new-failure marker is shown whenever at least one failed item exists, whichever
			// tab is selected.
			this.backupFailNewImage.setVisibility(View.VISIBLE);
		} else {
			this.deleteFailButton.setEnabled(false);
			this.sendFailButton.setEnabled(false);
			this.notExistBackupFailList.setVisibility(View.VISIBLE);
			this.backupFailNewImage.setVisibility(View.INVISIBLE);
		}

		//백업된 항목의 갯수들
		this.refreshSendingCount();

		//백업진행상황 현재값으로 유지
		this.refreshProgress();

		//업로드 성공/실패 항목선택
		showTab(this.backupTabSelected);
	}

	/**
	 * 업로드 성공/실패상태 보여주는 항목설정
	 * @param isBackupTab
	 */
	private void showTab(boolean isBackupTab) {
		// Views are looked up again on each call; only the tab passed in becomes visible, and the
		// other layout is set to GONE.
		View layout1 = this.findViewById(R.id.layout_backup_list);
		View layout2 = this.findViewById(R.id.layout_backup_fail_list);
		View header1 = this.findViewById(R.id.list_backup_header);
		View header2 = this.findViewById(R.id.list_backupfail_header);
		TextView tv1 = (TextView) this.findViewById(R.id.list_backup_title);
		TextView tv2 = (TextView) this.findViewById(R.id.list_backupfail_title);
		if (isBackupTab) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			header1.setBackgroundResource(R.drawable.tab_on);
			header2.setBackgroundResource(R.drawable.tab_off);
			tv1.setTextColor(this.getResources().getColor(R.color.font_color_f));
			tv2.setTextColor(this.getResources().getColor(R.color.font_color_q));
			// Only the adapter of the tab being shown is notified.
			this.backupAdapter.notifyDataSetChanged();
		} else {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			header1.setBackgroundResource(R.drawable.tab_off);
			header2.setBackgroundResource(R.drawable.tab_on);
			tv1.setTextColor(this.getResources().getColor(R.color.font_color_q));
			tv2.setTextColor(this.getResources().getColor(R.color.font_color_f));
			this.failAdapter.notifyDataSetChanged();
		}

		//자동백업/실패 표시에 따른 버튼 초기화
		if (isBackupTab) {
			//백업 탭
			//자동백업 취소 버튼
			if (this.waitItems.size() > 0) {
				// Only the visible tab's buttons get their enabled state and text colour here;
				// font_color_f goes with enabled buttons and font_color_q with disabled ones.
				this.cancelButton.setEnabled(true);
				this.cancelButton.setTextColor(this.getResources().getColor(R.color.font_color_f));
			} else {
				this.cancelButton.setEnabled(false);
				this.cancelButton.setTextColor(this.getResources().getColor(R.color.font_color_q));
			}
			//자동백업 삭제 버튼
			if (this.finishItems.size() > 0) {
				this.deleteFinishButton.setEnabled(true);
				this.deleteFinishButton.setTextColor(this.getResources().getColor(R.color.font_color_f));
			} else {
				this.deleteFinishButton.setEnabled(false);
				this.deleteFinishButton.setTextColor(this.getResources().getColor(R.color.font_color_q));
			}
		} else {
			//실패 탭
			//자동백업실패 삭제/재시도 버튼
			if (this.failItems.size() > 0) {
				this.deleteFailButton.setEnabled(true);
				this.sendFailButton.setEnabled(true);
				this.deleteFailButton.setTextColor(this.getResources().getColor(R.color.font_color_f));
				this.sendFailButton.setTextColor(this.getResources().getColor(R.color.font_color_f));
			} else {
				this.deleteFailButton.setEnabled(false);
				this.sendFailButton.setEnabled(false);
				this.deleteFailButton.setTextColor(this.getResources().getColor(R.color.font_color_q));
				this.sendFailButton.setTextColor(this.getResources().getColor(R.color.font_color_q));
			}
		}
		// The choice is stored so that the next refreshLists call, which ends with
		// showTab(backupTabSelected), keeps the same tab.
		this.backupTabSelected = isBackupTab;
	}

	/**
	 * 자동백업/실패 항목중 현재 사용자가 보고자 하는 상태
	 * @param v
	 */
	public void onClickChangeShowList(View v) {
		// Any view other than the backup header selects the failed tab.
		if (v.getId() == R.id.list_backup_header) {
			showTab(true);
		} else {
			showTab(false);
		}
	}

	/**
	 * 자동백업 실패 항목재시도
	 * @param v
	 */
	public void onClickSendBackupFailList(View v) {
		try {
			// A click code is sent to the service first, and then the service is asked to re-send
			// every failed item.
			this.serviceBinder.sendNClickRequest("nab.resend");
			this.serviceBinder.sendNDriveAllFailList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 자동백업 실패항목 삭제
	 * @param v
	 */
	public void onClickClearBackupFailList(View v) {
		try {
			// Same pattern: the click code is sent, then the service removes the failed entries.
			this.serviceBinder.sendNClickRequest("nab.faildel");
			this.serviceBinder.removeFailList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 자동백업 성공 항목삭제
	 * @param v
	 */
	public void onClickClearBackupFinishList(View v) {
		try {
			// Same pattern: the click code is sent, then the service removes the finished entries.
			this.serviceBinder.sendNClickRequest("nab.comdel");
			this.serviceBinder.removeFinishList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 백업 중지
	 * @param v
	 */
	public void onClickStopBackup(View v) {
		// The click code is sent even when nothing is waiting; in that case the method returns
		// without showing a dialog.
		DataManager.getInstance().sendClick("nab.cancel");
		if(this.waitItems.size() == 0)
			return;

		// The confirmation message is formatted with the number of waiting items.
		String msg = String.format(getResources().getString(R.string.dialog_cancel_ndrive_backup_message), this.waitItems.size());
		this.dialogHelper.showConfirmDialog(msg, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int id) {
				// After confirmation, the backups are stopped, the highlighted path is cleared and
				// both progress counters are reset to 0. This way the next progress report is not
				// compared with the count from the stopped file.
				BackupListViewActivity.this.stopBackups();
				BackupListViewActivity.this.backupAdapter.setSelectedPath("");
				BackupListViewActivity.this.lastUploadedCount = 0;
				BackupListViewActivity.this.progressPercent = 0;
			}
		}).show();
	}

	/**
	 * 자동백업 아이템 클릭
	 */
	public final void onBackupItemClick(int pos) {
		try {
			BackupFileItem item = this.backupAdapter.getItemAt(pos);
			if (item != null) {
				// Status 2 marks a finished upload, and finished items cannot be re-sent.
				if(item.getStatus() == 2) {
					// 업로드 성공 항목은 무시한다.
					return;
				} else {
					if (NetworkHelper.getInstance(this.getApplicationContext()).isNetworkAvailable() == false) {
						Toast.makeText(this, R.string.toast_network_is_not_available, Toast.LENGTH_SHORT).show();
					} else {
						// 업로드 실패/업로드 중/업로드 대기 의 작업. 즉, 재시도.
						final String filePath = item.getPath();
						// The file that is currently uploading cannot be restarted.
						if(this.serviceBinder.getSendingFile().equals(filePath)) {
							// 현재 전송 중 인 항목은 재시도 불가.
							return;
						}
						// If a different file is uploading, a warning is shown instead of the send
						// confirmation.
						if ((this.serviceBinder.getSendingFile().equals("") == false)
								&& (this.serviceBinder.getSendingFile() != null)) {
							dialogHelper.showWarningDialog().show();
						} else {
							dialogHelper.showSendConfirmDialog(new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									// The single-file request is made only when Wi-Fi is not
									// connected; a RemoteException is printed and no request is
									// made.
									if (NetworkHelper.getInstance(BackupListViewActivity.this.getApplicationContext()).isWifiConnected() == false) {
										try {
											BackupListViewActivity.this.serviceBinder.sendNDriveOnlyOne(filePath, "*.*");
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									}
								}
							}).show();
						}
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 해당 파일을 업로드
	 * @param path
	 */
	public final void sendFile(String path) {
		((Controller)this.getApplicationContext()).setBackupListActivity(this);
		// The activity was just registered on the application object, which is cast to Controller;
		// then the path is sent with an empty second argument.
		try {
			this.serviceBinder.sendNDrive(path, "");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 자동백업 진행중인 항목 백업 중지
	 */
	public final void stopBackups() {
		try {
			// The stop request is made with the flag true; a RemoteException is only printed.
			this.serviceBinder.stopNDriveBackups(true);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 실패항목에 대한 재전송 삭제 Dialog
	 * @param pos
	 */
	public final void showItemMenu(final int pos) {
		// In the menu, which == 0 re-sends the item and which == 1 deletes it. The item is looked
		// up in failAdapter when the choice is clicked, not when the menu opens.
		this.dialogHelper.showItemMenuDialog(new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				try {
					final BackupFileItem item = BackupListViewActivity.this.failAdapter.getItemAt(pos);
					if (item != null) {
						final String path = item.getPath();
						switch (which) {
						case 0:
							// The re-send needs DataManager.isReady(); otherwise a toast asks the
							// user to log in and nothing is sent.
							if(DataManager.isReady()) {
								// 전송하기.
								BackupListViewActivity.this.sendFile(path);
							} else {
								Toast.makeText(BackupListViewActivity.this.getBaseContext(),
										"로그인후 이용해주세요.", Toast.LENGTH_SHORT)
										.show();
								return;
							}
							break;
						case 1:
							// 삭제하기.
							BackupListViewActivity.this.serviceBinder.delete(path);
							break;
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}).show();
	}

	/**
	 * 카메라 버튼 클릭시 부모가 NCService 이면 카메라를 실행하고 종료
	 * @param v
	 */
	public void onClickBtnCamera(View v) {
		Intent intent = this.getIntent();
		// Calling equals on the literal handles a missing PARENT extra. The activity finishes in
		// every case, and the camera starts only when the parent is NCService.
		if ("NCService".equals(intent.getStringExtra("PARENT"))) {
			CameraHelper2.startCameraActivity(this);
		}
		this.finish();
	}

	/**
	 * BackupFileAdapter 의 remove 버튼 클릭시 발생
	 * @param path
	 */
	@Override
	public final void delete(String path) {
		// Without a service connection, a toast is shown and nothing is deleted.
		if (this.serviceBinder == null) {
			Toast.makeText(this, "Service에 연결이 되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
		} else {
			//보내고 있는 중에는 삭제 불가
			try {
				// The file that is currently sending is never deleted, and a RemoteException
				// during this check also aborts the delete.
				if(this.serviceBinder.getSendingFile().equals(path))
					return;
			} catch (RemoteException e) {
				e.printStackTrace();
				return;
			}

			//백업 목록에서 삭제
			try {
				// After the service call, only the counts and the progress bar are recomputed
				// here; the lists themselves are not rebuilt in this method.
				this.serviceBinder.delete(path);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			//자동백업 전송항목 상태 갱신
			this.refreshSendingCount();
			//백업진행상황 현재값으로 갱신
			this.refreshProgress();
		}
	}

	/**
	 * BackupFileAdapter 의 retry 버튼 클릭시 발생
	 * @param path
	 */
	@Override
	public final void retry(String path) {
		this.sendFile(path);
	}

	@Override
	public final void onHelperEvent(HelperEventCallback hec) {
		// This total uses the sentCount from before the refreshSendingCount call below.
		int totalCount = this.sentCount + this.waitItems.size();
		// Result code 2 shows the warning dialog, any other positive code is handled as an error,
		// and zero or negative codes do nothing.
		if (hec.getResultCode() == 2) {
			this.dialogHelper.showWarningDialog().show();
		} else if (hec.getResultCode() > 0) {
			// 에러발생
			String errMsg = this.getResources().getString(ErrorMessageHelper.getErrorMessageRes(hec.getResultCode()));
			// lastUploadedCount is reset only when the error code maps to an empty message.
			if ((errMsg == null) || "".equals(errMsg)) {
				this.lastUploadedCount = 0;
			}
			if(totalCount != 0) {
				// Integer math. Example: sentCount 3 and 2 waiting gives 3 × 100 / 5 = 60, and the
				// bar is set to that whole-file percent.
				this.progressPercent = this.sentCount * 100 / totalCount;
			}
			else {
				this.progressPercent = 0;
			}
			this.refreshSendingCount();
			// The whole-file percent is shown on the bar as it is.
			this.progressBar.setProgress(this.progressPercent);
		}
	}

	@Override
	public final void onSdCardChanged(boolean availableNetwork) {
	}

	@Override
	public final void onStorageEvent() {
	}

	@Override
	public final void onResult(Parcelable obj) {
		// A ResponseData is unwrapped to its uploadProgress, so both callback routes end up at the
		// UploadProgress check.
		if (obj instanceof ResponseData) {
			obj = ((ResponseData)obj).uploadProgress;
		}
		if (obj instanceof UploadProgress) {
			UploadProgress up = (UploadProgress) obj;
			// An update whose total equals the last recorded value is dropped. When called from
			// the UI thread, runOnUiThread runs the task at once.
			if(this.lastUploadedCount != up.getTotalCount()) {
				this.runOnUiThread(new ProgressUpdateTask(up));
			}
		}
	}

	@Override
	public final void onResult(Object obj) {
	}

	@Override
	public void onProgress(int uploadedCount, int totalCount) {
		// The second argument is stored as the total count, and that is the value
		// ProgressUpdateTask tracks in lastUploadedCount.
		UploadProgress up = new UploadProgress();
		up.setUploadedCount(uploadedCount);
		up.setTotalCount(totalCount);
		onResult(up);
	}

	public static void onPrepared() {
	}

	@Override
	public final void onFailure(int httpResultCode, Parcelable obj, String errorMessage, String extraMessage) {
		return;
	}

	/**
	 * 리스트뷰에서 해당 위치의 항목이 화면에 보이는 경우 자식뷰 인덱스를, 아니면 -1 을 반환
	 */
	private static int getVisibleChildIndex(ListView listView, int position) {
		// Converts an adapter position to a child index among the rows on screen. Example: first
		// visible position 10, position 12 and 5 children give 2; position 16 gives -1.
		int childIndex = -1;
		if (listView != null && position >= 0 && position < listView.getCount()) {
			int offset = position - listView.getFirstVisiblePosition();
			if (offset >= 0 && offset < listView.getChildCount()) {
				childIndex = offset;
			}
		}
		return childIndex;
	}

	/**
	 * Applies one UploadProgress on the UI thread, comparing its total count with
	 * lastUploadedCount to decide between a full list refresh and a bar update.
	 */
	private class ProgressUpdateTask implements Runnable {
		UploadProgress up;
		private ProgressUpdateTask(UploadProgress up) {
			this.up = up;
		}

		@SuppressWarnings("static-access")
		public final void run() {
			// A value lower than the recorded one means a new file has started, so the lists are
			// rebuilt and lastUploadedCount is left as it is.
			if(BackupListViewActivity.this.lastUploadedCount > this.up.getTotalCount()) {
				//파일이 전송 완료되어 리스트가 갱신 된 경우. 파일업로드진행 리스트를 갱신해 줌.
				refreshLists();
			} else {
				BackupListViewActivity.this.lastUploadedCount = this.up.getTotalCount();
				int totalCount = BackupListViewActivity.this.sentCount + BackupListViewActivity.this.waitItems.size();
				// This is the whole-file percent from sent items; for example, 2 sent and 3
				// waiting gives 40.
				BackupListViewActivity.this.progressPercent = (totalCount == 0) ? 0
						: BackupListViewActivity.this.sentCount * 100 / totalCount;
				// The lists are refreshed when lastUploadedCount/100 × sentCount is a multiple of
				// 40. With sentCount 0 this is true on every update; with 50 and 2 the value is
				// 1.0, so no refresh.
				if (((float) BackupListViewActivity.this.lastUploadedCount / 100 * BackupListViewActivity.this.sentCount % 40 == 0)) {
					BackupListViewActivity.this.refreshLists();
				}
				// The bar adds lastUploadedCount divided by the item total to the whole-file
				// percent. Example: 40 + 50 / 5 = 50.
				BackupListViewActivity.this.progressBar.setProgress((int) (BackupListViewActivity.this.progressPercent
						+ (float) BackupListViewActivity.this.lastUploadedCount/totalCount));
			}
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			NCServiceBinder ncBinder = NCServiceBinderStub.asInterface(service);

			// The raw binder is wrapped in NCServiceProxy2, and the proxy is stored as
			// serviceBinder for every later call in this activity.
			BackupListViewActivity.this.serviceBinder = new NCServiceProxy2(BackupListViewActivity.this, ncBinder);
			// The adapter only exists if onResume has already run, and it may have been built with
			// a null binder.
			if (BackupListViewActivity.this.backupAdapter != null) {
				BackupListViewActivity.this.backupAdapter.setServiceBinder(BackupListViewActivity.this.serviceBinder);
			}
			try {
				// Registering the callback object is what routes the service's success, progress
				// and error events to this activity; onStop clears it again.
				serviceBinder.setBackupActivity(BackupListViewActivity.this.uiInterface);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
		}
	};
}
