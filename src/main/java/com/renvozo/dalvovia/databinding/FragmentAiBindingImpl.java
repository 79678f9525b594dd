/*
 * Concrete AI fragment binding. The constructor maps the tree into three slots, hands the banner
 * and list to the base fields, ties the root to this binding and marks it dirty. There are no
 * variables, so setVariable refuses every id and executeBindings only clears the flags.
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

/** Binds layout/fragment_ai.xml: slot 0 is the root (found by its tag), the others are found by id. */
public class FragmentAiBindingImpl extends FragmentAiBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers here must match the indexes the constructor casts: 1 to BannerView and 2 to
    // RecyclerView. A mismatch fails the cast at runtime.
    sViewsWithIds.put(R.id.banner_view_ai, 1);
    sViewsWithIds.put(R.id.recycler_view_ai, 2);
  }

  private long mDirtyFlags = -1L;

  public FragmentAiBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Three slots: the root, the banner and the list.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentAiBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (com.renvozo.dalvovia.widget.banner.BannerView) bindings[1], (androidx.recyclerview.widget.RecyclerView) bindings[2]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x1 is the only flag; hasPendingBindings stays true until executeBindings sets the flags
      // to 0.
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
