package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 21: its art with the altitude text wartwe21 on it.
 */
public class OverlayPanelN extends FrameLayout {

    public OverlayPanelN(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_21, this);
    }
}
