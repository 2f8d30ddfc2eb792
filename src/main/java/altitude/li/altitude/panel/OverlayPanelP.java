package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 23: its art with the altitude text wartwe23 on it.
 */
public class OverlayPanelP extends FrameLayout {

    public OverlayPanelP(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_23, this);
    }
}
