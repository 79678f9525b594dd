package app.library.account.core.binding;

import android.view.View;

import app.account.ui.LoginCallback;

/**
 * The float binding adapter of the account quick-login layout: the value is a dimension in pixels
 * (the dialog passes @dimen/account_sdk_20_dp), set as the view's top margin.
 */
public class BindingAdapters {

    public static void bindFloat(View view, float px) {
        LoginCallback.setMarginTop(view, px);
    }
}
