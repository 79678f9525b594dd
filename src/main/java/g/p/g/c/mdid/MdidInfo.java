/*
 * Holds the OAID, VAID and AAID fields inherited from BaseMdidInfo plus the last InitSdk return
 * code. updateIds copies each identifier from the IdSupplier into its field and saves any
 * non-empty value that differs from the one in the secure PreferenceStore. It returns whether any
 * of the three fields changed. MdidHandler uses that flag to decide whether to pass this object
 * on. logErrorCode only stores and logs the code.
 */
package g.p.g.c.mdid;

import android.text.TextUtils;

import com.bun.supplier.IdSupplier;

import app.control.TeemoContext;
import app.device.model.BaseMdidInfo;
import analytics.reporting.TeemoLogger;
import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;

/**
 * Class for getting mdId info
 */
public class MdidInfo extends BaseMdidInfo {

    /**
     * Stays -1 until logErrorCode stores the InitSdk result.
     */
    public int errorCode = -1;

    public MdidInfo(TeemoContext coreManager) {
        super(coreManager);
    }

    public void logErrorCode(final int errorCode) {
        this.errorCode = errorCode;
        // Each listed code is logged at error level with its own message; any other code is stored
        // without logging.
        switch (errorCode) {
            case 1008614:
                TeemoLogger.error("MdidInfo", "OnDirectCallCode ->ErrorCode = " + errorCode + "# 获取接口是异步的，结果会在回调中返回，" +
                        "回调执行的回调可能在工作线程");
                break;
            case 1008612:
                TeemoLogger.error("MdidInfo", "OnDirectCallCode ->ErrorCode = " + errorCode + "# 不支持设备");
                break;
            case 1008611:
                TeemoLogger.error("MdidInfo", "OnDirectCallCode ->ErrorCode = " + errorCode + "# 不支持的设备厂商");
                break;
            case 1008613:
                TeemoLogger.error("MdidInfo", "OnDirectCallCode ->ErrorCode = " + errorCode + "# 加载配置文件出错");
                break;
            case 1008615:
                TeemoLogger.error("MdidInfo", "OnDirectCallCode ->ErrorCode = " + errorCode + "# 反射调用出错");
            default:
                break;
        }
    }

    public boolean updateIds(IdSupplier idSupplier) {
        boolean hasChanged = false;
        if (idSupplier == null) {
            return false;
        }
        try {
            if (idSupplier.isSupported()) {
                TeemoLogger.warn("MdidInfo", "OnSupport ->MdidSdk supported!");
                PreferenceStore preference = TeemoContext.getInstance().getSecureStore();
                String oAid = idSupplier.getOAID();
                // TextUtils.equals treats two nulls as equal, so a null OAID over a null field
                // counts as unchanged.
                hasChanged = !TextUtils.equals(oAid, this.oaid);
                this.oaid = oAid;
                // Only non-empty values are saved. If the stored value is "a" and the supplier now
                // returns "", the field becomes "" and hasChanged is true, but the preference
                // keeps "a".
                if (!TextUtils.isEmpty(this.oaid) && !this.oaid.equals(preference.getString(GidKeys.OAID))) {
                    TeemoLogger.warn("MdidInfo", "OnSupport ->MdidSdk OAID = " + this.oaid);
                    preference.putString(GidKeys.OAID, this.oaid);
                }

                String vaid = idSupplier.getVAID();
                // After one identifier has changed the comparison is skipped. The result is true
                // if any of the three differs: same OAID with a new VAID gives true.
                if (!hasChanged) {
                    hasChanged = !TextUtils.equals(this.vaid, vaid);
                }
                this.vaid = vaid;
                if (!TextUtils.isEmpty(this.vaid) && !this.vaid.equals(preference.getString(GidKeys.VAID))) {
                    TeemoLogger.warn("MdidInfo", "OnSupport ->MdidSdk VAID = " + this.vaid);
                    preference.putString(GidKeys.VAID, this.vaid);
                }

                String aaid = idSupplier.getAAID();
                if (!hasChanged) {
                    hasChanged = !TextUtils.equals(this.aaid, aaid);
                }
                this.aaid = aaid;
                if (!TextUtils.isEmpty(this.aaid) && !this.aaid.equals(preference.getString(GidKeys.AAID))) {
                    TeemoLogger.warn("MdidInfo", "OnSupport ->MdidSdk AAID = " + this.aaid);
                    preference.putString(GidKeys.AAID, this.aaid);
                }

            } else {
                // When unsupported, all fields keep their old values and false is returned.
                TeemoLogger.error("MdidInfo", "OnSupport ->MdidSdk Not supported!");
            }
        } catch (Exception e) {
            // An exception partway through leaves the earlier fields updated and returns
            // hasChanged as computed up to that point.
            TeemoLogger.error("MdidInfo", "", e);
        }
        return hasChanged;
    }

    @Override
    public String toString() {
        return "MdidInfo{" +
                "mOaid='" + oaid + '\'' +
                ", mVaid='" + vaid + '\'' +
                ", mAaid='" + aaid + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
