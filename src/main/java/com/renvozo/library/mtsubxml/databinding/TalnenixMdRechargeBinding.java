/*
 * Turns the talnenix_md_recharge layout into typed view fields: a back icon, a count text, a
 * RecyclerView list, and a protocol and submit area. inflate creates the tree from the layout
 * resource and passes its root to bind. bind checks fifteen child IDs one after another and builds
 * the binding only when all are found. The first ID not found ends the search and is reported in a
 * NullPointerException.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.widget.FontIconView;
import com.renvozo.library.mtsubxml.widget.MarqueeTextView;
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout;

/**
 * Holds the views of the talnenix_md_recharge layout, with a FrameLayout as root. Each field is set
 * once in the constructor, and none is null after bind returns.
 */
public final class TalnenixMdRechargeBinding implements ViewBinding {
  /**
   * The same object bind received as rootView, cast to FrameLayout; getRoot returns it.
   */
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FontIconView backIcon;

  @NonNull
  public final TextView countText;

  @NonNull
  public final LinearLayoutCompat rechargeLayout;

  @NonNull
  public final RecyclerView rechargeList;

  @NonNull
  public final ImageView meidouIcon;

  @NonNull
  public final ImageView protocolImageBg;

  @NonNull
  public final View protocolLine;

  @NonNull
  public final LinearLayout protocolLayout;

  @NonNull
  public final LinearLayout protocolInnerLayout;

  @NonNull
  public final TalneNixGradientBackgroundLayout submitLayout;

  @NonNull
  public final TextView protocolAgreementText;

  @NonNull
  public final TextView protocolBadgeText;

  @NonNull
  public final MarqueeTextView submitSubtitle;

  @NonNull
  public final TextView submitTitle;

  public TalnenixMdRechargeBinding(@NonNull FrameLayout root, @NonNull FontIconView backIcon,
      @NonNull TextView countText, @NonNull LinearLayoutCompat rechargeLayout,
      @NonNull RecyclerView rechargeList, @NonNull LinearLayoutCompat mainContainer,
      @NonNull ImageView meidouIcon, @NonNull ImageView protocolImageBg, @NonNull View protocolLine,
      @NonNull LinearLayout protocolLayout, @NonNull LinearLayout protocolInnerLayout,
      @NonNull TalneNixGradientBackgroundLayout submitLayout,
      @NonNull TextView protocolAgreementText, @NonNull TextView protocolBadgeText,
      @NonNull MarqueeTextView submitSubtitle, @NonNull TextView submitTitle) {
    this.root = root;
    this.backIcon = backIcon;
    this.countText = countText;
    this.rechargeLayout = rechargeLayout;
    this.rechargeList = rechargeList;
    this.meidouIcon = meidouIcon;
    this.protocolImageBg = protocolImageBg;
    this.protocolLine = protocolLine;
    this.protocolLayout = protocolLayout;
    this.protocolInnerLayout = protocolInnerLayout;
    this.submitLayout = submitLayout;
    this.protocolAgreementText = protocolAgreementText;
    this.protocolBadgeText = protocolBadgeText;
    this.submitSubtitle = submitSubtitle;
    this.submitTitle = submitTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static TalnenixMdRechargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so inflate returns the layout root, not the parent, while parent
    // still supplies the root's layout params; when attachToParent is true the root is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.talnenix_md_recharge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixMdRechargeBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block; since id is reassigned right before each
    // lookup, it names the missing view when control reaches the throw below.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss, so if both the back icon and
      // the count text were absent only the back icon's ID would be reported.
      id = R.id.talnenix_md_recharge_back;
      FontIconView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.talnenix_md_recharge_count;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.talnenix_md_recharge_ll;
      LinearLayoutCompat rechargeLayout = ViewBindings.findChildViewById(rootView, id);
      if (rechargeLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_md_recharge_rv;
      RecyclerView rechargeList = ViewBindings.findChildViewById(rootView, id);
      if (rechargeList == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_main_container;
      LinearLayoutCompat mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.talnenix_meidou_icon;
      ImageView meidouIcon = ViewBindings.findChildViewById(rootView, id);
      if (meidouIcon == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_protocol_image_bg;
      ImageView protocolImageBg = ViewBindings.findChildViewById(rootView, id);
      if (protocolImageBg == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_protocol_line;
      View protocolLine = ViewBindings.findChildViewById(rootView, id);
      if (protocolLine == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_protocol_ll;
      LinearLayout protocolLayout = ViewBindings.findChildViewById(rootView, id);
      if (protocolLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_protocol_llll;
      LinearLayout protocolInnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (protocolInnerLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__ll_vip_sub_product_submit;
      // findChildViewById returns an unchecked generic type, so if the view under this ID is not a
      // TalneNixGradientBackgroundLayout the ClassCastException comes from this assignment, not
      // from the null check.
      TalneNixGradientBackgroundLayout submitLayout = ViewBindings.findChildViewById(rootView, id);
      if (submitLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_protocol_agreement;
      TextView protocolAgreementText = ViewBindings.findChildViewById(rootView, id);
      if (protocolAgreementText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_protocol_badge;
      TextView protocolBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (protocolBadgeText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_submit_subtitle;
      // Same rule for the MarqueeTextView: the layout must declare that class, or a subclass of
      // it, under this ID.
      MarqueeTextView submitSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (submitSubtitle == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_submit_title;
      TextView submitTitle = ViewBindings.findChildViewById(rootView, id);
      if (submitTitle == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; the cast requires the layout's root
      // element to be a FrameLayout.
      return new TalnenixMdRechargeBinding((FrameLayout) rootView, backIcon, countText, rechargeLayout,
          rechargeList, mainContainer, meidouIcon, protocolImageBg, protocolLine, protocolLayout,
          protocolInnerLayout, submitLayout, protocolAgreementText, protocolBadgeText, submitSubtitle,
          submitTitle);
    }
    // getResourceName turns the integer ID into its resource name, so the message shows which view
    // is missing instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
