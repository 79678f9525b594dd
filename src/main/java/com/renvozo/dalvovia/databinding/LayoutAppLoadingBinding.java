/*
 * Holds the root FrameLayout of an inflated layout and returns it unchanged from getRoot, as the
 * ViewBinding contract requires.
 */
package com.renvozo.dalvovia.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutAppLoadingBinding implements ViewBinding {
  @NonNull
  public FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

}
