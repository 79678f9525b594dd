/*
 * Binds the talnenix_vip__dialog_vip_sub_retain_dialog_alert layout to typed view references.
 * inflate creates the view tree and always ends in bind. bind looks up six ids in order, stops at
 * the first missing one and throws; otherwise it builds the holder around a RelativeLayout root.
 * Of those six views, the negative and positive buttons, the list and the message view are kept as
 * public fields alongside the root.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout;

public final class TalnenixVipDialogVipSubRetainDialogAlertBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView btnNegative;

  @NonNull
  public final AppCompatTextView btnPositive;

  @NonNull
  public final RecyclerView retainDialogRv;

  @NonNull
  public final TextView tvDialogMessage;

  /**
   * Stores the references as given. Nothing here checks for null, so callers other than bind must
   * pass real views themselves.
   */
  public TalnenixVipDialogVipSubRetainDialogAlertBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView btnNegative, @NonNull AppCompatTextView btnPositive,
      @NonNull TalneNixGradientBackgroundLayout talnenixVipLlVipSubProductSubmit,
      @NonNull RecyclerView retainDialogRv, @NonNull TextView tvDialogMessage,
      @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.retainDialogRv = retainDialogRv;
    this.tvDialogMessage = tvDialogMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TalnenixVipDialogVipSubRetainDialogAlertBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalnenixVipDialogVipSubRetainDialogAlertBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent, which is what bind expects to receive.
    View root = inflater.inflate(R.layout.talnenix_vip__dialog_vip_sub_retain_dialog_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixVipDialogVipSubRetainDialogAlertBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups start with btn_negative, so a layout lacking both buttons reports btn_negative, not
    // btn_positive.
    missingId: {
      id = R.id.btn_negative;
      // The generic return is cast to the declared type at this assignment. A view with the right
      // id but a different class therefore throws ClassCastException instead of breaking out.
      AppCompatTextView btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      AppCompatTextView btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__ll_vip_sub_product_submit;
      TalneNixGradientBackgroundLayout talnenixVipLlVipSubProductSubmit = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipLlVipSubProductSubmit == null) {
        break missingId;
      }

      id = R.id.retain_dialog_rv;
      RecyclerView retainDialogRv = ViewBindings.findChildViewById(rootView, id);
      if (retainDialogRv == null) {
        break missingId;
      }

      id = R.id.tv_dialog_message;
      TextView tvDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogMessage == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      return new TalnenixVipDialogVipSubRetainDialogAlertBinding((RelativeLayout) rootView, btnNegative,
          btnPositive, talnenixVipLlVipSubProductSubmit, retainDialogRv, tvDialogMessage, tvDialogTitle);
    }
    // Reached only through a break, so id always holds a real lookup id when getResourceName runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
