/*
 * Maps numeric server result codes to named constants. codeNumOf scans the constants in
 * declaration order. When none match, it returns OTHER after writing the unmatched number into
 * OTHER's code.
 */
package com.renvozo.finance.data.http;

public enum ResponseCode {
    //网络错误
    NETWORK_ERROR(-1),
    //成功
    SUCCESS(100000),
    //失败
    FAILED(100001),
    //没有登陆
    NO_LOGIN(100002),
    //用户禁用
    USER_FORBIDDEN(100003),
    //用户等级不够
    USER_LEVEL_LIMIT(100004),
    //资料信息审核中
    USER_INFO_IS_CHECKING(100010),
    //access_token 错误
    ACCESS_TOKEN_EXPIRED(10110),

    //OAUTH_EXPIRED
    OAUTH_EXPIRED(10109),

    OTHER(-10000);

    /**
     * Public and non-final, so setCode changes it for every holder of OTHER.
     */
    public int code;

    ResponseCode(int code) {
        this.code = code;
    }

    public static ResponseCode codeNumOf(int code) {
        ResponseCode[] values = ResponseCode.values();
        for (ResponseCode value : values) {
            if (code == value.code) {
                return value;
            }
        }

        // Example: codeNumOf(5) returns OTHER with code 5. A later codeNumOf(7) makes that same
        // OTHER read 7.
        return OTHER.setCode(code);
    }

    private ResponseCode setCode(int code) {
        this.code = code;
        return this;
    }
}
