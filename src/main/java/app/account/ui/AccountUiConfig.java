package app.account.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.StringRes;

import com.renvozo.library.account.R;

import account.api.MeltaZa;

public class AccountUiConfig {

    public static boolean initialized;

    public static boolean isFeatureHidden() {
        UiStyleConfig config = MeltaZa.getUiStyleConfig();
        return config == null || config.isShowDivider();
    }

    public static boolean isSloganShown() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return true;
        }
        return MeltaZa.getUiStyleConfig().isShowClose();
    }

    public static boolean isPhoneLoginShown() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return true;
        }
        return MeltaZa.getUiStyleConfig().isShowTitle();
    }

    public static boolean isOneKeyLoginEnabled() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return false;
        }
        return MeltaZa.getUiStyleConfig().isCancelable();
    }

    public static boolean isSmsLoginEnabled() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return false;
        }
        return MeltaZa.getUiStyleConfig().isDimEnabled();
    }

    public static boolean isWeiboLoginEnabled() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return false;
        }
        return MeltaZa.getUiStyleConfig().isVisible();
    }

    public static int getStatusBarColor() {
        UiStyleConfig config = MeltaZa.getUiStyleConfig();
        return config == null ? 0 : config.getResourceId();
    }

    public static int getAgreeRuleIcon() {
        UiStyleConfig config = MeltaZa.getUiStyleConfig();
        return config != null ? config.getDialogWidth() : R.drawable.meltaza_login_agree_rule_sel;
    }

    public static String getCustomPolicyText() {
        UiStyleConfig config = MeltaZa.getUiStyleConfig();
        return config != null ? config.getText() : null;
    }

    @StringRes
    public static int getSloganResId() {
        UiStyleConfig config = MeltaZa.getUiStyleConfig();
        if (config != null && config.getTextSize() != 0) {
            return config.getTextSize();
        }
        return R.string.account_default_slogan;
    }

    public static int getLogoWidth() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getMaxWidth();
    }


    public static int getTitleSize() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getPaddingRight();
    }

    public static int getButtonColor() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getHorizontalSpacing();
    }

    public static int getCloseIconId() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getMinHeight();
    }

    public static int getNavTextSize() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getVerticalSpacing();
    }

    public static int getLoginButtonBg() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getMaxHeight();
    }

    public static int getQuestionIconRes() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getScale();
    }

    public static Drawable getLogoDrawable() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return null;
        }
        return MeltaZa.getUiStyleConfig().getBackgroundImage();
    }

    public static int getPrivacyTextSize() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getPaddingLeft();
    }

    public static int getPrivacyTextColor() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getPaddingTop();
    }

    public static int getPrivacyLinkColor() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getPaddingBottom();
    }

    public static boolean isLogoVisible() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return true;
        }
        return MeltaZa.getUiStyleConfig().isLogoVisible();
    }

    public static int getProtocolTextSize() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getLeftMargin();
    }

    public static int getProtocolTextColor() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getTopMargin();
    }

    public static int getBackIconRes() {
        UiStyleConfig config = MeltaZa.getUiStyleConfig();

        if (config != null && config.getIconRes() != 0) {
            return config.getIconRes();

        } else {
            return R.drawable.meltaza_mtrl_back_sel;
        }
    }


    public static int getBackgroundColor() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getGravity();
    }

    public static int getNavBarColor() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getStartPadding();
    }

    public static int getCloseIconRes() {
        UiStyleConfig config = MeltaZa.getUiStyleConfig();
        if (config != null && config.getBottomMargin() != 0) {
            return config.getBottomMargin();
        }
        return R.drawable.meltaza_close_sel;
    }

    public static int getLoginButtonTextSize() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getRightMargin();
    }

    public static int getLoginButtonTextColor() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getEndPadding();
    }


    public static int getHelpIconRes() {
        UiStyleConfig config = MeltaZa.getUiStyleConfig();
        if (config != null && config.getLogoHeight() != 0) {
            return config.getLogoHeight();
        }
        return R.drawable.account_question_mark_circle;
    }

    public static int getLoginFormWidth() {
        if (MeltaZa.getUiStyleConfig() == null) {
            return 0;
        }
        return MeltaZa.getUiStyleConfig().getTextAlign();
    }

}
