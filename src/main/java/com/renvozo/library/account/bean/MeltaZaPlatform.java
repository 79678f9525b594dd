/*
 * Enumerates login methods, each with a numeric code, a lower-case value string and a Dimensions
 * weight. The static helpers map each method to display resources: a localised label, icons in
 * normal, black and white sets, a background tint and an analytics label. Most helpers are if/else
 * chains on the constant, so a platform with no branch is left alone: the ImageView keeps its old
 * image and the map gets no label. The codes and values also link to server data. getThirdForWeb
 * turns a numeric method id into a value string for a JSON array, and isThirdLogin checks a value
 * string against the platforms a client config enables.
 */
package com.renvozo.library.account.bean;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.renvozo.library.account.R;

import account.huawei.HuaweiAvailability;
import app.util.Dimensions;
import account.api.MeltaZa;

import java.util.HashMap;
import java.util.List;

public enum MeltaZaPlatform {
    /**
     * The literal codes 101 to 110 and 113 are distinct. Weights repeat: SMS and PHONE_PASSWORD
     * share one, as do YY_LIVE, APPLE and CN_CYBER_IDENTITY. Weights are only stored and returned
     * by getWeight here.
     */
    SINA(102, "weibo", new Dimensions(4, 4)),
    FACEBOOK(104, "facebook", new Dimensions(5, 1)),
    WECHAT(103, "weixin", new Dimensions(1, 5)),
    QQ(101, "qq", new Dimensions(2, 6)),
    GOOGLE(105, "google", new Dimensions(6, 2)),
    EMAIL(106, "email", new Dimensions(7, 7)),
    SMS(107, "sms", new Dimensions(3, 3)),
    PHONE_PASSWORD(108, "password", new Dimensions(3, 3)),
    YY_LIVE(109, "yy", new Dimensions(8, 8)),
    APPLE(110, "apple", new Dimensions(8, 8)),
    /**
     * HUAWEI's code comes from HuaweiAvailability.SUPPORT_CODE rather than a literal.
     */
    HUAWEI(HuaweiAvailability.SUPPORT_CODE, "huawei", new Dimensions(5, 5)),
    CN_CYBER_IDENTITY(113, "cn_cyber_identity", new Dimensions
            (8, 8));

    private final int code;
    /**
     * Separate from Enum.name(). This field is the lower-case string returned by getValue, while
     * name() still returns the identifier, such as PHONE_PASSWORD.
     */
    private final String name;
    private final Dimensions weight;

    MeltaZaPlatform(int code, String name, Dimensions weight) {
        this.name = name;
        this.code = code;
        this.weight = weight;
    }

    /**
     * 第三方登录的Label，比如 谷歌
     */
    public static String getLoginLabel(@NonNull Context context, @NonNull MeltaZaPlatform platform, @Nullable
            MeltaZaPlatform lastLoginPlatform) {
        // Starts from the value string, so a platform with no branch below shows that raw string;
        // APPLE, for example, is labelled "apple".
        String accountMethodLabel = platform.getValue();
        if (PHONE_PASSWORD == platform) {
            accountMethodLabel = context.getString(R.string.meltaza_login_with_password);
        } else if (GOOGLE == platform) {
            accountMethodLabel = context.getString(R.string.account_log_in_with_google);
        } else if (FACEBOOK == platform) {
            accountMethodLabel = context.getString(R.string.account_log_in_with_facebook);
        } else if (WECHAT == platform) {
            accountMethodLabel = context.getString(R.string.account_log_in_with_wechat);
        } else if (QQ == platform) {
            accountMethodLabel = context.getString(R.string.account_log_in_with_qq);
        } else if (SINA == platform) {
            accountMethodLabel = context.getString(R.string.account_log_in_with_weibo);
        } else if (YY_LIVE == platform) {
            accountMethodLabel = context.getResources().getString(R.string.meltaza_platform_yy_live);
        } else if (SMS == platform) {
            accountMethodLabel = context.getString(R.string.account_log_in_with_sms);
        } else if (HUAWEI == platform) {
            accountMethodLabel = context.getString(R.string.account_log_in_with_huawei);
        } else if (EMAIL == platform) {
            accountMethodLabel = context.getString(R.string.account_login_with_email);
        } else if (CN_CYBER_IDENTITY == platform) {
            // A hard-coded literal rather than a string resource, so this label is the same in
            // every locale.
            accountMethodLabel = "网络身份证登录";
        }
        // Appends the "last login" suffix only when this is the last-used platform. A null
        // lastLoginPlatform never matches, so it adds no suffix.
        if (platform == lastLoginPlatform) {
            accountMethodLabel += context.getString(R.string.account_last_login);
        }
        return accountMethodLabel;
    }

    /**
     * APPLE has no branch, so the ImageView keeps whatever image it already had.
     */
    public static void setImageResource(MeltaZaPlatform platform, ImageView imageView) {
        if (WECHAT == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_wechat_ic);
        } else if (QQ == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_qq_ic);
        } else if (SINA == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_sina_ic);
        } else if (FACEBOOK == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_facebook_ic);
        } else if (GOOGLE == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_google_ic);
        } else if (SMS == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_sms_ic);
        } else if (PHONE_PASSWORD == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_phone_ic);
        } else if (HUAWEI == platform) {
            imageView.setImageResource(R.drawable.meltaza_icon_huawei);
        } else if (EMAIL == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_email_ic);
        } else if (CN_CYBER_IDENTITY == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_cnidentity);
        } else if (YY_LIVE == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_yy_live);
        }
    }

    /**
     * Black icon set. APPLE again has no branch and leaves the image unchanged.
     */
    public static void setImageResourceBlack(MeltaZaPlatform platform, ImageView imageView) {
        if (WECHAT == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_wechat_ic_black);
        } else if (QQ == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_qq_ic_black);
        } else if (SINA == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_sina_ic_black);
        } else if (FACEBOOK == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_facebook_ic_black);
        } else if (GOOGLE == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_google_ic_black);
        } else if (SMS == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_sms_ic_black);
        } else if (PHONE_PASSWORD == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_phone_ic_black);
        } else if (YY_LIVE == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_yy_live_ic_black);
        } else if (HUAWEI == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_huawei_ic_black);
        } else if (EMAIL == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_email_ic_black);
        } else if (CN_CYBER_IDENTITY == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_cnidentity_black);
        }
    }

    /**
     * Matches a code given as a decimal string; for example, "103" selects WECHAT's icon. Unlike
     * the enum overload, SMS gets the phone icon, the same as PHONE_PASSWORD, and APPLE has a
     * branch. A null or unknown code sets nothing, because every test calls equals on the
     * constant's string.
     */
    public static void setImageResource(String typeCode, ImageView imageView) {
        if (String.valueOf(WECHAT.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_login_wechat_ic);
        } else if (String.valueOf(QQ.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_login_qq_ic);
        } else if (String.valueOf(SINA.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_login_sina_ic);
        } else if (String.valueOf(FACEBOOK.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_login_facebook_ic);
        } else if (String.valueOf(GOOGLE.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_login_google_ic);
        } else if (String.valueOf(SMS.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_login_phone_ic);
        } else if (String.valueOf(PHONE_PASSWORD.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_login_phone_ic);
        } else if (String.valueOf(YY_LIVE.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_login_yy_live);
        } else if (String.valueOf(HUAWEI.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_icon_huawei);
        } else if (String.valueOf(EMAIL.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_login_email_ic);
        } else if (String.valueOf(APPLE.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_login_apple_ic_small);
        } else if (String.valueOf(CN_CYBER_IDENTITY.code).equals(typeCode)) {
            imageView.setImageResource(R.drawable.meltaza_login_cnidentity);
        }
    }

    /**
     * The nine platforms from WECHAT through EMAIL get ic_account_*_white drawables.
     * CN_CYBER_IDENTITY and YY_LIVE reuse their normal icons, and APPLE sets nothing.
     */
    public static void setImageResourceWhite(MeltaZaPlatform platform, ImageView imageView) {
        if (WECHAT == platform) {
            imageView.setImageResource(R.drawable.ic_account_wechat_white);
        } else if (QQ == platform) {
            imageView.setImageResource(R.drawable.ic_account_qq_white);
        } else if (SINA == platform) {
            imageView.setImageResource(R.drawable.ic_account_weibo_white);
        } else if (FACEBOOK == platform) {
            imageView.setImageResource(R.drawable.ic_account_facebook_white);
        } else if (GOOGLE == platform) {
            imageView.setImageResource(R.drawable.ic_account_google_white);
        } else if (SMS == platform) {
            imageView.setImageResource(R.drawable.ic_account_sms_white);
        } else if (PHONE_PASSWORD == platform) {
            imageView.setImageResource(R.drawable.ic_account_phone_white);
        } else if (HUAWEI == platform) {
            imageView.setImageResource(R.drawable.ic_account_huawei_white);
        } else if (EMAIL == platform) {
            imageView.setImageResource(R.drawable.ic_account_email_white);
        } else if (CN_CYBER_IDENTITY == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_cnidentity);
        } else if (YY_LIVE == platform) {
            imageView.setImageResource(R.drawable.meltaza_login_yy_live);
        }
    }

    /**
     * Tints the existing background instead of replacing it, so a colour shows only if the view
     * already has a background drawable. QQ, FACEBOOK and YY_LIVE share one colour resource, and
     * SINA, HUAWEI and CN_CYBER_IDENTITY share another. APPLE leaves the tint unchanged.
     */
    public static void setBackgroundColor(MeltaZaPlatform platform, View view) {
        Context context = view.getContext();
        if (WECHAT == platform) {
            view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.account_color_32cb8b)));
        } else if (QQ == platform) {
            view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.account_color_66acff)));
        } else if (SINA == platform) {
            view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.account_color_ff7973)));
        } else if (FACEBOOK == platform) {
            view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.account_color_66acff)));
        } else if (GOOGLE == platform) {
            view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.account_color_f1f1f1)));
        } else if (SMS == platform) {
            view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.account_color_f279e2)));
        } else if (PHONE_PASSWORD == platform) {
            view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.account_color_9c99ff)));
        } else if (HUAWEI == platform) {
            view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.account_color_ff7973)));
        } else if (EMAIL == platform) {
            view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.account_color_ffac59)));
        } else if (CN_CYBER_IDENTITY == platform) {
            view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.account_color_ff7973)));
        } else if (YY_LIVE == platform) {
            view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.account_color_66acff)));
        }

    }

    /**
     * Writes only the "label" key, overwriting any earlier value. Just six platforms have a label.
     * For any other platform, including null, the map is left as it was.
     */
    public static void onEventStatistics(MeltaZaPlatform platform, HashMap<String, String> map) {
        if (platform == WECHAT) {
            map.put("label", "C2A2L1");
        } else if (platform == QQ) {
            map.put("label", "C2A2L2");
        } else if (platform == SINA) {
            map.put("label", "C2A2L3");
        } else if (platform == FACEBOOK) {
            map.put("label", "C2A2L4");
        } else if (platform == GOOGLE) {
            map.put("label", "C2A2L5");
        } else if (platform == HUAWEI) {
            map.put("label", "C2A2L15");
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Decimal form of code, such as "101" for QQ; getThirdForWeb compares incoming ids against it.
     */
    public String getCodeStr() {
        return String.valueOf(code);
    }

    public String getValue() {
        return name;
    }

    public Dimensions getWeight() {
        return weight;
    }

    /**
     * Appends the value string of the platform whose code equals methodIdStr, unless localList
     * already contains it; a null localList counts as empty. For example, "101" with QQ absent
     * adds "qq". WECHAT is written as the literal "wechat", not its value "weixin", and HUAWEI is
     * added only when HuaweiAvailability.isSupported() is true. SMS, EMAIL, PHONE_PASSWORD, APPLE
     * and unknown ids add nothing, and a null methodIdStr throws NullPointerException at the first
     * equals.
     */
    public static void getThirdForWeb(String methodIdStr, List<MeltaZaPlatform> localList, JsonArray methodIds) {
        if (methodIdStr.equals(QQ.getCodeStr())) {
            if (localList == null || !localList.contains(QQ)) {
                methodIds.add(QQ.getValue());
            }
        } else if (methodIdStr.equals(SINA.getCodeStr())) {
            if (localList == null || !localList.contains(SINA)) {
                methodIds.add(SINA.getValue());
            }
        } else if (methodIdStr.equals(WECHAT.getCodeStr())) {
            if (localList == null || !localList.contains(WECHAT)) {
                methodIds.add("wechat");
            }
        } else if (methodIdStr.equals(FACEBOOK.getCodeStr())) {
            if (localList == null || !localList.contains(FACEBOOK)) {
                methodIds.add(FACEBOOK.getValue());
            }
        } else if (methodIdStr.equals(GOOGLE.getCodeStr())) {
            if (localList == null || !localList.contains(GOOGLE)) {
                methodIds.add(GOOGLE.getValue());
            }
        } else if (methodIdStr.equals(YY_LIVE.getCodeStr())) {
            if (localList == null || !localList.contains(YY_LIVE)) {
                methodIds.add(YY_LIVE.getValue());
            }
        } else if (methodIdStr.equals(HUAWEI.getCodeStr())) {
            if (HuaweiAvailability.isSupported() && (localList == null || !localList.contains(HUAWEI))) {
                methodIds.add(HUAWEI.getValue());
            }
        } else if (methodIdStr.equals(CN_CYBER_IDENTITY.getCodeStr())) {
            if (localList == null || !localList.contains(CN_CYBER_IDENTITY)) {
                methodIds.add(CN_CYBER_IDENTITY.getValue());
            }
        }

    }

    /**
     * True only for a third-party value (per isThirdPartAccount) that is absent from the list
     * MeltaZa.getPlatformsWithConfig builds from the configs. For example, "qq" is true when QQ is
     * missing from that list and false when it is there. A null or empty methodId gives false, and
     * WECHAT must be passed as "weixin". The parameter has the same name as its type, so inside
     * the method that name refers to the argument.
     */
    public static boolean isThirdLogin(String methodId, MeltaZaClientConfigs MeltaZaClientConfigs) {
        if (TextUtils.isEmpty(methodId)) {
            return false;
        }
        if (isThirdPartAccount(methodId)) {
            List<MeltaZaPlatform> localList = MeltaZa.getPlatformsWithConfig(MeltaZaClientConfigs);
            if (!localList.isEmpty()) {
                for (MeltaZaPlatform platform : localList) {
                    if (platform.getValue().equals(methodId)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Counts seven value strings, those of WECHAT, SINA, QQ, FACEBOOK, GOOGLE, CN_CYBER_IDENTITY
     * and HUAWEI; YY_LIVE and APPLE are not counted. Null returns false, because each test calls
     * equals on the constant's value.
     */
    public static boolean isThirdPartAccount(String methodId) {
        return WECHAT.getValue().equals(methodId)
                || SINA.getValue().equals(methodId)
                || QQ.getValue().equals(methodId)
                || FACEBOOK.getValue().equals(methodId)
                || GOOGLE.getValue().equals(methodId)
                || CN_CYBER_IDENTITY.getValue().equals(methodId)
                || HUAWEI.getValue().equals(methodId);


    }

}
