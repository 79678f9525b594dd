package com.renvozo.finance.common.base;

import androidx.fragment.app.Fragment;

/**
 * The finance screens' fragment base (the input steps of phone binding and phone check).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * True while the fragment is added and not hidden: the step that the user sees.
     */
    public boolean isVisibleToUser() {
        return isAdded() && !isHidden();
    }
}
