/*
 * Tracks device heading and altitude and reports both as broadcasts. attach stores the context and
 * CompassView and calls startLocating, which starts the AMap client (created once) and then
 * startBestProvider. startBestProvider resets the sensor state, registers the orientation
 * listener, starts the 20 ms compassRunnable loop and, when the best system provider is enabled,
 * asks it for updates. The sensor listener only writes azimuth; compassRunnable eases
 * displayedAzimuth toward it, pushes it to the view and broadcasts the direction text. AMap fixes
 * feed the altitude broadcast and AltitudeConfig, system fixes are logged and sent to
 * FetchAddressService, and detach stops these sources.
 */
package altitude.li.altitude;

import altitude.li.altitude.view.CompassView;
import altitude.li.altitude.view.FetchAddressService;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pauloq.altitude.R;

import java.util.Locale;

public class CompassTracker{
    private Context context;
    /**
     * Divisor of the 20 ms compass frame delay; at 1.0 each frame is rescheduled 20 ms after the
     * previous one.
     */
    private final float scale = 1.0f;

    /**
     * Bound to the Looper of the thread that constructs the tracker, so compassRunnable and
     * locationRefresher run on that thread, which must have a Looper.
     */
    protected final Handler handler = new Handler();
    private SensorEventListener sensorListener;
    private String tag = "";
    /**
     * Latest sensor heading, sign-flipped and normalized into [0, 360); written by the sensor
     * listener and read every frame.
     */
    private float azimuth;
    /**
     * Heading currently drawn on the view; it moves toward azimuth by a fraction of the gap each
     * frame.
     */
    private float displayedAzimuth;
    private float prevAzimuth;

    private AccelerateInterpolator interpolator;
    private SensorManager sensorManager;
    private Sensor sensor;

    private LocationListener systemLocationListener;
    /**
     * Becomes true once startBestProvider registers an enabled provider; locationRefresher stops
     * retrying when it is true.
     */
    private boolean locating = false;
    private LocationManager locationManager;
	private CompassView compassView;
    private Criteria criteria = new Criteria();

    private boolean paused;
    private boolean chinese;

    /**
     * Adding 720 lifts any angle from -720 upward to a non-negative value before the remainder, so
     * -90 becomes 630 % 360 = 270 and 370 becomes 1090 % 360 = 10.
     */
    private float normalizeAngle(float angle) {
        return (720 + angle) % 360;
    }

    /**
     * The Handler makes results arrive on the Looper of the thread that built the tracker.
     */
    private LocationResultReceiver resultReceiver = new LocationResultReceiver(new Handler());

    private class LocationResultReceiver extends ResultReceiver {
        private LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            String addressText = resultData.getString("com.example.compass.RESULT_DATA_KEY");
        }
    }

    /**
     * Hands a system fix, with resultReceiver for the reply, to FetchAddressService; context must
     * already be set by attach.
     */
    protected void sendLocationToService(Location location) {
        Intent intent = new Intent(context, FetchAddressService.class);
        intent.putExtra("com.example.compass.RECEIVER", resultReceiver);
        intent.putExtra("com.example.compass.LOCATION_DATA_EXTRA", location);
        context.startService(intent);
    }

	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption  = null;
    /**
     * Options for continuous high-accuracy fixes every 2000 ms with a 30 s HTTP timeout, address
     * data, cached results and Wi-Fi scanning, without waiting for GPS first.
     */
    private AMapLocationClientOption createLocationOption() {
    	AMapLocationClientOption locationOption = new AMapLocationClientOption();
    	locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    	locationOption.setGpsFirst(false);
    	locationOption.setHttpTimeOut(30000);
    	locationOption.setInterval(2000);
    	locationOption.setNeedAddress(true);
    	locationOption.setOnceLocation(false);
    	locationOption.setOnceLocationLatest(false);
    	// This setter is static, so the protocol is not part of the returned option object.
    	AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);

    	locationOption.setSensorEnable(true);
    	locationOption.setWifiScan(true);
    	locationOption.setLocationCacheEnable(true);
    	return locationOption;
    }
    // Maps the GPS status code of the location quality report to a message
    private String getStatusMessage(int status) {
		String str = "";
		// Status 3 and any unlisted code give an empty string, which amapListener treats as
		// nothing to show.
		switch (status) {
		case 1:
			str = context.getString(R.string.noGPS);
			break;
		case 2:
			str = context.getString(R.string.GPScLOSE);
			break;
		case 3:
			str ="";
			break;
		case 4:
			str = context.getString(R.string.noquanxian);
			break;
		}
		return str;
	}
	
	/**
	 * Receives AMap fixes at the option's interval once startLocating runs; error code 0 marks a
	 * usable fix.
	 */
	AMapLocationListener amapListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					// Math.abs reports a below-sea-level altitude as its magnitude, so -12.5 m is
					// stored and sent as 12.5.
					double alt=Math.abs(amapLocation.getAltitude());
					AltitudeConfig.getInstance().altitude=alt;
					Intent intent = new Intent();
					intent.putExtra("altitudeHeight", alt);
					intent.setAction("altitudeHeightService");
					// "one" is 1 here and 2 in the direction broadcast from updateCompassDisplay.
					intent.putExtra("one",1);
					context.sendBroadcast(intent);
				} else {
					// On failure the quality report's GPS status picks the toast text.
					String info=getStatusMessage(amapLocation.getLocationQualityReport().getGPSStatus());
					if (!info.isEmpty()) {
						Toast.makeText(context.getApplicationContext(), info, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
    /**
     * Only builds the listeners; context stays null until attach, and every path that uses it
     * starts from attach.
     */
    public CompassTracker() {
        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // values[0] of the orientation sensor is degrees clockwise from north; negating
                // and normalizing turns 90 (east) into 270, and updateCompassDisplay negates again
                // to get 90 back.
                final float azimuth = event.values[0] * -1.0f;
                CompassTracker.this.azimuth = normalizeAngle(azimuth);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        systemLocationListener = new LocationListener() {
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
                public void onProviderEnabled(String provider) {
                }
                public void onProviderDisabled(String provider) {
                }
                public void onLocationChanged(Location location) {
                	logLocation(location);
                    sendLocationToService(location);
                }
            };
    }

    /**
     * Frame loop that reschedules itself only while a view is attached and paused is false, so
     * setting paused ends it after the current frame.
     */
    protected Runnable compassRunnable = new Runnable() {
        @Override
        public void run() {
            if (compassView != null && !paused) {
                if (displayedAzimuth != azimuth) {
                    float target = azimuth;
                    // Picks the shorter way round: azimuth 10 with displayed 350 gives a gap of
                    // -340, so target becomes 370 and the gap 20.
                    if (target - displayedAzimuth > 180) {
                        target -= 360;
                    } else if (target - displayedAzimuth < -180) {
                        target += 360;
                    }
                    float delta = target - displayedAzimuth;
                    if (Math.abs(delta) > 1) {
                        delta = delta > 0 ? 1 : -1;
                    }
                    // AccelerateInterpolator squares its input, so each frame covers 0.09 (from
                    // 0.3) or, for a gap over one degree, 0.16 (from 0.4) of the remaining gap.
                    float interpolation = interpolator.getInterpolation(Math.abs(target - displayedAzimuth) > 1 ? 0.4f : 0.3f);
                    // Continuing the example, 350 + 0.16 × 20 = 353.2; normalizeAngle wraps steps
                    // that pass 360 back into range.
                    displayedAzimuth = normalizeAngle(displayedAzimuth + interpolation * (target - displayedAzimuth));
                    compassView.setAzimuth(displayedAzimuth);
                }

                // Direction text is broadcast every frame, even when the heading has not changed.
                updateCompassDisplay();

                handler.postDelayed(compassRunnable, (long) (20 / scale));
            }
        }
    };

    /**
     * Retries startBestProvider once a second until a provider is enabled and locating becomes
     * true.
     */
    private Runnable locationRefresher = new Runnable() {
        @Override
        public void run() {
            if (locating) {
                return;
            }
            else {
                startBestProvider();
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * The AMap client and its options are built only on the first call, so later calls reuse them
     * with amapListener attached.
     */
    private void startLocating(Context context) {
    	if(null == locationClient){
    		locationClient = new AMapLocationClient(context.getApplicationContext());
    		locationOption = createLocationOption();
    		locationClient.setLocationOption(locationOption);
    		locationClient.setLocationListener(amapListener);
    	}
    	locationClient.startLocation();
    	startBestProvider();
    }

    /**
     * Asks for fixes at least 300 ms apart with no minimum distance; the last known fix is logged
     * at once, and a null one raises the no-fix toast. Location permission must already be
     * granted, or the platform throws SecurityException.
     */
    private void requestProviderUpdates(String provider) {
        locationManager.requestLocationUpdates(provider, 300, 0, systemLocationListener);
        final Location lastLocation = locationManager.getLastKnownLocation(provider);
        logLocation(lastLocation);
    }


    /**
     * Negating azimuth again recovers the sensor heading, then overlapping sectors pick the
     * letters: 45 lies in both the east (22.5 to 157.5) and north (below 67.5) ranges, giving "EN
     * 45°", while 90 falls only in east and gives "E 90°". Chinese letters replace them when the
     * default language is zh.
     */
    private void updateCompassDisplay() {
        float angle = normalizeAngle(azimuth * -1);
        String eastWest = "";
        if (angle > 22.5 && angle < 157.5) {
            if (this.chinese) {
                eastWest = "东";
            } else {
                eastWest = "E";
            }
        } else if (angle > 202.5 && angle < 337.5) {
            if (this.chinese) {
                eastWest = "西";
            } else {
                eastWest = "W";
            }
        }

        String northSouth = "";
        if (angle > 112.5 && angle < 247.5) {
            if (this.chinese) {
                northSouth = "南";
            } else {
                northSouth = "S";
            }
        } else if (angle < 67.5 || angle > 292.5) {
            if (this.chinese) {
                northSouth = "北";
            } else {
                northSouth = "N";
            }
        }
        String directionAndDegrees="";
        // The cast truncates, so 359.9 shows as 359.
        String degrees= String.valueOf((int)angle);
        if(northSouth.isEmpty()){
        	directionAndDegrees = String.format("%s %s°",eastWest, degrees);
        }else{
        	directionAndDegrees = String.format("%s%s %s°",eastWest,northSouth, degrees);
        }
        // Same letters without degrees; both strings go out under action fangxianganfle with one =
        // 2.
        String direction = String.format("%s%s",eastWest, northSouth);
	    Intent intent=new Intent();
	    intent.putExtra("fangxiang", direction);
	    intent.putExtra("jiaodufangxiang", directionAndDegrees);
	    intent.setAction("fangxianganfle");
	    intent.putExtra("one",2);
	    context.sendBroadcast(intent);
    }

    @SuppressLint("DefaultLocale")
    private void logLocation(Location location) {
        if (location != null) {
            Log.d(ContentValues.TAG, String.format(
                            "%s\n\t经度：%f\n\t纬度：%f\n\t ",
                            tag,
                    location.getLongitude(), location.getLatitude()));
        }else{
        	String message=tag+context.getString(R.string.nogetogj);
        	Toast.makeText(context.getApplicationContext(),message , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Calls initSensors first, which resets both headings to 0 and paused to true, then registers
     * the sensor at game rate, unpauses and starts the compass loop 1 ms later, before choosing a
     * provider.
     */
    private void startBestProvider() {
        initSensors();
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        paused = false;
        handler.postDelayed(compassRunnable, 1);
        String provider = locationManager.getBestProvider(criteria, true);
        // getBestProvider with enabledOnly true returns null when no enabled provider matches, so
        // the network provider is tried and reported if it is off.
        if (provider == null) {
            provider = LocationManager.NETWORK_PROVIDER; 
        }
        final boolean providerEnabled = locationManager.isProviderEnabled(provider);

        // An enabled provider is registered and sets locating; otherwise a toast names it and
        // locating stays false.
        if (providerEnabled) {
        	String message=context.getString(R.string.zhengzaihuiqu)+" "+provider+" "+context.getString(R.string.dingweiduixang);
        	Toast.makeText(context.getApplicationContext(),message , Toast.LENGTH_SHORT).show();
            requestProviderUpdates(provider);
            locating = true;
        } else {
        	String message=provider+context.getString(R.string.noshiyong);
        	Toast.makeText(context.getApplicationContext(),message , Toast.LENGTH_SHORT).show();
            locating = false;
        }
    }

    /**
     * Fetches the sensor and location managers from context, so attach has to come first, and
     * detach relies on these fields being set.
     */
    private void initSensors() {
        this.displayedAzimuth = 0;
        this.azimuth = 0;

        this.interpolator = new AccelerateInterpolator();
        this.paused = true;

        final String lang = Locale.getDefault().getLanguage();
        this.chinese = TextUtils.equals(lang, "zh");

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getBestProvider prefers a provider with fine accuracy, altitude and bearing that may
        // cost money and uses low power.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setBearingRequired(true);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
    }

    /**
     * context is stored first because startLocating and everything it starts read it; view must be
     * a CompassView or the cast throws ClassCastException.
     */
    public void attach(Context context, View view) {
    	this.context=context;
    	this.displayedAzimuth = 0;
        this.compassView =(CompassView) view;
        this.prevAzimuth = this.azimuth;
        this.prevAzimuth = 0;
        this.interpolator = new AccelerateInterpolator();
        this.paused = true;
        final String lang = Locale.getDefault().getLanguage();
        this.chinese = TextUtils.equals(lang, "zh");
        startLocating(context);
    }

    /**
     * Undoes attach when the service that holds the tracker is destroyed: the compass loop and
     * the retries stop, and the sensor and both location sources are released.
     */
    public void detach() {
        paused = true;
        handler.removeCallbacks(compassRunnable);
        handler.removeCallbacks(locationRefresher);
        sensorManager.unregisterListener(sensorListener);
        locationManager.removeUpdates(systemLocationListener);
        locationClient.onDestroy();
    }

}
