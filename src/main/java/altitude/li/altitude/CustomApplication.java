/*
 * Application subclass that, as the process starts, fills the shared AdConfig instance with ad
 * unit identifiers, display flags and an app key, then initializes CommonSdk with itself. It also
 * keeps one View slot that other components can store and read. MyService.startTracking reads that
 * view through getView and hands it to a CompassTracker, so a screen must call setView before
 * tracking starts or the tracker receives null.
 */
package altitude.li.altitude;

import android.app.Application;
import android.view.View;

import com.lafonapps.common.CommonSdk;
import com.lafonapps.common.ads.AdConfig;

public class CustomApplication extends Application {

    /**
     * Null until setView is called. It is a single slot for the whole process, so a later setView
     * replaces the earlier view.
     */
    private View view;
    private static final String TAG = CustomApplication.class.getCanonicalName();
    private static CustomApplication instance;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the static field refers to this object before any of the
        // configuration below runs.
        instance = this;

        // Ad network configuration
        AdConfig.instance.admobAppId = "YOUR_ADMOB_APP_ID";
        AdConfig.instance.admobBannerUnitId = "YOUR_ADMOB_BANNER_UNIT_ID";
        AdConfig.instance.admobInterstitialUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        AdConfig.instance.admobNativeUnitId = "YOUR_ADMOB_NATIVE_UNIT_ID";
        AdConfig.instance.admobSplashUnitId = "YOUR_ADMOB_SPLASH_UNIT_ID";
        AdConfig.instance.admobRewardedUnitId = "YOUR_ADMOB_REWARDED_UNIT_ID";
        AdConfig.instance.admobVideoUnitId = "YOUR_ADMOB_VIDEO_UNIT_ID";
        AdConfig.instance.xiaomiAppId = "YOUR_XIAOMI_APP_ID";
        AdConfig.instance.xiaomiBannerId = "YOUR_XIAOMI_BANNER_ID";
        AdConfig.instance.xiaomiInterstitialId = "YOUR_XIAOMI_INTERSTITIAL_ID";
        AdConfig.instance.xiaomiNativeId = "YOUR_XIAOMI_NATIVE_ID";
        AdConfig.instance.xiaomiSplashId = "YOUR_XIAOMI_SPLASH_ID";
        AdConfig.instance.mediationAppKey = "YOUR_MEDIATION_APP_KEY";
        AdConfig.instance.mediationAppSecret = "YOUR_MEDIATION_APP_SECRET";
        AdConfig.instance.mediationChannel = "100";
        AdConfig.instance.jiubangBannerId = "YOUR_JIUBANG_BANNER_ID";
        AdConfig.instance.jiubangInterstitialId = "YOUR_JIUBANG_INTERSTITIAL_ID";
        AdConfig.instance.jiubangNativeId = "";
        AdConfig.instance.jiubangSplashId = "";
        AdConfig.instance.baiduBannerId = "YOUR_BAIDU_BANNER_ID";
        AdConfig.instance.baiduSplashId = "YOUR_BAIDU_SPLASH_ID";
        AdConfig.instance.gdtAppId = "YOUR_GDT_APP_ID";
        AdConfig.instance.gdtBannerId = "YOUR_GDT_BANNER_ID";
        AdConfig.instance.gdtInterstitialId = "";
        AdConfig.instance.gdtNativeId = "";
        AdConfig.instance.dianmiAppId = "";
        AdConfig.instance.iqiyiAdId = "YOUR_IQIYI_AD_ID";
        AdConfig.instance.sinaAdId = "";
        AdConfig.instance.minAdImageSize = 500;
        AdConfig.instance.testDeviceIds = new String[]{"YOUR_TEST_DEVICE_ID"};

        AdConfig.instance.useSmallInterstitialTemplate = false;
        AdConfig.instance.useSmallNativeTemplate = false;

        // These flags set splash and status bar behaviour, and like the identifiers above they are
        // assigned before CommonSdk.init.
        AdConfig.instance.admobSplashEnabled = true;
        AdConfig.instance.splashOnResumeEnabled = true;
        AdConfig.instance.splashSkippable = false;
        AdConfig.instance.translucentStatusBar = true;

        AdConfig.instance.umengAppKey = "YOUR_UMENG_APP_KEY";

        // Runs last, after every AdConfig field above has been assigned, so the full configuration
        // is in place when this call runs.
        CommonSdk.init(this);
    }
}
