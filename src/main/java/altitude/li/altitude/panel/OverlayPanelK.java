package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 19: its art with the altitude text wartwe19 on it.
 */
public class OverlayPanelK extends FrameLayout {

    public OverlayPanelK(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_19, this);
    }
}
