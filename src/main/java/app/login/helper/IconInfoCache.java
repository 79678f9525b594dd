/*
 * Holds per-page icon code lists in two shared static IconInfo objects: a raw configuration loaded
 * once from AccountConfig or from built-in defaults, and a snapshot that setIconInfo fills from
 * outside. Readers go through getIconInfoCopy, which returns the snapshot once it is marked ready
 * and a clone of the raw configuration before that. filterByPlatforms removes from each page's en
 * and zh lists every entry equal to a code of the current MeltaZa platforms. buildWebPlatformArray
 * runs that filter and then turns the safety page's list into a JSON array. Each of the two
 * objects also serves as the lock for its own fields, and a volatile flag allows lock-free reads.
 */
package app.login.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.renvozo.library.account.bean.MeltaZaConfigBean;
import com.renvozo.library.account.bean.MeltaZaPlatform;
import com.renvozo.library.account.util.MeltaZaLog;

import account.api.MeltaZa;
import account.huawei.HuaweiAvailability;
import app.account.config.AccountConfig;
import app.account.ui.GsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 平台图标信息缓存类
 * 内部根据「最新的平台配置」过滤,形成「最新的快照」
 */
public class IconInfoCache {

    // 原始配置
    @NonNull
    public static final MeltaZaConfigBean.IconInfo iconInfo = new MeltaZaConfigBean.IconInfo();
    // 快照
    @NonNull
    public static final MeltaZaConfigBean.IconInfo iconInfoSnapshot = new MeltaZaConfigBean.IconInfo();

    /**
     * Written only inside loadIconInfo's lock, after every field of iconInfo is set. Because the
     * flag is volatile, a true value seen by getIconInfo's unlocked check also makes those field
     * writes visible.
     */
    public static volatile boolean iconInfoLoaded = false;
    /**
     * Set by setIconInfo once the snapshot has received values. When it becomes true,
     * getIconInfoCopy stops cloning the raw configuration and returns the snapshot instead;
     * nothing here sets it back to false.
     */
    public static volatile boolean snapshotReady = false;

    /**
     * 用于读写原数据
     */
    @NonNull
    public static MeltaZaConfigBean.IconInfo getIconInfo() {
        // Fast path that skips locking after the first load. Double-checked locking follows, using
        // iconInfo as the same monitor that loadIconInfo takes, which Java lets the same thread
        // enter again.
        if (iconInfoLoaded) {
            return iconInfo;
        }
        synchronized (iconInfo) {
            if (!iconInfoLoaded) {
                loadIconInfo();
            }
            return iconInfo;
        }
    }

    /**
     * 由 平台配置 + 图标配置 得到 JSON 数据
     *
     * @param language 0 为英文，其他为中文
     */
    public static JsonArray buildWebPlatformArray(int language) {
        // 过滤
        filterByPlatforms();
        // Read after filtering so the result reflects the current platform list; before the
        // snapshot is ready this is a clone of the raw configuration.
        MeltaZaConfigBean.IconInfo iconInfoConfig = getIconInfoCopy();
        // 构造 json array
        JsonArray jsonArray = new JsonArray();
        try {
            String[] array;
            // Only 0 selects the English list; any other value, for example 1 or -1, takes the
            // Chinese one.
            if (language == 0) {// en
                array = iconInfoConfig.page_safety.en.split(",");
            } else {// zh-CN
                array = iconInfoConfig.page_safety.zh.split(",");
            }

            // String.split always returns at least one element, so an empty config string passes
            // one empty item to getThirdForWeb, while "a,b" gives two items.
            if (array.length > 0) {
                // The platform list is fetched once, outside the loop, and shared by every item.
                List<MeltaZaPlatform> plats = MeltaZa.getPlatforms();
                for (String item : array) {
                    MeltaZaPlatform.getThirdForWeb(item, plats, jsonArray);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null page_safety or a null en/zh string, is only logged,
            // and the array is returned with whatever was added before the failure.
            MeltaZaLog.error(e.toString(), e);
        }

        return jsonArray;
    }

    /**
     * 获取快照，未就绪时返回原配置的拷贝
     */
    @NonNull
    public static MeltaZaConfigBean.IconInfo getIconInfoCopy() {
        // 已经过滤过的快照
        if (snapshotReady) {
            // Returns the shared snapshot itself, not a copy, so a caller that modifies it changes
            // what later readers see.
            return iconInfoSnapshot;
        }
        // 否则等待
        synchronized (iconInfoSnapshot) {
            // Rechecked under the lock because setIconInfo may have finished while this thread was
            // waiting.
            if (snapshotReady) {
                return iconInfoSnapshot;
            }

            try {
                // Before the snapshot is ready, callers get a clone of the raw configuration.
                // getIconInfo takes iconInfo's lock here while the snapshot's lock is already
                // held.
                return (MeltaZaConfigBean.IconInfo) getIconInfo().clone();
            } catch (CloneNotSupportedException e) {
                MeltaZaLog.error(e.toString(), e);
            }
            // Reached only when cloning throws; the snapshot returned then may still lack pages
            // that setIconInfo never set.
            return iconInfoSnapshot;
        }
    }

    /**
     * 加载图标配置，无配置时使用默认值
     */
    public static void loadIconInfo() {

        synchronized (iconInfo) {
            // A non-null stored configuration replaces all six pages by reference, so iconInfo
            // shares its EnAndZh objects with that configuration.
            MeltaZaConfigBean.IconInfo localIconInfo = AccountConfig.getPageBottomIcon();
            if (localIconInfo != null) {
                iconInfo.page_login = localIconInfo.page_login;
                iconInfo.page_sms = localIconInfo.page_sms;
                iconInfo.page_phone = localIconInfo.page_phone;
                iconInfo.page_ex_login_history = localIconInfo.page_ex_login_history;
                iconInfo.page_email = localIconInfo.page_email;
                iconInfo.page_safety = localIconInfo.page_safety;
            } else {

                // Default path: each page gets a fresh EnAndZh before its strings are written.
                iconInfo.page_login = new MeltaZaConfigBean.EnAndZh();
                iconInfo.page_sms = new MeltaZaConfigBean.EnAndZh();
                iconInfo.page_phone = new MeltaZaConfigBean.EnAndZh();
                iconInfo.page_ex_login_history = new MeltaZaConfigBean.EnAndZh();
                iconInfo.page_email = new MeltaZaConfigBean.EnAndZh();
                iconInfo.page_safety = new MeltaZaConfigBean.EnAndZh();

                // The English login list is empty in both branches below, and so is the Chinese
                // email list.
                iconInfo.page_login.en = "";
                // Default lists are comma-separated codes. When HuaweiAvailability is supported,
                // HuaweiAvailability.SUPPORT_CODE is added to each non-empty list; for example,
                // the Chinese login list becomes the same four base codes plus that code.
                if (HuaweiAvailability.isSupported()) {
                    iconInfo.page_login.zh = "103,101,107,102," + HuaweiAvailability.SUPPORT_CODE;

                    iconInfo.page_sms.en = "104,105,108,102," + HuaweiAvailability.SUPPORT_CODE + ",103,101";
                    iconInfo.page_sms.zh = "103,101,108,102," + HuaweiAvailability.SUPPORT_CODE;

                    iconInfo.page_phone.en = "104,105,106,102," + HuaweiAvailability.SUPPORT_CODE + ",103,101";
                    iconInfo.page_phone.zh = "103,101,102," + HuaweiAvailability.SUPPORT_CODE;

                    iconInfo.page_ex_login_history.en = "104,105,107,102," + HuaweiAvailability.SUPPORT_CODE;
                    iconInfo.page_ex_login_history.zh = "103,101,107,102," + HuaweiAvailability.SUPPORT_CODE;

                    iconInfo.page_email.en = "104,105,108,102," + HuaweiAvailability.SUPPORT_CODE + ",103,101";
                    iconInfo.page_email.zh = "";

                    iconInfo.page_safety.en = "104,105,102,103," + HuaweiAvailability.SUPPORT_CODE + ",101";
                    iconInfo.page_safety.zh = "103,101,102," + HuaweiAvailability.SUPPORT_CODE;
                } else {
                    iconInfo.page_login.zh = "103,101,107,102";

                    iconInfo.page_sms.en = "104,105,108,102,103,101";
                    iconInfo.page_sms.zh = "103,101,108,102";

                    iconInfo.page_phone.en = "104,105,106,102,103,101";
                    iconInfo.page_phone.zh = "103,101,102";

                    iconInfo.page_ex_login_history.en = "104,105,107,102";
                    iconInfo.page_ex_login_history.zh = "103,101,107,102";

                    iconInfo.page_email.en = "104,105,108,102,103,101";
                    iconInfo.page_email.zh = "";

                    iconInfo.page_safety.en = "104,105,102,103,101";
                    iconInfo.page_safety.zh = "103,101,102";
                }
            }
            // Set last and inside the lock, so the unlocked check in getIconInfo never sees a
            // half-filled object.
            iconInfoLoaded = true;
        }
    }

    /**
     * 去掉空项及 excludedIds 中的项, 返回新列表
     */
    public static List<String> removeExcludedEntries(
            @Nullable List<String> list,
            @NonNull HashSet<String> excludedIds) {
        // Null or empty input is returned unchanged, so null stays null.
        if (list == null || list.isEmpty()) {
            return list;
        }

        // With no codes to exclude, the original list is returned as is, without copying it and
        // without dropping null elements.
        if (excludedIds.isEmpty()) {
            return list;
        }

        // Filtering works on a copy, so the caller's list is not modified; for example, ["101",
        // null, "102"] with {"102"} yields ["101"].
        List<String> mutableList = new ArrayList<>(list);
        Iterator<String> iterator = mutableList.iterator();
        while (iterator.hasNext()) {
            String element = iterator.next();
            if (element == null || excludedIds.contains(element)) {
                iterator.remove();
            }
        }
        return mutableList;
    }

    /**
     * 更新图标配置快照
     */
    public static void setIconInfo(MeltaZaConfigBean.IconInfo ii) {
        // Only non-null pages overwrite the snapshot, so a partial update keeps earlier values for
        // the other pages. A null argument skips this block and leaves snapshotReady untouched.
        if (ii != null) {
            synchronized (iconInfoSnapshot) {
                if (ii.page_safety != null) {
                    iconInfoSnapshot.page_safety = ii.page_safety;
                }
                if (ii.page_email != null) {
                    iconInfoSnapshot.page_email = ii.page_email;
                }
                if (ii.page_ex_login_history != null) {
                    iconInfoSnapshot.page_ex_login_history = ii.page_ex_login_history;
                }
                if (ii.page_phone != null) {
                    iconInfoSnapshot.page_phone = ii.page_phone;
                }
                if (ii.page_sms != null) {
                    iconInfoSnapshot.page_sms = ii.page_sms;
                }
                if (ii.page_login != null) {
                    iconInfoSnapshot.page_login = ii.page_login;
                }

                // Marked ready even if every page of ii was null; after that, getIconInfoCopy
                // returns the snapshot as it stands.
                snapshotReady = true;
            }
        }

        if (ii != null && MeltaZaLog.getDebugLevel() != MeltaZaLog.DebugLevel.NONE) {
            MeltaZaLog.debug("setIconInfo:\n" + GsonUtil.toJson(ii) + "\n");
        }

        // 按最新的平台配置过滤快照
        synchronized (iconInfoSnapshot) {
            // Runs even when ii is null, re-filtering against the current platform list;
            // filterByPlatforms takes this same monitor again, which the owning thread is allowed
            // to do.
            filterByPlatforms();
        }
    }

    /**
     * Builds the set of platform codes as strings and removes every list entry equal to one of
     * them from each page's en and zh lists. Once snapshotReady is set, getIconInfoCopy returns
     * the snapshot itself, so the setters below write into the shared snapshot.
     */
    public static void filterByPlatforms() {
        HashSet<String> platformCodes = new HashSet<>();

        MeltaZaConfigBean.IconInfo iconInfoConfig = getIconInfoCopy();

        List<MeltaZaPlatform> plats = MeltaZa.getPlatforms();
        if (!plats.isEmpty()) {
            for (MeltaZaPlatform item : plats) {
                // Codes are turned into strings so they can be compared with the string entries of
                // the lists; for example, a code 7 becomes "7".
                platformCodes.add(String.valueOf(item.getCode()));
            }
        }

        // Holding the snapshot lock keeps setIconInfo from replacing pages while each page's lists
        // are read and written back.
        synchronized (iconInfoSnapshot) {
            List<String> email_en = iconInfoConfig.page_email.getEn();
            List<String> email_zh = iconInfoConfig.page_email.getZh();
            iconInfoConfig.page_email.setEn(removeExcludedEntries(email_en, platformCodes));
            iconInfoConfig.page_email.setZh(removeExcludedEntries(email_zh, platformCodes));

            List<String> ex_login_history_en = iconInfoConfig.page_ex_login_history.getEn();
            List<String> ex_login_history_zh = iconInfoConfig.page_ex_login_history.getZh();
            iconInfoConfig.page_ex_login_history.setEn(removeExcludedEntries(ex_login_history_en, platformCodes));
            iconInfoConfig.page_ex_login_history.setZh(removeExcludedEntries(ex_login_history_zh, platformCodes));

            List<String> login_en = iconInfoConfig.page_login.getEn();
            List<String> login_zh = iconInfoConfig.page_login.getZh();
            iconInfoConfig.page_login.setZh(removeExcludedEntries(login_zh, platformCodes));
            iconInfoConfig.page_login.setEn(removeExcludedEntries(login_en, platformCodes));

            List<String> phone_en = iconInfoConfig.page_phone.getEn();
            List<String> phone_zh = iconInfoConfig.page_phone.getZh();
            iconInfoConfig.page_phone.setEn(removeExcludedEntries(phone_en, platformCodes));
            iconInfoConfig.page_phone.setZh(removeExcludedEntries(phone_zh, platformCodes));

            List<String> safety_en = iconInfoConfig.page_safety.getEn();
            List<String> safety_zh = iconInfoConfig.page_safety.getZh();
            iconInfoConfig.page_safety.setEn(removeExcludedEntries(safety_en, platformCodes));
            iconInfoConfig.page_safety.setZh(removeExcludedEntries(safety_zh, platformCodes));

            List<String> sms_en = iconInfoConfig.page_sms.getEn();
            List<String> sms_zh = iconInfoConfig.page_sms.getZh();
            iconInfoConfig.page_sms.setEn(removeExcludedEntries(sms_en, platformCodes));
            iconInfoConfig.page_sms.setZh(removeExcludedEntries(sms_zh, platformCodes));
        }
    }
}
