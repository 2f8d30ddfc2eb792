package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 18: its art with the altitude text wartwe18 on it.
 */
public class OverlayPanelJ extends FrameLayout {

    public OverlayPanelJ(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_18, this);
    }
}
