/*
 * Wraps the talnenix_vip__dialog_vip_sub_rights_info_dialog_alert layout in a holder of typed view
 * references. Either inflate overload produces a view tree and passes its root to bind. bind
 * checks eight ids under that root one by one, leaves the labelled block at the first absent one,
 * and throws NullPointerException naming it. On success it casts the root to RelativeLayout and
 * calls the constructor, which keeps seven of the eight views plus the root as public final
 * fields, set once and never reassigned.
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

public final class TalnenixVipDialogVipSubRightsInfoDialogAlertBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVipLlVipSubProductSubmit;

  @NonNull
  public final ImageView talnenixVipRightsInfoIv;

  @NonNull
  public final TextView talnenixVipRightsInfoTv1;

  @NonNull
  public final TextView talnenixVipRightsInfoTv2;

  @NonNull
  public final RecyclerView rightsInfoDialogRv;

  @NonNull
  public final TextView tvDialogMessage;

  @NonNull
  public final TextView tvDialogTitle;

  /**
   * Argument order must match the call at the end of bind. The image view comes before the two
   * text views here, and swapping TextView arguments of the same type would compile but bind the
   * wrong views.
   */
  public TalnenixVipDialogVipSubRightsInfoDialogAlertBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView btnPositive,
      @NonNull TalneNixGradientBackgroundLayout talnenixVipLlVipSubProductSubmit,
      @NonNull ImageView talnenixVipRightsInfoIv, @NonNull TextView talnenixVipRightsInfoTv1,
      @NonNull TextView talnenixVipRightsInfoTv2, @NonNull RecyclerView rightsInfoDialogRv,
      @NonNull TextView tvDialogMessage, @NonNull TextView tvDialogTitle) {
    this.rootView = rootView;
    this.talnenixVipLlVipSubProductSubmit = talnenixVipLlVipSubProductSubmit;
    this.talnenixVipRightsInfoIv = talnenixVipRightsInfoIv;
    this.talnenixVipRightsInfoTv1 = talnenixVipRightsInfoTv1;
    this.talnenixVipRightsInfoTv2 = talnenixVipRightsInfoTv2;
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
  public static TalnenixVipDialogVipSubRightsInfoDialogAlertBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and attachToParent false, so the result is detached
    // and nothing is added to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalnenixVipDialogVipSubRightsInfoDialogAlertBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.talnenix_vip__dialog_vip_sub_rights_info_dialog_alert, parent, false);
    // Attachment happens after inflation and before bind, so the views are already in the parent's
    // hierarchy when the lookups run. In both cases bind searches from the inflated root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixVipDialogVipSubRightsInfoDialogAlertBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The checks run in this order: btn_positive, the submit layout, the image, tv1, tv2, the
    // list, the message and the title. That order decides which id an error names.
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

      id = R.id.talnenix_vip__rights_info_iv;
      ImageView talnenixVipRightsInfoIv = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipRightsInfoIv == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__rights_info_tv1;
      TextView talnenixVipRightsInfoTv1 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipRightsInfoTv1 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__rights_info_tv2;
      TextView talnenixVipRightsInfoTv2 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipRightsInfoTv2 == null) {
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

      // Reached only when all eight lookups returned non-null views.
      return new TalnenixVipDialogVipSubRightsInfoDialogAlertBinding((RelativeLayout) rootView, btnPositive,
          talnenixVipLlVipSubProductSubmit, talnenixVipRightsInfoIv, talnenixVipRightsInfoTv1,
          talnenixVipRightsInfoTv2, rightsInfoDialogRv, tvDialogMessage, tvDialogTitle);
    }
    // For an id in this package, getResourceName returns a name of the form
    // package:id/tv_dialog_title. An id unknown to the resources throws
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
