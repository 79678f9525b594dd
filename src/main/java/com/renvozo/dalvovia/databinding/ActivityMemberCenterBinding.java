package com.renvozo.dalvovia.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.imageview.ShapeableImageView;
import com.renvozo.dalvovia.widget.AppLoadingView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvozo.dalvovia.model.VipCenterInfoRepo;

/** The binding of layout/activity_member_center.xml, with its variable vipCenterInfo. */
public abstract class ActivityMemberCenterBinding extends ViewDataBinding {
  @NonNull
  public final AppLoadingView loadingView;

  @NonNull
  public final TextView bottomPayButton;

  @NonNull
  public final TextView cardPayButton;

  @NonNull
  public final TextView payButton;

  @NonNull
  public final ConstraintLayout activityLayout;

  @NonNull
  public final ConstraintLayout nonVipLayout;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final ConstraintLayout vipLayout;

  @NonNull
  public final ShapeableImageView avatarImage;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView diamondImage;

  @NonNull
  public final ImageView memberCardLayout;

  @NonNull
  public final ImageView titleImage;

  @NonNull
  public final ImageView vipImage;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView identificationPhotoRecyclerView;

  @NonNull
  public final RecyclerView memberEquityRecyclerView;

  @NonNull
  public final RecyclerView member88RecyclerView;

  @NonNull
  public final View toolbarLine;

  @NonNull
  public final TextView featureTitleText;

  @NonNull
  public final TextView activityTitleText;

  @NonNull
  public final TextView vipExpireText;

  @NonNull
  public final TextView activityTimeText;

  @NonNull
  public final TextView extraLayout;

  @NonNull
  public final TextView equityTitleText;

  @NonNull
  public final TextView renewTypeText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView userNameText;

  @NonNull
  public final TextView dailyPriceText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView activityDescriptionText;

  @NonNull
  public final TextView discountCountText;

  @NonNull
  public final View shimmerView;

  /** The non-member content: the same list view as identificationPhotoRecyclerView. */
  @NonNull
  public final RecyclerView notVipContentLayout;

  @Nullable
  protected VipCenterInfoRepo mVipCenterInfo;

  protected ActivityMemberCenterBinding(Object bindingComponent, View root, int localFieldCount,
      AppLoadingView loadingView,
      TextView bottomPayButton,
      TextView cardPayButton,
      TextView payButton,
      ConstraintLayout activityLayout,
      ConstraintLayout nonVipLayout,
      ConstraintLayout titleBar,
      ConstraintLayout vipLayout,
      ShapeableImageView avatarImage,
      ImageView backButton,
      ImageView diamondImage,
      ImageView memberCardLayout,
      ImageView titleImage,
      ImageView vipImage,
      NestedScrollView scrollView,
      RecyclerView identificationPhotoRecyclerView,
      RecyclerView memberEquityRecyclerView,
      RecyclerView member88RecyclerView,
      View toolbarLine,
      TextView featureTitleText,
      TextView activityTitleText,
      TextView vipExpireText,
      TextView activityTimeText,
      TextView extraLayout,
      TextView equityTitleText,
      TextView renewTypeText,
      TextView priceText,
      TextView userNameText,
      TextView dailyPriceText,
      TextView titleText,
      TextView activityDescriptionText,
      TextView discountCountText,
      View shimmerView) {
    super(bindingComponent, root, localFieldCount);
    this.loadingView = loadingView;
    this.bottomPayButton = bottomPayButton;
    this.cardPayButton = cardPayButton;
    this.payButton = payButton;
    this.activityLayout = activityLayout;
    this.nonVipLayout = nonVipLayout;
    this.titleBar = titleBar;
    this.vipLayout = vipLayout;
    this.avatarImage = avatarImage;
    this.backButton = backButton;
    this.diamondImage = diamondImage;
    this.memberCardLayout = memberCardLayout;
    this.titleImage = titleImage;
    this.vipImage = vipImage;
    this.scrollView = scrollView;
    this.identificationPhotoRecyclerView = identificationPhotoRecyclerView;
    this.memberEquityRecyclerView = memberEquityRecyclerView;
    this.member88RecyclerView = member88RecyclerView;
    this.toolbarLine = toolbarLine;
    this.featureTitleText = featureTitleText;
    this.activityTitleText = activityTitleText;
    this.vipExpireText = vipExpireText;
    this.activityTimeText = activityTimeText;
    this.extraLayout = extraLayout;
    this.equityTitleText = equityTitleText;
    this.renewTypeText = renewTypeText;
    this.priceText = priceText;
    this.userNameText = userNameText;
    this.dailyPriceText = dailyPriceText;
    this.titleText = titleText;
    this.activityDescriptionText = activityDescriptionText;
    this.discountCountText = discountCountText;
    this.shimmerView = shimmerView;
    this.notVipContentLayout = identificationPhotoRecyclerView;
  }

  public abstract void setVipCenterInfo(@Nullable VipCenterInfoRepo vipCenterInfo);
}
