/*
 * Base type for the prompt dialog binding. Callers inflate it through the static factory, which
 * passes the dialog_prompt layout id to DataBindingUtil and returns the binding the library builds
 * for it. The type exposes no views and declares no variables.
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

/** The binding of layout/dialog_prompt.xml. */
public abstract class DialogPromptBinding extends ViewDataBinding {
  protected DialogPromptBinding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }

  @NonNull
  public static DialogPromptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.dialog_prompt, root, attachToRoot);
  }
}
