/*
 * Service through which a bound client starts compass tracking. Its binder builds a CompassTracker
 * tied to this service and to the view held by CustomApplication. onDestroy marks the service
 * destroyed and detaches that tracker, so tracking ends when the service is destroyed.
 */
package altitude.li.altitude;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Bound service. Clients get a TrackerBinder and call startTracking to attach a CompassTracker.
 */
public class MyService extends Service {
    private static String TAG = "altitude.li.altitude.MyService";
    private boolean destroyed;

    /**
     * Created once with the service, so every onBind returns the same binder object.
     */
    private TrackerBinder binder = new TrackerBinder();
    private CompassTracker tracker;
    class TrackerBinder extends Binder {

        public void startTracking() {
            Log.d("TAG", "startTracking() executed");
            // Each call builds a new tracker and overwrites the field, so onDestroy later detaches
            // whichever tracker the latest call created.
            tracker = new CompassTracker();
            // The cast requires the running Application to be a CustomApplication, otherwise it
            // throws ClassCastException. The view passed on is null if no screen has called
            // setView.
            CustomApplication customApplication=((CustomApplication) MyService.this.getApplication());
            tracker.attach(MyService.this,customApplication.getView());
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("----- onBind() ---");

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("----- onCreate() ---");
    }

    @Override
    public void onDestroy() {
        Log.i("", "Service is invoke Destroyed");
        destroyed = true;
        // tracker is still null when startTracking was never called, and the detach is skipped in
        // that case.
        if (tracker != null) {
            tracker.detach();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("", "onStartCommand() executed");
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

        return super.onStartCommand(intent, flags, startId);
    }



    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("", "Service is invoke onUnbind");
        return super.onUnbind(intent);
    }

}
