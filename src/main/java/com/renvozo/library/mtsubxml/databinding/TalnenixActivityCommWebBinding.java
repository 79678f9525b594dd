/*
 * Turns the talnenix_activity_comm_web layout into typed view fields. inflate builds the view tree
 * from the layout resource, attaches it to a parent when asked, and hands the root to bind. bind
 * finds every required child by ID before the constructor runs. Callers show getRoot and reach the
 * web view, back icons, action bar and title through the fields.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.widget.FontIconView;
import com.renvozo.webview.core.CommonWebView;

/**
 * Holds the views of the talnenix_activity_comm_web layout. Each field is set once in the
 * constructor, and none is null after bind returns.
 */
public final class TalnenixActivityCommWebBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final CommonWebView webView;

  @NonNull
  public final FontIconView errorBackIcon;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final FontIconView webBackIcon;

  @NonNull
  public final TextView titleText;

  public TalnenixActivityCommWebBinding(@NonNull ConstraintLayout root,
      @NonNull CommonWebView webView, @NonNull FontIconView errorBackIcon,
      @NonNull RelativeLayout actionBar, @NonNull FontIconView webBackIcon,
      @NonNull TextView titleText) {
    this.root = root;
    this.webView = webView;
    this.errorBackIcon = errorBackIcon;
    this.actionBar = actionBar;
    this.webBackIcon = webBackIcon;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static TalnenixActivityCommWebBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalnenixActivityCommWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root rather than the parent, and bind
    // always receives the layout root; the root is then added by hand, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.talnenix_activity_comm_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalnenixActivityCommWebBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this labelled block to one shared error path; id is set
    // before each lookup, so after a break it still holds the ID that was not found.
    missingId: {
      id = R.id.talnenix_comm_web_wv;
      CommonWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.talnenix_error_web_back_fiv;
      FontIconView errorBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorBackIcon == null) {
        break missingId;
      }

      id = R.id.talnenix_web_action_bar;
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.talnenix_web_back_fiv;
      FontIconView webBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (webBackIcon == null) {
        break missingId;
      }

      id = R.id.talnenix_web_title_tv;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout.
      return new TalnenixActivityCommWebBinding((ConstraintLayout) rootView, webView, errorBackIcon,
          actionBar, webBackIcon, titleText);
    }
    // getResourceName turns the integer ID into its resource name, so the message names the
    // missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
