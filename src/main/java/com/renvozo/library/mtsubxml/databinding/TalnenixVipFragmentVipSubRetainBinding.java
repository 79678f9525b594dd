/*
 * Holds typed references to the views of the talnenix_vip__fragment_vip_sub_retain layout. A
 * caller gets an instance from inflate or from bind on an existing tree. inflate always builds the
 * tree detached and then optionally adds it to a parent. bind checks seven ids in a set order,
 * throws on the first one missing, then casts the root to RelativeLayout. The constructor keeps
 * the root and six views as public final fields, among them a RoundedImageView, a FontIconView and
 * a RecyclerView.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.widget.FontIconView;
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout;
import com.renvozo.library.mtsubxml.widget.RoundedImageView;

public final class TalnenixVipFragmentVipSubRetainBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RoundedImageView talnenixRetainDialogBgIv;

  @NonNull
  public final AppCompatTextView talnenixRetainDialogBtnPositive;

  @NonNull
  public final TextView talnenixRetainDialogMessage;

  @NonNull
  public final TextView talnenixRetainDialogTitle;

  @NonNull
  public final FontIconView talnenixVipIvVipSubClose;

  @NonNull
  public final RecyclerView retainDialogRv;

  /**
   * Arguments are matched by position with the call in bind. The message and title TextViews must
   * therefore keep the same order in both places; swapping them still compiles and binds each view
   * to the other's field.
   */
  public TalnenixVipFragmentVipSubRetainBinding(@NonNull RelativeLayout rootView,
      @NonNull RoundedImageView talnenixRetainDialogBgIv,
      @NonNull AppCompatTextView talnenixRetainDialogBtnPositive,
      @NonNull TextView talnenixRetainDialogMessage, @NonNull TextView talnenixRetainDialogTitle,
      @NonNull FontIconView talnenixVipIvVipSubClose,
      @NonNull TalneNixGradientBackgroundLayout mLlVipSubProductSubmit,
      @NonNull RecyclerView retainDialogRv) {
    this.rootView = rootView;
    this.talnenixRetainDialogBgIv = talnenixRetainDialogBgIv;
    this.talnenixRetainDialogBtnPositive = talnenixRetainDialogBtnPositive;
    this.talnenixRetainDialogMessage = talnenixRetainDialogMessage;
    this.talnenixRetainDialogTitle = talnenixRetainDialogTitle;
    this.talnenixVipIvVipSubClose = talnenixVipIvVipSubClose;
    this.retainDialogRv = retainDialogRv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TalnenixVipFragmentVipSubRetainBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a tree with no parent, so callers must add getRoot() to a container themselves
    // before it can appear on screen.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalnenixVipFragmentVipSubRetainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while keeping attachToRoot false gives the root LayoutParams for that
    // parent's type without adding it twice when addView runs.
    View root = inflater.inflate(R.layout.talnenix_vip__fragment_vip_sub_retain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixVipFragmentVipSubRetainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The background image is checked first, so a layout missing several views names
      // talnenix_retain_dialog_bg_iv before the others.
      id = R.id.talnenix_retain_dialog_bg_iv;
      RoundedImageView talnenixRetainDialogBgIv = ViewBindings.findChildViewById(rootView, id);
      if (talnenixRetainDialogBgIv == null) {
        break missingId;
      }

      // Each later lookup runs only if the earlier ones succeeded, so at most one missing id is
      // reported per call.
      id = R.id.talnenix_retain_dialog_btn_positive;
      AppCompatTextView talnenixRetainDialogBtnPositive = ViewBindings.findChildViewById(rootView, id);
      if (talnenixRetainDialogBtnPositive == null) {
        break missingId;
      }

      id = R.id.talnenix_retain_dialog_message;
      TextView talnenixRetainDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (talnenixRetainDialogMessage == null) {
        break missingId;
      }

      id = R.id.talnenix_retain_dialog_title;
      TextView talnenixRetainDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (talnenixRetainDialogTitle == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_close;
      // The assignment casts the found view to FontIconView. A view of another class under this id
      // throws ClassCastException instead of breaking out.
      FontIconView talnenixVipIvVipSubClose = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipIvVipSubClose == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__ll_vip_sub_product_submit;
      TalneNixGradientBackgroundLayout mLlVipSubProductSubmit = ViewBindings.findChildViewById(rootView, id);
      if (mLlVipSubProductSubmit == null) {
        break missingId;
      }

      id = R.id.retain_dialog_rv;
      RecyclerView retainDialogRv = ViewBindings.findChildViewById(rootView, id);
      if (retainDialogRv == null) {
        break missingId;
      }

      // The cast runs after all seven lookups, so a wrong root type shows up only once every
      // required view has been found.
      return new TalnenixVipFragmentVipSubRetainBinding((RelativeLayout) rootView, talnenixRetainDialogBgIv,
          talnenixRetainDialogBtnPositive, talnenixRetainDialogMessage, talnenixRetainDialogTitle,
          talnenixVipIvVipSubClose, mLlVipSubProductSubmit, retainDialogRv);
    }
    // id still holds the value set just before the failed search, and that value is turned into
    // the resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
