/*
 * A DownloadException subtype that carries only a message string.
 */
package cn.ixvanor.guangyubox.download;

public class FileAlreadyExistException extends DownloadException {
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String error) {
		super(error);
	}
}
