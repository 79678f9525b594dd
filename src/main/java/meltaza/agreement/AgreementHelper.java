/*
 * Keeps the last agreement bean in static state and maps an operator name to its agreement text,
 * service text, agreement URL or binding rule. Each lookup compares vendor with the CMCC, CTCC and
 * CUCC operator names in that order. Any other value, including null, returns "", since equals is
 * called on the constant's name.
 */
package meltaza.agreement;

import android.content.Context;

import androidx.annotation.Nullable;

import com.renvozo.library.account.R;
import com.renvozo.library.account.bean.MeltaZaAgreementBean;
import com.renvozo.library.account.open.MobileOperator;

import account.prefetch.OperatorManager;

public class AgreementHelper {

    @Nullable
    public static MeltaZaAgreementBean agreementBean;
    /**
     * Replaced on each setAgreementBean call with an exception whose message embeds the new bean's
     * string form. It is created, not thrown, so its stack trace records where the bean was last
     * set.
     */
    public static Exception agreementException;

    @Nullable
    public static MeltaZaAgreementBean getAgreementBean() {
        return agreementBean;
    }

    public static void setAgreementBean(@Nullable MeltaZaAgreementBean agreementBean) {
        AgreementHelper.agreementBean = agreementBean;
        agreementException = new Exception("agreementBean " + agreementBean);
    }

    /**
     * The context is only used for a matching vendor, so an unknown vendor returns "" without
     * reading resources.
     */
    public static String getLoginAgreement(Context context, String vendor) {
        if (MobileOperator.CMCC.getOperatorName().equals(vendor)) {
            return context.getResources().getString(R.string.meltaza_login_cmcc_agreement);
        } else if (MobileOperator.CTCC.getOperatorName().equals(vendor)) {
            return context.getResources().getString(R.string.meltaza_login_ctcc_agreement);
        } else if (MobileOperator.CUCC.getOperatorName().equals(vendor)) {
            return context.getResources().getString(R.string.meltaza_login_cucc_agreement);
        } else {
            return "";
        }
    }

    public static String getLoginService(Context context, String vendor) {
        if (MobileOperator.CMCC.getOperatorName().equals(vendor)) {
            return context.getResources().getString(R.string.meltaza_login_cmcc_service);
        } else if (MobileOperator.CTCC.getOperatorName().equals(vendor)) {
            return context.getResources().getString(R.string.meltaza_login_ctcc_service);
        } else if (MobileOperator.CUCC.getOperatorName().equals(vendor)) {
            return context.getResources().getString(R.string.meltaza_login_cucc_service);
        } else {
            return "";
        }
    }

    public static String getAgreementUrl(String vendor) {
        if (MobileOperator.CMCC.getOperatorName().equals(vendor)) {
            return "https://wap.cmpassport.com/resources/html/contract.html";
        } else if (MobileOperator.CTCC.getOperatorName().equals(vendor)) {
            // Only the CTCC URL is built at call time; it appends the app key from the handler
            // that OperatorManager.getOrCreateHandler returns for CTCC.
            return "https://e.189.cn/sdk/agreement/detail.do?hidetop=true" + "&appKey=" + OperatorManager.getOrCreateHandler(MobileOperator.CTCC).getAppKey();
        } else if (MobileOperator.CUCC.getOperatorName().equals(vendor)) {
            return "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        } else {
            return "";
        }
    }

    /**
     * Same vendor dispatch as the other getters, returning the binding-rule string resource.
     */
    public static String getBindRule(Context context, String vendor) {
        if (MobileOperator.CMCC.getOperatorName().equals(vendor)) {
            return context.getResources().getString(R.string.meltaza_bind_cmcc_rule_without_meitu);
        } else if (MobileOperator.CTCC.getOperatorName().equals(vendor)) {
            return context.getResources().getString(R.string.meltaza_bind_ctcc_rule_without_meitu);
        } else if (MobileOperator.CUCC.getOperatorName().equals(vendor)) {
            return context.getResources().getString(R.string.meltaza_bind_cucc_rule_without_meitu);
        } else {
            return "";
        }
    }
}
