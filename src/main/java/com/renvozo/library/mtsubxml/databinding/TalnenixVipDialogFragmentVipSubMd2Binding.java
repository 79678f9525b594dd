/*
 * Binds the views of one dialog layout to typed final fields so the dialog code can reach them
 * directly. inflate builds the view tree from R.layout.talnenix_vip__dialog_fragment_vip_sub_md2,
 * optionally adds it to a parent, and hands the root to bind. bind looks up every required child
 * ID in a fixed order. It stops at the first ID it cannot find and throws a NullPointerException
 * naming it; otherwise it calls the constructor with all the views it found. The constructor
 * stores views in public final fields, so a binding never changes once built, and getRoot returns
 * the FrameLayout that bind received.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.widget.FlexBoxLayout;
import com.renvozo.library.mtsubxml.widget.FontIconView;
import com.renvozo.library.mtsubxml.widget.MarqueeTextView;
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout;

/**
 * Holds direct references to the views of layout talnenix_vip__dialog_fragment_vip_sub_md2, found
 * once in bind so callers avoid repeated findViewById calls. Each view stays reachable for as long
 * as this binding object is.
 */
public final class TalnenixVipDialogFragmentVipSubMd2Binding implements ViewBinding {
    /**
     * The root passed to bind, cast to FrameLayout there, so the layout's top-level element must
     * stay a FrameLayout or bind ends with a ClassCastException instead of returning.
     */
    @NonNull
    public final FrameLayout rootView;

    /**
     * Found under ID flex_box_layout. Like every field here, it is set only after bind has
     * confirmed its view is present, so it is non-null for as long as the binding exists.
     */
    @NonNull
    public final FlexBoxLayout flexBoxLayout;

    /**
     * Found under ID layout_account, one of the unprefixed IDs, and bound as LinearLayout, so the
     * layout element must be that class or a subclass.
     */
    @NonNull
    public final LinearLayout layoutAccount;

    /**
     * Found under ID talnenix_vip__cl_vip_sub_dialog_card and bound as ConstraintLayout; changing
     * the element's class in the layout means changing this field's type as well.
     */
    @NonNull
    public final ConstraintLayout clVipSubDialogCard;

    /**
     * Found under talnenix_vip__explain_bottom1; all the explain fields share the
     * TalneNixGradientBackgroundLayout type, which the lookups in bind depend on.
     */
    @NonNull
    public final TalneNixGradientBackgroundLayout explainBottom1;

    @NonNull
    public final TalneNixGradientBackgroundLayout explainBottom2;

    @NonNull
    public final TalneNixGradientBackgroundLayout explainTop1;

    @NonNull
    public final TalneNixGradientBackgroundLayout explainTop2;

    /**
     * Found under talnenix_vip__iv_vip_protocol_agreement and bound as FontIconView, while the
     * wrap field below is a RelativeLayout found under a separate ID.
     */
    @NonNull
    public final FontIconView ivVipProtocolAgreement;

    @NonNull
    public final RelativeLayout ivVipProtocolAgreementWrap;

    @NonNull
    public final LinearLayout ivVipProtocolExplain2;

    @NonNull
    public final LinearLayout ivVipProtocolLl;

    /**
     * Found under talnenix_vip__iv_vip_protocol_llll, and typed as ScrollView rather than
     * LinearLayout even though it sits beside ivVipProtocolLl.
     */
    @NonNull
    public final ScrollView ivVipProtocolLlll;

    @NonNull
    public final FontIconView ivVipSubAvatar;

    @NonNull
    public final FontIconView ivVipSubClose;

    @NonNull
    public final FontIconView ivVipSubException;

    @NonNull
    public final FontIconView ivVipSubException2;

    /**
     * Typed as plain View, so the element behind talnenix_vip__iv_vip_sub_exception2_bg can be of
     * any view class without breaking bind.
     */
    @NonNull
    public final View ivVipSubException2Bg;

    @NonNull
    public final TextView ivVipSubMeidouCount;

    /**
     * Bound as LinearLayoutCompat, unlike most of the container fields here, which are
     * LinearLayout; the two classes are not interchangeable for this assignment.
     */
    @NonNull
    public final LinearLayoutCompat ivVipSubMeidouLl;

    @NonNull
    public final ImageView ivVipSubUserAvatar;

    /**
     * Found under talnenix_vip__ll_vip_sub_product_submit; it shares its type with
     * llVipSubProductSubmitMeidou, so swapping the two constructor arguments would still compile.
     */
    @NonNull
    public final TalneNixGradientBackgroundLayout llVipSubProductSubmit;

    @NonNull
    public final TalneNixGradientBackgroundLayout llVipSubProductSubmitMeidou;

    @NonNull
    public final LinearLayout llVipSubProtocolAgreementTips;

    /**
     * Found under talnenix_vip__rv_vip_sub_banner and bound as ImageView; only rvVipSubBannerRv
     * and rvVipSubVipProducts among the rv fields are RecyclerViews.
     */
    @NonNull
    public final ImageView rvVipSubBanner;

    @NonNull
    public final ImageView rvVipSubBannerLogo;

    @NonNull
    public final RecyclerView rvVipSubBannerRv;

    @NonNull
    public final RecyclerView rvVipSubVipProducts;

    /**
     * The six footer TextView fields share one type, so the order of their constructor arguments
     * alone decides which view lands in which field.
     */
    @NonNull
    public final TextView tvFooterContactUs;

    @NonNull
    public final TextView tvFooterFaq;

    @NonNull
    public final TextView tvFooterPrivacyPolicy;

    @NonNull
    public final TextView tvFooterRedeemCode;

    @NonNull
    public final TextView tvFooterSubRenewalManagement;

    @NonNull
    public final TextView tvFooterVipAgreement;

    /**
     * tvOption1 and tvOption2 are found under talnenix_vip__tv_option1 and
     * talnenix_vip__tv_option2 and are separate views.
     */
    @NonNull
    public final TextView tvOption1;

    @NonNull
    public final TextView tvOption2;

    @NonNull
    public final TextView tvVipProtocolAgreement;

    @NonNull
    public final ScrollView tvVipProtocolAgreementSv;

    /**
     * Found under talnenix_vip__tv_vip_sub_product_submit_subtitle and typed as MarqueeTextView;
     * the layout element must be that class or bind fails on the cast.
     */
    @NonNull
    public final MarqueeTextView tvVipSubProductSubmitSubtitle;

    @NonNull
    public final MarqueeTextView tvVipSubProductSubmitSubtitleMeidou;

    @NonNull
    public final TextView tvVipSubProductSubmitTitle;

    @NonNull
    public final TextView tvVipSubProductSubmitTitleMeidou;

    @NonNull
    public final TextView tvVipSubProtocolAgreementTipsText;

    @NonNull
    public final TextView tvVipSubUserName;

    @NonNull
    public final MarqueeTextView tvVipSubVipInfo;

    /**
     * Typed as plain View, found under talnenix_vip__v_sub_background, so the layout can use any
     * view class for it.
     */
    @NonNull
    public final View vSubBackground;

    /**
     * Found under the unprefixed ID question_layout; this field and the two below it use IDs
     * without the talnenix_vip__ prefix.
     */
    @NonNull
    public final LinearLayout questionLayout;

    @NonNull
    public final LinearLayout redeemCodeLayout;

    @NonNull
    public final LinearLayout subRenewalManagementLayout;

    /**
     * Takes the looked-up views in the exact order bind passes them, one argument per required ID.
     * Many neighbouring parameters share a type, for example the TextView footer links, so a
     * reordered call would still compile but would put views in the wrong fields.
     */
    public TalnenixVipDialogFragmentVipSubMd2Binding(@NonNull FrameLayout rootView,
            @NonNull LinearLayout contactUsLayout,
            @NonNull FlexBoxLayout flexBoxLayout,
            @NonNull LinearLayout layoutAccount,
            @NonNull ConstraintLayout clVipSubDialogCard,
            @NonNull TalneNixGradientBackgroundLayout explainBottom1,
            @NonNull TalneNixGradientBackgroundLayout explainBottom2,
            @NonNull TalneNixGradientBackgroundLayout explainBottom3,
            @NonNull TalneNixGradientBackgroundLayout explainTop1,
            @NonNull TalneNixGradientBackgroundLayout explainTop2,
            @NonNull TalneNixGradientBackgroundLayout explainTop3, @NonNull FontIconView ivVipProtocolAgreement,
            @NonNull RelativeLayout ivVipProtocolAgreementWrap, @NonNull LinearLayout ivVipProtocolExplain2,
            @NonNull ImageView ivVipProtocolImageBg,
            @NonNull ImageView ivVipProtocolImageBgExplain2,
            @NonNull LinearLayout ivVipProtocolLl,
            @NonNull ScrollView ivVipProtocolLlll,
            @NonNull FontIconView ivVipSubAvatar,
            @NonNull FontIconView ivVipSubClose, @NonNull FontIconView ivVipSubException,
            @NonNull FontIconView ivVipSubException2, @NonNull View ivVipSubException2Bg,
            @NonNull TextView ivVipSubMeidouCount, @NonNull LinearLayoutCompat ivVipSubMeidouLl,
            @NonNull ImageView ivVipSubUserAvatar, @NonNull LinearLayoutCompat llVipOption,
            @NonNull TalneNixGradientBackgroundLayout llVipSubProductSubmit,
            @NonNull TalneNixGradientBackgroundLayout llVipSubProductSubmitMeidou,
            @NonNull LinearLayout llVipSubProtocolAgreementTips,
            @NonNull ImageView rvVipSubBanner,
            @NonNull ImageView rvVipSubBannerLogo,
            @NonNull RecyclerView rvVipSubBannerRv,
            @NonNull RecyclerView rvVipSubVipProducts,
            @NonNull TextView tvFooterContactUs, @NonNull TextView tvFooterFaq,
            @NonNull TextView tvFooterPrivacyPolicy, @NonNull TextView tvFooterRedeemCode,
            @NonNull TextView tvFooterResumeBuy,
            @NonNull FontIconView tvFooterResumeBuyFont,
            @NonNull TextView tvFooterSubRenewalManagement, @NonNull TextView tvFooterVipAgreement,
            @NonNull TextView tvOption1,
            @NonNull TextView tvOption2, @NonNull View tvVipBottomBg,
            @NonNull TextView tvVipProtocolAgreement,
            @NonNull ScrollView tvVipProtocolAgreementSv,
            @NonNull TextView tvVipProtocolBadge,
            @NonNull TextView tvVipProtocolBadgeExplain2,
            @NonNull MarqueeTextView tvVipSubProductSubmitSubtitle,
            @NonNull MarqueeTextView tvVipSubProductSubmitSubtitleMeidou,
            @NonNull TextView tvVipSubProductSubmitTitle,
            @NonNull TextView tvVipSubProductSubmitTitleMeidou,
            @NonNull TextView tvVipSubProtocolAgreementTipsText,
            @NonNull TextView tvVipSubUserName, @NonNull MarqueeTextView tvVipSubVipInfo,
            @NonNull View vFooterLinkDivider1, @NonNull View vFooterLinkDivider2,
            @NonNull View vFooterLinkDivider3, @NonNull View vFooterLinkDivider4,
            @NonNull View vSubBackground, @NonNull LinearLayout questionLayout,
            @NonNull LinearLayout redeemCodeLayout, @NonNull LinearLayout resumeBuyLayout,
            @NonNull LinearLayout subRenewalManagementLayout) {
        // rootView is the object bind received, so getRoot and every stored view belong to the
        // same inflated tree.
        this.rootView = rootView;
        this.flexBoxLayout = flexBoxLayout;
        this.layoutAccount = layoutAccount;
        this.clVipSubDialogCard = clVipSubDialogCard;
        this.explainBottom1 = explainBottom1;
        this.explainBottom2 = explainBottom2;
        this.explainTop1 = explainTop1;
        this.explainTop2 = explainTop2;
        this.ivVipProtocolAgreement = ivVipProtocolAgreement;
        this.ivVipProtocolAgreementWrap = ivVipProtocolAgreementWrap;
        this.ivVipProtocolExplain2 = ivVipProtocolExplain2;
        this.ivVipProtocolLl = ivVipProtocolLl;
        this.ivVipProtocolLlll = ivVipProtocolLlll;
        this.ivVipSubAvatar = ivVipSubAvatar;
        this.ivVipSubClose = ivVipSubClose;
        this.ivVipSubException = ivVipSubException;
        this.ivVipSubException2 = ivVipSubException2;
        this.ivVipSubException2Bg = ivVipSubException2Bg;
        this.ivVipSubMeidouCount = ivVipSubMeidouCount;
        this.ivVipSubMeidouLl = ivVipSubMeidouLl;
        this.ivVipSubUserAvatar = ivVipSubUserAvatar;
        this.llVipSubProductSubmit = llVipSubProductSubmit;
        this.llVipSubProductSubmitMeidou = llVipSubProductSubmitMeidou;
        this.llVipSubProtocolAgreementTips = llVipSubProtocolAgreementTips;
        this.rvVipSubBanner = rvVipSubBanner;
        this.rvVipSubBannerLogo = rvVipSubBannerLogo;
        this.rvVipSubBannerRv = rvVipSubBannerRv;
        this.rvVipSubVipProducts = rvVipSubVipProducts;
        this.tvFooterContactUs = tvFooterContactUs;
        this.tvFooterFaq = tvFooterFaq;
        this.tvFooterPrivacyPolicy = tvFooterPrivacyPolicy;
        this.tvFooterRedeemCode = tvFooterRedeemCode;
        this.tvFooterSubRenewalManagement = tvFooterSubRenewalManagement;
        this.tvFooterVipAgreement = tvFooterVipAgreement;
        this.tvOption1 = tvOption1;
        this.tvOption2 = tvOption2;
        this.tvVipProtocolAgreement = tvVipProtocolAgreement;
        this.tvVipProtocolAgreementSv = tvVipProtocolAgreementSv;
        this.tvVipSubProductSubmitSubtitle = tvVipSubProductSubmitSubtitle;
        this.tvVipSubProductSubmitSubtitleMeidou = tvVipSubProductSubmitSubtitleMeidou;
        this.tvVipSubProductSubmitTitle = tvVipSubProductSubmitTitle;
        this.tvVipSubProductSubmitTitleMeidou = tvVipSubProductSubmitTitleMeidou;
        this.tvVipSubProtocolAgreementTipsText = tvVipSubProtocolAgreementTipsText;
        this.tvVipSubUserName = tvVipSubUserName;
        this.tvVipSubVipInfo = tvVipSubVipInfo;
        this.vSubBackground = vSubBackground;
        this.questionLayout = questionLayout;
        this.redeemCodeLayout = redeemCodeLayout;
        this.subRenewalManagementLayout = subRenewalManagementLayout;
    }

    /**
     * Returns the stored root without any lookup and narrows the ViewBinding return type to
     * FrameLayout, so callers need no cast.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout and binds it in one step; the result matches calling bind on the root
     * that inflate produced.
     */
    @NonNull
    public static TalnenixVipDialogFragmentVipSubMd2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater derive layout params from a non-null parent
        // without attaching the view, so attaching happens only in the explicit step below and
        // only when requested.
        View root = inflater.inflate(R.layout.talnenix_vip__dialog_fragment_vip_sub_md2, parent, false);
        // With attachToParent true, parent is dereferenced here, so that call needs a non-null
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if a required ID is missing, the exception comes after
        // the root has already been added to parent.
        return bind(root);
    }

    /**
     * Works on any already inflated root for this layout, not only one built by inflate; it
     * returns a complete binding or throws, and never returns a partial binding.
     */
    @NonNull
    public static TalnenixVipDialogFragmentVipSubMd2Binding bind(@NonNull View rootView) {
        // id is declared outside the labelled block and assigned before each lookup, so after a
        // break it still holds the ID that failed, which the throw at the end turns into a
        // readable name.
        int id;
        // Every break missingId jumps past the return to the throw after this block, so the only
        // path that avoids throwing is reaching the return.
        missingId: {
            // Lookups run in this order and stop at the first miss. If contact_us_layout and
            // flex_box_layout were both absent, the exception would name only contact_us_layout.
            id = R.id.contact_us_layout;
            // findChildViewById returns null rather than throwing when nothing under rootView
            // carries the ID, and the null check that follows turns that into the break.
            LinearLayout contactUsLayout = ViewBindings.findChildViewById(rootView, id);
            if (contactUsLayout == null) {
                break missingId;
            }

            id = R.id.flex_box_layout;
            FlexBoxLayout flexBoxLayout = ViewBindings.findChildViewById(rootView, id);
            if (flexBoxLayout == null) {
                break missingId;
            }

            id = R.id.layout_account;
            LinearLayout layoutAccount = ViewBindings.findChildViewById(rootView, id);
            if (layoutAccount == null) {
                break missingId;
            }

            // This ID uses the talnenix_vip__ prefix while the three above do not; each lookup
            // uses the exact R.id name, so IDs must match the layout character for character.
            id = R.id.talnenix_vip__cl_vip_sub_dialog_card;
            ConstraintLayout clVipSubDialogCard = ViewBindings.findChildViewById(rootView, id);
            if (clVipSubDialogCard == null) {
                break missingId;
            }

            // The explain top and bottom views are all declared as TalneNixGradientBackgroundLayout.
            // Changing one of them in the layout XML also means changing its type here, or the
            // assignment cast fails.
            id = R.id.talnenix_vip__explain_bottom1;
            TalneNixGradientBackgroundLayout explainBottom1 = ViewBindings.findChildViewById(rootView, id);
            if (explainBottom1 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__explain_bottom2;
            TalneNixGradientBackgroundLayout explainBottom2 = ViewBindings.findChildViewById(rootView, id);
            if (explainBottom2 == null) {
                break missingId;
            }

            // bind requires this ID like any other, so removing the view from the layout makes
            // bind throw even though it is one of the later explain lookups.
            id = R.id.talnenix_vip__explain_bottom3;
            TalneNixGradientBackgroundLayout explainBottom3 = ViewBindings.findChildViewById(rootView, id);
            if (explainBottom3 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__explain_top1;
            TalneNixGradientBackgroundLayout explainTop1 = ViewBindings.findChildViewById(rootView, id);
            if (explainTop1 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__explain_top2;
            TalneNixGradientBackgroundLayout explainTop2 = ViewBindings.findChildViewById(rootView, id);
            if (explainTop2 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__explain_top3;
            TalneNixGradientBackgroundLayout explainTop3 = ViewBindings.findChildViewById(rootView, id);
            if (explainTop3 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_protocol_agreement;
            FontIconView ivVipProtocolAgreement = ViewBindings.findChildViewById(rootView, id);
            if (ivVipProtocolAgreement == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_protocol_agreement_wrap;
            RelativeLayout ivVipProtocolAgreementWrap = ViewBindings.findChildViewById(rootView, id);
            if (ivVipProtocolAgreementWrap == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_protocol_explain2;
            LinearLayout ivVipProtocolExplain2 = ViewBindings.findChildViewById(rootView, id);
            if (ivVipProtocolExplain2 == null) {
                break missingId;
            }

            // The two protocol image background IDs are required here too; a layout variant that
            // omits either one fails with a message naming the first one missing.
            id = R.id.talnenix_vip__iv_vip_protocol_image_bg;
            ImageView ivVipProtocolImageBg = ViewBindings.findChildViewById(rootView, id);
            if (ivVipProtocolImageBg == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_protocol_image_bg_explain2;
            ImageView ivVipProtocolImageBgExplain2 = ViewBindings.findChildViewById(rootView, id);
            if (ivVipProtocolImageBgExplain2 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_protocol_ll;
            LinearLayout ivVipProtocolLl = ViewBindings.findChildViewById(rootView, id);
            if (ivVipProtocolLl == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_protocol_llll;
            // The ID ends in llll and the view is typed as ScrollView; a layout that declares it
            // with another container class fails at this assignment.
            ScrollView ivVipProtocolLlll = ViewBindings.findChildViewById(rootView, id);
            if (ivVipProtocolLlll == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_avatar;
            FontIconView ivVipSubAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivVipSubAvatar == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_close;
            FontIconView ivVipSubClose = ViewBindings.findChildViewById(rootView, id);
            if (ivVipSubClose == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_exception;
            FontIconView ivVipSubException = ViewBindings.findChildViewById(rootView, id);
            if (ivVipSubException == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_exception2;
            FontIconView ivVipSubException2 = ViewBindings.findChildViewById(rootView, id);
            if (ivVipSubException2 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_exception2_bg;
            // Declared as plain View, so any view class in the layout satisfies this lookup
            // without a cast failure.
            View ivVipSubException2Bg = ViewBindings.findChildViewById(rootView, id);
            if (ivVipSubException2Bg == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_meidou_count;
            TextView ivVipSubMeidouCount = ViewBindings.findChildViewById(rootView, id);
            if (ivVipSubMeidouCount == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_meidou_ll;
            // The inferred type is LinearLayoutCompat, so the layout element must be that class or
            // a subclass, not a plain LinearLayout.
            LinearLayoutCompat ivVipSubMeidouLl = ViewBindings.findChildViewById(rootView, id);
            if (ivVipSubMeidouLl == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_user_avatar;
            ImageView ivVipSubUserAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivVipSubUserAvatar == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__ll_vip_option;
            // The ll_vip_option ID is also typed LinearLayoutCompat; it is checked at this point
            // in the order, between the user avatar and the submit layouts.
            LinearLayoutCompat llVipOption = ViewBindings.findChildViewById(rootView, id);
            if (llVipOption == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__ll_vip_sub_product_submit;
            TalneNixGradientBackgroundLayout llVipSubProductSubmit = ViewBindings.findChildViewById(rootView, id);
            if (llVipSubProductSubmit == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__ll_vip_sub_product_submit_meidou;
            TalneNixGradientBackgroundLayout llVipSubProductSubmitMeidou = ViewBindings.findChildViewById(rootView, id);
            if (llVipSubProductSubmitMeidou == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__ll_vip_sub_protocol_agreement_tips;
            LinearLayout llVipSubProtocolAgreementTips = ViewBindings.findChildViewById(rootView, id);
            if (llVipSubProtocolAgreementTips == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__rv_vip_sub_banner;
            // This ID and banner_logo are bound as ImageView, while banner_rv and vip_products
            // below are bound as RecyclerView; each layout element must keep the class that
            // matches.
            ImageView rvVipSubBanner = ViewBindings.findChildViewById(rootView, id);
            if (rvVipSubBanner == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__rv_vip_sub_banner_logo;
            ImageView rvVipSubBannerLogo = ViewBindings.findChildViewById(rootView, id);
            if (rvVipSubBannerLogo == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__rv_vip_sub_banner_rv;
            RecyclerView rvVipSubBannerRv = ViewBindings.findChildViewById(rootView, id);
            if (rvVipSubBannerRv == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__rv_vip_sub_vip_products;
            RecyclerView rvVipSubVipProducts = ViewBindings.findChildViewById(rootView, id);
            if (rvVipSubVipProducts == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_footer_contact_us;
            TextView tvFooterContactUs = ViewBindings.findChildViewById(rootView, id);
            if (tvFooterContactUs == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_footer_faq;
            TextView tvFooterFaq = ViewBindings.findChildViewById(rootView, id);
            if (tvFooterFaq == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_footer_privacy_policy;
            TextView tvFooterPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
            if (tvFooterPrivacyPolicy == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_footer_redeem_code;
            TextView tvFooterRedeemCode = ViewBindings.findChildViewById(rootView, id);
            if (tvFooterRedeemCode == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_footer_resume_buy;
            TextView tvFooterResumeBuy = ViewBindings.findChildViewById(rootView, id);
            if (tvFooterResumeBuy == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_footer_resume_buy_font;
            // The resume buy font ID is bound as FontIconView, not TextView like the footer link
            // beside it, so its layout element must be a FontIconView.
            FontIconView tvFooterResumeBuyFont = ViewBindings.findChildViewById(rootView, id);
            if (tvFooterResumeBuyFont == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_footer_sub_renewal_management;
            TextView tvFooterSubRenewalManagement = ViewBindings.findChildViewById(rootView, id);
            if (tvFooterSubRenewalManagement == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_footer_vip_agreement;
            TextView tvFooterVipAgreement = ViewBindings.findChildViewById(rootView, id);
            if (tvFooterVipAgreement == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_option1;
            TextView tvOption1 = ViewBindings.findChildViewById(rootView, id);
            if (tvOption1 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_option2;
            TextView tvOption2 = ViewBindings.findChildViewById(rootView, id);
            if (tvOption2 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_bottom_bg;
            // Typed as plain View, so its element can be of any class, but the ID must still be
            // present.
            View tvVipBottomBg = ViewBindings.findChildViewById(rootView, id);
            if (tvVipBottomBg == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_protocol_agreement;
            TextView tvVipProtocolAgreement = ViewBindings.findChildViewById(rootView, id);
            if (tvVipProtocolAgreement == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_protocol_agreement_sv;
            // Bound as ScrollView, matching ivVipProtocolLlll; both protocol scroll containers
            // must stay ScrollViews in the layout.
            ScrollView tvVipProtocolAgreementSv = ViewBindings.findChildViewById(rootView, id);
            if (tvVipProtocolAgreementSv == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_protocol_badge;
            TextView tvVipProtocolBadge = ViewBindings.findChildViewById(rootView, id);
            if (tvVipProtocolBadge == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_protocol_badge_explain2;
            TextView tvVipProtocolBadgeExplain2 = ViewBindings.findChildViewById(rootView, id);
            if (tvVipProtocolBadgeExplain2 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_sub_product_submit_subtitle;
            // The layout element for this ID must be a MarqueeTextView or a subclass, otherwise
            // the assignment throws ClassCastException instead of reaching the null check.
            MarqueeTextView tvVipSubProductSubmitSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvVipSubProductSubmitSubtitle == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_sub_product_submit_subtitle_meidou;
            MarqueeTextView tvVipSubProductSubmitSubtitleMeidou = ViewBindings.findChildViewById(rootView, id);
            if (tvVipSubProductSubmitSubtitleMeidou == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_sub_product_submit_title;
            TextView tvVipSubProductSubmitTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvVipSubProductSubmitTitle == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_sub_product_submit_title_meidou;
            TextView tvVipSubProductSubmitTitleMeidou = ViewBindings.findChildViewById(rootView, id);
            if (tvVipSubProductSubmitTitleMeidou == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_sub_protocol_agreement_tips_text;
            TextView tvVipSubProtocolAgreementTipsText = ViewBindings.findChildViewById(rootView, id);
            if (tvVipSubProtocolAgreementTipsText == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_sub_user_name;
            TextView tvVipSubUserName = ViewBindings.findChildViewById(rootView, id);
            if (tvVipSubUserName == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_sub_vip_info;
            MarqueeTextView tvVipSubVipInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvVipSubVipInfo == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__v_footer_link_divider_1;
            // The four footer divider IDs are plain Views and are all required, so a layout with
            // fewer dividers fails at the first absent one, for example divider_3 if only two are
            // kept.
            View vFooterLinkDivider1 = ViewBindings.findChildViewById(rootView, id);
            if (vFooterLinkDivider1 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__v_footer_link_divider_2;
            View vFooterLinkDivider2 = ViewBindings.findChildViewById(rootView, id);
            if (vFooterLinkDivider2 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__v_footer_link_divider_3;
            View vFooterLinkDivider3 = ViewBindings.findChildViewById(rootView, id);
            if (vFooterLinkDivider3 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__v_footer_link_divider_4;
            View vFooterLinkDivider4 = ViewBindings.findChildViewById(rootView, id);
            if (vFooterLinkDivider4 == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__v_sub_background;
            // Last of the prefixed IDs; after this point the lookups switch to IDs without the
            // prefix.
            View vSubBackground = ViewBindings.findChildViewById(rootView, id);
            if (vSubBackground == null) {
                break missingId;
            }

            // The IDs from here to the end lack the talnenix_vip__ prefix that the other IDs use.
            // They are matched exactly as named, so renaming them in the layout breaks the lookup.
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
            // The resume_buy_layout ID is required even though it is one of the unprefixed IDs, so
            // it must exist in the layout for bind to succeed.
            LinearLayout resumeBuyLayout = ViewBindings.findChildViewById(rootView, id);
            if (resumeBuyLayout == null) {
                break missingId;
            }

            id = R.id.sub_renewal_management_layout;
            LinearLayout subRenewalManagementLayout = ViewBindings.findChildViewById(rootView, id);
            if (subRenewalManagementLayout == null) {
                break missingId;
            }

            // The cast to FrameLayout happens only after every lookup passes, so a root of another
            // class fails with ClassCastException rather than the missing-view message. The
            // arguments must follow the constructor's parameter order exactly.
            return new TalnenixVipDialogFragmentVipSubMd2Binding((FrameLayout) rootView, contactUsLayout,
                    flexBoxLayout, layoutAccount, clVipSubDialogCard, explainBottom1, explainBottom2,
                    explainBottom3, explainTop1, explainTop2, explainTop3,
                    ivVipProtocolAgreement, ivVipProtocolAgreementWrap, ivVipProtocolExplain2,
                    ivVipProtocolImageBg, ivVipProtocolImageBgExplain2,
                    ivVipProtocolLl, ivVipProtocolLlll, ivVipSubAvatar, ivVipSubClose,
                    ivVipSubException, ivVipSubException2, ivVipSubException2Bg, ivVipSubMeidouCount,
                    ivVipSubMeidouLl, ivVipSubUserAvatar, llVipOption, llVipSubProductSubmit,
                    llVipSubProductSubmitMeidou, llVipSubProtocolAgreementTips, rvVipSubBanner,
                    rvVipSubBannerLogo, rvVipSubBannerRv, rvVipSubVipProducts, tvFooterContactUs,
                    tvFooterFaq, tvFooterPrivacyPolicy, tvFooterRedeemCode, tvFooterResumeBuy,
                    tvFooterResumeBuyFont, tvFooterSubRenewalManagement, tvFooterVipAgreement, tvOption1,
                    tvOption2, tvVipBottomBg, tvVipProtocolAgreement, tvVipProtocolAgreementSv,
                    tvVipProtocolBadge, tvVipProtocolBadgeExplain2, tvVipSubProductSubmitSubtitle,
                    tvVipSubProductSubmitSubtitleMeidou, tvVipSubProductSubmitTitle,
                    tvVipSubProductSubmitTitleMeidou, tvVipSubProtocolAgreementTipsText, tvVipSubUserName,
                    tvVipSubVipInfo, vFooterLinkDivider1, vFooterLinkDivider2, vFooterLinkDivider3,
                    vFooterLinkDivider4, vSubBackground, questionLayout, redeemCodeLayout,
                    resumeBuyLayout, subRenewalManagementLayout);
        }
        // Reached only through a break; getResourceName turns the numeric id into its full
        // package:type/name form and throws Resources.NotFoundException if the id is not a known
        // resource.
        String resourceName = rootView.getResources().getResourceName(id);
        // The message carries the resolved name; for example, a layout missing redeem_code_layout
        // produces a message ending in id/redeem_code_layout.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
