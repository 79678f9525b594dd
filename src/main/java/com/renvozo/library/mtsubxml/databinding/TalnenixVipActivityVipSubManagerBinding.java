/*
 * Binds the talnenix_vip__activity_vip_sub_manager layout to typed fields for the subscription
 * manager screen: its background, banner, back control, and the contract and next-payment texts.
 * inflate inflates the layout, optionally attaches it, then passes the root to bind. bind returns
 * the binding only when all nine views are found and the root is a LinearLayout; otherwise it
 * throws, naming the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.renvozo.library.mtsubxml.R;

/** The views of talnenix_vip__activity_vip_sub_manager that its screen binds. */
public final class TalnenixVipActivityVipSubManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView talnenixVipIvVipSubManagerBackground;

  /**
   * Found under id talnenix_vip__fl_vip_sub_manager_banner.
   */
  @NonNull
  public final FrameLayout bannerFrame;

  /**
   * Found under id talnenix_vip__iv_vip_sub_mamanger_title_go_back and typed as TextView, so the
   * view at that id must be a TextView.
   */
  @NonNull
  public final TextView tvGoBack;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvContractStatus;

  @NonNull
  public final TextView tvNextPaymentDate;

  @NonNull
  public final TextView tvNextPaymentAmount;

  @NonNull
  public final TextView tvNextPaymentDesc;

  @NonNull
  public final TextView tvTurnoffAutomatic;

  /**
   * Reached only from bind, once all nine views have been found.
   */
  private TalnenixVipActivityVipSubManagerBinding(@NonNull LinearLayout rootView, @NonNull ImageView talnenixVipIvVipSubManagerBackground, @NonNull FrameLayout bannerFrame, @NonNull TextView tvGoBack, @NonNull TextView tvProductName, @NonNull TextView tvContractStatus, @NonNull TextView tvNextPaymentDate, @NonNull TextView tvNextPaymentAmount, @NonNull TextView tvNextPaymentDesc, @NonNull TextView tvTurnoffAutomatic) {
    this.rootView = rootView;
    this.talnenixVipIvVipSubManagerBackground = talnenixVipIvVipSubManagerBackground;
    this.bannerFrame = bannerFrame;
    this.tvGoBack = tvGoBack;
    this.tvProductName = tvProductName;
    this.tvContractStatus = tvContractStatus;
    this.tvNextPaymentDate = tvNextPaymentDate;
    this.tvNextPaymentAmount = tvNextPaymentAmount;
    this.tvNextPaymentDesc = tvNextPaymentDesc;
    this.tvTurnoffAutomatic = tvTurnoffAutomatic;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TalnenixVipActivityVipSubManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalnenixVipActivityVipSubManagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is not attached while inflating, so the parent only provides layout params and
    // bind gets the layout's own root; attaching follows when asked.
    View root = inflater.inflate(R.layout.talnenix_vip__activity_vip_sub_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixVipActivityVipSubManagerBinding bind(@NonNull View rootView) {
    // Stays set to the last id tried, which after a break is the missing one.
    int id;
    // Lookups run in a fixed order, and the first absent view ends the block, so later ids are not
    // checked.
    missingId: {
      id = R.id.talnenix_vip__iv_vip_sub_manager_background;
      ImageView talnenixVipIvVipSubManagerBackground = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipIvVipSubManagerBackground == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__fl_vip_sub_manager_banner;
      FrameLayout bannerFrame = ViewBindings.findChildViewById(rootView, id);
      if (bannerFrame == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_mamanger_title_go_back;
      TextView tvGoBack = ViewBindings.findChildViewById(rootView, id);
      if (tvGoBack == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_manager_product_name;
      TextView tvProductName = ViewBindings.findChildViewById(rootView, id);
      if (tvProductName == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_manager_contract_status;
      TextView tvContractStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvContractStatus == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_manager_next_payment_date;
      TextView tvNextPaymentDate = ViewBindings.findChildViewById(rootView, id);
      if (tvNextPaymentDate == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_manager_next_payment_amount;
      TextView tvNextPaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvNextPaymentAmount == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_manager_next_payment_desc;
      TextView tvNextPaymentDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvNextPaymentDesc == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_manager_turnoff_automatic;
      TextView tvTurnoffAutomatic = ViewBindings.findChildViewById(rootView, id);
      if (tvTurnoffAutomatic == null) {
        break missingId;
      }

      // The root must be a LinearLayout, as the cast requires; any other root type throws
      // ClassCastException.
      return new TalnenixVipActivityVipSubManagerBinding((LinearLayout) rootView, talnenixVipIvVipSubManagerBackground, bannerFrame, tvGoBack, tvProductName, tvContractStatus, tvNextPaymentDate, tvNextPaymentAmount, tvNextPaymentDesc, tvTurnoffAutomatic);
    }
    // getResourceName turns the numeric id into its full resource name for the message, which is
    // thrown as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
