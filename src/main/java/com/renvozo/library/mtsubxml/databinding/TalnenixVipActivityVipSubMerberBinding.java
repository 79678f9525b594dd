/*
 * Holds the thirteen views one layout's screen works with, plus its root, so callers look each one
 * up only once. Each inflate overload inflates the layout and hands the new tree to bind. bind
 * looks up every required id in turn and builds the instance through the private constructor. A
 * single missing view stops bind with a NullPointerException naming that view's resource, so no
 * half-filled instance is ever made. Callers then reach the views through the public final fields
 * and the tree through getRoot.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.widget.FontIconView;
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout;

/** The views of talnenix_vip__activity_vip_sub_merber that its screen binds. */
public final class TalnenixVipActivityVipSubMerberBinding implements ViewBinding {
  /**
   * The tree's root, kept private and reached through getRoot. bind casts the given view to this
   * type, so the layout's root must be a LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ImageView talnenixVipIvVipSubMerberTopBg;

  @NonNull
  public final ImageView talnenixVipIvVipSubMerberTop;

  @NonNull
  public final FontIconView talnenixVipIvVipSubClose;

  @NonNull
  public final RecyclerView talnenixActivityTopBannerRv;

  @NonNull
  public final ScrollView talnenixActivityScrollView;

  @NonNull
  public final TextView talnenixVipTvVipSubVipPeriod;

  @NonNull
  public final TextView talnenixVipTvVipSubPeriod;

  @NonNull
  public final LinearLayout talnenixActivityArmContent;

  @NonNull
  public final LinearLayout talnenixActivityArmLl;

  @NonNull
  public final TextView talnenixActivityArmOk;

  @NonNull
  public final LinearLayout talnenixActivityUsLl;

  @NonNull
  public final LinearLayout talnenixActivityPpLl;

  @NonNull
  public final TalneNixGradientBackgroundLayout talnenixVipLlVipSubProductSubmit;

  /**
   * Private, so instances come only from bind, which has already checked every view for null. It
   * only stores the references.
   */
  private TalnenixVipActivityVipSubMerberBinding(@NonNull LinearLayoutCompat rootView, @NonNull ImageView talnenixVipIvVipSubMerberTopBg, @NonNull ImageView talnenixVipIvVipSubMerberTop, @NonNull FontIconView talnenixVipIvVipSubClose, @NonNull RecyclerView talnenixActivityTopBannerRv, @NonNull ScrollView talnenixActivityScrollView, @NonNull TextView talnenixVipTvVipSubVipPeriod, @NonNull TextView talnenixVipTvVipSubPeriod, @NonNull LinearLayout talnenixActivityArmContent, @NonNull LinearLayout talnenixActivityArmLl, @NonNull TextView talnenixActivityArmOk, @NonNull LinearLayout talnenixActivityUsLl, @NonNull LinearLayout talnenixActivityPpLl, @NonNull TalneNixGradientBackgroundLayout talnenixVipLlVipSubProductSubmit) {
    this.rootView = rootView;
    this.talnenixVipIvVipSubMerberTopBg = talnenixVipIvVipSubMerberTopBg;
    this.talnenixVipIvVipSubMerberTop = talnenixVipIvVipSubMerberTop;
    this.talnenixVipIvVipSubClose = talnenixVipIvVipSubClose;
    this.talnenixActivityTopBannerRv = talnenixActivityTopBannerRv;
    this.talnenixActivityScrollView = talnenixActivityScrollView;
    this.talnenixVipTvVipSubVipPeriod = talnenixVipTvVipSubVipPeriod;
    this.talnenixVipTvVipSubPeriod = talnenixVipTvVipSubPeriod;
    this.talnenixActivityArmContent = talnenixActivityArmContent;
    this.talnenixActivityArmLl = talnenixActivityArmLl;
    this.talnenixActivityArmOk = talnenixActivityArmOk;
    this.talnenixActivityUsLl = talnenixActivityUsLl;
    this.talnenixActivityPpLl = talnenixActivityPpLl;
    this.talnenixVipLlVipSubProductSubmit = talnenixVipLlVipSubProductSubmit;
  }

  /**
   * Returns the exact view that bind was given, typed as the layout's root class.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Shorthand with no parent and no attaching, so the root gets no layout params from a parent.
   */
  @NonNull
  public static TalnenixVipActivityVipSubMerberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalnenixVipActivityVipSubMerberBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching, because LayoutInflater would
    // otherwise return the parent rather than the new root, and bind needs the root. A given
    // parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.talnenix_vip__activity_vip_sub_merber, parent, false);
    // Attaching is done by hand so that the new root, not the parent, is what gets bound. When
    // attachToParent is true, a parent is required.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds each required view in a fixed order, for a tree that already exists, such as one
   * inflated elsewhere from the same layout.
   */
  @NonNull
  public static TalnenixVipActivityVipSubMerberBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the throw after it can still see which id was tried
    // last.
    int id;
    // Each failed lookup breaks out of this block and skips the return. Control reaches the
    // constructor only when all thirteen lookups succeed.
    missingId: {
      id = R.id.talnenix_vip__iv_vip_sub_merber_top_bg;
      // ViewBindings.findChildViewById searches the root's children and their descendants, not the
      // root itself. It returns null when no view has the id.
      ImageView talnenixVipIvVipSubMerberTopBg = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipIvVipSubMerberTopBg == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_merber_top;
      ImageView talnenixVipIvVipSubMerberTop = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipIvVipSubMerberTop == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_close;
      FontIconView talnenixVipIvVipSubClose = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipIvVipSubClose == null) {
        break missingId;
      }

      id = R.id.talnenix_activity_top_banner_rv;
      RecyclerView talnenixActivityTopBannerRv = ViewBindings.findChildViewById(rootView, id);
      if (talnenixActivityTopBannerRv == null) {
        break missingId;
      }

      id = R.id.talnenix_activity_scroll_view;
      ScrollView talnenixActivityScrollView = ViewBindings.findChildViewById(rootView, id);
      if (talnenixActivityScrollView == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_vip_period;
      TextView talnenixVipTvVipSubVipPeriod = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipTvVipSubVipPeriod == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_period;
      TextView talnenixVipTvVipSubPeriod = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipTvVipSubPeriod == null) {
        break missingId;
      }

      id = R.id.talnenix_activity_arm_content;
      LinearLayout talnenixActivityArmContent = ViewBindings.findChildViewById(rootView, id);
      if (talnenixActivityArmContent == null) {
        break missingId;
      }

      id = R.id.talnenix_activity_arm_ll;
      LinearLayout talnenixActivityArmLl = ViewBindings.findChildViewById(rootView, id);
      if (talnenixActivityArmLl == null) {
        break missingId;
      }

      id = R.id.talnenix_activity_arm_ok;
      TextView talnenixActivityArmOk = ViewBindings.findChildViewById(rootView, id);
      if (talnenixActivityArmOk == null) {
        break missingId;
      }

      id = R.id.talnenix_activity_us_ll;
      LinearLayout talnenixActivityUsLl = ViewBindings.findChildViewById(rootView, id);
      if (talnenixActivityUsLl == null) {
        break missingId;
      }

      id = R.id.talnenix_activity_pp_ll;
      LinearLayout talnenixActivityPpLl = ViewBindings.findChildViewById(rootView, id);
      if (talnenixActivityPpLl == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__ll_vip_sub_product_submit;
      TalneNixGradientBackgroundLayout talnenixVipLlVipSubProductSubmit = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipLlVipSubProductSubmit == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayoutCompat, even when
      // every lookup passed.
      return new TalnenixVipActivityVipSubMerberBinding((LinearLayoutCompat) rootView, talnenixVipIvVipSubMerberTopBg, talnenixVipIvVipSubMerberTop, talnenixVipIvVipSubClose, talnenixActivityTopBannerRv, talnenixActivityScrollView, talnenixVipTvVipSubVipPeriod, talnenixVipTvVipSubPeriod, talnenixActivityArmContent, talnenixActivityArmLl, talnenixActivityArmOk, talnenixActivityUsLl, talnenixActivityPpLl, talnenixVipLlVipSubProductSubmit);
    }
    // Turns the failing id into its full resource name, for example ending in
    // id/talnenix_vip__iv_vip_sub_close when the close icon is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports only the first missing view; the ids after it are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
