package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 14: its art with the altitude text wartwe14 on it.
 */
public class OverlayPanelF extends FrameLayout {

    public OverlayPanelF(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_14, this);
    }
}
