/*
 * Maps the talnenix_vip_level_up layout onto typed references, with a LinearLayoutCompat at its
 * root. The single inflate overload needs an explicit parent argument and flag. It inflates the
 * layout detached, optionally adds the root to the parent, and passes it to bind. bind looks up
 * fourteen ids under the root in a fixed order, with a cast of the root between two of them, and
 * throws on the first missing id. The constructor receives every found view plus the root twice,
 * as rootView and as root, and keeps the root and eleven views as public final fields.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.widget.FontIconView;

public final class TalnenixVipLevelUpBinding implements ViewBinding {
  @NonNull
  public final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat itemLayout;

  @NonNull
  public final FontIconView talnenixMdScartItemCheckbox;

  /**
   * Typed as plain View, so any view class under talnenix_uplevel_line satisfies bind; only its
   * presence is checked.
   */
  @NonNull
  public final View talnenixUplevelLine;

  @NonNull
  public final LinearLayoutCompat talnenixUplevelOpen;

  /**
   * Holds the RecyclerView found under talnenix_uplevel_rv. bind sets no adapter on it.
   */
  @NonNull
  public final RecyclerView talnenixUplevelRv;

  @NonNull
  public final FontIconView talnenixVipIvVipSubClose;

  @NonNull
  public final FontIconView talnenixVipIvVipSubInfo;

  @NonNull
  public final TextView talnenixVipTvVipSubProductName;

  @NonNull
  public final TextView talnenixVipTvVipSubProductPrice;

  @NonNull
  public final TextView talnenixVipTvVipSubProductTotalPrice1;

  @NonNull
  public final TextView talnenixVipTvVipSubProductTotalPrice1S;

  /**
   * The sixteen parameters are bound by position. Several adjacent parameters share a type, such
   * as the four product TextViews at the end, so reordering them compiles but binds the wrong
   * views. The order here and at the call in bind must change together.
   */
  public TalnenixVipLevelUpBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat itemLayout, @NonNull FontIconView talnenixMdScartItemCheckbox,
      @NonNull FrameLayout talnenixMdScartItemCheckboxContainer,
      @NonNull LinearLayoutCompat talnenixUplevelContainer, @NonNull LinearLayoutCompat root,
      @NonNull View talnenixUplevelLine, @NonNull LinearLayoutCompat talnenixUplevelOpen,
      @NonNull RecyclerView talnenixUplevelRv, @NonNull TextView talnenixUplevelTitle,
      @NonNull FontIconView talnenixVipIvVipSubClose, @NonNull FontIconView talnenixVipIvVipSubInfo,
      @NonNull TextView talnenixVipTvVipSubProductName,
      @NonNull TextView talnenixVipTvVipSubProductPrice,
      @NonNull TextView talnenixVipTvVipSubProductTotalPrice1,
      @NonNull TextView talnenixVipTvVipSubProductTotalPrice1S) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.talnenixMdScartItemCheckbox = talnenixMdScartItemCheckbox;
    this.talnenixUplevelLine = talnenixUplevelLine;
    this.talnenixUplevelOpen = talnenixUplevelOpen;
    this.talnenixUplevelRv = talnenixUplevelRv;
    this.talnenixVipIvVipSubClose = talnenixVipIvVipSubClose;
    this.talnenixVipIvVipSubInfo = talnenixVipIvVipSubInfo;
    this.talnenixVipTvVipSubProductName = talnenixVipTvVipSubProductName;
    this.talnenixVipTvVipSubProductPrice = talnenixVipTvVipSubProductPrice;
    this.talnenixVipTvVipSubProductTotalPrice1 = talnenixVipTvVipSubProductTotalPrice1;
    this.talnenixVipTvVipSubProductTotalPrice1S = talnenixVipTvVipSubProductTotalPrice1S;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    // Returns the same LinearLayoutCompat that bind cast from its argument, so getRoot() is the
    // view that was passed to bind.
    return rootView;
  }

  /**
   * No single-argument overload exists for this layout, so callers with no container pass null and
   * false.
   */
  @NonNull
  public static TalnenixVipLevelUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.talnenix_vip_level_up, parent, false);
    if (attachToParent) {
      // The root is added only after inflation with attachToRoot false, so the value handed to
      // bind is the layout's own root, never the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixVipLevelUpBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // The id talnenix_item_layout feeds the field itemLayout. The id and field names differ, so
      // renaming one does not rename the other.
      id = R.id.talnenix_item_layout;
      LinearLayoutCompat itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      // Lookups in this block are ordered alphabetically by id name. For example, a missing
      // talnenix_uplevel_rv is reported before a missing talnenix_vip__iv_vip_sub_close.
      id = R.id.talnenix_md_scart_item_checkbox;
      FontIconView talnenixMdScartItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (talnenixMdScartItemCheckbox == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_item_checkbox_container;
      FrameLayout talnenixMdScartItemCheckboxContainer = ViewBindings.findChildViewById(rootView, id);
      if (talnenixMdScartItemCheckboxContainer == null) {
        break missingId;
      }

      id = R.id.talnenix_uplevel_container;
      LinearLayoutCompat talnenixUplevelContainer = ViewBindings.findChildViewById(rootView, id);
      if (talnenixUplevelContainer == null) {
        break missingId;
      }

      // This cast sits between the talnenix_uplevel_container and talnenix_uplevel_line lookups.
      // If the root is not a LinearLayoutCompat and talnenix_uplevel_line is also missing, the
      // call throws ClassCastException here rather than the missing-view NullPointerException.
      LinearLayoutCompat root = (LinearLayoutCompat) rootView;

      id = R.id.talnenix_uplevel_line;
      View talnenixUplevelLine = ViewBindings.findChildViewById(rootView, id);
      if (talnenixUplevelLine == null) {
        break missingId;
      }

      id = R.id.talnenix_uplevel_open;
      LinearLayoutCompat talnenixUplevelOpen = ViewBindings.findChildViewById(rootView, id);
      if (talnenixUplevelOpen == null) {
        break missingId;
      }

      id = R.id.talnenix_uplevel_rv;
      RecyclerView talnenixUplevelRv = ViewBindings.findChildViewById(rootView, id);
      if (talnenixUplevelRv == null) {
        break missingId;
      }

      id = R.id.talnenix_uplevel_title;
      TextView talnenixUplevelTitle = ViewBindings.findChildViewById(rootView, id);
      if (talnenixUplevelTitle == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_close;
      FontIconView talnenixVipIvVipSubClose = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipIvVipSubClose == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__iv_vip_sub_info;
      FontIconView talnenixVipIvVipSubInfo = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipIvVipSubInfo == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_name;
      TextView talnenixVipTvVipSubProductName = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipTvVipSubProductName == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_price;
      TextView talnenixVipTvVipSubProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipTvVipSubProductPrice == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_total_price1;
      TextView talnenixVipTvVipSubProductTotalPrice1 = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipTvVipSubProductTotalPrice1 == null) {
        break missingId;
      }

      id = R.id.talnenix_vip__tv_vip_sub_product_total_price1_s;
      TextView talnenixVipTvVipSubProductTotalPrice1S = ViewBindings.findChildViewById(rootView, id);
      if (talnenixVipTvVipSubProductTotalPrice1S == null) {
        break missingId;
      }

      // root and the rootView cast here are the same object, so both constructor arguments refer
      // to one view.
      return new TalnenixVipLevelUpBinding((LinearLayoutCompat) rootView, itemLayout,
          talnenixMdScartItemCheckbox, talnenixMdScartItemCheckboxContainer, talnenixUplevelContainer, root,
          talnenixUplevelLine, talnenixUplevelOpen, talnenixUplevelRv, talnenixUplevelTitle,
          talnenixVipIvVipSubClose, talnenixVipIvVipSubInfo, talnenixVipTvVipSubProductName,
          talnenixVipTvVipSubProductPrice, talnenixVipTvVipSubProductTotalPrice1,
          talnenixVipTvVipSubProductTotalPrice1S);
    }
    // If the first six lookups pass and talnenix_uplevel_open is absent, id holds that id here and
    // the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
