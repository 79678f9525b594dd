/*
 * Defines the view holder for a member equity item that shows an icon and a name. It exposes both
 * views as final fields and keeps the bound member equity info in a bindable field. It declares
 * setters for a click listener and the equity info, which the concrete binding implements.
 * Instances are created through inflate, which passes a layout literal and a binding component to
 * the data binding library.
 */
package com.renvozo.dalvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvozo.dalvovia.model.MemberEquityInfo;

public abstract class ItemMember88EquityBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView nameText;

  /**
   * Holds the last value given to setEquityInfo. It stays null until then.
   */
  @Bindable
  public MemberEquityInfo mEquityInfo;

  /**
   * Stores the icon and name views resolved by the subclass. Binding state stays in
   * ViewDataBinding.
   */
  public ItemMember88EquityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconImage, TextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconImage = iconImage;
    this.nameText = nameText;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @NonNull
  public static ItemMember88EquityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemMember88EquityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemMember88EquityBinding>inflateInternal(inflater, 2131427545, root, attachToRoot, component);
  }

  public abstract void setEquityInfo(@Nullable MemberEquityInfo equityInfo);
}
