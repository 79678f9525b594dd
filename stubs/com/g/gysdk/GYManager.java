// Stand-in for the carrier one-tap login SDK (com.g.gysdk, not on Maven Central). It answers for
// the SIM the device reports (TelephonyManager: SIM operator MCC+MNC of a mainland carrier and
// the line's number): the pre-login gives the carrier and the masked number, the login a token
// that the carrier gateway stand-in (stubs.server.CarrierGateway) maps back to that number.
// Without such a SIM every pre-login and login answers "no carrier", so the login pages fall
// back to the SMS login.
package com.g.gysdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import stubs.server.CarrierGateway;

public class GYManager {
    private static final GYManager INSTANCE = new GYManager();
    private static final long PRE_LOGIN_VALID_MS = 10 * 60 * 1000L;

    private Context context;
    private String[] preLoginSim;
    private long preLoginExpires;

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public GYManager setDebug(boolean debug) {
        return this;
    }

    public void setChannel(String channel) {
    }

    public void init(Context context, GyCallBack callBack) {
        this.context = context.getApplicationContext();
        callBack.onSuccess(new GYResponse(0, "", null));
    }

    public synchronized boolean isPreLoginResultValid() {
        return preLoginSim != null && Arrays.equals(preLoginSim, sim()) && System.currentTimeMillis() < preLoginExpires;
    }

    public void ePreLogin(int timeout, GyCallBack callBack) {
        String[] sim = sim();
        if (sim == null) {
            callBack.onFailed(unavailable());
            return;
        }
        String number = sim[1];
        long expires = System.currentTimeMillis() + PRE_LOGIN_VALID_MS;
        synchronized (this) {
            preLoginSim = sim;
            preLoginExpires = expires;
        }
        String masked = number.substring(0, 3) + "****" + number.substring(number.length() - 4);
        callBack.onSuccess(new GYResponse(0, "{\"operatorType\":\"" + sim[0] + "\",\"number\":\""
                + masked + "\",\"expireTime\":" + expires + "}", gyuid(number)));
    }

    public void login(int timeout, Object config, GyCallBack callBack) {
        if (!isPreLoginResultValid()) {
            callBack.onFailed(unavailable());
            return;
        }
        String number = preLoginSim[1];
        String token = CarrierGateway.issue("86", number);
        callBack.onSuccess(new GYResponse(0, "{\"data\":{\"token\":\"" + token + "\"}}", gyuid(number)));
    }

    /** {operatorType, national number} of a mainland carrier's SIM with a line number, else null. */
    private String[] sim() {
        if (context == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        String line = tm == null ? null : tm.getLine1Number();
        if (operator == null || !operator.startsWith("460") || line == null) {
            return null;
        }
        String type;
        switch (operator.substring(3)) {
            case "00": case "02": case "04": case "07":
                type = "1";
                break;
            case "01": case "06": case "09":
                type = "2";
                break;
            case "03": case "05": case "11":
                type = "3";
                break;
            default:
                return null;
        }
        String number = line.replaceAll("[^0-9]", "");
        if (number.startsWith("86") && number.length() == 13) {
            number = number.substring(2);
        }
        return number.length() == 11 ? new String[]{type, number} : null;
    }

    private static String gyuid(String number) {
        return "gy" + Integer.toHexString(number.hashCode());
    }

    private static GYResponse unavailable() {
        return new GYResponse(-1, "{\"errorCode\":-1,\"resultCode\":-1,\"resultMessage\":\"no carrier\"}", null);
    }
}
