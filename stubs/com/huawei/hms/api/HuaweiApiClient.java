// Stand-in for the HMS api client (only held as a field).
package com.huawei.hms.api;

public class HuaweiApiClient {
}
