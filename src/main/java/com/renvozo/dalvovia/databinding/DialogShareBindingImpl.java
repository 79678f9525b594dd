/*
 * Concrete share dialog binding with one variable. setClickListener stores the listener, marks it
 * dirty, notifies observers and requests a rebind. executeBindings then sets that same listener on
 * the five views gathered in the constructor. setVariable is the generic entry that routes the
 * clickListener id to that setter.
 */
package com.renvozo.dalvovia.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvozo.dalvovia.BR;
import com.renvozo.dalvovia.R;

/** Binds layout/dialog_share.xml: slot 0 is the root (found by its tag), the others are found by id. */
public class DialogShareBindingImpl extends DialogShareBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Each id is mapped to a slot of the array that mapBindings returns; slots 1 to 5 are copied
    // into clickViews in this order.
    sViewsWithIds.put(R.id.ll_weixin, 1);
    sViewsWithIds.put(R.id.ll_weixin_img, 2);
    sViewsWithIds.put(R.id.ll_circle, 3);
    sViewsWithIds.put(R.id.ll_circle_img, 4);
    sViewsWithIds.put(R.id.tv_cancel, 5);
  }

  private final View[] clickViews = new View[5];

  private long mDirtyFlags = -1L;

  public DialogShareBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Six slots: the root in slot 0 plus the five ids above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private DialogShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    ((View) bindings[0]).setTag(null);
    this.clickViews[0] = (View) bindings[1];
    this.clickViews[1] = (View) bindings[2];
    this.clickViews[2] = (View) bindings[3];
    this.clickViews[3] = (View) bindings[4];
    this.clickViews[4] = (View) bindings[5];
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // invalidateAll uses bit 0x2 and the listener uses bit 0x1. executeBindings clears the flags
      // without reading the bits, so either one causes the same full pass.
      mDirtyFlags = 0x2L;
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
    if (BR.clickListener == variableId) {
      // A value of another type throws ClassCastException here; null is accepted and clears the
      // listener at the next bind.
      setClickListener((android.view.View.OnClickListener) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setClickListener(@Nullable android.view.View.OnClickListener clickListener) {
    this.mClickListener = clickListener;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.clickListener);
    super.requestRebind();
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
    // A null listener removes the click handler from each view. The listener receives the clicked
    // view, which is how one listener tells the five apart.
    for (View view : clickViews) {
      view.setOnClickListener(mClickListener);
    }
  }
}
