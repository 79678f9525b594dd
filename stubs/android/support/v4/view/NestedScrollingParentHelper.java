/* Stand-in for the Android support library's NestedScrollingParentHelper, which SmartRefreshLayout (refresh-layout-kernel) is compiled
 * against and which no Maven Central artifact serves: the androidx class under the old name. */
package android.support.v4.view;

import android.view.ViewGroup;

public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        super(viewGroup);
    }
}
