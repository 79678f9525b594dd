/* Stand-in for the Android support library's ContextCompat, which SmartRefreshLayout (refresh-layout-kernel) is compiled
 * against and which no Maven Central artifact serves: the androidx class under the old name. */
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
    protected ContextCompat() {
    }
}
