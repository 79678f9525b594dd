/*
 * Binds the app config dialog layout, filling the ten view fields of its superclass from an
 * eleven-slot array built by mapBindings. The private constructor casts each id slot to its field
 * type, clears the root's tag, registers this binding on the root and marks it dirty. There are no
 * variables or observed fields, so executeBindings only clears the dirty flag.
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

/** Binds layout/dialog_app_config.xml: slot 0 is the root (found by its tag), the others are found by id. */
public class DialogAppConfigBindingImpl extends DialogAppConfigBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Slot numbers match the casts in the private constructor: 1–4 text views, 5 a radio group,
    // 6–7 switches, 8 an edit text, 9 a button and 10 a text view. A view of another type under
    // one of these ids throws ClassCastException when the binding is built.
    sViewsWithIds.put(R.id.title_text, 1);
    sViewsWithIds.put(R.id.subtitle_text, 2);
    sViewsWithIds.put(R.id.value_text, 3);
    sViewsWithIds.put(R.id.hint_text, 4);
    sViewsWithIds.put(R.id.mode_group, 5);
    sViewsWithIds.put(R.id.enable_switch, 6);
    sViewsWithIds.put(R.id.second_switch, 7);
    sViewsWithIds.put(R.id.name_input, 8);
    sViewsWithIds.put(R.id.save_button, 9);
    sViewsWithIds.put(R.id.footer_text, 10);
  }

  /**
   * Starts with every bit set; invalidateAll in the constructor narrows it to 0x1.
   */
  private long mDirtyFlags = -1L;

  public DialogAppConfigBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 11 is the root slot plus the ten ids above, so every index in sViewsWithIds must stay below
    // 11.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private DialogAppConfigBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The root in slot 0 is not passed to the superclass; it is only used to clear its binding
    // tag. That slot is filled only when the root carries the layout's tag.
    super(bindingComponent, root, 0, (android.widget.TextView) bindings[1], (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[3], (android.widget.TextView) bindings[4], (android.widget.RadioGroup) bindings[5], (androidx.appcompat.widget.SwitchCompat) bindings[6], (androidx.appcompat.widget.SwitchCompat) bindings[7], (android.widget.EditText) bindings[8], (android.widget.Button) bindings[9], (android.widget.TextView) bindings[10]);
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    // Schedules the pending bindings to run later rather than binding at once.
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
      // Nothing is bound, so this only clears the flag, after which hasPendingBindings returns
      // false.
      mDirtyFlags = 0;
    }
  }
}
