/*
 * Exposes the fourteen views of the service items layout as final public fields, so callers can
 * reach them without lookups. A subclass finds the views and passes them to the protected
 * constructor, which stores them in parameter order. inflate goes through DataBindingUtil, which
 * builds the concrete binding registered for this layout id.
 */
package com.renvozo.dalvovia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.renvozo.dalvovia.R;

/** The binding of layout/activity_service_items.xml. */
public abstract class ActivityServiceItemsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView contentList;

  @NonNull
  public final TextView settingsRowA;

  @NonNull
  public final TextView settingsRowB;

  @NonNull
  public final TextView settingsRowC;

  @NonNull
  public final TextView settingsRowD;

  @NonNull
  public final TextView settingsRowE;

  @NonNull
  public final TextView settingsRowF;

  @NonNull
  public final TextView settingsRowG;

  @NonNull
  public final TextView settingsRowH;

  @NonNull
  public final TextView settingsRowI;

  @NonNull
  public final TextView actionRowL;

  @NonNull
  public final TextView actionRowM;

  @NonNull
  public final SwitchCompat switchToggle;

  /**
   * Each view argument is stored exactly as given, so a subclass must pass the views in this
   * parameter order. localFieldCount is handed to ViewDataBinding as the number of observed
   * fields, and the subclass in this package passes 0.
   */
  protected ActivityServiceItemsBinding(Object bindingComponent, View root, int localFieldCount, ImageView iconImage, TextView contentList, TextView settingsRowA, TextView settingsRowB, TextView settingsRowC, TextView settingsRowD, TextView settingsRowE, TextView settingsRowF, TextView settingsRowG, TextView settingsRowH, TextView settingsRowI, TextView actionRowL, TextView actionRowM, SwitchCompat switchToggle) {
    super(bindingComponent, root, localFieldCount);
    this.iconImage = iconImage;
    this.contentList = contentList;
    this.settingsRowA = settingsRowA;
    this.settingsRowB = settingsRowB;
    this.settingsRowC = settingsRowC;
    this.settingsRowD = settingsRowD;
    this.settingsRowE = settingsRowE;
    this.settingsRowF = settingsRowF;
    this.settingsRowG = settingsRowG;
    this.settingsRowH = settingsRowH;
    this.settingsRowI = settingsRowI;
    this.actionRowL = actionRowL;
    this.actionRowM = actionRowM;
    this.switchToggle = switchToggle;
  }

  /**
   * Inflates layout/activity_service_items and returns its binding. As with LayoutInflater,
   * attachToRoot true adds the inflated root to root, while false lets root only supply layout
   * parameters. A null root with attachToRoot true leaves nothing to attach to.
   */
  @NonNull
  public static ActivityServiceItemsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.activity_service_items, root, attachToRoot);
  }
}
