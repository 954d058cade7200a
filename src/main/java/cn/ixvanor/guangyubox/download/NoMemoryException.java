/*
 * Another DownloadException subtype; it holds just an error message.
 */
package cn.ixvanor.guangyubox.download;

public class NoMemoryException extends DownloadException {
	private static final long serialVersionUID = 1L;

	public NoMemoryException(String error) {
		super(error);
	}
}
