/*
 * Turns the inflated subscription dialog layout into typed view references. inflate builds the
 * view tree and gives its root to bind. bind looks up each required id below that root in a fixed
 * order and calls the constructor only when all of them are found. The constructor stores those
 * views, then fills a second set of shorter-named fields: most point at views already stored, and
 * the rest are found with findViewById on the root. Every field is final and set once, and an
 * instance holds nothing but these references. If a required view is absent, bind stops at the
 * first gap in lookup order and throws a NullPointerException naming that id.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Holds typed references to the id'd views of layout talnenix_vip__dialog_fragment_vip_sub_md, whose
 * root is a FrameLayout. bind checks that every view exists before constructing, so each field is
 * non-null when obtained through bind or inflate.
 */
public final class TalnenixVipDialogFragmentVipSubMdBinding implements ViewBinding {
  /**
   * bind fills this by casting the view it was handed, so it is the whole inflated tree and not a
   * child found by id.
   */
  @NonNull
  public final FrameLayout rootView;

  /**
   * The same LinearLayoutCompat is also stored as backgroundView2, so a change made through either
   * name shows in both.
   */
  @NonNull
  public final LinearLayoutCompat talnenixVip_ClVipSubDialogCard;

  /**
   * Despite the Ll naming it shares with the fields that follow, this one is a FrameLayout, and no
   * second name points at it.
   */
  @NonNull
  public final FrameLayout talnenixVip_IvVipLl;

  /**
   * Also stored as meidouProductLayout, which is typed only as View, so LinearLayoutCompat methods
   * need this name or a cast.
   */
  @NonNull
  public final LinearLayoutCompat talnenixVip_IvVipLl2;

  /**
   * Bound and stored under this name only; no shorter field refers to it.
   */
  @NonNull
  public final LinearLayoutCompat talnenixVip_IvVipLl3;

  /**
   * Also stored as singleMeidouLayout, so the two names are one LinearLayoutCompat.
   */
  @NonNull
  public final LinearLayoutCompat talnenixVip_IvVipLl4;

  /**
   * This is bound to id talnenix_vip__iv_vip_ll4_1, and talnenixVip_IvVipLl42 below to
   * talnenix_vip__iv_vip_ll4_2.
   */
  @NonNull
  public final LinearLayoutCompat talnenixVip_IvVipLl41;

  /**
   * Unlike talnenixVip_IvVipLl41, which doubles as singleMeidouTitleLayout, this one has no second
   * name.
   */
  @NonNull
  public final LinearLayoutCompat talnenixVip_IvVipLl42;

  /**
   * Also stored as singleMeidouTitle.
   */
  @NonNull
  public final TextView talnenixVip_IvVipLl4Title;

  /**
   * Also stored as meidouIcon.
   */
  @NonNull
  public final ImageView talnenixVip_IvVipMdIcon;

  /**
   * None of the four protocol agreement FontIconViews has a shorter name, so code reaches them
   * only through these fields.
   */
  @NonNull
  public final FontIconView talnenixVip_IvVipProtocolAgreement;

  @NonNull
  public final FontIconView talnenixVip_IvVipProtocolAgreement2;

  @NonNull
  public final FontIconView talnenixVip_IvVipProtocolAgreement3;

  @NonNull
  public final FontIconView talnenixVip_IvVipProtocolAgreement4;

  /**
   * Also stored as subCheckWrap, which is typed as View.
   */
  @NonNull
  public final LinearLayoutCompat talnenixVip_IvVipProtocolAgreementWrap;

  /**
   * This and talnenixVip_IvVipProtocolAgreementWrap4 are RelativeLayouts, while
   * talnenixVip_IvVipProtocolAgreementWrap above is a LinearLayoutCompat. Code that treats the wrap
   * views alike can only rely on them being Views.
   */
  @NonNull
  public final RelativeLayout talnenixVip_IvVipProtocolAgreementWrap3;

  /**
   * This and talnenixVip_IvVipProtocolAgreementWrap3 are also stored as agreementWrap4 and
   * agreementWrap3, which keep the RelativeLayout type.
   */
  @NonNull
  public final RelativeLayout talnenixVip_IvVipProtocolAgreementWrap4;

  /**
   * This FontIconView is a different view from the ImageView talnenixVip_IvVipSubUserAvatar, and
   * only the ImageView is also stored as avatar.
   */
  @NonNull
  public final FontIconView talnenixVip_IvVipSubAvatar;

  /**
   * Stored under this name only, like the other two exception views below.
   */
  @NonNull
  public final FontIconView talnenixVip_IvVipSubException;

  /**
   * This is bound to id talnenix_vip__iv_vip_sub_exception2.
   */
  @NonNull
  public final FontIconView talnenixVip_IvVipSubExceptionTwo;

  /**
   * This is bound to id talnenix_vip__iv_vip_sub_exception2_bg.
   */
  @NonNull
  public final View talnenixVip_IvVipSubExceptionBg;

  /**
   * A TextView despite the price naming; it is also stored as meidouExplain.
   */
  @NonNull
  public final TextView talnenixVip_IvVipSubMdOriginalPrice;

  /**
   * This is bound to id talnenix_vip__iv_vip_sub_md_original_price2.
   */
  @NonNull
  public final TextView talnenixVip_IvVipSubMdOriginalPriceTwo;

  /**
   * Also stored as meidouTitle.
   */
  @NonNull
  public final TextView talnenixVip_IvVipSubMdTitle;

  /**
   * Also stored as meidouBalance, and its containing row below is also stored as
   * meidouBalanceLayout.
   */
  @NonNull
  public final TextView talnenixVip_IvVipSubMeidouCount;

  /**
   * Also stored as meidouBalanceLayout.
   */
  @NonNull
  public final LinearLayoutCompat talnenixVip_IvVipSubMeidouLl;

  /**
   * Also stored as subTitle.
   */
  @NonNull
  public final TextView talnenixVip_IvVipSubTitle;

  /**
   * Also stored as avatar.
   */
  @NonNull
  public final ImageView talnenixVip_IvVipSubUserAvatar;

  /**
   * Stored under this name only.
   */
  @NonNull
  public final TextView talnenixVip_IvVipTitle;

  /**
   * The three submit fields are bound to ids beginning talnenix_vip__ll_vip_sub_product_submit. The
   * field names leave out the "sub".
   */
  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVip_LlVipProductSubmit;

  /**
   * Also stored as submit2Layout. Its title and subtitle views appear under the singleMeidou
   * names, not under the Meidou-suffixed ones.
   */
  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVip_LlVipProductSubmit2;

  /**
   * Also stored as submitMeidouLayout.
   */
  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVip_LlVipProductSubmitMeidou;

  /**
   * Also stored as protocolAgreementTips.
   */
  @NonNull
  public final LinearLayout talnenixVip_LlVipProtocolAgreementTips;

  /**
   * Of the fields with the Rv prefix, only talnenixVip_RvVipVipProducts is a RecyclerView. The Base
   * and Top fields are gradient layouts, bound to ids such as talnenix_vip__rv_vip_sub_vip_base1.
   */
  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVip_RvVipVipBase1;

  /**
   * Neither base layout nor either top layout below has a shorter name.
   */
  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVip_RvVipVipBase2;

  /**
   * This is bound to id talnenix_vip__rv_vip_sub_vip_products.
   */
  @NonNull
  public final RecyclerView talnenixVip_RvVipVipProducts;

  /**
   * Stored under this name only, like talnenixVip_RvVipVipTop2.
   */
  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVip_RvVipVipTop1;

  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVip_RvVipVipTop2;

  /**
   * Also stored as agreementText.
   */
  @NonNull
  public final TextView talnenixVip_TvVipProtocolAgreement;

  /**
   * Also stored as singleMeidouAgreement, not as an agreementText counterpart.
   */
  @NonNull
  public final TextView talnenixVip_TvVipProtocolAgreement4;

  /**
   * Also stored as submitPriceTip.
   */
  @NonNull
  public final MarqueeTextView talnenixVip_TvVipSubProductSubmitSubtitle;

  /**
   * Also stored as singleMeidouPriceTip; the 2 suffix maps to the singleMeidou names throughout.
   */
  @NonNull
  public final MarqueeTextView talnenixVip_TvVipSubProductSubmitSubtitle2;

  /**
   * Also stored as submitMeidouPriceTip.
   */
  @NonNull
  public final MarqueeTextView talnenixVip_TvVipSubProductSubmitSubtitleMeidou;

  /**
   * Also stored as submitPrice.
   */
  @NonNull
  public final TextView talnenixVip_TvVipSubProductSubmitTitle;

  /**
   * Also stored as singleMeidouPrice.
   */
  @NonNull
  public final TextView talnenixVip_TvVipSubProductSubmitTitle2;

  /**
   * Also stored as submitMeidouPrice.
   */
  @NonNull
  public final TextView talnenixVip_TvVipSubProductSubmitTitleMeidou;

  /**
   * Also stored as protocolAgreementTipsText.
   */
  @NonNull
  public final TextView talnenixVip_TvVipSubProtocolAgreementTipsText;

  /**
   * Also stored as userName.
   */
  @NonNull
  public final TextView talnenixVip_TvVipSubUserName;

  /**
   * Also stored as vipInfo.
   */
  @NonNull
  public final MarqueeTextView talnenixVip_TvVipSubVipInfo;

  /**
   * bind does no id lookup for this field and passes the root view itself in this slot.
   */
  @NonNull
  public final FrameLayout talnenixVip_VVipSubFrameRoot;

  /**
   * Also stored as meidouBannerLayout; the 2 variant below is also stored as
   * singleMeidouBannerLayout.
   */
  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVip_VVipSubMdPromotionLayout;

  /**
   * Also stored as singleMeidouBannerLayout.
   */
  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVip_VVipSubMdPromotionLayout2;

  /**
   * Also stored as meidouBanner.
   */
  @NonNull
  public final TextView talnenixVip_VVipSubProductPromotionBanner;

  /**
   * Also stored as singleMeidouBanner.
   */
  @NonNull
  public final TextView talnenixVip_VVipSubProductPromotionBanner2;


  // The fragment reads these views under the names below: the first group names views bound above,
  // the second views of the same layout that bind does not require.
  @NonNull
  public final TextView protocolAgreementTipsText;

  @NonNull
  public final LinearLayout protocolAgreementTips;

  @NonNull
  public final TextView userName;

  @NonNull
  public final MarqueeTextView vipInfo;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TalneNixGradientBackgroundLayout submitLayout;

  @NonNull
  public final TalneNixGradientBackgroundLayout submit2Layout;

  @NonNull
  public final TalneNixGradientBackgroundLayout submitMeidouLayout;

  /**
   * Points at the title of the first submit layout. The 2-suffixed title is singleMeidouPrice, and
   * the Meidou-suffixed title is submitMeidouPrice.
   */
  @NonNull
  public final TextView submitPrice;

  @NonNull
  public final MarqueeTextView submitPriceTip;

  @NonNull
  public final TextView submitMeidouPrice;

  @NonNull
  public final MarqueeTextView submitMeidouPriceTip;

  /**
   * Holds talnenixVip_TvVipSubProductSubmitTitle2, the title inside submit2Layout.
   */
  @NonNull
  public final TextView singleMeidouPrice;

  @NonNull
  public final MarqueeTextView singleMeidouPriceTip;

  @NonNull
  public final RelativeLayout agreementWrap3;

  @NonNull
  public final RelativeLayout agreementWrap4;

  /**
   * Holds the first protocol agreement TextView. singleMeidouAgreement holds the one with suffix
   * 4.
   */
  @NonNull
  public final TextView agreementText;

  @NonNull
  public final TextView singleMeidouAgreement;

  @NonNull
  public final ImageView meidouIcon;

  @NonNull
  public final TextView meidouBalance;

  /**
   * Holds the same row as talnenixVip_IvVipSubMeidouLl, keeping its LinearLayoutCompat type.
   */
  @NonNull
  public final LinearLayoutCompat meidouBalanceLayout;

  @NonNull
  public final TextView meidouTitle;

  @NonNull
  public final TextView meidouExplain;

  @NonNull
  public final TalneNixGradientBackgroundLayout meidouBannerLayout;

  @NonNull
  public final TextView meidouBanner;

  @NonNull
  public final TextView singleMeidouExplain;

  @NonNull
  public final TalneNixGradientBackgroundLayout singleMeidouBannerLayout;

  @NonNull
  public final TextView singleMeidouBanner;

  @NonNull
  public final LinearLayoutCompat singleMeidouLayout;

  @NonNull
  public final LinearLayoutCompat singleMeidouTitleLayout;

  @NonNull
  public final TextView singleMeidouTitle;

  @NonNull
  public final TextView subTitle;

  /**
   * Holds the same object as talnenixVip_ClVipSubDialogCard, while backgroundView below is a
   * separate view found by id.
   */
  @NonNull
  public final LinearLayoutCompat backgroundView2;

  /**
   * Found by findViewById with talnenix_vip__v_sub_background during construction, not by any
   * lookup in bind.
   */
  @NonNull
  public final View backgroundView;

  /**
   * Found by findViewById, and the assignment casts the result to FontIconView, like
   * meidouCheckMark below.
   */
  @NonNull
  public final FontIconView subCheckMark;

  @NonNull
  public final FontIconView meidouCheckMark;

  /**
   * Holds talnenixVip_IvVipProtocolAgreementWrap, but typed as View, so LinearLayoutCompat methods
   * need a cast.
   */
  @NonNull
  public final View subCheckWrap;

  /**
   * The four selection views are typed View and are found by findViewById, so any view class under
   * their ids is accepted.
   */
  @NonNull
  public final View subSelectedBg;

  @NonNull
  public final View subSelectedTag;

  @NonNull
  public final View meidouSelectedBg;

  @NonNull
  public final View meidouSelectedTag;

  /**
   * Found by findViewById. The matching meidouProductLayout below holds talnenixVip_IvVipLl2
   * instead.
   */
  @NonNull
  public final View subProductsLayout;

  @NonNull
  public final View meidouProductLayout;

  @NonNull
  public final TextView subTitleExplain;

  /**
   * The free trial and login TextViews are found by findViewById, and each assignment casts the
   * result to TextView.
   */
  @NonNull
  public final TextView freeTrialTip;

  @NonNull
  public final TextView freeTrialTag;

  @NonNull
  public final TextView loginTip;

  @NonNull
  public final View loginTipIcon;

  /**
   * Both avatar views are plain View fields found by id, separate from the avatar ImageView that
   * bind looks up.
   */
  @NonNull
  public final View avatarFrame;

  @NonNull
  public final View avatarBadge;

  /**
   * bind passes the arguments in this order. layoutAccount, talnenixVip_IvVipFonticonview and
   * talnenixVip_IvVipProtocolAgreementRl are accepted but not stored. Many neighbouring parameters
   * share a type, so a swapped argument still compiles. Adding or moving a view means changing
   * this list and the call in bind together.
   */
  public TalnenixVipDialogFragmentVipSubMdBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutAccount,
      @NonNull LinearLayoutCompat talnenixVip_ClVipSubDialogCard,
      @NonNull FontIconView talnenixVip_IvVipFonticonview, @NonNull FrameLayout talnenixVip_IvVipLl,
      @NonNull LinearLayoutCompat talnenixVip_IvVipLl2, @NonNull LinearLayoutCompat talnenixVip_IvVipLl3,
      @NonNull LinearLayoutCompat talnenixVip_IvVipLl4, @NonNull LinearLayoutCompat talnenixVip_IvVipLl41,
      @NonNull LinearLayoutCompat talnenixVip_IvVipLl42, @NonNull TextView talnenixVip_IvVipLl4Title,
      @NonNull ImageView talnenixVip_IvVipMdIcon,
      @NonNull FontIconView talnenixVip_IvVipProtocolAgreement,
      @NonNull FontIconView talnenixVip_IvVipProtocolAgreement2,
      @NonNull FontIconView talnenixVip_IvVipProtocolAgreement3,
      @NonNull FontIconView talnenixVip_IvVipProtocolAgreement4,
      @NonNull RelativeLayout talnenixVip_IvVipProtocolAgreementRl,
      @NonNull LinearLayoutCompat talnenixVip_IvVipProtocolAgreementWrap,
      @NonNull RelativeLayout talnenixVip_IvVipProtocolAgreementWrap3,
      @NonNull RelativeLayout talnenixVip_IvVipProtocolAgreementWrap4,
      @NonNull FontIconView talnenixVip_IvVipSubAvatar,
      @NonNull FontIconView talnenixVip_IvVipSubException,
      @NonNull FontIconView talnenixVip_IvVipSubExceptionTwo, @NonNull View talnenixVip_IvVipSubExceptionBg,
      @NonNull TextView talnenixVip_IvVipSubMdOriginalPrice,
      @NonNull TextView talnenixVip_IvVipSubMdOriginalPriceTwo,
      @NonNull TextView talnenixVip_IvVipSubMdTitle, @NonNull TextView talnenixVip_IvVipSubMeidouCount,
      @NonNull LinearLayoutCompat talnenixVip_IvVipSubMeidouLl,
      @NonNull TextView talnenixVip_IvVipSubTitle, @NonNull ImageView talnenixVip_IvVipSubUserAvatar,
      @NonNull TextView talnenixVip_IvVipTitle,
      @NonNull TalneNixGradientBackgroundLayout talnenixVip_LlVipProductSubmit,
      @NonNull TalneNixGradientBackgroundLayout talnenixVip_LlVipProductSubmit2,
      @NonNull TalneNixGradientBackgroundLayout talnenixVip_LlVipProductSubmitMeidou,
      @NonNull LinearLayout talnenixVip_LlVipProtocolAgreementTips,
      @NonNull TalneNixGradientBackgroundLayout talnenixVip_RvVipVipBase1,
      @NonNull TalneNixGradientBackgroundLayout talnenixVip_RvVipVipBase2,
      @NonNull RecyclerView talnenixVip_RvVipVipProducts,
      @NonNull TalneNixGradientBackgroundLayout talnenixVip_RvVipVipTop1,
      @NonNull TalneNixGradientBackgroundLayout talnenixVip_RvVipVipTop2,
      @NonNull TextView talnenixVip_TvVipProtocolAgreement,
      @NonNull TextView talnenixVip_TvVipProtocolAgreement4,
      @NonNull MarqueeTextView talnenixVip_TvVipSubProductSubmitSubtitle,
      @NonNull MarqueeTextView talnenixVip_TvVipSubProductSubmitSubtitle2,
      @NonNull MarqueeTextView talnenixVip_TvVipSubProductSubmitSubtitleMeidou,
      @NonNull TextView talnenixVip_TvVipSubProductSubmitTitle,
      @NonNull TextView talnenixVip_TvVipSubProductSubmitTitle2,
      @NonNull TextView talnenixVip_TvVipSubProductSubmitTitleMeidou,
      @NonNull TextView talnenixVip_TvVipSubProtocolAgreementTipsText,
      @NonNull TextView talnenixVip_TvVipSubUserName, @NonNull MarqueeTextView talnenixVip_TvVipSubVipInfo,
      @NonNull FrameLayout talnenixVip_VVipSubFrameRoot,
      @NonNull TalneNixGradientBackgroundLayout talnenixVip_VVipSubMdPromotionLayout,
      @NonNull TalneNixGradientBackgroundLayout talnenixVip_VVipSubMdPromotionLayout2,
      @NonNull TextView talnenixVip_VVipSubProductPromotionBanner,
      @NonNull TextView talnenixVip_VVipSubProductPromotionBanner2) {
    // The @NonNull annotations are not checked at run time, so a direct call stores whatever it
    // receives; the lookups and the failure path live in bind.
    this.rootView = rootView;
    this.talnenixVip_ClVipSubDialogCard = talnenixVip_ClVipSubDialogCard;
    this.talnenixVip_IvVipLl = talnenixVip_IvVipLl;
    this.talnenixVip_IvVipLl2 = talnenixVip_IvVipLl2;
    this.talnenixVip_IvVipLl3 = talnenixVip_IvVipLl3;
    this.talnenixVip_IvVipLl4 = talnenixVip_IvVipLl4;
    this.talnenixVip_IvVipLl41 = talnenixVip_IvVipLl41;
    this.talnenixVip_IvVipLl42 = talnenixVip_IvVipLl42;
    this.talnenixVip_IvVipLl4Title = talnenixVip_IvVipLl4Title;
    this.talnenixVip_IvVipMdIcon = talnenixVip_IvVipMdIcon;
    this.talnenixVip_IvVipProtocolAgreement = talnenixVip_IvVipProtocolAgreement;
    this.talnenixVip_IvVipProtocolAgreement2 = talnenixVip_IvVipProtocolAgreement2;
    this.talnenixVip_IvVipProtocolAgreement3 = talnenixVip_IvVipProtocolAgreement3;
    this.talnenixVip_IvVipProtocolAgreement4 = talnenixVip_IvVipProtocolAgreement4;
    this.talnenixVip_IvVipProtocolAgreementWrap = talnenixVip_IvVipProtocolAgreementWrap;
    this.talnenixVip_IvVipProtocolAgreementWrap3 = talnenixVip_IvVipProtocolAgreementWrap3;
    this.talnenixVip_IvVipProtocolAgreementWrap4 = talnenixVip_IvVipProtocolAgreementWrap4;
    this.talnenixVip_IvVipSubAvatar = talnenixVip_IvVipSubAvatar;
    this.talnenixVip_IvVipSubException = talnenixVip_IvVipSubException;
    this.talnenixVip_IvVipSubExceptionTwo = talnenixVip_IvVipSubExceptionTwo;
    this.talnenixVip_IvVipSubExceptionBg = talnenixVip_IvVipSubExceptionBg;
    this.talnenixVip_IvVipSubMdOriginalPrice = talnenixVip_IvVipSubMdOriginalPrice;
    this.talnenixVip_IvVipSubMdOriginalPriceTwo = talnenixVip_IvVipSubMdOriginalPriceTwo;
    this.talnenixVip_IvVipSubMdTitle = talnenixVip_IvVipSubMdTitle;
    this.talnenixVip_IvVipSubMeidouCount = talnenixVip_IvVipSubMeidouCount;
    this.talnenixVip_IvVipSubMeidouLl = talnenixVip_IvVipSubMeidouLl;
    this.talnenixVip_IvVipSubTitle = talnenixVip_IvVipSubTitle;
    this.talnenixVip_IvVipSubUserAvatar = talnenixVip_IvVipSubUserAvatar;
    this.talnenixVip_IvVipTitle = talnenixVip_IvVipTitle;
    this.talnenixVip_LlVipProductSubmit = talnenixVip_LlVipProductSubmit;
    this.talnenixVip_LlVipProductSubmit2 = talnenixVip_LlVipProductSubmit2;
    this.talnenixVip_LlVipProductSubmitMeidou = talnenixVip_LlVipProductSubmitMeidou;
    this.talnenixVip_LlVipProtocolAgreementTips = talnenixVip_LlVipProtocolAgreementTips;
    this.talnenixVip_RvVipVipBase1 = talnenixVip_RvVipVipBase1;
    this.talnenixVip_RvVipVipBase2 = talnenixVip_RvVipVipBase2;
    this.talnenixVip_RvVipVipProducts = talnenixVip_RvVipVipProducts;
    this.talnenixVip_RvVipVipTop1 = talnenixVip_RvVipVipTop1;
    this.talnenixVip_RvVipVipTop2 = talnenixVip_RvVipVipTop2;
    this.talnenixVip_TvVipProtocolAgreement = talnenixVip_TvVipProtocolAgreement;
    this.talnenixVip_TvVipProtocolAgreement4 = talnenixVip_TvVipProtocolAgreement4;
    this.talnenixVip_TvVipSubProductSubmitSubtitle = talnenixVip_TvVipSubProductSubmitSubtitle;
    this.talnenixVip_TvVipSubProductSubmitSubtitle2 = talnenixVip_TvVipSubProductSubmitSubtitle2;
    this.talnenixVip_TvVipSubProductSubmitSubtitleMeidou = talnenixVip_TvVipSubProductSubmitSubtitleMeidou;
    this.talnenixVip_TvVipSubProductSubmitTitle = talnenixVip_TvVipSubProductSubmitTitle;
    this.talnenixVip_TvVipSubProductSubmitTitle2 = talnenixVip_TvVipSubProductSubmitTitle2;
    this.talnenixVip_TvVipSubProductSubmitTitleMeidou = talnenixVip_TvVipSubProductSubmitTitleMeidou;
    this.talnenixVip_TvVipSubProtocolAgreementTipsText = talnenixVip_TvVipSubProtocolAgreementTipsText;
    this.talnenixVip_TvVipSubUserName = talnenixVip_TvVipSubUserName;
    this.talnenixVip_TvVipSubVipInfo = talnenixVip_TvVipSubVipInfo;
    this.talnenixVip_VVipSubFrameRoot = talnenixVip_VVipSubFrameRoot;
    this.talnenixVip_VVipSubMdPromotionLayout = talnenixVip_VVipSubMdPromotionLayout;
    this.talnenixVip_VVipSubMdPromotionLayout2 = talnenixVip_VVipSubMdPromotionLayout2;
    this.talnenixVip_VVipSubProductPromotionBanner = talnenixVip_VVipSubProductPromotionBanner;
    // From the second statement on this line, each assignment either reuses a parameter already
    // stored above or searches the tree. For example, userName and talnenixVip_TvVipSubUserName
    // end up as one TextView, and text set through either shows in both.
    this.talnenixVip_VVipSubProductPromotionBanner2 = talnenixVip_VVipSubProductPromotionBanner2;    this.protocolAgreementTipsText = talnenixVip_TvVipSubProtocolAgreementTipsText;
    this.protocolAgreementTips = talnenixVip_LlVipProtocolAgreementTips;
    this.userName = talnenixVip_TvVipSubUserName;
    this.vipInfo = talnenixVip_TvVipSubVipInfo;
    this.avatar = talnenixVip_IvVipSubUserAvatar;
    this.submitLayout = talnenixVip_LlVipProductSubmit;
    this.submit2Layout = talnenixVip_LlVipProductSubmit2;
    this.submitMeidouLayout = talnenixVip_LlVipProductSubmitMeidou;
    this.submitPrice = talnenixVip_TvVipSubProductSubmitTitle;
    this.submitPriceTip = talnenixVip_TvVipSubProductSubmitSubtitle;
    this.submitMeidouPrice = talnenixVip_TvVipSubProductSubmitTitleMeidou;
    this.submitMeidouPriceTip = talnenixVip_TvVipSubProductSubmitSubtitleMeidou;
    this.singleMeidouPrice = talnenixVip_TvVipSubProductSubmitTitle2;
    this.singleMeidouPriceTip = talnenixVip_TvVipSubProductSubmitSubtitle2;
    this.agreementWrap3 = talnenixVip_IvVipProtocolAgreementWrap3;
    this.agreementWrap4 = talnenixVip_IvVipProtocolAgreementWrap4;
    this.agreementText = talnenixVip_TvVipProtocolAgreement;
    this.singleMeidouAgreement = talnenixVip_TvVipProtocolAgreement4;
    this.meidouIcon = talnenixVip_IvVipMdIcon;
    this.meidouBalance = talnenixVip_IvVipSubMeidouCount;
    this.meidouBalanceLayout = talnenixVip_IvVipSubMeidouLl;
    this.meidouTitle = talnenixVip_IvVipSubMdTitle;
    this.meidouExplain = talnenixVip_IvVipSubMdOriginalPrice;
    this.meidouBannerLayout = talnenixVip_VVipSubMdPromotionLayout;
    this.meidouBanner = talnenixVip_VVipSubProductPromotionBanner;
    this.singleMeidouExplain = talnenixVip_IvVipSubMdOriginalPriceTwo;
    this.singleMeidouBannerLayout = talnenixVip_VVipSubMdPromotionLayout2;
    this.singleMeidouBanner = talnenixVip_VVipSubProductPromotionBanner2;
    this.singleMeidouLayout = talnenixVip_IvVipLl4;
    this.singleMeidouTitleLayout = talnenixVip_IvVipLl41;
    this.singleMeidouTitle = talnenixVip_IvVipLl4Title;
    this.subTitle = talnenixVip_IvVipSubTitle;
    this.backgroundView2 = talnenixVip_ClVipSubDialogCard;
    // findViewById checks rootView and its whole subtree and returns the first match. Its generic
    // result is cast on assignment for fields narrower than View, so a view of another class under
    // one of these ids throws ClassCastException during construction.
    this.backgroundView = rootView.findViewById(R.id.talnenix_vip__v_sub_background);
    // Both check marks must be FontIconViews for the implicit cast to pass.
    this.subCheckMark = rootView.findViewById(R.id.sub_check_mark);
    this.meidouCheckMark = rootView.findViewById(R.id.meidou_check_mark);
    // the two options' own wraps (subscription card, virtual-currency row), which the fragment's
    // click handler tells apart by these ids
    this.subCheckWrap = talnenixVip_IvVipProtocolAgreementWrap;
    // These four lookups assign to View fields, so no cast happens and any view class is accepted.
    this.subSelectedBg = rootView.findViewById(R.id.sub_selected_bg);
    this.subSelectedTag = rootView.findViewById(R.id.sub_selected_tag);
    this.meidouSelectedBg = rootView.findViewById(R.id.meidou_selected_bg);
    this.meidouSelectedTag = rootView.findViewById(R.id.meidou_selected_tag);
    this.subProductsLayout = rootView.findViewById(R.id.sub_products_layout);
    this.meidouProductLayout = talnenixVip_IvVipLl2;
    // Each of these four text lookups is cast to TextView when assigned.
    this.subTitleExplain = rootView.findViewById(R.id.sub_title_explain);
    this.freeTrialTip = rootView.findViewById(R.id.free_trial_tip);
    this.freeTrialTag = rootView.findViewById(R.id.free_trial_tag);
    this.loginTip = rootView.findViewById(R.id.login_tip);
    this.loginTipIcon = rootView.findViewById(R.id.login_tip_icon);
    // No cast is applied to either avatar lookup because both fields are typed View.
    this.avatarFrame = rootView.findViewById(R.id.avatar_frame);
    this.avatarBadge = rootView.findViewById(R.id.avatar_badge);
  }

  /**
   * This returns the concrete FrameLayout, the same object as talnenixVip_VVipSubFrameRoot.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * parent is needed only when attachToParent is true, because the root is then added to it by
   * hand.
   */
  @NonNull
  public static TalnenixVipDialogFragmentVipSubMdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets a non-null parent supply layout params for
    // the new root; a null parent leaves the root without them.
    View root = inflater.inflate(R.layout.talnenix_vip__dialog_fragment_vip_sub_md, parent, false);
    // The root is added before bind checks its views, so if bind throws, the root has already
    // joined parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // All id checks happen in bind, so inflate gives the same result as calling bind on a freshly
    // inflated tree.
    return bind(root);
  }

  /**
   * Returns a binding only when every required id is found, and otherwise throws; a null result
   * never occurs.
   */
  @NonNull
  public static TalnenixVipDialogFragmentVipSubMdBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // A break from any check leaves this block, skipping the return, and reaches the throw with id
    // still holding the id that failed. The label and the String declared after the block share a
    // name, which Java allows because labels have their own namespace.
    missingId: {
      // layout_account is required even though the constructor drops it, so a layout without it
      // fails here first. A root that is not a ViewGroup also fails here, because every child
      // lookup then returns null.
      id = R.id.layout_account;
      // findChildViewById searches the root's children in index order, each depth-first, and never
      // matches the root itself. The first hit wins when an id repeats, and its generic result is
      // cast to the local's declared type.
      LinearLayout layoutAccount = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccount == null) {
        break missingId;
      }

      // The card is looked up here and later also stored as backgroundView2.
      id = R.id.talnenix_vip__cl_vip_sub_dialog_card;
      LinearLayoutCompat talnenixVip_ClVipSubDialogCard = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_ClVipSubDialogCard == null) {
        break missingId;
      }

      // Required although it is never stored; without it bind throws here.
      id = R.id.talnenix_vip__iv_vip_fonticonview;
      FontIconView talnenixVip_IvVipFonticonview = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipFonticonview == null) {
        break missingId;
      }

      // The declared local type must match the layout's view class, or the implicit cast throws
      // ClassCastException instead of the NullPointerException below.
      id = R.id.talnenix_vip__iv_vip_ll;
      FrameLayout talnenixVip_IvVipLl = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipLl == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_ll2;
      LinearLayoutCompat talnenixVip_IvVipLl2 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipLl2 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_ll3;
      LinearLayoutCompat talnenixVip_IvVipLl3 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipLl3 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_ll4;
      LinearLayoutCompat talnenixVip_IvVipLl4 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipLl4 == null) {
        break missingId;
      }

      // Ids ending _4_1 and _4_2 fill the Ll41 and Ll42 locals.
      id = R.id.talnenix_vip__iv_vip_ll4_1;
      LinearLayoutCompat talnenixVip_IvVipLl41 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipLl41 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_ll4_2;
      LinearLayoutCompat talnenixVip_IvVipLl42 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipLl42 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_ll4_title;
      TextView talnenixVip_IvVipLl4Title = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipLl4Title == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_md_icon;
      ImageView talnenixVip_IvVipMdIcon = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipMdIcon == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_protocol_agreement;
      FontIconView talnenixVip_IvVipProtocolAgreement = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipProtocolAgreement == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_protocol_agreement2;
      FontIconView talnenixVip_IvVipProtocolAgreement2 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipProtocolAgreement2 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_protocol_agreement3;
      FontIconView talnenixVip_IvVipProtocolAgreement3 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipProtocolAgreement3 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_protocol_agreement4;
      FontIconView talnenixVip_IvVipProtocolAgreement4 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipProtocolAgreement4 == null) {
        break missingId;
      }

      // Like layoutAccount, this RelativeLayout is required but the constructor discards it.
      id = R.id.talnenix_vip__iv_vip_protocol_agreement_rl;
      RelativeLayout talnenixVip_IvVipProtocolAgreementRl = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipProtocolAgreementRl == null) {
        break missingId;
      }

      // The plain wrap is a LinearLayoutCompat, while the numbered wraps checked next are
      // RelativeLayouts.
      id = R.id.talnenix_vip__iv_vip_protocol_agreement_wrap;
      LinearLayoutCompat talnenixVip_IvVipProtocolAgreementWrap = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipProtocolAgreementWrap == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_protocol_agreement_wrap3;
      RelativeLayout talnenixVip_IvVipProtocolAgreementWrap3 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipProtocolAgreementWrap3 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_protocol_agreement_wrap4;
      RelativeLayout talnenixVip_IvVipProtocolAgreementWrap4 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipProtocolAgreementWrap4 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_avatar;
      FontIconView talnenixVip_IvVipSubAvatar = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipSubAvatar == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_exception;
      FontIconView talnenixVip_IvVipSubException = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipSubException == null) {
        break missingId;
      }

      // The id ending exception2 fills the local named ExceptionTwo, and the next id, ending
      // exception2_bg, fills the local named ExceptionBg.
      id = R.id.talnenix_vip__iv_vip_sub_exception2;
      FontIconView talnenixVip_IvVipSubExceptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipSubExceptionTwo == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_exception2_bg;
      View talnenixVip_IvVipSubExceptionBg = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipSubExceptionBg == null) {
        break missingId;
      }

      // The two original price lookups feed meidouExplain and singleMeidouExplain through the
      // constructor.
      id = R.id.talnenix_vip__iv_vip_sub_md_original_price;
      TextView talnenixVip_IvVipSubMdOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipSubMdOriginalPrice == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_md_original_price2;
      TextView talnenixVip_IvVipSubMdOriginalPriceTwo = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipSubMdOriginalPriceTwo == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_md_title;
      TextView talnenixVip_IvVipSubMdTitle = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipSubMdTitle == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_meidou_count;
      TextView talnenixVip_IvVipSubMeidouCount = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipSubMeidouCount == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_meidou_ll;
      LinearLayoutCompat talnenixVip_IvVipSubMeidouLl = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipSubMeidouLl == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_title;
      TextView talnenixVip_IvVipSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipSubTitle == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_user_avatar;
      ImageView talnenixVip_IvVipSubUserAvatar = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipSubUserAvatar == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_title;
      TextView talnenixVip_IvVipTitle = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_IvVipTitle == null) {
        break missingId;
      }

      // The submit ids contain _sub_, which the local names omit.
      id = R.id.talnenix_vip__ll_vip_sub_product_submit;
      TalneNixGradientBackgroundLayout talnenixVip_LlVipProductSubmit = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_LlVipProductSubmit == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__ll_vip_sub_product_submit2;
      TalneNixGradientBackgroundLayout talnenixVip_LlVipProductSubmit2 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_LlVipProductSubmit2 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__ll_vip_sub_product_submit_meidou;
      TalneNixGradientBackgroundLayout talnenixVip_LlVipProductSubmitMeidou = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_LlVipProductSubmitMeidou == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__ll_vip_sub_protocol_agreement_tips;
      LinearLayout talnenixVip_LlVipProtocolAgreementTips = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_LlVipProtocolAgreementTips == null) {
        break missingId;
      }

      // Ids under rv_vip_sub_vip fill locals named RvVipVip. Of the five, only the products lookup
      // is a RecyclerView.
      id = R.id.talnenix_vip__rv_vip_sub_vip_base1;
      TalneNixGradientBackgroundLayout talnenixVip_RvVipVipBase1 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_RvVipVipBase1 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__rv_vip_sub_vip_base2;
      TalneNixGradientBackgroundLayout talnenixVip_RvVipVipBase2 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_RvVipVipBase2 == null) {
        break missingId;
      }

      // Any view under this id must be a RecyclerView for the implicit cast to pass.
      id = R.id.talnenix_vip__rv_vip_sub_vip_products;
      RecyclerView talnenixVip_RvVipVipProducts = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_RvVipVipProducts == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__rv_vip_sub_vip_top1;
      TalneNixGradientBackgroundLayout talnenixVip_RvVipVipTop1 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_RvVipVipTop1 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__rv_vip_sub_vip_top2;
      TalneNixGradientBackgroundLayout talnenixVip_RvVipVipTop2 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_RvVipVipTop2 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_protocol_agreement;
      TextView talnenixVip_TvVipProtocolAgreement = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_TvVipProtocolAgreement == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_protocol_agreement4;
      TextView talnenixVip_TvVipProtocolAgreement4 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_TvVipProtocolAgreement4 == null) {
        break missingId;
      }

      // The three subtitles are MarqueeTextViews, so plain TextViews under these ids throw
      // ClassCastException.
      id = R.id.talnenix_vip__tv_vip_sub_product_submit_subtitle;
      MarqueeTextView talnenixVip_TvVipSubProductSubmitSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_TvVipSubProductSubmitSubtitle == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_submit_subtitle2;
      MarqueeTextView talnenixVip_TvVipSubProductSubmitSubtitle2 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_TvVipSubProductSubmitSubtitle2 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_submit_subtitle_meidou;
      MarqueeTextView talnenixVip_TvVipSubProductSubmitSubtitleMeidou = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_TvVipSubProductSubmitSubtitleMeidou == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_submit_title;
      TextView talnenixVip_TvVipSubProductSubmitTitle = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_TvVipSubProductSubmitTitle == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_submit_title2;
      TextView talnenixVip_TvVipSubProductSubmitTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_TvVipSubProductSubmitTitle2 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_submit_title_meidou;
      TextView talnenixVip_TvVipSubProductSubmitTitleMeidou = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_TvVipSubProductSubmitTitleMeidou == null) {
        break missingId;
      }

      // The tips text is also stored as protocolAgreementTipsText.
      id = R.id.talnenix_vip__tv_vip_sub_protocol_agreement_tips_text;
      TextView talnenixVip_TvVipSubProtocolAgreementTipsText = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_TvVipSubProtocolAgreementTipsText == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_user_name;
      TextView talnenixVip_TvVipSubUserName = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_TvVipSubUserName == null) {
        break missingId;
      }

      // This is the last lookup before the cast.
      id = R.id.talnenix_vip__tv_vip_sub_vip_info;
      MarqueeTextView talnenixVip_TvVipSubVipInfo = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_TvVipSubVipInfo == null) {
        break missingId;
      }

      // The cast sits after the lookups above, so a root that is not a FrameLayout fails with
      // ClassCastException only once all of those views are found. A missing earlier view is still
      // reported first.
      FrameLayout frameRoot = (FrameLayout) rootView;

      // The remaining four lookups follow the cast, so a missing view here is reported only after
      // the root type has passed.
      id = R.id.talnenix_vip__v_vip_sub_md_promotion_layout;
      TalneNixGradientBackgroundLayout talnenixVip_VVipSubMdPromotionLayout = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_VVipSubMdPromotionLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__v_vip_sub_md_promotion_layout2;
      TalneNixGradientBackgroundLayout talnenixVip_VVipSubMdPromotionLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_VVipSubMdPromotionLayout2 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__v_vip_sub_product_promotion_banner;
      TextView talnenixVip_VVipSubProductPromotionBanner = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_VVipSubProductPromotionBanner == null) {
        break missingId;
      }

      // If this last lookup succeeds, the block returns and the throw below is not reached.
      id = R.id.talnenix_vip__v_vip_sub_product_promotion_banner2;
      TextView talnenixVip_VVipSubProductPromotionBanner2 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVip_VVipSubProductPromotionBanner2 == null) {
        break missingId;
      }

      // rootView is cast again for the root field. frameRoot is that same view, passed a second
      // time for talnenixVip_VVipSubFrameRoot.
      return new TalnenixVipDialogFragmentVipSubMdBinding((FrameLayout) rootView, layoutAccount,
          talnenixVip_ClVipSubDialogCard, talnenixVip_IvVipFonticonview, talnenixVip_IvVipLl,
          talnenixVip_IvVipLl2, talnenixVip_IvVipLl3, talnenixVip_IvVipLl4, talnenixVip_IvVipLl41,
          talnenixVip_IvVipLl42, talnenixVip_IvVipLl4Title, talnenixVip_IvVipMdIcon,
          talnenixVip_IvVipProtocolAgreement, talnenixVip_IvVipProtocolAgreement2,
          talnenixVip_IvVipProtocolAgreement3, talnenixVip_IvVipProtocolAgreement4,
          talnenixVip_IvVipProtocolAgreementRl, talnenixVip_IvVipProtocolAgreementWrap,
          talnenixVip_IvVipProtocolAgreementWrap3, talnenixVip_IvVipProtocolAgreementWrap4,
          talnenixVip_IvVipSubAvatar, talnenixVip_IvVipSubException, talnenixVip_IvVipSubExceptionTwo,
          talnenixVip_IvVipSubExceptionBg, talnenixVip_IvVipSubMdOriginalPrice,
          talnenixVip_IvVipSubMdOriginalPriceTwo, talnenixVip_IvVipSubMdTitle,
          talnenixVip_IvVipSubMeidouCount, talnenixVip_IvVipSubMeidouLl, talnenixVip_IvVipSubTitle,
          talnenixVip_IvVipSubUserAvatar, talnenixVip_IvVipTitle, talnenixVip_LlVipProductSubmit,
          talnenixVip_LlVipProductSubmit2, talnenixVip_LlVipProductSubmitMeidou,
          talnenixVip_LlVipProtocolAgreementTips, talnenixVip_RvVipVipBase1, talnenixVip_RvVipVipBase2,
          talnenixVip_RvVipVipProducts, talnenixVip_RvVipVipTop1, talnenixVip_RvVipVipTop2,
          talnenixVip_TvVipProtocolAgreement, talnenixVip_TvVipProtocolAgreement4,
          talnenixVip_TvVipSubProductSubmitSubtitle, talnenixVip_TvVipSubProductSubmitSubtitle2,
          talnenixVip_TvVipSubProductSubmitSubtitleMeidou, talnenixVip_TvVipSubProductSubmitTitle,
          talnenixVip_TvVipSubProductSubmitTitle2, talnenixVip_TvVipSubProductSubmitTitleMeidou,
          talnenixVip_TvVipSubProtocolAgreementTipsText, talnenixVip_TvVipSubUserName,
          talnenixVip_TvVipSubVipInfo, frameRoot, talnenixVip_VVipSubMdPromotionLayout,
          talnenixVip_VVipSubMdPromotionLayout2, talnenixVip_VVipSubProductPromotionBanner,
          talnenixVip_VVipSubProductPromotionBanner2);
    }
    // id holds the R.id constant assigned just before the failing check. getResourceName turns it
    // into the package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying the full resource name, such
    // as one ending in "id/talnenix_vip__iv_vip_ll".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
