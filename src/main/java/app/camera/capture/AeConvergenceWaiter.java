/*
 * Waits for the outcome of an auto-exposure precapture sequence. onResult passes each capture
 * result to a TriggerStateFilter, which is set up with the precapture START trigger and the states
 * in aeStates. The first frame the filter accepts completes aeResult. isAeConverged blocks the
 * calling thread until that happens and returns true only when the accepted AE state is
 * FLASH_REQUIRED.
 */
package app.camera.capture;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.renvozo.library.media.ResultFuture;
import com.renvozo.library.media.TriggerStateFilter;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public final class AeConvergenceWaiter implements CaptureResultListener<CaptureResult> {
    /**
     * AE states given to every filter this class creates; shared by all instances and filled once
     * when the class loads.
     */
    public static final Set<Integer> aeStates = new HashSet<>();

    static {
        aeStates.add(CaptureRequest.CONTROL_AE_STATE_INACTIVE);
        aeStates.add(CaptureRequest.CONTROL_AE_STATE_CONVERGED);
        aeStates.add(CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED);
        aeStates.add(CaptureRequest.CONTROL_AE_STATE_LOCKED);
    }

    public final TriggerStateFilter aeFilter;
    public final ResultFuture<Boolean> aeResult;

    public AeConvergenceWaiter() {
        aeFilter = new TriggerStateFilter(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START, aeStates);
        aeResult = new ResultFuture<>();
    }


    @Override
    public void onResult(CaptureResult result) {
        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
        // The filter gets the frame number, the precapture trigger value from the request behind
        // this result, and the reported AE state, which is null when the result has no such key.
        if (aeFilter.accept(result.getFrameNumber(), result.getRequest().get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER), aeState)) {
            // Objects.equals lets a null state through without throwing; null or any state other
            // than FLASH_REQUIRED gives false.
            boolean converge = Objects.equals(aeState, CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED);
            aeResult.setResult(converge);
        }
    }

    public boolean isAeConverged() throws InterruptedException {
        boolean converge;
        try {
            // There is no timeout, so this blocks until onResult sets the value; an
            // ExecutionException is rethrown unchecked.
            converge = aeResult.get();
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        return converge;
    }
}
