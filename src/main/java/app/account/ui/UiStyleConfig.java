/*
 * Holds the style values for the account screens: colour and drawable resource ids, drawables,
 * sizes and on/off flags, all public and also reachable through getters and setters. A config is
 * usually made by the nested Builder. Its setters collect values, and build() creates a new config
 * and passes the values to its setters. Some builder setters fill more than one field or a field
 * named for something else; setAgreementLinkColor, for instance, fills both paddingBottom and
 * linkColor. What a getter returns therefore depends on which builder setter ran. Drawables are
 * handed out as mutated copies through copyBackgroundDrawable and copyIconDrawable.
 */
package app.account.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.renvozo.library.account.R;

public class UiStyleConfig {
    @ColorRes
    public int buttonColor;
    @ColorRes
    public int buttonTextColor;

    @ColorRes
    public int subtitleColor;
    @ColorRes
    public int titleColor;

    /**
     * When built by the Builder, this is the drawable given to setPrimaryButtonBackground or
     * setBackgroundDrawable, whichever ran last.
     */
    @Nullable
    public Drawable backgroundDrawable;

    /**
     * copyIconDrawable hands out mutated copies of this drawable; null means none was set.
     */
    @Nullable
    public Drawable iconDrawable;

    @ColorRes
    public int pressedColor;
    
    @ColorRes
    public int tintColor;

    @ColorRes
    public int linkColor;

    @ColorRes
    public int hintColor;

    @ColorRes
    public int marginSize;

    /**
     * showLogo starts true, so this reports true unless setShowLogo(false) was called.
     */
    public boolean isShowLogo() {
        return showLogo;
    }

    public int scale;
    public int maxWidth;
    public int minHeight;
    public int maxHeight;
    public int verticalSpacing;
    public int horizontalSpacing;
    public int logoWidth;
    public int logoHeight;
    /**
     * Separate from backgroundDrawable, and getBackgroundImage returns it as is, without copying.
     */
    public Drawable backgroundImage;

    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    /**
     * When the config is constructed directly, cancelable, showTitle, showLogo, showDivider and
     * showClose start true, while dimEnabled, visible and finishOnClick start false.
     */
    public boolean cancelable = true;
    public boolean dimEnabled = false;
    public boolean showTitle = true;
    public int leftMargin;
    public int topMargin;
    public int iconRes;
    public boolean visible;
    public int gravity;
    public int bottomMargin;
    public int startPadding;
    public int endPadding;
    public boolean showLogo = true;
    public boolean showDivider = true;
    public boolean showClose = true;
    public int dialogWidth;
    /**
     * build() sets this and dialogWidth through the static helpers at the end of the class, not
     * through instance setters.
     */
    public int resourceId;

    public int textSize;
    public String text;
    public int textAlign;
    public int rightMargin;
    /** The bind-phone dialog's subtitle (a string resource); 0 shows none. */
    public int dialogBindSubTitle;
    /**
     * false on a directly constructed config; the Builder starts its own copy at true.
     */
    public boolean finishOnClick;

    /**
     * Leaves every field at its declared default and validates nothing.
     */
    public UiStyleConfig() {
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * On a built config, this carries the agreement text colour id when setAgreementColor was
     * used, since the builder has no other setter for paddingTop.
     */
    public int getPaddingTop() {
        return paddingTop;
    }

    public void setDimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
    }

    /**
     * On a built config, this carries the agreement link colour id from setAgreementLinkColor,
     * which also places the same id in linkColor.
     */
    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /**
     * On a built config, this is the navigation bar colour id from setNavigationColor, the only
     * builder setter that writes startPadding.
     */
    public int getStartPadding() {
        return startPadding;
    }

    public void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    /**
     * After the builder's setButtonTextColor, this equals getButtonTextColor(), since that setter
     * fills both fields.
     */
    public int getEndPadding() {
        return endPadding;
    }

    public void setEndPadding(int endPadding) {
        this.endPadding = endPadding;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public void setLogoHeight(int logoHeight) {
        this.logoHeight = logoHeight;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isFinishOnClick() {
        return finishOnClick;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isDimEnabled() {
        return dimEnabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBackgroundDrawable(@Nullable Drawable backgroundDrawable) {
        this.backgroundDrawable = backgroundDrawable;
    }

    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
    }

    public void setButtonColor(@ColorRes int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public void setMarginSize(int marginSize) {
        this.marginSize = marginSize;
    }

    public void setPressedColor(@ColorRes int pressedColor) {
        this.pressedColor = pressedColor;
    }

    public void setTintColor(@ColorRes int tintColor) {
        this.tintColor = tintColor;
    }

    /**
     * Builds a fresh Drawable from the shared constant state and mutates it, so tint or alpha
     * changes on the copy stay off the stored drawable and off other copies. Returns null when no
     * drawable is set or it has no constant state.
     */
    @Nullable
    public Drawable copyBackgroundDrawable() {
        if (backgroundDrawable != null) {
            Drawable.ConstantState constantState = backgroundDrawable.getConstantState();
            if (constantState != null) {
                return constantState.newDrawable().mutate();
            }
        }
        return null;
    }

    public void setSubtitleColor(int subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    @ColorRes
    public int getHintColor() {
        return hintColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * On a built config, this is the theme colour id given to setThemeColor, because the builder
     * has no separate button-colour setter.
     */
    @ColorRes
    public int getButtonColor() {
        return buttonColor;
    }

    public void setIconDrawable(@Nullable Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    @ColorRes
    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public int getMarginSize() {
        return marginSize;
    }

    public void setLogoWidth(int logoWidth) {
        this.logoWidth = logoWidth;
    }

    @ColorRes
    public int getPressedColor() {
        return pressedColor;
    }

    // The value is not stored.
    public void setUnusedInt(int unusedInt) {
    }

    /**
     * On a built config, this is the checkbox colour id given to setCheckboxColor.
     */
    @ColorRes
    public int getTintColor() {
        return tintColor;
    }

    public void setText(String text) {
        this.text = text;
    }

    @ColorRes
    public int getSubtitleColor() {
        return subtitleColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @ColorRes
    public int getTitleColor() {
        return titleColor;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Same copying as copyBackgroundDrawable, applied to iconDrawable; null when none is set or it
     * has no constant state.
     */
    @Nullable
    public Drawable copyIconDrawable() {
        if (iconDrawable != null) {
            Drawable.ConstantState constantState = iconDrawable.getConstantState();
            if (constantState != null) {
                return constantState.newDrawable().mutate();
            }
        }
        return null;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * On a built config, this comes from setLinkColor or setAgreementLinkColor, whichever the
     * builder ran last.
     */
    @ColorRes
    public int getLinkColor() {
        return linkColor;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * On a built config, this holds a drawable resource id: the builder's starting drawable, or
     * whatever setCheckboxDrawable put there.
     */
    public int getDialogWidth() {
        return dialogWidth;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public String getText() {
        return text;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setBackgroundImage(Drawable backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public int getScale() {
        return scale;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * Returns the stored drawable itself, so changes made through it affect every holder of that
     * object.
     */
    public Drawable getBackgroundImage() {
        return backgroundImage;
    }

    public void setFinishOnClick(boolean finishOnClick) {
        this.finishOnClick = finishOnClick;
    }

    /**
     * Collects values in public fields, and each setter returns the builder for chaining. build()
     * may be called repeatedly; each call yields a new config. Drawables are passed by reference,
     * so configs built from one builder share the same drawable objects.
     */
    public static final class Builder {

        /**
         * cancelable, showTitle, showLogo, showDivider and showClose start true here as on the
         * config, while dimEnabled and visible start false.
         */
        public boolean cancelable = true;
        public boolean dimEnabled = false;

        public boolean showTitle = true;

        public int leftMargin;

        public int topMargin;

        public int iconRes;

        public boolean visible;

        public int gravity;

        public int bottomMargin;

        public int startPadding;

        public int endPadding;

        public boolean showLogo = true;

        public boolean showDivider = true;

        public boolean showClose = true;

        public Drawable iconDrawable;

        @ColorRes
        public int buttonColor;

        @ColorRes
        public int buttonTextColor;

        @ColorRes
        public int subtitleColor;
        @ColorRes
        public int titleColor;
        public Drawable backgroundDrawable;

        @ColorRes
        public int pressedColor;

        @ColorRes
        public int tintColor;

        @ColorRes
        public int linkColor;

        @ColorRes
        public int hintColor;

        @ColorRes
        public int marginSize;

        public int unusedInt;

        public int scale;
        public int maxWidth;
        public int minHeight;
        public int maxHeight;
        public int verticalSpacing;
        public int horizontalSpacing;
        public int logoWidth;
        public int logoHeight;

        public Drawable backgroundImage;

        public int paddingTop;
        public int paddingBottom;
        public int paddingLeft;
        public int paddingRight;


        /**
         * Unlike the config's own default of false, this starts true, so a built config has
         * finishOnClick true unless the builder sets it false.
         */
        public boolean finishOnClick = true;
        /**
         * Starts as a drawable resource id, not a width. setCheckboxDrawable replaces it, and
         * build() hands it to UiStyleConfig.setDialogWidth.
         */
        public int dialogWidth = R.drawable.meltaza_login_agree_rule_sel;

        public int resourceId;

        public int textSize;
        public String text;

        public int textAlign;
        public int rightMargin;

        /**
         * Every call creates a new config and passes builder values to its setters; only the last
         * two go through the static helpers. themeColor and checkboxColor reach the config through
         * buttonColor and tintColor, which their setters also fill.
         */
        public UiStyleConfig build() {
            UiStyleConfig uiStyleConfig = new UiStyleConfig();
            uiStyleConfig.setCancelable(cancelable);
            uiStyleConfig.setShowTitle(showTitle);
            uiStyleConfig.setDimEnabled(dimEnabled);
            uiStyleConfig.setLeftMargin(bottomMargin);
            uiStyleConfig.setTopMargin(gravity);
            uiStyleConfig.setVisible(visible);
            uiStyleConfig.setIconRes(iconRes);
            uiStyleConfig.setRightMargin(topMargin);
            uiStyleConfig.setStartPadding(startPadding);
            uiStyleConfig.setEndPadding(endPadding);
            uiStyleConfig.setGravity(leftMargin);
            uiStyleConfig.setBottomMargin(rightMargin);
            uiStyleConfig.setShowClose(showClose);
            uiStyleConfig.setMaxWidth(maxWidth);
            uiStyleConfig.setPaddingTop(paddingTop);
            uiStyleConfig.setPaddingRight(paddingRight);
            uiStyleConfig.setBackgroundImage(backgroundImage);
            uiStyleConfig.setPaddingLeft(paddingLeft);
            uiStyleConfig.setVerticalSpacing(verticalSpacing);
            uiStyleConfig.setHorizontalSpacing(horizontalSpacing);
            uiStyleConfig.setMaxHeight(maxHeight);
            uiStyleConfig.setMinHeight(minHeight);
            uiStyleConfig.setScale(scale);
            uiStyleConfig.setPaddingBottom(paddingBottom);
            uiStyleConfig.setFinishOnClick(finishOnClick);
            uiStyleConfig.setTextAlign(textAlign);
            uiStyleConfig.setIconDrawable(iconDrawable);
            uiStyleConfig.setBackgroundDrawable(backgroundDrawable);
            uiStyleConfig.setButtonColor(buttonColor);
            uiStyleConfig.setButtonTextColor(buttonTextColor);
            uiStyleConfig.setSubtitleColor(subtitleColor);
            uiStyleConfig.setTitleColor(titleColor);
            uiStyleConfig.setPressedColor(pressedColor);
            uiStyleConfig.setTintColor(tintColor);
            uiStyleConfig.setLinkColor(linkColor);
            uiStyleConfig.setHintColor(hintColor);
            uiStyleConfig.setMarginSize(marginSize);
            uiStyleConfig.setUnusedInt(unusedInt);
            uiStyleConfig.setLogoWidth(logoWidth);
            uiStyleConfig.setTextSize(textSize);
            uiStyleConfig.setText(text);
            uiStyleConfig.setLogoHeight(logoHeight);
            uiStyleConfig.setShowLogo(showLogo);
            uiStyleConfig.setShowDivider(showDivider);
            UiStyleConfig.setDialogWidth(uiStyleConfig, dialogWidth);
            UiStyleConfig.setResourceIdValue(uiStyleConfig, resourceId);
            return uiStyleConfig;
        }

        /**
         * Shares the field with setPrimaryButtonBackground; whichever runs last wins.
         */
        public Builder setBackgroundDrawable(Drawable backgroundDrawable) {
            this.backgroundDrawable = backgroundDrawable;
            return this;
        }

        public Builder setHintColor(@ColorRes int hintColor) {
            this.hintColor = hintColor;
            return this;
        }

        public Builder setIconDrawable(Drawable iconDrawable) {
            this.iconDrawable = iconDrawable;
            return this;
        }

        public Builder setLinkColor(@ColorRes int linkColor) {
            this.linkColor = linkColor;
            return this;
        }

        public Builder setMarginSize(@ColorRes int marginSize) {
            this.marginSize = marginSize;
            return this;
        }

        public Builder setMaxWidth(@ColorRes int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setPaddingRight(@ColorRes int paddingRight) {
            this.paddingRight = paddingRight;
            return this;
        }

        public Builder setHorizontalSpacing(@ColorRes int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            return this;
        }

        public Builder setVerticalSpacing(@ColorRes int verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            return this;
        }

        public Builder setMaxHeight(@ColorRes int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setBackgroundImage(Drawable backgroundImage) {
            this.backgroundImage = backgroundImage;
            return this;
        }

        public Builder setPaddingLeft(@ColorRes int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public Builder setDimEnabled(boolean dimEnabled) {
            this.dimEnabled = dimEnabled;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setTopMargin(@ColorRes int topMargin) {
            this.topMargin = topMargin;
            return this;
        }

        // The account pages' colours, checkbox, corners and button backgrounds as the host app
        // sets them; each setter fills the field that the pages read for that part.
        @ColorRes
        public int contentTextColor;
        @ColorRes
        public int themeColor;
        @ColorRes
        public int checkboxColor;
        public int cornerRadius;
        public boolean backgroundSpread;
        public Drawable secondaryButtonBackground;

        public Builder setTitleColor(@ColorRes int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setContentTextColor(@ColorRes int contentTextColor) {
            this.contentTextColor = contentTextColor;
            return this;
        }

        /**
         * Writes subtitleColor, which build() passes to the config's setSubtitleColor.
         */
        public Builder setSubTitleColor(@ColorRes int subtitleColor) {
            this.subtitleColor = subtitleColor;
            return this;
        }

        /** The agreement text colour, read as the privacy text colour. */
        public Builder setAgreementColor(@ColorRes int agreementColor) {
            // build() copies paddingTop unchanged, so the colour id comes back from the config's
            // getPaddingTop().
            this.paddingTop = agreementColor;
            return this;
        }

        /** The agreement link colour, read as the privacy link colour. */
        public Builder setAgreementLinkColor(@ColorRes int agreementLinkColor) {
            // Both fields reach the config unchanged, so a built config returns this id from
            // getPaddingBottom() and getLinkColor(). A later setLinkColor replaces only the
            // latter.
            this.paddingBottom = agreementLinkColor;
            this.linkColor = agreementLinkColor;
            return this;
        }

        /** The navigation bar colour, read by AccountUiConfig.getNavBarColor(). */
        public Builder setNavigationColor(@ColorRes int navigationColor) {
            // Copied unchanged by build(), so the config's getStartPadding() returns this colour
            // id.
            this.startPadding = navigationColor;
            return this;
        }

        /** The agreement checkbox icon, read by AccountUiConfig.getAgreeRuleIcon(). */
        public Builder setCheckboxDrawable(@DrawableRes int checkboxDrawable) {
            // Replaces the starting drawable in dialogWidth; build() stores it in the config
            // through setDialogWidth.
            this.dialogWidth = checkboxDrawable;
            return this;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * Writes showClose, which starts true and which build() copies into the config's
         * showClose.
         */
        public Builder setCloseVisible(boolean closeVisible) {
            this.showClose = closeVisible;
            return this;
        }

        public Builder setBackgroundSpread(boolean backgroundSpread) {
            this.backgroundSpread = backgroundSpread;
            return this;
        }

        public Builder setButtonTextColor(@ColorRes int buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            // endPadding receives the same id, so the built config returns it from both
            // getButtonTextColor() and getEndPadding().
            this.endPadding = buttonTextColor;
            return this;
        }

        public Builder setThemeColor(@ColorRes int themeColor) {
            this.themeColor = themeColor;
            // Also sets buttonColor, which is how the theme colour reaches the built config as
            // getButtonColor().
            this.buttonColor = themeColor;
            return this;
        }

        public Builder setCheckboxColor(@ColorRes int checkboxColor) {
            this.checkboxColor = checkboxColor;
            // Also sets tintColor, through which the built config exposes the checkbox colour as
            // getTintColor().
            this.tintColor = checkboxColor;
            return this;
        }

        public Builder setPrimaryButtonBackground(Drawable primaryButtonBackground) {
            // Writes the same field as setBackgroundDrawable, so whichever runs last decides the
            // built config's backgroundDrawable.
            this.backgroundDrawable = primaryButtonBackground;
            return this;
        }

        public Builder setSecondaryButtonBackground(Drawable secondaryButtonBackground) {
            this.secondaryButtonBackground = secondaryButtonBackground;
            return this;
        }
    }

    /**
     * Static setter that takes the target config explicitly and returns the value it stored, so
     * the call can sit inside an expression.
     */
    public static int setResourceIdValue(UiStyleConfig thiz, int value) {
        thiz.resourceId = value;
        return value;
    }

    /**
     * Same shape as setResourceIdValue, for dialogWidth; build() uses it to move the builder's
     * drawable id into the config.
     */
    public static int setDialogWidth(UiStyleConfig thiz, int value) {
        thiz.dialogWidth = value;
        return value;
    }
}
