package altitude.li.altitude;

import android.os.Build;
import android.view.Window;

import com.pauloq.altitude.R;

/**
 * One shared instance: the last absolute altitude that CompassTracker received, which the
 * watermarks show, and the window set-up of the screens that don't colour their status bar
 * through ScreenUtils.setStatusBarColor.
 */
public class AltitudeConfig {
    private static final AltitudeConfig instance = new AltitudeConfig();

    public double altitude;

    public static AltitudeConfig getInstance() {
        return instance;
    }

    public void setupWindow(Window window) {
        // Status-bar colours exist from Lollipop on; older windows keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(window.getContext().getResources().getColor(R.color.colorblack));
        }
    }
}
