package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 17: its art with the altitude text wartwe17 on it.
 */
public class OverlayPanelI extends FrameLayout {

    public OverlayPanelI(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_17, this);
    }
}
