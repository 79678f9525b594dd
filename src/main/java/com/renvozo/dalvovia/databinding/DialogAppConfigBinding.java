/*
 * Exposes ten views of the app config dialog layout as final public fields: text views, a radio
 * group, two switches, a text input and a button. A subclass finds the views and hands them to the
 * protected constructor, which stores them in parameter order. inflate asks DataBindingUtil to
 * inflate layout/dialog_app_config and returns the binding registered for it.
 */
package com.renvozo.dalvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.renvozo.dalvovia.R;

/** The binding of layout/dialog_app_config.xml. */
public abstract class DialogAppConfigBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final RadioGroup modeGroup;

  @NonNull
  public final SwitchCompat enableSwitch;

  @NonNull
  public final SwitchCompat secondSwitch;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView footerText;

  /**
   * Each view is stored exactly as passed, so a subclass must supply them in this order and with
   * these types. localFieldCount goes to ViewDataBinding as the count of observed fields; the
   * subclass in this package passes 0.
   */
  protected DialogAppConfigBinding(Object bindingComponent, View root, int localFieldCount, TextView titleText, TextView subtitleText, TextView valueText, TextView hintText, RadioGroup modeGroup, SwitchCompat enableSwitch, SwitchCompat secondSwitch, EditText nameInput, Button saveButton, TextView footerText) {
    super(bindingComponent, root, localFieldCount);
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.valueText = valueText;
    this.hintText = hintText;
    this.modeGroup = modeGroup;
    this.enableSwitch = enableSwitch;
    this.secondSwitch = secondSwitch;
    this.nameInput = nameInput;
    this.saveButton = saveButton;
    this.footerText = footerText;
  }

  /**
   * Inflates layout/dialog_app_config and returns its binding. With attachToRoot true the inflated
   * root is added to root; with false root only supplies layout parameters, as in LayoutInflater.
   */
  @NonNull
  public static DialogAppConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.dialog_app_config, root, attachToRoot);
  }
}
