/*
 * Holds the three mutable base URLs the SDK reads for its servers and switches them together
 * between pre, beta and online environments. They start at the online hosts, and getHostIndex maps
 * the current qianbao URL back to 0 for online, 1 for beta and 2 for pre.
 */
package auth.config;

import com.renvozo.finance.data.http.HostType;

/**
 * SDK的host配置类
 *
 */

public class HostConfig {

    public static String apiLoanUrl = online("https://api-loan.wallet.example");
    public static String richUrl = online("https://rich.wallet.example");
    public static String qianbaoUrl = online("https://qianbao.wallet.example");

    /**
     * The app's server setting (system property dalvovia.server), when set, stands for the online
     * hosts.
     */
    private static String online(String host) {
        // When the property is set, all three URLs get that same value; otherwise the given host
        // is kept.
        return System.getProperty("dalvovia.server", host);
    }

    /**
     * 获取当前qianbaoUrl的 index
     */
    public static int getHostIndex() {
        // Matches exact strings: after switchHost(BETA) this returns 1, while a URL taken from the
        // system property matches no case and returns 0.
        switch (qianbaoUrl) {
            case "http://pre-qianbao.wallet.example":
                return 2;
            case "http://beta-qianbao.wallet.example":
                return 1;
            case "https://qianbao.wallet.example":
            default:
                return 0;
        }
    }

    /**
     * 切换SDK的host
     *
     * @param hostType SDK环境
     */
    public static void switchHost(HostType hostType) {
        // ONLINE re-reads the property, so setting it after class load still takes effect here;
        // any other type leaves all three URLs unchanged.
        switch (hostType) {
            case PRE:
                qianbaoUrl = "http://pre-qianbao.wallet.example";
                richUrl = "http://pre-rich.wallet.example";
                apiLoanUrl = "http://preapi-loan.wallet.example";
                break;
            case BETA:
                qianbaoUrl = "http://beta-qianbao.wallet.example";
                richUrl = "http://beta-rich.wallet.example";
                apiLoanUrl = "http://betaapi-loan.wallet.example";
                break;
            case ONLINE:
                qianbaoUrl = online("https://qianbao.wallet.example");
                richUrl = online("https://rich.wallet.example");
                apiLoanUrl = online("https://api-loan.wallet.example");
                break;
            default:
                break;
        }
    }
}
