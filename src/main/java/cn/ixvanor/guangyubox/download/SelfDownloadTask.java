/*
 * Downloads one file from a URL into a directory on an AsyncTask worker thread and reports to a
 * SelfDownloadTaskListener on the UI thread. The listener gets preDownload before the transfer and
 * updateProcess each time the whole-number percent changes. At the end it gets finishDownload, or
 * errorDownload with the exception. doInBackground writes the byte counters, and the listener
 * reads them back through getDownloadPercent during its callbacks.
 */
package cn.ixvanor.guangyubox.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 盒子自身的更新包下载，回调在界面线程
 */
public class SelfDownloadTask extends AsyncTask<Void, Void, Throwable> {
	private String url;
	private URL mUrl;
	private File file;
	private SelfDownloadTaskListener listener;
	private long totalSize, downloadSize;

	public SelfDownloadTask(Context context, String url, String dir, SelfDownloadTaskListener listener)
			throws MalformedURLException {
		this.url = url;
		mUrl = new URL(url);
		// The local name is the text after the last "/" of the URL, e.g. "a/b/game.apk" gives
		// "game.apk"; StorageUtils.getApkPath uses the same rule.
		file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public long getDownloadPercent() {
		// getContentLength returns -1 when the server sends no length, so the guard yields 0 then;
		// with a length, 5,000,000 of 20,000,000 bytes gives 25.
		return totalSize > 0 ? downloadSize * 100 / totalSize : 0;
	}

	@Override
	protected void onPreExecute() {
		listener.preDownload(this);
	}

	@Override
	protected Throwable doInBackground(Void... params) {
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			InputStream in = conn.getInputStream();
			totalSize = conn.getContentLength();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long percent = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downloadSize += n;
				// Progress is published only when the integer percent moves, so with a known
				// length the UI gets at most 100 updates instead of one per 8 KB read.
				if (getDownloadPercent() != percent) {
					percent = getDownloadPercent();
					publishProgress();
				}
			}
			out.close();
			in.close();
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		listener.updateProcess(this);
	}

	@Override
	protected void onPostExecute(Throwable error) {
		// A null result means the copy loop reached end of stream.
		if (error == null) {
			listener.finishDownload(this);
		} else {
			listener.errorDownload(this, error);
		}
	}
}
