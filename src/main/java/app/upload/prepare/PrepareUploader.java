/*
 * Supplies one shared static upload callback that, once an Uploader has created its OkHttpClient,
 * passes the client to ClientSetup.configure with true.
 */
package app.upload.prepare;

import okhttp3.OkHttpClient;

import puff.upload.core.BaseUploader;
import puff.upload.core.engine.uploader.Uploader;

public class PrepareUploader extends BaseUploader {

  public static final Uploader.UploadCallback uploadCallback = new Uploader.UploadCallback() {
    @Override public void onInitialized(Uploader uploader, OkHttpClient okHttpClient) {
      ClientSetup.configure(okHttpClient, true);
    }
  };

  @Override public Uploader.UploadCallback getCallback() {
    return uploadCallback;
  }

  @Override public String getLogTag() {
    return "MTPrepareUploader";
  }
}
