/*
 * Plain stand-in for the maker's ad SDK (com.lafonapps.common): an AppCompatActivity with the
 * banner hooks that the screens override; it shows no banner.
 */
package com.lafonapps.common.base;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

public class BaseActivity extends AppCompatActivity {

    protected ViewGroup getBannerViewContainer() {
        return null;
    }

    protected boolean shouldShowBannerView() {
        return false;
    }
}
