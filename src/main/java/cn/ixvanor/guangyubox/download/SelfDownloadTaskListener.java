/*
 * The same five lifecycle callbacks as DownloadTaskListener, but typed for SelfDownloadTask.
 */
package cn.ixvanor.guangyubox.download;

public interface SelfDownloadTaskListener {
	public void preDownload(SelfDownloadTask task);
	public void finishDownload(SelfDownloadTask task);
	public void errorDownload(SelfDownloadTask task, Throwable error);
    public void updateProcess(SelfDownloadTask task);
	public void pauseDownload(SelfDownloadTask task);
}
