// Stand-in for the carrier gateway behind the one-tap login SDK (com.g.gysdk): the SDK gets a
// token for the number of the SIM it answers for, and the account server exchanges that token
// (once) for the number.
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CarrierGateway {
    private static final Map<String, String[]> TOKENS = new LinkedHashMap<>();

    private CarrierGateway() {
    }

    /** A one-time token for the number (country code, national number) of the SIM. */
    public static synchronized String issue(String phoneCc, String phone) {
        String token = "gy" + AccountRoutes.token();
        TOKENS.put(token, new String[]{phoneCc, phone});
        return token;
    }

    /** The number (country code, national number) the token was issued for; null for an unknown or used token. */
    public static synchronized String[] redeem(String token) {
        return token == null ? null : TOKENS.remove(token);
    }

    /** The number the token was issued for, leaving the token to its redemption; null for an unknown or used token. */
    public static synchronized String[] peek(String token) {
        return token == null ? null : TOKENS.get(token);
    }
}
