package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 3: its art with the altitude text wartwe3 on it.
 */
public class OverlayPanelQ extends FrameLayout {

    public OverlayPanelQ(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_3, this);
    }
}
