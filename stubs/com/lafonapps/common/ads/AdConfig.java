/*
 * Plain stand-in for the maker's ad SDK (com.lafonapps.common): the settings CustomApplication
 * sets, held and read by nothing else; no ad is shown and nothing goes to the network.
 */
package com.lafonapps.common.ads;

public class AdConfig {

    public static final AdConfig instance = new AdConfig();

    public String admobAppId;
    public String admobBannerUnitId;
    public String admobInterstitialUnitId;
    public String admobNativeUnitId;
    public String admobSplashUnitId;
    public String admobRewardedUnitId;
    public String admobVideoUnitId;
    public String xiaomiAppId;
    public String xiaomiBannerId;
    public String xiaomiInterstitialId;
    public String xiaomiNativeId;
    public String xiaomiSplashId;
    public String mediationAppKey;
    public String mediationAppSecret;
    public String mediationChannel;
    public String jiubangBannerId;
    public String jiubangInterstitialId;
    public String jiubangNativeId;
    public String jiubangSplashId;
    public String baiduBannerId;
    public String baiduSplashId;
    public String gdtAppId;
    public String gdtBannerId;
    public String gdtInterstitialId;
    public String gdtNativeId;
    public String dianmiAppId;
    public String iqiyiAdId;
    public String sinaAdId;
    public int minAdImageSize;
    public String[] testDeviceIds;
    public boolean useSmallInterstitialTemplate;
    public boolean useSmallNativeTemplate;
    public boolean admobSplashEnabled;
    public boolean splashOnResumeEnabled;
    public boolean splashSkippable;
    public boolean translucentStatusBar;
    public String umengAppKey;
}
