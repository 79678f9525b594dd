/*
 * Carries a volatile cancel flag, which upload tasks read between steps from other threads, and
 * the list of exceptions collected during the upload; getExceptions returns that same list, so
 * responses built from it share it.
 */
package apm.upload;

import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class UploadSession implements Cancelable {
    public volatile boolean canceled = false;
    public List<UploadException2> exceptions = new ArrayList<>();

    public void reset() {}
    public List<UploadException2> getExceptions() {return this.exceptions;}

    public void attachSource(Cancelable source) {

    }

    @Override
    public boolean isCanceled() {
        return this.canceled;
    }
}
