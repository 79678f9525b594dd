/*
 * Persists an AccountSSOBean holding an access token and a client id in two stores and reads it
 * back. Writes go through saveSsoBeanAsync. It signs the bean with md5Hex of the access token plus
 * the client id, and below Android Q writes it as a file under the app's external files directory.
 * It then replaces this app's AccountManager account (Android O and later), whose password is the
 * bean's JSON. readSsoBean tries the AccountManager first and falls back to the file, checking the
 * signature there. writeAccountToManager is synchronized on the class so two writers cannot
 * interleave their remove-then-add steps.
 */
package account.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvozo.library.account.open.AccountLogReport;
import com.renvozo.library.account.sso.AccountSSOBean;
import com.renvozo.library.account.util.MeltaZaLog;
import com.renvozo.library.application.BaseApplication;

import app.account.ui.ErrorLogReporter;
import app.account.ui.GsonUtil;
import app.account.ui.SecretEncoder;
import app.account.ui.ThreadPoolHelper;
import app.io.FileUtils;

import account.api.MeltaZa;


import java.io.File;
import java.util.Arrays;

public class SsoFileUtil {

    /**
     * 异步删除 sso 文件并移除 AccountManager 中的账号
     */
    public static void syncFromFileAsync() {
        // Both steps run on the ThreadPoolHelper pool: this app's own file is deleted first, then
        // its accounts are removed. Callers cannot assume either is done when this method returns.
        ThreadPoolHelper.execute(() -> {
            Application application = BaseApplication.getApplication();
            FileUtils.deleteFile(getSsoFilePath(application, application.getPackageName()));
            removeAccountsFromManager();
        });
    }


    /**
     * 获取 sso 文件路径
     *
     * @param identity 原始标识
     */
    public static String getSsoFilePath(Context ctx, String identity) {
        // When getExternalFilesDir yields null, the bare relative path webH5/uuid is returned and
        // identity is ignored. Otherwise the path is built for this app, and for another identity
        // every occurrence of this app's package name in it is replaced. For example, with package
        // pkg.a and identity pkg.b, .../data/pkg.a/files/webH5/uuid becomes
        // .../data/pkg.b/files/webH5/uuid.
        File dir = ctx.getExternalFilesDir(null);
        if (dir == null) {
            return "webH5/uuid";
        }
        String path = new File(dir, "webH5/uuid").toString();
        if (!TextUtils.equals(ctx.getPackageName(), identity)) {
            path = path.replace(ctx.getPackageName(), identity);
        }
        return path;
    }


    /**
     * 读取 sso 账号数据
     */
    public static AccountSSOBean readSsoBean(final String identity) {
        AccountSSOBean accountSSOBean;
        // 从 AccountManager 中读取账号数据
        accountSSOBean = getAccountFromAccountManager(identity, identity);
        if (accountSSOBean != null) {
            return accountSSOBean;
        }

        // 从文件中读取数据
        String path = getSsoFilePath(BaseApplication.getApplication(), identity);
        // The file is consulted only below Android Q, the same bound under which saveSsoBeanAsync
        // writes it. From Q on, a miss in AccountManager yields null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (FileUtils.exists(path)) {
                try {
                    accountSSOBean = (AccountSSOBean) FileUtils.readObject(path, AccountSSOBean.class);
                    if (accountSSOBean != null) {
                        StringBuilder accountBuilder = new StringBuilder(accountSSOBean.getAccess_token());
                        accountBuilder.append(accountSSOBean.getClient_id());
                        String sign = accountSSOBean.getSig();
                        // 验证签名字符串数据没被篡改
                        if (TextUtils.isEmpty(sign) || !sign.equals(CryptoUtil.md5Hex(accountBuilder.toString()))) {
                            accountSSOBean = null;
                        }
                    }
                } catch (Exception e) {
                    MeltaZaLog.error(e.toString(), e);
                }
            }
        }
        return accountSSOBean;
    }


    public static AccountSSOBean getAccountFromAccountManager(String identity, String accountType) {
        AccountSSOBean ssoBean = null;
        // getAccountsByTypeForPackage needs API 26, so below Android O this returns null. A lookup
        // failure is reported and leaves accounts null, which also ends in null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Application application = BaseApplication.getApplication();
            final AccountManager accountManager = (AccountManager) application.getSystemService(Context.ACCOUNT_SERVICE);
            Account[] accounts = null;
            try {
                accounts = accountManager.getAccountsByTypeForPackage(accountType, identity);
            } catch (Exception e) {
                ErrorLogReporter.reportErrorLog(application, "AccountSSOFileUtil#getAccountsByTypeForPackage", AccountLogReport.Sense.ACCOUNT_MANAGER, (new Exception("accountType " + accountType, e)));
                MeltaZaLog.warn(e.toString());
            }
            MeltaZaLog.debug("getAccountSsoBeanFromAccountManager " + Arrays.toString(accounts));
            // Only the first matching account is read; its password holds the bean JSON written by
            // writeAccountToManager. A failing getPassword returns null at once, and an empty
            // password falls through to null.
            if (accounts != null && accounts.length != 0) {
                String data = null;
                try {
                    data = accountManager.getPassword(accounts[0]);
                } catch (Exception e) {
                    ErrorLogReporter.reportErrorLog(application, "AccountSSOFileUtil#getPassword", AccountLogReport.Sense.ACCOUNT_MANAGER, (new Exception("accounts " + Arrays.toString(accounts), e)));
                    MeltaZaLog.warn(e.toString());
                    return null;
                }
                if (!TextUtils.isEmpty(data)) {
                    return GsonUtil.fromJson(data, AccountSSOBean.class);
                }
            }
        }
        return ssoBean;
    }

    /**
     * 移除 AccountManager 中的账号
     */
    public static void removeAccountsFromManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Application application = BaseApplication.getApplication();
            String packageName = application.getPackageName();
            AccountManager accountManager = (AccountManager) application.getSystemService(Context.ACCOUNT_SERVICE);
            Account[] accounts = null;
            try {
                // Queries accounts whose type is this app's package name, the type
                // writeAccountToManager gives its account.
                accounts = accountManager.getAccountsByTypeForPackage(packageName, packageName);
            } catch (Exception e) {
                MeltaZaLog.warn(e.toString());
                ErrorLogReporter.reportErrorLog(application, "AccountSSOFileUtil#getAccountsByTypeForPackage", AccountLogReport.Sense.ACCOUNT_MANAGER, e);
            }
            MeltaZaLog.debug("removeAccountToAccountManager " + Arrays.toString(accounts));
            if (accounts == null || accounts.length == 0) {
                return;
            }
            int length = accounts.length;

            for (int i = 0; i < length; ++i) {
                Account account = accounts[i];

                // Each account is removed on its own, so one failure is reported and the loop goes
                // on to the rest.
                try {
                    MeltaZaLog.debug("removeAccountToAccountManager1 ");
                    boolean result = accountManager.removeAccountExplicitly(account);
                    MeltaZaLog.debug("removeAccountToAccountManager " + result);
                } catch (Exception e) {
                    MeltaZaLog.warn(e.toString());
                    ErrorLogReporter.reportErrorLog(application, "AccountSSOFileUtil#removeAccountToAccountManager", AccountLogReport.Sense.ACCOUNT_MANAGER, new Exception("account " + account, e));
                }
            }
        }

    }


    /**
     * 恢复 Sso 数据文件
     */
    public static void restoreSsoFromPrefs(Context context) {
        String accessToken = MeltaZa.getAccessToken();
        String clientId = MeltaZa.getClientId();
        // The bean is rebuilt from the token and client id held by MeltaZa only when both are
        // non-empty. Both are passed through SecretEncoder.encode first, so the stores keep the
        // encoded values and any signature is computed over them.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(clientId)) {
            AccountSSOBean bean = new AccountSSOBean();
            accessToken = SecretEncoder.encode(accessToken, true);
            clientId = SecretEncoder.encode(clientId, true);
            bean.setAccess_token(accessToken);
            bean.setClient_id(clientId);
            String path = SsoFileUtil.getSsoFilePath(context, context.getPackageName());
            File file = new File(path);
            // When the file already exists, only the AccountManager copy is rewritten, without a
            // sig, and the file is left as it is. Otherwise saveSsoBeanAsync signs the bean and
            // writes the file (below Q) and the account.
            if (file.exists()) {
                SsoFileUtil.writeAccountToManager(bean);
            } else {
                SsoFileUtil.saveSsoBeanAsync(bean);
                MeltaZaLog.info("restore sso data from cache");
            }
        }
    }

    /**
     * Does nothing below Android O. Removing first keeps older accounts from shadowing the new
     * one, since getAccountFromAccountManager reads only the first account returned. It also
     * matters because addAccountExplicitly returns false when an account with the same name and
     * type already exists.
     */
    public synchronized static void writeAccountToManager(@NonNull AccountSSOBean bean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先移除原有保存的账户信息
            removeAccountsFromManager();
            Application application = BaseApplication.getApplication();
            AccountManager accountManager = (AccountManager) application.getSystemService(Context.ACCOUNT_SERVICE);
            PackageManager pm = application.getPackageManager();
            // The account is named after the app label and typed with the package name. The bean's
            // JSON goes in as the password, which getAccountFromAccountManager parses back.
            Account account = new Account((pm.getApplicationLabel(application.getApplicationInfo())).toString(), application.getPackageName());
            String content = GsonUtil.toJson(bean);
            try {
                boolean result = accountManager.addAccountExplicitly(account, content, null);
                MeltaZaLog.debug("writeAccountToAccountManager " + result);
            } catch (Exception e) {
                MeltaZaLog.warn(e.toString());
                ErrorLogReporter.reportErrorLog(application, "AccountSSOFileUtil#writeAccountToAccountManager", AccountLogReport.Sense.ACCOUNT_MANAGER, e);
            }
        }
    }


    public static void saveSsoBeanAsync(final AccountSSOBean ssoBean) {
        // A null bean, or one without an access token, is dropped before any work is queued.
        if (ssoBean == null || TextUtils.isEmpty(ssoBean.getAccess_token())) {
            return;
        }
        ThreadPoolHelper.execute(() -> {
            StringBuilder accountBuilder = new StringBuilder(ssoBean.getAccess_token());
            accountBuilder.append(ssoBean.getClient_id());
            String content = accountBuilder.toString();
            // The sig is set on the caller's bean object before either write, so the file and the
            // AccountManager JSON both carry it; readSsoBean recomputes it the same way to check
            // the file.
            ssoBean.setSig(CryptoUtil.md5Hex(content));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Application application = BaseApplication.getApplication();
                FileUtils.writeObject(ssoBean, getSsoFilePath(application, application.getPackageName()));
            }
            SsoFileUtil.writeAccountToManager(ssoBean);
        });
    }

}
