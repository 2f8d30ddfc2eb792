package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 15: its art with the altitude text wartwe15 on it.
 */
public class OverlayPanelG extends FrameLayout {

    public OverlayPanelG(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_15, this);
    }
}
