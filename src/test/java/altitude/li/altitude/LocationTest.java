/*
 * Robolectric tests of location, altitude, heading and address behaviour across MapViewActivity,
 * MyService, CompassTracker and FetchAddressService, with the device faked through shadows. device
 * adds an orientation sensor and routes any bind to MyService to the binder of a service built
 * right here, so the activity and the test share that one instance, and the test can later call
 * its onDestroy itself. start grants permission if asked, builds the activity and drains the main
 * looper. Fixes are fed straight into the activity or into a tracker's listener, or simulated
 * through the shadow LocationManager, and the results are read back from TextViews, toasts, the
 * started-service log and listener lists. stop restores the default locale, which one test
 * changes.
 */
package altitude.li.altitude;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.TextView;

import altitude.li.altitude.view.FetchAddressService;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationQualityReport;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.pauloq.altitude.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 6: location permission, map page, altitude, compass, system location and address. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationTest {
    private final Locale locale = Locale.getDefault();
    private Application app;
    private SensorManager sensorManager;
    private Sensor orientation;
    private ActivityController<MapViewActivity> controller;
    private MapViewActivity activity;
    private MyService service;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager starts with no sensors; this one is added so listeners
        // registered for it receive the events that turnTo sends.
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(orientation);
        service = Robolectric.setupService(MyService.class);
        // Maps a bind to MyService onto this service's own binder, so the binding made by the
        // activity and the calls made by the test reach the same object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyService.class), service.onBind(null));
    }

    @After
    public void stop() {
        // One test destroys the activity itself, so teardown skips a second destroy.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Restores the locale that directionWordsAreChineseUnderAZhLocale changes, so later tests
        // see the original default.
        Locale.setDefault(locale);
    }

    @Test
    public void deniedLocationIsAskedForAndTheGrantStartsTheAltitudeService() {
        start(false);
        // Without the grant, the activity asks for coarse location with request code 33 and starts
        // no service yet.
        assertEquals(33, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(startedService(MyService.class));

        // The grant is recorded on the shadow first, so any permission check made while handling
        // the result sees it; the result is then delivered by hand, with 0 being
        // PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(33, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        // Drains work posted by the result, so the service start and the receiver registrations
        // have happened before the checks.
        idle(0);
        assertNotNull(startedService(MyService.class));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("altitudeHeightService")));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("fangxianganfle")));
        // MyService's binder attached a tracker, which listens to the orientation sensor
        assertEquals(1, shadowOf(sensorManager).getListeners().size());
    }

    @Test
    public void grantedLocationStartsTheServiceAtOnce() {
        start(true);
        // With the permission already held, no request is made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(startedService(MyService.class));
    }

    @Test
    public void mapFixShowsAddressAndHemispheresAndMarksTheFirstFixOnly() {
        start(false);
        // Error code 0 marks a usable fix: dizi shows province,country and jingduweidu shows
        // hemisphere letter, degrees and minutes, since 0.5° × 60 gives 30′ and 0.25° × 60 gives
        // 15′.
        activity.onLocationChanged(fix(30.5, 114.25, 0));
        // Advances the main looper by one second, so work posted by the fix has run before the
        // texts and the camera are read.
        idle(1000);
        assertEquals("Hubei,China", text(R.id.dizi));
        assertEquals("N 30°30′\nE 114°15′", text(R.id.jingduweidu));
        MapView map = activity.findViewById(R.id.map);
        // The first fix moves the map camera to zoom 17, centred on the fix.
        assertEquals(17f, map.getMap().getCameraPosition().zoom, 0.01f);
        assertEquals(30.5, map.getMap().getCameraPosition().target.latitude, 0.01);
        assertEquals(1, addressMarkers(map));

        // A negative latitude or longitude switches the letter to S or W and shows the absolute
        // value.
        activity.onLocationChanged(fix(-33.9, -70.25, 0)); // 0.9° is 54′, though 33.9 - 33 falls short of 0.9
        idle(1000);
        assertEquals("S 33°54′\nW 70°15′", text(R.id.jingduweidu));
        // Still one titled marker, so the second fix adds none.
        assertEquals(1, addressMarkers(map));

        // A nonzero error code makes the activity ignore the fix, and the previous text stays.
        activity.onLocationChanged(fix(10, 10, 12));
        assertEquals("S 33°54′\nW 70°15′", text(R.id.jingduweidu));
    }

    /** Markers titled with the address; the my-location layer's own marker has no title. */
    private static int addressMarkers(MapView map) {
        int count = 0;
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            // Only markers with a title are counted.
            count += marker.getTitle() == null ? 0 : 1;
        }
        return count;
    }

    @Test
    public void destroyReleasesReceiverAndServiceWhoseTrackerLetsGoOfSensorAndLocation() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled the tracker registers a system location listener, which
        // trackerListeners then finds.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(true);
        assertEquals(1, trackerListeners(locationManager));

        // Destroying the activity unregisters the altitudeHeightService receiver, unbinds the
        // connection it holds (a class nested in MapViewActivity) and stops MyService.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("altitudeHeightService")));
        assertTrue(shadowOf(app).getUnboundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getEnclosingClass() == MapViewActivity.class));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.onDestroy(); // the system's part: a stopped service with no binding is destroyed
        // After the service's onDestroy, the tracker has let go of both the orientation sensor and
        // the system location listener.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        assertEquals(0, trackerListeners(locationManager));
    }

    private static long trackerListeners(LocationManager locationManager) {
        // Listeners are told apart by their enclosing class, so only classes nested in
        // CompassTracker are counted.
        return shadowOf(locationManager).getLocationUpdateListeners().stream()
                .filter(l -> l.getClass().getEnclosingClass() == CompassTracker.class).count();
    }

    @Test
    public void trackerFixSetsTheAltitudeAndFailedFixesToastTheirGpsStatus() {
        start(true);
        CompassTracker tracker = new CompassTracker();
        // A second tracker is attached by hand to the application's compass view, so its
        // amapListener can be driven directly.
        tracker.attach(app, ((CustomApplication) app).getView());
        AMapLocation below = fix(30.5, 114.25, 0);
        // An altitude of -12.5 is stored in the shared AltitudeConfig as 12.5, and haibagaodu
        // shows 12.5 once the looper has run.
        below.setAltitude(-12.5);
        tracker.amapListener.onLocationChanged(below);
        assertEquals(12.5, AltitudeConfig.getInstance().altitude, 0);
        idle(0);
        assertEquals("12.5", text(R.id.haibagaodu));

        // A failed fix with GPS switched off shows the GPScLOSE string as a toast.
        tracker.amapListener.onLocationChanged(failed(AMapLocationQualityReport.GPS_STATUS_OFF));
        assertEquals(app.getString(R.string.GPScLOSE), ShadowToast.getTextOfLatestToast());
        // Counting toasts before the power-saving failure shows that this status adds no toast.
        int toasts = ShadowToast.shownToastCount();
        tracker.amapListener.onLocationChanged(failed(AMapLocationQualityReport.GPS_STATUS_MODE_SAVING));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void orientationTurnsThePointerAndNamesTheDirectionOnBothPages() {
        start(true);
        View pointer = activity.findViewById(R.id.compass_pointer);
        // The pointer's pixels before any turn are kept, to compare with a drawing made at 90° at
        // the end.
        Bitmap before = draw(pointer);
        // Each row holds heading, angle text and direction word; 67.5 shows as 67, so the angle
        // text keeps only the whole degrees.
        String[][] headings = {{"45", "EN 45°", "EN"}, {"67.5", "E 67°", "E"}, {"180", "S 180°", "S"},
                {"225", "WS 225°", "WS"}, {"315", "WN 315°", "WN"}, {"0", "N 0°", "N"}};
        for (String[] heading : headings) {
            turnTo(Float.parseFloat(heading[0]));
            assertEquals(heading[1], text(R.id.angle));
            assertEquals(heading[2], text(R.id.fangxiang));
        }
        turnTo(90);
        // The drawn pixels must differ, which shows the heading reaches the drawing and not just
        // the texts.
        assertFalse(before.sameAs(draw(pointer)));
    }

    @Test
    public void directionWordsAreChineseUnderAZhLocale() {
        // The locale is set before the activity starts, and the same 45° heading then gets its
        // Chinese direction word.
        Locale.setDefault(Locale.CHINA);
        start(true);
        turnTo(45);
        assertEquals("东北 45°", text(R.id.angle));
    }

    @Test
    public void systemFixGoesToTheAddressServiceWhichAnswersNoAddressFound() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(true);
        // With GPS enabled, the tracker names the provider it uses in a toast.
        assertTrue(ShadowToast.showedToast("Getting a fix from gps provider"));

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.5);
        location.setLongitude(114.25);
        // The simulated fix reaches the tracker's system listener, which starts
        // FetchAddressService with the location and its own ResultReceiver.
        shadowOf(locationManager).simulateLocation(location);
        idle(0);
        Intent request = startedService(FetchAddressService.class);
        Location sent = request.getParcelableExtra("com.example.compass.LOCATION_DATA_EXTRA");
        assertEquals(30.5, sent.getLatitude(), 0);
        ResultReceiver receiver = request.getParcelableExtra("com.example.compass.RECEIVER");
        assertEquals(CompassTracker.class, receiver.getClass().getEnclosingClass());

        // the service reads the tracker's location and answers the receiver it is given
        final Bundle[] answer = new Bundle[1];
        final int[] code = {-1};
        // The tracker's receiver is swapped for a local one so the reply can be captured, and
        // copying the request keeps its location extra.
        Intent copy = new Intent(request).putExtra("com.example.compass.RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                answer[0] = resultData;
            }
        });
        // handleIntent runs the intent service on this thread, so its reply has arrived before the
        // next line.
        Robolectric.buildIntentService(FetchAddressService.class, copy).create().handleIntent();
        // Result code 1 comes with the "no address found" text under RESULT_DATA_KEY.
        assertEquals(1, code[0]);
        assertEquals("no address found", answer[0].getString("com.example.compass.RESULT_DATA_KEY"));
    }

    @Test
    public void noEnabledProviderToastsThatItCannotBeUsed() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider is disabled, so the tracker finds none to use and says so in a toast.
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setProviderEnabled(provider, false);
        }
        start(true);
        assertTrue(ShadowToast.showedToast("network can't be used"));
    }

    private void start(boolean locationGranted) {
        if (locationGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // setup brings the activity to resumed, and idle(0) then runs the work it posted while
        // starting up.
        controller = Robolectric.buildActivity(MapViewActivity.class).setup();
        activity = controller.get();
        idle(0);
    }

    private Intent startedService(Class<?> service) {
        Intent last = null;
        // Scans the whole started-service log and keeps the last match; the result is null when
        // that service was never started.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (service.getName().equals(started.getComponent().getClassName())) {
                last = started;
            }
        }
        return last;
    }

    private void idle(long millis) {
        // The shadow main looper runs tasks only when told to; idleFor moves its clock forward by
        // the given time and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void turnTo(float heading) {
        // Sends every registered listener an orientation event whose first value is the heading in
        // degrees, then gives the UI 100 ms to catch up.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{heading, 0, 0}).build());
        idle(100);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap draw(View view) {
        // Draws the view at its laid-out size, so the view must already have a nonzero width and
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static AMapLocation fix(double latitude, double longitude, int errorCode) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Wraps a platform Location so the latitude and longitude carry over, then adds the
        // province, country and error code that the code under test reads.
        AMapLocation fix = new AMapLocation(location);
        fix.setProvince("Hubei");
        fix.setCountry("China");
        fix.setErrorCode(errorCode);
        return fix;
    }

    private static AMapLocation failed(int gpsStatus) {
        // Error code 12 makes the fix fail, and the GPS status in its quality report decides which
        // toast, if any, appears.
        AMapLocation fix = fix(0, 0, 12);
        AMapLocationQualityReport report = new AMapLocationQualityReport();
        report.setGpsStatus(gpsStatus);
        fix.setLocationQualityReport(report);
        return fix;
    }
}
