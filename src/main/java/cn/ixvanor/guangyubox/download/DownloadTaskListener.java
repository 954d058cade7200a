/*
 * Callbacks for a DownloadTask's lifecycle events: before starting, progress, pause, failure with
 * its cause, and completion.
 */
package cn.ixvanor.guangyubox.download;

/**
 * 下载任务状态监听器
 * 
 */
public interface DownloadTaskListener {
	public void preDownload(DownloadTask task);
	public void finishDownload(DownloadTask task);
	public void errorDownload(DownloadTask task, Throwable error);
    public void updateProcess(DownloadTask task);
	public void pauseDownload(DownloadTask task);
}
