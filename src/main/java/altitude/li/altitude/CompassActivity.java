/*
 * Shows the compass screen. On creation it locks the activity to portrait, lets AltitudeConfig set
 * up the window, and then inflates compass_layout.
 */
package altitude.li.altitude;

import android.content.pm.ActivityInfo;
import android.location.Criteria;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.pauloq.altitude.R;

public class CompassActivity extends AppCompatActivity
{
    private Criteria criteria = new Criteria();
    private final float scale = 1;
    private boolean locating = false;
    private String text = "";
    static String instanceTag = null;
    private boolean started = false;
    private boolean paused = false;
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;

    protected final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The window setup comes before setContentView, so whatever AltitudeConfig changes on the
        // window is already in place when the layout is inflated.
        AltitudeConfig.getInstance().setupWindow(this.getWindow());
        setContentView(R.layout.compass_layout);
    }
}
