/*
 * Plain stand-in for the maker's ad SDK (com.lafonapps.common), which no registry serves and
 * which is not rebuilt: init takes the application and starts no ad network.
 */
package com.lafonapps.common;

import android.app.Application;

public class CommonSdk {

    public static void init(Application application) {
    }
}
