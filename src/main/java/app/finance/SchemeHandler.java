/*
 * Intercepts scheme URIs, rewrites each into host-first form and hands it to FinanceRouter;
 * intercept always returns false.
 */
package app.finance;

import android.content.Context;
import android.net.Uri;

import com.renvozo.schemetransfer.SchemeEntity;

import app.scheme.SchemeInterceptor;

public class SchemeHandler implements SchemeInterceptor {
    @Override
    public boolean intercept(boolean mIsNewIntent, Context context, SchemeEntity entity) {
        Uri uri = buildUri(entity);
        FinanceRouter.route(context,uri);
        return false;
    }

    // host://lastPathSegment?query
    public final Uri buildUri(SchemeEntity entity) {
        try {
            Uri source = entity.originalUri;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(source.getHost());
            stringBuilder.append("://");
            stringBuilder.append(source.getLastPathSegment());
            String [] sp=source.toString().split("\\?", 2);
            if (sp.length>1){
                stringBuilder.append("?");
                stringBuilder.append(sp[1]);
            }
            return Uri.parse(stringBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return entity.uri;
        }
    }
}
