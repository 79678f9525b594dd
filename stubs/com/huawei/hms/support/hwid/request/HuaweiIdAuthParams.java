// Stand-in for the HMS account sign-in options (not on Maven Central).
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
}
