package share.sdk.sns.weixin.model;

/** The WeChat profile of the signed-in user (WeChat's userinfo answer). */
public class WeixinUserInfo {
    public String openid;
    public String unionid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
}
