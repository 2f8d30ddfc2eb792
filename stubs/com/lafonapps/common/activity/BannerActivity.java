/*
 * Plain stand-in for the maker's ad SDK (com.lafonapps.common): an AppCompatActivity with the
 * banner hooks that the screens override; it shows no banner.
 */
package com.lafonapps.common.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

public class BannerActivity extends AppCompatActivity {

    protected ViewGroup getBannerContainer() {
        return null;
    }

    protected boolean isBannerEnabled() {
        return false;
    }
}
