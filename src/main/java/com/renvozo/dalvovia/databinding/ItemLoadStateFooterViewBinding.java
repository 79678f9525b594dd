/*
 * Declares the binding for the load-state footer item, exposing its message text view. Unlike the
 * inflate-based bindings, callers attach it to an existing view through bind, which delegates to
 * the data binding library.
 */
package com.renvozo.dalvovia.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ItemLoadStateFooterViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView messageText;

  /**
   * Receives two views from the subclass; only messageText is kept as a field.
   */
  public ItemLoadStateFooterViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button progressBar, TextView messageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.messageText = messageText;
  }

  public static ItemLoadStateFooterViewBinding bind(@NonNull View view) {
    // Falls back to DataBindingUtil's default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemLoadStateFooterViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the library's generic binding result to this type, using the layout literal to select
    // it.
    return (ItemLoadStateFooterViewBinding)bind(component, view, 2131427544);
  }
}
