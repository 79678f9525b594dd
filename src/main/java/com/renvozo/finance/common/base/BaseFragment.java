package com.renvozo.finance.common.base;

import androidx.fragment.app.Fragment;

/**
 * The finance screens' fragment base (the input steps of phone binding and phone check).
 */
public abstract class BaseFragment extends Fragment {
}
