/*
 * Requests MSA device identifiers through MdidSdkHelper on a background thread and forwards them
 * when they change. start requires the C_MSA_IDS privacy control, Android Q or later, no existing
 * MdidInfo and a release build. It then creates MdidInfo and starts DeviceIdThread, which calls
 * InitSdk with this handler as listener; the SDK answers through OnSupport. Callbacks arriving on
 * the main thread are moved to AnalyticsExecutor. applyIdentifiers hands mdidInfo to the context's
 * Consumer only when updateIds reports a change.
 */
package g.p.g.c.mdid;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.renvozo.library.analytics.base.content.PrivacyControl;

import analytics.executor.AnalyticsExecutor;
import analytics.reporting.TeemoLogger;
import app.control.TeemoContext;
import app.device.info.ThreadUtils;
import storage.listener.Consumer;

public class MdidHandler implements IIdentifierListener {

    /**
     * Reassigned on every start call, even when start then returns early.
     */
    public TeemoContext coreManager;
    public DeviceIdThread deviceThread;
    /**
     * Created at most once per handler; once set, later start calls return early, even if the
     * thread failed to start.
     */
    public MdidInfo mdidInfo;

    public void start() {
        coreManager = TeemoContext.getInstance();

        if (coreManager == null || !coreManager.isControlAllowed(PrivacyControl.C_MSA_IDS)) {
            return;
        }
        // Below API 29 nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        if (mdidInfo != null) {
            return;
        }
        if (coreManager == null || !coreManager.isReleaseBuild()) {
            return;
        }
        mdidInfo = new MdidInfo(coreManager);
        // mdidInfo has to exist before the thread starts, because the thread and applyIdentifiers
        // both call it.
        startDeviceThread(coreManager.getContext());
    }

    public final void startDeviceThread(Context context) {
        long startTime = System.currentTimeMillis();
        deviceThread = new DeviceIdThread(context, startTime);
        TeemoLogger.debug("MdIdHandler", "startGetDeviceThread -> start ");
        try {
            deviceThread.start();
        } catch (Exception e) {
            TeemoLogger.error("MdIdHandler", "thread start failure!", e);
            // Only the thread field is cleared; mdidInfo stays set, so later start calls do not
            // try again.
            deviceThread = null;
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        if (!isSupport) {
            TeemoLogger.info("MdIdHandler", "OnSupport ->MdidSdk not supported");
            return;
        }
        if (idSupplier == null) {
            return;
        }
        // A callback on the main thread is reposted to AnalyticsExecutor so the preference writes
        // in updateIds happen off the main thread; on any other thread it is applied directly.
        if (ThreadUtils.isMainThread()) {
            AnalyticsExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    applyIdentifiers(idSupplier);
                }
            });
        } else {
            applyIdentifiers(idSupplier);
        }
    }

    public final void applyIdentifiers(IdSupplier idSupplier) {
        if (idSupplier == null) {
            return;
        }
        try {
            // The Consumer is notified only when at least one of the three identifiers differs
            // from its previous value. Exceptions are logged at info level and swallowed.
            if (mdidInfo.updateIds(idSupplier)) {
                if (coreManager != null) {
                    Consumer consumer = coreManager.getConsumer();
                    if (consumer != null) {
                        consumer.accept(mdidInfo);
                    }
                }
            }
        } catch (Exception e) {
            TeemoLogger.info("MdIdHandler", "", e);
        }
    }

    public class DeviceIdThread extends Thread {

        public Context context;
        public long startTime;

        public DeviceIdThread(Context context, long startTime) {
            // Sets the outer field from inside the constructor, before startDeviceThread assigns
            // it too.
            deviceThread = this;
            this.startTime = startTime;
            this.context = context;
            setName("Teemo_Mdid_GetDeviceThread");
            // Priority 4 is one below Thread.NORM_PRIORITY.
            setPriority(4);
        }

        @Override
        public void run() {
            try {
                try {
                    // The returned code is stored on mdidInfo and logged with the milliseconds
                    // since startTime. For example, a start at 1000 and a return at 1250 logs
                    // offset 250.
                    int code = MdidSdkHelper.InitSdk(context, true, MdidHandler.this);
                    long offset = System.currentTimeMillis() - startTime;
                    mdidInfo.logErrorCode(code);
                    TeemoLogger.debug("MdIdHandler", "OnDirectCallCode ->ErrorCode = " + code + "# offset = " + offset);
                } catch (Exception e) {
                    TeemoLogger.info("MdIdHandler", "", e);
                }
            } finally {
                // The finally clears the field whether InitSdk returns or throws.
                deviceThread = null;
            }
        }
    }

}
