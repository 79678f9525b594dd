/*
 * Translates the UiStyleConfig returned by MeltaZa.getNetworkConfig() into the settings the login
 * and country-code pages read. Nothing is cached: every accessor fetches the config on each call,
 * so a config set or replaced later takes effect on the next read. With no config, each accessor
 * falls back to a fixed value: 0 for most ints, true or false for flags, null for drawables and
 * text, or a bundled resource id. Each accessor reads a UiStyleConfig getter whose name differs
 * from its own, so that pairing must be kept when editing.
 */
package app.account.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.StringRes;

import com.renvozo.library.account.R;

import account.api.MeltaZa;

public class AccountUiConfig {

    public static boolean initialized;

    /** Set by an H5 page that opens the next page full screen without its title bar. */
    public static boolean fullScreenNoneTitleBar;

    /**
     * True only when a config exists and its isShowDivider is set. isAgreeCheckedByDefault negates
     * it, so with no config the agreement starts checked.
     */
    public static boolean isFeatureHidden() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        return config != null && config.isShowDivider();
    }

    /**
     * Whether the login pages start with the agreement accepted and offer their help button:
     * unless the UI style hides those extras.
     */
    public static boolean isAgreeCheckedByDefault() {
        return !isFeatureHidden();
    }

    /**
     * The slogan, phone login and logo default to shown when no config exists, while the one-key,
     * SMS and Weibo login switches below default to off.
     */
    public static boolean isSloganShown() {
        if (MeltaZa.getNetworkConfig() == null) {
            return true;
        }
        return MeltaZa.getNetworkConfig().isShowClose();
    }

    public static boolean isPhoneLoginShown() {
        if (MeltaZa.getNetworkConfig() == null) {
            return true;
        }
        return MeltaZa.getNetworkConfig().isShowTitle();
    }

    public static boolean isOneKeyLoginEnabled() {
        if (MeltaZa.getNetworkConfig() == null) {
            return false;
        }
        return MeltaZa.getNetworkConfig().isCancelable();
    }

    public static boolean isSmsLoginEnabled() {
        if (MeltaZa.getNetworkConfig() == null) {
            return false;
        }
        return MeltaZa.getNetworkConfig().isDimEnabled();
    }

    public static boolean isWeiboLoginEnabled() {
        if (MeltaZa.getNetworkConfig() == null) {
            return false;
        }
        return MeltaZa.getNetworkConfig().isVisible();
    }

    public static int getStatusBarColor() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        return config == null ? 0 : config.getResourceId();
    }

    /**
     * A configured 0 also counts as unset, so the bundled agree-rule drawable is used both without
     * a config and when getDialogWidth is 0. getSloganResId, getBackIconRes, getCloseIconRes and
     * getHelpIconRes follow the same rule with their own defaults.
     */
    public static int getAgreeRuleIcon() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        return config != null && config.getDialogWidth() != 0 ? config.getDialogWidth() : R.drawable.meltaza_login_agree_rule_sel;
    }

    /**
     * Null both without a config and when the config's getText is null, so callers must handle
     * null.
     */
    public static String getCustomPolicyText() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        return config != null ? config.getText() : null;
    }

    @StringRes
    public static int getSloganResId() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        if (config != null && config.getTextSize() != 0) {
            return config.getTextSize();
        }
        return R.string.account_default_slogan;
    }

    /**
     * Plain int accessors like this one return the config value as it is, including 0, so a
     * missing config and a 0 in the config look the same to callers.
     */
    public static int getLogoWidth() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getMaxWidth();
    }


    public static int getTitleSize() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getPaddingRight();
    }

    public static int getButtonColor() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getHorizontalSpacing();
    }

    public static int getCloseIconId() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getMinHeight();
    }

    public static int getNavTextSize() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getVerticalSpacing();
    }

    public static int getLoginButtonBg() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getMaxHeight();
    }

    public static int getQuestionIconRes() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getScale();
    }

    public static Drawable getLogoDrawable() {
        if (MeltaZa.getNetworkConfig() == null) {
            return null;
        }
        return MeltaZa.getNetworkConfig().getBackgroundImage();
    }

    public static int getPrivacyTextSize() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getPaddingLeft();
    }

    public static int getPrivacyTextColor() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getPaddingTop();
    }

    public static int getPrivacyLinkColor() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getPaddingBottom();
    }

    public static boolean isLogoVisible() {
        if (MeltaZa.getNetworkConfig() == null) {
            return true;
        }
        return MeltaZa.getNetworkConfig().isShowLogo();
    }

    public static int getProtocolTextSize() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getLeftMargin();
    }

    public static int getProtocolTextColor() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getTopMargin();
    }

    public static int getBackIconRes() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();

        if (config != null && config.getIconRes() != 0) {
            return config.getIconRes();

        } else {
            return R.drawable.meltaza_mtrl_back_sel;
        }
    }


    public static int getBackgroundColor() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getGravity();
    }

    public static int getNavBarColor() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getStartPadding();
    }

    public static int getCloseIconRes() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        if (config != null && config.getBottomMargin() != 0) {
            return config.getBottomMargin();
        }
        return R.drawable.meltaza_close_sel;
    }

    public static int getLoginButtonTextSize() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getRightMargin();
    }

    public static int getLoginButtonTextColor() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getEndPadding();
    }


    public static int getHelpIconRes() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        if (config != null && config.getLogoHeight() != 0) {
            return config.getLogoHeight();
        }
        return R.drawable.account_question_mark_circle;
    }

    public static int getLoginFormWidth() {
        if (MeltaZa.getNetworkConfig() == null) {
            return 0;
        }
        return MeltaZa.getNetworkConfig().getTextAlign();
    }


    // The country-code page takes its colours from the UI style; 0 keeps the layout's own.

    public static int getRootBackgroundColor() {
        // Delegates to getBackgroundColor, so the country-code root background always equals that
        // value, read from getGravity.
        return getBackgroundColor();
    }

    public static int getGroupBackgroundColor() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        return config == null ? 0 : config.getPressedColor();
    }

    public static int getGroupTextColor() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        return config == null ? 0 : config.getSubtitleColor();
    }

    /**
     * Reads the same getSubtitleColor as getGroupTextColor, so group text and code text always get
     * one colour.
     */
    public static int getCodeTextColor() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        return config == null ? 0 : config.getSubtitleColor();
    }

    public static int getNameTextColor() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        return config == null ? 0 : config.getTitleColor();
    }

    public static int getDividerColor() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        return config == null ? 0 : config.getTintColor();
    }

    public static int getSearchHintColor() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        return config == null ? 0 : config.getHintColor();
    }

    /** The style has no item drawable, so the layout's own stays. */
    public static int getChildItemBackground() {
        return 0;
    }

    /**
     * Null without a config; otherwise whatever copyBackgroundDrawable returns, fetched anew on
     * each call.
     */
    public static Drawable getSearchBarBackground() {
        UiStyleConfig config = MeltaZa.getNetworkConfig();
        return config == null ? null : config.copyBackgroundDrawable();
    }
}
