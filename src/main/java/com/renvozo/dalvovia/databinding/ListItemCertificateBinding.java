/*
 * Defines the view holder for a certificate list item showing an icon, a name, a number, a date
 * and a status. The views are exposed as final fields. A selected-info object and a click listener
 * are kept in bindable fields, and their abstract setters are left to the concrete binding.
 * inflate passes a layout literal and a binding component to the data binding library.
 * getSelectedInfo returns the current selected info.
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

import com.renvozo.dalvovia.model.SelectedInfo;

public abstract class ListItemCertificateBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView numberText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView statusText;

  /**
   * Holds the last selected info supplied through setSelectedInfo, or null before any call.
   */
  @Bindable
  public SelectedInfo mSelectedInfo;

  /**
   * Holds the click listener supplied through setClickListener, or null before any call.
   */
  @Bindable
  public View.OnClickListener mClickListener;

  /**
   * Takes seven views from the subclass; the five named ones are assigned to fields.
   */
  public ListItemCertificateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView chooseIcon, ImageView statusIcon, ImageView iconImage, TextView nameText,
      TextView numberText, TextView dateText, TextView statusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconImage = iconImage;
    this.nameText = nameText;
    this.numberText = numberText;
    this.dateText = dateText;
    this.statusText = statusText;
  }

  public abstract void setSelectedInfo(@Nullable SelectedInfo selectedInfo);

  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

  @NonNull
  public static ListItemCertificateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ListItemCertificateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ListItemCertificateBinding>inflateInternal(inflater, 2131427554, root, attachToRoot, component);
  }

  @Nullable
  public SelectedInfo getSelectedInfo() {
    // Returns the field as stored, so it can be null.
    return mSelectedInfo;
  }
}
