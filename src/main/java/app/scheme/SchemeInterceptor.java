package app.scheme;

import android.content.Context;

import com.renvozo.schemetransfer.SchemeEntity;

/**
 * Handles the links that {@link MtecRouter} routes to the key it was registered under.
 */
public interface SchemeInterceptor {

    /**
     * @param foreground true when no screen of the caller is at hand, so the handler starts from
     *                   the application
     * @return true when the link was consumed
     */
    boolean intercept(boolean foreground, Context context, SchemeEntity entity);
}
