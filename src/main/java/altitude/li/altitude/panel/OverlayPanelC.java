package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 11: its art with the altitude text wartwe11 on it.
 */
public class OverlayPanelC extends FrameLayout {

    public OverlayPanelC(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_11, this);
    }
}
