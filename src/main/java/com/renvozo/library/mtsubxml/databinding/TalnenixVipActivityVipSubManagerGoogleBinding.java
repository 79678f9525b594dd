/*
 * Binds the talnenix_vip__activity_vip_sub_manager_google layout for its screen. inflate inflates
 * it without attaching, so the parent only supplies layout params, then adds it when asked and
 * passes the root to bind. bind requires both views and a LinearLayout root.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvozo.library.mtsubxml.R;

/** Views of the Google Play subscription manager screen: the back button and the Play link text. */
public final class TalnenixVipActivityVipSubManagerGoogleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Kept as a plain View, so the control under this id may be any view type. The id is the same
   * one the other manager layout uses for its back text.
   */
  @NonNull
  public final View talnenixVipIvVipSubMamangerTitleGoBack;

  @NonNull
  public final TextView talnenixVipTvVipSubToGoogleClick;

  private TalnenixVipActivityVipSubManagerGoogleBinding(@NonNull LinearLayout rootView,
      @NonNull View talnenixVipIvVipSubMamangerTitleGoBack,
      @NonNull TextView talnenixVipTvVipSubToGoogleClick) {
    this.rootView = rootView;
    this.talnenixVipIvVipSubMamangerTitleGoBack = talnenixVipIvVipSubMamangerTitleGoBack;
    this.talnenixVipTvVipSubToGoogleClick = talnenixVipTvVipSubToGoogleClick;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TalnenixVipActivityVipSubManagerGoogleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalnenixVipActivityVipSubManagerGoogleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.talnenix_vip__activity_vip_sub_manager_google, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixVipActivityVipSubManagerGoogleBinding bind(@NonNull View rootView) {
    int id;
    // The first absent view breaks out with id still set to it. The statement after the block
    // turns that id into its resource name for the thrown message.
    missingId: {
      id = R.id.talnenix_vip__iv_vip_sub_mamanger_title_go_back;
      View goBack = ViewBindings.findChildViewById(rootView, id);
      if (goBack == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_to_google_click;
      TextView toGoogle = ViewBindings.findChildViewById(rootView, id);
      if (toGoogle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException.
      return new TalnenixVipActivityVipSubManagerGoogleBinding((LinearLayout) rootView, goBack, toGoogle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
