/* Stand-in for the Android support library's ViewCompat, which SmartRefreshLayout (refresh-layout-kernel) is compiled
 * against and which no Maven Central artifact serves: the androidx class under the old name. */
package android.support.v4.view;

public class ViewCompat extends androidx.core.view.ViewCompat {
    protected ViewCompat() {
    }
}
