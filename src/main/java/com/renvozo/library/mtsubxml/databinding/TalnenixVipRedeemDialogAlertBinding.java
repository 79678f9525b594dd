/*
 * Binds the views of the talnenix_vip__redeem_dialog_alert layout into one object whose fields are
 * final view references. The inflate method inflates that layout and attaches it to a parent only
 * when asked. It then hands the tree to bind. The bind method looks up each required child by
 * resource id and throws at the first one that is absent; otherwise it passes all of them to the
 * constructor. The constructor only copies references, so a binding stays tied to the single view
 * tree it was built from, and getRoot returns the RelativeLayout at its top.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.widget.FontIconView;
import com.renvozo.library.mtsubxml.widget.TalneNixGradientBackgroundLayout;

/**
 * This class wraps a view with {@code talnenix_vip__redeem_dialog_alert} tag to provide access to its subviews
 */
@SuppressWarnings("unused")
public final class TalnenixVipRedeemDialogAlertBinding implements ViewBinding {
    /**
     * Top of the bound tree; bind gets it by casting the view it receives, so a layout whose root
     * is another class fails there with ClassCastException.
     */
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final FontIconView avatarIcon;

    @NonNull
    public final FontIconView closeIcon;

    @NonNull
    public final ImageView redeemUserIcon;

    @NonNull
    public final LinearLayout redeemUserLayout;

    @NonNull
    public final ImageView userAvatar;

    @NonNull
    public final View userAvatarBg;

    @NonNull
    public final TextView userName;

    @NonNull
    public final TextView redeemCodeButton;

    @NonNull
    public final EditText redeemCodeInput;

    @NonNull
    public final TextView redeemCodeText;

    /**
     * Copies references without checking them, so bind is the path that guarantees none of them is
     * null; arguments must arrive in exactly the order bind passes them.
     */
    public TalnenixVipRedeemDialogAlertBinding(@NonNull RelativeLayout root, @NonNull LinearLayout layout,
            @NonNull FontIconView avatarIcon, @NonNull FontIconView closeIcon, @NonNull ImageView redeemUserIcon,
            @NonNull LinearLayout redeemUserLayout, @NonNull ImageView userAvatar, @NonNull View userAvatarBg,
            @NonNull TextView userName, @NonNull TextView redeemCodeButton, @NonNull TalneNixGradientBackgroundLayout redeemCodeLayout,
            @NonNull EditText redeemCodeInput, @NonNull TextView redeemCodeText) {
        this.root = root;
        this.avatarIcon = avatarIcon;
        this.closeIcon = closeIcon;
        this.redeemUserIcon = redeemUserIcon;
        this.redeemUserLayout = redeemUserLayout;
        this.userAvatar = userAvatar;
        this.userAvatarBg = userAvatarBg;
        this.userName = userName;
        this.redeemCodeButton = redeemCodeButton;
        this.redeemCodeInput = redeemCodeInput;
        this.redeemCodeText = redeemCodeText;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static TalnenixVipRedeemDialogAlertBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build layout params suited to it, while false
        // keeps the new view detached; attaching happens just below and only on request.
        View root = inflater.inflate(R.layout.talnenix_vip__redeem_dialog_alert, parent, false);
        // With attachToParent true, a null parent throws NullPointerException at addView, so
        // callers that ask to attach must supply a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TalnenixVipRedeemDialogAlertBinding bind(@NonNull View rootView) {
        // Each step assigns id before its lookup, so when a break leaves the labeled block, id
        // still holds the id of the view that was not found.
        int id;
        // Breaking out of this block skips the return and falls through to the error path; only
        // finishing every lookup reaches the constructor.
        missingId: {
            // Lookups run in a fixed order, so if several views are missing only the first is
            // reported; with layout and closeIcon both absent, the message names layout.
            id = R.id.layout;
            // findChildViewById searches below rootView and returns null when no descendant
            // carries the id, which is what each check here tests for.
            LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_avatar;
            FontIconView avatarIcon = ViewBindings.findChildViewById(rootView, id);
            if (avatarIcon == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_close;
            FontIconView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_redeem_user_iv;
            ImageView redeemUserIcon = ViewBindings.findChildViewById(rootView, id);
            if (redeemUserIcon == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_redeem_user_layout;
            LinearLayout redeemUserLayout = ViewBindings.findChildViewById(rootView, id);
            if (redeemUserLayout == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_user_avatar;
            ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
            if (userAvatar == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_user_avatar_bg;
            View userAvatarBg = ViewBindings.findChildViewById(rootView, id);
            if (userAvatarBg == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__iv_vip_sub_user_name;
            TextView userName = ViewBindings.findChildViewById(rootView, id);
            if (userName == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_sub_redeem_code_bt;
            TextView redeemCodeButton = ViewBindings.findChildViewById(rootView, id);
            if (redeemCodeButton == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_sub_redeem_code_bt_layout;
            TalneNixGradientBackgroundLayout redeemCodeLayout = ViewBindings.findChildViewById(rootView, id);
            if (redeemCodeLayout == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_sub_redeem_code_et;
            EditText redeemCodeInput = ViewBindings.findChildViewById(rootView, id);
            if (redeemCodeInput == null) {
                break missingId;
            }

            id = R.id.talnenix_vip__tv_vip_sub_redeem_code_tv;
            TextView redeemCodeText = ViewBindings.findChildViewById(rootView, id);
            if (redeemCodeText == null) {
                break missingId;
            }

            // The cast assumes the layout's root is a RelativeLayout, while the child views were
            // already typed by the generic lookups above.
            return new TalnenixVipRedeemDialogAlertBinding((RelativeLayout) rootView, layout, avatarIcon, closeIcon,
                    redeemUserIcon, redeemUserLayout, userAvatar, userAvatarBg, userName, redeemCodeButton,
                    redeemCodeLayout, redeemCodeInput, redeemCodeText);
        }
        // getResourceName turns the numeric id left in id into its readable resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as NullPointerException naming that id, so a layout edited
        // without updating this class fails at bind time rather than at a later use.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
