/*
 * Checked exception carrying a message, thrown inside a download so that it ends through
 * errorDownload.
 */
package cn.ixvanor.guangyubox.download;

/**
 * 下载异常
 */
public class DownloadException extends Exception {
	private static final long serialVersionUID = 1L;

	public DownloadException(String error) {
		super(error);
	}
}
