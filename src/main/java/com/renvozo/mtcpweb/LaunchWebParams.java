/*
 * Immutable settings for opening a web screen, made only through Builder. The private constructor
 * copies each builder field into a final field. Unset values keep the builder's defaults: menu,
 * URL check, top bar, title and cookie deletion are on; the progress bar is shown; the screen is
 * not full-screen; transData and the ad model are null.
 */
package com.renvozo.mtcpweb;

import com.renvozo.mtcpweb.entity.AdvertiseWebModel;

import java.io.Serializable;

/**
 * What a web screen opens: the page and how its frame looks. Handed over as the "param" extra or
 * argument, hence Serializable.
 */
public class LaunchWebParams implements Serializable {

    public final String url;
    public final String title;
    /** Shows the share menu of the top bar. */
    public final boolean showMenu;
    public final boolean checkUrl;
    public final boolean enableTopBar;
    public final String transData;
    public final boolean hidePrograssBar;
    public final boolean fullScreen;
    public final boolean hasTitle;
    public final boolean allowDeleteCookies;
    /**
     * Private with a getter; AdvertiseWebModel is Serializable, so the whole params object stays
     * serializable.
     */
    private final AdvertiseWebModel advertiseWebModel;

    private LaunchWebParams(Builder b) {
        url = b.url;
        title = b.title;
        showMenu = b.showMenu;
        checkUrl = b.checkUrl;
        enableTopBar = b.enableTopBar;
        transData = b.transData;
        // The builder has no setter for hideProgressBar or fullScreen, so built objects always
        // carry false for both.
        hidePrograssBar = b.hideProgressBar;
        fullScreen = b.fullScreen;
        hasTitle = b.hasTitle;
        allowDeleteCookies = b.allowDeleteCookies;
        advertiseWebModel = b.advertiseWebModel;
    }

    public AdvertiseWebModel getAdvertiseWebModel() {
        return advertiseWebModel;
    }

    /**
     * The url and title are fixed when the builder is created, and each setter returns the builder
     * for chaining.
     */
    public static class Builder {
        private final String url;
        private final String title;
        private boolean showMenu = true;
        private boolean checkUrl = true;
        private boolean enableTopBar = true;
        private String transData;
        private boolean hideProgressBar;
        private boolean fullScreen;
        private boolean hasTitle = true;
        private boolean allowDeleteCookies = true;
        private AdvertiseWebModel advertiseWebModel;

        public Builder(String url, String title) {
            this.url = url;
            this.title = title;
        }

        public Builder setShowMenu(boolean showMenu) {
            this.showMenu = showMenu;
            return this;
        }

        /**
         * setShareEnable and setShowShare both write the same flag as setShowMenu, so whichever is
         * called last wins.
         */
        public Builder setShareEnable(boolean shareEnable) {
            return setShowMenu(shareEnable);
        }

        public Builder setShowShare(boolean showShare) {
            return setShowMenu(showShare);
        }

        public Builder setCheckUrl(boolean checkUrl) {
            this.checkUrl = checkUrl;
            return this;
        }

        /**
         * Writes enableTopBar; WebViewPagerAdapter sets it false for its tab pages.
         */
        public Builder setShowTopBar(boolean enableTopBar) {
            this.enableTopBar = enableTopBar;
            return this;
        }

        public Builder setTransData(String transData) {
            this.transData = transData;
            return this;
        }

        public Builder setHasTitle(boolean hasTitle) {
            this.hasTitle = hasTitle;
            return this;
        }

        public Builder setAllowDeleteCookies(boolean allowDeleteCookies) {
            this.allowDeleteCookies = allowDeleteCookies;
            return this;
        }

        public Builder setAdvertiseWebModel(AdvertiseWebModel advertiseWebModel) {
            this.advertiseWebModel = advertiseWebModel;
            return this;
        }

        /**
         * Each call makes a new params object from the builder's current values, so one builder
         * can produce several.
         */
        public LaunchWebParams build() {
            return new LaunchWebParams(this);
        }
    }
}
