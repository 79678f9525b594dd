/*
 * Works out the SIM's carrier from the MCC+MNC code that TelephonyManager reports, and keeps the
 * answer in the static cachedOperator. getMobileOperator detects only while the cache is null,
 * refreshMobileOperator can force a new detection, and getOperator reads the cache without
 * detecting. An unknown or failed detection stores null, so the next getMobileOperator call tries
 * again.
 */
package app.account.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renvozo.library.account.open.MobileOperator;
import com.renvozo.library.account.util.MeltaZaLog;

public class OperatorHelper {

    /**
     * Written only inside the synchronized refreshMobileOperator; null until a detection finds a
     * known carrier.
     */
    public static MobileOperator cachedOperator;

    public static boolean hasPermission ( Context context, String permission ) {
        boolean result = ContextCompat.checkSelfPermission(context,permission) ==
                PackageManager.PERMISSION_GRANTED ;
        return result ;
    }

    /**
     * Returns null before any detection, or after one that found no known carrier.
     */
    @Nullable
    public static MobileOperator getOperator() {
        return cachedOperator;
    }

    @Nullable
    public static MobileOperator getMobileOperator(Context context){
        return refreshMobileOperator(context, false);
    }

    /**
     * Class-level synchronized, so concurrent first calls run detection one at a time. With
     * enforce true the cache is replaced even by a null result.
     */
    @Nullable
    public static synchronized MobileOperator refreshMobileOperator(Context context, boolean enforce){
        if(cachedOperator == null || enforce){
            cachedOperator = detectMobileOperator(context);
        }
        if(MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE){
            MeltaZaLog.info("Mobile Operator is : " + cachedOperator);
        }
        return cachedOperator;
    }

    /**
     * The permission checks only log, and only when the debug level is not NONE; they never stop
     * detection. Any exception during detection becomes null instead of propagating.
     */
    public static MobileOperator detectMobileOperator(Context context){
        try{
            if(MeltaZaLog.getDebugLevel()!= MeltaZaLog.DebugLevel.NONE){
                if(!hasPermission(context, Manifest.permission.INTERNET)){
                    MeltaZaLog.error("No Internet permission!");
                }else{
                    MeltaZaLog.info(Manifest.permission.INTERNET + " is granted !");
                }

                if(!hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)){
                    MeltaZaLog.error("No Permission " + Manifest.permission.ACCESS_NETWORK_STATE);
                }else{
                    MeltaZaLog.info(Manifest.permission.ACCESS_NETWORK_STATE + " is granted !");
                }

                if(!hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)){
                    MeltaZaLog.error("No Permission " + Manifest.permission.ACCESS_WIFI_STATE);
                }else{
                    MeltaZaLog.info(Manifest.permission.ACCESS_WIFI_STATE + " is granted !");
                }
            }

            MobileOperator result = detectRealMobileOperator(context);
            if(MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE){
                MeltaZaLog.debug("getMobileOperator result :" + result);
            }

            return result;
        }catch(Exception e){
            return null;
        }
    }

    public static MobileOperator detectRealMobileOperator(Context context){
        TelephonyManager telManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator() returns the MCC followed by the MNC; e.g. "46000" is MCC 460 with MNC
        // 00 and maps to CMCC. An empty string or any unlisted code returns null.
        String simOperator = telManager.getSimOperator();
        MeltaZaLog.debug("getRealMobileOperator " + simOperator);

        if(!TextUtils.isEmpty(simOperator)){


            switch (simOperator) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                    return MobileOperator.CMCC;

                case "46001":
                case "46006":
                case "46009":
                    return MobileOperator.CUCC;
                case "46003":
                case "46005":
                case "46011":
                    return MobileOperator.CTCC;
            }
        }

        return null;
    }
}
