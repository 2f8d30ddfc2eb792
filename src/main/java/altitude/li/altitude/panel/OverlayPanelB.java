package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 10: its art with the altitude text wartwe10 on it.
 */
public class OverlayPanelB extends FrameLayout {

    public OverlayPanelB(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_10, this);
    }
}
