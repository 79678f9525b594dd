/*
 * Reduces a stream of capture results to a single autofocus outcome. onResult passes each result
 * to a TriggerStateFilter set up for the AF START trigger and the states in afStates. The first
 * frame the filter accepts completes afResult with whether focus was reached. awaitFocusLocked
 * lets another thread wait for that outcome with a timeout, and cancel cancels the future.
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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public final class AfResultListener implements CaptureResultListener<CaptureResult> {
    /**
     * AF states given to every filter this class creates; filled once when the class loads.
     */
    public static final Set<Integer> afStates = new HashSet<>();

    static {
        afStates.add(CaptureRequest.CONTROL_AF_STATE_INACTIVE);
        afStates.add(CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED);
        afStates.add(CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED);
    }

    public final ResultFuture<Boolean> afResult;
    public final TriggerStateFilter afFilter;

    public AfResultListener() {
        afResult = new ResultFuture<>();
        afFilter = new TriggerStateFilter(CaptureRequest.CONTROL_AF_TRIGGER_START, afStates);
    }

    public void cancel() {
        afResult.cancel(true);
    }

    @Override
    public void onResult(CaptureResult result) {
        // Null when the result carries no AF state; the Objects.equals checks below accept a null.
        Integer state = result.get(CaptureResult.CONTROL_AF_STATE);

        if (afFilter.accept(result.getFrameNumber(), result.getRequest().get(CaptureRequest.CONTROL_AF_TRIGGER), state)) {
            // True for FOCUSED_LOCKED or PASSIVE_FOCUSED; NOT_FOCUSED_LOCKED, INACTIVE and null
            // all give false.
            boolean focusLocked = Objects.equals(state, CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) ||
                    Objects.equals(state, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
            afResult.setResult(focusLocked);
        }
    }

    /**
     * 等待AF到达完成状态
     */
    public boolean awaitFocusLocked(long timeout, TimeUnit unit)
            throws InterruptedException, TimeoutException {
        boolean focusLocked;
        try {
            // A TimeoutException goes up to the caller unchanged, while an ExecutionException is
            // wrapped unchecked.
            focusLocked = afResult.get(timeout, unit);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
        return focusLocked;
    }

}
