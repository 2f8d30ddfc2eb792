package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 12: its art with the altitude text wartwe12 on it.
 */
public class OverlayPanelD extends FrameLayout {

    public OverlayPanelD(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_12, this);
    }
}
