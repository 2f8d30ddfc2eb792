package altitude.li.altitude.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pauloq.altitude.R;

/**
 * Watermark style 2: its art with the altitude text wartwe2 on it.
 */
public class OverlayPanelL extends FrameLayout {

    public OverlayPanelL(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.overlay_panel_2, this);
    }
}
