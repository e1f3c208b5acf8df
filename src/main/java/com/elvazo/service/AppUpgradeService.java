/*
 * Downloads the APK named by the "downloadUrl" extra into Setting.DIR_DOWNLOAD, reports progress
 * in one notification and starts the package installer when the file arrives. onStartCommand
 * resets state, posts the initial notification and begins a download only when no static handler
 * is active. downloadListener updates the notification, installs on success and clears the handler
 * on success or failure so a later start can download again. Tapping the progress notification
 * sends a broadcast to NotificationBroadcastReceiver, which sets stop and halts the handler; stop
 * then only chooses which toast onFailure shows.
 */
package com.elvazo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

import cn.com.dordaren.base.util.LogUtil;
import cn.com.dordaren.base.util.Utils;

import com.elvazo.app.R;
import com.elvazo.base.Setting;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class AppUpgradeService extends Service {

	// 不是最后一个版本
	public static final int APP_VERSION_OLDER = 1;
	// 是最后一个版本
	public static final int APP_VERSION_LATEST = 0;

	/**
	 * One fixed id, so each notify replaces the same notification and cancel removes it.
	 */
	public static final int mNotificationId = 100;
	private static NotificationManager mNotificationManager = null;
	/**
	 * Shared across starts and with the receiver; non-null means a download is running, so a
	 * repeated start does not begin a second one.
	 */
	private static HttpHandler<File> handler;
	/**
	 * Static so the receiver, which has no reference to the service instance, can set it.
	 */
	private static boolean stop = false;
	private String mDownloadUrl = "";
	private Notification mNotification = null;
	private String appName;
	/**
	 * Progress in percent, raised in steps of 5 while loading and set to 100 after success.
	 */
	private int downloadCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 停止更新标示
		stop = false;
		appName = getApplication().getResources().getText(R.string.app_name)
				.toString();
		// A null intent keeps the previous URL. The file name is the text after the last "/":
		// ".../files/app.apk" gives "app.apk", and a URL with no slash is used whole, since
		// lastIndexOf returns -1 and the substring starts at 0.
		if (intent != null) {
			// 获得更新服务传进来的更新地址
			mDownloadUrl = intent.getStringExtra("downloadUrl");
		}
		// 获取文件名
		targetFileName = mDownloadUrl
				.substring(mDownloadUrl.lastIndexOf("/") + 1);
		LogUtil.d("mDownloadUrl", mDownloadUrl);
		downloadCount = 0;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		Intent completingIntent = new Intent();
		completingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		completingIntent.setClass(getApplication().getApplicationContext(),
				AppUpgradeService.class);
		mNotification.icon = R.mipmap.ic_launcher;
		mNotification.tickerText = "正在下载更新";
		setLatestEventInfo("正在下载更新",
				appName + "正在下载" + downloadCount + "%", null);
		// Cancelling first clears any notification left by an earlier run before the fresh one is
		// posted.
		mNotificationManager.cancel(mNotificationId);
		mNotificationManager.notify(mNotificationId, mNotification);

		if (downloadCount == 100) {
			descFile = new File(Setting.DIR_DOWNLOAD + targetFileName);
			mNotification.defaults = Notification.DEFAULT_SOUND;
			Uri uri = Uri.fromFile(descFile);
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			PendingIntent updatePendingIntent = PendingIntent.getActivity(this,
					0, installIntent, 0);
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			setLatestEventInfo(appName,
					"下载完成，点击安装", updatePendingIntent);
			mNotificationManager.notify(mNotificationId, mNotification);
			install(descFile);
		}

		// Requires a non-empty URL and no running handler; the returned handler is what the
		// receiver and listener stop.
		if (Utils.isNotNull(mDownloadUrl) && handler == null) {
			FinalHttp fh = new FinalHttp();
			handler = fh.download(mDownloadUrl, Setting.DIR_DOWNLOAD
					+ targetFileName, true, downloadListener);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private String targetFileName;

	private File descFile;

	private final AjaxCallBack<File> downloadListener = new AjaxCallBack<File>() {

		@Override
		public void onLoading(long count, long current, Object... objects) {
			// Updates fire on the first callback, then only when the real percent exceeds the
			// counter by more than 5; with count 1000 and current 300 the percent is 30, so a
			// counter of 5 passes (25 > 5) and becomes 10, while the text shows the real 30%.
			if (downloadCount == 0
					|| (int) (current * 100 / count) - 5 > downloadCount) {
				downloadCount += 5;
				Intent clickIntent = new Intent(getApplicationContext(),
						NotificationBroadcastReceiver.class);
				// Tapping this notification broadcasts to NotificationBroadcastReceiver, which
				// stops the download.
				PendingIntent updatePendingIntent = PendingIntent
						.getBroadcast(AppUpgradeService.this, 0, clickIntent, 0);
				setLatestEventInfo(
						"点击停止更新",
						appName + "正在下载" + (int) (current * 100 / count) + "%",
						updatePendingIntent);
				LogUtil.d("正在下载更新", appName + "正在下载" + (int) (current * 100 / count)
						+ "%");
				mNotificationManager.notify(mNotificationId, mNotification);
			}
		}

		@Override
		public void onSuccess(Object o, Object... objects) {
			// The downloaded file is both installed right away and attached to the notification,
			// so a tap can start the install again.
			descFile = (File) o;
			mNotification.defaults = Notification.DEFAULT_SOUND;
			Uri uri = Uri.fromFile(descFile);
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			PendingIntent updatePendingIntent = PendingIntent.getActivity(
					AppUpgradeService.this, 0, installIntent, 0);
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
			setLatestEventInfo(appName,
					"下载完成，点击安装", updatePendingIntent);
			mNotificationManager.notify(mNotificationId, mNotification);
			downloadCount = 100;
			install(descFile);
			// Clearing the handler lets the next onStartCommand start a new download.
			handler.stop();
			handler = null;
		}

		@Override
		public void onFailure(Exception e, Object... objects) {
			// Both branches cancel the notification and clear the handler; only the toast differs.
			if (stop) {
				Utils.showToast("停止更新");
				mNotificationManager.cancel(mNotificationId);
				handler.stop();
				handler = null;
			} else {
				Utils.showToast("下载失败!");
				mNotificationManager.cancel(mNotificationId);
				handler.stop();
				handler = null;
			}

		}
	};

	/**
	 * Works only through static fields, since a broadcast receiver gets no reference to the
	 * running service.
	 */
	public static class NotificationBroadcastReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			stop = true;
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(mNotificationId);
			if (handler != null) {
				handler.stop();
			}
		}

	}

	/**
	 * 检查APK文件是否完整
	 * 
	 * @param apkFilePath
	 *            文件路劲
	 * @return
	 */
	public boolean checkApkFile(String apkFilePath) {
		// Returns true when PackageManager can read package info from the archive at the path; a
		// null result or any exception gives false.
		boolean result = false;
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pInfo = pm.getPackageArchiveInfo(apkFilePath,
					PackageManager.GET_ACTIVITIES);
			if (null == pInfo) {
				result = false;
			} else {
				result = true;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置通知的标题、内容和点击意图，保留图标、提示文字、默认设置和标志
	 */
	private void setLatestEventInfo(String title, String text, PendingIntent intent) {
		// recoverBuilder rebuilds a Builder from the current notification, so icon, ticker text,
		// defaults and flags survive; it replaces mNotification, so callers must notify afterwards
		// for the change to show. This API needs Android 7.0 or later.
		mNotification = Notification.Builder.recoverBuilder(getApplicationContext(), mNotification)
				.setContentTitle(title).setContentText(text).setContentIntent(intent).build();
	}

	/**
	 * 安装
	 * 
	 * @param apkFile
	 */
	public void install(File apkFile) {
		LogUtil.d("安装文件", apkFile.getPath());
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A Service context has no task of its own, so starting an activity from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
