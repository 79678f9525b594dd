/* Stand-in for the Android support library's ScrollingView, which SmartRefreshLayout (refresh-layout-kernel) is compiled
 * against and which no Maven Central artifact serves: the androidx class under the old name. */
package android.support.v4.view;

public interface ScrollingView extends androidx.core.view.ScrollingView {
}
