/*
 * Turns the talnenix_md_shopping_cart layout into typed view fields: two FontIconView icons,
 * several cost and total texts with their row layouts, a RecyclerView, and a pay-or-recharge view
 * with its marquee text. inflate creates the tree from the layout resource and hands its root to
 * bind. bind checks sixteen child IDs in order and casts the root to FrameLayout partway through,
 * before constructing the binding. The first ID not found is reported through a
 * NullPointerException, and no binding is made.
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
import com.renvozo.library.mtsubxml.widget.MarqueeTextView;
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout;

/**
 * Holds the views of the talnenix_md_shopping_cart layout. Each field is set once in the constructor,
 * and none is null after bind returns.
 */
public final class TalnenixMdShoppingCartBinding implements ViewBinding {
  @NonNull
  public final FrameLayout root;

  @NonNull
  public final FontIconView allCheckbox;

  @NonNull
  public final FrameLayout allCheckboxContainer;

  @NonNull
  public final FontIconView closeIcon;

  @NonNull
  public final TextView cost;

  @NonNull
  public final LinearLayoutCompat mainContainer;

  /**
   * Points to the same FrameLayout as root, because bind passes rootView for both arguments.
   */
  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TalneNixGradientBackgroundLayout payOrRechargeLayout;

  @NonNull
  public final MarqueeTextView payOrRechargeText;

  @NonNull
  public final TextView totalCost;

  @NonNull
  public final LinearLayoutCompat totalCostLayout;

  @NonNull
  public final TextView totalText;

  @NonNull
  public final RecyclerView materialList;

  @NonNull
  public final TextView myCost;

  @NonNull
  public final TextView myTotalCost;

  @NonNull
  public final LinearLayoutCompat myTotalCostLayout;

  /**
   * Stores references as given, without checks; each is non-null when the call comes from bind.
   */
  public TalnenixMdShoppingCartBinding(@NonNull FrameLayout root, @NonNull FontIconView allCheckbox,
      @NonNull FrameLayout allCheckboxContainer, @NonNull FontIconView closeIcon,
      @NonNull TextView cost, @NonNull LinearLayoutCompat costLayout,
      @NonNull LinearLayoutCompat mainContainer, @NonNull FrameLayout container,
      @NonNull TalneNixGradientBackgroundLayout payOrRechargeLayout,
      @NonNull MarqueeTextView payOrRechargeText, @NonNull TextView totalCost,
      @NonNull LinearLayoutCompat totalCostLayout, @NonNull TextView totalText,
      @NonNull RecyclerView materialList, @NonNull TextView myCost,
      @NonNull LinearLayoutCompat myCostLayout, @NonNull TextView myTotalCost,
      @NonNull LinearLayoutCompat myTotalCostLayout) {
    this.root = root;
    this.allCheckbox = allCheckbox;
    this.allCheckboxContainer = allCheckboxContainer;
    this.closeIcon = closeIcon;
    this.cost = cost;
    this.mainContainer = mainContainer;
    this.container = container;
    this.payOrRechargeLayout = payOrRechargeLayout;
    this.payOrRechargeText = payOrRechargeText;
    this.totalCost = totalCost;
    this.totalCostLayout = totalCostLayout;
    this.totalText = totalText;
    this.materialList = materialList;
    this.myCost = myCost;
    this.myTotalCost = myTotalCost;
    this.myTotalCostLayout = myTotalCostLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static TalnenixMdShoppingCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root rather than the parent, which is
    // what bind needs; attaching is then done by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.talnenix_md_shopping_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixMdShoppingCartBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block to one error path, and id, set just
    // before each lookup, names the view that was not found.
    missingId: {
      // Lookups go in a fixed order and stop at the first miss: if the close icon and a cost text
      // were both absent, only the close icon's ID is reported.
      id = R.id.talnenix_md_scart_all_checkbox;
      FontIconView allCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (allCheckbox == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_all_checkbox_container;
      FrameLayout allCheckboxContainer = ViewBindings.findChildViewById(rootView, id);
      if (allCheckboxContainer == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_close;
      FontIconView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_cost;
      TextView cost = ViewBindings.findChildViewById(rootView, id);
      if (cost == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_cost_ll;
      LinearLayoutCompat costLayout = ViewBindings.findChildViewById(rootView, id);
      if (costLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_main_container;
      LinearLayoutCompat mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      // This cast runs before the remaining ten lookups, so a root that is not a FrameLayout fails
      // with ClassCastException here even if a later view is also missing.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.talnenix_md_scart_pay_or_recharge;
      // findChildViewById's result type is an unchecked generic, so a view of another class under
      // this ID raises ClassCastException at this assignment rather than reaching the null check.
      TalneNixGradientBackgroundLayout payOrRechargeLayout = ViewBindings.findChildViewById(rootView, id);
      if (payOrRechargeLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_pay_or_recharge_tv;
      MarqueeTextView payOrRechargeText = ViewBindings.findChildViewById(rootView, id);
      if (payOrRechargeText == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_total_cost;
      TextView totalCost = ViewBindings.findChildViewById(rootView, id);
      if (totalCost == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_total_cost_ll;
      LinearLayoutCompat totalCostLayout = ViewBindings.findChildViewById(rootView, id);
      if (totalCostLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scart_total_tv;
      TextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      id = R.id.talnenix_md_scat_material_rv;
      RecyclerView materialList = ViewBindings.findChildViewById(rootView, id);
      if (materialList == null) {
        break missingId;
      }

      id = R.id.talnenix_my_scart_cost;
      TextView myCost = ViewBindings.findChildViewById(rootView, id);
      if (myCost == null) {
        break missingId;
      }

      id = R.id.talnenix_my_scart_cost_ll;
      LinearLayoutCompat myCostLayout = ViewBindings.findChildViewById(rootView, id);
      if (myCostLayout == null) {
        break missingId;
      }

      id = R.id.talnenix_my_scart_total_cost;
      TextView myTotalCost = ViewBindings.findChildViewById(rootView, id);
      if (myTotalCost == null) {
        break missingId;
      }

      id = R.id.talnenix_my_scart_total_cost_ll;
      LinearLayoutCompat myTotalCostLayout = ViewBindings.findChildViewById(rootView, id);
      if (myTotalCostLayout == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; rootView is passed both as root and,
      // through container, a second time.
      return new TalnenixMdShoppingCartBinding((FrameLayout) rootView, allCheckbox,
          allCheckboxContainer, closeIcon, cost, costLayout, mainContainer, container,
          payOrRechargeLayout, payOrRechargeText, totalCost, totalCostLayout, totalText,
          materialList, myCost, myCostLayout, myTotalCost, myTotalCostLayout);
    }
    // getResourceName converts the integer ID to its resource name so the message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
