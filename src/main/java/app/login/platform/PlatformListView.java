/*
 * Builds a row of login-platform icons and sends taps on them to the matching login flow.
 * populatePlatforms takes a comma-separated code list from the icon config, chosen by login type
 * and language, and splits the platforms between extraPlatforms and mainPlatforms. addPlatformRow
 * then installs a horizontal RecyclerView whose PlatformAdapter shows the head of mainPlatforms,
 * with margins derived from the container width. Each icon is tagged with its platform; onClick
 * reports the tap, and handlePlatformClick then dispatches to a login routine, through
 * requireLogin where needed. The identity verifier answers through onEvent, which may start a
 * third-party login.
 */
package app.login.platform;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseMeltaZaActivity;
import com.renvozo.library.account.activity.viewmodel.MeltaZaRuleViewModel;
import com.renvozo.library.account.api.CnCyBerIdentityVerifier;
import com.renvozo.library.account.bean.MeltaZaConfigBean;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.fragment.MeltaZaBaseFragment;
import com.renvozo.library.account.open.MobileOperator;
import com.renvozo.library.account.open.PlatformToken;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.account.util.login.LoginSession;
import com.renvozo.library.account.yy.MTYYSDK;

import account.access.AccountAnalytics;
import account.network.AccountStatistics;
import account.network.AccountEventCallback;
import account.api.LoginParams;
import account.api.MeltaZa;
import account.api.PlatformLoginListener;
import account.huawei.HuaweiAvailability;
import app.login.helper.MeltaZaLoginRouter;
import app.login.helper.IconInfoCache;
import app.login.helper.QuickLoginHelper;
import app.network.NetworkUtils;
import app.account.ui.UserHistoryStore;
import app.account.ui.DeviceInfo2;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;

public class PlatformListView implements View.OnClickListener, AccountEventCallback {
    /**
     * Platforms shown in the icon row, which PlatformAdapter reads by position. populatePlatforms
     * adds to it once extraPlatforms already holds centerLimit entries.
     */
    public final List<MeltaZaPlatform> mainPlatforms = new ArrayList<>();
    /**
     * Holds the first centerLimit platforms from the config list, with the last-used one moved to
     * its head. It is only read through getExtraPlatforms.
     */
    public final List<MeltaZaPlatform> extraPlatforms = new ArrayList<>();
    @NonNull
    public final BaseMeltaZaActivity activity;
    @Nullable
    public final MeltaZaBaseFragment fragment;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final MeltaZaRuleViewModel viewModel;
    @NonNull
    public final LoginSession session;
    /**
     * Set by populatePlatforms from the login history and compared by identity there and in
     * handlePlatformClick, which also allows for null.
     */
    public MeltaZaPlatform selectedPlatform;

    /**
     * activity must be a BaseMeltaZaActivity, or the cast throws. A null session is replaced by
     * one built from default LoginParams, so session is never null.
     */
    public PlatformListView(@NonNull FragmentActivity activity, @Nullable MeltaZaBaseFragment fragment, @NonNull LinearLayout container, @NonNull MeltaZaRuleViewModel viewModel, @Nullable LoginSession session) {
        this.activity = (BaseMeltaZaActivity) activity;
        this.fragment = fragment;
        this.container = container;
        this.viewModel = viewModel;
        this.session = session == null ? new LoginSession(new LoginParams()) : session;
    }

    /**
     * Callback from the identity verifier started in handlePlatformClick. Only the fixed
     * identityType code leads to a login: the token, business sequence and mode become a
     * PlatformToken for a CN_CYBER_IDENTITY third-party login. Any other type, null included, is
     * ignored, and requestId and errorDetail are never used.
     */
    @Override
    public void onEvent(int requestId, int cnMode, @NonNull String bizSeq, @Nullable String identityType, @Nullable String errorDetail, @Nullable String accessToken) {
        if ("C0000000".equals(identityType)) {
            PlatformToken platformToken = new PlatformToken();
            platformToken.setAccessToken(accessToken);
            platformToken.setCnBizSeq(bizSeq);
            platformToken.setCnMode(cnMode);
            MeltaZa.requestThirdLogin(activity, platformToken, MeltaZaPlatform.CN_CYBER_IDENTITY);
        }
    }

    /**
     * Shows the first itemCount entries of mainPlatforms as icons and works out per-item margins
     * from containerWidth. The margins are computed on a bind while itemOffset is still 0 and
     * reused by later binds; a width change resets them and rebinds every item.
     */
    public class PlatformAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final boolean centered;
        public final RecyclerView recyclerView;
        /**
         * Must not exceed mainPlatforms.size(), since onBindViewHolder indexes that list by
         * position.
         */
        public final int itemCount;
        /**
         * Per-item width used by the margin arithmetic.
         */
        public final int edgeWidth;
        /**
         * Gap between neighbouring icons, usually split as itemOffset on each side of it.
         */
        public final int itemSpacing;
        /**
         * Outer margin of the first and last items; it starts as sideMargin and is overwritten by
         * the layout math.
         */
        public int sidePadding;
        /**
         * Lets a width change restore sidePadding, because the count>2 fit test reads sidePadding
         * as the starting outer margin.
         */
        private final int baseSidePadding;
        public int containerWidth;
        /**
         * Margin on the inner sides of an item; 0 means the layout has not yet been worked out for
         * the current width.
         */
        public int itemOffset;
        /**
         * Makes sure overscroll is attached to the RecyclerView only once per adapter.
         */
        public boolean firstBind = true;


        public PlatformAdapter(RecyclerView recyclerView, int itemCount, int sideMargin, int width, boolean centered) {
            this.itemCount = itemCount;
            this.centered = centered;
            this.recyclerView = recyclerView;
            Resources resources = getContainer().getContext().getResources();
            edgeWidth = resources.getDimensionPixelOffset(R.dimen.account_sdk_32_dp);
            itemSpacing = resources.getDimensionPixelOffset(R.dimen.account_sdk_24_dp);
            sidePadding = sideMargin;
            baseSidePadding = sideMargin;
            containerWidth = width;
            // The listener is on the outer container, so the margins follow the container's real
            // width rather than the width passed in.
            getContainer().addOnLayoutChangeListener(this::onLayoutChanged);
        }

        private void onLayoutChanged(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int newWidth = right - left;
            // If the width is unchanged there is nothing to redo, so layout passes that only move
            // the container are skipped.
            if (containerWidth == newWidth) {
                return;
            }

            containerWidth = newWidth;
            // Resetting itemOffset to 0 makes onBindViewHolder compute again, and restoring
            // sidePadding keeps that run from starting with the value derived before.
            sidePadding = baseSidePadding;
            itemOffset = 0;
            // Posted with a short delay instead of called directly, so the rebind runs after the
            // current layout pass and not inside it.
            getContainer().postDelayed(this::notifyDataSetChanged, 100);
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The position indexes mainPlatforms directly; the centered style uses the black icon
            // set.
            final MeltaZaPlatform item = (MeltaZaPlatform) getMainPlatforms().get(position);
            if (centered) {
                MeltaZaPlatform.setImageResourceBlack(item, (ImageView) holder.itemView);
            } else {
                MeltaZaPlatform.setImageResource(item, (ImageView) holder.itemView);
            }
            // Tags the view with its platform and makes the outer object its click listener.
            bindPlatformView(item, holder.itemView);

            int count = getItemCount();
            // With two centered items, W minus both item widths is split into four equal parts,
            // used for both outer margins and for each inner side. With W=320 and width 32 that
            // gives 64, and 64+32+64+64+32+64=320.
            if (count == 2 && containerWidth > 0 && itemOffset == 0) {
                if (centered) {
                    itemOffset = sidePadding = (containerWidth - edgeWidth * 2) / 4;
                } else {
                    int margin = itemSpacing / 2;
                    itemOffset = margin;
                    sidePadding = (containerWidth - edgeWidth * 2 - itemSpacing) / 2;
                }
            } else if (count == 1 && containerWidth > 0 && itemOffset == 0) {
                sidePadding = (containerWidth - edgeWidth) / 2;
            } else if (count > 2 && containerWidth > 0 && itemOffset == 0) {
                int maxWidth = (edgeWidth + itemSpacing) * count - itemSpacing;
                if (containerWidth >= maxWidth + sidePadding * 2) {
                    itemOffset = itemSpacing / 2;
                    sidePadding = (containerWidth - maxWidth) / 2;
                } else {
                    // Otherwise the row is wider than the container and scrolls horizontally, and
                    // overscroll is attached on the first such bind.
                    if (firstBind) {
                        me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(recyclerView, me.everything.android.ui.overscroll.OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
                        firstBind = false;
                    }
                    // number of items that fit, in integer arithmetic
                    double half = (containerWidth - sidePadding + itemSpacing - (edgeWidth + itemSpacing) / 2) / (itemSpacing + edgeWidth);
                    // Picks itemOffset so the outer margin, half+0.5 item widths and half gaps of
                    // twice itemOffset fill the width, which leaves the next icon cut in half at
                    // the edge. For example, W=360, sidePadding 16, width 32 and spacing 24 give
                    // half=(360-16+24-28)/56=6 and offset (int)((360-208-16)/6/2)=11, so
                    // 16+6.5*32+6*22=356.
                    int calcSidePadding = (int) ((containerWidth - edgeWidth * (0.5 + half) - sidePadding) / half / 2);
                    itemOffset = calcSidePadding;
                }
            }

            // Views from onCreateViewHolder carry RecyclerView.LayoutParams, a MarginLayoutParams
            // subclass, so this cast holds.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // The first item gets sidePadding on its left and the last on its right; every other
            // side gets itemOffset.
            if (position == 0 || position == count - 1) {
                p.leftMargin = position == 0 ? sidePadding : itemOffset;
                p.rightMargin = position == count - 1 ? sidePadding : itemOffset;
            } else {
                p.leftMargin = itemOffset;
                p.rightMargin = itemOffset;
            }
            holder.itemView.setLayoutParams(p);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated against parent without attaching so it gets RecyclerView layout params.
            // onBindViewHolder casts the root to ImageView, so the layout root must be one.
            final View view = inflater.inflate(R.layout.meltaza_platform_item, parent, false);
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    /**
     * Builds mainPlatforms and extraPlatforms from the config code list, then creates the icon
     * row. Neither list is cleared here, so a second call adds to the entries of the first. Codes
     * fill extraPlatforms up to centerLimit and then go to mainPlatforms. A centerLimit of 0 sends
     * every code to mainPlatforms, and a negative one sends every code to extraPlatforms.
     */
    public void populatePlatforms(int centerLimit, List<MeltaZaPlatform> ignorePlatforms) {
        selectedPlatform = UserHistoryStore.getLastLoginPlatform(MeltaZa.getLoginHistory());

        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.info("lastPlatform :" + selectedPlatform);
        }

        MeltaZaConfigBean.IconInfo iconInfo = IconInfoCache.getIconInfoCopy();

        String pageName = getPageName(iconInfo);
        if (!TextUtils.isEmpty(pageName)) {

            String accountPageArray[] = pageName.split(",");
            MeltaZaPlatform mAccountPlatform;
            for (String item : accountPageArray) {
                item = item.trim();
                // Each entry, after trimming, must be an integer, because Integer.parseInt throws
                // NumberFormatException otherwise. Codes with no matching platform or on the
                // ignore list are skipped.
                int code = Integer.parseInt(item);
                mAccountPlatform = findPlatformByCode(code);
                if (mAccountPlatform == null || !isNotInList(mAccountPlatform, ignorePlatforms)) {
                    continue;
                }

                // The last-used platform goes to the head of extraPlatforms, and if that overfills
                // it, its tail moves to the head of mainPlatforms. For example, with limit 2,
                // codes A B C D and C last used: extra becomes [A,B], then [C,A,B] pushes B out,
                // giving extra [C,A] and main [B,D].
                if (mAccountPlatform == selectedPlatform && centerLimit > 0) {
                    extraPlatforms.add(0, mAccountPlatform);
                    if (extraPlatforms.size() > centerLimit) {
                        mainPlatforms.add(0, extraPlatforms.remove(extraPlatforms.size() - 1));
                    }
                } else if (centerLimit == extraPlatforms.size()) {
                    mainPlatforms.add(mAccountPlatform);
                } else {
                    extraPlatforms.add(mAccountPlatform);
                }
            }
        }

        SceneType sceneType = viewModel.getSceneType();
        Resources resources = activity.getResources();
        // AD_HALF_SCREEN uses the centered style with a capped item count and a fixed content
        // width. Other scenes show all of mainPlatforms across the screen width.
        boolean centered = sceneType == SceneType.AD_HALF_SCREEN;
        int sideMargin;
        if (centered) {
            // Holds the item cap, not a spacing: 3, raised to 4 when Huawei login is supported and
            // HUAWEI is among mainPlatforms.
            int itemSpacing = 3;
            for (MeltaZaPlatform item : mainPlatforms) {
                if (HuaweiAvailability.isSupported() && item.getCode() == MeltaZaPlatform.HUAWEI.getCode()) {
                    itemSpacing = 4;
                }
            }
            // min keeps itemCount within mainPlatforms, which the adapter indexes.
            int itemCount = Math.min(itemSpacing, mainPlatforms.size());
            sideMargin = resources.getDimensionPixelOffset(R.dimen.account_sdk_40_dp);
            int width = resources.getDimensionPixelOffset(R.dimen.account_ad_login_content_width);
            addPlatformRow(itemCount, sideMargin, width, true);
        } else {
            sideMargin = resources.getDimensionPixelOffset(R.dimen.account_margin_start);
            // The screen width is only the starting value; the adapter switches to the container's
            // width once a layout change reports a different width.
            int width = resources.getDisplayMetrics().widthPixels;
            addPlatformRow(mainPlatforms.size(), sideMargin, width, false);
        }
    }

    /**
     * Replaces any previous row with a new horizontal RecyclerView whose adapter shows the first
     * limit entries of mainPlatforms, so limit must not exceed that list's size.
     */
    public final void addPlatformRow(int limit, int sideMargin, int width, boolean centered) {
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        RecyclerView recycler = new RecyclerView(container.getContext());
        container.addView(recycler, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );
        recycler.setAdapter(new PlatformAdapter(recycler, limit, sideMargin, width, centered));
        recycler.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Matches by platform code, not by identity; a null ignore list excludes nothing.
     */
    public final boolean isNotInList(MeltaZaPlatform platform, List<MeltaZaPlatform> ignorePlatforms) {
        if (ignorePlatforms == null) {
            return true;
        }

        for (MeltaZaPlatform item : ignorePlatforms) {
            if (item.getCode() == platform.getCode()) {
                return false;
            }
        }

        return true;
    }

    private LinearLayout getContainer() {
        return container;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    private List getMainPlatforms() {
        return mainPlatforms;
    }

    /**
     * Picks the comma-separated code list for the current login type and language: 4 or 9 use
     * page_sms, 3 uses page_login, 5 uses page_phone, 7 uses page_email, and any other type uses
     * page_ex_login_history. Through isChineseLocale, type 3 always takes the zh text and type 7
     * the en text. mAccount and the chosen page entry must be non-null.
     */
    public final String getPageName(MeltaZaConfigBean.IconInfo mAccount) {
        String pageName;
        final int loginType = viewModel.getLoginType();
        if (4 == loginType || 9 == loginType) {
            String phoneCode;//手机登录方式
            if (isChineseLocale()) {
                phoneCode = mAccount.page_sms.zh;
            } else {
                phoneCode = mAccount.page_sms.en;
            }
            pageName = phoneCode;
        } else if (3 == loginType) {
            String pageLogin;
            if (isChineseLocale()) {
                pageLogin = mAccount.page_login.zh;
            } else {
                pageLogin = mAccount.page_login.en;
            }
            pageName = pageLogin;
        } else if (5 == loginType) {
            String phone;
            if (isChineseLocale()) {
                phone = mAccount.page_phone.zh;
            } else {
                phone = mAccount.page_phone.en;
            }
            pageName = phone;
        } else if (7 == loginType) {
            String phone;
            if (isChineseLocale()) {
                phone = mAccount.page_email.zh;
            } else {
                phone = mAccount.page_email.en;
            }
            pageName = phone;
        } else {
            String version;
            if (isChineseLocale()) {
                version = mAccount.page_ex_login_history.zh;
            } else {
                version = mAccount.page_ex_login_history.en;
            }
            pageName = version;
        }
        return pageName;
    }

    public MeltaZaPlatform getSelectedPlatform() {
        return selectedPlatform;
    }

    /**
     * Linear search over every MeltaZaPlatform value; returns the first one with the code, or null
     * when none matches.
     */
    public final MeltaZaPlatform findPlatformByCode(int code) {
        for (MeltaZaPlatform meltaZaPlatform : MeltaZaPlatform.values()) {
            if (meltaZaPlatform.getCode() == code) {
                return meltaZaPlatform;
            }
        }
        return null;
    }

    public List<MeltaZaPlatform> getExtraPlatforms() {
        return extraPlatforms;
    }

    public final void loginWithHuawei() {
        loginWithPlatform(MeltaZaPlatform.HUAWEI);
    }

    public boolean isMainPlatformsEmpty() {
        return mainPlatforms.isEmpty();
    }

    /**
     * Login type 3 forces Chinese and type 7 forces English; every other type follows
     * MeltaZa.isEnglishLocale.
     */
    public final boolean isChineseLocale() {
        int loginType = viewModel.getLoginType();
        if (3 == loginType) {
            return true;
        } else if (7 == loginType) {
            return false;
        }
        return !MeltaZa.isEnglishLocale();
    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the previous one are dropped, and only views tagged with a
        // MeltaZaPlatform by bindPlatformView are handled.
        if (MeltaZaBaseFragment.isRapidClick(500l)) {
            return;
        }

        if (v.getTag() instanceof MeltaZaPlatform) {
            MeltaZaPlatform platform = (MeltaZaPlatform) v.getTag();
            MobileOperator mobileOperator = viewModel.getMobileOperator();
            String operatorName = null;
            if (mobileOperator != null) {
                operatorName = MobileOperator.getStaticsOperatorName(mobileOperator);
            }
            // The tap is reported before any requireLogin step, with an operator name only when a
            // mobile operator is known.
            AccountAnalytics.reportElementClick(viewModel.getSceneType(), viewModel.getScreenName(), platform.getValue(), viewModel.isAgreed(), operatorName);
            // SMS, phone-password and email go to handlePlatformClick directly; every other
            // platform is handed to requireLogin as a callback.
            if (platform == MeltaZaPlatform.SMS || platform == MeltaZaPlatform.PHONE_PASSWORD || platform == MeltaZaPlatform.EMAIL) {
                handlePlatformClick(platform);
            } else {
                //检查协议
                viewModel.requireLogin(activity,() -> openPlatform(platform));
            }
        }
    }

    /**
     * Adapts handlePlatformClick to the Kotlin function type requireLogin takes, which must return
     * Unit.
     */
    private Unit openPlatform(MeltaZaPlatform platform) {
        handlePlatformClick(platform);
        return Unit.INSTANCE;
    }

    /**
     * Dispatches a platform to its login routine, first sending an extra statistics event when it
     * is the last-used platform. SINA, GOOGLE and FACEBOOK report after starting the login and
     * YY_LIVE and HUAWEI before it. QQ, WECHAT, SMS and PHONE_PASSWORD report inside their own
     * methods, and unknown platforms do nothing.
     */
    public final void handlePlatformClick(MeltaZaPlatform platform) {
        if (MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("Click Platform " + platform);
        }

        if (selectedPlatform != null && platform == selectedPlatform) {
            AccountStatistics.reportEventWithPage(activity, viewModel.getSceneType(), "2", "2", "C2A2L9", platform.name());
        }
        switch (platform) {
            case QQ:
                loginWithQq();
                break;
            case SMS:
                loginWithSms();
                break;
            case PHONE_PASSWORD:
                loginWithPhonePassword();
                break;
            case SINA:
                loginWithPlatform(MeltaZaPlatform.SINA);
                AccountStatistics.reportEventBasic(activity, viewModel.getSceneType(), "2", "2", "C2A2L3");
                break;
            case GOOGLE:
                loginWithPlatform(MeltaZaPlatform.GOOGLE);
                AccountStatistics.reportEventBasic(activity, viewModel.getSceneType(), "2", "2", "C2A2L5");
                break;
            case WECHAT:
                loginWithWechat();
                break;
            case FACEBOOK:
                loginWithPlatform(MeltaZaPlatform.FACEBOOK);
                AccountStatistics.reportEventBasic(activity, viewModel.getSceneType(), "2", "2", "C2A2L4");
                break;
            case YY_LIVE:
                AccountStatistics.reportEventBasic(activity, viewModel.getSceneType(), "2", "2", "C2A2L13");
                loginWithYy();
                break;
            case HUAWEI:
                AccountStatistics.reportEventBasic(activity, viewModel.getSceneType(), "2", "2", "C2A2L15");
                loginWithHuawei();
                break;
            case EMAIL:
                openLoginScreen();
                break;
            case CN_CYBER_IDENTITY:
                // The verifier reports back through onEvent on this object.
                CnCyBerIdentityVerifier.INSTANCE.start(activity, viewModel.getSceneType(), 0, 0, this);
                break;
            default:
                break;
        }
    }

    /**
     * 登录平台
     */
    public final void loginWithPlatform(MeltaZaPlatform platform) {
        // When the network is available but no PlatformLoginListener is registered, nothing
        // happens and no message is shown.
        FragmentActivity activity = getActivity();
        if (NetworkUtils.isNetworkAvailable(activity)) {
            PlatformLoginListener loginListener = MeltaZa.getPlatformLoginListener();
            if (loginListener != null) {
                loginListener.onLoginStart(activity, null, platform, 0);
            }
        } else {
            // Uses the field, a BaseMeltaZaActivity, because the local variable shadows it with
            // the FragmentActivity type.
            this.activity.showMessageRes(R.string.meltaza_error_network);
        }
    }

    public final void loginWithPhonePassword() {
        // The event is reported before routing to phone login with the shared session.
        AccountStatistics.reportEventWithPage(activity, viewModel.getSceneType(), "2", "2", "C2A2L12", "page=login");
        MeltaZaLoginRouter.INSTANCE.startPhoneLogin(activity, session);
    }

    public final void openLoginScreen() {
        // Routes to email login with the same session; no statistics event is sent on this path.
        MeltaZaLoginRouter.INSTANCE.startEmailLogin(activity, session);
    }

    public final void loginWithSms() {
        FragmentActivity activity = getActivity();
        AccountStatistics.reportEventBasic(this.activity, viewModel.getSceneType(), "2", "2", "C2A2L6");
        final int loginType = viewModel.getLoginType();
        boolean isPhoneType = false;
        // Only for login type 3 is the quick-login phone number stored as the session token before
        // the history login starts; fragment may be null.
        if (3 == loginType) {
            isPhoneType = true;
        }
        if (isPhoneType) {
            //存储本机号码
            session.setSessionToken(QuickLoginHelper.getQuickLoginPhone(activity));
        }
        MeltaZaLoginRouter.INSTANCE.startLoginWithHistory(this.activity, session, fragment, null);
    }

    /**
     * 登录qq
     */
    public final void loginWithQq() {
        // If QQ is not installed, a message is shown instead of logging in; the click statistic is
        // reported either way.
        if (!DeviceInfo2.isPackageInstalled("com.tencent.mobileqq")) {
            activity.showMessageRes(R.string.meltaza_login_qq_uninstalled);
        } else {
            loginWithPlatform(MeltaZaPlatform.QQ);
        }
        AccountStatistics.reportEventBasic(activity, viewModel.getSceneType(), "2", "2", "C2A2L2");
    }

    /**
     * Each icon carries its platform as its tag so onClick can recover it; one listener serves
     * every icon.
     */
    public void bindPlatformView(MeltaZaPlatform item, View v) {
        v.setTag(item);
        v.setOnClickListener(this);
    }

    /**
     * 登录微信
     */
    public final void loginWithWechat() {
        // Follows the QQ pattern: a message if WeChat is absent, and the statistic either way.
        if (!DeviceInfo2.isPackageInstalled("com.tencent.mm")) {
            activity.showMessageRes(R.string.meltaza_login_wechat_uninstalled);
        } else {
            loginWithPlatform(MeltaZaPlatform.WECHAT);
        }
        AccountStatistics.reportEventBasic(activity, viewModel.getSceneType(), "2", "2", "C2A2L1");
    }

    public final void loginWithYy() {
        // YY login goes straight to its SDK, with no network check and no statistics in this
        // method.
        MTYYSDK.login(getActivity(), null);
    }
}
