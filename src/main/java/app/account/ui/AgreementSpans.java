/*
 * Builds clickable agreement and policy text for TextViews. A list of policies is joined into one
 * localized sentence, and each policy name found in that sentence gets a ThrottledClickSpan; a tap
 * opens the policy URL in a web page, or shows a network error toast when offline. setPolicyTips
 * gathers policies from config, the caller and an agreement key, then hands them to
 * buildPolicyText, which lays out the sentence and calls setClickableLink once per name;
 * setAgreementTips links a single agreement name. Link colour and user agent come from the
 * agreement bean held by AgreementHelper.
 */
package app.account.ui;

import android.app.Activity;

import app.network.NetworkUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.MeltaZaWebViewActivity;
import com.renvozo.library.account.bean.AccountPolicyBean;
import com.renvozo.library.account.bean.MeltaZaAgreementBean;
import com.renvozo.library.account.open.AccountLogReport;

import meltaza.agreement.AgreementHelper;
import app.account.config.AccountConfig;
import account.dialog2.ThrottledClickSpan;
import app.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字构建公共工具
 *
 * 账号服务协议的文字构建及跳转公共工具
 *
 */
public class AgreementSpans {

    /**
     * Returns the whole policy sentence with each label made clickable. Trace with labels A, B, C
     * and separator S: only index 0 gets S (0 < 3-2), giving A+S, B, C; rememberTemp becomes A+S+B
     * and lastPolicy becomes C, and these two fill the format string's two arguments. With one
     * policy, rememberTemp stays empty and lastPolicy is that label; with an empty list,
     * lastPolicy stays null.
     */
    public static SpannableString buildPolicyText(Activity activity, List<AccountPolicyBean> policyList, boolean isZhTw) {
        List<String> policyNames = new ArrayList<>(policyList.size());

        StringBuilder rememberTemp = new StringBuilder();
        int policyCount = policyList.size();
        final String separator = isZhTw ?
                activity.getString(R.string.meltaza_login_rule_agree_new_separator_zh) :
                activity.getString(R.string.meltaza_login_rule_agree_new_separator);
        String lastPolicy = null;

        // 构建政策名称列表
        for (int i = 0; i < policyCount; i++) {
            AccountPolicyBean policy = policyList.get(i);
            String label = isZhTw ? policy.getLabel() : policy.getDisplayName(activity);

            // 如果不是最后两个，添加分隔符
            if (i < policyCount - 2) {
                label += separator;
            }
            policyNames.add(label);

            // 最后一个单独保存，其余直接拼接到 rememberTemp
            if (i < policyCount - 1) {
                rememberTemp.append(label);
            } else {
                lastPolicy = label;
            }
        }

        // 格式化协议文本
        String text = activity.getResources().getString(
                isZhTw ? R.string.meltaza_login_rule_agree_new_zh : R.string.meltaza_login_rule_agree_new,
                rememberTemp, lastPolicy
        );

        // 直接构建 SpannableString
        SpannableString spannableString = new SpannableString(text);

        // 设置链接样式
        for (int i = 0; i < policyCount; i++) {
            // The link text is the stored label, separator included for earlier entries, so the
            // clickable range covers the separator too; a label that also appears earlier in the
            // sentence gets linked at that earlier spot.
            setClickableLink(activity, spannableString, text, policyNames.get(i), policyList.get(i).getUrl());
        }

        return spannableString;
    }

    /**
     * 设置 TextView 显示条款
     */
    public static void setAgreementTips(Activity activity, final TextView tvAgreement, String agreementName) {
        final String ruleText = AgreementHelper.getBindRule(activity, agreementName);
        final String agreement = AgreementHelper.getLoginAgreement(activity, agreementName);

        SpannableString spannableString = new SpannableString(ruleText);
        setClickableLink(
                activity,
                spannableString,
                ruleText,
                agreement,
                AgreementHelper.getAgreementUrl(agreementName)
        );

        tvAgreement.setText(spannableString);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the links render but
        // do not respond to taps. The transparent highlight hides the colour Android draws over a
        // pressed link.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
    }

    /**
     * Order sets the layout: configured policies first, then the caller's, then the agreement-key
     * entry, which therefore lands in buildPolicyText's final slot.
     */
    public static void setPolicyTips(Activity activity, final TextView tvAgreement, String agreementKey, List<AccountPolicyBean> policies, boolean showTips, boolean isZhTw) {
        List<AccountPolicyBean> polices = new ArrayList<>();

        if (showTips) {
            List<AccountPolicyBean> policyList = AccountConfig.getPolicyList();

            // 没有运营商协议时上报错误并不再设置文字
            if (policyList == null) {
                // When showTips is set but config holds no list, an error is reported with the
                // helper's stored exception (or a fresh one), and the TextView text is left as it
                // was.
                Exception exception = AgreementHelper.agreementException == null
                        ? new Exception() : AgreementHelper.agreementException;
                AccountLogReport.report(AccountLogReport.Level.E, AccountLogReport.Sense.LOGIN,
                        AccountLogReport.Field.ERROR_INFO, "initTipsWithOperator", AccountLogReport.convert2String(exception));
                return;
            }
            polices.addAll(policyList);
        }

        if (policies != null) {
            polices.addAll(policies);
        }

        if (!TextUtils.isEmpty(agreementKey)) {
            final String agreement = AgreementHelper.getLoginAgreement(activity, agreementKey);
            // The agreement name serves as both label and display name, with its URL looked up by
            // key.
            AccountPolicyBean meltaZaPoliciesBean = new AccountPolicyBean(agreement, AgreementHelper.getAgreementUrl(agreementKey), agreement);
            polices.add(meltaZaPoliciesBean);
        }

        tvAgreement.setText(buildPolicyText(activity, polices, isZhTw));
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
    }

    /**
     * 打开条款页面
     */
    public static void openAgreementPage(Activity activity, String userAgent, String url) {
        // The soft keyboard is hidden even when url is empty and no page opens.
        KeyboardUtils.hideSoftInput(activity);
        if (!TextUtils.isEmpty(url)) {
            // The flag is set only when a page is actually started.
            AccountUiConfig.initialized = true;
            MeltaZaWebViewActivity.startWithUrl(activity, url, userAgent, -1);
        }
    }

    public static void setHintWithSize(EditText editText, String hint, int size) {
        SpannableString ss = new SpannableString(hint);
        // Passing true makes size a dp value scaled by screen density; the span covers the entire
        // hint.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannableString(ss));
    }


    /**
     * 设置链接文字
     */
    public static void setClickableLink(Activity activity, SpannableString ss, String text, String link, String url) {
        // indexOf returns the first match. When link is absent, start is -1 and the method returns
        // before touching ss, so a missing name simply stays plain text.
        final int start = text.indexOf(link);
        final int end = start + link.length();

        if (start < 0) {
            return;
        }

        // This default colour is replaced by the agreement bean's colour whenever that is
        // non-zero. Zero therefore means unset, and a fully transparent colour cannot be chosen
        // this way.
        int color = activity.getResources().getColor(R.color.color3F66FF);
        String userAgent;
        MeltaZaAgreementBean agreement = AgreementHelper.getAgreementBean();
        if (agreement != null) {
            int contributionColor = agreement.getDefaultAgreementColor();
            userAgent = agreement.getUserAgent();
            if (contributionColor != 0) {
                color = contributionColor;
            }
        } else {
            // Both branches assign userAgent exactly once, which keeps it effectively final so the
            // click listener can capture it.
            userAgent = null;
        }

        ss.setSpan(new ThrottledClickSpan(color, new ThrottledClickSpan.ActivityAwareListener<ThrottledClickSpan>(activity) {
            @Override
            public void onSpanClick(View widget, ThrottledClickSpan clickableSpan) {
                // The activity is fetched again at click time through the listener, and a null or
                // finishing activity makes the tap do nothing.
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        openAgreementPage(activity, userAgent, url);
                    } else {
                        // The toast is posted through runOnUiThread and uses the application
                        // context.
                        activity.runOnUiThread(() ->
                                        ToastHelper.showCentered(activity.getApplicationContext(), activity.getResources().getString(R.string.meltaza_error_network))
                        );
                    }
                }
            }
        }), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
