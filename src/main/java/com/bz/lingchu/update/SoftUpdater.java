/*
 * Checks a server for a newer app build and, with the user's consent, downloads and installs it.
 * checkUpdate requests version info, and versionCallback compares the server version with the
 * installed versionCode. When the server version is newer, it stores the APK name and URL in
 * updateInfo and asks the user. Once write permission is available, acceptance opens a progress
 * dialog and starts DownloadThread, which streams the file and posts progress and completion to
 * handler. installApk hands the file to the installer only if its package name and signatures
 * match the running app.
 */
package com.bz.lingchu.update;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.bz.lingchu.R;
import com.bz.lingchu.api.CookbookApi;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdater {

	private Context context;

	/**
	 * Set by the cancel button and checked by the download thread after each 1024-byte chunk is
	 * written.
	 */
	private boolean cancelled = false;

	/**
	 * Whole percent written, computed on the download thread and read by handler when it refreshes
	 * the bar.
	 */
	private int progress;

	// progress bar
	private ProgressBar progressBar;

	private String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	// store the update info
	HashMap<String, String> updateInfo;
	// dialog
	private Dialog progressDialog;

	private String savePath;
	/**
	 * The no-argument Handler binds to the thread that creates this object, normally the main
	 * thread; message 1 refreshes the bar and message 2 installs the downloaded file.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setProgress(progress);
				break;
			case 2:
				installApk();
			default:
				break;
			}
		}
	};

	public SoftUpdater(Context context) {
		this.context = context;
	}

	private final AsyncHttpResponseHandler versionCallback = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String res = new String(responseBody);
			try {
				JSONObject jsonObject = new JSONObject(res);
				// Only a status of success is acted on; a missing key or malformed body throws
				// JSONException, which is ignored, so no dialog appears.
				if (jsonObject.getString("status").equals("success")) {
					String version = jsonObject.getString("version");
					Log.i("服务器版本号", version);
					int curVersion = getVersionCode(context);
					Log.i("当前版本号", curVersion + "");
					// Example: server version 12 against installed versionCode 11 shows the
					// dialog, while 11 or lower does nothing.
					if (Integer.parseInt(version) > curVersion) {
						updateInfo = new HashMap<String, String>();
						updateInfo.put("version", version);
						updateInfo.put("name", jsonObject.getString("apkName"));
						// The URL is the addr value with apkName appended directly, so addr has to
						// end with a slash.
						updateInfo.put("url", jsonObject.getString("addr") + jsonObject.getString("apkName"));
						showUpdateDialog();
					}
				}
			} catch (JSONException e) {
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

		}
	};

	/**
	 * get version code
	 * 
	 * @return the version code, or 0 if it cannot be read
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// On Android 6.0 and later the write permission is requested at run time; request
				// code 15 identifies this request in the Activity's permission result callback.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int permissionResult = ContextCompat.checkSelfPermission(context, permissions[0]);
					if (PackageManager.PERMISSION_GRANTED != permissionResult) {
						ActivityCompat.requestPermissions((Activity) context, permissions, 15);
					} else {
						showProgressDialog();
					}
				} else {
					showProgressDialog();
				}
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void showProgressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.soft_updating);
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		// progressBar is assigned here, before the download thread starts posting progress
		// messages.
		progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelled = true;
			}
		});
		progressDialog = builder.create();
		progressDialog.show();
		// start the download
		startDownload();
	}

	/**
	 * start download new version
	 */
	private void startDownload() {
		new DownloadThread().start();
	}

	private class DownloadThread extends Thread {
		@Override
		public void run() {
			try {
				// save file path
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdpath = Environment.getExternalStorageDirectory() + "/";
					// Downloads go into a download folder at the root of external storage, which
					// is created if absent.
					savePath = sdpath + "download";
					URL url = new URL(updateInfo.get("url"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(savePath, updateInfo.get("name"));
					// Rejects an apkName whose canonical path leaves the download folder, such as
					// one containing ../, before any file is written.
					if (!isInsideFolder(file, apkFile)) {
						is.close();
						throw new IOException("invalid apk name");
					}
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					// Reads until read returns -1 at end of stream, posting progress after every
					// chunk and the install message once the end is reached; a cancel leaves the
					// loop without posting install.
					while (true) {
						int len = is.read(buf);
						count += len;
						// Example: 51200 bytes read of 102400 gives 50, and truncation makes 1023
						// of 102400 give 0.
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						handler.sendEmptyMessage(1);
						// 下载完成
						if (len <= 0) {
							// 安装APK
							handler.sendEmptyMessage(2);
							break;
						}
						fos.write(buf, 0, len);
						if (cancelled) {
							break;
						}
					}
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after success, cancellation or a caught exception alike.
			progressDialog.dismiss();
		}
	}

	/**
	 * install apk
	 */
	private void installApk() {
		// Rebuilt from savePath and the stored name, so it points at the file DownloadThread
		// wrote.
		File apkFile = new File(savePath, updateInfo.get("name"));
		if (!apkFile.exists() || !hasSameSignature(apkFile)) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
	}

	private boolean isInsideFolder(File folder, File child) throws IOException {
		// The trailing separator keeps a sibling such as /sdcard/download2/x from matching
		// /sdcard/download.
		String base = folder.getCanonicalPath() + File.separator;
		return child.getCanonicalPath().startsWith(base);
	}

	/**
	 * Requires the archive's package name to equal the running app's and its signature set to
	 * equal the installed one, ignoring order; any missing package or signature information counts
	 * as a mismatch.
	 */
	private boolean hasSameSignature(File apkFile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Everything else follows asynchronously from the response; an exception while issuing the
	 * request is only logged.
	 */
	public void checkUpdate() {
		try {
			CookbookApi.getVersionInfo(versionCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
