/*
 * Declares callbacks keyed by a tab position that supply a tab view, update its selected state and
 * report a selection.
 */
package app.tabs;

import android.view.View;

public interface TabCallback {
    View getTabView(View root, final int position);

    void setTabSelected(View root, final boolean selected, final int position);

    void onTabSelected(final int position);
}
