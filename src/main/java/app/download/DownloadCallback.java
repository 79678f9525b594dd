/*
 * One-method callback that receives a download URL and a local file path.
 */
package app.download;

public interface DownloadCallback {
	void onDownloadFinished(String downloadUrl, String localPath);
}
