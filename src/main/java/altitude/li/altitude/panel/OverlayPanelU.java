package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 7: its art with the altitude text wartwe7 on it.
 */
public class OverlayPanelU extends FrameLayout {

    public OverlayPanelU(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_7, this);
    }
}
