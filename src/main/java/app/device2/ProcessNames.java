package app.device2;

import android.os.StrictMode;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * @hide Internal class, don't use directly.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ProcessNames {

  public static int processId;
  public static String processName;

  /**
   * Returns the name of the current process.
   */
  @Nullable
  public static String getProcessName() {
    if (ProcessNames.processName == null) {
      // A pid of 0 marks "not read yet", because real process ids are positive.
      if (processId == 0) {
        processId = android.os.Process.myPid();
      }
      ProcessNames.processName = readProcessName(processId);
    }
    return ProcessNames.processName;
  }

  /**
   * Reads the name of the process with the given id from /proc/{pid}/cmdline.
   */
  @Nullable
  public static String readProcessName(int processId) {
    // Non-positive ids have no /proc entry.
    if (processId <= 0) {
      return null;
    }

    String val = null;
    BufferedReader reader = null;
    try {
      reader = openReader("/proc/" + processId + "/cmdline");
      String line = reader.readLine();
      // cmdline pads with NUL chars. trim strips them from the ends because it removes every char
      // up to the space char.
      val = line.trim();
    } catch (IOException e) {
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e1) {
        }
      }
    }
    return val;
  }

  public static BufferedReader openReader(String file) throws IOException {
    // Ignore StrictMode violation as we're reading from /proc.
    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
    try {
      return new BufferedReader(new FileReader(file));
    } finally {
      StrictMode.setThreadPolicy(policy);
    }
  }
}
