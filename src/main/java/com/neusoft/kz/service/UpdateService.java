/*
 * Downloads a package file from a URL given in the start intent, shows a progress notification
 * while it runs, and opens the downloaded file with an ACTION_VIEW intent on success. getApp
 * starts the asynchronous request and then calls showNotification. That call creates the
 * RemoteViews and Notification which the success and failure callbacks later update, cancel or
 * re-post under one notification id before the service stops itself.
 */
package com.neusoft.kz.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.neusoft.kz.R;
import com.neusoft.kz.utils.CacheUtil;
import com.neusoft.kz.utils.Utils;

import java.io.File;

import org.apache.http.Header;

public class UpdateService extends Service {
	private NotificationManager mNotificationManager = null;
	private Notification notification = null;
	private RemoteViews mRemote = null;
	/**
	 * Shared id that ties the notify calls to the cancel in onSuccess, so every download reuses
	 * one notification slot.
	 */
	private int NOTIFICATIONID = 12222;
	private String downloadMsg = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			String url = intent.getStringExtra("url");
			getApp(url);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent, so a download
		// starts only when a real intent arrives.
		if (intent != null) {
			String url = intent.getStringExtra("url");
			getApp(url);
		}

		return START_STICKY;
	}

	private void getApp(String url) {

		File dir = CacheUtil
				.getCacheDirectory(getApplicationContext(), "apk");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name is fixed, so each download writes to the same file in the apk cache
		// directory.
		File file = new File(dir + "/KzApp11.apk");

		AsyncHttpClient client = new AsyncHttpClient();
		ResponseHandlerInterface filer = new FileAsyncHttpResponseHandler(file) {

			@Override
			public void onProgress(int bytesWritten, int totalSize) {

				super.onProgress(bytesWritten, totalSize);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				// mRemote is the same RemoteViews object as notification.contentView, so both
				// edits land on one view set, and notify re-posts it so the failure text appears.
				mRemote.setProgressBar(R.id.update_progress, 100, 100, false);
				notification.contentView.setTextViewText(R.id.update_text,
						"下载失败");
				if (mNotificationManager != null) {
					mNotificationManager.notify(NOTIFICATIONID, notification);
				}
				stopSelf();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				mRemote.setProgressBar(R.id.update_progress, 100, 100, false);
				notification.contentView.setTextViewText(R.id.update_text,
						"下载成功");
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = Utils.getMIMEType(file);
				intent.setDataAndType(Uri.fromFile(file), type);
				// The activity is started from a Service context, and Android requires
				// FLAG_ACTIVITY_NEW_TASK for that.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				if (mNotificationManager != null) {
					mNotificationManager.cancel(NOTIFICATIONID);
				}
				stopSelf();
			}

		};

		// downloadMsg must be set before showNotification, which puts it into the progress text.
		downloadMsg = getString(R.string.update_progressbar_text);
		client.get(UpdateService.this, url, filer);
		showNotification(this);
	}

	private void showNotification(Context context) {

		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		if (notification == null) {
			notification = new Notification();
		}
		mRemote = new RemoteViews(context.getPackageName(),
				R.layout.layout_update_progressbar);
		mRemote.setTextViewText(R.id.update_text, downloadMsg);
		// Indeterminate progress: the max of 100 and the value of 50 are ignored while the last
		// argument is true.
		mRemote.setProgressBar(R.id.update_progress, 100, 50, true);

		notification.contentView = mRemote;
		notification.flags = 402653200;
		notification.contentIntent = contentIntent;
		notification.icon = R.drawable.ic_launcher;
		mNotificationManager.notify(NOTIFICATIONID, notification);
	}

	public interface OnProgressListener {

		public void onProgress(int progress);
	}

}
