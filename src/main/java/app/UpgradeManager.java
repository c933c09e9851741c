/*
 * Checks a remote JSON version record and downloads an installer file, reporting results through
 * two listener fields that callers set beforehand. checkVersion makes up to three connection
 * attempts, compares the record's VERSION using compareVersions, and passes either the new-version
 * data or null to checkListener. downloadApk streams the file into the cache directory, sends
 * percentages to progressListener and posts failure notices to the UI thread. Both callback
 * interfaces are empty, so the listeners are cast to BaseActivity callback types at use. The
 * static run methods only forward to the instance methods.
 */
package app;

import android.app.Activity;

import com.garvirex.epgamer.TheApp;
import com.garvirex.epgamer.appui.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import app.message.DismissTask;
import app.util.NetUtils;

import org.json.JSONObject;

public class UpgradeManager {
	
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	public static UpgradeManager instance = null;
	public static Object LOCK = new Object();
	public static UpgradeManager getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				instance = new UpgradeManager();
			}
		}
		return instance;
	}
	
	
	/**
	 * Left null, downloadApk reports nothing; otherwise it must be a
	 * BaseActivity.DownloadClickListener.DownloadProgressCallback, the type it is cast to.
	 */
	public ProgressCallback progressListener = null;
	/**
	 * Must be a BaseActivity.VersionCheckCallback when set; it receives a JSON object for a newer
	 * version and null in every other case.
	 */
	public CheckCallback checkListener = null;

	/** 请求版本信息，有新版本时返回下载地址，否则返回 null **/
	public final String checkVersion(String url) {
		// Stays null unless one of the three attempts opens a stream, which is how total failure
		// is detected after the loop.
		InputStream inputStream = null;
		// 最多尝试连接 3 次
		for (int retry = 0; retry < 3; retry++) {
			try {
				URLConnection connection = new URL(url).openConnection();
				connection.setConnectTimeout(6000);
				connection.setReadTimeout(10000);
				inputStream = connection.getInputStream();
				// The first stream obtained ends the loop; a failed attempt retries at once with
				// no delay.
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (inputStream == null) {
			if (checkListener != null) {
				((BaseActivity.VersionCheckCallback) checkListener).onCheckResult(null);
			}
			return null;
		}
		InputStreamReader reader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuilder builder = new StringBuilder();
		try {
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line);
			}
			// Lines are joined without separators and parsed as one object; a missing APP,
			// VERSION, LOCATION or DESCRIBE key throws and ends in the catch, which reports null.
			JSONObject json = new JSONObject(builder.toString());
			String app = json.getString("APP");
			String version = json.getString("VERSION");
			String location = json.getString("LOCATION");
			String describe = json.getString("DESCRIBE");
			// FORCED_VERSION is optional and is passed on as an empty string when absent.
			String forcedVersion = "";
			if (json.has("FORCED_VERSION")) {
				forcedVersion = json.getString("FORCED_VERSION");
			}
			if (app.equals(TheApp.appContext.getPackageName())) {
				// Compares against the fixed version 2.1.1: for VERSION "2.2.0" compareVersions
				// returns -1, so the record counts as newer. An equal or older version, or a
				// record for another package, falls through to the null result.
				if (compareVersions("2.1.1", version) < 0) {
					if (checkListener != null) {
						// The callback gets the fields copied into a fresh object, with LOCATION
						// stored under PATH.
						JSONObject newVersion = new JSONObject();
						newVersion.put("VERSION", version);
						newVersion.put("DESCRIBE", describe);
						newVersion.put("PATH", location);
						newVersion.put("FORCED_VERSION", forcedVersion);
						((BaseActivity.VersionCheckCallback) checkListener).onCheckResult(newVersion);
					}
					return location;
				}
			}
			if (checkListener != null) {
				((BaseActivity.VersionCheckCallback) checkListener).onCheckResult(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (checkListener != null) {
				((BaseActivity.VersionCheckCallback) checkListener).onCheckResult(null);
			}
		} finally {
			// Each close has its own try so one failure does not skip the rest; inputStream is
			// non-null here because the null case returned earlier.
			try {
				bufferedReader.close();
			} catch (Exception e) {}
			try {
				reader.close();
			} catch (Exception e) {}
			try {
				inputStream.close();
			} catch (Exception e) {}
		}
		return null;
	}

	/** 下载安装包到缓存目录，失败时返回 null **/
	public final File downloadApk(String url) {
		OutputStream outputStream = null;
		// The open stream and its declared length travel from the retry loop to the copy loop
		// inside this object, under the keys ios and fileLength.
		JSONObject connectionInfo = null;
		// 最多尝试连接 3 次
		for (int retry = 0; retry < 3; retry++) {
			try {
				URLConnection connection = new URL(url).openConnection();
				connection.setConnectTimeout(6000);
				connection.setReadTimeout(10000);
				int contentLength = connection.getContentLength();
				InputStream connectionStream = connection.getInputStream();
				connectionInfo = new JSONObject();
				connectionInfo.put("ios", connectionStream);
				connectionInfo.put("fileLength", contentLength);
				break;
			} catch (Exception e) {
				e.printStackTrace();
				connectionInfo = null;
			}
		}
		if (connectionInfo == null) {
			if (progressListener != null) {
				BaseActivity.DownloadClickListener.DownloadProgressCallback callback =
						(BaseActivity.DownloadClickListener.DownloadProgressCallback) progressListener;
				// With no connection at all, the listener's dialog is dismissed on the UI thread
				// with an empty message.
				callback.getActivity().runOnUiThread(new DismissTask(callback, ""));
			}
			return null;
		}
		File file;
		try {
			// A fixed name in the cache directory, so each download replaces the previous one; an
			// old copy is deleted before writing.
			file = new File(TheApp.appContext.getCacheDir(), "HiPlay.apk");
			if (file.exists()) {
				file.delete();
				Thread.sleep(500L);
			}
			InputStream inputStream = (InputStream) connectionInfo.get("ios");
			int fileLength = connectionInfo.getInt("fileLength");
			outputStream = new FileOutputStream(file);
			long total = 0L;
			byte[] buffer = new byte[4096];
			while (true) {
				int read = inputStream.read(buffer);
				if (read == -1) {
					break;
				}
				total += read;
				// getContentLength gives -1 when no length is sent, which skips progress. The
				// product is computed as a long: total 2048 and fileLength 8192 give 204800 / 8192
				// = 25 percent.
				if (fileLength > 0 && progressListener != null) {
					int progress = (int) (100L * total / fileLength);
					((BaseActivity.DownloadClickListener.DownloadProgressCallback) progressListener).onProgress(progress);
				}
				outputStream.write(buffer, 0, read);
			}
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			Activity activity;
			// A failure while writing picks its notice by network state, "network connection
			// failed" when NetUtils reports no network and "download failed" otherwise, and the
			// method then returns null.
			if (!NetUtils.isNetworkAvailable()) {
				if (progressListener != null) {
					BaseActivity.DownloadClickListener.DownloadProgressCallback callback =
							(BaseActivity.DownloadClickListener.DownloadProgressCallback) progressListener;
					activity = callback.getActivity();
					activity.runOnUiThread(new DismissTask(callback, "网络连接失败！"));
				}
			} else if (progressListener != null) {
				BaseActivity.DownloadClickListener.DownloadProgressCallback callback =
						(BaseActivity.DownloadClickListener.DownloadProgressCallback) progressListener;
				activity = callback.getActivity();
				activity.runOnUiThread(new DismissTask(callback, "下载失败！"));
			}
			file = null;
		} finally {
			// connectionInfo is non-null here, since the no-connection case returned before this
			// try.
			try {
				((InputStream) connectionInfo.get("ios")).close();
			} catch (Exception e) {}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	/** 按数字逐段比较版本号（"10.0" 晚于 "2.1.1"），缺少或为空的段记为 0，非数字的段按字符串比较 **/
	public static int compareVersions(String a, String b) {
		// The first differing segment decides. For example, "2.1" against "2.1.0" pads the missing
		// third segment to "0", every segment matches, and the result is 0.
		String[] as = a.split("\\."), bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			String x = i < as.length && !as[i].isEmpty() ? as[i] : "0";
			String y = i < bs.length && !bs[i].isEmpty() ? bs[i] : "0";
			int c;
			try {
				c = Integer.compare(Integer.parseInt(x), Integer.parseInt(y));
			} catch (NumberFormatException e) {
				// If either segment is not numeric, both are compared as strings, so "1.b" sorts
				// after "1.a".
				c = x.compareTo(y);
			}
			if (c != 0) {
				// compareTo may return any positive or negative int; this reduces it to -1 or 1.
				return c < 0 ? -1 : 1;
			}
		}
		return 0;
	}

	/** 供外部调用的版本检查入口 **/
	public static String runVersionCheck(UpgradeManager manager, String url) {
		return manager.checkVersion(url);
	}

	/** 供外部调用的安装包下载入口 **/
	public static File runApkDownload(UpgradeManager manager, String url) {
		// Blocks until the download ends; null means failure, and the listener has already been
		// notified.
		return manager.downloadApk(url);
	}

	/** 版本检查结果回调 **/
	public interface CheckCallback {
	}
	
	/** 下载进度回调 **/
	public interface ProgressCallback {
	}
}
