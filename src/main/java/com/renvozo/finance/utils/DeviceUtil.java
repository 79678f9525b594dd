/*
 * Static helpers that read device, network, locale and storage facts from Android system services
 * and settings. String getters turn a null or empty result into "", and several of them catch
 * exceptions so callers get a value instead. getCarrier builds on getImsi. isEmulator and isRooted
 * each combine several independent signals, where a single hit returns true. The only shared state
 * is screenWidth, captured once when the class loads.
 */
package com.renvozo.finance.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core.util.SimUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceUtil {

  /**
   * Filled once by the static block from the system display metrics. Later orientation or display
   * changes do not update it, and getScreenWidth returns this cached value.
   */
  public static int screenWidth = 0;

  static {
    screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  /**
   * Uses the system density and rounds to nearest by adding 0.5 before truncation: 15 dp at
   * density 1.5 gives 22.5 + 0.5 = 23 px. Negative dp values truncate toward zero instead, for
   * example -1 dp at density 2 gives -1.
   */
  public static int dpToPx(float dp) {
    final float scale = Resources.getSystem().getDisplayMetrics().density;
    return (int) (dp * scale + 0.5f);
  }

  /**
   * 获取 android id
   */
  public static String getAndroidId(@NonNull Context context) {
    String androidId = Settings.System.getString(
        context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    // A null or empty id comes back as "", never null.
    return TextUtils.isEmpty(androidId) ? "" : androidId;
  }

  /**
   * 获取运营商
   */
  public static Carrier getCarrier(Context context) {
    try {
      // getImsi returns "" rather than null, so this check covers both a missing subscriber id and
      // a failed lookup.
      String imsi = getImsi(context);
      if (TextUtils.isEmpty(imsi)) {
        return Carrier.UNKNOWN;
      }
      // Prefixes are tested in order against the start of the IMSI. An IMSI matching none of the
      // listed prefixes is OTHER, and an exception anywhere gives UNKNOWN.
      if (imsi.startsWith("46000")
          || imsi.startsWith("46002")
          || imsi.startsWith("46007")) {
        return Carrier.CMCC;
      }
      if (imsi.startsWith("46001")
          || imsi.startsWith("46006")) {
        //中国联通
        return Carrier.CUCC;
      }
      if (imsi.startsWith("46003")
          || imsi.startsWith("46005")) {
        //中国电信
        return Carrier.CTCC;
      }
      return Carrier.OTHER;
    } catch (Exception e) {
      return Carrier.UNKNOWN;
    }
  }

  /**
   * 手机名称(如Mi 9)
   */
  public static String getDeviceName(Context context) {
    String deviceName = null;
    Class<?> clz = null;
    try {
      // SystemProperties is a hidden platform class, so it is reached by reflection; any failure
      // just leaves deviceName null.
      clz = Class.forName("android.os.SystemProperties");
      Method m = clz.getDeclaredMethod("get", new Class[]{String.class});
      deviceName = (String) m.invoke(null, new Object[]{"persist.sys.device_name"});
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Falls back to the global device_name setting when the property is empty; that setting is
    // only read on API 17 and above.
    if (TextUtils.isEmpty(deviceName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
    }
    return TextUtils.isEmpty(deviceName) ? "" : deviceName;
  }

  public static String getIpAddress(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    String ip = null;
    if (info != null && info.isConnected()) {
      if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        try {
          // On mobile data, every interface and address is scanned, and the last non-loopback IPv4
          // address found wins, since each match overwrites ip.
          for (Enumeration<NetworkInterface> en = NetworkInterface
              .getNetworkInterfaces(); en.hasMoreElements(); ) {
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                .hasMoreElements(); ) {
              InetAddress inetAddress = enumIpAddr.nextElement();
              if (!inetAddress.isLoopbackAddress()) {
                if (inetAddress instanceof Inet4Address) {
                  ip = inetAddress.getHostAddress();
                }
              }
            }
          }
        } catch (SocketException e) {
          e.printStackTrace();
        }
      } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // WifiInfo packs the address into an int with the first octet in the lowest byte, and
        // intToIp unpacks it in that order.
        int ipAddress = wifiInfo.getIpAddress();
        ip = intToIp(ipAddress);
      }
    }
    // A disconnected network, or a type other than mobile or Wi-Fi, leaves ip null and gives "".
    return TextUtils.isEmpty(ip) ? "" : ip;
  }

  public static String intToIp(int ipAddress) {
    return (ipAddress & 0xFF) + "." +
        ((ipAddress >> 8) & 0xFF) + "." +
        ((ipAddress >> 16) & 0xFF) + "." +
        (ipAddress >> 24 & 0xFF);
  }

  /**
   * 获取 IMEI
   */
  @SuppressLint("MissingPermission")
  public static String getImei(Context context) {
    String imei = null;
    // A missing permission or any other error is caught, and the method then returns "".
    try {
      TelephonyManager systemService = (TelephonyManager) context.getApplicationContext()
          .getSystemService(Context.TELEPHONY_SERVICE);
      if (systemService != null) {
        imei = systemService.getDeviceId();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return TextUtils.isEmpty(imei) ? "" : imei;
  }

  /**
   * 获取 IMSI
   */
  @SuppressLint("MissingPermission")
  public static String getImsi(Context context) {
    String imsi = null;
    // A missing permission or any other error is caught and gives "", which getCarrier treats as
    // UNKNOWN.
    try {
      TelephonyManager systemService = (TelephonyManager) context.getApplicationContext()
          .getSystemService(Context.TELEPHONY_SERVICE);
      if (systemService != null) {
        imsi = systemService.getSubscriberId();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return TextUtils.isEmpty(imsi) ? "" : imsi;
  }

  /**
   * 获取语言参数
   */
  public static String getLanguage() {
    String r = "";
    final String lang = Locale.getDefault().getLanguage();
    if (!TextUtils.isEmpty(lang)) {
      // Chinese is split by script: an empty country, CN or CHN gives zh-Hans, and any other
      // country, such as TW, gives zh-Hant. Other languages pass through as their bare code, for
      // example en, and an empty language gives "".
      if ("zh".equals(lang)) {
        final String country = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(country) || country.equalsIgnoreCase("CN")
            || country.equalsIgnoreCase("CHN")) {
          r = "zh-Hans";
        } else {
          r = "zh-Hant";
        }
      } else {
        r = lang;
      }
    }
    return r;
  }

  /**
   * 获取设备内存总大小
   */
  public static long getTotalMemory(Context context) {
    ActivityManager am = (ActivityManager) context.getApplicationContext()
        .getSystemService(Context.ACTIVITY_SERVICE);
    long totalMem = 0;
    if (am != null) {
      ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
      // totalMem is in bytes; if the activity service is unavailable, 0 is returned.
      am.getMemoryInfo(outInfo);
      totalMem = outInfo.totalMem;
    }
    return totalMem;
  }

  /**
   * 获取数据目录所在空间的可用大小
   */
  public static long getAvailableStorage() {
    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
    long blockSize = stat.getBlockSizeLong();
    long availableBlocks = stat.getAvailableBlocksLong();
    // Free bytes are block size times available blocks, for example 4096 × 250000 = 1,024,000,000.
    return blockSize * availableBlocks;
  }

  /**
   * 获取设备 Width
   */
  public static int getScreenWidth() {
    return screenWidth;
  }

  /**
   * 获取状态栏高度
   */
  public static int getStatusBarHeight() {
    Resources resources = Resources.getSystem();
    // Looks up the platform status_bar_height dimension by name. If it is not found the id is 0,
    // and the method returns 0.
    int id = resources.getIdentifier("status_bar_height", "dimen", "android");
    int result = 0;
    if (id > 0) {
      result = Resources.getSystem().getDimensionPixelSize(id);
    }
    return result;
  }

  /**
   * 获取 bssid
   */
  public static String getBssid(Context context) {
    WifiManager wm = (WifiManager) context.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    // A null connection info or an empty BSSID gives "".
    WifiInfo connectionInfo = wm.getConnectionInfo();
    String bssid = null;
    if (connectionInfo != null) {
      bssid = connectionInfo.getBSSID();
    }
    return TextUtils.isEmpty(bssid) ? "" : bssid;
  }

  /**
   * 获取 ssid
   */
  public static String getSsid(Context context) {
    WifiManager wm = (WifiManager) context.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    // A null connection info or an empty SSID gives "".
    WifiInfo connectionInfo = wm.getConnectionInfo();
    String ssid = null;
    if (connectionInfo != null) {
      ssid = connectionInfo.getSSID();
    }
    return TextUtils.isEmpty(ssid) ? "" : ssid;
  }

  /**
   * 是否 root
   */
  public static boolean isRooted() {
    // Looks for an su binary in each of these directories. The first one that exists and is
    // executable returns true, and an exception while checking gives false.
    String[] locations = {
        "/system/bin/",
        "/system/xbin/",
        "/system/sbin/",
        "/sbin/",
        "/vendor/bin/",
        "/su/bin/"
    };
    try {
      for (String location : locations) {
        File file = new File(location + "su");
        if (file.exists() && file.canExecute()) {
          return true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * 是否模拟器
   */
  public static boolean isEmulator(Context context) {
    // A device with no app able to handle a dial intent counts as an emulator. So do markers in
    // the build fingerprint, model, serial, manufacturer, brand, device and product, and an
    // operator name check. Any single hit returns true.
    Intent intent = new Intent();
    intent.setData(Uri.parse("tel:123456"));
    intent.setAction(Intent.ACTION_DIAL);
    ComponentName componentName = intent.resolveActivity(context.getPackageManager());
    boolean hasDialer = componentName != null;
    String fingerPrint = Build.FINGERPRINT;
    boolean res = fingerPrint.startsWith("generic")
        || fingerPrint.toLowerCase().contains("vbox")
        || fingerPrint.toLowerCase().contains("test-keys")
        || Build.MODEL.contains("google_sdk")
        || Build.MODEL.contains("Emulator")
        || Build.MODEL.contains("MuMu")
        || Build.MODEL.contains("virtual")
        || Build.SERIAL.equalsIgnoreCase(
        "android")
        || Build.MANUFACTURER.contains("Genymotion")
        || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        || "google_sdk".equals(Build.PRODUCT)
        || "android".equals(SimUtils.getOperatorName(context, "")) ||
        //没有拨号软件
        !hasDialer
        ;
    return res;
  }

  /**
   * 是否设置代理
   */
  public static boolean isProxyEnabled(Context context) {
    boolean proxyEnabled = false;
    int sdkVersion = Build.VERSION.SDK_INT;
    String host = null;
    int port = -1;
    // On API 14 and above, the JVM proxy properties are read, and a missing port property becomes
    // -1. A non-numeric port makes parseInt throw, and this method does not catch it. Older
    // versions ask Proxy.getHost and Proxy.getPort instead.
    if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      host = System.getProperty("http.proxyHost");
      String portStr = System.getProperty("http.proxyPort");
      port = Integer.parseInt(portStr != null ? portStr : "-1");
    } else {
      host = Proxy.getHost(context);
      port = Proxy.getPort(context);
    }
    //无代理时，host=null, port=-1
    //有代理时，host=xxx, port=xxx
    if (!TextUtils.isEmpty(host) && port != -1) {
      proxyEnabled = true;
    }
    return proxyEnabled;
  }

  /**
   * Each constant carries a numeric type code and a display name; getCarrier returns one of these.
   */
  public enum Carrier {

    UNKNOWN(0, "未知"),
    CMCC(1, "中国移动"),
    CUCC(2, "中国联通"),
    CTCC(3, "中国电信"),
    OTHER(4, "其他");

    private int type;

    private String name;

    private Carrier(int type, String name) {
      this.type = type;
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public int getType() {
      return type;
    }
  }
}
