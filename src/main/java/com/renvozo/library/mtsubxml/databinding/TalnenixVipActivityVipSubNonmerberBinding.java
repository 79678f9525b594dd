/*
 * Binds the views of one inflated layout to typed, final fields so that callers can reach them
 * without their own lookups. inflate builds the view tree from the layout resource, adds it to a
 * parent when asked, and hands it to bind. bind finds every required id in a fixed order and calls
 * the constructor only when all of them are present. The constructor stores the root and a subset
 * of the found views, and the binding keeps no other state.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.ui.banner.BannerIndicator;
import com.renvozo.library.mtsubxml.widget.FlexBoxLayout;
import com.renvozo.library.mtsubxml.widget.FontIconView;
import com.renvozo.library.mtsubxml.widget.MarqueeTextView;
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout;

/**
 * View binding for the talnenix_vip__activity_vip_sub_nonmerber layout. Its root must be a
 * ScrollView. Every id looked up in bind must be present under it, though only some of the found
 * views are kept as fields.
 */
public final class TalnenixVipActivityVipSubNonmerberBinding implements ViewBinding {
  /**
   * Every field is assigned once in the constructor from a view that bind found under the root, so
   * none is null after a successful bind.
   */
  @NonNull
  public final FlexBoxLayout flexBoxLayout;

  @NonNull
  public final RecyclerView nonmemberRecyclerView;

  @NonNull
  public final BannerIndicator topBannerIndicator;

  @NonNull
  public final RecyclerView topBannerRecyclerView;

  @NonNull
  public final FontIconView closeIcon;

  @NonNull
  public final TalneNixGradientBackgroundLayout submitButtonLayout;

  @NonNull
  public final TextView contactUsText;

  @NonNull
  public final TextView faqText;

  @NonNull
  public final AppCompatTextView protocolAgreementText;

  @NonNull
  public final MarqueeTextView submitSubtitleText;

  @NonNull
  public final TextView submitTitleText;

  @NonNull
  public final LinearLayout resumeBuyLayout;

  @NonNull
  public final LinearLayout subRenewalManagementLayout;

  /**
   * Holds the root that bind received and cast to ScrollView. getRoot returns it.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * Parameters follow bind's lookup order after the root, and the constructor keeps only the root
   * and thirteen of the views, dropping the rest. Arguments are matched by position and many share
   * a type, so a swapped pair of TextView arguments still compiles. Any change here must be
   * mirrored in the call at the end of bind.
   */
  public TalnenixVipActivityVipSubNonmerberBinding(@NonNull ScrollView scrollView,
      @NonNull LinearLayout contactUsLayout, @NonNull FlexBoxLayout flexBoxLayout,
      @NonNull LinearLayout friendBuyLayout, @NonNull LinearLayoutCompat activityLayout,
      @NonNull RecyclerView nonmemberRecyclerView, @NonNull BannerIndicator topBannerIndicator,
      @NonNull RecyclerView topBannerRecyclerView, @NonNull FontIconView closeIcon,
      @NonNull TalneNixGradientBackgroundLayout submitButtonLayout,
      @NonNull TextView contactUsText, @NonNull TextView faqText, @NonNull TextView friendBuyText,
      @NonNull TextView privacyPolicyText, @NonNull TextView redeemCodeText,
      @NonNull TextView resumeBuyText, @NonNull TextView serviceText,
      @NonNull TextView subRenewalManagementText, @NonNull TextView vipAgreementText,
      @NonNull AppCompatTextView protocolAgreementText, @NonNull MarqueeTextView submitSubtitleText,
      @NonNull TextView submitTitleText, @NonNull View footerLinkDivider1,
      @NonNull View footerLinkDivider2, @NonNull View footerLinkDivider3,
      @NonNull View footerLinkDivider4, @NonNull View footerLinkDivider5,
      @NonNull View footerLinkDividerS, @NonNull LinearLayout privacyPolicyLayout,
      @NonNull LinearLayout questionLayout, @NonNull LinearLayout redeemCodeLayout,
      @NonNull LinearLayout resumeBuyLayout, @NonNull LinearLayout serviceLayout,
      @NonNull LinearLayout subRenewalManagementLayout) {
    // Nothing here checks for null. @NonNull is only a contract, and bind meets it by returning
    // before this call whenever a lookup fails.
    this.scrollView = scrollView;
    this.flexBoxLayout = flexBoxLayout;
    this.nonmemberRecyclerView = nonmemberRecyclerView;
    this.topBannerIndicator = topBannerIndicator;
    this.topBannerRecyclerView = topBannerRecyclerView;
    this.closeIcon = closeIcon;
    this.submitButtonLayout = submitButtonLayout;
    this.contactUsText = resumeBuyText;
    this.faqText = faqText;
    this.protocolAgreementText = protocolAgreementText;
    this.submitSubtitleText = submitSubtitleText;
    this.submitTitleText = submitTitleText;
    this.resumeBuyLayout = resumeBuyLayout;
    this.subRenewalManagementLayout = subRenewalManagementLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the very object passed to bind, not a copy, so this is the view to put on screen.
    return scrollView;
  }

  @NonNull
  public static TalnenixVipActivityVipSubNonmerberBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to be applied against, and
    // nothing is attached. The caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalnenixVipActivityVipSubNonmerberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so the inflater uses parent only to make the root's
    // layout parameters and returns the root rather than parent. The explicit addView then does
    // the attaching.
    View root = inflater.inflate(R.layout.talnenix_vip__activity_vip_sub_nonmerber, parent, false);
    // parent may be null only while attachToParent is false. With true and a null parent, addView
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so when an id is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Looks up 33 ids in a fixed order and stops at the first one with no matching view. The cast to
   * ScrollView comes only after all are found, so a root of another type fails with
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public static TalnenixVipActivityVipSubNonmerberBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported.
    int id;
    // Each failed lookup breaks out of this labeled block, past the return, to the throw below,
    // with id still holding the id that failed. For example, if question_layout is absent, the 28
    // lookups before it succeed, its break leaves id equal to R.id.question_layout, and the
    // message names that resource.
    missingId: {
      id = R.id.contact_us_layout;
      // findChildViewById searches under rootView and gives null when nothing matches. Its generic
      // return is an unchecked cast, so a view of another class under this id throws
      // ClassCastException at this assignment instead of reaching the throw.
      LinearLayout contactUsLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactUsLayout == null) {
        break missingId;
      }

      id = R.id.flex_box_layout;
      FlexBoxLayout flexBoxLayout = ViewBindings.findChildViewById(rootView, id);
      if (flexBoxLayout == null) {
        break missingId;
      }

      // Like activityLayout, the dividers and several other views below, this view must exist for
      // bind to succeed, even though the constructor does not keep it.
      id = R.id.friend_buy_layout;
      LinearLayout friendBuyLayout = ViewBindings.findChildViewById(rootView, id);
      if (friendBuyLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_activity_ll;
      LinearLayoutCompat activityLayout = ViewBindings.findChildViewById(rootView, id);
      if (activityLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_activity_nonmerber_rv;
      RecyclerView nonmemberRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (nonmemberRecyclerView == null) {
        break missingId;
      }

      id = R.id.talnenix_activity_top_banner_index;
      BannerIndicator topBannerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (topBannerIndicator == null) {
        break missingId;
      }

      id = R.id.talnenix_activity_top_banner_rv;
      RecyclerView topBannerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (topBannerRecyclerView == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_close;
      FontIconView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__ll_vip_sub_product_submit;
      TalneNixGradientBackgroundLayout submitButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (submitButtonLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_footer_contact_us;
      TextView contactUsText = ViewBindings.findChildViewById(rootView, id);
      if (contactUsText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_footer_faq;
      TextView faqText = ViewBindings.findChildViewById(rootView, id);
      if (faqText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_footer_friend_buy;
      TextView friendBuyText = ViewBindings.findChildViewById(rootView, id);
      if (friendBuyText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_footer_privacy_policy;
      TextView privacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_footer_redeem_code;
      TextView redeemCodeText = ViewBindings.findChildViewById(rootView, id);
      if (redeemCodeText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_footer_resume_buy;
      TextView resumeBuyText = ViewBindings.findChildViewById(rootView, id);
      if (resumeBuyText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_footer_service;
      TextView serviceText = ViewBindings.findChildViewById(rootView, id);
      if (serviceText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_footer_sub_renewal_management;
      TextView subRenewalManagementText = ViewBindings.findChildViewById(rootView, id);
      if (subRenewalManagementText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_footer_vip_agreement;
      TextView vipAgreementText = ViewBindings.findChildViewById(rootView, id);
      if (vipAgreementText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_protocol_agreement;
      AppCompatTextView protocolAgreementText = ViewBindings.findChildViewById(rootView, id);
      if (protocolAgreementText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_submit_subtitle;
      MarqueeTextView submitSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (submitSubtitleText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_submit_title;
      TextView submitTitleText = ViewBindings.findChildViewById(rootView, id);
      if (submitTitleText == null) {
        break missingId;
      }

      // Six divider views follow, 1 to 5 and s. Each is required and none is kept, so removing one
      // from the layout makes every bind throw.
      id = R.id.talnenix_vip__v_footer_link_divider_1;
      View footerLinkDivider1 = ViewBindings.findChildViewById(rootView, id);
      if (footerLinkDivider1 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__v_footer_link_divider_2;
      View footerLinkDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (footerLinkDivider2 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__v_footer_link_divider_3;
      View footerLinkDivider3 = ViewBindings.findChildViewById(rootView, id);
      if (footerLinkDivider3 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__v_footer_link_divider_4;
      View footerLinkDivider4 = ViewBindings.findChildViewById(rootView, id);
      if (footerLinkDivider4 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__v_footer_link_divider_5;
      View footerLinkDivider5 = ViewBindings.findChildViewById(rootView, id);
      if (footerLinkDivider5 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__v_footer_link_divider_s;
      View footerLinkDividerS = ViewBindings.findChildViewById(rootView, id);
      if (footerLinkDividerS == null) {
        break missingId;
      }

      // The six container layouts here are looked up last. Of them, only resumeBuyLayout and
      // subRenewalManagementLayout become fields.
      id = R.id.privacy_policy_layout;
      LinearLayout privacyPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLayout == null) {
        break missingId;
      }

      id = R.id.question_layout;
      LinearLayout questionLayout = ViewBindings.findChildViewById(rootView, id);
      if (questionLayout == null) {
        break missingId;
      }

      id = R.id.redeem_code_layout;
      LinearLayout redeemCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (redeemCodeLayout == null) {
        break missingId;
      }

      id = R.id.resume_buy_layout;
      LinearLayout resumeBuyLayout = ViewBindings.findChildViewById(rootView, id);
      if (resumeBuyLayout == null) {
        break missingId;
      }

      id = R.id.service_layout;
      LinearLayout serviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (serviceLayout == null) {
        break missingId;
      }

      id = R.id.sub_renewal_management_layout;
      LinearLayout subRenewalManagementLayout = ViewBindings.findChildViewById(rootView, id);
      if (subRenewalManagementLayout == null) {
        break missingId;
      }

      // Reached only when all 33 lookups succeed. Arguments are passed in the constructor's
      // parameter order, and the root is cast only here.
      return new TalnenixVipActivityVipSubNonmerberBinding((ScrollView) rootView, contactUsLayout,
          flexBoxLayout, friendBuyLayout, activityLayout, nonmemberRecyclerView,
          topBannerIndicator, topBannerRecyclerView, closeIcon, submitButtonLayout, contactUsText,
          faqText, friendBuyText, privacyPolicyText, redeemCodeText, resumeBuyText, serviceText,
          subRenewalManagementText, vipAgreementText, protocolAgreementText, submitSubtitleText,
          submitTitleText, footerLinkDivider1, footerLinkDivider2, footerLinkDivider3,
          footerLinkDivider4, footerLinkDivider5, footerLinkDividerS, privacyPolicyLayout,
          questionLayout, redeemCodeLayout, resumeBuyLayout, serviceLayout, subRenewalManagementLayout);
    }
    // getResourceName returns the package-qualified name in the form package:id/entry, so the
    // message names the missing id rather than its number. It is reported as a
    // NullPointerException, not a checked exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
