/*
 * Base type for uploaders: create returns a RoutingUploader, shouldRetry decides whether a failed
 * response should move on to a backup server URL, and RetryWait is the default wait used while
 * CancelState reports unavailable.
 */
package upload.form;

import androidx.annotation.Nullable;

import app.puff.upload.log.Logger2;
import app.net.quic.CronetHolder;
import app.upload.sdk.result.CanceledResult;
import app.upload.service.UploadStatistics;
import app.upload.sdk.uploader.form.client.FormClient;
import puff.upload.core.engine.form.permission.CancelState;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffBean;
import com.renvozo.puff.PuffConfig;
import com.renvozo.puff.PuffOption;
import com.renvozo.puff.PuffUrlDeque;

public abstract class Uploader {
  public static Uploader create(Puff.PuffServer puffClient, PuffConfig puffConfig) {
    return new RoutingUploader(puffClient, puffConfig);
  }

  /**
   * @param puffResponse     {@link Puff.PuffResponse}
   * @param cancelSignal     {@link FormClient.CancelSignal}
   * @param uploadServerHost upload server host
   * @return return true if need retry
   */
  public boolean shouldRetry(Puff.PuffResponse puffResponse,
                      FormClient.CancelSignal cancelSignal,
                      String uploadServerHost, PuffUrlDeque<String> serverUrlQueue) {

    // A missing or cancelled signal always stops retries.
    if (cancelSignal == null || cancelSignal.isCancelled()) {
      return false;
    }

    boolean needsRetry = false;

    if (puffResponse != null) {
      int statusCode = puffResponse.statusCode;
      // For these status codes, 200 included, a retry happens only when the queue has a backup
      // URL; other codes leave needsRetry false.
      if (CanceledResult.isNetworkError(statusCode)
              || CanceledResult.isRetryableError(statusCode)
              || statusCode == 200
              || statusCode == 403
              || statusCode == 404
              || statusCode == 406) {
        needsRetry = serverUrlQueue.hasAvailableBackupUrl();
      }

      try {
        // Class.forName throws when Cronet is not on the classpath, so the QUIC check is skipped
        // and the status-code result stands.
        Class.forName("org.chromium.net.CronetEngine");
        if (CronetHolder.isQuicErrorCode(puffResponse)) {
          needsRetry = serverUrlQueue.hasAvailableBackupUrl();
        }
      } catch (Exception e) {
        Logger2.debug("isShouldUploadRetry() find cronet class fail.");
      }
    } else {
      // A null response is retried even without a backup URL.
      needsRetry = true;
    }
    return needsRetry;
  }


  /**
   * @return {@link Puff.PuffResponse}
   */
  public abstract Puff.PuffResponse upload(Puff.PuffServer puffClient,
                                    @Nullable PuffConfig puffConfig,
                                    PuffBean bean, UploadStatistics task,
                                    Puff.PuffToken token, FormClient.CancelSignal cancelSignal,
                                    FormClient.ProgressListener progressListener,
                                    Puff.PuffListener puffServer) throws Exception;

  /**
   * @return {@link FormClient}
   */
  public abstract FormClient getClient();


  public static class RetryWait implements PuffOption.Callback {
    @Override
    public void onFinish() {
      // Returns at once if CancelState is already available; otherwise it checks again after each
      // 500 ms sleep and stops early, waiting about 3 seconds at most.
      if (CancelState.isAvailable()) {
        return;
      }

      // wait up to six times half a second
      for (int i = 0; i < 6; i++) {
        try {
          Thread.sleep(500);
        } catch (Throwable throwable) {
          // An interrupted sleep is logged and polling continues.
          Logger2.error(throwable);
        }
        if (CancelState.isAvailable()) {
          break;
        }
      }
    }
  }

}
