/*
 * Reverse-geocodes one location per request on the IntentService worker thread and reports to the
 * caller's ResultReceiver. onHandleIntent reads the location and receiver extras, asks Geocoder
 * for at most one address, then calls deliverResult with code 0 and the address lines joined by
 * spaces, or code 1 and an error text. The receiver field must be set before deliverResult runs,
 * since that method reads it.
 */
package altitude.li.altitude.view;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//获得通过经纬度的方式获得街道地址
public class FetchAddressService extends IntentService {
    protected ResultReceiver receiver;

    public FetchAddressService() {
        super("FetchAddressIntentService");
    }

    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        // The caller must read the message under this same key.
        bundle.putString("com.example.compass.RESULT_DATA_KEY", message);
        receiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String errorMessage = "";
        Location location = intent.getParcelableExtra("com.example.compass.LOCATION_DATA_EXTRA");
        receiver = intent.getParcelableExtra("com.example.compass.RECEIVER");
        List<Address> addressList = null;
        try {
            addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            errorMessage = "service not available";
        } catch (IllegalArgumentException e) {
            errorMessage = "invalid latitude longitude used";
        }
        // An empty result and a thrown lookup both end here; a thrown lookup keeps its own message
        // instead of "no address found".
        if ((addressList == null) || (addressList.size() == 0)) {
            if (errorMessage.isEmpty()) {
                errorMessage = "no address found";
            }
            deliverResult(1, errorMessage);
        } else {
            Address address = addressList.get(0);
            ArrayList<String> addressInfo = new ArrayList<>();
            // getMaxAddressLineIndex is -1 when the address has no lines, so nothing is added and
            // an empty string is delivered with code 0.
            for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
                addressInfo.add(address.getAddressLine(j));
            }
            deliverResult(0, TextUtils.join(" ", addressInfo));
        }
    }
}
