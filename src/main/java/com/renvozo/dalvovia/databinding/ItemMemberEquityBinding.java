/*
 * Defines the view holder for a member equity item showing an icon, a badge and a name. All three
 * views are final fields, and the bound member equity info is kept in a bindable field. Setters
 * for the click listener and the equity info are left to the concrete binding. inflate passes a
 * layout literal and a binding component to the data binding library, and the shorter overload
 * uses the default component.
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

public abstract class ItemMemberEquityBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final TextView nameText;

  /**
   * Holds the last value given to setEquityInfo. It stays null until then.
   */
  @Bindable
  public MemberEquityInfo mEquityInfo;

  /**
   * Stores the icon, badge and name views in the order the subclass passes them.
   */
  public ItemMemberEquityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconImage, ImageView badgeImage, TextView nameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconImage = iconImage;
    this.badgeImage = badgeImage;
    this.nameText = nameText;
  }

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @NonNull
  public static ItemMemberEquityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemMemberEquityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The type argument fixes the returned binding type for callers.
    return ViewDataBinding.<ItemMemberEquityBinding>inflateInternal(inflater, 2131427546, root, attachToRoot, component);
  }

  public abstract void setEquityInfo(@Nullable MemberEquityInfo equityInfo);
}
