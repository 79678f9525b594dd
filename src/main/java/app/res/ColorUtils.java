package app.res;

import androidx.core.content.ContextCompat;

import com.renvozo.library.application.BaseApplication;

/** Colour resources of the account UI style, resolved against the application's theme. */
public class ColorUtils {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(BaseApplication.getApplication(), colorRes);
    }
}
