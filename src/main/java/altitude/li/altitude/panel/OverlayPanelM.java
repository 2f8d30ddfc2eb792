package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 20: its art with the altitude text wartwe20 on it.
 */
public class OverlayPanelM extends FrameLayout {

    public OverlayPanelM(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_20, this);
    }
}
