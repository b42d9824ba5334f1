package com.welrovan.smart.android.beta;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welrovan.smart.android.beta";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "2.2.8";
  public static final String INMOBI_APP_ID = "YOUR_INMOBI_APP_ID";
  public static final Long PLACEMENT_ID = 1634157768996L;
  public static final Long PLACEMENT_ID_BANNER = 1634617530531L;
  public static final Long PLACEMENT_ID_SETTING = PLACEMENT_ID;
  public static final String RewardedProTheme = "YOUR_REWARDED_PRO_THEME_AD_UNIT_ID";
  public static final String SettingInterstial = "YOUR_SETTING_INTERSTITIAL_AD_UNIT_ID";
  public static final String SettingsBanner = "YOUR_SETTINGS_BANNER_AD_UNIT_ID";
  public static final String ThemeBanner = "YOUR_THEME_BANNER_AD_UNIT_ID";
  public static final String ThemeInterstital = "YOUR_THEME_INTERSTITIAL_AD_UNIT_ID";
  public static final String open_ads = "YOUR_OPEN_ADS_AD_UNIT_ID";
}
