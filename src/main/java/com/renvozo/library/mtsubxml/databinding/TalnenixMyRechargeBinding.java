/*
 * Binds the talnenix_my_recharge layout to typed fields, so its screen reaches each view without
 * looking it up itself. inflate inflates the layout, adds it to the parent when asked, then hands
 * the root to bind. bind looks up fifteen required views in a fixed order and either returns a
 * binding holding all of them or throws on the first one that is absent. The root itself must be a
 * FrameLayout.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.widget.FontIconView;
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout;

/** The views of talnenix_my_recharge that its screen binds. */
public final class TalnenixMyRechargeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found under id talnenix_md_scart_main_container_rl and kept as a plain View, so any view type
   * at that id binds.
   */
  @NonNull
  public final View maskContainer;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView talnenixMdScartMainHeadBg;

  /**
   * Found under id talnenix_vip__iv_vip_sub_close.
   */
  @NonNull
  public final FontIconView closeButton;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvCreditsLeft;

  @NonNull
  public final LinearLayout overseasLayout;

  @NonNull
  public final LinearLayout domesticLayout;

  @NonNull
  public final LinearLayout domesticExtraLayout;

  @NonNull
  public final RecyclerView rvProducts;

  @NonNull
  public final TextView tvMeidouCount;

  @NonNull
  public final TextView tvPriceUnit;

  @NonNull
  public final TextView tvCurrency;

  @NonNull
  public final TextView tvAgreement;

  /**
   * Found under id talnenix_vip__ll_vip_sub_product_submit.
   */
  @NonNull
  public final TalneNixGradientBackgroundLayout submitButton;

  /**
   * Private, so instances come only from bind after every view has been found; that is what lets
   * each field be marked NonNull.
   */
  private TalnenixMyRechargeBinding(@NonNull FrameLayout rootView, @NonNull View maskContainer, @NonNull LinearLayout contentLayout, @NonNull ImageView talnenixMdScartMainHeadBg, @NonNull FontIconView closeButton, @NonNull TextView tvTitle, @NonNull TextView tvCreditsLeft, @NonNull LinearLayout overseasLayout, @NonNull LinearLayout domesticLayout, @NonNull LinearLayout domesticExtraLayout, @NonNull RecyclerView rvProducts, @NonNull TextView tvMeidouCount, @NonNull TextView tvPriceUnit, @NonNull TextView tvCurrency, @NonNull TextView tvAgreement, @NonNull TalneNixGradientBackgroundLayout submitButton) {
    this.rootView = rootView;
    this.maskContainer = maskContainer;
    this.contentLayout = contentLayout;
    this.talnenixMdScartMainHeadBg = talnenixMdScartMainHeadBg;
    this.closeButton = closeButton;
    this.tvTitle = tvTitle;
    this.tvCreditsLeft = tvCreditsLeft;
    this.overseasLayout = overseasLayout;
    this.domesticLayout = domesticLayout;
    this.domesticExtraLayout = domesticExtraLayout;
    this.rvProducts = rvProducts;
    this.tvMeidouCount = tvMeidouCount;
    this.tvPriceUnit = tvPriceUnit;
    this.tvCurrency = tvCurrency;
    this.tvAgreement = tvAgreement;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TalnenixMyRechargeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has nothing to build layout params from, so the root's
    // layout_ attributes in the XML are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalnenixMyRechargeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with the parent but without attaching lets the parent supply layout params for the
    // root. The view is added on the next lines, so bind always receives the inflated root and not
    // the parent.
    View root = inflater.inflate(R.layout.talnenix_my_recharge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixMyRechargeBinding bind(@NonNull View rootView) {
    // Declared outside the block so that, after a break, it still holds the id of the view that
    // was not found.
    int id;
    // Each lookup sets id first and breaks out of this labeled block if the view is absent.
    // Reaching the end of the block means every view was found.
    missingId: {
      id = R.id.talnenix_md_scart_main_container_rl;
      View maskContainer = ViewBindings.findChildViewById(rootView, id);
      if (maskContainer == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_main_head_bg;
      ImageView talnenixMdScartMainHeadBg = ViewBindings.findChildViewById(rootView, id);
      if (talnenixMdScartMainHeadBg == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_close;
      FontIconView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_credits_left;
      TextView tvCreditsLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditsLeft == null) {
        break missingId;
      }

      id = R.id.overseas_layout;
      LinearLayout overseasLayout = ViewBindings.findChildViewById(rootView, id);
      if (overseasLayout == null) {
        break missingId;
      }

      id = R.id.domestic_layout;
      LinearLayout domesticLayout = ViewBindings.findChildViewById(rootView, id);
      if (domesticLayout == null) {
        break missingId;
      }

      id = R.id.domestic_extra_layout;
      LinearLayout domesticExtraLayout = ViewBindings.findChildViewById(rootView, id);
      if (domesticExtraLayout == null) {
        break missingId;
      }

      id = R.id.rv_products;
      RecyclerView rvProducts = ViewBindings.findChildViewById(rootView, id);
      if (rvProducts == null) {
        break missingId;
      }

      id = R.id.tv_meidou_count;
      TextView tvMeidouCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMeidouCount == null) {
        break missingId;
      }

      id = R.id.tv_price_unit;
      TextView tvPriceUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceUnit == null) {
        break missingId;
      }

      id = R.id.tv_currency;
      TextView tvCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrency == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__ll_vip_sub_product_submit;
      TalneNixGradientBackgroundLayout submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new TalnenixMyRechargeBinding((FrameLayout) rootView, maskContainer, contentLayout, talnenixMdScartMainHeadBg, closeButton, tvTitle, tvCreditsLeft, overseasLayout, domesticLayout, domesticExtraLayout, rvProducts, tvMeidouCount, tvPriceUnit, tvCurrency, tvAgreement, submitButton);
    }
    // Reached only through a break. The message names the first missing id: a layout without
    // tv_currency fails with that id's full resource name, even if later views are absent too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
