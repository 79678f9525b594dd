/*
 * Exposes an update entry point, annotated for worker threads, that takes a list of string-keyed
 * maps and may throw AbtException.
 */
package app.abt;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.renvozo.remote.abt.AbtException;

import java.util.List;
import java.util.Map;

public final class AbtUpdater {

  public AbtUpdater(Context context, String appId) {
  }

  @WorkerThread
  public void update(List<Map<String, String>> bpList) throws AbtException {

  }
}
