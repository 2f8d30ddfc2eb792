/*
 * Supplies marker info windows for the AMap 2D map: getInfoWindow returns null so the default
 * frame is kept and getInfoContents fills it with an inflated layout showing the marker's title.
 * onMarkerClick returns false so the map's default click handling still runs.
 */
package altitude.li.altitude;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.pauloq.altitude.R;

public class MarkerInfoWindow implements AMap.InfoWindowAdapter, AMap.OnMarkerClickListener {
	private Context context=null;
	public TextView infoTitle;
	public MarkerInfoWindow(Context context) {
		this.context=context;
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
	    View infoContent = LayoutInflater.from(context).inflate(R.layout.infowindows, null);
	    infoTitle = infoContent.findViewById(R.id.diziname);
	    infoTitle.setText(marker.getTitle());
	    return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

}
