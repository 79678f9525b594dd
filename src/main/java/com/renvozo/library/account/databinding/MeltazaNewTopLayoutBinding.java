/*
 * Holds typed references to the views of a top bar layout: two image buttons, a spacer, a plain
 * text view and a custom title view. A subclass fills them in through the constructor, and the
 * layout has no bindable variables.
 */
package com.renvozo.library.account.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.renvozo.library.account.widget.AccountCustomTitleTextView;

public abstract class MeltazaNewTopLayoutBinding extends ViewDataBinding {

  @NonNull
  public final ImageButton leftButton;

  @NonNull
  public final ImageButton rightButton;

  @NonNull
  public final Space spacer;

  @NonNull
  public final TextView textView;

  @NonNull
  public final AccountCustomTitleTextView titleView;

  public MeltazaNewTopLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton leftButton, ImageButton rightButton, Space spacer, TextView textView,
      AccountCustomTitleTextView titleView) {
    // The fields are final, so this constructor is the only place they are assigned, after the
    // superclass records the root.
    super(_bindingComponent, _root, _localFieldCount);
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.spacer = spacer;
    this.textView = textView;
    this.titleView = titleView;
  }
}
