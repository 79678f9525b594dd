/*
 * Manages a stack of fragments inside a container view whose id each subclass supplies through
 * getContainerId, while the stack itself lives in the base class and is reached through
 * pushFragment, popFragment, getTopFragment and getFragmentCount. Adding hides the current top and
 * adds the new fragment over it, so lower entries stay attached but invisible, and unwinding
 * removes the top and shows the one beneath it. The back key goes first to a top fragment that
 * implements KeyEventHandler and otherwise unwinds the stack, finishing the activity once a single
 * fragment is left. Every transaction uses commitNowAllowingStateLoss, so it runs synchronously
 * and may run after state has been saved.
 */
package com.renvozo.library.account.activity.screen;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.renvozo.library.account.activity.base.BaseAccountLoginRegisterActivity;
import com.renvozo.library.account.util.MeltaZaLog;

import app.login.navigation.FragmentNavigator;
import app.login.navigation.KeyEventHandler;

public abstract class MeltaZaFragmentTransactionActivity extends BaseAccountLoginRegisterActivity implements
        FragmentNavigator {

    /**
     * Removes the fragment and pops it from the stack if it is the top one.
     *
     * @param fragment fragment to remove
     */
    @Override
    public void showFragment(Fragment fragment) {
        // A null fragment leaves both the fragment manager and the stack untouched.
        if (fragment == null) {
            return;
        }
        // A failed removal is logged only when the debug level is not NONE, and the stack check
        // below still runs, so the entry can be popped even though the fragment stayed in the
        // manager.
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitNowAllowingStateLoss();
        } catch (Exception e) {
            if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
                MeltaZaLog.error(e.toString(), e);
            }
        }
        // Identity comparison: a fragment that is not the top is removed from the manager but
        // keeps its stack entry.
        if (getTopFragment() == fragment) {
            popFragment();
        }
    }

    /**
     * Hides the fragment without removing it or touching the stack; unlike showFragment2 it has no
     * try block, so a transaction exception reaches the caller.
     */
    public void hideFragment2(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .hide(fragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * Makes a hidden fragment visible again without touching the stack; errors are logged at any
     * debug level.
     */
    public void showFragment2(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(fragment)
                    .commitNowAllowingStateLoss();
        } catch (Exception e) {
            MeltaZaLog.error(e.toString(), e);
        }
    }

    /**
     * Pops the current top, then pushes the given fragment and puts it in the container with
     * replace, which drops every fragment currently added to that container, not only the top one.
     * With null it only pops.
     */
    @Override
    public void hideFragment(Fragment fragment) {
        popFragment();

        if (fragment != null) {
            // 补充回去
            super.pushFragment(fragment);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(getContainerId(), fragment)
                    .commitNowAllowingStateLoss();
        }

    }

    /**
     * Finishes when only one fragment is left, otherwise removes the top fragment and shows the next one.
     */
    @Override
    public void clearStack() {
        // Any count other than one, including zero, takes the else branch.
        int size = getFragmentCount();
        if (size == 1) {
            finish();
        } else {
            // The second getTopFragment call runs after showFragment has popped, so it returns the
            // entry beneath: for a stack of A then B, B is removed and A, hidden when B was added,
            // is shown again.
            showFragment(super.getTopFragment());
            showFragment2(super.getTopFragment());
        }
    }


    public abstract int getContainerId();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back always returns true here, so the default back handling never runs and the activity
     * finishes only through clearStack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getTopFragment();
            if (fragment instanceof KeyEventHandler) {
                boolean consume = ((KeyEventHandler) fragment).onKeyDown(keyCode, event);
                if (consume) {
                    return true;
                }
            }
            clearStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Add fragment。
     *
     * @param fragment {@link Fragment}
     */
    @Override
    public void addFragment(Fragment fragment) {
        // The current top, possibly null on an empty stack, is the fragment that gets hidden.
        replaceFragment(getTopFragment(), fragment);
    }

    /**
     * Hides the given top fragment and adds the new one on top.
     *
     * @param topFragment top fragment。
     * @param fragment    fragment
     */
    @Override
    public void replaceFragment(Fragment topFragment, Fragment fragment) {
        // A null top is skipped by hideFragment2. The push comes before the commit so
        // getTopFragment already names the new fragment; a null fragment still hides the old top
        // while the stack stays unchanged.
        hideFragment2(topFragment);
        if (fragment != null) {
            super.pushFragment(fragment);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(getContainerId(), fragment)
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    public Fragment getTopFragment() {
        return super.getTopFragment();
    }

    /**
     * containsFragment
     *
     * @param fragment fragment
     * @return true if more than one fragment is stacked and the given one is on top
     */
    @Override
    public boolean containsFragment(Fragment fragment) {
        return fragment != null && getFragmentCount() > 1 && getTopFragment() == fragment;
    }

    @Override
    public boolean hasExitAnimation() {
        return true;
    }
}
