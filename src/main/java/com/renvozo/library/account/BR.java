package com.renvozo.library.account;

/**
 * The ids of the account module's binding variables. 0 to 11 are the names that
 * DataBinderMapperImpl.InnerBrLookup lists, with the same ids; the bindings use the others too.
 */
public class BR {
  public static final int _all = 0;
  public static final int areaCode = 1;
  public static final int login = 2;
  public static final int loginViewModel = 3;
  public static final int passwordLoginEnable = 4;
  public static final int phoneNumber = 5;
  public static final int platformMarginBottom = 6;
  public static final int quicklogin = 7;
  public static final int sceneType = 8;
  public static final int showThirdPartyLogin = 9;
  public static final int smallScreen = 10;
  public static final int smsLoginMarginBottom = 11;
  public static final int alphaValue = 12;
  public static final int compact = 13;
  public static final int countdownEnabled = 14;
  public static final int enabled = 15;
  public static final int loginEnabled = 16;
  public static final int passwordLoginVisible = 17;
  public static final int quickLoginViewModel = 18;
  public static final int scaleValue = 19;
  public static final int viewModel = 20;
  public static final int checked = 21;
}
