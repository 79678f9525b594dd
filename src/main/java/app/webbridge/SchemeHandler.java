/*
 * Adapts scheme routing to WebNavigator: the URI is rebuilt from the entity's original URI and
 * passed to WebNavigator.handleSchemeUri. WebConfig.init registers it for "mtui".
 */
package app.webbridge;

import android.content.Context;
import android.net.Uri;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.schemetransfer.SchemeEntity;

import app.scheme.SchemeInterceptor;

public class SchemeHandler implements SchemeInterceptor {

    @Override
    public boolean intercept(boolean foreground, Context context, SchemeEntity entity) {
        Uri uri = buildUri(entity);
        // In the foreground, or when no context is given, the application context is used;
        // otherwise the caller's context is used.
        if (foreground || context == null) {
            WebNavigator.handleSchemeUri(BaseApplication.getApplication(), uri);
        } else {
            WebNavigator.handleSchemeUri(context, uri);
        }
        // Returns false whatever handleSchemeUri did with the URI.
        return false;
    }

    public final Uri buildUri(SchemeEntity entity) {
        try {
            Uri originUri = entity.originalUri;
            StringBuilder builder = new StringBuilder()
                    .append(originUri.getHost())
                    .append("://")
                    .append(originUri.getLastPathSegment());
            String[] parameter = originUri.toString().split("\\?", 2);
            if (parameter.length > 1) {
                builder.append("?").append(parameter[1]);
            }
            return Uri.parse(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity.uri;
    }
}
