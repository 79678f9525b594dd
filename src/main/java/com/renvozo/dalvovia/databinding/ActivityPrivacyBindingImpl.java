/*
 * Gives the privacy activity layout a binding that finds its views once and tracks a single dirty
 * flag, with no variables to bind. The public constructor has mapBindings walk the inflated tree
 * into a six-slot array, using sViewsWithIds to place each view with an id. The private
 * constructor casts those slots for the superclass, clears the root's tag, registers itself on the
 * root and marks itself dirty. A later executeBindings only clears that flag.
 */
package com.renvozo.dalvovia.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvozo.dalvovia.R;
import com.renvozo.webview.core.CommonWebView;

/** Binds layout/activity_privacy.xml: slot 0 is the root (found by its tag), the others by id. */
public class ActivityPrivacyBindingImpl extends ActivityPrivacyBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers must match the casts in the private constructor: 1 and 2 are image views, 3 a
    // text view, 4 a plain view and 5 the web view. For example, mapBindings(…, 6, …) yields the
    // root, share image, back image, title, divider and web view.
    sViewsWithIds.put(R.id.share_image, 1);
    sViewsWithIds.put(R.id.back_image, 2);
    sViewsWithIds.put(R.id.title_text, 3);
    sViewsWithIds.put(R.id.title_divider, 4);
    sViewsWithIds.put(R.id.web_view, 5);
  }

  /**
   * Starts with every bit set; the constructor replaces it with 0x1 through invalidateAll, and
   * executeBindings resets it to 0.
   */
  private long mDirtyFlags = -1L;

  public ActivityPrivacyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ActivityPrivacyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (ImageView) bindings[1],
        (ImageView) bindings[2], (TextView) bindings[3], (View) bindings[4], (CommonWebView) bindings[5]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
