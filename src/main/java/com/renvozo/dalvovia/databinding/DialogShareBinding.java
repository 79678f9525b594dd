/*
 * Base type for the share dialog binding. It holds the click listener that a concrete binding
 * spreads over the dialog's buttons, and its factory inflates the dialog_share layout through
 * DataBindingUtil.
 */
package com.renvozo.dalvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.renvozo.dalvovia.R;

/** The binding of layout/dialog_share.xml. */
public abstract class DialogShareBinding extends ViewDataBinding {
  /**
   * Null until a listener is set; the concrete binding reads it during executeBindings.
   */
  @Nullable
  protected View.OnClickListener mClickListener;

  protected DialogShareBinding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @NonNull
  public static DialogShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.dialog_share, root, attachToRoot);
  }
}
