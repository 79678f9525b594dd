/*
 * Binds the service items layout, filling the fourteen view fields of its superclass from a
 * fifteen-slot array built by mapBindings. The private constructor casts each slot to its field
 * type, clears the root's tag, registers this binding on the root and marks it dirty. No variables
 * or observed fields exist, so executeBindings only clears the dirty flag.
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

/** Binds layout/activity_service_items.xml: slot 0 is the root (found by its tag), the others are found by id. */
public class ActivityServiceItemsBindingImpl extends ActivityServiceItemsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers match the casts in the private constructor: 1 is an image view, 2 through 13
    // are text views and 14 is a SwitchCompat. A view of another type under one of these ids
    // throws ClassCastException when the binding is built.
    sViewsWithIds.put(R.id.icon_image, 1);
    sViewsWithIds.put(R.id.content_list, 2);
    sViewsWithIds.put(R.id.settings_row_A, 3);
    sViewsWithIds.put(R.id.settings_row_B, 4);
    sViewsWithIds.put(R.id.settings_row_C, 5);
    sViewsWithIds.put(R.id.settings_row_D, 6);
    sViewsWithIds.put(R.id.settings_row_E, 7);
    sViewsWithIds.put(R.id.settings_row_F, 8);
    sViewsWithIds.put(R.id.settings_row_G, 9);
    sViewsWithIds.put(R.id.settings_row_H, 10);
    sViewsWithIds.put(R.id.settings_row_I, 11);
    sViewsWithIds.put(R.id.action_row_L, 12);
    sViewsWithIds.put(R.id.action_row_M, 13);
    sViewsWithIds.put(R.id.switch_toggle, 14);
  }

  /**
   * Starts with every bit set; invalidateAll in the constructor narrows it to 0x1.
   */
  private long mDirtyFlags = -1L;

  public ActivityServiceItemsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 15 is the root slot plus the fourteen ids above, so each index put in sViewsWithIds must
    // stay below 15.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  private ActivityServiceItemsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0, the root, is not passed to the superclass; it is used only to clear its binding tag.
    // That slot is filled only when the root carries the layout's tag, so a root without it makes
    // the setTag call fail.
    super(bindingComponent, root, 0, (android.widget.ImageView) bindings[1], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[5], (android.widget.TextView) bindings[6], (android.widget.TextView) bindings[7], (android.widget.TextView) bindings[8], (android.widget.TextView) bindings[9], (android.widget.TextView) bindings[10], (android.widget.TextView) bindings[11], (android.widget.TextView) bindings[12], (android.widget.TextView) bindings[13], (androidx.appcompat.widget.SwitchCompat) bindings[14]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    // Marks the binding dirty right after the views are set, so the first pending-binding pass
    // runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Written under the same lock that hasPendingBindings and executeBindings take, so threads
      // see one another's flag updates.
      mDirtyFlags = 0x1L;
    }
    // Schedules the pending bindings to run later instead of binding at once.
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
      // Nothing is bound, so running the pending bindings only clears the flag, after which
      // hasPendingBindings returns false.
      mDirtyFlags = 0;
    }
  }
}
