/*
 * Binds the views of one layout to final fields: a LinearLayout root and five children. inflate
 * builds the tree from the layout resource, adds it to a parent when asked, and passes it to bind.
 * bind looks up the five ids in order and calls the constructor only once every one is found.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.widget.FontIconView;
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout;

/**
 * View binding for the talnenix_vip__activity_vip_sub_redeemcode layout. Its root must be a
 * LinearLayout, and all five child views are required.
 */
public final class TalnenixVipActivityVipSubRedeemcodeBinding implements ViewBinding {
  @NonNull
  public final FontIconView goBackIcon;

  @NonNull
  public final TextView redeemCodeButton;

  @NonNull
  public final EditText redeemCodeInput;

  @NonNull
  public final TextView redeemCodeLabel;

  @NonNull
  public final TalneNixGradientBackgroundLayout redeemCodeSubmitLayout;

  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Stores each argument as given, so every view bind finds gets a field. Arguments match
   * parameters by position.
   */
  public TalnenixVipActivityVipSubRedeemcodeBinding(@NonNull LinearLayout rootLayout,
      @NonNull FontIconView goBackIcon, @NonNull TextView redeemCodeButton,
      @NonNull EditText redeemCodeInput, @NonNull TextView redeemCodeLabel,
      @NonNull TalneNixGradientBackgroundLayout redeemCodeSubmitLayout) {
    this.rootLayout = rootLayout;
    this.goBackIcon = goBackIcon;
    this.redeemCodeButton = redeemCodeButton;
    this.redeemCodeInput = redeemCodeInput;
    this.redeemCodeLabel = redeemCodeLabel;
    this.redeemCodeSubmitLayout = redeemCodeSubmitLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received and cast.
    return rootLayout;
  }

  @NonNull
  public static TalnenixVipActivityVipSubRedeemcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so nothing is attached and the caller must place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalnenixVipActivityVipSubRedeemcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, so it returns the root itself and uses parent, if
    // any, only for layout parameters.
    View root = inflater.inflate(R.layout.talnenix_vip__activity_vip_sub_redeemcode, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixVipActivityVipSubRedeemcodeBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that the first missing view can be reported.
    int id;
    // A failed lookup breaks out to the throw below with id still set. For example, if
    // talnenix_vip__tv_vip_sub_redeem_code_layout1 is absent, the first three lookups succeed and
    // the message names that id.
    missingId: {
      id = R.id.talnenix_vip__iv_vip_sub_mamanger_title_go_back;
      FontIconView goBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (goBackIcon == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_redeem_code_bt;
      TextView redeemCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (redeemCodeButton == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_redeem_code_et;
      EditText redeemCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (redeemCodeInput == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_redeem_code_layout1;
      TextView redeemCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (redeemCodeLabel == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_redeem_code_layout2;
      TalneNixGradientBackgroundLayout redeemCodeSubmitLayout = ViewBindings.findChildViewById(rootView, id);
      if (redeemCodeSubmitLayout == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all five lookups succeed, so a root of another type
      // fails with ClassCastException.
      return new TalnenixVipActivityVipSubRedeemcodeBinding((LinearLayout) rootView, goBackIcon,
          redeemCodeButton, redeemCodeInput, redeemCodeLabel, redeemCodeSubmitLayout);
    }
    // The package-qualified resource name of the missing id becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
