package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 8: its art with the altitude text wartwe8 on it.
 */
public class OverlayPanelV extends FrameLayout {

    public OverlayPanelV(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_8, this);
    }
}
