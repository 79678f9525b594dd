/*
 * Maps three carrier constants to short lowercase codes and builds a statistics label by adding
 * the prefix "getui_" to a code, so CMCC gives "getui_cmcc"; a null enum or a null string gives
 * "unknown".
 */
package com.renvozo.library.account.open;

import androidx.annotation.NonNull;

public enum MobileOperator {
    CTCC("ctcc"),
    CUCC("cucc"),
    CMCC("cmcc");

    private final String operatorName;

    MobileOperator(String operatorName) {
        this.operatorName = operatorName;
    }

    @NonNull
    public static String getStaticsOperatorName(MobileOperator mo) {
        if (mo == null) {
            return "unknown";
        } else {
            return "getui_" + mo.operatorName;
        }
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getStaticsOperatorName() {
        return getStaticsOperatorName(this);
    }

    @NonNull
    public static String getStaticsOperatorName(String operateName) {
        if (operateName == null) {
            return "unknown";
        } else {
            return "getui_" + operateName;
        }
    }
}
