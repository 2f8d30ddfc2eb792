package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 6: its art with the altitude text wartwe6 on it.
 */
public class OverlayPanelT extends FrameLayout {

    public OverlayPanelT(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_6, this);
    }
}
