/*
 * Defines the view holder for an identification-photo equity item. It holds the root layout and
 * three text views as final fields, keeps the bound equity info in a bindable field, and declares
 * the setters that the concrete binding implements. Instances come from inflate, which passes a
 * layout literal and a binding component to the data binding library. The shorter overload
 * supplies the library's default component.
 */
package com.renvozo.dalvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvozo.dalvovia.model.IdentificationPhotoEquityInfo;

public abstract class ItemIdentificationPhotoEquityBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView equityTypeText;

  @NonNull
  public final TextView titleText;

  /**
   * Holds the last value given to setEquityInfo. It stays null until that setter, or setVariable
   * with id 4, supplies one.
   */
  @Bindable
  public IdentificationPhotoEquityInfo mEquityInfo;

  /**
   * The binding component, root and local field count go to ViewDataBinding. The four views arrive
   * already resolved by the subclass.
   */
  public ItemIdentificationPhotoEquityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, TextView descriptionText,
      TextView equityTypeText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.descriptionText = descriptionText;
    this.equityTypeText = equityTypeText;
    this.titleText = titleText;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  public abstract void setEquityInfo(@Nullable IdentificationPhotoEquityInfo equityInfo);

  public abstract void setPosition(int position);

  @NonNull
  public static ItemIdentificationPhotoEquityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil's default component, so most callers never pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemIdentificationPhotoEquityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemIdentificationPhotoEquityBinding>inflateInternal(inflater, 2131427543, root, attachToRoot, component);
  }
}
