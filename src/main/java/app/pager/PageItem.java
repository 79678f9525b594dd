package app.pager;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Px;

/**
 * 分页容器的item接口
 */
public interface PageItem {
    /**
     * 此View的{@link android.widget.RelativeLayout.LayoutParams}
     */
    RelativeLayout.LayoutParams getParams();

    /**
     * 返回此View
     */
    View getView();

    /**
     * 同 {@link androidx.viewpager.widget.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)}
     *
     * @param position
     * @param positionOffset
     * @param positionOffsetPixels
     */
    void onPageScrolled(int position, float positionOffset,
                        @Px int positionOffsetPixels);

    /**
     * Same as ViewPager.OnPageChangeListener#onPageScrollStateChanged(int); state is one of its
     * SCROLL_STATE constants.
     */
    void onPageScrollStateChanged(int state);

    /**
     * 同 {@link androidx.viewpager.widget.ViewPager.OnPageChangeListener#onPageSelected(int)}
     *
     * @param position 已经停留的位置
     */
    void onPageSelected(int position);

    /**
     * 当所在容器的宽高确定时回调，以方便计算View的尺寸
     */
    void onPageSizeChanged(int w, int h);

}
