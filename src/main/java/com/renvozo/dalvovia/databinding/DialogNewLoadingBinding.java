/*
 * Exposes the single message text view of the loading dialog layout as a final public field. A
 * subclass finds the view and passes it to the protected constructor, and inflate returns the
 * binding DataBindingUtil builds for layout/dialog_new_loading.
 */
package com.renvozo.dalvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.renvozo.dalvovia.R;

/** The binding of layout/dialog_new_loading.xml. */
public abstract class DialogNewLoadingBinding extends ViewDataBinding {
  @NonNull
  public final TextView messageText;

  /**
   * messageText is stored as passed; localFieldCount is the observed-field count for
   * ViewDataBinding, 0 in the subclass here.
   */
  protected DialogNewLoadingBinding(Object bindingComponent, View root, int localFieldCount, TextView messageText) {
    super(bindingComponent, root, localFieldCount);
    this.messageText = messageText;
  }

  /**
   * As with LayoutInflater, attachToRoot true adds the inflated root to root.
   */
  @NonNull
  public static DialogNewLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.dialog_new_loading, root, attachToRoot);
  }
}
