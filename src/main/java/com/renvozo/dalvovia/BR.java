package com.renvozo.dalvovia;

/**
 * The ids of the app's binding variables, as DataBinderMapperImpl.InnerBrLookup names them (the
 * data binding compiler's generated class).
 */
public class BR {
  public static final int _all = 0;
  public static final int areaCode = 1;
  public static final int certificate = 2;
  public static final int clickListener = 3;
  public static final int data = 4;
  public static final int hasOrders = 5;
  public static final int isOrderChange = 6;
  public static final int isVivoChannel = 7;
  public static final int login = 8;
  public static final int loginViewModel = 9;
  public static final int orderSelectedInfo = 10;
  public static final int passwordLoginEnable = 11;
  public static final int phoneNumber = 12;
  public static final int platformMarginBottom = 13;
  public static final int position = 14;
  public static final int quicklogin = 15;
  public static final int sceneType = 16;
  public static final int showThirdPartyLogin = 17;
  public static final int smallScreen = 18;
  public static final int smsLoginMarginBottom = 19;
}
