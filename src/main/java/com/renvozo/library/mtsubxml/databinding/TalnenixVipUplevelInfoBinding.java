/*
 * Binds the views of the talnenix_vip__uplevel_info layout into one object that exposes a
 * RelativeLayout root, twenty TextViews and one FontIconView as final fields. The inflate method
 * delegates to inflateWithParent with no parent. That method inflates the layout, attaches it only
 * if asked, and passes the tree to bind. The bind method resolves each required child in a fixed
 * order and stops at the first one that is absent, throwing an exception that names it; otherwise
 * it builds the binding through the constructor. Nothing is cached, so each bind call creates a
 * new object tied to the tree it was given.
 */
package com.renvozo.library.mtsubxml.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.widget.FontIconView;

/**
 * This class wraps a view with {@code talnenix_vip__uplevel_info} tag to provide access to its subviews
 */
@SuppressWarnings("unused")
public final class TalnenixVipUplevelInfoBinding implements ViewBinding {
    /**
     * Root of the bound tree; bind obtains it by casting the view it receives, so a layout whose
     * root is another class fails with ClassCastException.
     */
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final TextView countRuleDesc;

    @NonNull
    public final TextView explainList;

    @NonNull
    public final TextView explainTitle;

    /**
     * The high group (highVip, highVipDesc, highVipDuration, highVipName, highVipSuffix) is bound
     * from ids starting talnenix_dialog_high_vip; the Desc and Suffix fields come from the ids
     * ending in _dec and _s, not from names matching the fields.
     */
    @NonNull
    public final TextView highVip;

    @NonNull
    public final TextView highVipDesc;

    @NonNull
    public final TextView highVipDuration;

    @NonNull
    public final TextView highVipName;

    @NonNull
    public final TextView highVipSuffix;

    /**
     * The low group follows the same id pattern under talnenix_dialog_low_vip, again with _dec for
     * lowVipDesc and _s for lowVipSuffix, and adds lowVipExpire from the id ending in _expire.
     */
    @NonNull
    public final TextView lowVip;

    @NonNull
    public final TextView lowVipDesc;

    @NonNull
    public final TextView lowVipDuration;

    @NonNull
    public final TextView lowVipExpire;

    @NonNull
    public final TextView lowVipName;

    @NonNull
    public final TextView lowVipSuffix;

    @NonNull
    public final TextView upVipDesc;

    @NonNull
    public final TextView upVipDuration;

    /**
     * upVipDuration2 and upVipDuration2Suffix come from talnenix_dialog_up_vip_duration2 and
     * talnenix_dialog_up_vip_duration2_s, and upVipPeriod2 from talnenix_dialog_up_vip_period2.
     */
    @NonNull
    public final TextView upVipDuration2;

    @NonNull
    public final TextView upVipDuration2Suffix;

    @NonNull
    public final TextView upVipPeriod2;

    @NonNull
    public final TextView upLevelInfoTitle;

    /**
     * Bound from talnenix_vip__iv_vip_sub_close, the same id the redeem dialog binding uses for
     * its close icon, so renaming that id affects both bindings.
     */
    @NonNull
    public final FontIconView closeIcon;

    /**
     * There are 23 parameters, most of them of type TextView, so a swapped pair still compiles and
     * silently binds the wrong view; the order here must match the call in bind exactly.
     */
    public TalnenixVipUplevelInfoBinding(@NonNull RelativeLayout root, @NonNull LinearLayout layout,
            @NonNull TextView countRuleDesc, @NonNull TextView explainList, @NonNull TextView explainTitle,
            @NonNull TextView highVip, @NonNull TextView highVipDesc, @NonNull TextView highVipDuration,
            @NonNull TextView highVipName, @NonNull TextView highVipSuffix, @NonNull TextView lowVip,
            @NonNull TextView lowVipDesc, @NonNull TextView lowVipDuration, @NonNull TextView lowVipExpire,
            @NonNull TextView lowVipName, @NonNull TextView lowVipSuffix, @NonNull TextView upVipDesc,
            @NonNull TextView upVipDuration, @NonNull TextView upVipDuration2, @NonNull TextView upVipDuration2Suffix,
            @NonNull TextView upVipPeriod2, @NonNull TextView upLevelInfoTitle, @NonNull FontIconView closeIcon) {
        this.root = root;
        this.countRuleDesc = countRuleDesc;
        this.explainList = explainList;
        this.explainTitle = explainTitle;
        this.highVip = highVip;
        this.highVipDesc = highVipDesc;
        this.highVipDuration = highVipDuration;
        this.highVipName = highVipName;
        this.highVipSuffix = highVipSuffix;
        this.lowVip = lowVip;
        this.lowVipDesc = lowVipDesc;
        this.lowVipDuration = lowVipDuration;
        this.lowVipExpire = lowVipExpire;
        this.lowVipName = lowVipName;
        this.lowVipSuffix = lowVipSuffix;
        this.upVipDesc = upVipDesc;
        this.upVipDuration = upVipDuration;
        this.upVipDuration2 = upVipDuration2;
        this.upVipDuration2Suffix = upVipDuration2Suffix;
        this.upVipPeriod2 = upVipPeriod2;
        this.upLevelInfoTitle = upLevelInfoTitle;
        this.closeIcon = closeIcon;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static TalnenixVipUplevelInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static TalnenixVipUplevelInfoBinding inflateWithParent(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false keeps the root detached even when a parent is given; the parent
        // only shapes the root's layout params.
        View root = inflater.inflate(R.layout.talnenix_vip__uplevel_info, parent, false);
        // Asking to attach with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind checks the new tree before the caller receives anything, so a layout missing any
        // required id throws here instead of returning a partial binding.
        return bind(root);
    }

    @NonNull
    public static TalnenixVipUplevelInfoBinding bind(@NonNull View rootView) {
        // id is updated before each lookup so that the error path after the labeled block can name
        // the view that was not found.
        int id;
        missingId: {
            // Lookups run top to bottom and stop at the first null; with both
            // talnenix_dialog_explain_list and talnenix_dialog_low_vip missing, only explain_list
            // is reported.
            id = R.id.layout;
            // findChildViewById searches below rootView and returns null when no descendant
            // carries the id; each following check relies on that null.
            LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
            if (layout == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_count_rule_desc;
            TextView countRuleDesc = ViewBindings.findChildViewById(rootView, id);
            if (countRuleDesc == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_explain_list;
            TextView explainList = ViewBindings.findChildViewById(rootView, id);
            if (explainList == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_explain_title;
            TextView explainTitle = ViewBindings.findChildViewById(rootView, id);
            if (explainTitle == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_high_vip;
            TextView highVip = ViewBindings.findChildViewById(rootView, id);
            if (highVip == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_high_vip_dec;
            TextView highVipDesc = ViewBindings.findChildViewById(rootView, id);
            if (highVipDesc == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_high_vip_duration;
            TextView highVipDuration = ViewBindings.findChildViewById(rootView, id);
            if (highVipDuration == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_high_vip_name;
            TextView highVipName = ViewBindings.findChildViewById(rootView, id);
            if (highVipName == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_high_vip_s;
            TextView highVipSuffix = ViewBindings.findChildViewById(rootView, id);
            if (highVipSuffix == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_low_vip;
            TextView lowVip = ViewBindings.findChildViewById(rootView, id);
            if (lowVip == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_low_vip_dec;
            TextView lowVipDesc = ViewBindings.findChildViewById(rootView, id);
            if (lowVipDesc == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_low_vip_duration;
            TextView lowVipDuration = ViewBindings.findChildViewById(rootView, id);
            if (lowVipDuration == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_low_vip_expire;
            TextView lowVipExpire = ViewBindings.findChildViewById(rootView, id);
            if (lowVipExpire == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_low_vip_name;
            TextView lowVipName = ViewBindings.findChildViewById(rootView, id);
            if (lowVipName == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_low_vip_s;
            TextView lowVipSuffix = ViewBindings.findChildViewById(rootView, id);
            if (lowVipSuffix == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_up_vip_desc;
            TextView upVipDesc = ViewBindings.findChildViewById(rootView, id);
            if (upVipDesc == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_up_vip_duration;
            TextView upVipDuration = ViewBindings.findChildViewById(rootView, id);
            if (upVipDuration == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_up_vip_duration2;
            TextView upVipDuration2 = ViewBindings.findChildViewById(rootView, id);
            if (upVipDuration2 == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_up_vip_duration2_s;
            TextView upVipDuration2Suffix = ViewBindings.findChildViewById(rootView, id);
            if (upVipDuration2Suffix == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_up_vip_period2;
            TextView upVipPeriod2 = ViewBindings.findChildViewById(rootView, id);
            if (upVipPeriod2 == null) {
                break missingId;
            }

            id = R.id.talnenix_dialog_uplevel_info_title;
            TextView upLevelInfoTitle = ViewBindings.findChildViewById(rootView, id);
            if (upLevelInfoTitle == null) {
                break missingId;
            }

            // The close icon is looked up last, so its absence is reported only after all twenty
            // text views have been found.
            id = R.id.talnenix_vip__iv_vip_sub_close;
            FontIconView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            // Reached only when all 22 lookups returned a view; the arguments follow the
            // constructor's parameter order one for one.
            return new TalnenixVipUplevelInfoBinding((RelativeLayout) rootView, layout, countRuleDesc, explainList,
                    explainTitle, highVip, highVipDesc, highVipDuration, highVipName, highVipSuffix, lowVip,
                    lowVipDesc, lowVipDuration, lowVipExpire, lowVipName, lowVipSuffix, upVipDesc, upVipDuration,
                    upVipDuration2, upVipDuration2Suffix, upVipPeriod2, upLevelInfoTitle, closeIcon);
        }
        // getResourceName converts the int left in id into its resource name so the message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        // For example, a layout lacking talnenix_dialog_up_vip_period2 fails here with a
        // NullPointerException whose message ends in that entry's name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
