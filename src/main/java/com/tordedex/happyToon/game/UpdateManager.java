/*
 * Asks the user whether to update, then downloads the package at apkUrl on a worker thread while a
 * progress dialog shows, and hands the finished file to the system installer. The worker only
 * writes progress and posts messages. mHandler, created on the constructing thread, moves the bar
 * and, when the download is over, dismisses the dialog and calls installApk. interceptFlag is how
 * the cancel button reaches the download loop. Only checkUpdateInfo starts the flow, because
 * showDownloadDialog sets mProgress, downloadDialog and apkFile, which the handler and the worker
 * read.
 */
package com.tordedex.happyToon.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：询问是否更新，带进度条下载apkUrl，下载完成后交给安装程序。
 * HappyToon和Tordedex的IAP插件共用；布局和进度条按名字查找，两个应用各自带 layout/progress。
 */
public class UpdateManager {

	/**
	 * The worker reads this when the download starts, so it must be set before the user presses
	 * the download button. If the value is empty or not a URL, the worker only prints the
	 * exception, so DOWN_OVER is never sent.
	 */
	public static String apkUrl = "";

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	private Context mContext;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * A percentage from 0 to 100 that the worker writes and the handler reads; for example, 51200
	 * of 204800 bytes gives 0.25 * 100 = 25.
	 */
	private int progress;
	private File apkFile;
	/**
	 * The cancel button sets this on the UI thread, and the worker checks it before each read, so
	 * the download stops within one 1 KB block.
	 */
	private boolean interceptFlag = false;

	//在创建它的线程上更新进度条
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	//检查更新：询问是否下载
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有最新的软件包，请下载更新");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		Resources res = mContext.getResources();
		String pkg = mContext.getPackageName();
		// Both the layout and the bar are looked up by name at run time, so the running app must
		// carry a layout named progress that holds a ProgressBar with id progress.
		View v = LayoutInflater.from(mContext).inflate(res.getIdentifier("progress", "layout", pkg), null);
		mProgress = (ProgressBar) v.findViewById(res.getIdentifier("progress", "id", pkg));

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();

		// The worker starts only after the dialog is shown, so downloadDialog exists when
		// DOWN_OVER arrives; any earlier update.apk is overwritten.
		apkFile = new File(mContext.getExternalFilesDir(null), "update.apk");
		new Thread(mdownApkRunnable).start();
	}

	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					count += numread;
					fos.write(buf, 0, numread);
					// getContentLength gives -1 when the server sends no length, and then the bar
					// stays at 0.
					progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
					mHandler.sendEmptyMessage(DOWN_UPDATE);
				}
				// The streams are closed even after a cancel, but the partial file is not
				// installed, because DOWN_OVER is sent only when the loop ended without a cancel.
				fos.close();
				is.close();
				//点击取消就停止下载
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	//安装apk
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive type, so the system installer handles the intent.
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
