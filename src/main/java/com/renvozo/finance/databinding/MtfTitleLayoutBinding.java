/*
 * Binds a title bar whose root is a FrameLayout, looking up its back ImageView and title TextView
 * once and keeping them in final fields. The static bind is the only path that checks both
 * children exist, and it either returns a complete binding or throws.
 */
package com.renvozo.finance.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.renvozo.finance.R;

public final class MtfTitleLayoutBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView titleView;

  public MtfTitleLayoutBinding(@NonNull FrameLayout root, @NonNull ImageView backButton,
      @NonNull FrameLayout title, @NonNull TextView titleView) {
    this.root = root;
    this.backButton = backButton;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static MtfTitleLayoutBinding bind(@NonNull View rootView) {
    // Set before each lookup so that after a break it names the view that was not found. If
    // mtf_title is absent, the message ends with that ID's resource name in package:id/mtf_title
    // form.
    int id;
    missingId: {
      id = R.id.mtf_back;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      FrameLayout title = (FrameLayout) rootView;

      id = R.id.mtf_title;
      TextView titleView = rootView.findViewById(id);
      if (titleView == null) {
        break missingId;
      }

      return new MtfTitleLayoutBinding((FrameLayout) rootView, backButton, title, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
