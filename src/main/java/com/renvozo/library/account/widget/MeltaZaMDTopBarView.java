/*
 * Adds side-named listener setters that only forward to MeltaZaTopBar's own setters.
 */
package com.renvozo.library.account.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The material-design variant of {@link MeltaZaTopBar}, with its listeners named by side. */
public class MeltaZaMDTopBarView extends MeltaZaTopBar {

    public MeltaZaMDTopBarView(Context context) {
        this(context, null);
    }

    public MeltaZaMDTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left means the back button, through the overridden setOnClickListener.
     */
    public void setOnLeftClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * Right forwards to setOnClickLeftSubListener, which the parent binds to its close button.
     */
    public void setOnRightClickListener(OnClickListener listener) {
        setOnClickLeftSubListener(listener);
    }

    public void setOnRightTitleClickListener(OnClickListener listener) {
        setOnClickRighTitleListener(listener);
    }
}
