/*
 * An indeterminate progress spinner: both constructors switch indeterminate mode on, so it
 * animates as soon as it is shown.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The spinner an account H5 page shows while it loads. */
public class MeltaZaLoadingView extends ProgressBar {

    public MeltaZaLoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public MeltaZaLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void startAnimation() {
        setIndeterminate(true);
    }

    /**
     * Leaving indeterminate mode ends the spinning animation; startAnimation turns it back on.
     */
    public void stopAnimation() {
        setIndeterminate(false);
    }
}
