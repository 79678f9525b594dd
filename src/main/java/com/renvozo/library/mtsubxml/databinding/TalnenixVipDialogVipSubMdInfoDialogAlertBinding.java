/*
 * Turns the talnenix_vip__dialog_vip_sub_md_info_dialog_alert layout into an object that holds
 * typed references to its views. Both inflate overloads inflate the layout and then call bind.
 * bind searches the root's descendants for eight ids in a fixed order and throws on the first one
 * that is absent. When all eight are found, bind casts the root to RelativeLayout and passes every
 * view to the constructor, which keeps the root and five of the views as public final fields.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class TalnenixVipDialogVipSubMdInfoDialogAlertBinding implements ViewBinding {
  /**
   * This is the same object getRoot returns. bind casts it to RelativeLayout, so a layout whose
   * root is another type fails with ClassCastException.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVipLlVipSubProductSubmit;

  @NonNull
  public final TextView talnenixVipRightsInfoItemTv2;

  @NonNull
  public final RecyclerView rightsInfoDialogRv;

  @NonNull
  public final TextView tvDialogMessage;

  @NonNull
  public final TextView tvDialogTitle;

  public TalnenixVipDialogVipSubMdInfoDialogAlertBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView btnPositive,
      @NonNull TalneNixGradientBackgroundLayout talnenixVipLlVipSubProductSubmit,
      @NonNull TextView talnenixVipRightsInfoItemTv1, @NonNull TextView talnenixVipRightsInfoItemTv2,
      @NonNull ImageView talnenixVipRightsInfoIv, @NonNull RecyclerView rightsInfoDialogRv,
      @NonNull TextView tvDialogMessage, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.talnenixVipLlVipSubProductSubmit = talnenixVipLlVipSubProductSubmit;
    this.talnenixVipRightsInfoItemTv2 = talnenixVipRightsInfoItemTv2;
    this.rightsInfoDialogRv = rightsInfoDialogRv;
    this.tvDialogMessage = tvDialogMessage;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TalnenixVipDialogVipSubMdInfoDialogAlertBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, the inflater cannot resolve the root's layout_ attributes against a
    // container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalnenixVipDialogVipSubMdInfoDialogAlertBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build LayoutParams of the parent's type.
    // Attaching is left to the addView below, so in both cases the bound root is the inflated view
    // itself.
    View root = inflater.inflate(R.layout.talnenix_vip__dialog_vip_sub_md_info_dialog_alert, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixVipDialogVipSubMdInfoDialogAlertBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is set before each search, so after a break it names the lookup that failed. With
    // btn_positive and tv_dialog_title both absent, the error reports btn_positive.
    missingId: {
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

      id = R.id.talnenix_vip__rights_info_item_tv1;
      TextView talnenixVipRightsInfoItemTv1 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipRightsInfoItemTv1 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__rights_info_item_tv2;
      TextView talnenixVipRightsInfoItemTv2 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipRightsInfoItemTv2 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__rights_info_iv;
      ImageView talnenixVipRightsInfoIv = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipRightsInfoIv == null) {
        break missingId;
      }

      id = R.id.rights_info_dialog_rv;
      RecyclerView rightsInfoDialogRv = ViewBindings.findChildViewById(rootView, id);
      if (rightsInfoDialogRv == null) {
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

      return new TalnenixVipDialogVipSubMdInfoDialogAlertBinding((RelativeLayout) rootView, btnPositive,
          talnenixVipLlVipSubProductSubmit, talnenixVipRightsInfoItemTv1, talnenixVipRightsInfoItemTv2,
          talnenixVipRightsInfoIv, rightsInfoDialogRv, tvDialogMessage, tvDialogTitle);
    }
    // getResourceName gives the full package:type/entry form of the id, and that becomes the end
    // of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
