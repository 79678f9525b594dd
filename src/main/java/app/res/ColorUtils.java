package app.res;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.renvozo.library.application.BaseApplication;

/** Colour and drawable resources of the account UI style, resolved against the application's theme. */
public class ColorUtils {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(BaseApplication.getApplication(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(BaseApplication.getApplication(), drawableRes);
    }
}
