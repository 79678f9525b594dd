package account.api;

import android.app.Activity;

import com.renvozo.library.account.bean.MeltaZaPlatform;

/**
 * MeltaZa.getPlatformInterceptor may return null when none is set.
 */
public interface PlatformInterceptor {
    boolean intercept(Activity activity, MeltaZaPlatform platform);
}
