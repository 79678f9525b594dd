package app.account.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.bean.MeltaZaUserHistoryBean;
import com.renvozo.library.application.BaseApplication;

import java.util.ArrayList;
import java.util.Map;

/**
 * The accounts that logged in on this device, newest first, kept as one JSON array under
 * "PREFERENCES_KEY_HISTORY" in the private "ACCOUNT_TABLE" file beside the user record of
 * {@link UserStore}. An entry is one uid (see MeltaZaUserHistoryBean.equals).
 */
public class UserHistoryStore {

    private static SharedPreferences prefs() {
        return BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
    }

    public static String getHistory() {
        String history = prefs().getString("PREFERENCES_KEY_HISTORY", "");
        return TextUtils.isEmpty(history) ? null : history;
    }

    public static ArrayList<MeltaZaUserHistoryBean> getHistoryList() {
        ArrayList<MeltaZaUserHistoryBean> list = GsonUtil.fromJsonToList(getHistory(), MeltaZaUserHistoryBean.class);
        return list == null ? new ArrayList<>() : list;
    }

    private static void write(ArrayList<MeltaZaUserHistoryBean> list) {
        prefs().edit().putString("PREFERENCES_KEY_HISTORY", list.isEmpty() ? "" : GsonUtil.toJson(list)).apply();
    }

    public static void save(MeltaZaUserHistoryBean bean) {
        save(bean, false);
    }

    /**
     * Stores the entry in place of an older entry of the same uid, where that stands; a new entry,
     * or a login's (first), goes first. The fields the bean leaves
     * null keep the older entry's values: the web notices save beans holding only uid and phone
     * (UserStore.updateUserBindPhone) or uid and platform (MeltaZaThirdPartyAccountUnbind).
     */
    public static void save(MeltaZaUserHistoryBean bean, boolean first) {
        if (bean == null || TextUtils.isEmpty(bean.getUid())) {
            return;
        }
        ArrayList<MeltaZaUserHistoryBean> list = getHistoryList();
        int index = list.indexOf(bean);
        if (index >= 0) {
            JsonObject merged = GsonUtil.gson.toJsonTree(bean).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : GsonUtil.gson.toJsonTree(list.get(index)).getAsJsonObject().entrySet()) {
                if (!merged.has(field.getKey())) {
                    merged.add(field.getKey(), field.getValue());
                }
            }
            bean = GsonUtil.gson.fromJson(merged, MeltaZaUserHistoryBean.class);
        }
        if (index >= 0 && !first) {
            list.set(index, bean);
        } else {
            list.remove(bean);
            list.add(0, bean);
        }
        write(list);
    }

    public static void saveUserHistory(MeltaZaUserHistoryBean bean) {
        save(bean);
    }

    /** Changes the stored entry of the bean's uid: the fields its refresh flags name, and a new name or avatar. */
    public static void updateHistory(MeltaZaUserHistoryBean bean) {
        ArrayList<MeltaZaUserHistoryBean> list = getHistoryList();
        int index = list.indexOf(bean);
        if (bean == null || index < 0) {
            return;
        }
        MeltaZaUserHistoryBean stored = list.get(index);
        if (bean.isRefreshPhone()) {
            stored.setPhone(bean.getPhone());
            stored.setPhone_cc(bean.getPhone_cc());
        }
        if (bean.isRefreshVip()) {
            stored.setVip(bean.getVip());
        }
        if (bean.isRefreshDevicePassword()) {
            stored.setDevicePassword(bean.getDevicePassword());
        }
        if (!TextUtils.isEmpty(bean.getScreen_name())) {
            stored.setScreen_name(bean.getScreen_name());
        }
        if (!TextUtils.isEmpty(bean.getAvatar())) {
            stored.setAvatar(bean.getAvatar());
        }
        if (!TextUtils.isEmpty(bean.getEmail())) {
            stored.setEmail(bean.getEmail());
        }
        write(list);
    }

    public static void remove(MeltaZaUserHistoryBean bean) {
        ArrayList<MeltaZaUserHistoryBean> list = getHistoryList();
        if (list.remove(bean)) {
            write(list);
        }
    }

    public static void deleteHistory(MeltaZaUserHistoryBean bean) {
        remove(bean);
    }

    public static void removeUserHistory(MeltaZaUserHistoryBean bean) {
        remove(bean);
    }

    public static void clearLoginHistory() {
        write(new ArrayList<>());
    }

    public static MeltaZaUserHistoryBean getLatestUserHistory() {
        ArrayList<MeltaZaUserHistoryBean> list = getHistoryList();
        return list.isEmpty() ? null : list.get(0);
    }

    /** The platform that the newest entry of the given history logged in with, or null. */
    public static MeltaZaPlatform getLastLoginPlatform(String history) {
        ArrayList<MeltaZaUserHistoryBean> list = GsonUtil.fromJsonToList(history, MeltaZaUserHistoryBean.class);
        if (list == null || list.isEmpty()) {
            return null;
        }
        String platform = list.get(0).getPlatform();
        for (MeltaZaPlatform item : MeltaZaPlatform.values()) {
            if (item.getValue().equals(platform) || item.getCodeStr().equals(platform)) {
                return item;
            }
        }
        return null;
    }
}
