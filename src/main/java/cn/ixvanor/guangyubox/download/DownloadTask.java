/*
 * Downloads one package file on its own thread, appending to any partial file already at
 * StorageUtils.getApkPath(url). It reports to its listener in order: preDownload once the response
 * is accepted, updateProcess about once a second, then finishDownload, pauseDownload or
 * errorDownload. The manager stops it by setting interrupt, which the read loop checks before
 * every read.
 */
package cn.ixvanor.guangyubox.download;

import android.content.Context;

import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.util.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个安装包的下载任务，从已下载的部分文件处用 Range 续传
 */
public class DownloadTask implements Runnable {
	private Context context;
	private String url, icon, packageName, appname;
	private DownloadTaskListener listener;
	private long totalSize;
	/**
	 * Bytes on disk so far; the manager reads it when it formats progress.
	 */
	long downloadSize;
	String speed = "0B/s";
	/**
	 * volatile, so a flag set on the manager's thread is seen by the read loop without locking.
	 */
	volatile boolean interrupt;

	public DownloadTask(Context context, String url, String icon, String packageName, String appname,
			DownloadTaskListener listener) {
		this.context = context;
		this.url = url;
		this.icon = icon;
		this.packageName = packageName;
		this.appname = appname;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			download();
		} catch (Exception e) {
			// Any failure, including the WiFi and free-space checks, ends here, so a failed run
			// still reports an outcome.
			listener.errorDownload(this, e);
		}
	}

	private void download() throws Exception {
		// With the WiFi-only preference on and no WiFi, the task fails instead of waiting, and
		// errorDownload drops it from the queue.
		if (PreferenceUtil.getWifidownload(context) && !AndroidUtils.isWifiConnected(context)) {
			throw new DownloadException("仅在WiFi下下载");
		}
		File file = new File(StorageUtils.getApkPath(url));
		file.getParentFile().mkdirs();
		// This is 0 when no partial file exists, so the Range header then asks for the whole file.
		downloadSize = file.length();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestProperty("Range", "bytes=" + downloadSize + "-");
		int code = conn.getResponseCode();
		// Example: a complete 5,000,000-byte file asks for bytes=5000000-. The server answers 416,
		// and the task finishes with totalSize 5,000,000 without reading anything.
		if (code == 416) { // 文件已下载完整
			totalSize = downloadSize;
			listener.finishDownload(this);
			return;
		}
		if (code != 206) { // 服务器不支持续传，从头下载
			// Any other reply is read from byte 0, so the count resets. The file is then opened
			// without append below, which overwrites the old part.
			downloadSize = 0;
		}
		InputStream in = conn.getInputStream();
		// On a 206, Content-Length counts only the remaining bytes, so the part on disk is added
		// back: 4,000,000 on disk plus 6,000,000 sent gives 10,000,000.
		totalSize = downloadSize + conn.getContentLength();
		// Only the bytes still to come must fit in free space.
		if (file.getParentFile().getUsableSpace() < totalSize - downloadSize) {
			throw new NoMemoryException("存储空间不足");
		}
		listener.preDownload(this);
		FileOutputStream out = new FileOutputStream(file, downloadSize > 0);
		try {
			byte[] buffer = new byte[8192];
			long time = System.currentTimeMillis(), size = downloadSize;
			int n;
			// The flag is checked before each read, so a pause takes effect once the current read
			// returns.
			while (!interrupt && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downloadSize += n;
				long now = System.currentTimeMillis();
				if (now - time >= 1000) {
					// Speed is the bytes since the last report scaled to one second: 3,000,000
					// bytes over 1,500 ms gives 2,000,000 bytes per second before formatting.
					speed = StorageUtils.size((downloadSize - size) * 1000 / (now - time)) + "/s";
					time = now;
					size = downloadSize;
					listener.updateProcess(this);
				}
			}
		} finally {
			// Streams and connection close both on normal exit and on an exception, before the
			// outcome is reported.
			out.close();
			in.close();
			conn.disconnect();
		}
		// A delete also sets interrupt, so it ends here too. pauseDownload then finds the task
		// gone from downList and does not re-queue it.
		if (interrupt) {
			listener.pauseDownload(this);
		} else {
			listener.finishDownload(this);
		}
	}

	int getPercent() {
		// Long arithmetic keeps downloadSize * 100 from overflowing, and 0 is returned until
		// totalSize is known. Example: 2,500,000 of 10,000,000 gives 25.
		return totalSize > 0 ? (int) (downloadSize * 100 / totalSize) : 0;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppname() {
		return appname;
	}

	public long getTotalSize() {
		return totalSize;
	}
}
