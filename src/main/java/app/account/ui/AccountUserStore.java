package app.account.ui;

import android.text.TextUtils;

import com.renvozo.library.account.bean.MeltaZaUserHistoryBean;
import com.renvozo.library.account.open.AccountUserBean;

import java.util.ArrayList;

import account.api.MeltaZa;

/**
 * The login history as the login screens read it: the accounts of {@link UserHistoryStore}, the
 * one logged in now (MeltaZa's uid) and its device password for silent login.
 */
public class AccountUserStore {

    /** Records a login: the user, the platform it came through and the device password the server gave. */
    public static void saveUser(AccountUserBean user, String platform, String devicePassword) {
        if (user == null) {
            return;
        }
        MeltaZaUserHistoryBean bean = new MeltaZaUserHistoryBean();
        bean.setUid(String.valueOf(user.getId()));
        bean.setScreen_name(user.getScreenName());
        bean.setAvatar(user.getAvatar());
        bean.setPhone(user.getPhone());
        bean.setPhone_cc(String.valueOf(user.getPhoneCc()));
        bean.setEmail(user.getEmail());
        bean.setVip(user.getVip());
        bean.setPlatform(platform);
        bean.setDevicePassword(devicePassword);
        UserHistoryStore.save(bean, true);
    }

    public static ArrayList<MeltaZaUserHistoryBean> getUserHistory() {
        return UserHistoryStore.getHistoryList();
    }

    public static ArrayList<MeltaZaUserHistoryBean> getHistoryList() {
        return UserHistoryStore.getHistoryList();
    }

    public static ArrayList<MeltaZaUserHistoryBean> userHistoryList() {
        return UserHistoryStore.getHistoryList();
    }

    /** The history as the JSON array that is stored. */
    public static String getLoginHistory() {
        return UserHistoryStore.getHistory();
    }

    public static MeltaZaUserHistoryBean getLastLoginHistory() {
        return UserHistoryStore.getLatestUserHistory();
    }

    public static MeltaZaUserHistoryBean getLatestUserHistory() {
        return UserHistoryStore.getLatestUserHistory();
    }

    public static MeltaZaUserHistoryBean lastLoginUser() {
        return UserHistoryStore.getLatestUserHistory();
    }

    /** The newest account that the recent-login page may show. */
    public static MeltaZaUserHistoryBean getRecentUser() {
        for (MeltaZaUserHistoryBean bean : UserHistoryStore.getHistoryList()) {
            if (bean.isShowInRecent() && bean.isEnabled()) {
                return bean;
            }
        }
        return null;
    }

    /**
     * The device's current account: the one logged in now, or when logged out the last one (the
     * login screens and the start-up device-password check ask for it then), or null.
     */
    public static MeltaZaUserHistoryBean getCurrentUser() {
        String uid = MeltaZa.getUid();
        if (TextUtils.isEmpty(uid)) {
            return UserHistoryStore.getLatestUserHistory();
        }
        for (MeltaZaUserHistoryBean bean : UserHistoryStore.getHistoryList()) {
            if (uid.equals(bean.getUid())) {
                return bean;
            }
        }
        return null;
    }

    public static MeltaZaUserHistoryBean getCurrentHistoryBean() {
        return getCurrentUser();
    }

    public static String getStoredDevicePassword() {
        MeltaZaUserHistoryBean bean = getCurrentUser();
        return bean == null ? null : bean.getDevicePassword();
    }

    public static void saveUserPassword(String uid, String devicePassword) {
        for (MeltaZaUserHistoryBean bean : UserHistoryStore.getHistoryList()) {
            if (TextUtils.equals(uid, bean.getUid())) {
                bean.setDevicePassword(devicePassword);
                bean.setRefreshDevicePassword(true);
                UserHistoryStore.updateHistory(bean);
                return;
            }
        }
    }

    /** The server refused the entry's device password: it is dropped, so the next login asks again. */
    public static void onDevicePasswordInvalid(MeltaZaUserHistoryBean bean) {
        if (bean == null) {
            return;
        }
        bean.setDevicePassword(null);
        bean.setRefreshDevicePassword(true);
        UserHistoryStore.updateHistory(bean);
    }
}
