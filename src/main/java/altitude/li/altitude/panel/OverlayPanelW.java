package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 9: its art with the altitude text wartwe9 on it.
 */
public class OverlayPanelW extends FrameLayout {

    public OverlayPanelW(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_9, this);
    }
}
