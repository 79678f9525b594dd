/*
 * Declares the fragment stack operations a host provides: add, replace, hide, show, query the top
 * or membership, and clear.
 */
package app.login.navigation;

import androidx.fragment.app.Fragment;

public interface FragmentNavigator {
    void addFragment(Fragment fragment);

    void replaceFragment(Fragment current, Fragment to);

    Fragment getTopFragment();

    boolean containsFragment(Fragment fragment);
    void hideFragment(Fragment from);

    void showFragment(Fragment to);

    void clearStack();
}
