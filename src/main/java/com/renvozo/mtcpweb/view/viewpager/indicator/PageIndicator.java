package com.renvozo.mtcpweb.view.viewpager.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * A tab strip that follows a ViewPager and passes its page events on.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
